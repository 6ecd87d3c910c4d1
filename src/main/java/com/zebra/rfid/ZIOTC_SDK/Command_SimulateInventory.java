/*
 * Builds and parses the text form of a simulate-inventory command with three optional numeric
 * settings: version, mode and read rate. Each setter, and each value that FromString finds, stores
 * the number and sets its entry in _paramPresentDict to true. ToString emits only entries marked
 * true, so a fresh instance serializes to the bare command name. getCommand and both JSON methods
 * produce nothing here, which leaves ToString and FromString as the only conversion path.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_SimulateInventory extends Command {
    public static final String commandName = "SimulateInventory";
    private short version;
    private short mode;
    private int readrate;
    /**
     * Keys must match the literal names used in ToString, FromString and the setters exactly; the
     * constructor seeds all three with false, so the unboxing get() calls in ToString always find
     * a value.
     */
    private Map<String, Boolean> _paramPresentDict = new HashMap<>();

    public Command_SimulateInventory() {
        /*
      Indicates if a parameter is present or not.
      The parameter is included in a output command only if it is marked true. Indicate whether the parameter is included in output commands.
    */
        _paramPresentDict.put("version", false);
        _paramPresentDict.put("mode", false);
        _paramPresentDict.put("readrate", false);
    }

    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.NON_CONFIG;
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
     * Example: after setmode(2) and setreadrate(100) the result is "simulateinventory .mode 2
     * .readrate 100"; version is left out because its flag is still false, whatever the field
     * holds.
     */
    public String ToString() {
        StringBuilder sbCmd = new StringBuilder();

        sbCmd.append(commandName.toLowerCase(Locale.ENGLISH));

        if (_paramPresentDict.get("version")) {
            sbCmd.append(" " + ".version".toLowerCase(Locale.ENGLISH) + " ");
            sbCmd.append(version);
        }


        if (_paramPresentDict.get("mode")) {
            sbCmd.append(" " + ".mode".toLowerCase(Locale.ENGLISH) + " ");
            sbCmd.append(mode);
        }


        if (_paramPresentDict.get("readrate")) {
            sbCmd.append(" " + ".readrate".toLowerCase(Locale.ENGLISH) + " ");
            sbCmd.append(readrate);
        }

        return sbCmd.toString();
    }

    public void FromString(String szStringValue) {
        // Only the text before the first comma is parsed, cut at each dot into segments;
        // "simulateinventory .mode 2" gives "simulateinventory " and "mode 2".
        String[] node = szStringValue.split(",")[0].split("\\.");

        String subnode = "version";

        String value = ZIOTCUtil.GetNodeValue(node, subnode);

        // A blank or missing value leaves both the field and its flag untouched, so a value from
        // an earlier setter or parse survives.
        if (!ZIOTCUtil.isNullOrBlank(value)) {
            version = (Short) ZIOTCUtil.ParseValueTypeFromString(value, "short", "");
            _paramPresentDict.put("version", true);
        }

        subnode = "mode";

        value = ZIOTCUtil.GetNodeValue(node, subnode);

        if (!ZIOTCUtil.isNullOrBlank(value)) {
            mode = (Short) ZIOTCUtil.ParseValueTypeFromString(value, "short", "");
            _paramPresentDict.put("mode", true);
        }

        subnode = "readrate";

        value = ZIOTCUtil.GetNodeValue(node, subnode);

        if (!ZIOTCUtil.isNullOrBlank(value)) {
            readrate = (int) ZIOTCUtil.ParseValueTypeFromString(value, "int", "");
            _paramPresentDict.put("readrate", true);
        }
    }

    @Override
    public void FromJsonString(String szJsonString) {

    }

    @Override
    public String ToJsonString() {
        return null;
    }


    /*
      Version.
      short parameter.
    */
    public short getversion() {
        return version;
    }

    public void setversion(short value) {
        _paramPresentDict.put("version", true);
        version = value;
    }

    /*
      Simulation mode.
      short parameter.
    */
    public short getmode() {
        return mode;
    }

    public void setmode(short value) {
        _paramPresentDict.put("mode", true);
        mode = value;
    }

    /*
      Read rate.
      int//32-bits parameter
    */
    public int getreadrate() {
        return readrate;
    }

    public void setreadrate(int value) {
        _paramPresentDict.put("readrate", true);
        readrate = value;
    }

}
