/*
 * Builds and parses the text form of the power-off command, whose two boolean switches are written
 * as bare flags with no value. Setters and FromString record presence in _paramPresentDict, and
 * ToString emits a switch only when it is both present and true. ToJsonString returns null and
 * FromJsonString ignores its input.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_PowerOff extends Command {
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
	public static final String commandName = "PowerOff";

	@Override
	public String getCommand() {
		return null;
	}
	
	@Override
	public COMMAND_TYPE getCommandType() {
		return COMMAND_TYPE.NON_CONFIG;
	}
	
	public Command_PowerOff()
    {
        _paramPresentDict.put("Sled", false);
        _paramPresentDict.put("Radio", false);
    }
	
	/// <summary>
    /// Power off Sled alone
    /// </summary>
    private boolean Sled;
    /// <summary>
    /// Power off Sled alone
    /// </summary>
    public boolean getSled()
    {
        return this.Sled;
    }
    public void setSled(boolean _val)
    {
    	_paramPresentDict.put("Sled", true);
       	this.Sled = _val;
    }
    
    /// <summary>
    /// Power off Sled along with Radio
    /// </summary>
    private boolean Radio;
    /// <summary>
    /// Power off Sled along with Radio
    /// </summary>
    public boolean getRadio()
    {
        return this.Radio;
    }
    public void setRadio(boolean _val)
    {
    	_paramPresentDict.put("Radio", true);
       	this.Radio = _val;
    }
	
	@Override
	public String ToJsonString() {
		return null;
	}
	
	
	public String ToString()
    {
		StringBuilder parameters = new StringBuilder();
        parameters.append(commandName.toLowerCase(Locale.ENGLISH));        
        // A switch set to false is omitted rather than written, so with Sled true and Radio false
        // the result is "poweroff .sled".
        if (_paramPresentDict.get("Sled") && this.Sled)
        {
            parameters.append(" " + ".Sled".toLowerCase(Locale.ENGLISH));
        }
        if (_paramPresentDict.get("Radio") && this.Radio)
        {
            parameters.append(" " + ".Radio".toLowerCase(Locale.ENGLISH));
        }        
        return parameters.toString();
    }
    

	@Override
	public String getCommandName() {
		return commandName;
	}

	public void FromString(String _args) {
		String[] _param = _args.split(",");
        _param = _param[0].split("\\.");
		
		// The switch becomes true only when its token is present. Otherwise its value is reset to
		// false, but a presence flag set earlier stays true, and the value check in ToString then
		// keeps the switch out of the output.
		if (ZIOTCUtil.IsNodePresent(_param, "Sled"))
        {
            this._paramPresentDict.put("Sled", true);
            this.Sled = true;
        }
		else
		{
			this.Sled = false;
		}        
		
        if (ZIOTCUtil.IsNodePresent(_param, "Radio"))
        {
            this._paramPresentDict.put("Radio", true);
            this.Radio = true;
        }
		else
		{
			this.Radio = false;
		}
	}

	@Override
	public void FromJsonString(String _args) {
		
	}
}
