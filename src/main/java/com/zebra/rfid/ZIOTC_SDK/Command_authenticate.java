/*
 * Models the authenticate command: nine parameters plus optional report and access configuration
 * objects, converted between fields and the command's dotted text form. Setters and FromString
 * mark each supplied parameter in a presence map. ToString writes only marked parameters, in a
 * fixed order after the name and any configuration text. Flag parameters are written as a bare
 * name with no value and are read back by presence alone. FromString replaces both configuration
 * objects on every call but leaves value parameters that the input omits as they were.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_authenticate extends Command{
    /**
     * Maps each parameter name to whether it has been given. Every key is seeded false in the
     * constructor because ToString unboxes these values directly, and a missing key would throw
     * NullPointerException.
     */
    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();

    public COMMAND_TYPE getCommandType(){
        return COMMAND_TYPE.COMMAND_AUTHENTICATE;
    }

    public String getCommandName() {
        return commandName;
    }
    public static final String commandName = "authenticate";

    public Command_authenticate(){
        _paramPresentDict.put("MsgData", false);
        _paramPresentDict.put("MsgLen", false);
        _paramPresentDict.put("RespLength", false);
        _paramPresentDict.put("csi", false);
        _paramPresentDict.put("SentResp", false);
        _paramPresentDict.put("StoreResp", false);
        _paramPresentDict.put("IncrespLen", false);
        _paramPresentDict.put("ExcrespLen", false);
        _paramPresentDict.put("CriteriaIndex", false);
    }

