/*
 * Holds a single optional int, profile, for the user-feedback command and converts it to and from
 * its dotted text form. setprofile, or a non-blank value found by FromString, marks the parameter
 * present, and only then does ToString append it, e.g. "userfeedback .profile 3"; otherwise the
 * output is just "userfeedback".
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_UserFeedback extends Command {
    public static final String commandName = "UserFeedback";
    private int profile;
    private Map<String, Boolean> _paramPresentDict = new HashMap<>();

    public Command_UserFeedback() {
        /*
      Indicates if a parameter is present or not.
      The parameter is included in a output command only if it is marked true. Indicate whether the parameter is included in output commands.
    */
        _paramPresentDict.put("profile", false);
    }

    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_USERFEEDBACK;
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

        if (_paramPresentDict.get("profile")) {
            sbCmd.append(" " + ".profile".toLowerCase(Locale.ENGLISH) + " ");
            sbCmd.append(profile);
        }

        return sbCmd.toString();
    }

    public void FromString(String szStringValue) {
        // Anything after the first comma is ignored; the rest is cut at each dot into the segments
        // searched below.
        String[] node = szStringValue.split(",")[0].split("\\.");

        String subnode = "profile";

        String value = ZIOTCUtil.GetNodeValue(node, subnode);

        // A blank or absent profile leaves the earlier value and its flag as they were.
        if (!ZIOTCUtil.isNullOrBlank(value)) {
            profile = (int) ZIOTCUtil.ParseValueTypeFromString(value, "int", "");
            _paramPresentDict.put("profile", true);
        }
    }

    @Override
    public void FromJsonString(String szJsonString) {

    }

    @Override
    public String ToJsonString() {
        return null;
    }


    /*
      User feedback profile.
      int parameter.
    */
    public int getprofile() {
        return profile;
    }

    public void setprofile(int value) {
        _paramPresentDict.put("profile", true);
        profile = value;
    }

}
