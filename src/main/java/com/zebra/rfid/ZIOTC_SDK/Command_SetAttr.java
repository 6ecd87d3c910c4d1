/*
 * Holds the four parameters of a set-attribute command and turns them into command text and back.
 * Each setter stores its value and marks that parameter as present in a shared map. ToString
 * writes only marked parameters, always in the order attnum, atttype, attvalue, offset. FromString
 * reads dotted command text and fills and marks each parameter it finds with a non-blank value.
 * ToJsonString and getCommand return null, so only the text form carries these parameters.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class Command_SetAttr extends Command {


    public static final String commandName = "SetAttr";

    @Override
    public Command.COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_SETATTR;
    }

    /**
     * All four flags start false so that ToString can unbox each map lookup without a null check;
     * a key missing from this map would make that unboxing throw NullPointerException.
     */
    public Command_SetAttr() {
        _paramPresentDict.put("attnum", false);
        _paramPresentDict.put("atttype", false);
        _paramPresentDict.put("attvalue", false);
        _paramPresentDict.put("offset", false);
    }

    private int attnum;

    public int getattnum() {
        return attnum;
    }

    public void setattnum(int attnum) {
        _paramPresentDict.put("attnum", true);
        this.attnum = attnum;
    }

    private String atttype;

    public String getatttype() {
        return atttype;
    }

    public void setatttype(String atttype) {
        _paramPresentDict.put("atttype", true);
        this.atttype = atttype;
    }


    private String attvalue;

    public String getattvalue() {
        return attvalue;
    }

    public void setattvalue(String attvalue) {
        _paramPresentDict.put("attvalue", true);
        this.attvalue = attvalue;
    }

    private int offset;

    public int getoffset() {
        return offset;
    }

    public void setoffset(int offset) {
        _paramPresentDict.put("offset", true);
        this.offset = offset;
    }


    @Override
    public String getCommand() {
        return null;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }

    @Override
    public String ToJsonString() {
        return null;
    }

    @Override
    public void FromJsonString(String Arg) {

    }

    /**
     * Declared after the constructor, but field initializers run before any constructor body, so
     * the map already exists when the constructor seeds it.
     */
    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();


    /// <summary>
    /// Converst Command Object to A string
    /// </summary>
    /// <returns>string representing the Command</returns>
    public String ToString() {
        /* Compose the Command String*/

        StringBuilder sb = new StringBuilder();
        // Example: setattnum(3) then setoffset(0) yields "setattr .attnum 3 .offset 0"; fields
        // never set through a setter are left out even though they hold default values.
        sb.append(commandName.toLowerCase(Locale.ENGLISH));

        if (_paramPresentDict.get("attnum")) {
            sb.append(" " + ".attnum".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(attnum);
        }

        if (_paramPresentDict.get("atttype")) {
            sb.append(" " + ".atttype".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(atttype);
        }


        if (_paramPresentDict.get("attvalue")) {
            sb.append(" " + ".attvalue".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(attvalue);
        }


        if (_paramPresentDict.get("offset")) {
            sb.append(" " + ".offset".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(offset);
        }


        return sb.toString();
    }

    /// <summary>
    /// Converts String representation of Command To a Command Object
    /// </summary>
    /// <param name="strValue">String representation of a Command</param>

    public void FromString(String strValue) {
        // Only the text before the first comma is parsed, and that text is split on dots, so a
        // value containing a comma or a dot cannot arrive whole. Parameters absent from the text
        // keep their earlier values and flags.
        String CommandParamString = strValue.split(Pattern.quote(","))[0];
        /* Entire parameter string split into the Individual Parameter Array */
        String[] ParamNodes = CommandParamString.split(Pattern.quote("."));

        String attnumText = ZIOTCUtil.GetNodeValue(ParamNodes, "attnum");
        if (!ZIOTCUtil.isNullOrBlank(attnumText)) {
            this.attnum = (int) ZIOTCUtil.ParseValueTypeFromString(attnumText, "int", "");
            _paramPresentDict.put("attnum", true);
        }

        String atttypeText = ZIOTCUtil.GetNodeValue(ParamNodes, "atttype");
        if (!ZIOTCUtil.isNullOrBlank(atttypeText)) {
            this.atttype = atttypeText;
            _paramPresentDict.put("atttype", true);
        }

        String attvalueText = ZIOTCUtil.GetNodeValue(ParamNodes, "attvalue");
        if (!ZIOTCUtil.isNullOrBlank(attvalueText)) {
            this.attvalue = attvalueText;
            _paramPresentDict.put("attvalue", true);
        }

        String offsetText = ZIOTCUtil.GetNodeValue(ParamNodes, "offset");
        if (!ZIOTCUtil.isNullOrBlank(offsetText)) {
            this.offset = (int) ZIOTCUtil.ParseValueTypeFromString(offsetText, "int", "");
            _paramPresentDict.put("offset", true);
        }

    }


}
