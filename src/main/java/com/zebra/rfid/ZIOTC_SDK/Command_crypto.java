/*
 * Models the crypto command: ten parameters plus optional report and access configuration objects,
 * turned into and read back from the command's dotted text form. A presence map, set by the
 * setters and by FromString, decides which parameters ToString writes, always in the same order
 * after the name and any configuration text. ToString writes Password as hexadecimal and the other
 * numbers in decimal. IncCustom and ExcCustom are bare flags whose presence means true. FromString
 * rebuilds both configuration objects on every call but keeps earlier values for parameters the
 * input omits.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_crypto extends Command {
    /**
     * Every key is seeded false in the constructor because ToString unboxes these entries in if
     * tests, where a missing key's null would throw NullPointerException.
     */
    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();

    public COMMAND_TYPE getCommandType(){
        return COMMAND_TYPE.COMMAND_CRYPTO;
    }

    public String getCommandName() {
        return commandName;
    }
    public static final String commandName = "crypto";

    public Command_crypto(){
        _paramPresentDict.put("Password", false);
        _paramPresentDict.put("KeyId", false);
        _paramPresentDict.put("IncCustom", false);
        _paramPresentDict.put("ExcCustom", false);
        _paramPresentDict.put("Challenge", false);
        _paramPresentDict.put("Profile", false);
        _paramPresentDict.put("bc", false);
        _paramPresentDict.put("ProtMode", false);
        _paramPresentDict.put("Offset", false);
        _paramPresentDict.put("CriteriaIndex", false);
    }

//region Command Parameters

    public Param_ReportConfig ReportConfig;
    /**
     * Both configuration fields are public and may stay null. ToString skips null ones, and
     * FromString replaces them with newly parsed objects on each call.
     */
    public Param_AccessConfig AccessConfig;

    private long Password;
    public long getPassword()
    {
        return Password;
    }
    public void setPassword(long Password)
    {
        this._paramPresentDict.put("Password", true);
        this.Password = Password;
    }

    private int KeyId;
    public int getKeyId()
    {
        return KeyId;
    }
    public void setKeyId(int KeyId)
    {
        this._paramPresentDict.put("KeyId", true);
        this.KeyId = KeyId;
    }

    /**
     * Flag parameter: the setter marks it present even for false, but ToString emits the bare name
     * only when the value is true.
     */
    private boolean IncCustom;
    public boolean getIncCustom()
    {
        return IncCustom;
    }
    public void setIncCustom(boolean IncCustom)
    {
        this._paramPresentDict.put("IncCustom", true);
        this.IncCustom = IncCustom;
    }

    private boolean ExcCustom;
    public boolean getExcCustom()
    {
        return ExcCustom;
    }
    public void setExcCustom(boolean ExcCustom)
    {
        this._paramPresentDict.put("ExcCustom", true);
        this.ExcCustom = ExcCustom;
    }

    private String Challenge;
    public String getChallenge()
    {
        return Challenge;
    }
    public void setChallenge(String Challenge)
    {
        this._paramPresentDict.put("Challenge", true);
        this.Challenge = Challenge;
    }

    private int Profile;
    public int getProfile()
    {
        return Profile;
    }
    public void setProfile(int Profile)
    {
        this._paramPresentDict.put("Profile", true);
        this.Profile = Profile;
    }

    private int bc;
    public int getbc()
    {
        return bc;
    }
    public void setbc(int bc)
    {
        this._paramPresentDict.put("bc", true);
        this.bc = bc;
    }

    private int ProtMode;
    public int getProtMode()
    {
        return ProtMode;
    }
    public void setProtMode(int ProtMode)
    {
        this._paramPresentDict.put("ProtMode", true);
        this.ProtMode = ProtMode;
    }

    private int Offset;
    public int getOffset()
    {
        return Offset;
    }
    public void setOffset(int Offset)
    {
        this._paramPresentDict.put("Offset", true);
        this.Offset = Offset;
    }

    private short CriteriaIndex;
    public short getCriteriaIndex()
    {
        return CriteriaIndex;
    }
    public void setCriteriaIndex(short CriteriaIndex)
    {
        this._paramPresentDict.put("CriteriaIndex", true);
        this.CriteriaIndex = CriteriaIndex;
    }

