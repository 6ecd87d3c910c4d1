/*
 * Models a text command that queries attribute information, optionally for one attribute number.
 * The presence map decides whether ".attnum" is written, and FromString restores the number from a
 * parsed string.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_GetAttrInfo extends Command {
	
	public static final String commandName = "GetAttrInfo";
	public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.COMMAND_GETATTRINFO; }
	
	private int attnum;
	
	private Map<String, Boolean> _paramPresentDict;

	public Command_GetAttrInfo() {
		_paramPresentDict = new HashMap<String, Boolean>();
		_paramPresentDict.put("attnum", false);
	}
	
	public int getattnum() { return attnum; }

	public void setattnum(int value) { _paramPresentDict.put("attnum", true); this.attnum = value; }
	
	public String getCommandName() { return commandName; }
	public String getCommand() {return null;}

	 public String ToString()
	 {
	     StringBuilder str = new StringBuilder();

	     str.append(commandName.toLowerCase(Locale.ENGLISH));
	     
	     // Example: setattnum(5) produces "getattrinfo .attnum 5"; without a setter call the
	     // result is just "getattrinfo", since the default 0 counts as absent.
	     if (_paramPresentDict.get("attnum"))
	     {
	         str.append(" " + ".attnum".toLowerCase(Locale.ENGLISH) + " ");
	         str.append(attnum);
	     }
	
	     return String.valueOf(str);
	 }
	
	 public void FromString(String valueString)
	 {
	     String commandString = valueString.split(",")[0];
	     String[] commandStringElements = commandString.split("\\.");
	
	     String attnumString = ZIOTCUtil.GetNodeValue(commandStringElements, "attnum");
	     // A blank or missing attnum node leaves the field and its presence flag unchanged.
	     if (!ZIOTCUtil.isNullOrBlank(attnumString))
	     {
	         attnum = (int) ZIOTCUtil.ParseValueTypeFromString(attnumString, "int", "");
	         _paramPresentDict.put("attnum", true);
	     }
	 }

@Override
public String ToJsonString() {
	return null;
}

@Override
public void FromJsonString(String responseBody) {
	
}	

}
