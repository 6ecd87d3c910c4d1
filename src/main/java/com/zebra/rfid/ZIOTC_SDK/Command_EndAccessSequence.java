/*
 * Represents a parameterless command. ToString yields only the lower-cased name
 * "endaccesssequence", the parsing methods change no state, and the JSON and getCommand members
 * return null.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_EndAccessSequence extends Command {
	
	public static final String commandName = "EndAccessSequence";
	public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.NON_CONFIG; }
	public String getCommandName() { return commandName; }
	
	private Map<String, Boolean> _paramPresentDict;

	public Command_EndAccessSequence() {
		_paramPresentDict = new HashMap<String, Boolean>();		
	}
	   
   public String ToString()
   {
       StringBuilder str = new StringBuilder();

       // Locale.ENGLISH keeps lower-casing independent of the default locale, so a Turkish locale
       // cannot turn "I" into a dotless i.
       str.append(commandName.toLowerCase(Locale.ENGLISH));

       return String.valueOf(str);
   }

   public void FromString(String valueString)
   {
       // The input is split as in the other commands, but nothing is stored.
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