//enregion

    public String ToString() {
        StringBuilder sbCommand = new StringBuilder();
        sbCommand.append(commandName.toLowerCase(Locale.ENGLISH));

        if (ReportConfig != null)
        {
            // Configuration text is appended straight after the name, with no separator added
            // here.
            sbCommand.append(ReportConfig.ToString());
        }
        if (AccessConfig != null)
        {
            sbCommand.append(AccessConfig.ToString());
        }

        // For example, after setPassword(0x1F) and setKeyId(2) with no configurations, ToString
        // returns "crypto .password 1F .keyid 2".
        if (_paramPresentDict.get("Password"))
        {
            sbCommand.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ");
            // %02X writes uppercase hex padded to at least two digits: a Password of 5 gives "05",
            // 0x1F gives "1F", and 0xA1B2C3D4 gives "A1B2C3D4".
            sbCommand.append(String.format("%02X", Password));
        }
        if (_paramPresentDict.get("KeyId"))
        {
            sbCommand.append(" " + ".KeyId".toLowerCase(Locale.ENGLISH) + " ");
            // The remaining numbers are appended in decimal; for example, a KeyId of 3 adds "
            // .keyid 3".
            sbCommand.append(KeyId);
        }
        if (_paramPresentDict.get("IncCustom"))
        {
            // A flag that is present but false adds nothing, so the text cannot tell it apart from
            // an absent flag.
            if(IncCustom)
            {
                sbCommand.append(" " + ".IncCustom".toLowerCase(Locale.ENGLISH));
            }
        }
        if (_paramPresentDict.get("ExcCustom"))
        {
            if(ExcCustom)
            {
                sbCommand.append(" " + ".ExcCustom".toLowerCase(Locale.ENGLISH));
            }
        }
        if (_paramPresentDict.get("Challenge"))
        {
            sbCommand.append(" " + ".Challenge".toLowerCase(Locale.ENGLISH) + " ");
            sbCommand.append(Challenge);
        }
        if (_paramPresentDict.get("Profile"))
        {
            sbCommand.append(" " + ".Profile".toLowerCase(Locale.ENGLISH) + " ");
            sbCommand.append(Profile);
        }
        if (_paramPresentDict.get("bc"))
        {
            sbCommand.append(" " + ".bc".toLowerCase(Locale.ENGLISH) + " ");
            sbCommand.append(bc);
        }
        if (_paramPresentDict.get("ProtMode"))
        {
            sbCommand.append(" " + ".ProtMode".toLowerCase(Locale.ENGLISH) + " ");
            sbCommand.append(ProtMode);
        }
        if (_paramPresentDict.get("Offset"))
        {
            sbCommand.append(" " + ".Offset".toLowerCase(Locale.ENGLISH) + " ");
            sbCommand.append(Offset);
        }
        if (_paramPresentDict.get("CriteriaIndex"))
        {
            sbCommand.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ");
            sbCommand.append(CriteriaIndex);
        }

        return sbCommand.toString();
    }

    public void FromString(String cmdParamsAsString)
    {
        //  Remove any commas and split the remaining string into nodes
        String[] arrCmdString = cmdParamsAsString.split(",");
        // Nodes come only from the text before the first comma, while the configuration objects
        // below receive the full input.
        String[] arrNodes = arrCmdString[0].split("\\.");

        // Fresh objects are built on each call, so configuration set earlier on this instance is
        // replaced, never merged.
        ReportConfig = new Param_ReportConfig();
        ReportConfig.FromString(cmdParamsAsString);
        AccessConfig = new Param_AccessConfig();
        AccessConfig.FromString(cmdParamsAsString);

//region Command Parameters

        String sPassword = ZIOTCUtil.GetNodeValue(arrNodes, "Password");
        // A blank or missing value skips the assignment, so the field and its flag keep whatever
        // they held before.
        if (!ZIOTCUtil.isNullOrBlank(sPassword)) {
            // Parsed as a long with the "Hex" format argument, mirroring the hex text ToString
            // writes; the result must be a Long for the cast to succeed.
            this.Password = (Long)ZIOTCUtil.ParseValueTypeFromString(sPassword, "long", "Hex");
            this._paramPresentDict.put("Password", true);
        }

        String sKeyId = ZIOTCUtil.GetNodeValue(arrNodes, "KeyId");
        if (!ZIOTCUtil.isNullOrBlank(sKeyId)) {
            this.KeyId = (Integer)ZIOTCUtil.ParseValueTypeFromString(sKeyId, "int", "");
            this._paramPresentDict.put("KeyId", true);
        }

        //  NOTE: if IncCustom is present, then value is 'true', else false
        if (ZIOTCUtil.IsNodePresent(arrNodes, "IncCustom"))
        {
            this._paramPresentDict.put("IncCustom", true);
            this.IncCustom = true;
        }
        else
        {
            // Only the value is reset; a presence entry set earlier stays true. ToString tolerates
            // this because it also checks the value.
            this.IncCustom = false;
        }

        //  NOTE: if ExcCustom is present, then value is 'true', else false
        if (ZIOTCUtil.IsNodePresent(arrNodes, "ExcCustom"))
        {
            this._paramPresentDict.put("ExcCustom", true);
            this.ExcCustom = true;
        }
        else
        {
            this.ExcCustom = false;
        }

        String sChallenge = ZIOTCUtil.GetNodeValue(arrNodes, "Challenge");
        if (!ZIOTCUtil.isNullOrBlank(sChallenge)) {
            this.Challenge = sChallenge;
            this._paramPresentDict.put("Challenge", true);
        }

        String sProfile = ZIOTCUtil.GetNodeValue(arrNodes, "Profile");
        if (!ZIOTCUtil.isNullOrBlank(sProfile)) {
            // The parser's result is cast to Integer, so any other returned type would throw
            // ClassCastException.
            this.Profile = (Integer)ZIOTCUtil.ParseValueTypeFromString(sProfile, "int", "");
            this._paramPresentDict.put("Profile", true);
        }

        String sbc = ZIOTCUtil.GetNodeValue(arrNodes, "bc");
        if (!ZIOTCUtil.isNullOrBlank(sbc)) {
            this.bc = (Integer)ZIOTCUtil.ParseValueTypeFromString(sbc, "int", "");
            this._paramPresentDict.put("bc", true);
        }

        String sProtMode = ZIOTCUtil.GetNodeValue(arrNodes, "ProtMode");
        if (!ZIOTCUtil.isNullOrBlank(sProtMode)) {
            this.ProtMode = (Integer)ZIOTCUtil.ParseValueTypeFromString(sProtMode, "int", "");
            this._paramPresentDict.put("ProtMode", true);
        }

        String sOffset = ZIOTCUtil.GetNodeValue(arrNodes, "Offset");
        if (!ZIOTCUtil.isNullOrBlank(sOffset)) {
            this.Offset = (Integer)ZIOTCUtil.ParseValueTypeFromString(sOffset, "int", "");
            this._paramPresentDict.put("Offset", true);
        }

        String sCriteriaIndex = ZIOTCUtil.GetNodeValue(arrNodes, "CriteriaIndex");
        if (!ZIOTCUtil.isNullOrBlank(sCriteriaIndex)) {
            // CriteriaIndex is requested as "short" and cast to Short before unboxing into the
            // field.
            this.CriteriaIndex = (Short)ZIOTCUtil.ParseValueTypeFromString(sCriteriaIndex, "short", "");
            this._paramPresentDict.put("CriteriaIndex", true);
        }

//enregion

    }


    @Override
    public void FromJsonString(String jsonString) {

    }

    @Override
    public String ToJsonString() {
        // No JSON form exists for this command here: ToJsonString returns null and FromJsonString
        // ignores its input.
        return null;
    }

    public String getCommand() {
        // Returns null; ToString is the method in this class that builds command text.
        return null;
    }
}
