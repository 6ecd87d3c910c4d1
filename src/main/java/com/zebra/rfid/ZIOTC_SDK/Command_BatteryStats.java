/*
 * Models a command that takes no parameters: ToString yields only its name lowercased,
 * "getgiftedbattattributes", and getCommandType reports NON_CONFIG.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_BatteryStats extends Command
{
	@Override
	public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.NON_CONFIG; }
	@Override
	public String getCommand() {return null;}
	public static final String commandName = "getgiftedbattattributes";
    @Override
	public String getCommandName() { return commandName;}
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
	public Command_BatteryStats()
	{
    }

	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		// Lowercasing with Locale.ENGLISH makes the output the same under any default locale; for
		// this all-lowercase name it leaves the text unchanged.
		sb.append(String.valueOf(commandName.toLowerCase(Locale.ENGLISH)));
	
		return sb.toString();
	}
	public void FromString(String source)
	{
		String[] commandParts = source.split(",");
		source = commandParts[0];
		String [] nodes = source.split("\\.");
	}
	@Override
	public void FromJsonString(String source) {
	}
	@Override
	public String ToJsonString() {
		return null;
	}
}
