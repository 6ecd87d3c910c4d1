package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stop command with no fields. ToString always yields "abort" and getCommand always gives
 * "PUT:/cloud/stop".
 */
public class Command_abort extends Command {
    public static final String commandName = "abort";
    private final String cloudCommand = "PUT:/cloud/stop";
    private Map<String, Boolean> _paramPresentDict = new HashMap<>();

    /*
      Indicates if a parameter is present or not.
      The parameter is included in a output command only if it is marked true. Indicate whether the parameter is included in output commands.
    */

    public Command_abort() {
    }

    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_ABORT;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }

    @Override
    public String getCommand() {
        return cloudCommand;
    }

    public String ToString() {
        StringBuilder sbCmd = new StringBuilder();

        sbCmd.append(commandName.toLowerCase(Locale.ENGLISH));

        return sbCmd.toString();
    }

    /**
     * There are no fields to fill, so nothing read from the input changes this object.
     */
    public void FromString(String szStringValue) {
        String[] node = szStringValue.split(",")[0].split("\\.");
    }

    @Override
    public void FromJsonString(String szJsonString) {

    }

    @Override
    public String ToJsonString() {
        return null;
    }

}
