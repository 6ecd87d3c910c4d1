/*
 * Builds and parses the text form of the untraceable command. The command carries three nested
 * configurations (report, access and untraceable) plus a hex password and a criteria index.
 * ToString writes the lowercased command name, the text of each non-null nested config, then each
 * scalar whose presence flag is set, as " .name value". FromString rebuilds all three nested
 * configs from the whole string and reads the scalars from the nodes before the first comma.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class to serialize/deserialize command Untraceable
 */
public class Command_untraceable extends Command {
    private long Password;
    private short CriteriaIndex;

    public Param_ReportConfig ReportConfig;
    public Param_AccessConfig AccessConfig;
    public Param_UntraceableConfig UntraceableConfig;

    /**
     * Only the two scalar parameters are tracked here. The nested configs are written whenever
     * they are non-null.
     */
    private Map<String,Boolean> _paramPresentDict;

    public static final String commandName = "untraceable";

    /**
     * The command type
     */
    @Override
    public COMMAND_TYPE getCommandType() {
        return Command.COMMAND_TYPE.COMMAND_UNTRACEABLE;
    }

    public Command_untraceable () {
        _paramPresentDict = new HashMap<>();
        _paramPresentDict.put("Password", false);
        _paramPresentDict.put("CriteriaIndex", false);
    }

    public long getPassword() {
        return Password;
    }

    public void setPassword(long password) {
        _paramPresentDict.put("Password",true);
        this.Password = password;
    }

    public short getCriteriaIndex() {
        return CriteriaIndex;
    }

    public void setCriteriaIndex(short criteriaIndex) {
        _paramPresentDict.put("CriteriaIndex",true);
        this.CriteriaIndex = criteriaIndex;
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

        sb.append(Command_untraceable.commandName.toLowerCase(Locale.ENGLISH));

        if (ReportConfig != null)
            sb.append(ReportConfig.ToString());

        if (AccessConfig != null)
            sb.append(AccessConfig.ToString());

        // Output order is fixed: report, access and untraceable configs first, then the password
        // and the criteria index.
        if (UntraceableConfig != null)
            sb.append(UntraceableConfig.ToString());

        if (_paramPresentDict.get("Password")) {
            sb.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ");
            // With Password 0xABCD this appends " .password ABCD". Values below 16 are
            // zero-padded, so 7 gives "07".
            sb.append(String.format("%02X",this.Password));
        }

        if (_paramPresentDict.get("CriteriaIndex")) {
            sb.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(this.CriteriaIndex);
        }

        return sb.toString();
    }

    /**
     * Deserialize the given string to the current instance of object
     * @param cmdString Command string to deserialize
     */
    public void FromString(String cmdString) {
        // only the part before the first comma holds the command nodes
        String[] parts = cmdString.split(",")[0].split("\\.");
        String val;

        // Each call replaces all three nested configs with new objects parsed from the full
        // string.
        ReportConfig = new Param_ReportConfig();
        ReportConfig.FromString(cmdString);

        AccessConfig = new Param_AccessConfig();
        AccessConfig.FromString(cmdString);

        UntraceableConfig = new Param_UntraceableConfig();
        UntraceableConfig.FromString(cmdString);

        val = ZIOTCUtil.GetNodeValue(parts, "Password");
        if (!ZIOTCUtil.isNullOrBlank(val)) {
            // A missing or blank node leaves the field and its flag unchanged, so values from an
            // earlier parse or setter call survive.
            this.Password = (Long) ZIOTCUtil.ParseValueTypeFromString(val, "long", "Hex");
            _paramPresentDict.put("Password",true);
        }

        val = ZIOTCUtil.GetNodeValue(parts, "CriteriaIndex");
        if (!ZIOTCUtil.isNullOrBlank(val)) {
            // The parsed Object is cast and unboxed to short, so the value returned for the
            // "short" type name must be a Short or the cast throws ClassCastException.
            this.CriteriaIndex = (Short) ZIOTCUtil.ParseValueTypeFromString(val, "short", "");
            _paramPresentDict.put("CriteriaIndex",true);
        }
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
