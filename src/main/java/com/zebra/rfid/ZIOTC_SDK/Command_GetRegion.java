/*
 * Holds a region value and supplies a fixed cloud request descriptor: getCommand returns the
 * method-and-path string "GET:/cloud/region". The parsing methods leave state unchanged and
 * ToJsonString returns null, so region changes only through setregion, which also marks it
 * present.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Map;

public class Command_GetRegion extends Command {

	public static final String commandName = "GetRegion";
	public static final String cloudCommand = "GET:/cloud/region";
	
	public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.COMMAND_GETREGION; }
	public String getCommandName() { return commandName; }
	
	private String region;
	
	private Map<String, Boolean> _paramPresentDict;

	public Command_GetRegion() {
		_paramPresentDict = new HashMap<String, Boolean>();
		_paramPresentDict.put("region", false);
	}
	
	public String getregion() { return region; }

	public void setregion(String value) { _paramPresentDict.put("region", true); this.region = value; }


	public String getCommand() {
		return cloudCommand;
	}

	public void FromString(String responseBody) {}

@Override
public String ToJsonString() {
	return null;
}

@Override
public void FromJsonString(String responseBody) {
	
}	

}
