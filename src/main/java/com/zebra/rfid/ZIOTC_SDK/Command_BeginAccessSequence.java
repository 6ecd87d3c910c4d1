/*
 * Models a parameterless command whose text form is its name lowercased, so ToString always
 * returns "beginaccesssequence"; getCommandType reports NON_CONFIG.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_BeginAccessSequence extends Command
{
	@Override
	public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.NON_CONFIG; }
	@Override
	public String getCommand() {return null;}
	public static final String commandName = "BeginAccessSequence";
    @Override
	public String getCommandName() { return commandName;}
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
	public Command_BeginAccessSequence()
	{
    }

	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		// Locale.ENGLISH fixes the lowercasing regardless of the default locale, so the emitted
		// name does not vary between machines.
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
