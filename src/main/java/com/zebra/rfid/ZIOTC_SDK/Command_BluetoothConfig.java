/*
 * Models the btconfig command with one optional text parameter, mode, kept in the string form it
 * is given; ToString and FromString convert it to and from " .mode value" text.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_BluetoothConfig extends Command
{
	@Override
	public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.COMMAND_BTCONFIG; }
	@Override
	public String getCommand() {return null;}
	public static final String commandName = "btconfig";
    @Override
	public String getCommandName() { return commandName;}
	private String mode;
	public String getmode() { return mode; }
	public void setmode(String mode)
	{
		this._paramPresentDict.put("mode", true);
		this.mode = mode;
	}
	
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
	public Command_BluetoothConfig()
	{
        _paramPresentDict.put("mode", false);
    }

	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(commandName.toLowerCase(Locale.ENGLISH)));
	
		if (this._paramPresentDict.get("mode"))
		{
			// The label already ends in a space, so a mode of "on" yields "btconfig .mode on".
			sb.append(" "+".mode ".toLowerCase(Locale.ENGLISH));
			sb.append((this.mode));
		}
		return sb.toString();
	}
	public void FromString(String source)
	{
		String[] commandParts = source.split(",");
		source = commandParts[0];
		String [] nodes = source.split("\\.");
		// The value is taken verbatim from the node, so a mode containing a comma or dot is cut
		// short, because the source is split on both before lookup.
		String mode_node = ZIOTCUtil.GetNodeValue(nodes, "mode");
        if (!ZIOTCUtil.isNullOrBlank(mode_node))
		{
			this.mode = mode_node;
			this._paramPresentDict.put("mode", true);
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
