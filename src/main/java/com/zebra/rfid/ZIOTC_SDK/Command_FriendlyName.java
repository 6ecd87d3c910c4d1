/*
 * Builds a text command that either sets or reads the friendly name. When a name was supplied,
 * ToString writes the ".sn" form with the name, otherwise the ".gn" form. FromString takes the
 * name from either a set node or a get node of a parsed string.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_FriendlyName extends Command {
    public static final String commandName = "cmfriendlyname";
    public String getCommandName() { return commandName; }
    public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.NON_CONFIG; }

    private String friendlyName;
    private Map<String, Boolean> _paramPresentDict;
    	
    public Command_FriendlyName()
    {
        _paramPresentDict = new HashMap<String, Boolean>();
        _paramPresentDict.put("friendlyName", false);
    }
	
    public String getFriendlyName() { return friendlyName; }
    public void setFriendlyName(String value) { _paramPresentDict.put("friendlyName", true); this.friendlyName = value; }

    public String ToString()
    {
        StringBuilder str = new StringBuilder();
        str.append(commandName.toLowerCase(Locale.ENGLISH));
        // Example: setFriendlyName("dock1") gives "cmfriendlyname .sn dock1"; with no name set the
        // result is "cmfriendlyname .gn " with a trailing space.
        if (_paramPresentDict.get("friendlyName"))
        {
            str.append(" " + ".sn".toLowerCase(Locale.ENGLISH) + " ");
            str.append(friendlyName);
        }
        else
        {
            str.append(" " + ".gn".toLowerCase(Locale.ENGLISH) + " ");
        }
        return String.valueOf(str);
    }
	
    public void FromString(String valueString)
    {
        String commandString = valueString.split(",")[0];
        String[] commandStringElements = commandString.split("\\.");

        String strfriendlyName = ZIOTCUtil.GetNodeValue(commandStringElements, "setcmfriendlyname");
        // A set node both stores the name and marks it present, so a following ToString emits the
        // set form.
        if (!ZIOTCUtil.isNullOrBlank(strfriendlyName))
        {
        	_paramPresentDict.put("friendlyName", true);
            friendlyName = strfriendlyName;
        }
        // A get node overwrites the name without marking it present, so ToString still emits the
        // read form unless a name was already marked.
        strfriendlyName = ZIOTCUtil.GetNodeValue(commandStringElements, "getcmfriendlyname");
        if (!ZIOTCUtil.isNullOrBlank(strfriendlyName))
        {
            friendlyName = strfriendlyName;
        }
    }

	@Override
	public void FromJsonString(String responseBody) {
		
	}

	@Override
	public String ToJsonString() {
		return null;
	}
	
	@Override
	public String getCommand() {
	return null;
	}
}
