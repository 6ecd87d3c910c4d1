/*
 * Models the ChangeConfig command with one optional enum parameter, Mode, converted to and from
 * text. setMode and FromString mark Mode present, and ToString appends it after the lowercased
 * name only when it is marked.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_ChangeConfig extends Command
{
	@Override
	public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.NON_CONFIG; }
	@Override
	public String getCommand() {return null;}
	public static final String commandName = "ChangeConfig";
    @Override
	public String getCommandName() { return commandName;}
	private ENUM_CHANGE_CONFIG_MODE Mode;
	public ENUM_CHANGE_CONFIG_MODE getMode() { return Mode; }
	public void setMode(ENUM_CHANGE_CONFIG_MODE Mode)
	{
		this._paramPresentDict.put("Mode", true);
		this.Mode = Mode;
	}
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
	public Command_ChangeConfig()
	{
        _paramPresentDict.put("Mode", false);
    }

	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(commandName.toLowerCase(Locale.ENGLISH)));
	
		if (this._paramPresentDict.get("Mode"))
		{
			sb.append(" "+".Mode".toLowerCase(Locale.ENGLISH)+" ");
			// Mode is written through getEnumValue and read back through
			// ENUM_CHANGE_CONFIG_MODE.getEnum, so the two must agree for a round trip.
			sb.append(this.Mode.getEnumValue());
		}
		return sb.toString();
	}
	public void FromString(String source)
	{
		String[] commandParts = source.split(",");
		source = commandParts[0];
		// Only the text before the first comma is split on dots and searched for the Mode node; if
		// it is missing or blank, Mode and its flag keep their previous values.
		String [] nodes = source.split("\\.");
		String Mode_node = ZIOTCUtil.GetNodeValue(nodes, "Mode");
        if (!ZIOTCUtil.isNullOrBlank(Mode_node))
		{
			this.Mode = ENUM_CHANGE_CONFIG_MODE.getEnum(Mode_node);
			this._paramPresentDict.put("Mode", true);
		}
	}
	@Override
	public void FromJsonString(String source) {
	}
	@Override
	public String ToJsonString() {
		return null;
	}
	
}
