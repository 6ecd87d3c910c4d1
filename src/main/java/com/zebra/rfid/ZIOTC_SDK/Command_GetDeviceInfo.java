/*
 * Describes a device-information query with five optional sections: battery, temperature, power,
 * cradle status and trigger. Each section is a boolean plus a presence entry. ToString appends one
 * dotted token per section that is both marked and true, and FromString rebuilds the flags from a
 * parsed dotted string. Presence entries are only ever set to true, so a section stays marked for
 * the object's life even after its boolean is cleared.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_GetDeviceInfo extends Command {

	public static final String commandName = "GetDeviceInfo";
	public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.COMMAND_GETDEVICEINFO; }
	public String getCommandName() { return commandName; }
	
	private boolean battery;
	private boolean temperature;
	private boolean power;
	private boolean cradleStatus;
    private boolean trigger;
    
	/**
	 * Keys match the field names except cradleStatus, which is stored under "cradle"; all five
	 * start false so lookups in ToString never unbox null.
	 */
	private Map<String, Boolean> _paramPresentDict;

	public Command_GetDeviceInfo() {
		_paramPresentDict = new HashMap<String, Boolean>();
		_paramPresentDict.put("battery", false);
		_paramPresentDict.put("temperature", false);
		_paramPresentDict.put("power", false);
		_paramPresentDict.put("cradle", false);
		_paramPresentDict.put("trigger", false);
	}
	
	/**
	 * Despite the differing names, this getter and the setter below both act on cradleStatus.
	 */
	public boolean getOnCradleStatus() { return cradleStatus; }
	public void setCradleStatus(boolean value) { _paramPresentDict.put("cradle", true); this.cradleStatus = value; }

	public boolean getbattery() { return battery; }
	public void setbattery(boolean value) { _paramPresentDict.put("battery", true); this.battery = value; }

	public boolean gettemperature() { return temperature; }
	public void settemperature(boolean value) { _paramPresentDict.put("temperature", true); this.temperature = value; }

	public boolean getpower() { return power; }
	public void setpower(boolean value) { _paramPresentDict.put("power", true); this.power = value; }

    public boolean getTrigger() { return trigger; }
    public void setTrigger(boolean value) { _paramPresentDict.put("trigger", true); this.trigger = value; }

	 public String ToString()
	 {
	     StringBuilder str = new StringBuilder();

	     str.append(commandName.toLowerCase(Locale.ENGLISH));

	     // Example: setbattery(true) and setpower(true) give "getdeviceinfo .battery .power";
	     // tokens follow this fixed order whatever the order of setter calls.
	     if (_paramPresentDict.get("battery") && battery)
	         str.append(" " + ".battery".toLowerCase(Locale.ENGLISH));

	     if (_paramPresentDict.get("temperature") && temperature)
	         str.append(" " + ".temperature".toLowerCase(Locale.ENGLISH));

	     if (_paramPresentDict.get("power") && power)
	         str.append(" " + ".power".toLowerCase(Locale.ENGLISH));

	     // The written token is ".cradle", whereas FromString recognises cradle status by an
	     // "onCradle" node.
	     if (_paramPresentDict.get("cradle") && cradleStatus)
	         str.append(" " + ".cradle".toLowerCase(Locale.ENGLISH));

	     if (_paramPresentDict.get("trigger") && trigger)
	         str.append(" " + ".trigger".toLowerCase(Locale.ENGLISH));
	     
	     return String.valueOf(str);
	 }
	
	 public void FromString(String valueString)
	 {
	     // Only the segment before the first comma is split on literal dots; each section becomes
	     // true exactly when its node name appears there.
	     String commandString = valueString.split(",")[0];
	     String[] commandStringElements = commandString.split("\\.");
	
	     if (ZIOTCUtil.IsNodePresent(commandStringElements, "battery"))
	     {
	     	_paramPresentDict.put("battery", true);
	         battery = true;
	     }
	     else
	     {
	         // Absence sets the flag false but leaves an earlier presence mark in place, so
	         // ToString then omits the token.
	         battery = false;
	     }
	
	     if (ZIOTCUtil.IsNodePresent(commandStringElements, "temperature"))
	     {
	     	_paramPresentDict.put("temperature", true);
	         temperature = true;
	     }
	     else
	     {
	         temperature = false;
	     }
	
	     if (ZIOTCUtil.IsNodePresent(commandStringElements, "power"))
	     {
	     	_paramPresentDict.put("power", true);
	         power = true;
	     }
	     else
	     {
	         power = false;
	     }
	
	     if (ZIOTCUtil.IsNodePresent(commandStringElements, "onCradle"))
	     {
	     	_paramPresentDict.put("cradle", true);
	         cradleStatus = true;
	     }
	     else
	     {
	         cradleStatus = false;
	     }

        if (ZIOTCUtil.IsNodePresent(commandStringElements, "trigger"))
        {
            _paramPresentDict.put("trigger", true);
            trigger = true;
        }
        else
        {
            trigger = false;
        }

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
