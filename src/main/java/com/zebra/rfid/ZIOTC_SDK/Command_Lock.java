/*
 * Describes a tag lock access: a password, lock permissions for the kill password, the access
 * password and the EPC, TID and user memory banks, an optional criteria index, and report and
 * access config blocks. Permission setters reject ENUM_ACCESS_PERMISSIONS.UNKNOWN, and every
 * setter flags its value in _paramPresentDict; both output methods emit only flagged values.
 * ToString writes a dotted text command with raw permission values, and FromString reads that text
 * back. ToJsonString turns the password into a separate ACCESS entry placed first and each
 * permission into one action name on a LOCK entry.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Command_Lock extends Command {
    public static final String cloudCommand = "PUT:/cloud/mode";

    public static final String commandName = "Lock";
    /**
     * Presence flags for the seven optional values, all seeded false in the constructor. Every
     * output method unboxes them with get, so each key must exist before ToString or ToJsonString
     * runs.
     */
    private final Map<String, Boolean> _paramPresentDict = new HashMap<>();

    private long Password;

    /**
     * The five permissions start null and are read only when their flag is set. ToString writes
     * the getEnumValue() of each, and ToJsonString maps that value to an action name.
     */
    private ENUM_ACCESS_PERMISSIONS KillPwd;

    private ENUM_ACCESS_PERMISSIONS AccessPwd;

    private ENUM_ACCESS_PERMISSIONS EpcMem;

    private ENUM_ACCESS_PERMISSIONS TidMem;

    private ENUM_ACCESS_PERMISSIONS UserMem;

    /**
     * The report and access config blocks appear only in the text form. ToJsonString never reads
     * them, and FromString replaces both.
     */
    public Param_ReportConfig ReportConfig;

    public Param_AccessConfig AccessConfig;

    private short CriteriaIndex;

    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_LOCK;
    }

    public Command_Lock()
    {
        _paramPresentDict.put("Password" , false);
        _paramPresentDict.put("KillPwd", false);

        _paramPresentDict.put("AccessPwd", false);
        _paramPresentDict.put("EpcMem", false);

        _paramPresentDict.put("TidMem", false);
        _paramPresentDict.put("UserMem", false);

        _paramPresentDict.put("CriteriaIndex" , false);

    }
    public long getPassword(){return Password;}
    public void setPassword(long password){
            _paramPresentDict.put("Password" , true);
        Password = password;}

    public ENUM_ACCESS_PERMISSIONS getKillPwd(){return KillPwd;}
    /**
     * Passing UNKNOWN throws before any state changes, so the field and its flag keep their
     * earlier values.
     */
    public void setKillPwd (ENUM_ACCESS_PERMISSIONS KillPwd) {
            if (KillPwd == ENUM_ACCESS_PERMISSIONS.UNKNOWN) {
                throw new IllegalArgumentException("The argument ENUM_ACCESS_PERMISSIONS.UNKNOWN is not a valid");
            }
        _paramPresentDict.put("KillPwd",true);
        this.KillPwd = KillPwd;
            _paramPresentDict.put("KillPwd",true);
            this.KillPwd = KillPwd;
        }

    public ENUM_ACCESS_PERMISSIONS getAccessPwd(){return AccessPwd;}
    public void setAccessPwd(ENUM_ACCESS_PERMISSIONS AccessPwd
    ) {
        if (AccessPwd == ENUM_ACCESS_PERMISSIONS.UNKNOWN) {
            throw new IllegalArgumentException("The argument ENUM_ACCESS_PERMISSIONS.UNKNOWN is not a valid");
        }
        _paramPresentDict.put("AccessPwd",true);
        this.AccessPwd = AccessPwd;
        _paramPresentDict.put("AccessPwd",true);
        this.AccessPwd = AccessPwd;
    }

    public ENUM_ACCESS_PERMISSIONS getEpcMem(){return EpcMem;}
    public void setEpcMem(ENUM_ACCESS_PERMISSIONS EpcMem){
        if (EpcMem == ENUM_ACCESS_PERMISSIONS.UNKNOWN) {
            throw new IllegalArgumentException("The argument ENUM_ACCESS_PERMISSIONS.UNKNOWN is not a valid");
        }
        _paramPresentDict.put("EpcMem",true);
        this.EpcMem = EpcMem;
        _paramPresentDict.put("EpcMem",true);
        this.EpcMem = EpcMem;
    }

    public ENUM_ACCESS_PERMISSIONS getTidMem(){return TidMem;}
    public void setTidMem(ENUM_ACCESS_PERMISSIONS TidMem){
        if (TidMem == ENUM_ACCESS_PERMISSIONS.UNKNOWN) {
            throw new IllegalArgumentException("The argument ENUM_ACCESS_PERMISSIONS.UNKNOWN is not a valid");
        }
        _paramPresentDict.put("TidMem",true);
        this.TidMem = TidMem;
        _paramPresentDict.put("TidMem",true);
        this.TidMem = TidMem;
    }

    public ENUM_ACCESS_PERMISSIONS getUserMem(){return UserMem;}
    public void setUserMem(ENUM_ACCESS_PERMISSIONS UserMem){
        if (UserMem == ENUM_ACCESS_PERMISSIONS.UNKNOWN) {
            throw new IllegalArgumentException("The argument ENUM_ACCESS_PERMISSIONS.UNKNOWN is not a valid");
        }
        _paramPresentDict.put("UserMem",true);
        this.UserMem = UserMem;
        _paramPresentDict.put("UserMem",true);
        this.UserMem = UserMem;
        }

    public short getCriteriaIndex(){return CriteriaIndex;}
    public void setCriteriaIndex(short criteriaIndex){
        _paramPresentDict.put("CriteriaIndex" , true);
        CriteriaIndex = criteriaIndex;
    }
    @Override
    public String ToJsonString() {
        JSONObject jsonRootObject = new JSONObject();
        JSONArray accessArray = new JSONArray();
        JSONObject accessObject = new JSONObject();
        JSONObject configObject = new JSONObject();
        JSONObject accessConfig = new JSONObject();

        String hexValue ;
        String actionValue = "";

        try
        {
            jsonRootObject.put("accesses" , accessArray);
            // With a password, a separate ACCESS entry holding it as lowercase hex is put at index
            // 0 of the still empty array, so it comes before the LOCK entry added next. Example:
            // password 0x12AB gives
            // [{"type":"ACCESS","config":{"password":"12ab"}},{"type":"LOCK",...}]. Without a
            // password the array holds only the LOCK entry.
            if(_paramPresentDict.get("Password"))
            {
                hexValue = Long.toHexString(Password);
                JSONObject accessPassword = new JSONObject();
                accessPassword.put("type","ACCESS");
                configObject = new JSONObject();
                accessPassword.put("config",configObject);
                configObject.put("password",hexValue);
                accessArray.put(0,accessPassword);
            }

            // The LOCK entry is linked into the array before its config is filled. The array keeps
            // the same objects, so the actions added below still appear in the output.
            accessArray.put(accessObject);
            accessObject.put("type","LOCK");
            accessObject.put("config",accessConfig);

            // Each flagged permission appends one action name to a shared actions array in the
            // fixed order kill password, access password, EPC, TID, user. The first block that
            // runs creates the array, and later blocks fetch it again. Example: KillPwd with value
            // "3" and EpcMem with value "2" give
            // ["PERMALOCK_KILL_PASSWORD","WRITE_LOCK_EPC_BANK"]. With no permission flagged, the
            // LOCK config stays an empty object.
            if(_paramPresentDict.get("KillPwd"))
            {
                JSONArray actionsArray = accessConfig.has("actions") ? accessConfig.getJSONArray("actions") : new JSONArray();
                actionValue = decodekillPwdAction(KillPwd);
                actionsArray.put(actionValue);
                accessConfig.put("actions",actionsArray);

            }
            if(_paramPresentDict.get("AccessPwd"))
            {
                JSONArray actionsArray = accessConfig.has("actions") ? accessConfig.getJSONArray("actions") : new JSONArray();
                actionValue = decodeAccessPwdAction(AccessPwd);
                actionsArray.put(actionValue);
                accessConfig.put("actions",actionsArray);
            }
            if(_paramPresentDict.get("EpcMem"))
            {
                JSONArray actionsArray = accessConfig.has("actions") ? accessConfig.getJSONArray("actions") : new JSONArray();
                actionValue = decodeEpcMemAction(EpcMem);
                actionsArray.put(actionValue);
                accessConfig.put("actions",actionsArray);

            }
            if(_paramPresentDict.get("TidMem"))
            {
                JSONArray actionsArray = accessConfig.has("actions") ? accessConfig.getJSONArray("actions") : new JSONArray();
                actionValue = decodeTidMemAction(TidMem);
                actionsArray.put(actionValue);
                accessConfig.put("actions",actionsArray);
            }
            if(_paramPresentDict.get("UserMem"))
            {
                JSONArray actionsArray = accessConfig.has("actions") ? accessConfig.getJSONArray("actions") : new JSONArray();
                actionValue = decodeUserMemAction(UserMem);
                actionsArray.put(actionValue);
                accessConfig.put("actions",actionsArray);
            }

        } catch (JSONException e) {
            // JSON errors are rethrown unchecked, so callers see a RuntimeException rather than a
            // JSONException.
            throw new RuntimeException(e);
        }
        return jsonRootObject.toString();
    }

    /**
     * Maps a user bank permission to its action name by the permission's string value: "2" gives
     * the write lock, "3" gives the permanent lock, and any other value falls through to the
     * unlock action.
     */
    private String decodeUserMemAction(ENUM_ACCESS_PERMISSIONS perm) {
        String result;
        switch(perm.getEnumValue())
        {
            case "2":
                result = "WRITE_LOCK_USER_BANK";
                break;
            case "3":
                result = "PERMALOCK_USER_BANK";
                break;
            default:
                result = "WRITE_UNLOCK_USER_BANK";
                break;
        }
        return (result);
    }
    /**
     * Same value-to-action mapping as for the user bank, applied to the TID bank.
     */
    private String decodeTidMemAction(ENUM_ACCESS_PERMISSIONS perm) {
        String result;
        switch(perm.getEnumValue())
        {
            case "2":
                result = "WRITE_LOCK_TID_BANK";
                break;
            case "3":
                result = "PERMALOCK_TID_BANK";
                break;
            default:
                result = "WRITE_UNLOCK_TID_BANK";
                break;
        }
        return (result);
    }
    /**
     * Same value-to-action mapping as for the user bank, applied to the EPC bank.
     */
    private String decodeEpcMemAction(ENUM_ACCESS_PERMISSIONS perm) {
        String result;
        switch(perm.getEnumValue())
        {
            case "2":
                result = "WRITE_LOCK_EPC_BANK";
                break;
            case "3":
                result = "PERMALOCK_EPC_BANK";
                break;
            default:
                result = "WRITE_UNLOCK_EPC_BANK";
                break;
        }
        return (result);
    }
    /**
     * Password actions carry a READ_WRITE prefix, where the memory bank actions carry WRITE. Value
     * "2" locks the access password, "3" locks it permanently, and any other value unlocks it.
     */
    private String decodeAccessPwdAction(ENUM_ACCESS_PERMISSIONS perm){
        String result;
       switch(perm.getEnumValue())
        {
            case "2":
                result = "READ_WRITE_LOCK_ACCESS_PASSWORD";
                break;
            case "3":
                result = "PERMALOCK_ACCESS_PASSWORD";
                break;
            default:
                result = "READ_WRITE_UNLOCK_ACCESS_PASSWORD";
                break;
        }
       return (result);
    }
    /**
     * Same mapping as for the access password, with names for the kill password.
     */
    private String decodekillPwdAction(ENUM_ACCESS_PERMISSIONS perm)
    {
        String result;
        switch (perm.getEnumValue())
        {
            case "2":
                result = "READ_WRITE_LOCK_KILL_PASSWORD";
                break;
            case "3":
                result = "PERMALOCK_KILL_PASSWORD";
                break;
            default:
                result = "READ_WRITE_UNLOCK_KILL_PASSWORD";
                break;
        }
        return (result);
    }
    @Override
    public void FromJsonString(String jsonString) {

    }

    public String getCommandName(){return commandName ;}
    public String getCommand(){return cloudCommand;}
    public String ToString() {
        // Construct the command string
        String param ;
        StringBuilder fujiCommandSB = new StringBuilder();
        // Output starts with the lowercase command name "lock", then the text of each config block
        // that is set. Each flagged value follows as a space-wrapped lowercase tag and then the
        // value itself.
        fujiCommandSB.append(this.getCommandName().toLowerCase(Locale.ENGLISH));

        if(ReportConfig != null)
        {
            param = ReportConfig.ToString();
            fujiCommandSB.append(param);
        }
        if(AccessConfig != null)
        {
            param = AccessConfig.ToString();
            fujiCommandSB.append(param);
        }
        if(_paramPresentDict.get("Password"))
        {
            param = ".Password";
            fujiCommandSB.append(" " + param.toLowerCase(Locale.ENGLISH) + " ");
            // Uppercase hex padded to at least two digits, unlike the lowercase unpadded hex in
            // the JSON form: 0x12AB becomes "12AB" and 7 becomes "07".
            String hexValue = String.format("%02X", Password);
            fujiCommandSB.append(hexValue);
        }

        if(_paramPresentDict.get("KillPwd"))
        {
            param = ".KillPwd";
            fujiCommandSB.append(" " + param.toLowerCase(Locale.ENGLISH) + " ");
            // Permissions are written as their raw enum value, so KillPwd with value "2" appends "
            // .killpwd 2". The text form never uses the action names that the JSON form uses.
            fujiCommandSB.append(KillPwd.getEnumValue());
        }

        if(_paramPresentDict.get("AccessPwd"))
        {
            param = ".AccessPwd";
            fujiCommandSB.append(" " + param.toLowerCase(Locale.ENGLISH) + " ");
            fujiCommandSB.append(AccessPwd.getEnumValue());
        }

        if(_paramPresentDict.get("EpcMem"))
        {
            param = ".EpcMem";
            fujiCommandSB.append(" " + param.toLowerCase(Locale.ENGLISH) + " ");
            fujiCommandSB.append(EpcMem.getEnumValue());
        }
        if(_paramPresentDict.get("TidMem"))
        {
            param = ".TidMem";
            fujiCommandSB.append(" " + param.toLowerCase(Locale.ENGLISH) + " ");
            fujiCommandSB.append(TidMem.getEnumValue());
        }
        if(_paramPresentDict.get("UserMem"))
        {
            param = ".UserMem";
            fujiCommandSB.append(" " + param.toLowerCase(Locale.ENGLISH) + " ");
            fujiCommandSB.append(UserMem.getEnumValue());
        }
        if(_paramPresentDict.get("CriteriaIndex"))
        {
            param = ".CriteriaIndex";
            fujiCommandSB.append(" " + param.toLowerCase(Locale.ENGLISH) + " ");
            fujiCommandSB.append(CriteriaIndex);
        }
        return fujiCommandSB.toString();
    }



    public void FromString(String command)
    {
        // Only the text before the first comma is split on dots and searched for values. Both
        // config blocks are rebuilt from the whole command on every call and replace any earlier
        // ones.
        String method = command.split(",")[0];
        String []splitParams = method.split("\\.");
        String paramStr = "";

        ReportConfig = new Param_ReportConfig();
        ReportConfig.FromString(command);

        AccessConfig = new Param_AccessConfig();
        AccessConfig.FromString(command);

        //GetNodeValue Pass method name and param
        paramStr = ZIOTCUtil.GetNodeValue(splitParams,"Password");
        // A value absent from the text leaves its field and its flag as they were, because flags
        // are only ever turned on here.
        if(!ZIOTCUtil.isNullOrBlank(paramStr)) {
            Password = (long) ZIOTCUtil.ParseValueTypeFromString(paramStr, "long", "Hex");
            _paramPresentDict.put("Password", true);
        }

        paramStr = ZIOTCUtil.GetNodeValue(splitParams,"KillPwd");
        if(!ZIOTCUtil.isNullOrBlank(paramStr)) {
            // The field is assigned directly, so the setter's UNKNOWN check does not run here and
            // whatever getEnum returns for the text is stored.
            KillPwd = ENUM_ACCESS_PERMISSIONS.getEnum(paramStr);
            _paramPresentDict.put("KillPwd", true);
        }

        paramStr = ZIOTCUtil.GetNodeValue(splitParams,"AccessPwd");
        if(!ZIOTCUtil.isNullOrBlank(paramStr)) {
            AccessPwd = ENUM_ACCESS_PERMISSIONS.getEnum(paramStr);
            _paramPresentDict.put("AccessPwd", true);
        }

        paramStr = ZIOTCUtil.GetNodeValue(splitParams,"EpcMem");
        if(!ZIOTCUtil.isNullOrBlank(paramStr)) {
            EpcMem = ENUM_ACCESS_PERMISSIONS.getEnum(paramStr);
            _paramPresentDict.put("EpcMem", true);
        }

        paramStr = ZIOTCUtil.GetNodeValue(splitParams,"TidMem");
        if(!ZIOTCUtil.isNullOrBlank(paramStr)) {
            TidMem = ENUM_ACCESS_PERMISSIONS.getEnum(paramStr);
            _paramPresentDict.put("TidMem", true);
        }

        paramStr = ZIOTCUtil.GetNodeValue(splitParams,"UserMem");
        if(!ZIOTCUtil.isNullOrBlank(paramStr)) {
            UserMem = ENUM_ACCESS_PERMISSIONS.getEnum(paramStr);
            _paramPresentDict.put("UserMem", true);
        }

        paramStr = ZIOTCUtil.GetNodeValue(splitParams,"CriteriaIndex");
        if(!ZIOTCUtil.isNullOrBlank(paramStr)) {
            // The criteria index is parsed as a short with an empty format argument, where
            // Password uses "Hex". ToString writes the index back in decimal.
            CriteriaIndex = (short) ZIOTCUtil.ParseValueTypeFromString(paramStr, "short", "");
            _paramPresentDict.put("CriteriaIndex", true);
        }
    }
}
