/*
 * Represents a parameterless power-state query. ToString yields only "getpowerstate", FromString
 * splits its input but stores nothing, ToJsonString and getCommand return null, and FromJsonString
 * does nothing.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_GetPowerState extends Command {
	
	public static final String commandName = "GetPowerState";
	public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.NON_CONFIG; }
	public String getCommandName() { return commandName; }

	private Map<String, Boolean> _paramPresentDict;

    public Command_GetPowerState()
    {
        _paramPresentDict = new HashMap<String, Boolean>();
    }
    
    public String ToString()
    {
        StringBuilder str = new StringBuilder();

        // Locale.ENGLISH keeps the lower-cased name the same under any default locale, such as
        // Turkish.
        str.append(commandName.toLowerCase(Locale.ENGLISH));

        return String.valueOf(str);
    }

    public void FromString(String valueString)
    {
        String commandString = valueString.split(",")[0];
        String[] commandStringElements = commandString.split("\\.");
    }

	@Override
	public String getCommand() {
		return null;
	}

	@Override
	public String ToJsonString() {
		return null;
	}

	@Override
	public void FromJsonString(String responseBody) {
		
	}

}
