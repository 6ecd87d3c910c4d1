/*
 * Represents the reset command, which has no parameters. ToString always yields "reset", and
 * FromString splits its input without storing anything. getCommand and ToJsonString return null,
 * and FromJsonString ignores its input.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_Reset extends Command {
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
	public static final String commandName = "Reset";

	@Override
	public String getCommand() {
		return null;
	}
	
	@Override
	public COMMAND_TYPE getCommandType() {
		// Classed as NON_CONFIG, like Log, PowerOff and PurgeTags.
		return COMMAND_TYPE.NON_CONFIG;
	}


	@Override
	public String ToJsonString() {
		return null;
	}
	
	public String ToString() {
        StringBuilder parameters = new StringBuilder();
        parameters.append(commandName.toLowerCase(Locale.ENGLISH));
        return parameters.toString();
	}

	@Override
	public String getCommandName() {
		return commandName;
	}

	public void FromString(String _args) {
		String[] _param = _args.split(",");
        _param = _param[0].split("\\.");
	}

	@Override
	public void FromJsonString(String _args) {
		
	}
}
