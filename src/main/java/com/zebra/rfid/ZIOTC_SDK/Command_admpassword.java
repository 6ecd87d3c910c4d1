/*
 * Holds the three string parameters of the admpassword command and converts them to and from the
 * command's dotted text form. Each setter marks its parameter's name in a presence map, and
 * FromString does the same for each non-blank value it finds. ToString then writes only marked
 * parameters, so a parameter that was never given stays out of the text. No method here clears a
 * field or a flag, so values from earlier calls persist.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_admpassword extends Command {
    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();

    public COMMAND_TYPE getCommandType(){
        return COMMAND_TYPE.COMMAND_ADMPASSWORD;
    }

    public String getCommandName() {
        return commandName;
    }
    public static final String commandName = "admpassword";

    public Command_admpassword(){
        // Seeding false matters because ToString unboxes these entries in if tests. An unseeded
        // key would return null there and throw NullPointerException.
        _paramPresentDict.put("Password", false);
        _paramPresentDict.put("ReEnter", false);
        _paramPresentDict.put("OldPassword", false);
    }

//region Command Parameters

    private String Password;
    public String getPassword()
    {
        return Password;
    }
    public void setPassword(String Password)
    {
        this._paramPresentDict.put("Password", true);
        this.Password = Password;
    }

    private String ReEnter;
    public String getReEnter()
    {
        return ReEnter;
    }
    public void setReEnter(String ReEnter)
    {
        this._paramPresentDict.put("ReEnter", true);
        this.ReEnter = ReEnter;
    }

    private String OldPassword;
    public String getOldPassword()
    {
        return OldPassword;
    }
    public void setOldPassword(String OldPassword)
    {
        this._paramPresentDict.put("OldPassword", true);
        this.OldPassword = OldPassword;
    }

//enregion

    public String ToString() {
        StringBuilder sbCommand = new StringBuilder();
        sbCommand.append(commandName.toLowerCase(Locale.ENGLISH));

        // Parameters follow in a fixed order, each as a lowercased dotted name between spaces and
        // then its value. For example, with only setPassword("abc") called, the result is
        // "admpassword .password abc".
        if (_paramPresentDict.get("Password"))
        {
            sbCommand.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ");
            sbCommand.append(Password);
        }
        if (_paramPresentDict.get("ReEnter"))
        {
            sbCommand.append(" " + ".ReEnter".toLowerCase(Locale.ENGLISH) + " ");
            sbCommand.append(ReEnter);
        }
        if (_paramPresentDict.get("OldPassword"))
        {
            sbCommand.append(" " + ".OldPassword".toLowerCase(Locale.ENGLISH) + " ");
            sbCommand.append(OldPassword);
        }

        return sbCommand.toString();
    }

    public void FromString(String cmdParamsAsString)
    {
        //  Remove any commas and split the remaining string into nodes
        String[] arrCmdString = cmdParamsAsString.split(",");
        // Only the text before the first comma is split on dots into the nodes that the lookups
        // below search by parameter name.
        String[] arrNodes = arrCmdString[0].split("\\.");

//region Command Parameters

        String sPassword = ZIOTCUtil.GetNodeValue(arrNodes, "Password");
        // A null or blank lookup result leaves the field and its presence flag as they were, so an
        // absent parameter does not erase an earlier value.
        if (!ZIOTCUtil.isNullOrBlank(sPassword)) {
            this.Password = sPassword;
            this._paramPresentDict.put("Password", true);
        }

        String sReEnter = ZIOTCUtil.GetNodeValue(arrNodes, "ReEnter");
        if (!ZIOTCUtil.isNullOrBlank(sReEnter)) {
            this.ReEnter = sReEnter;
            this._paramPresentDict.put("ReEnter", true);
        }

        String sOldPassword = ZIOTCUtil.GetNodeValue(arrNodes, "OldPassword");
        if (!ZIOTCUtil.isNullOrBlank(sOldPassword)) {
            this.OldPassword = sOldPassword;
            this._paramPresentDict.put("OldPassword", true);
        }

//enregion

    }

    public String getCommand() {
        return null;
    }

    @Override
    public void FromJsonString(String jsonString) {

    }

    @Override
    public String ToJsonString() {
        return null;
    }
}
