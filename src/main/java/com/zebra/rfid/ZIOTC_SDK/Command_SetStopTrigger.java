/*
 * Holds the settings of a stop-trigger command and renders them in two forms: a JSON body from
 * ToJsonString and a lowercase dotted command line from ToString. Each setter, and each match in
 * FromString, stores the value and marks its name in a presence map. Both renderers emit only
 * options marked there, so an option left untouched is left out rather than sent as zero or false.
 * ToJsonString chooses which fields to write from the trigger type, which only setTriggerType
 * assigns. ToString ignores the type and walks the options in a fixed order.
 */
package com.zebra.rfid.ZIOTC_SDK;

import com.zebra.rfid.api3.GPITrigger;
import com.zebra.rfid.api3.STOP_TRIGGER_TYPE;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Command_SetStopTrigger extends Command{

    private boolean StopOnHandHeldTrigger;
    private boolean IgnoreHandHeldTrigger;
    private STOP_TRIGGER_TYPE TriggerType;
    /**
     * The stop options come as enable and disable flag pairs, each with a matching count or
     * timeout value, for tags, timeout, inventory and access.
     */
    private boolean EnableStopOntagcount;
    /**
     * Filled only by setGPI, which also marks "GPI" as given. FromString never reads GPI triggers.
     */
    private GPITrigger[] GPI;
    private boolean DisableStopOntagcount;
    private long StopTagCount;
    private boolean EnableStopOnTimeout;
    private boolean DisableStopOnTimeout;
    private long StopTimeout;
    private boolean EnableStopOnInventoryCount;
    private boolean DisableStoponInventoryCount;
    private long StopInventoryCount;
    private boolean enableStopOnAccessCount;
    private boolean DisableStopOnAccessCount;
    /**
     * Held as int and parsed with the "int" type, unlike the other counts and the timeout, which
     * are long.
     */
    private int StopAccessCount;


    /**
     * Keyed by option name. The renderers unbox these Booleans directly, so every key they read
     * must be seeded in the constructor. A key added elsewhere without a seed would make get
     * return null and the unboxing throw NullPointerException.
     */
    private Map<String, Boolean> _paramPresentDict ;




    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_SETSTOPTRIGGER;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }
    public static final String commandName = "SetStopTrigger";

    public Command_SetStopTrigger()
    {
        _paramPresentDict = new HashMap<String, Boolean>();

        _paramPresentDict.put("StopOnHandHeldTrigger", false);
        _paramPresentDict.put("IgnoreHandHeldTrigger", false);
        _paramPresentDict.put("TriggerType", false);
        _paramPresentDict.put("EnableStopOntagcount", false);
        _paramPresentDict.put("DisableStopOntagcount", false);
        _paramPresentDict.put("StopTagCount", false);
        _paramPresentDict.put("EnableStopOnTimeout", false);
        _paramPresentDict.put("DisableStopOnTimeout", false);
        _paramPresentDict.put("StopTimeout", false);
        _paramPresentDict.put("EnableStopOnInventoryCount", false);
        _paramPresentDict.put("DisableStoponInventoryCount", false);
        _paramPresentDict.put("StopInventoryCount", false);
        _paramPresentDict.put("enableStopOnAccessCount", false);
        _paramPresentDict.put("DisableStopOnAccessCount", false);
        _paramPresentDict.put("StopAccessCount", false);

        // Seeded apart from the other options because it is set only through setGPI and read only
        // by the GPI branch of ToJsonString.
        _paramPresentDict.put("GPI", false);


    }

    public boolean getStopOnHandHeldTrigger() {
        return this.StopOnHandHeldTrigger;
    }
    /**
     * Marks the option as given before storing it. The mark stays set even if false is stored, and
     * every other setter here follows the same pattern.
     */
    public void setStopOnHandHeldTrigger(boolean str)
    {
        _paramPresentDict.put("StopOnHandHeldTrigger", true);
        this.StopOnHandHeldTrigger = str;
    }

    public boolean getIgnoreHandHeldTrigger() {
        return this.IgnoreHandHeldTrigger;
    }
    public void setIgnoreHandHeldTrigger(boolean str)
    {
        _paramPresentDict.put("IgnoreHandHeldTrigger", true);
        this.IgnoreHandHeldTrigger = str;
    }

    public STOP_TRIGGER_TYPE getTriggerType() {
        return this.TriggerType;
    }
    public void setTriggerType(STOP_TRIGGER_TYPE str)
    {
        _paramPresentDict.put("TriggerType", true);
        this.TriggerType = str;
    }

    public boolean getEnableStopOntagcount() {
        return this.EnableStopOntagcount;
    }
    public void setEnableStopOntagcount(boolean str)
    {
        _paramPresentDict.put("EnableStopOntagcount", true);
        this.EnableStopOntagcount = str;
    }

    /**
     * Keeps the array reference itself, so changes to its elements after this call show up in
     * ToJsonString.
     */
    public void setGPI(GPITrigger[] str)
    {
        _paramPresentDict.put("GPI", true);
        GPI = str;
    }

    public boolean getDisableStopOntagcount() {
        return this.DisableStopOntagcount;
    }
    public void setDisableStopOntagcount(boolean str)
    {
        _paramPresentDict.put("DisableStopOntagcount", true);
        this.DisableStopOntagcount = str;
    }

    public long getStopTagCount() {
        return this.StopTagCount;
    }
    public void setStopTagCount(long str)
    {
        _paramPresentDict.put("StopTagCount", true);
        this.StopTagCount = str;
    }

    public boolean getEnableStopOnTimeout() {
        return this.EnableStopOnTimeout;
    }
    public void setEnableStopOnTimeout(boolean str)
    {
        _paramPresentDict.put("EnableStopOnTimeout", true);
        this.EnableStopOnTimeout = str;
    }

    public boolean getDisableStopOnTimeout() {
        return this.DisableStopOnTimeout;
    }
    public void setDisableStopOnTimeout(boolean str)
    {
        _paramPresentDict.put("DisableStopOnTimeout", true);
        this.DisableStopOnTimeout = str;
    }

    public long getStopTimeout() {
        return this.StopTimeout;
    }
    public void setStopTimeout(long str)
    {
        _paramPresentDict.put("StopTimeout", true);
        this.StopTimeout = str;
    }

    public boolean getEnableStopOnInventoryCount() {
        return this.EnableStopOnInventoryCount;
    }
    public void setEnableStopOnInventoryCount(boolean str)
    {
        _paramPresentDict.put("EnableStopOnInventoryCount", true);
        this.EnableStopOnInventoryCount = str;
    }

    public boolean getDisableStoponInventoryCount() {
        return this.DisableStoponInventoryCount;
    }
    public void setDisableStoponInventoryCount(boolean str)
    {
        _paramPresentDict.put("DisableStoponInventoryCount", true);
        this.DisableStoponInventoryCount = str;
    }

    public long getStopInventoryCount() {
        return this.StopInventoryCount;
    }
    public void setStopInventoryCount(long str)
    {
        _paramPresentDict.put("StopInventoryCount", true);
        this.StopInventoryCount = str;
    }

    public boolean getenableStopOnAccessCount() {
        return this.enableStopOnAccessCount;
    }
    public void setenableStopOnAccessCount(boolean str)
    {
        _paramPresentDict.put("enableStopOnAccessCount", true);
        this.enableStopOnAccessCount = str;
    }

    public boolean getDisableStopOnAccessCount() {
        return this.DisableStopOnAccessCount;
    }
    public void setDisableStopOnAccessCount(boolean str)
    {
        _paramPresentDict.put("DisableStopOnAccessCount", true);
        this.DisableStopOnAccessCount = str;
    }

    public int getStopAccessCount() {
        return this.StopAccessCount;
    }
    public void setStopAccessCount(int str)
    {
        _paramPresentDict.put("StopAccessCount", true);
        this.StopAccessCount = str;
    }


    /**
     * Requires a trigger type set through setTriggerType, because each branch calls equals on it
     * and FromString never assigns it. Inside the matched branch, a field is written only when it
     * is marked given, and StopTimeout always maps to "duration". For example,
     * N_ATTEMPTS_WITH_TIMEOUT with StopInventoryCount 3 and StopTimeout 1000 gives
     * {"radioStopConditions":{"antennaCycles":3,"duration":1000}}. A type with no branch gives an
     * empty radioStopConditions object.
     */
    @Override
    public String ToJsonString()
    {
        JSONObject setStopTrigger = new JSONObject();
        JSONObject radioStopConditions = new JSONObject();
        JSONArray gpis = new JSONArray();
        try {
            if (this.getTriggerType().equals(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_DURATION))
            {
                if(_paramPresentDict.get("StopTimeout")){
                    radioStopConditions.put("duration", StopTimeout);
                }
            }
            else if(this.getTriggerType().equals(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_N_ATTEMPTS_WITH_TIMEOUT))
            {
                if(_paramPresentDict.get("StopInventoryCount"))
                    radioStopConditions.put("antennaCycles", StopInventoryCount);
                if(_paramPresentDict.get("StopTimeout"))
                    radioStopConditions.put("duration",StopTimeout);
            }
            else if(this.getTriggerType().equals(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_ACCESS_N_ATTEMPTS_WITH_TIMEOUT))
            {
                // The access count is written under the same "tagCount" key that the
                // tag-observation branch uses for StopTagCount, so which count "tagCount" holds
                // depends on the trigger type.
                if(_paramPresentDict.get("StopAccessCount"))
                    radioStopConditions.put("tagCount", StopAccessCount);
                if(_paramPresentDict.get("StopTimeout"))
                    radioStopConditions.put("duration", StopTimeout);
            }
            else if(this.getTriggerType().equals(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT))
            {
                if(_paramPresentDict.get("StopTagCount")){
                    radioStopConditions.put("tagCount", StopTagCount);
                }
                if(_paramPresentDict.get("StopTimeout")){
                    radioStopConditions.put("duration", StopTimeout);
                }
            }
            else if(this.getTriggerType().equals(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_GPI_WITH_TIMEOUT))
            {
                // GPI triggers are written only in this branch. Each one becomes a {port, signal}
                // object in array order, with true from getSinal giving "HIGH" and false giving
                // "LOW".
                if(_paramPresentDict.get("GPI"))
                {
                    for(int i=0; i<GPI.length; i++){
                        JSONObject gpisObj1 = new JSONObject();
                        gpisObj1.put("port", GPI[i].getPortNumber());
                        gpisObj1.put("signal", GPI[i].getSinal() ? "HIGH" : "LOW");
                        gpis.put(gpisObj1);
                    }
                    radioStopConditions.put("gpis", gpis);
                }
            }
            setStopTrigger.put("radioStopConditions", radioStopConditions);
        }catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return setStopTrigger.toString();
    }

    /**
     * Starts with the lowercased command name. Each option is appended as a space, a dot and its
     * lowercased name, and value options add a space and the number. For example,
     * StopOnHandHeldTrigger true with StopTimeout 5000 gives "setstoptrigger
     * .stoponhandheldtrigger .stoptimeout 5000". Output order follows the checks below, not the
     * order in which setters were called.
     */
    public String ToString()
    {
        StringBuilder cmd = new StringBuilder();

        cmd.append(commandName.toLowerCase(Locale.ENGLISH));

        // Flag options need both the presence mark and a true value, so
        // setStopOnHandHeldTrigger(false) writes nothing.
        if (_paramPresentDict.get("StopOnHandHeldTrigger") && StopOnHandHeldTrigger)
        {
            String str = ".StopOnHandHeldTrigger";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
        }

        if (_paramPresentDict.get("IgnoreHandHeldTrigger") && IgnoreHandHeldTrigger)
        {
            String str = ".IgnoreHandHeldTrigger";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
        }

        if (_paramPresentDict.get("TriggerType"))
        {
            // the trigger type is not part of the string form
        }

        if (_paramPresentDict.get("EnableStopOntagcount") && EnableStopOntagcount)
        {
            String str = ".EnableStopOntagcount";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
        }

        if (_paramPresentDict.get("DisableStopOntagcount") && DisableStopOntagcount)
        {
            String str = ".DisableStopOntagcount";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
        }

        // Value options need only the presence mark, so a count set to 0 is still written, as "
        // .stoptagcount 0".
        if (_paramPresentDict.get("StopTagCount"))
        {
            String str = ".StopTagCount";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
            String sValue = " ";
            cmd .append(sValue);
            cmd .append(StopTagCount);
        }

        if (_paramPresentDict.get("EnableStopOnTimeout") && EnableStopOnTimeout)
        {
            String str = ".EnableStopOnTimeout";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
        }

        if (_paramPresentDict.get("DisableStopOnTimeout") && DisableStopOnTimeout)
        {
            String str = ".DisableStopOnTimeout";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
        }

        // The timeout is written whenever it is marked, regardless of the EnableStopOnTimeout or
        // DisableStopOnTimeout flags.
        if (_paramPresentDict.get("StopTimeout"))
        {
            String str = ".StopTimeout";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
            String sValue = " ";
            cmd .append(sValue);
            cmd .append(StopTimeout);
        }

        if (_paramPresentDict.get("EnableStopOnInventoryCount") && EnableStopOnInventoryCount)
        {
            String str = ".EnableStopOnInventoryCount";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
        }

        if (_paramPresentDict.get("DisableStoponInventoryCount") && DisableStoponInventoryCount)
        {
            String str = ".DisableStoponInventoryCount";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
        }

        if (_paramPresentDict.get("StopInventoryCount"))
        {
            String str = ".StopInventoryCount";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
            String sValue = " ";
            cmd .append(sValue);
            cmd .append(StopInventoryCount);
        }

        if (_paramPresentDict.get("enableStopOnAccessCount") && enableStopOnAccessCount)
        {
            String str = ".enableStopOnAccessCount";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
        }

        if (_paramPresentDict.get("DisableStopOnAccessCount") && DisableStopOnAccessCount)
        {
            String str = ".DisableStopOnAccessCount";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
        }

        // Appended as a plain int, so the number has no suffix or padding; for example 7 gives "
        // .stopaccesscount 7".
        if (_paramPresentDict.get("StopAccessCount"))
        {
            String str = ".StopAccessCount";
            String sCmd = " " + str.toLowerCase(Locale.ENGLISH);
            cmd .append(sCmd);
            String sValue = " ";
            cmd .append(sValue);
            cmd .append(StopAccessCount);
        }

        return cmd.toString();
    }

    /**
     * Reads only the text before the first comma and splits it on dots, so
     * "x.StopOnHandHeldTrigger,y" yields the nodes x and StopOnHandHeldTrigger, and y is ignored.
     * A null parameter throws NullPointerException at the first split. Nothing here touches
     * TriggerType or GPI, so those must come from their setters.
     */
    public void FromString(String parameter)
    {
        String[] paramListNodes = parameter.split(",");
        String sParamNode = paramListNodes[0];
        String[] paramNodes = sParamNode.split("\\.");

        //StopOnHandHeldTrigger
        String xpath = "StopOnHandHeldTrigger";
        // A flag is reset to false when its node is absent, but its presence mark is never
        // cleared. ToString then still skips it, because flags also need a true value there.
        boolean nodePresent = ZIOTCUtil.IsNodePresent(paramNodes, xpath);
        if (nodePresent)
        {
            _paramPresentDict.put("StopOnHandHeldTrigger", true);
            StopOnHandHeldTrigger = true;
        }
        else
            StopOnHandHeldTrigger = false;

        //IgnoreHandHeldTrigger
        xpath = "IgnoreHandHeldTrigger";
        nodePresent = ZIOTCUtil.IsNodePresent(paramNodes, xpath);
        if (nodePresent)
        {
            _paramPresentDict.put("IgnoreHandHeldTrigger", true);
            IgnoreHandHeldTrigger = true;
        }
        else
            IgnoreHandHeldTrigger = false;

        //TriggerType
        xpath = "TriggerType";
        String sTriggerType = ZIOTCUtil.GetNodeValue(paramNodes, xpath);
        if (!ZIOTCUtil.isNullOrBlank(sTriggerType))
        {
            // the trigger type is read but not applied
        }

        //EnableStopOntagcount
        xpath = "EnableStopOntagcount";
        nodePresent = ZIOTCUtil.IsNodePresent(paramNodes, xpath);
        if (nodePresent)
        {
            _paramPresentDict.put("EnableStopOntagcount", true);
            EnableStopOntagcount = true;
        }
        else
            EnableStopOntagcount = false;

        //DisableStopOntagcount
        xpath = "DisableStopOntagcount";
        nodePresent = ZIOTCUtil.IsNodePresent(paramNodes, xpath);
        if (nodePresent)
        {
            _paramPresentDict.put("DisableStopOntagcount", true);
            DisableStopOntagcount = true;
        }
        else
            DisableStopOntagcount = false;

        //StopTagCount
        xpath = "StopTagCount";
        // Count and timeout options keep their previous value and mark when the node is missing or
        // blank, so repeated parses can add values but never remove them.
        String sStopTagCount = ZIOTCUtil.GetNodeValue(paramNodes, xpath);
        if (!ZIOTCUtil.isNullOrBlank(sStopTagCount))
        {
            StopTagCount = (long)ZIOTCUtil.ParseValueTypeFromString(sStopTagCount, "long", "");
            _paramPresentDict.put("StopTagCount", true);
        }

        //EnableStopOnTimeout
        xpath = "EnableStopOnTimeout";
        nodePresent = ZIOTCUtil.IsNodePresent(paramNodes, xpath);
        if (nodePresent)
        {
            _paramPresentDict.put("EnableStopOnTimeout", true);
            EnableStopOnTimeout = true;
        }
        else
            EnableStopOnTimeout = false;

        //DisableStopOnTimeout
        xpath = "DisableStopOnTimeout";
        nodePresent = ZIOTCUtil.IsNodePresent(paramNodes, xpath);
        if (nodePresent)
        {
            _paramPresentDict.put("DisableStopOnTimeout", true);
            DisableStopOnTimeout = true;
        }
        else
            DisableStopOnTimeout = false;

        //StopTimeout
        xpath = "StopTimeout";
        String sStopTimeout = ZIOTCUtil.GetNodeValue(paramNodes, xpath);
        if (!ZIOTCUtil.isNullOrBlank(sStopTimeout))
        {
            // Parsed with the "long" type like the tag and inventory counts, and written as
            // "duration" by ToJsonString for every type that uses a timeout.
            StopTimeout = (long)ZIOTCUtil.ParseValueTypeFromString(sStopTimeout, "long", "");
            _paramPresentDict.put("StopTimeout", true);
        }

        //EnableStopOnInventoryCount
        xpath = "EnableStopOnInventoryCount";
        nodePresent = ZIOTCUtil.IsNodePresent(paramNodes, xpath);
        if (nodePresent)
        {
            _paramPresentDict.put("EnableStopOnInventoryCount", true);
            EnableStopOnInventoryCount = true;
        }
        else
            EnableStopOnInventoryCount = false;

        //DisableStoponInventoryCount
        xpath = "DisableStoponInventoryCount";
        nodePresent = ZIOTCUtil.IsNodePresent(paramNodes, xpath);
        if (nodePresent)
        {
            _paramPresentDict.put("DisableStoponInventoryCount", true);
            DisableStoponInventoryCount = true;
        }
        else
            DisableStoponInventoryCount = false;

        //StopInventoryCount
        xpath = "StopInventoryCount";
        String sStopInventoryCount = ZIOTCUtil.GetNodeValue(paramNodes, xpath);
        if (!ZIOTCUtil.isNullOrBlank(sStopInventoryCount))
        {
            StopInventoryCount = (long)ZIOTCUtil.ParseValueTypeFromString(sStopInventoryCount, "long", "");
            _paramPresentDict.put("StopInventoryCount", true);
        }

        //enableStopOnAccessCount
        xpath = "enableStopOnAccessCount";
        nodePresent = ZIOTCUtil.IsNodePresent(paramNodes, xpath);
        if (nodePresent)
        {
            _paramPresentDict.put("enableStopOnAccessCount", true);
            enableStopOnAccessCount = true;
        }
        else
            enableStopOnAccessCount = false;

        //DisableStopOnAccessCount
        xpath = "DisableStopOnAccessCount";
        nodePresent = ZIOTCUtil.IsNodePresent(paramNodes, xpath);
        if (nodePresent)
        {
            _paramPresentDict.put("DisableStopOnAccessCount", true);
            DisableStopOnAccessCount = true;
        }
        else
            DisableStopOnAccessCount = false;

        //StopAccessCount
        xpath = "StopAccessCount";
        String sStopAccessCount = ZIOTCUtil.GetNodeValue(paramNodes, xpath);
        if (!ZIOTCUtil.isNullOrBlank(sStopAccessCount))
        {
            // The only value parsed with the "int" type and cast to int, matching the int field
            // and setter.
            StopAccessCount = (int)ZIOTCUtil.ParseValueTypeFromString(sStopAccessCount, "int", "");
            _paramPresentDict.put("StopAccessCount", true);
        }
    }
    @Override
    public void FromJsonString(String jsonString) {

    }

    @Override
    public String getCommand() {
        return null;
    }
}
