/*
 * Builds and parses the text form of the setuniquereport command, whose two parameters are bare
 * flag nodes with no value. ToString appends " .enable" or " .disable" only when that flag was
 * marked present and its value is true. FromString sets each field from whether its node appears
 * before the first comma.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class to serialize/deserialize command Setuniquereport
 */
public class Command_setuniquereport extends Command {
    private boolean enable;
    private boolean disable;

    /**
     * Holds a presence flag per parameter. Both keys are seeded false in the constructor because
     * ToString unboxes the lookups directly.
     */
    private Map<String,Boolean> _paramPresentDict;

    public static final String commandName = "setuniquereport";

    /**
     * The command type
     */
    @Override
    public COMMAND_TYPE getCommandType() {
        return Command.COMMAND_TYPE.COMMAND_SETUNIQUEREPORT;
    }

    public Command_setuniquereport () {
        _paramPresentDict = new HashMap<>();
        _paramPresentDict.put("enable", false);
        _paramPresentDict.put("disable", false);
    }

    public boolean getenable() {
        return enable;
    }

    public void setenable(boolean enable) {
        _paramPresentDict.put("enable",true);
        this.enable = enable;
    }

    public boolean getdisable() {
        return disable;
    }

    public void setdisable(boolean disable) {
        _paramPresentDict.put("disable",true);
        this.disable = disable;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }

    /**
     * Returns a string representation of the current object
     *
     * @return String representation of this object
     */
    public String ToString() {
        StringBuilder sb = new StringBuilder();

        sb.append(Command_setuniquereport.commandName.toLowerCase(Locale.ENGLISH));

        // The two flags are kept separately, so with both true the output is "setuniquereport
        // .enable .disable". A flag set to false writes nothing, the same as one never set.
        if (_paramPresentDict.get("enable"))
            if (this.enable)
                sb.append(" " + ".enable".toLowerCase(Locale.ENGLISH));
        if (_paramPresentDict.get("disable"))
            if (this.disable)
                sb.append(" " + ".disable".toLowerCase(Locale.ENGLISH));

        return sb.toString();
    }

    /**
     * Deserialize the given string to the current instance of object
     * @param cmdString Command string to deserialize
     */
    public void FromString(String cmdString) {
        // only the part before the first comma holds the command nodes
        String[] parts = cmdString.split(",")[0].split("\\.");

        if (ZIOTCUtil.IsNodePresent(parts, "enable")) {
            _paramPresentDict.put("enable",true);
            this.enable = true;
        } else
            this.enable = false;
        // As with enable, an absent node sets the field false but leaves its presence flag as it
        // was. ToString still writes nothing in that case because the value is false.
        if (ZIOTCUtil.IsNodePresent(parts, "disable")) {
            _paramPresentDict.put("disable",true);
            this.disable = true;
        } else
            this.disable = false;
    }

    @Override
    public void FromJsonString(String jsonString) {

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
