/*
 * Represents the admdisconnect command, which takes no parameters: ToString yields only the
 * lowercased command name, and FromString sets nothing from its input, so every instance behaves
 * the same.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_admdisconnect extends Command {
    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();

    public COMMAND_TYPE getCommandType(){
        return COMMAND_TYPE.COMMAND_ADMDISCONNECT;
    }

    public String getCommandName() {
        return commandName;
    }
    public static final String commandName = "admdisconnect";

    public Command_admdisconnect(){
    }

    public String getCommand() {
        return null;
    }

    public String ToString() {
        StringBuilder sbCommand = new StringBuilder();
        // Locale.ENGLISH keeps lowercasing independent of the default locale, so with no
        // parameters the result is always exactly "admdisconnect".
        sbCommand.append(commandName.toLowerCase(Locale.ENGLISH));

        return sbCommand.toString();
    }

    public void FromString(String cmdParamsAsString)
    {
        //  Remove any commas... admdisconnect does NOT expect any arguments!
        String[] arrCmdString = cmdParamsAsString.split(",");
        // Only the text before the first comma is split on dots, and no field is set from the
        // result.
        String[] arrNodes = arrCmdString[0].split("\\.");
    }

    @Override
    public void FromJsonString(String jsonString) {

    }

    @Override
    public String ToJsonString() {
        return null;
    }
}
