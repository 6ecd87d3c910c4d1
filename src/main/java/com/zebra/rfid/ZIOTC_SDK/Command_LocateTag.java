/*
 * Holds the parameters of a tag locate request and converts them to and from a dotted text
 * command. The JSON methods and getCommand return null or do nothing, so only the text form
 * carries data. Each setter flags its parameter in _paramPresentDict, and ToString writes only
 * flagged parameters, in the fixed order version, epc, epm, multienable.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_LocateTag extends Command {

    public static final String commandName = "LocateTag";
    private final Map<String, Boolean> _paramPresentDict = new HashMap<>();

    private short version;

    private byte[] epc;

    private byte[] epm;

    private boolean MultiEnable;

    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.NON_CONFIG;
    }

    public Command_LocateTag()
    {
        _paramPresentDict.put("version" , false);
        _paramPresentDict.put("epc" , false);
        _paramPresentDict.put("epm" , false);
        _paramPresentDict.put("MultiEnable" , false);

    }

    public short getversion(){return version;}
    public void setversion(short value){
        _paramPresentDict.put("version" , true);
        version = value;}

    public byte[] getepc(){return epc;}
    /**
     * The caller's array is stored as is, not copied, so later changes to that array alter what
     * ToString writes.
     */
    public void setepc(byte[] value){
        _paramPresentDict.put("epc" , true);
        epc = value;}

    public byte[] getepm(){return epm;}
    public void setepm(byte[] value){
        _paramPresentDict.put("epm" , true);
        epm = value;}

    public String getCommandName(){return commandName ;}

    public boolean getMultiEnable(){return MultiEnable;}
    public void setMultiEnable(boolean value){
        _paramPresentDict.put("MultiEnable" , true);
        MultiEnable = value;}


    public String getCommand(){return  null;}

    public String ToString()
    {
        StringBuilder fujiCommandSB = new StringBuilder();
        fujiCommandSB.append(this.getCommandName().toLowerCase(Locale.ENGLISH));

        if (_paramPresentDict.get("version")) {
            String param = ".version";
            fujiCommandSB.append(" " + param.toLowerCase(Locale.ENGLISH) + " ");
            fujiCommandSB.append(version);
        }

        if (_paramPresentDict.get("epc")) {
            String param = ".epc";
            fujiCommandSB.append(" " + param.toLowerCase(Locale.ENGLISH) + " ");

            // The EPC bytes, and the mask bytes below, are written as hex text by
            // ConvertArrayToString. FromString reads them back with the matching hex array parse.
            String hexResult= ZIOTCUtil.ConvertArrayToString(epc, "byteArray", "Hex");
            fujiCommandSB.append(hexResult);
        }

        if (_paramPresentDict.get("epm")) {
            String param = ".epm";
            fujiCommandSB.append(" " + param.toLowerCase(Locale.ENGLISH) + " ");

            String hexResult= ZIOTCUtil.ConvertArrayToString(epm, "byteArray", "Hex");
            fujiCommandSB.append(hexResult);
        }

        // MultiEnable is a bare switch, written as " .multienable" with no value. It is written
        // only when the value is both flagged and true, so a flagged false value leaves no trace.
        // Example: version 2 with MultiEnable true gives "locatetag .version 2 .multienable".
        if (_paramPresentDict.get("MultiEnable")) {
            if(MultiEnable)
            {
                String param = ".MultiEnable";
                fujiCommandSB.append(" " + param.toLowerCase(Locale.ENGLISH));
            }
        }

        return fujiCommandSB.toString();
    }
    public void FromString(String command)
    {
        // Only the text before the first comma is split on dots and searched. Values found there
        // set their field and flag, and absent ones leave both untouched.
        String method = command.split(",")[0];
        String []splitParams = method.split("\\.");
        String paramStr = "";

        paramStr = ZIOTCUtil.GetNodeValue(splitParams,"version");
        if(!ZIOTCUtil.isNullOrBlank(paramStr)) {
            version = (short) ZIOTCUtil.ParseValueTypeFromString(paramStr, "short", "");
            _paramPresentDict.put("version", true);
        }

        paramStr = ZIOTCUtil.GetNodeValue(splitParams,"epc");
        if(!ZIOTCUtil.isNullOrBlank(paramStr)) {
            epc = (byte[]) ZIOTCUtil.ParseArrayFromString(paramStr, "byteArray", "Hex");
            _paramPresentDict.put("epc", true);
        }

        paramStr = ZIOTCUtil.GetNodeValue(splitParams,"epm");
        if(!ZIOTCUtil.isNullOrBlank(paramStr)) {
            epm = (byte[]) ZIOTCUtil.ParseArrayFromString(paramStr, "byteArray", "Hex");
            _paramPresentDict.put("epm", true);
        }
        // The presence of the token alone means true. When it is absent the value drops to false
        // but the flag keeps its earlier state, and ToString then writes nothing for it either
        // way.
        if(ZIOTCUtil.IsNodePresent(splitParams,"MultiEnable")){
            _paramPresentDict.put("MultiEnable" , true);
            MultiEnable = true;
        }
        else {
            MultiEnable =false;
        }
    }
    public void FromJsonString(String jsonString) {}
    public String ToJsonString() {return null;}
}
