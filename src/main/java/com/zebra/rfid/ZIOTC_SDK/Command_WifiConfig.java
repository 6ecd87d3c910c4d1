package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The two flags are independent. If both setters are called, ToString emits both ".power_on" and
 * ".power_off".
 */
public class Command_WifiConfig extends Command {
    public static final String commandName = "wificonfig";
    private boolean wifion;
    private Map<String, Boolean> _paramPresentDict = new HashMap<>();

    public Command_WifiConfig() {
        /*
      Indicates if a parameter is present or not.
      The parameter is included in a output command only if it is marked true. Indicate whether the parameter is included in output commands.
    */
        _paramPresentDict.put("wifion", false);
        _paramPresentDict.put("wifioff", false);
    }

    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_WIFICONFIG;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }

    @Override
    public String getCommand() {
        return null;
    }

    /**
     * Flags become bare option words with no value. Example: after setwifion() the result is
     * "wificonfig .power_on " with a trailing space.
     */
    public String ToString() {
        StringBuilder sbCmd = new StringBuilder();

        sbCmd.append(commandName.toLowerCase(Locale.ENGLISH));

        if (_paramPresentDict.get("wifion")) {
            sbCmd.append(" " + ".power_on".toLowerCase(Locale.ENGLISH) + " ");
        }


        if (_paramPresentDict.get("wifioff")) {
            sbCmd.append(" " + ".power_off".toLowerCase(Locale.ENGLISH) + " ");
        }

        return sbCmd.toString();
    }

    public void FromString(String szStringValue) {
        String[] node = szStringValue.split(",")[0].split("\\.");
    }

    @Override
    public void FromJsonString(String szJsonString) {

    }

    @Override
    public String ToJsonString() {
        return null;
    }


    /*
      Turn on the wifi state.
    */
    public void setwifion() {
        _paramPresentDict.put("wifion", true);
        wifion = true;
    }

    /**
     * True only after setwifion has been called on this instance.
     */
    public boolean getWifiOn() {
        return wifion;
    }

    /*
      Turn off the wifi state.
    */
    public void setwifioff() {
        _paramPresentDict.put("wifioff", true);
    }

}
