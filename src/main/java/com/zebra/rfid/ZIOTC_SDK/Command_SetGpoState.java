/*
 * Carries a GPO port number and an on/off state and renders them as the JSON body for the route
 * that getCommand returns.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Command_SetGpoState extends Command {

    public static final String commandName = "SetGpoState";

    public static final String cloudCommand = "PUT:/cloud/gpo";

    @Override
    public Command.COMMAND_TYPE getCommandType() {
        return Command.COMMAND_TYPE.COMMAND_SETGPOSTATE;
    }

    public Command_SetGpoState() {
        _paramPresentDict.put("Port", false);
        _paramPresentDict.put("gpo_state", false);
    }

    @Override
    public String getCommandName() {
        return commandName;
    }

    @Override
    public String ToJsonString() {
        JSONObject object = new JSONObject();

        // Both keys are always written, because these setters never touch the presence map; port 2
        // with state true gives {"port":2,"state":true}, with key order not fixed. A JSONException
        // is caught and the object built so far is returned.
        try {
            object.put("port", getPort());
            object.put("state", isGpo_state());
        } catch (JSONException e) {
        }

        return object.toString();
    }

    @Override
    public void FromJsonString(String Arg) {
    }

    @Override
    public String getCommand() {
        return cloudCommand;
    }

    private int Port;

    public int getPort() {
        return Port;
    }

    public void setPort(int port) {
        Port = port;
    }

    private boolean gpo_state;

    public boolean isGpo_state() {
        return gpo_state;
    }

    public void setGpo_state(boolean gpo_state) {
        this.gpo_state = gpo_state;
    }

    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
}
