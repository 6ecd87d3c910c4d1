/*
 * Builds the login request for a reader's local REST endpoint and parses a dotted command string
 * back into its parameters. Each setter stores a value and marks it in a presence map.
 * ToJsonString reads that map and writes the user and password only when a password was supplied.
 * geturi joins the stored host with the fixed login path into an HTTPS address.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Command_Connect extends Command {
    public static final String commandName = "Connect";
    public static final String cloudCommand = "cloud/localRestLogin";
    public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.COMMAND_CONNECT; }
    public String getCommandName() { return commandName; }
    
    private boolean override;
    private boolean disableLowPower;
    private String password;	
    private String uri;
    
    /**
     * Records which parameters were explicitly given, keyed by name; every key is seeded false so
     * the lookups in ToJsonString unbox a non-null Boolean.
     */
    private Map<String, Boolean> _paramPresentDict;

    public Command_Connect() {
                _paramPresentDict = new HashMap<String, Boolean>();
                _paramPresentDict.put("override", false);
                _paramPresentDict.put("disableLowPower", false);
                _paramPresentDict.put("password", false);
                _paramPresentDict.put("uri", false);
    }

     
    public boolean getoverride() { return override; }

    public void setoverride(boolean value) { _paramPresentDict.put("override", true); this.override = value; }

     
    public boolean getdisableLowPower() { return disableLowPower; }

    public void setdisableLowPower(boolean value) { _paramPresentDict.put("disableLowPower", true); this.disableLowPower = value; }

     
    public String getpassword() { return password; }
    public void setpassword(String value) { _paramPresentDict.put("password", true); this.password = value; }

     
    public String geturi() { return "https://" + uri + "//" + cloudCommand; }
    public void seturi(String value) { _paramPresentDict.put("uri", true); this.uri = value; }
    public String getCommand() {return null;}

    public String ToJsonString()
    {
         JSONObject loginJson = new JSONObject();

        try {
            // The user name is fixed; both keys appear only after setpassword or FromJsonString
            // supplied a password, otherwise the result is "{}".
            if(this._paramPresentDict.get("password"))
            {
                    loginJson.put("user", "admin");
                    loginJson.put("password", this.password);
            }
        } catch (JSONException e) {
			// JSONException is checked, so it is wrapped unchecked to keep ToJsonString free of a
			// throws clause.
			throw new RuntimeException(e);
		}

	     return loginJson.toString();
     }

    public void FromJsonString(String valueString)
    {
        // Only text before the first comma is examined, split on literal dots; the escape is
        // needed because a bare dot in a regex matches any character.
        String commandString = valueString.split(",")[0];
        String[] commandStringElements = commandString.split("\\.");
        
        // A flag is true when its node appears at all; absence clears the field but leaves its
        // presence entry as it was.
        if (ZIOTCUtil.IsNodePresent(commandStringElements, "override"))
        {
            _paramPresentDict.put("override", true);
            this.override = true;
        }
        else
        {
            this.override = false;
        }

        if (ZIOTCUtil.IsNodePresent(commandStringElements, "disableLowPower"))
        {
            _paramPresentDict.put("disableLowPower", true);
            this.disableLowPower = true;
        }
        else
        {
            this.disableLowPower = false;
        }
       
        String passwordString = ZIOTCUtil.GetNodeValue(commandStringElements, "password");

        // A blank or missing password leaves any stored password and its presence flag untouched.
        if (!ZIOTCUtil.isNullOrBlank(passwordString))
        {
            this.password = passwordString;
            _paramPresentDict.put("password", true);
        }

    }
}
