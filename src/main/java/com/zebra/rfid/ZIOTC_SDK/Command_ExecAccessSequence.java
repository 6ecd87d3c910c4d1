/*
 * Models an access-sequence command that is written to and read from a space-separated dotted text
 * form. Setters and FromString mark parameters in a presence map. ToString appends the report
 * configuration text, then each flag that is both present and true, then the criteria index when
 * present. ToJsonString and getCommand return null, and FromJsonString does nothing.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_ExecAccessSequence extends Command {
	
	public static final String commandName = "ExecAccessSequence";
	public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.NON_CONFIG; }

   //ExecAccessSequence Command Params
   public Param_ReportConfig ReportConfig;
   private boolean DoSelect;
   private boolean NoSelect;
   private short CriteriaIndex;
   
   /**
    * Seeded false for every key so the Boolean lookups in ToString never unbox null.
    */
   private Map<String, Boolean> _paramPresentDict;

   public Command_ExecAccessSequence()
   {
       _paramPresentDict = new HashMap<String, Boolean>();
       _paramPresentDict.put("DoSelect", false);
       _paramPresentDict.put("NoSelect", false);
       _paramPresentDict.put("CriteriaIndex", false);
   }

   public boolean getDoSelect() { return DoSelect; }
		
    public void setDoSelect(boolean value) { _paramPresentDict.put("DoSelect", true); DoSelect = (value); }

    public boolean getNoSelect() { return NoSelect; }

    public void setNoSelect(boolean value) { _paramPresentDict.put("NoSelect", true); NoSelect = (value); }
		
    // Start of CriteriaIndex
    public short getCriteriaIndex() { return CriteriaIndex; }

    public void setCriteriaIndex(short value) { _paramPresentDict.put("CriteriaIndex", true); CriteriaIndex = (value); }
	
    public String getCommandName() { return commandName; }

   public String ToString()
   {
       StringBuilder str = new StringBuilder();

       str.append(commandName.toLowerCase(Locale.ENGLISH));

       // ReportConfig stays null until assigned or until FromString runs, so its text is appended
       // only then.
       if (ReportConfig != null)
           str.append(ReportConfig.ToString());

       // A flag set to false is left out entirely, so the text form cannot express an explicit
       // false.
       if (_paramPresentDict.get("DoSelect") && DoSelect)
           str.append(" " + ".DoSelect".toLowerCase(Locale.ENGLISH));

       if (_paramPresentDict.get("NoSelect") && NoSelect)
           str.append(" " + ".NoSelect".toLowerCase(Locale.ENGLISH));

       // Example: after setCriteriaIndex((short)3) alone the result is "execaccesssequence
       // .criteriaindex 3".
       if (_paramPresentDict.get("CriteriaIndex"))
       {
           str.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ");
           str.append(CriteriaIndex);
       }

       return String.valueOf(str);
   }

   public void FromString(String valueString)
   {
       String commandString = valueString.split(",")[0];
       String[] commandStringElements = commandString.split("\\.");

       // A new Param_ReportConfig is built from the whole input, including text after the first
       // comma, replacing any earlier one.
       ReportConfig = new Param_ReportConfig();
       ReportConfig.FromString(valueString);
       if (ZIOTCUtil.IsNodePresent(commandStringElements, "DoSelect"))
       {
    	   _paramPresentDict.put("DoSelect", true);
           DoSelect = true;
       }
       else
       {
           DoSelect = false;
       }

       if (ZIOTCUtil.IsNodePresent(commandStringElements, "NoSelect"))
       {
    	   _paramPresentDict.put("NoSelect", true);
           NoSelect = true;
       }
       else
       {
           NoSelect = false;
       }

       String CriteriaIndexString = ZIOTCUtil.GetNodeValue(commandStringElements, "CriteriaIndex");
       // The value goes through ZIOTCUtil.ParseValueTypeFromString with type "short" and is cast;
       // a blank or absent node keeps the previous index and presence flag.
       if (!ZIOTCUtil.isNullOrBlank(CriteriaIndexString))
       {
           CriteriaIndex = (short) ZIOTCUtil.ParseValueTypeFromString(CriteriaIndexString, "short", "");
           _paramPresentDict.put("CriteriaIndex", true);
       }
   }
	
@Override
public String getCommand() {
	return null;
}

@Override
public String ToJsonString() {
	return null;
}	

@Override
public void FromJsonString(String responseBody) {
	
}	

}
