/*
 * Holds the settings of a start-trigger command and turns part of them into a JSON request body.
 * Setters and FromString store each option in its field and mark its name as given in a presence
 * map. ToJsonString builds the body only from the radio start-condition type and the GPI trigger
 * array passed to getGPI. Options read by FromString, such as StartDelay or Repeat, do not reach
 * the JSON output. The type and the GPI array must be set before ToJsonString for them to appear
 * in the body.
 */
package com.zebra.rfid.ZIOTC_SDK;

import com.zebra.rfid.api3.GPITrigger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Command_SetStartTrigger extends Command{

    private boolean StartOnHandHeldTrigger;
    private boolean IgnoreHandHeldTrigger;
    private ENUM_TRIGGER_ID TriggerType;
    private long StartDelay;
    private boolean Repeat;
    private boolean NoRepeat;
    private com.zebra.rfid.api3.GPITrigger[] GPI;

    /**
     * Keyed by option name. The constructor seeds every key with false, and each setter or each
     * match in FromString turns its key to true.
     */
    private Map<String, Boolean> _paramPresentDict;
    /**
     * Written as the "type" value of radioStartConditions by ToJsonString. Its setter, like those
     * of port and signal, leaves the presence map unchanged.
     */
    private String radioStartConditionsType;
    private int port;
    private String signal;

    public String getRadioStartConditionsType() {
        return radioStartConditionsType;
    }

    public void setRadioStartConditionsType(String radioStartConditionsType) {
        this.radioStartConditionsType = radioStartConditionsType;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }
    /**
     * Uses the same text ToJsonString writes for a GPI signal: true gives "HIGH" and false gives
     * "LOW".
     */
    public void setSignal(boolean sinal) {
        if(sinal)
            this.signal = "HIGH";
        else
            this.signal = "LOW";
    }

    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_SETSTARTTRIGGER;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }
    public static final String commandName = "SetStartTrigger";

    public Command_SetStartTrigger()
    {
        // Every tracked name starts as not given, so a lookup of any of these keys returns a
        // Boolean rather than null.
        _paramPresentDict  = new HashMap<String, Boolean>();
        _paramPresentDict.put("StartOnHandHeldTrigger", false);
        _paramPresentDict.put("IgnoreHandHeldTrigger", false);
        _paramPresentDict.put("TriggerType", false);
        _paramPresentDict.put("StartDelay", false);
        _paramPresentDict.put("Repeat", false);
        _paramPresentDict.put("NoRepeat", false);
        _paramPresentDict.put("radioStartConditionsType",false);
        _paramPresentDict.put("port",false);
        _paramPresentDict.put("signal",false);
    }

    public boolean getStartOnHandHeldTrigger() {
        return this.StartOnHandHeldTrigger;
    }
    /**
     * Marks the option as given before storing it. The mark stays true even if false is stored,
     * and the other setters in this class work the same way.
     */
    public void setStartOnHandHeldTrigger(boolean str)
    {
        _paramPresentDict.put("StartOnHandHeldTrigger", true);
        this.StartOnHandHeldTrigger = str;
    }



    public boolean getIgnoreHandHeldTrigger() {
        return this.IgnoreHandHeldTrigger;
    }
    public void setIgnoreHandHeldTrigger(boolean str)
    {
        _paramPresentDict.put("IgnoreHandHeldTrigger", true);
        this.IgnoreHandHeldTrigger = str;
    }


    public ENUM_TRIGGER_ID getTriggerType() {
        return this.TriggerType;
    }
    public void setTriggerType(ENUM_TRIGGER_ID str)
    {
        _paramPresentDict.put("TriggerType", true);
        this.TriggerType = str;
    }

    public long getStartDelay() {
        return this.StartDelay;
    }
    public void setStartDelay(long str)
    {
        _paramPresentDict.put("StartDelay", true);
        this.StartDelay = str;
    }

    public boolean getRepeat() {
        return this.Repeat;
    }
    public void setRepeat(boolean str)
    {
        _paramPresentDict.put("Repeat", true);
        this.Repeat = str;
    }

    public boolean getNoRepeat() {
        return this.NoRepeat;
    }
    public void setNoRepeat(boolean str)
    {
        _paramPresentDict.put("NoRepeat", true);
        this.NoRepeat = str;
    }

    @Override
    public String ToJsonString() {
        JSONObject setStartTrigger = new JSONObject();
        JSONObject radioStartConditions = new JSONObject();
        JSONArray gpis = new JSONArray();
        try{
            radioStartConditions.put("type", getRadioStartConditionsType());
            // GPI is given through getGPI. Each trigger becomes one {port, signal} entry, in array
            // order, and an empty array or none gives an empty "gpis" list.
            for(int i=0; GPI != null && i<GPI.length; i++){
                JSONObject gpisObj = new JSONObject();
                gpisObj.put("port", GPI[i].getPortNumber());
                gpisObj.put("signal", GPI[i].getSinal() ? "HIGH" : "LOW");
                gpis.put(gpisObj);
            }
            radioStartConditions.put("gpis",gpis);
            setStartTrigger.put("radioStartConditions", radioStartConditions);
        }catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return setStartTrigger.toString();
    }

    public String ToString()
    {

        return null;
    }

    /**
     * Stores the given array reference, not a copy, so changes made to its elements after this
     * call show up in ToJsonString.
     */
    public void getGPI(GPITrigger[] gpiTriggers)
    {
        GPI=gpiTriggers;
    }

    /**
     * Reads only the text before the first comma and splits it on dots. For
     * "a.StartOnHandHeldTrigger.Repeat,x" the nodes are a, StartOnHandHeldTrigger and Repeat, and
     * x is ignored. A null parameter throws NullPointerException at the first split.
     */
    public void FromString(String parameter)
    {
        String[] paramListNodes = parameter.split(",");
        String sParamNode = paramListNodes[0];
        String[] paramNodes = sParamNode.split("\\.");

        //StartOnHandHeldTrigger
        String xpath = "StartOnHandHeldTrigger";
        // A flag is set to true when its node is present and reset to false when it is absent. The
        // presence mark is never cleared here, so a flag seen in an earlier call stays marked as
        // given.
        boolean nodePresent = ZIOTCUtil.IsNodePresent(paramNodes, xpath);
        if (nodePresent)
        {
            _paramPresentDict.put("StartOnHandHeldTrigger", true);
            StartOnHandHeldTrigger = true;
        }
        else
            StartOnHandHeldTrigger = false;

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
        // Value options change only when a non-blank value is found, so an absent TriggerType or
        // StartDelay keeps whatever was set before.
        if (!ZIOTCUtil.isNullOrBlank(sTriggerType))
        {
            TriggerType = ENUM_TRIGGER_ID.getEnum(sTriggerType);
            _paramPresentDict.put("TriggerType", true);
        }

        //SartDelay
        xpath = "StartDelay";
        String sSartDelay = ZIOTCUtil.GetNodeValue(paramNodes, xpath);
        if (!ZIOTCUtil.isNullOrBlank(sSartDelay))
        {
            StartDelay = (long)ZIOTCUtil.ParseValueTypeFromString(sSartDelay, "long", "");
            _paramPresentDict.put("StartDelay", true);
        }

        //Repeat
        xpath = "Repeat";
        nodePresent = ZIOTCUtil.IsNodePresent(paramNodes, xpath);
        if (nodePresent)
        {
            _paramPresentDict.put("Repeat", true);
            Repeat = true;
        }
        else
            Repeat = false;

        // NoRepeat

        xpath = "NoRepeat";
        nodePresent = ZIOTCUtil.IsNodePresent(paramNodes, xpath);
        if (nodePresent)
        {
            _paramPresentDict.put("NoRepeat", true);
            NoRepeat = true;
        }
        else
            NoRepeat = false;
    }
    @Override
    public String getCommand() {
        return null;
    }

    @Override
    public void FromJsonString(String jsonString) {

    }
}
