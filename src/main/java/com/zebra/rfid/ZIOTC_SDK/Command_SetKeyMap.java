/*
 * Holds a key-layout choice and a defaults switch for the keymap command and converts them to and
 * from command text. Setters mark each parameter present in a shared map. ToString writes the
 * layout as its enum value and defaults as a bare word with no value, and FromString reads both
 * back. ToJsonString and getCommand return null.
 */
package com.zebra.rfid.ZIOTC_SDK;

import com.zebra.rfid.api3.ENUM_KEYLAYOUT_TYPE;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class Command_SetKeyMap extends Command {
    public static final String commandName = "keymap";

    @Override
    public Command.COMMAND_TYPE getCommandType() {
        return Command.COMMAND_TYPE.COMMAND_KEYMAP;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }

    /**
     * Both flags start false so the Boolean lookups in ToString can unbox without a null check.
     */
    public Command_SetKeyMap() {
        _paramPresentDict.put("keylayout", false);
        _paramPresentDict.put("defaults", false);
    }


    private boolean defaults;

    public boolean getdefaults() {
        return defaults;
    }

    public void setdefaults(boolean defaults) {
        _paramPresentDict.put("defaults", true);
        this.defaults = defaults;
    }

    private ENUM_KEYLAYOUT_TYPE keylayoutType;

    public ENUM_KEYLAYOUT_TYPE getkeylayoutType() {
        return keylayoutType;
    }

    public void setkeylayout(ENUM_KEYLAYOUT_TYPE keylayoutType) {
        _paramPresentDict.put("keylayout", true);
        this.keylayoutType = keylayoutType;
    }

    @Override
    public String getCommand() {
        return null;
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

        // A marked layout must be non-null, since its enum value is read here. Example: a layout
        // whose enum value is v, plus setdefaults(true), gives "keymap .keylayout v .defaults".
        if (_paramPresentDict.get("keylayout")) {
            sb.append(" " + ".keylayout".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(keylayoutType.getEnumValue());
        }

        // Defaults is written only when it is both marked and true; marked but false writes
        // nothing, which FromString reads back as false.
        if (_paramPresentDict.get("defaults")) {
            if (defaults) sb.append(" " + ".defaults".toLowerCase(Locale.ENGLISH));
        }

        return sb.toString();
    }

    /// <summary>
    /// Converts String representation of Command To a Command Object
    /// </summary>
    /// <param name="strValue">String representation of a Command</param>

    public void FromString(String strValue) {
        String CommandParamString = strValue.split(Pattern.quote(","))[0];
        /* Entire parameter string split into the Individual Parameter Array */
        String[] ParamNodes = CommandParamString.split(Pattern.quote("."));

        String QsText = ZIOTCUtil.GetNodeValue(ParamNodes, "keylayout");
        if (!ZIOTCUtil.isNullOrBlank(QsText)) {
            keylayoutType = ENUM_KEYLAYOUT_TYPE.getEnum(QsText);
            _paramPresentDict.put("keylayout", true);
        }

        // Defaults is detected by the node merely being present, not by a value; when it is absent
        // the field becomes false but a flag marked earlier stays set.
        if (ZIOTCUtil.IsNodePresent(ParamNodes, "defaults")) {
            _paramPresentDict.put("defaults", true);
            defaults = true;
        } else this.defaults = false;

    }


    @Override
    public void FromJsonString(String Arg) {

    }

    @Override
    public String ToJsonString() {
        return null;
    }

}
