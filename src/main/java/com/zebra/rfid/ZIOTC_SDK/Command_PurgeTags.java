/*
 * Represents the purge-tags command, which has no parameters. ToString always yields "purgetags",
 * and the presence map stays empty. FromString splits its input but keeps nothing, and the JSON
 * methods return null or do nothing.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_PurgeTags extends Command {
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
	
	@Override
	public String getCommand() {
		// Returns null, because no request string is defined for this command.
		return null;
	}
	
	@Override
	public COMMAND_TYPE getCommandType() {
		return COMMAND_TYPE.NON_CONFIG;
	}
	
	public static final String commandName = "PurgeTags";


	@Override
	public String ToJsonString() {
		return null;
	}

	public String ToString()
    {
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
