/*
 * Holds regulatory settings (country, region, standard name, hopping on and off, and enabled
 * channels) and serializes them two ways. ToJsonString builds the body for the cloudCommand route
 * from country, region, standard name and the numeric channel list. ToString builds dotted command
 * text from region, the hopping flags and the channel string. Setters mark each value present in a
 * shared map that both serializers read, and FromString parses command text back into region,
 * hopping and the channel string.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Command_SetRegulatory extends Command {


    public static final String commandName = "SetRegion";
    public static final String cloudCommand = "PUT:/cloud/region";

    @Override
    public Command.COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_SETREGION;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }


    /**
     * All six flags start false so every map lookup in the serializers can unbox without a null
     * check.
     */
    public Command_SetRegulatory() {
        _paramPresentDict.put("region", false);
        _paramPresentDict.put("country", false);
        _paramPresentDict.put("hoppingon", false);
        _paramPresentDict.put("hoppingoff", false);
        _paramPresentDict.put("enabledchannels", false);
        _paramPresentDict.put("standardname", false);
    }

    private String country;

    /**
     * Country reaches only the JSON body; ToString never writes it.
     */
    public void setCountry(String country) {
        this._paramPresentDict.put("country", true);
        this.country = country;
    }

    public String getCountry() {
        return this.country;
    }

    private String standardName;

    public void setStandardName(String standardName) {
        this._paramPresentDict.put("standardname", true);
        this.standardName = standardName;
    }

    /**
     * Reading also marks standardname present, so after this call ToJsonString includes
     * standardName whenever it is non-null, even if setStandardName was never called.
     */
    public String getStandardName() {
        this._paramPresentDict.put("standardname", true);
        return this.standardName;
    }

    private String region;

    public String getregion() {
        return region;
    }

    public void setregion(String region) {
        _paramPresentDict.put("region", true);
        this.region = region;
    }

    private boolean hoppingon;

    public boolean gethoppingon() {
        return hoppingon;
    }

    public void sethoppingon(boolean hoppingon) {
        _paramPresentDict.put("hoppingon", true);
        this.hoppingon = hoppingon;
    }

    private boolean hoppingoff;

    public boolean gethoppingoff() {
        return hoppingoff;
    }

    public void sethoppingoff(boolean hopping) {
        _paramPresentDict.put("hoppingoff", true);
        this.hoppingoff = hopping;
    }

    private String enabledchannels;

    public String getenabledchannels() {
        return enabledchannels;
    }

    public void setenabledchannels(String enabledchannels) {
        _paramPresentDict.put("enabledchannels", true);
        this.enabledchannels = enabledchannels;
    }

    /**
     * ToJsonString reads channelList, which only the String[] overload fills, while ToString reads
     * the enabledchannels string, which both overloads fill. Both overloads set the same present
     * flag.
     */
    private long[] channelList;

    /**
     * A null array leaves the flag and the list unchanged. Each entry is parsed as a decimal long,
     * so {"1","6"} gives [1, 6] and the command text "1,6"; a non-numeric entry throws
     * NumberFormatException.
     */
    public void setenabledchannels(String[] enabledchannels) {
        if (enabledchannels != null) {
            _paramPresentDict.put("enabledchannels", true);

            channelList = new long[enabledchannels.length];
            for (int i = 0; i < enabledchannels.length; i++)
                this.channelList[i] = Long.parseLong(enabledchannels[i]);
            this.enabledchannels = String.join(",", enabledchannels);
        }
    }


    @Override
    public String getCommand() {
        return cloudCommand;
    }

    @Override
    public String ToJsonString() {
        JSONObject jsonObject = new JSONObject();

        // Only marked values are added; a JSONException makes the method return null instead of
        // partial JSON.
        try {
            if (_paramPresentDict.get("country")) {
                jsonObject.put("country", country);
            }
            if (_paramPresentDict.get("region")) {
                jsonObject.put("region", region);
            }
            if (_paramPresentDict.get("standardname")) {
                jsonObject.put("standardname", standardName);
            }
            if (_paramPresentDict.get("hoppingon")) {
            }
            if (_paramPresentDict.get("hoppingoff")) {
            }
            // The null check is needed because the flag can be set by the String overload or by
            // FromString, and neither of those fills channelList.
            if (_paramPresentDict.get("enabledchannels") && channelList != null) {
                jsonObject.put("channeldata", new JSONArray(channelList));
            }

        } catch (JSONException e) {
            return null;
        }

        return jsonObject.toString();


    }

    @Override
    public void FromJsonString(String Arg) {

    }

    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();


    /// <summary>
    /// Converst Command Object to A string
    /// </summary>
    /// <returns>string representing the Command</returns>
    public String ToString() {
        /* Compose the Command String*/

        StringBuilder sb = new StringBuilder();
        // Example: sethoppingon(true) and setenabledchannels(new String[]{"1","6"}) give
        // "setregion .hoppingon .enabledchannels 1,6"; country and standard name never appear in
        // this form.
        sb.append(commandName.toLowerCase(Locale.ENGLISH));

        if (_paramPresentDict.get("region")) {
            sb.append(" " + ".region".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(region);
        }

        // Each hopping flag is a bare word written only when marked and true; a marked false
        // writes nothing, and the two flags are independent, so both can appear.
        if (_paramPresentDict.get("hoppingon")) {
            if (hoppingon) sb.append(" " + ".hoppingon".toLowerCase(Locale.ENGLISH));
        }

        if (_paramPresentDict.get("hoppingoff")) {
            if (hoppingoff) sb.append(" " + ".hoppingoff".toLowerCase(Locale.ENGLISH));
        }

        if (_paramPresentDict.get("enabledchannels")) {
            sb.append(" " + ".enabledchannels".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(enabledchannels);
        }

        return sb.toString();
    }

    /// <summary>
    /// Converts String representation of Command To a Command Object
    /// </summary>
    /// <param name="strValue">String representation of a Command</param>

    public void FromString(String strValue) {
        // Only text before the first comma is parsed; region and enabledchannels keep their
        // earlier values and flags when absent.
        String CommandParamString = strValue.split(Pattern.quote(","))[0];
        /* Entire parameter string split into the Individual Parameter Array */
        String[] ParamNodes = CommandParamString.split(Pattern.quote("."));

        String region = ZIOTCUtil.GetNodeValue(ParamNodes, "region");
        if (!ZIOTCUtil.isNullOrBlank(region)) {
            this.region = region;
            _paramPresentDict.put("region", true);
        }

        // The node merely being present turns each hopping flag on; absence sets the field false
        // but leaves a flag marked earlier still set.
        if (ZIOTCUtil.IsNodePresent(ParamNodes, "hoppingon")) {
            _paramPresentDict.put("hoppingon", true);
            this.hoppingon = true;
        } else this.hoppingon = false;

        if (ZIOTCUtil.IsNodePresent(ParamNodes, "hoppingoff")) {
            _paramPresentDict.put("hoppingoff", true);
            this.hoppingoff = true;
        } else this.hoppingoff = false;

        String enabledchannels = ZIOTCUtil.GetNodeValue(ParamNodes, "enabledchannels");
        if (!ZIOTCUtil.isNullOrBlank(enabledchannels)) {
            // Only the string form is filled, so channelList keeps whatever it held before and
            // ToJsonString reflects that older list.
            this.enabledchannels = enabledchannels;
            _paramPresentDict.put("enabledchannels", true);
        }

    }


}
