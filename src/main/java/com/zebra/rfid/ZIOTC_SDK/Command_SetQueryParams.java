/*
 * Holds query settings (select flag, session, target state and tag population) and serializes them
 * two ways. Setters mark each value present in a shared map, and both serializers include only
 * marked values. ToString builds dotted command text from each enum's getEnumValue, while
 * ToJsonString builds the body for the cloudCommand route from getEnumStringValue. FromString
 * parses command text back into the fields and marks what it finds.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Command_SetQueryParams extends Command {
    public static final String commandName = "SetQueryParams";
    public static final String cloudCommand = "PUT:cloud/mode";

    @Override
    public Command.COMMAND_TYPE getCommandType() {
        return Command.COMMAND_TYPE.COMMAND_SETQUERYPARAMS;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }

    /**
     * Flags start false so the Boolean lookups in both serializers can unbox without a null check.
     */
    public Command_SetQueryParams() {
        _paramPresentDict.put("QuerySelect", false);
        _paramPresentDict.put("QuerySession", false);
        _paramPresentDict.put("QueryTarget", false);
        _paramPresentDict.put("Population", false);
    }

    private ENUM_SL_FLAG QuerySelect;

    public ENUM_SL_FLAG getQuerySelect() {
        return QuerySelect;
    }

    /**
     * A null argument is still marked present, and ToString and ToJsonString then throw
     * NullPointerException when they read its enum value; the session and target setters behave
     * the same way.
     */
    public void setQuerySelect(ENUM_SL_FLAG slFlag) {
        _paramPresentDict.put("QuerySelect", true);
        QuerySelect = slFlag;
    }

    private ENUM_SESSION QuerySession;

    public ENUM_SESSION getQuerySession() {
        return QuerySession;
    }

    public void setQuerySession(ENUM_SESSION session) {
        _paramPresentDict.put("QuerySession", true);
        QuerySession = session;
    }

    private ENUM_STATE QueryTarget;

    public ENUM_STATE getQueryTarget() {
        return QueryTarget;
    }

    public void setQueryTarget(ENUM_STATE queryTarget) {
        _paramPresentDict.put("QueryTarget", true);
        QueryTarget = queryTarget;
    }

    private int Population;

    public int getPopulation() {
        return Population;
    }

    public void setPopulation(int population) {
        _paramPresentDict.put("Population", true);
        Population = population;
    }

    @Override
    public String ToJsonString() {

        JSONObject jsonObject = new JSONObject();

        JSONArray queryObject = new JSONArray();

        JSONObject temp;
        try {

            // The query array holds one object at index 0, filled only with marked settings. With
            // nothing marked the result is {"query":[{}]}; with only population 50 it is
            // {"query":[{"tagPopulation":50}]}.
            jsonObject.put("query", queryObject);

            temp = new JSONObject();
            if (_paramPresentDict.get("QuerySelect")) {
                temp.put("sel", QuerySelect.getEnumStringValue());
            }
            if (_paramPresentDict.get("QuerySession")) {
                temp.put("session", QuerySession.getEnumStringValue());
            }
            if (_paramPresentDict.get("QueryTarget")) {
                temp.put("target", QueryTarget.getEnumStringValue());
            }
            if (_paramPresentDict.get("Population")) {
                temp.put("tagPopulation", Population);
            }

            queryObject.put(0, temp);

        } catch (JSONException e) {
            // The JSONException is rethrown unchecked, so callers get an exception rather than
            // partial JSON.
            throw new RuntimeException(e);
        }

        return jsonObject.toString();
    }

    @Override
    public void FromJsonString(String Arg) {

    }

    @Override
    public String getCommand() {
        return cloudCommand;
    }

    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();


    /// <summary>
    /// Converst Command Object to A string
    /// </summary>
    /// <returns>string representing the Command</returns>
    public String ToString() {
        /* Compose the Command String*/

        StringBuilder sb = new StringBuilder();
        // Parameter names are lowercased, so setPopulation(50) alone gives "setqueryparams
        // .population 50".
        sb.append(commandName.toLowerCase(Locale.ENGLISH));

        if (_paramPresentDict.get("QuerySelect")) {
            sb.append(" " + ".QuerySelect".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(QuerySelect.getEnumValue());
        }

        if (_paramPresentDict.get("QuerySession")) {
            sb.append(" " + ".QuerySession".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(QuerySession.getEnumValue());
        }

        if (_paramPresentDict.get("QueryTarget")) {
            sb.append(" " + ".QueryTarget".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(QueryTarget.getEnumValue());
        }

        if (_paramPresentDict.get("Population")) {
            sb.append(" " + ".Population".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(Population);
        }

        return sb.toString();
    }

    /// <summary>
    /// Converts String representation of Command To a Command Object
    /// </summary>
    /// <param name="strValue">String representation of a Command</param>

    public void FromString(String strValue) {
        // Only text before the first comma is parsed, and parameters absent from it keep their
        // earlier values and flags.
        String CommandParamString = strValue.split(Pattern.quote(","))[0];
        /* Entire parameter string split into the Individual Parameter Array */
        String[] ParamNodes = CommandParamString.split(Pattern.quote("."));

        String QsText = ZIOTCUtil.GetNodeValue(ParamNodes, "QuerySelect");
        if (!ZIOTCUtil.isNullOrBlank(QsText)) {
            this.QuerySelect = ENUM_SL_FLAG.getEnum(QsText);
            _paramPresentDict.put("QuerySelect", true);
        }

        // This local String shadows the field of the same name, so the field must be assigned
        // through this; the same holds for QueryTarget and Population below.
        String QuerySession = ZIOTCUtil.GetNodeValue(ParamNodes, "QuerySession");
        if (!ZIOTCUtil.isNullOrBlank(QuerySession)) {
            this.QuerySession = ENUM_SESSION.getEnum(QuerySession);
            _paramPresentDict.put("QuerySession", true);
        }

        String QueryTarget = ZIOTCUtil.GetNodeValue(ParamNodes, "QueryTarget");
        if (!ZIOTCUtil.isNullOrBlank(QueryTarget)) {
            this.QueryTarget = ENUM_STATE.getEnum(QueryTarget);
            _paramPresentDict.put("QueryTarget", true);
        }

        String Population = ZIOTCUtil.GetNodeValue(ParamNodes, "Population");
        if (!ZIOTCUtil.isNullOrBlank(Population)) {
            this.Population = (int) ZIOTCUtil.ParseValueTypeFromString(Population, "int", "");
            _paramPresentDict.put("Population", true);
        }

    }


}
