/*
 * Assembles the wpaconfig text command from an operation keyword, a network name, a password and
 * an optional nested Param_WifiConfig. Callers pick the operation as an ENUM_WIFI_COMMAND_TYPE,
 * and set_wpaconfigCommand turns it into a keyword through wifi_cmdmap. The setters and FromString
 * each mark their parameter in _paramPresentDict. ToString appends only marked parameters, in a
 * fixed order: option, ssid, password, then the nested configuration. getCommand and the JSON
 * methods return nothing here.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_Wpaconfig extends Command {
    public static final String commandName = "wpaconfig";
    public Param_WifiConfig Paramwificonfig = null;
    public EnumMap<ENUM_WIFI_COMMAND_TYPE, String> wifi_cmdmap;
    private String Command;
    private String ssid;
    private String password;
    /**
     * Presence flags are keyed with a trailing space, e.g. "ssid "; any new lookup must use the
     * same spelling, or get() returns null and the unboxing in ToString throws.
     */
    private Map<String, Boolean> _paramPresentDict = null;
    private EnumMap<ENUM_WIFI_PROTOCOL_TYPE, String> wifi_protocolmap;

    public Command_Wpaconfig() {
        /*
      Indicates if a parameter is present or not.
      The parameter is included in a output command only if it is marked true. Indicate whether the parameter is included in output commands.
    */
        _paramPresentDict = new HashMap<>();
        _paramPresentDict.put("Command ", false);
        _paramPresentDict.put("ssid ", false);
        _paramPresentDict.put("password ", false);
        _paramPresentDict.put("config ", false);

        // Maps each operation enum to the keyword written after .option, e.g. WIFI_CONNECT becomes
        // "connect" and WIFI_lISTBSS becomes "list".
        wifi_cmdmap = new EnumMap<ENUM_WIFI_COMMAND_TYPE, String>(ENUM_WIFI_COMMAND_TYPE.class);
        wifi_cmdmap.put(ENUM_WIFI_COMMAND_TYPE.WIFI_SETCONFIG, "set");
        wifi_cmdmap.put(ENUM_WIFI_COMMAND_TYPE.WIFI_GETSTATUS, "status");
        wifi_cmdmap.put(ENUM_WIFI_COMMAND_TYPE.WIFI_ENABLE, "enable");
        wifi_cmdmap.put(ENUM_WIFI_COMMAND_TYPE.WIFI_DISABLE, "disable");
        wifi_cmdmap.put(ENUM_WIFI_COMMAND_TYPE.WIFI_ADDBSS, "add");
        wifi_cmdmap.put(ENUM_WIFI_COMMAND_TYPE.WIFI_DELETEBSS, "delete");
        wifi_cmdmap.put(ENUM_WIFI_COMMAND_TYPE.WIFI_lISTBSS, "list");
        wifi_cmdmap.put(ENUM_WIFI_COMMAND_TYPE.WIFI_SAVEBSS, "save");
        wifi_cmdmap.put(ENUM_WIFI_COMMAND_TYPE.WIFI_SCAN, "scan");
        wifi_cmdmap.put(ENUM_WIFI_COMMAND_TYPE.WIFI_CONNECT, "connect");
        wifi_cmdmap.put(ENUM_WIFI_COMMAND_TYPE.WIFI_DISCONNECT, "disconnect");

        wifi_protocolmap = new EnumMap<ENUM_WIFI_PROTOCOL_TYPE, String>(ENUM_WIFI_PROTOCOL_TYPE.class);
        wifi_protocolmap.put(ENUM_WIFI_PROTOCOL_TYPE.WPAPSK, "WPA-PSK");
        wifi_protocolmap.put(ENUM_WIFI_PROTOCOL_TYPE.IEEE8021X, "IEE8021X");

    }

    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_WPACONFIG;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }

    @Override
    public String getCommand() {
        return null;
    }

    public String ToString() {
        StringBuilder sbCmd = new StringBuilder();

        sbCmd.append(commandName.toLowerCase(Locale.ENGLISH));

        // Example: after set_wpaconfigCommand(WIFI_CONNECT) and set_wifissid("lab") the result is
        // "wpaconfig .option connect .ssid lab".
        if (_paramPresentDict.get("Command ")) {
            sbCmd.append(" " + ".option ".toLowerCase(Locale.ENGLISH));
            sbCmd.append(Command);
        }


        if (_paramPresentDict.get("ssid ")) {
            sbCmd.append(" " + ".ssid ".toLowerCase(Locale.ENGLISH));
            sbCmd.append(ssid);
        }


        if (_paramPresentDict.get("password ")) {
            sbCmd.append(" " + ".password ".toLowerCase(Locale.ENGLISH) + " ");
            sbCmd.append(password);
        }


        // The nested part needs both the flag and a non-null object, because
        // set_paramwificonfig(null) still sets the flag; its ToString output is appended with no
        // separator added here.
        if (_paramPresentDict.get("config ") && Paramwificonfig != null) {
            sbCmd.append(Paramwificonfig.ToString());
        }

        return sbCmd.toString();
    }


    public void FromString(String szStringValue) {
        String[] node = szStringValue.split(",")[0].split("\\.");
        // Only the operation, ssid and password are read back, and the operation comes from a
        // segment named "Command" rather than "option".
        String subnode = "Command";

        String value = ZIOTCUtil.GetNodeValue(node, subnode);

        // A blank or absent value leaves the earlier field and flag unchanged.
        if (!(ZIOTCUtil.isNullOrBlank(value))) {
            Command = (String) (value);
            _paramPresentDict.put("Command ", true);
        }

        subnode = "ssid";

        value = ZIOTCUtil.GetNodeValue(node, subnode);

        if (!(ZIOTCUtil.isNullOrBlank(value))) {
            ssid = (String) (value);
            _paramPresentDict.put("ssid ", true);
        }

        subnode = "password";

        value = ZIOTCUtil.GetNodeValue(node, subnode);

        if (!(ZIOTCUtil.isNullOrBlank(value))) {
            password = (String) (value);
            _paramPresentDict.put("password ", true);
        }

    }

    @Override
    public void FromJsonString(String szJsonString) {

    }

    @Override
    public String ToJsonString() {
        return null;
    }

    //Each state have a command
    public String get_wpaconfigCommand() {
        return Command;
    }

    public void set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE command) {
        // The flag is set before the lookup, so the option is emitted even when the enum has no
        // keyword in wifi_cmdmap; in that case Command becomes null.
        _paramPresentDict.put("Command ", true);

        if ((wifi_cmdmap.size() > 0) && wifi_cmdmap != null) {
            Command = wifi_cmdmap.get(command);
        }
    }

    //wifi network name
    public String get_wifissid() {
        return ssid;
    }

    public void set_wifissid(String value) {
        _paramPresentDict.put("ssid ", true);
        ssid = value;
    }

    //wifi password
    public String get_wifipassword() {
        return password;
    }

    public void set_wifipassword(String value) {
        _paramPresentDict.put("password ", true);
        password = value;
    }

    //wifi configuration parameters
    public Param_WifiConfig get_paramwificonfig() {
        return Paramwificonfig;
    }

    public void set_paramwificonfig(Param_WifiConfig value) {
        _paramPresentDict.put("config ", true);
        Paramwificonfig = value;
    }

}
