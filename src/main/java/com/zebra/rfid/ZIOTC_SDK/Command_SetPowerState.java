package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Builds the "setpowerstate" command text. It reports NON_CONFIG as its type rather than a
 * dedicated command type.
 */
public class Command_SetPowerState extends Command {


    public static final String commandName = "SetPowerState";

    @Override
    public Command.COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.NON_CONFIG;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }


    @Override
    public String ToJsonString() {
        return null;
    }

    @Override
    public void FromJsonString(String Arg) {

    }

    @Override
    public String getCommand() {
        return null;
    }


    /**
     * Seeding the key with false is required, because ToString unboxes the lookup and a missing
     * key would throw NullPointerException.
     */
    public Command_SetPowerState() {
        _paramPresentDict.put("state", false);

    }

    private int state;

    public int getstate() {
        return state;
    }

    public void setstate(int state) {
        _paramPresentDict.put("state", true);
        this.state = state;
    }

    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();


    /// <summary>
    /// Converst Command Object to A string
    /// </summary>
    /// <returns>string representing the Command</returns>
    public String ToString() {
        /* Compose the Command String*/

        StringBuilder sb = new StringBuilder();
        sb.append(commandName.toLowerCase(Locale.ENGLISH));

        // The state is omitted unless setstate or FromString has run. For example, setstate(1)
        // gives "setpowerstate .state 1".
        if (_paramPresentDict.get("state")) {
            sb.append(" " + ".state".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(state);
        }

        return sb.toString();
    }

    /// <summary>
    /// Converts String representation of Command To a Command Object
    /// </summary>
    /// <param name="strValue">String representation of a Command</param>

    public void FromString(String strValue) {
        // Only the text before the first comma is parsed, split on a literal dot.
        String CommandParamString = strValue.split(Pattern.quote(","))[0];
        /* Entire parameter string split into the Individual Parameter Array */
        String[] ParamNodes = CommandParamString.split(Pattern.quote("."));

        // When the state is absent or blank, the earlier state and its flag stay unchanged.
        String state = ZIOTCUtil.GetNodeValue(ParamNodes, "state");
        if (!ZIOTCUtil.isNullOrBlank(state)) {
            this.state = (int) ZIOTCUtil.ParseValueTypeFromString(state, "int", "");
            _paramPresentDict.put("state", true);
        }

    }


}
