/*
 * Builds the parameterless power-state request, a NON_CONFIG command whose ToString emits only its
 * lower-cased name.
 */
package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_GetPowerState extends Command
{
    public static final String commandName = "GetPowerState";
    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();

    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.NON_CONFIG;
    }
    @Override
    public String ToString(){
        String command = commandName;
        // Lower-casing with Locale.ENGLISH turns "GetPowerState" into "getpowerstate" whatever the
        // device locale.
        String cmdName = command.toLowerCase(Locale.ENGLISH);
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(cmdName);
        return strBuilder.toString();
    }
    @Override
    public void FromString(String inputStr){
        String[] splitRes = inputStr.split(",");
        String[] splitInput = splitRes[0].split("\\.");

    }
}
