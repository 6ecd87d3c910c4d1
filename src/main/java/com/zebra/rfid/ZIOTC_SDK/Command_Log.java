/*
 * Builds and parses the text form of the log command, which carries four optional short
 * parameters. Each setter and FromString mark a parameter present in _paramPresentDict, and
 * ToString writes only the present ones after the lowercased name, so a parameter left unset never
 * appears in the output. FromString reads values from the dotted text and fills the same fields
 * and flags, after which ToString can render them. ToJsonString returns null and FromJsonString
 * ignores its input.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_Log extends Command {
	/**
	 * Presence flags keyed by parameter name. The constructor seeds all four keys as false, so the
	 * unboxing lookups in ToString always find a value. A flag, once true, is never cleared.
	 */
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
	
	@Override
	public String getCommand() {
		// Returns null, because no request string is defined for this command, unlike
		// Command_Read, which returns one.
		return null;
	}
	
	@Override
	public COMMAND_TYPE getCommandType() {
		return COMMAND_TYPE.NON_CONFIG;
	}
    
	public static final String commandName = "Log";

	public Command_Log()
    {
        _paramPresentDict.put("Option", false);
        _paramPresentDict.put("Target", false);
        _paramPresentDict.put("Level", false);
        _paramPresentDict.put("Choice", false);
    }
    
    private short Option;
    public short getOption() {
    	return Option;
    }
    public void setOption(short _val) {
    	_paramPresentDict.put("Option", true);
       	Option = _val;
    }
    
    private short Target;
    public short getTarget() {
    	return Target;
    }
    public void setTarget(short _val) {
    	_paramPresentDict.put("Target", true);
       	Target = _val;
    }
    
    private short Level;
    public short getLevel() {
    	return Level;
    }
    public void setLevel(short _val) {
    	_paramPresentDict.put("Level", true);
       	Level = _val;
    }
    
    private short Choice;
	public short getChoice() {
    	return Choice;
    }
    public void setChoice(short _val) {
    	_paramPresentDict.put("Choice", true);
       	Choice = _val;
    }

	@Override
	public void FromJsonString(String _val) {
		
	}

	@Override
	public String ToJsonString() {
		return null;
	}
	
	/**
	 * Parameters appear in the fixed order Option, Target, Level, Choice. For example, with only
	 * Option 1 and Level 3 set, the result is "log .option 1 .level 3".
	 */
	public String ToString() {
        StringBuilder parameters = new StringBuilder();
        parameters.append(commandName.toLowerCase(Locale.ENGLISH));
        if (_paramPresentDict.get("Option")) {
            parameters.append(" " + ".Option".toLowerCase(Locale.ENGLISH) + " ");
           	parameters.append(Option);
        }
        if (_paramPresentDict.get("Target")) {
            parameters.append(" " + ".Target".toLowerCase(Locale.ENGLISH) + " ");
           	parameters.append(Target);
        }
        if (_paramPresentDict.get("Level")) {
            parameters.append(" " + ".Level".toLowerCase(Locale.ENGLISH) + " ");
           	parameters.append(Level);
        }
        if (_paramPresentDict.get("Choice")) {
            parameters.append(" " + ".Choice".toLowerCase(Locale.ENGLISH) + " ");
           	parameters.append(Choice);
        }
        return parameters.toString();
	}
	@Override
	public String getCommandName() {
		return commandName;
	}

	public void FromString(String _args) {
		// Only the text before the first comma is used, and it is split on literal dots. For "log
		// .option 1 .level 3" the tokens are "log ", "option 1 " and "level 3".
		String[] _param = _args.split(",");
        _param = _param[0].split("\\.");
		
		String _optional_val = ZIOTCUtil.GetNodeValue(_param, "Option");
		if (!ZIOTCUtil.isNullOrBlank(_optional_val))
		{
			// A blank or missing value leaves both the field and its flag untouched, so a value
			// given earlier through a setter survives the parse.
			Option = (short)ZIOTCUtil.ParseValueTypeFromString(_optional_val, "short", "");
			_paramPresentDict.put("Option", true);
		}		
		
		_optional_val = ZIOTCUtil.GetNodeValue(_param, "Target");
		if (!ZIOTCUtil.isNullOrBlank(_optional_val))
		{
			Target = (short)ZIOTCUtil.ParseValueTypeFromString(_optional_val, "short", "");
			_paramPresentDict.put("Target", true);
		}		
		
		_optional_val = ZIOTCUtil.GetNodeValue(_param, "Level");
		if (!ZIOTCUtil.isNullOrBlank(_optional_val))
		{
			Level = (short)ZIOTCUtil.ParseValueTypeFromString(_optional_val, "short", "");
			_paramPresentDict.put("Level", true);
		}		
		
		_optional_val = ZIOTCUtil.GetNodeValue(_param, "Choice");
		if (!ZIOTCUtil.isNullOrBlank(_optional_val))
		{
			Choice = (short)ZIOTCUtil.ParseValueTypeFromString(_optional_val, "short", "");
			_paramPresentDict.put("Choice", true);
		}
	}

}
