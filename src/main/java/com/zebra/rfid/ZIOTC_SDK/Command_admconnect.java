/*
 * Carries the optional password for an admconnect command and converts it to and from the dotted
 * text form. setPassword, or a non-blank value found by FromString, marks the password present,
 * and ToString then appends it unchanged, e.g. "admconnect .password abc". Without it, the output
 * is just "admconnect". getCommand and the JSON methods produce nothing here.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_admconnect extends Command {
    public static final String commandName = "admconnect";
    private String Password;
    private Map<String, Boolean> _paramPresentDict = new HashMap<>();//Indicates if a parameter is present or not

    public Command_admconnect() {
        _paramPresentDict.put("Password", false);
    }

    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_ADMCONNECT;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }

    @Override
    public String getCommand() {
        return null;
    }

    public String ToString() {
        StringBuilder sbCmd = new StringBuilder();

        sbCmd.append(commandName.toLowerCase(Locale.ENGLISH));

        // The value is written exactly as stored, with no encoding or masking.
        if (_paramPresentDict.get("Password")) {
            sbCmd.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ");
            sbCmd.append(Password);
        }

        return sbCmd.toString();
    }

    public void FromString(String szStringValue) {
        // Only the part before the first comma is cut into dot-separated segments.
        String[] node = szStringValue.split(",")[0].split("\\.");
        String subnode = "Password";
        String value = ZIOTCUtil.GetNodeValue(node, subnode);

        // A blank or missing value leaves the earlier password and its flag as they were.
        if (!ZIOTCUtil.isNullOrBlank(value)) {
            Password = (String) (value);
            _paramPresentDict.put("Password", true);
        }
    }

    @Override
    public void FromJsonString(String szJsonString) {

    }

    @Override
    public String ToJsonString() {
        return null;
    }

    //Get the access password.
    public String getPassword() {
        return Password;
    }

    public void setPassword(String value) {
        _paramPresentDict.put("Password", true);
        Password = value;
    }

}
