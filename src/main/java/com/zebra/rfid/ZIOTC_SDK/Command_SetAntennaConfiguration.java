/*
 * Holds antenna settings and renders them two ways: a dotted text command from ToString, and a
 * JSON body from ToJsonString sent with the request string from getCommand. Setters and FromString
 * flag parameters in _paramPresentDict, and each renderer checks those flags, but the two cover
 * different sets. Power, LinkProfileIndex, Tari, DoSelect and NoSelect go to text, while the stop
 * trigger, Power and EnvironmentVariable go to JSON. The GPI trigger is read only by ToJsonString,
 * and only when the stop trigger type is GPI.
 */
package com.zebra.rfid.ZIOTC_SDK;

import com.zebra.rfid.api3.ANTENNA_STOP_TRIGGER_TYPE;
import com.zebra.rfid.api3.Antennas;
import com.zebra.rfid.api3.GPITrigger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Command_SetAntennaConfiguration extends Command {
    /**
     * The constructor seeds all eight keys as false, so every flag lookup unboxes a value. Flags
     * are only ever set to true.
     */
    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();

    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_SETANTENNACONFIGURATION;
    }

    public static final String commandName = "SetAntennaConfiguration";
    public static final String cloudCommand = "PUT:/cloud/mode";

    public Command_SetAntennaConfiguration()
    {
        _paramPresentDict.put("Power", false);
        _paramPresentDict.put("LinkProfileIndex", false);
        _paramPresentDict.put("Tari", false);
        _paramPresentDict.put("DoSelect", false);
        _paramPresentDict.put("NoSelect", false);
        _paramPresentDict.put("antennaStopTrigger", false);
        _paramPresentDict.put("gpiTrigger", false);
        _paramPresentDict.put("EnvironmentVariable", false);
    }

    /// <summary>
    /// Sets or gets the power of the antenna.
    /// </summary>
    private short Power;
    /// <summary>
    /// Sets or gets the power of the antenna.
    /// </summary>
    public short getPower()
    {
        return this.Power;
    }
    public void setPower(short _val)
    {
    	_paramPresentDict.put("Power", true);
       	this.Power = _val;
    }
    
    private short LinkProfileIndex;
    public short getLinkProfileIndex()
    {
        return this.LinkProfileIndex;
    }
    public void setLinkProfileIndex(short _val)
    {
    	_paramPresentDict.put("LinkProfileIndex", true);
       	this.LinkProfileIndex = _val;
    }
    
    /// <summary>
    /// Sets or gets the Tari.
    /// </summary>
    private int Tari;
    /// <summary>
    /// Sets or gets the Tari.
    /// </summary>
    public int getTari()
    {
        return this.Tari;
    }		
    public void setTari(int _val)
    {
    	_paramPresentDict.put("Tari", true);
       	this.Tari = _val;
    }
    
    /// <summary>
    /// Select the tag for readings.
    /// </summary>
    private boolean DoSelect;
    /// <summary>
    /// Select the tag for readings.
    /// </summary>
    public boolean getDoSelect()
    {
        return this.DoSelect;
    }
    public void setDoSelect(boolean _val)
    {
    	_paramPresentDict.put("DoSelect", true);
       	this.DoSelect = _val;
    }
    
    /// <summary>
    /// Read all the Tags in the fields.
    /// </summary>
    private boolean NoSelect;
    /// <summary>
    /// Read all the Tags in the fields.
    /// </summary>
    public boolean getNoSelect()
    {
        return this.NoSelect;
    }				
    public void setNoSelect(boolean _val)
    {
    	_paramPresentDict.put("NoSelect", true);
       	this.NoSelect = _val;
    }

	@Override
	public String getCommand() {
		return cloudCommand;
	}
	
	/**
	 * The two select switches are bare tokens, written only when true. For example, Power 270 and
	 * NoSelect true with nothing else set gives "setantennaconfiguration .power 270 .noselect".
	 */
	public String ToString()
    {
		StringBuilder parameters = new StringBuilder();
        parameters.append(commandName.toLowerCase(Locale.ENGLISH));

        if (_paramPresentDict.get("Power"))
        {
            parameters.append(" " + ".Power".toLowerCase(Locale.ENGLISH) + " ");
           	parameters.append(this.Power);
        }

        if (_paramPresentDict.get("LinkProfileIndex"))
        {
            parameters.append(" " + ".LinkProfileIndex".toLowerCase(Locale.ENGLISH) + " ");
           	parameters.append(this.LinkProfileIndex);
        }
        if (_paramPresentDict.get("Tari"))
        {
            parameters.append(" " + ".Tari".toLowerCase(Locale.ENGLISH) + " ");
           	parameters.append(this.Tari);
        }
        if (_paramPresentDict.get("DoSelect") && this.DoSelect)
        {
            parameters.append(" " + ".DoSelect".toLowerCase(Locale.ENGLISH));
        }
        if (_paramPresentDict.get("NoSelect") && this.NoSelect)
        {
            parameters.append(" " + ".NoSelect".toLowerCase(Locale.ENGLISH));
        }
      
        return parameters.toString();
    }

	@Override
	public String getCommandName() {
		return commandName;
	}

	/**
	 * Scalars come from the text before the first comma, split on dots, and keep their old values
	 * when blank. The select switches are instead reset to false when their token is absent,
	 * though a presence flag set earlier stays true.
	 */
	public void FromString(String _args) {
		String[] _param = _args.split(",");
        _param = _param[0].split("\\.");
		
		String _optional_val = ZIOTCUtil.GetNodeValue(_param, "Power");
		if (!ZIOTCUtil.isNullOrBlank(_optional_val))
		{
			Power = (short)ZIOTCUtil.ParseValueTypeFromString(_optional_val, "short", "");
			_paramPresentDict.put("Power", true);
		}
		
		_optional_val = ZIOTCUtil.GetNodeValue(_param, "LinkProfileIndex");
		if (!ZIOTCUtil.isNullOrBlank(_optional_val))
		{
			LinkProfileIndex = (short)ZIOTCUtil.ParseValueTypeFromString(_optional_val, "short", "");
			_paramPresentDict.put("LinkProfileIndex", true);
		}
		
		_optional_val = ZIOTCUtil.GetNodeValue(_param, "Tari");
		if (!ZIOTCUtil.isNullOrBlank(_optional_val))
		{
			// Tari is parsed as int, unlike the short fields.
			Tari = (int)ZIOTCUtil.ParseValueTypeFromString(_optional_val, "int", "");
			_paramPresentDict.put("Tari", true);
		}		
		
		if (ZIOTCUtil.IsNodePresent(_param, "DoSelect"))
        {
            _paramPresentDict.put("DoSelect", true);
            DoSelect = true;
        }
		else
		{
			DoSelect = false;
		}
		
		if (ZIOTCUtil.IsNodePresent(_param, "NoSelect"))
        {
            _paramPresentDict.put("NoSelect", true);
            NoSelect = true;
        }
		else
		{
			NoSelect = false;
		}
	}

	@Override
	public void FromJsonString(String _args) {
		
	}

	/// <summary>
    /// Gets or sets Current Antenna Stop trigger
    /// </summary>
    private Antennas.AntennaRfConfig.AntennaStopTrigger antennaStopTrigger;

    /// <summary>
    /// Gets or sets Current Antenna Stop trigger
    /// </summary>
    public Antennas.AntennaRfConfig.AntennaStopTrigger getAntennaStopTrigger() {
        return antennaStopTrigger;
    }

    /**
     * Setting the stop trigger is what makes ToJsonString emit antennaStopCondition.
     */
    public void setAntennaStopTrigger(Antennas.AntennaRfConfig.AntennaStopTrigger _value) {
        _paramPresentDict.put("antennaStopTrigger", true);
        this.antennaStopTrigger = _value;
    }

    /**
     * Builds one JSON object with up to three keys, each added only when its flag is set; with
     * none set the result is "{}". A JSONException is discarded, and whatever was built up to that
     * point is returned.
     */
    @Override
    public String ToJsonString() {

        JSONObject cloudConfig = new JSONObject();
        JSONArray antennaStopCondition = new JSONArray();
        JSONArray transmitPower = new JSONArray();
        JSONObject trigger = new JSONObject();
        JSONObject value = new JSONObject();
        try {
            if(_paramPresentDict.get("antennaStopTrigger")) {
                // The trigger type is named by its toString text. Duration and attempt-count types
                // are renamed to DURATION and INVENTORY_COUNT, and any other type keeps its
                // toString text unchanged.
                String type = antennaStopTrigger.getStopTriggerType().toString();
                if (type.equals(ANTENNA_STOP_TRIGGER_TYPE.ANTENNA_STOP_TRIGGER_TYPE_DURATION_MILLISECS.toString())) {
                    type = "DURATION";
                } else if (type.equals(ANTENNA_STOP_TRIGGER_TYPE.ANTENNA_STOP_TRIGGER_TYPE_N_ATTEMPTS.toString())) {
                    type = "INVENTORY_COUNT";
                }
                trigger.put("type", type);
                // For a GPI stop, gpiTrigger must be set, and its port, signal text and debounce
                // time form the value object. Other types send the stop condition value directly;
                // a duration trigger, for example, yields {"type":"DURATION","value":<condition
                // value>}.
                if(antennaStopTrigger.getStopTriggerType() == ANTENNA_STOP_TRIGGER_TYPE.GPI){
                    value.put("port",gpiTrigger.getPortNumber());
                    value.put("signal",gpiTrigger.getGpi_signal().toString());
                    value.put("debounceTime",gpiTrigger.getDebounceTime());
                    trigger.put("value",value);
                } else {
                    trigger.put("value", antennaStopTrigger.getAntennaStopConditionValue());
                }
                // The trigger goes in as the single element of an array.
                antennaStopCondition.put(0,trigger);
                cloudConfig.put("antennaStopCondition",antennaStopCondition);
            }
            if(_paramPresentDict.get("Power")) {
                // Power is sent as a decimal string inside a one-element array, so 270 becomes
                // "transmitPower":["270"].
                String power = Integer.toString(getPower());
                transmitPower.put(0,power);
                cloudConfig.put("transmitPower",transmitPower);
            }
            if(_paramPresentDict.get("EnvironmentVariable")) {
                // The environment text is copied as is, with no check of its content.
                cloudConfig.put("environment",getEnvironmentVariable());
            }
        } catch (JSONException e) {
        }
        return cloudConfig.toString();
    }

    /**
     * Free-form environment text sent under the JSON "environment" key. It has no text form in
     * ToString.
     */
    private String EnvironmentVariable;

    public String getEnvironmentVariable() {
        return EnvironmentVariable;
    }

    public void setEnvironmentVariable(String environmentVariable) {
        _paramPresentDict.put("EnvironmentVariable", true);
        EnvironmentVariable = environmentVariable;
    }


    /**
     * Used only for GPI stop triggers in ToJsonString. Its presence flag is recorded but not
     * consulted there.
     */
    private GPITrigger gpiTrigger;
    public GPITrigger getGpiTrigger() {
        return gpiTrigger;
    }

    public void setGpiTrigger(GPITrigger gpiTrigger) {
        _paramPresentDict.put("gpiTrigger", true);
        this.gpiTrigger = gpiTrigger;
    }
}