//region Command Parameters

    public Param_ReportConfig ReportConfig;
    /**
     * Both configuration fields are public and may be null. ToString skips a null configuration,
     * and FromString always overwrites both fields with freshly parsed objects.
     */
    public Param_AccessConfig AccessConfig;

    private String MsgData;
    public String getMsgData()
    {
        return MsgData;
    }
    public void setMsgData(String MsgData)
    {
        this._paramPresentDict.put("MsgData", true);
        this.MsgData = MsgData;
    }

    private int MsgLen;
    public int getMsgLen()
    {
        return MsgLen;
    }
    public void setMsgLen(int MsgLen)
    {
        this._paramPresentDict.put("MsgLen", true);
        this.MsgLen = MsgLen;
    }

    private int RespLength;
    public int getRespLength()
    {
        return RespLength;
    }
    public void setRespLength(int RespLength)
    {
        this._paramPresentDict.put("RespLength", true);
        this.RespLength = RespLength;
    }

    private short csi;
    public short getcsi()
    {
        return csi;
    }
    public void setcsi(short csi)
    {
        this._paramPresentDict.put("csi", true);
        this.csi = csi;
    }

    /**
     * Flag parameter: setting it to false still marks it present, but ToString writes it only when
     * the value is true.
     */
    private boolean SentResp;
    public boolean getSentResp()
    {
        return SentResp;
    }
    public void setSentResp(boolean SentResp)
    {
        this._paramPresentDict.put("SentResp", true);
        this.SentResp = SentResp;
    }

    private boolean StoreResp;
    public boolean getStoreResp()
    {
        return StoreResp;
    }
    public void setStoreResp(boolean StoreResp)
    {
        this._paramPresentDict.put("StoreResp", true);
        this.StoreResp = StoreResp;
    }

    private boolean IncrespLen;
    public boolean getIncrespLen()
    {
        return IncrespLen;
    }
    public void setIncrespLen(boolean IncrespLen)
    {
        this._paramPresentDict.put("IncrespLen", true);
        this.IncrespLen = IncrespLen;
    }

    private boolean ExcrespLen;
    public boolean getExcrespLen()
    {
        return ExcrespLen;
    }
    public void setExcrespLen(boolean ExcrespLen)
    {
        this._paramPresentDict.put("ExcrespLen", true);
        this.ExcrespLen = ExcrespLen;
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
            // Configuration text is appended directly after the command name with no separator
            // added here, so any spacing comes from the configuration's own ToString.
            sbCommand.append(ReportConfig.ToString());
        }
        if (AccessConfig != null)
        {
            sbCommand.append(AccessConfig.ToString());
        }

        // Value parameters are written as a space, the lowercased dotted name, a space, then the
        // value. For example, after setMsgLen(8) and setSentResp(true) with no configurations, the
        // result is "authenticate .msglen 8 .sentresp".
        if (_paramPresentDict.get("MsgData"))
        {
            sbCommand.append(" " + ".MsgData".toLowerCase(Locale.ENGLISH) + " ");
            sbCommand.append(MsgData);
        }
        if (_paramPresentDict.get("MsgLen"))
        {
            sbCommand.append(" " + ".MsgLen".toLowerCase(Locale.ENGLISH) + " ");
            sbCommand.append(MsgLen);
        }
        if (_paramPresentDict.get("RespLength"))
        {
            sbCommand.append(" " + ".RespLength".toLowerCase(Locale.ENGLISH) + " ");
            sbCommand.append(RespLength);
        }
        if (_paramPresentDict.get("csi"))
        {
            sbCommand.append(" " + ".csi".toLowerCase(Locale.ENGLISH) + " ");
            sbCommand.append(csi);
        }
        if (_paramPresentDict.get("SentResp"))
        {
            // Both the presence flag and the value must be true; a flag that is present but false
            // produces nothing, the same as an absent one.
            if(SentResp)
            {
                sbCommand.append(" " + ".SentResp".toLowerCase(Locale.ENGLISH));
            }
        }
        if (_paramPresentDict.get("StoreResp"))
        {
            if(StoreResp)
            {
                sbCommand.append(" " + ".StoreResp".toLowerCase(Locale.ENGLISH));
            }
        }
        if (_paramPresentDict.get("IncrespLen"))
        {
            if(IncrespLen)
            {
                sbCommand.append(" " + ".IncrespLen".toLowerCase(Locale.ENGLISH));
            }
        }
        if (_paramPresentDict.get("ExcrespLen"))
        {
            if(ExcrespLen)
            {
                sbCommand.append(" " + ".ExcrespLen".toLowerCase(Locale.ENGLISH));
            }
        }
        if (_paramPresentDict.get("CriteriaIndex"))
        {
            // CriteriaIndex is a short appended in decimal, so a value of 5 adds " .criteriaindex
            // 5".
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
        // below parse the whole input string.
        String[] arrNodes = arrCmdString[0].split("\\.");

        // A new object is built on each call, so configuration from an earlier FromString or from
        // a caller's assignment is discarded.
        ReportConfig = new Param_ReportConfig();
        ReportConfig.FromString(cmdParamsAsString);
        AccessConfig = new Param_AccessConfig();
        AccessConfig.FromString(cmdParamsAsString);

//region Command Parameters

        String sMsgData = ZIOTCUtil.GetNodeValue(arrNodes, "MsgData");
        // A blank or missing value leaves the field and its flag untouched, so an earlier value
        // survives a parse that omits the parameter.
        if (!ZIOTCUtil.isNullOrBlank(sMsgData)) {
            this.MsgData = sMsgData;
            this._paramPresentDict.put("MsgData", true);
        }

        String sMsgLen = ZIOTCUtil.GetNodeValue(arrNodes, "MsgLen");
        if (!ZIOTCUtil.isNullOrBlank(sMsgLen)) {
            // The parser's result is cast to Integer here, and to Short for the short parameters,
            // so any other returned type would throw ClassCastException.
            this.MsgLen = (Integer)ZIOTCUtil.ParseValueTypeFromString(sMsgLen, "int", "");
            this._paramPresentDict.put("MsgLen", true);
        }

        String sRespLength = ZIOTCUtil.GetNodeValue(arrNodes, "RespLength");
        if (!ZIOTCUtil.isNullOrBlank(sRespLength)) {
            this.RespLength = (Integer)ZIOTCUtil.ParseValueTypeFromString(sRespLength, "int", "");
            this._paramPresentDict.put("RespLength", true);
        }

        String scsi = ZIOTCUtil.GetNodeValue(arrNodes, "csi");
        if (!ZIOTCUtil.isNullOrBlank(scsi)) {
            this.csi = (Short)ZIOTCUtil.ParseValueTypeFromString(scsi, "short", "");
            this._paramPresentDict.put("csi", true);
        }

        //  NOTE: if SentResp is present, then value is 'true', else false
        if (ZIOTCUtil.IsNodePresent(arrNodes, "SentResp"))
        {
            this._paramPresentDict.put("SentResp", true);
            this.SentResp = true;
        }
        else
        {
            // The flag is reset to false, but its presence entry is left as it was. ToString's
            // check of the value keeps the name out of the output either way.
            this.SentResp = false;
        }

        //  NOTE: if StoreResp is present, then value is 'true', else false
        if (ZIOTCUtil.IsNodePresent(arrNodes, "StoreResp"))
        {
            this._paramPresentDict.put("StoreResp", true);
            this.StoreResp = true;
        }
        else
        {
            this.StoreResp = false;
        }

        //  NOTE: if IncrespLen is present, then value is 'true', else false
        if (ZIOTCUtil.IsNodePresent(arrNodes, "IncrespLen"))
        {
            this._paramPresentDict.put("IncrespLen", true);
            this.IncrespLen = true;
        }
        else
        {
            this.IncrespLen = false;
        }

        //  NOTE: if ExcrespLen is present, then value is 'true', else false
        if (ZIOTCUtil.IsNodePresent(arrNodes, "ExcrespLen"))
        {
            this._paramPresentDict.put("ExcrespLen", true);
            this.ExcrespLen = true;
        }
        else
        {
            this.ExcrespLen = false;
        }

        String sCriteriaIndex = ZIOTCUtil.GetNodeValue(arrNodes, "CriteriaIndex");
        if (!ZIOTCUtil.isNullOrBlank(sCriteriaIndex)) {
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
        // No JSON form is produced: this returns null, and FromJsonString ignores its input.
        return null;
    }

    public String getCommand() {
        // Returns null; ToString is the only method in this class that builds command text.
        return null;
    }
}
