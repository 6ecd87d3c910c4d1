/*
 * Builds a kill access command in two forms and reads the text form back. Each setter stores its
 * value and turns on a presence flag in _paramPresentDict, and ToString and ToJsonString emit only
 * flagged values. ToString writes a dotted text command that can carry report and access config
 * blocks, a hex password and a criteria index. ToJsonString writes an accesses array holding one
 * KILL entry, and that entry carries only the password. FromString rebuilds both config blocks and
 * fills values and flags from a text command.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Command_Kill extends Command {
    public static final String cloudCommand = "PUT:/cloud/mode";
    public static final String commandName = "Kill";
    /**
     * Presence flag per optional value. Both keys are seeded false in the constructor, so the
     * unboxing get calls in ToString and ToJsonString always find a key.
     */
    private final Map<String, Boolean> _paramPresentDict = new HashMap<>();
    private long Password;
    public Param_ReportConfig ReportConfig;
    public Param_AccessConfig AccessConfig;
    private short CriteriaIndex;

    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_KILL;
    }

    public Command_Kill()
    {
        _paramPresentDict.put("Password" , false);
        _paramPresentDict.put("CriteriaIndex" , false);

    }
    public String getCommandName(){return commandName ;}

    public long getPassword(){return Password;}
    public void setPassword(long password){
        _paramPresentDict.put("Password" , true);
        Password = password;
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
        JSONObject accessConfig = new JSONObject();

        String hexValue ;

        try
        {
            jsonRootObject.put("accesses" , accessArray);
            // The password goes out as lowercase hex with no leading zeros, so 0x0000ABCD becomes
            // "abcd". With no password flagged, the KILL entry still appears but its config is
            // empty.
            if(_paramPresentDict.get("Password"))
            {
                hexValue = Long.toHexString(Password);
                JSONObject passwordObj = new JSONObject();
                passwordObj.put("password",hexValue);
                accessConfig.put("password",hexValue);
            }

            // The entry is added to the array before it is filled. The array holds the same
            // object, so the puts that follow still show in the output.
            accessArray.put(accessObject);
            accessObject.put("type","KILL");
            accessObject.put("config",accessConfig);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return jsonRootObject.toString();
    }
    @Override
    public void FromJsonString(String jsonString) {

    }

    public String getCommand(){return cloudCommand;}
    public String ToString()
    {
        // Construct the command string
        String param ;
        StringBuilder fujiCommandSB = new StringBuilder();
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


        // Unlike the JSON form, %02X gives uppercase hex padded to at least two digits: a password
        // of 5 becomes "05" and 0xABCD becomes "ABCD".
        if(_paramPresentDict.get("Password"))
        {
            param = ".Password";
            fujiCommandSB.append(" " + param.toLowerCase(Locale.ENGLISH) + " ");
            String hexValue = String.format("%02X", Password);
            fujiCommandSB.append(hexValue);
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
        // Only the text before the first comma is split into dot-separated tokens for the password
        // and criteria index, while both config blocks parse the whole command. The configs are
        // replaced on every call, but flags are only ever set to true here, so a value set earlier
        // stays flagged when the new string lacks it.
        String method = command.split(",")[0];
        String []splitParams = method.split("\\.");
        String paramStr = "";
        ReportConfig = new Param_ReportConfig();
        ReportConfig.FromString(command);

        AccessConfig = new Param_AccessConfig();
        AccessConfig.FromString(command);
        //GetNodeValue Pass method name and param
        paramStr = ZIOTCUtil.GetNodeValue(splitParams,"Password");
        if(!ZIOTCUtil.isNullOrBlank(paramStr)) {
            // Password text is parsed as hexadecimal, matching the hex that ToString writes.
            Password = (long) ZIOTCUtil.ParseValueTypeFromString(paramStr, "long", "Hex");
            _paramPresentDict.put("Password", true);
        }

        paramStr = ZIOTCUtil.GetNodeValue(splitParams,"CriteriaIndex");
        if(!ZIOTCUtil.isNullOrBlank(paramStr)) {
            CriteriaIndex = (short) ZIOTCUtil.ParseValueTypeFromString(paramStr, "short", "");
            _paramPresentDict.put("CriteriaIndex", true);
        }

    }

}
