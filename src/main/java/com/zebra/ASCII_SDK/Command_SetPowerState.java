package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Command to set the reader power state.
 * 
 * XML Equivalent
 * ==============
 * <asciimessage type="command">
 * <command name="setpowerstate">
 * <param name="state" optional="0">
 * <value type="int" />
 * </param>
 * </command>
 * </asciimessage>
 * 
 */
public class Command_SetPowerState extends Command 
{
    /** The name of this command as a string. */
    public static final String commandName = "SetPowerState";

    /**
     * Tracks whether state was set. Only then does ToString emit it.
     */
    private Map<String, Boolean> _paramPresentDict = new HashMap<>();

    /** Initializes a new instance of the {@link Command_SetPowerState} class. */
    public Command_SetPowerState()
    {
        _paramPresentDict.put("state", false);
    }
    /**
     * Gets the command type.
     *
     * @return the command type
     */
    @Override
    public COMMAND_TYPE getCommandType()
    {
        // This command reports NON_CONFIG rather than a command-specific type.
        return COMMAND_TYPE.NON_CONFIG;
    }
    /**
     * Power state to set
     */
    private int state;

    public int getstate()
    {
        return state;
    }

    public void setstate(int state)
    {
        // Any call marks state as present, including 0. An explicit 0 is sent, while an unset
        // state is left out.
        _paramPresentDict.put("state", true);
        this.state = state;
    }
    /**
     * Returns this command as an ASCII string. The string can be sent to the reader as an
     * ASCII command.
     *
     * @return the command string
     */
    @Override
    public String ToString()
    {
        StringBuilder outStr = new StringBuilder();
        // Lowercasing turns "SetPowerState" into "setpowerstate", the name in the XML equivalent.
        outStr.append(commandName.toLowerCase(Locale.ENGLISH));

        if (_paramPresentDict.get("state")){
            // With state 1, this produces "setpowerstate .state 1".
            outStr.append(" " + "." + "state".toLowerCase(Locale.ENGLISH) + " ");
            outStr.append(state);
        }

        return outStr.toString();
    }

    @Override
    public void FromString(String cmdString)
    {
        String[] paramArray = cmdString.split(",")[0].split("\\" + "."); //First ','-separated part, split by '.'
        String strval; 

        strval = ASCIIUtil.GetNodeValue(paramArray, "state");
        if (!ASCIIUtil.isNullOrBlank(strval)) {
            // The parsed value is cast to int. The present flag is set only when a non-blank value
            // was found.
            state = (int) (ASCIIUtil.ParseValueTypeFromString(strval,"int",""));
            _paramPresentDict.put("state", true);
        }        
    }
}
