/*
 * Builds the certificateconfig request. The command token is looked up from an enum and, with an
 * optional certificate name, recorded along with a presence flag, and ToString emits only the
 * parts flagged present. FromString reads a Command node from a reply back into the same field.
 */
package com.zebra.ASCII_SDK;

import com.zebra.rfid.api3.ENUM_CERTIFICATE_COMMAND_TYPE;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_CertificateConfig extends Command
{
    public static final String commandName = "certificateconfig";

    /**
     * Presence flags keyed "Command" and "config". The constructor seeds both to false so ToString
     * can test them, and each setter sets its flag to true.
     */
    private Map<String, Boolean> _paramPresentDict = null;
    private String Command;
    public EnumMap<ENUM_CERTIFICATE_COMMAND_TYPE, String> cert_cmdmap;
    public String paramCertConfig = null ; /* config */

    public Command_CertificateConfig()
    {
        _paramPresentDict = new HashMap<>();
        _paramPresentDict.put("Command", false);
        _paramPresentDict.put("config",false);
        cert_cmdmap = new EnumMap<ENUM_CERTIFICATE_COMMAND_TYPE,String>(ENUM_CERTIFICATE_COMMAND_TYPE.class);
        cert_cmdmap.put(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_LIST,".operation list");
        cert_cmdmap.put(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_ADD,".operation new");
        cert_cmdmap.put(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_REMOVE,".operation delete");
        // CERTIFICATE_REMOVE and CERTIFICATE_REMOVE_ALL map to the same ".operation delete" token,
        // so the token alone does not tell them apart.
        cert_cmdmap.put(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_REMOVE_ALL,".operation delete");
        cert_cmdmap.put(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE,".operation save");
    }


    /** Command getter */
    public String get_certConfigCommand(){return Command;}

    /** Command setter */
    public void set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE command)
    {
        if(!cert_cmdmap.isEmpty())
            Command = cert_cmdmap.get(command);
        _paramPresentDict.put("Command", true);
    }


    /**
     * config setter
     *
     **/
    public void set_paramCertConfig(String config)
    {
        _paramPresentDict.put("config", true);
        paramCertConfig = config;
    }

    public COMMAND_TYPE getCommandType()
    {
        return COMMAND_TYPE.COMMAND_WPACONFIG;
    }


    public String ToString()
    {
        String command = commandName;
        String cmdName = command.toLowerCase(Locale.ENGLISH);
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(cmdName);

        // With CERTIFICATE_REMOVE and config "abc" the result is "certificateconfig .operation
        // delete .name abc"; with only CERTIFICATE_LIST it is "certificateconfig .operation list".
        if (Boolean.TRUE.equals(_paramPresentDict.get("Command")))
        {
            strBuilder.append(" ");
            strBuilder.append(Command);
        }
        if (Boolean.TRUE.equals(_paramPresentDict.get("config")))
        {
            // A name that is flagged present but still null is left out, so ".name" never appears
            // without a value.
            if(paramCertConfig != null)
            {
                strBuilder.append(" .name");
                strBuilder.append(" ");
                strBuilder.append(paramCertConfig);
            }
        }


        return strBuilder.toString();


    }

    public void FromString(String inputStr)
    {
        String[] cmdParts = inputStr.split(",");
        String command = cmdParts[0];
        // Only the text before the first comma is used, and splitting it on dots gives the node
        // list that GetNodeValue searches for "Command".
        String[] splitInput = command.split("\\.");

        String keyName = "Command";
        String currCommand = ASCIIUtil.GetNodeValue(splitInput, keyName);

        // A missing or blank value leaves Command and its flag as they were.
        if (!ASCIIUtil.isNullOrBlank(currCommand))
        {
            /* assign values */
            Command = currCommand;
            _paramPresentDict.put(keyName, true);
        }
    }
}
