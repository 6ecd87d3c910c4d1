/*
 * Builds the cmfriendlyname request in either a set or a get form. setFriendlyName switches
 * ToString from the get form to the set form, and FromString fills the name from a reply.
 */
package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_FriendlyName extends Command
{
    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
    public static final String commandName = "cmfriendlyname";

    private String friendlyName;

    public String getFriendlyName() { return friendlyName; }


    public Command_FriendlyName()
    {

        // Seeding the flag to false lets ToString unbox it without a null check and makes the get
        // form the default.
        this._paramPresentDict.put("friendlyName", false);
    }

    public void setFriendlyName(String value)
    {

        this._paramPresentDict.put("friendlyName", true);
        this.friendlyName = value;
    }

    public COMMAND_TYPE getCommandType()
    {
        return COMMAND_TYPE.NON_CONFIG;
    }

    public String ToString()
    {
        StringBuilder strBuilder = new StringBuilder();
        String cmdName = commandName.toLowerCase(Locale.ENGLISH);
        strBuilder.append(cmdName);
        // With the flag set and the name "abc" the result is "cmfriendlyname .sn abc"; otherwise
        // it is "cmfriendlyname .gn " with a trailing space.
        if (this._paramPresentDict.get("friendlyName"))
        {
            String sn = ".sn";
            strBuilder.append(" " + sn.toLowerCase(Locale.ENGLISH) + " ");
            strBuilder.append((this.friendlyName));
        }
        else
        {
            String gn = ".gn";
            strBuilder.append(" " + gn.toLowerCase(Locale.ENGLISH) + " ");
        }
        return strBuilder.toString();
    }

    /**
     * FromString()
     * Parses string of tokens into a command object
     *
     * @param inputStr
     */
    public void FromString(String inputStr)
    {

        String[] cmdParts = inputStr.split(",");
        String command = cmdParts[0];
        String[] splitInput = command.split("\\.");

        String keyName = "setcmfriendlyname";

        String currCommand = ASCIIUtil.GetNodeValue(splitInput, keyName);

        if (!ASCIIUtil.isNullOrBlank(currCommand))
        {
            this._paramPresentDict.put("friendlyName", true);
            this.friendlyName = currCommand;
        }
        // A getcmfriendlyname node sets the name but not the flag, so a parsed get reply still
        // renders as ".gn". A setcmfriendlyname node switches later ToString calls to ".sn".
        keyName = "getcmfriendlyname";
        currCommand = ASCIIUtil.GetNodeValue(splitInput, keyName);

        if (!ASCIIUtil.isNullOrBlank(currCommand))
        {
            this.friendlyName = currCommand;
        }

    }
}
