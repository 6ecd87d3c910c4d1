/*
 * Builds and parses the text form of the readbuffer command. ToString writes the lowercased
 * command name, then the text of the nested report and access configurations, then each scalar
 * parameter as a dotted node followed by its value. FromString works the other way: it hands the
 * whole string to new Param_ReportConfig and Param_AccessConfig instances and reads the scalar
 * nodes from the part before the first comma. A per-parameter presence map, filled by the setters
 * and by FromString, decides which scalars are written, so a field left at its default is not
 * emitted unless it was set.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class to serialize/deserialize command Readbuffer
 */
public class Command_readbuffer extends Command {
    private long Password;
    private int wordptr;
    private int bitcount;
    private short CriteriaIndex;

    public Param_ReportConfig ReportConfig;
    public Param_AccessConfig AccessConfig;

    /**
     * Maps each scalar parameter name to whether it was set. ToString unboxes these values
     * directly, so every key must be added in the constructor; otherwise the lookup returns null
     * and throws NullPointerException.
     */
    private Map<String,Boolean> _paramPresentDict;

    public static final String commandName = "readbuffer";

    /**
     * The command type
     */
    @Override
    public COMMAND_TYPE getCommandType() {
        return Command.COMMAND_TYPE.COMMAND_READBUFFER;
    }

    public Command_readbuffer () {
        _paramPresentDict = new HashMap<>();
        _paramPresentDict.put("Password", false);
        _paramPresentDict.put("wordptr", false);
        _paramPresentDict.put("bitcount", false);
        _paramPresentDict.put("CriteriaIndex", false);
    }

    public long getPassword() {
        return Password;
    }

    public void setPassword(long password) {
        _paramPresentDict.put("Password",true);
        this.Password = password;
    }

    public int getwordptr() {
        return wordptr;
    }

    public void setwordptr(int wordptr) {
        _paramPresentDict.put("wordptr",true);
        this.wordptr = wordptr;
    }

    public int getbitcount() {
        return bitcount;
    }

    public void setbitcount(int bitcount) {
        _paramPresentDict.put("bitcount",true);
        this.bitcount = bitcount;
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

        sb.append(Command_readbuffer.commandName.toLowerCase(Locale.ENGLISH));

        // Nested configs are written before the scalar parameters and supply their own leading
        // spaces. A config that is still null adds nothing.
        if (ReportConfig != null)
            sb.append(ReportConfig.ToString());

        if (AccessConfig != null)
            sb.append(AccessConfig.ToString());

        if (_paramPresentDict.get("Password")) {
            sb.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ");
            // %02X writes uppercase hex padded to at least two digits, so 10 becomes "0A" and
            // 0x1F2E becomes "1F2E".
            sb.append(String.format("%02X",this.Password));
        }

        if (_paramPresentDict.get("wordptr")) {
            sb.append(" " + ".wordptr".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(this.wordptr);
        }

        if (_paramPresentDict.get("bitcount")) {
            sb.append(" " + ".bitcount".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(this.bitcount);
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

        // The nested configs receive the full string rather than parts. They are replaced with new
        // instances on every call, so values set on earlier instances are discarded.
        ReportConfig = new Param_ReportConfig();
        ReportConfig.FromString(cmdString);

        AccessConfig = new Param_AccessConfig();
        AccessConfig.FromString(cmdString);

        // For "readbuffer .wordptr 2 .bitcount 16" the dot split gives ["readbuffer ", "wordptr 2
        // ", "bitcount 16"], and these are the nodes GetNodeValue searches by name.
        val = ZIOTCUtil.GetNodeValue(parts, "Password");
        if (!ZIOTCUtil.isNullOrBlank(val)) {
            this.Password = (Long) ZIOTCUtil.ParseValueTypeFromString(val, "long", "Hex");
            // A node that is absent or blank leaves both the field and its flag as they were, so
            // calling FromString on an already-populated object merges values rather than
            // resetting them.
            _paramPresentDict.put("Password",true);
        }

        val = ZIOTCUtil.GetNodeValue(parts, "wordptr");
        if (!ZIOTCUtil.isNullOrBlank(val)) {
            this.wordptr = (Integer) ZIOTCUtil.ParseValueTypeFromString(val, "int", "");
            _paramPresentDict.put("wordptr",true);
        }

        val = ZIOTCUtil.GetNodeValue(parts, "bitcount");
        if (!ZIOTCUtil.isNullOrBlank(val)) {
            this.bitcount = (Integer) ZIOTCUtil.ParseValueTypeFromString(val, "int", "");
            _paramPresentDict.put("bitcount",true);
        }

        val = ZIOTCUtil.GetNodeValue(parts, "CriteriaIndex");
        if (!ZIOTCUtil.isNullOrBlank(val)) {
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
