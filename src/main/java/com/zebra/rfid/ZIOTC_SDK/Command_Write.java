/*
 * Represents a tag memory write and renders it in two forms: a dotted text command through
 * ToString, and a JSON body with an "accesses" array through ToJsonString, which getCommand pairs
 * with the fixed PUT:cloud/mode string. Parameters come from the setters or from FromString, which
 * also rebuilds the nested ReportConfig and AccessConfig from the same input. Each of these paths
 * stores the value and marks it in _paramPresentDict. ToString emits only marked parameters.
 * ToJsonString always writes bank, offset and data, and adds a password step only when the
 * password is marked and non-zero.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Command_Write extends Command {
    public static final String commandName = "Write";
    public static final String cloudCommand = "PUT:cloud/mode";
    /**
     * When non-null, AccessConfig and ReportConfig are written into the text form ahead of the
     * write's own parameters; FromString replaces both.
     */
    public Param_AccessConfig AccessConfig;
    public Param_ReportConfig ReportConfig;
    /**
     * Stored as a long, written as hex in both output forms, and read as hex in FromString.
     */
    private long Password;
    private ENUM_MEMORY_BANK Bank;
    private short Offset;
    private byte[] Data;
    private boolean DoBlockWrite;
    private short CriteriaIndex;
    private Map<String, Boolean> _paramPresentDict = new HashMap<>();

    public Command_Write() {
        /*
      Indicates if a parameter is present or not.
      The parameter is included in a output command only if it is marked true. Indicate whether the parameter is included in output commands.
    */
        _paramPresentDict.put("Password", false);
        _paramPresentDict.put("Bank", false);
        _paramPresentDict.put("Offset", false);
        _paramPresentDict.put("Data", false);
        _paramPresentDict.put("DoBlockWrite", false);
        _paramPresentDict.put("CriteriaIndex", false);
    }

    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_WRITE;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }

    @Override
    public String getCommand() {
        return cloudCommand;
    }

    @Override
    public String ToJsonString() {
        JSONObject rootObject = new JSONObject();
        JSONArray accessArray;
        JSONObject sendAccess = new JSONObject();
        JSONObject sesndConfig = new JSONObject();
        JSONObject accessConfig = new JSONObject();
        // Long.toHexString gives lowercase digits with no padding, e.g. 0x1234ABCD becomes
        // "1234abcd"; the text form uses uppercase instead.
        String hexPass = Long.toHexString(Password);

        try {
            accessArray = new JSONArray();
            // The array is attached before it is filled; org.json keeps the reference, so entries
            // added below still appear in the output.
            rootObject.put("accesses", accessArray);
            // With a marked, non-zero password the array is [ACCESS step carrying the password,
            // WRITE step]; otherwise it holds only the WRITE step at index 0. A password of 0 is
            // left out even when set.
            if (_paramPresentDict.get("Password") && Password != 0L) {
                accessConfig.put("type", "ACCESS");
                JSONObject sendPassword = new JSONObject();
                accessConfig.put("config", sendPassword);
                sendPassword.put("password", hexPass);
                accessArray.put(0, accessConfig);
                accessArray.put(sendAccess);
            } else {
                accessArray.put(0, sendAccess);
            }

            // sendAccess is already in the array, so the fields filled in after insertion still
            // show up in the serialized JSON.
            sendAccess.put("type", "WRITE");
            sendAccess.put("config", sesndConfig);
            // Bank must be set before this call because getEnumValue is called on it; the result
            // is upper-cased for the membank field.
            sesndConfig.put("membank", Bank.getEnumValue().toUpperCase());
            sesndConfig.put("wordPointer", Offset);
            sesndConfig.put("data", (ZIOTCUtil.ConvertArrayToString(Data, "byteArray", "Hex")));
        } catch (JSONException e) {
            // Wrapped in an unchecked exception, so callers need not handle JSONException.
            throw new RuntimeException(e);
        }

        return rootObject.toString();
    }

    public String ToString() {
        StringBuilder sbCmd = new StringBuilder();

        sbCmd.append(commandName.toLowerCase(Locale.ENGLISH));

        // Nested report and access parameters follow the command name directly, before any of the
        // write's own parameters.
        if (ReportConfig != null) {
            sbCmd.append(ReportConfig.ToString());
        }


        if (AccessConfig != null) {
            sbCmd.append(AccessConfig.ToString());
        }


        if (_paramPresentDict.get("Password")) {
            sbCmd.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ");
            // %02X pads to at least two uppercase hex digits: 5 gives "05", and 0x1234ABCD gives
            // "1234ABCD".
            String hexPass = String.format("%02X", Password);
            sbCmd.append(hexPass);
        }


        if (_paramPresentDict.get("Bank")) {
            sbCmd.append(" " + ".Bank".toLowerCase(Locale.ENGLISH) + " ");
            sbCmd.append(Bank.getEnumValue());
        }


        if (_paramPresentDict.get("Offset")) {
            sbCmd.append(" " + ".Offset".toLowerCase(Locale.ENGLISH) + " ");
            sbCmd.append(Offset);
        }


        if (_paramPresentDict.get("Data")) {
            sbCmd.append(" " + ".Data".toLowerCase(Locale.ENGLISH) + " ");
            sbCmd.append((ZIOTCUtil.ConvertArrayToString(Data, "byteArray", "Hex")));
        }


        // Written as a bare flag with no value, and only when it is both marked and true.
        if (_paramPresentDict.get("DoBlockWrite") && DoBlockWrite) {
            sbCmd.append(" " + ".DoBlockWrite".toLowerCase(Locale.ENGLISH));
        }


        if (_paramPresentDict.get("CriteriaIndex")) {
            sbCmd.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ");
            sbCmd.append(CriteriaIndex);
        }

        return sbCmd.toString();
    }

    public void FromString(String szStringValue) {
        String[] node = szStringValue.split(",")[0].split("\\.");

        // Fresh nested objects are built on every call and parse the whole string, so any earlier
        // ReportConfig or AccessConfig is discarded.
        ReportConfig = new Param_ReportConfig();
        ReportConfig.FromString(szStringValue);

        AccessConfig = new Param_AccessConfig();
        AccessConfig.FromString(szStringValue);


        String subnode = "Password";

        String value = ZIOTCUtil.GetNodeValue(node, subnode);

        if (!ZIOTCUtil.isNullOrBlank(value)) {
            // The password text is read as hex, which matches the hex output of ToString.
            Password = (long) ZIOTCUtil.ParseValueTypeFromString(value, "long", "Hex");
            _paramPresentDict.put("Password", true);
        }

        subnode = "Bank";

        value = ZIOTCUtil.GetNodeValue(node, subnode);

        if (!ZIOTCUtil.isNullOrBlank(value)) {
            Bank = ENUM_MEMORY_BANK.getEnum(value);
            _paramPresentDict.put("Bank", true);
        }

        subnode = "Offset";

        value = ZIOTCUtil.GetNodeValue(node, subnode);

        if (!ZIOTCUtil.isNullOrBlank(value)) {
            Offset = (short) ZIOTCUtil.ParseValueTypeFromString(value, "short", "");
            _paramPresentDict.put("Offset", true);
        }

        subnode = "Data";

        value = ZIOTCUtil.GetNodeValue(node, subnode);

        if (!ZIOTCUtil.isNullOrBlank(value)) {
            Data = (byte[]) ZIOTCUtil.ParseArrayFromString(value, "byteArray", "Hex");
            _paramPresentDict.put("Data", true);
        }

        subnode = "DoBlockWrite";

        // DoBlockWrite depends only on whether its segment exists. When the segment is absent, the
        // field is reset to false, but an earlier presence flag stays set; ToString still omits
        // the flag then, because it also checks the field.
        if (ZIOTCUtil.IsNodePresent(node, subnode)) {
            _paramPresentDict.put("DoBlockWrite", true);
            DoBlockWrite = true;
        } else {
            DoBlockWrite = false;
        }

        subnode = "CriteriaIndex";

        value = ZIOTCUtil.GetNodeValue(node, subnode);

        if (!ZIOTCUtil.isNullOrBlank(value)) {
            CriteriaIndex = (short) ZIOTCUtil.ParseValueTypeFromString(value, "short", "");
            _paramPresentDict.put("CriteriaIndex", true);
        }
    }

    @Override
    public void FromJsonString(String szJsonString) {

    }


    /*
      Password to be used for access operation
      long//32//bit parameter.
    */
    public long getPassword() {
        return Password;
    }

    public void setPassword(long value) {
        _paramPresentDict.put("Password", true);
        Password = value;
    }

    /*
      Memory bank
      class ENUM_MEMORY_BANK.
    */
    public ENUM_MEMORY_BANK getBank() {
        return Bank;
    }

    public void setBank(ENUM_MEMORY_BANK value) {
        _paramPresentDict.put("Bank", true);
        Bank = value;
    }

    /*
      The offset to the bank
      short//16//bit parameter.
    */
    public short getOffset() {
        return Offset;
    }

    public void setOffset(short value) {
        _paramPresentDict.put("Offset", true);
        Offset = value;
    }

    /*
      Data to be written to the specified location
      byte[] parameter.
    */
    public byte[] getData() {
        return Data;
    }

    public void setData(byte[] value) {
        _paramPresentDict.put("Data", true);
        Data = value;
    }

    public boolean getDoBlockWrite() {
        return DoBlockWrite;
    }

    public void setDoBlockWrite(boolean b) {
        _paramPresentDict.put("DoBlockWrite", true);
        DoBlockWrite = b;
    }

    /*
      Criteria index
      short//16//bit parameter.
    */
    public short getCriteriaIndex() {
        return CriteriaIndex;
    }

    public void setCriteriaIndex(short value) {
        _paramPresentDict.put("CriteriaIndex", true);
        CriteriaIndex = value;
    }

}
