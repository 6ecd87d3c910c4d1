package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <code>Command_UserFeedback</code> object deals with user feedback to the reader.
 * 
 * 
 * 
 * XML Equivalent:
 * ===============
 * <asciimessage type="command">
 *   <command name="userfeedback">
 *     <param name="profile" optional="0">
 *       <value type="int" />
 *     </param>
 *   </command>
 * </asciimessage>
 */
public class Command_UserFeedback extends Command
{
    /** The name of this command as a string. */
    public static final String commandName = "UserFeedback";

    /**
     * Tracks whether profile was set. Only then does ToString emit it.
     */
    private Map<String, Boolean> _paramPresentDict = new HashMap<>();

    /**
     * Initializes a new instance of the {@link Command_UserFeedback} class.
     */
    public Command_UserFeedback()
    {
        _paramPresentDict.put("profile", false);
    }

    /**
     * Gets the command type.
     *
     * @return the command type
     */
    @Override
    public COMMAND_TYPE getCommandType()
    {
        return COMMAND_TYPE.COMMAND_USERFEEDBACK;
    }

    /** 
     * Profile for user feedback 
     */
    private int profile;

    /**
     * Gets the profile 
     * @return profile
     */
    public int getprofile()
    {
        return profile;
    }


    /**
     * Sets the profile
     * @param profile : profile
     */
    public void setprofile(int profile)
    {
        // Any int is accepted without a range check. Any call marks profile as present, so an
        // explicit 0 is sent.
        _paramPresentDict.put("profile", true);
        this.profile = profile;
    }

    /**
     * Returns this command as an ASCII string. The string can be sent to the reader as an
     * ASCII command.
     *
     * @return the command string
     */
    @Override
    public String ToString()
    {
        StringBuilder outStr = new StringBuilder();
        // Lowercasing turns "UserFeedback" into "userfeedback", the name in the XML equivalent.
        outStr.append(commandName.toLowerCase(Locale.ENGLISH));

        if (_paramPresentDict.get("profile")){
            // With profile 2, this produces "userfeedback .profile 2".
            outStr.append(" " + "." + "profile".toLowerCase(Locale.ENGLISH) + " ");
            outStr.append(profile);
        }
        return outStr.toString();
    }

    /**
     * Initializes the command object from a command string.
     *
     * @param cmdString the command string
     */
    @Override
    public void FromString(String cmdString)
    {
        // Only the text before the first ',' is parsed. The '.' is escaped because String.split
        // treats its argument as a regex.
        String[] paramArray = cmdString.split(",")[0].split("\\" + "."); //First ','-separated part, split by '.'
        String strval;

        strval = ASCIIUtil.GetNodeValue(paramArray, "profile");
        if (!ASCIIUtil.isNullOrBlank(strval)) {
            // The parsed value is cast to int. A missing or blank value leaves profile and its
            // flag unchanged.
            profile = (int) (ASCIIUtil.ParseValueTypeFromString(strval,"int",""));
            _paramPresentDict.put("profile", true);
        }
    }
}
