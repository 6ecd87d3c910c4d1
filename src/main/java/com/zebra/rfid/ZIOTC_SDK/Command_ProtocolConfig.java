/*
 * Holds the parameters of a ProtocolConfig command, builds the command's text form and reads
 * parameters back from a dotted string. Each parameter has a private field and an entry in
 * _paramPresentDict. A setter, or FromString finding the node, marks that entry true and stores
 * the value. ToString walks the parameters in a fixed order and writes a lowercase " .name" token
 * for each boolean that is both marked and true, plus " .debuglevel <n>" whenever DebugLevel is
 * marked. FromString reads the text before the first comma, splits it on dots and sets each
 * boolean from whether ZIOTCUtil reports that node as present.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * @internal
 * 
 * 
 *          <param-list> [ EchoOn ] [ EchoOff ] [ IncCRC ] [ ExcCRC ] [
 *          EnableDebug ] [ DisableDebug ] [ .DebugLevel <byte > ] [
 *          IncOperEndSummaryNotify ] [ ExcOperEndSummaryNotify ] [
 *          IncInvEndSummaryNotify ] [ ExcInvEndSummaryNotify ] [
 *          IncStartOperationNotify ] [ ExcStartOperationNotify ] [
 *          IncStopOperationNotify ] [ ExcStopoperationNotify ] [
 *          Inctriggereventnotify ] [ Exctriggereventnotify ] [
 *          IncBatteryEventNotify ] [ ExcBatteryEventNotify ] [
 *          IncTemperatureEventNotify ] [ ExcTemperatureEventNotify ] [
 *          IncPowerEventNotify ] [ ExcPowerEventNotify ] [
 *          IncDatabaseEventNotify ] [ ExcDatabaseEventNotify ] [
 *          IncRadioerrorEventNotify ] [ ExcRadioerrorEventNotify ] [
 *          IncBatchmodeEventNotify ] [ ExcBatchmodeEventNotify ] [
 *          IncWpaEventNotify ] [ ExcWpaEventNotify ] </param-list>
 **/


public class Command_ProtocolConfig extends Command {
	/**
	 * Serves as the first token of ToString output, lowercased there to "protocolconfig", and is
	 * also the value getCommandName returns.
	 */
	public static final String commandName = "ProtocolConfig";
    /**
     * Maps each parameter name to whether it has been set since construction. Keys are looked up
     * by exact string, so the spelling used in the constructor, the setter, ToString and
     * FromString must match character for character. After construction nothing here writes false
     * back, so an entry, once true, stays true for the life of the object.
     */
    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
 
    /**
     * Each boolean field is paired with a _paramPresentDict key of the same spelling. The Inc/Exc
     * and On/Off pairs are separate fields, and nothing here clears one when the other is set, so
     * setting both EchoOn and EchoOff true makes ToString emit both " .echoon" and " .echooff".
     */
    private boolean EchoOn;
    private boolean EchoOff;
    private boolean IncCRC;
    private boolean ExcCRC;
    private boolean EnableDebug;
    private boolean DisableDebug;
    /**
     * A signed byte in the range -128 to 127, so a caller casting a larger int wraps it: (byte)200
     * is stored as -56 and later printed by ToString as " .debuglevel -56".
     */
    private byte DebugLevel;
    private boolean IncOperEndSummaryNotify;
    private boolean ExcOperEndSummaryNotify;
    private boolean IncInvEndSummaryNotify;
    private boolean ExcInvEndSummaryNotify;
    private boolean IncStartOperationNotify;
    private boolean ExcStartOperationNotify;
    private boolean IncStopOperationNotify;
    private boolean ExcStopoperationNotify;
    private boolean Inctriggereventnotify;
    private boolean Exctriggereventnotify;
    private boolean IncBatteryEventNotify;
    private boolean ExcBatteryEventNotify;
    private boolean IncTemperatureEventNotify;
    private boolean ExcTemperatureEventNotify;
    private boolean IncPowerEventNotify;
    private boolean ExcPowerEventNotify;
    private boolean IncDatabaseEventNotify;
    private boolean ExcDatabaseEventNotify;
    private boolean IncRadioerrorEventNotify;
    private boolean ExcRadioerrorEventNotify;
    private boolean IncBatchmodeEventNotify;
    private boolean ExcBatchmodeEventNotify;
    private boolean IncWpaEventNotify;
    private boolean ExcWpaEventNotify;

    @Override
    public COMMAND_TYPE getCommandType()
    {
        return COMMAND_TYPE.COMMAND_PROTOCOLCONFIG;
    }
    /**
     * Every key is entered as false here because ToString compares each map lookup with true,
     * which unboxes the Boolean. A key missing from this list would return null and throw
     * NullPointerException in ToString, so a new parameter needs an entry here as well as its own
     * setter and ToString block.
     */
    public Command_ProtocolConfig()
    {
        // initialize param dictionary.
        _paramPresentDict.put("EchoOn", false);
        _paramPresentDict.put("EchoOff", false);
        _paramPresentDict.put("IncCRC", false);
        _paramPresentDict.put("ExcCRC", false);
        _paramPresentDict.put("EnableDebug", false);
        _paramPresentDict.put("DisableDebug", false);
        _paramPresentDict.put("DebugLevel", false);
        _paramPresentDict.put("IncOperEndSummaryNotify", false);
        _paramPresentDict.put("ExcOperEndSummaryNotify", false);
        _paramPresentDict.put("IncInvEndSummaryNotify", false);
        _paramPresentDict.put("ExcInvEndSummaryNotify", false);
        _paramPresentDict.put("IncStartOperationNotify", false);
        _paramPresentDict.put("ExcStartOperationNotify", false);
        _paramPresentDict.put("IncStopOperationNotify", false);
        _paramPresentDict.put("ExcStopoperationNotify", false);
        _paramPresentDict.put("Inctriggereventnotify", false);
        _paramPresentDict.put("Exctriggereventnotify", false);
        _paramPresentDict.put("IncBatteryEventNotify", false);
        _paramPresentDict.put("ExcBatteryEventNotify", false);
        _paramPresentDict.put("IncTemperatureEventNotify", false);
        _paramPresentDict.put("ExcTemperatureEventNotify", false);
        _paramPresentDict.put("IncPowerEventNotify", false);
        _paramPresentDict.put("ExcPowerEventNotify", false);
        _paramPresentDict.put("IncDatabaseEventNotify", false);
        _paramPresentDict.put("ExcDatabaseEventNotify", false);
        _paramPresentDict.put("IncRadioerrorEventNotify", false);
        _paramPresentDict.put("ExcRadioerrorEventNotify", false);
        _paramPresentDict.put("IncBatchmodeEventNotify", false);
        _paramPresentDict.put("ExcBatchmodeEventNotify", false);
        _paramPresentDict.put("IncWpaEventNotify", false);
        _paramPresentDict.put("ExcWpaEventNotify", false);
    }
    public boolean getEchoOn()
    {
        return EchoOn;
    }
    /**
     * Each setter follows this pattern: mark the parameter present, then store the value. Marking
     * happens even for false, but ToString writes boolean tokens only when the value is true, so
     * setEchoOn(false) gives the same output as never calling it.
     */
    public void setEchoOn(boolean value)
    {
        _paramPresentDict.put("EchoOn", true);
        EchoOn = value;
    }
    public boolean getEchoOff()
    {
        return EchoOff;
    }
    public void setEchoOff(boolean value)
    {
        _paramPresentDict.put("EchoOff", true);
        EchoOff = value;
    }
    public boolean getIncCRC()
    {
        return IncCRC;
    }
    public void setIncCRC(boolean value)
    {
        _paramPresentDict.put("IncCRC", true);
        IncCRC = value;
    }
    public boolean getExcCRC()
    {
        return ExcCRC;
    }
    public void setExcCRC(boolean value)
    {
        _paramPresentDict.put("ExcCRC", true);
        ExcCRC = value;
    }
    public boolean getEnableDebug()
    {
        return EnableDebug;
    }
    public void setEnableDebug(boolean value)
    {
        _paramPresentDict.put("EnableDebug", true);
        EnableDebug = value;
    }
    public boolean getDisableDebug()
    {
        return DisableDebug;
    }
    public void setDisableDebug(boolean value)
    {
        _paramPresentDict.put("DisableDebug", true);
        DisableDebug = value;
    }
    public byte getDebugLevel()
    {
        return DebugLevel;
    }
    /**
     * Unlike the boolean setters, marking DebugLevel present is enough for ToString to emit it, so
     * any value, including 0, produces " .debuglevel 0".
     */
    public void setDebugLevel(byte value)
    {
        _paramPresentDict.put("DebugLevel", true);
        DebugLevel = value;
    }
    public boolean getIncOperEndSummaryNotify()
    {
        return IncOperEndSummaryNotify;
    }
    public void setIncOperEndSummaryNotify(boolean value)
    {
        _paramPresentDict.put("IncOperEndSummaryNotify", true);
        IncOperEndSummaryNotify = value;
    }
    public boolean getExcOperEndSummaryNotify()
    {
        return ExcOperEndSummaryNotify;
    }
    public void setExcOperEndSummaryNotify(boolean value)
    {
        _paramPresentDict.put("ExcOperEndSummaryNotify", true);
        ExcOperEndSummaryNotify = value;
    }
    public boolean getIncInvEndSummaryNotify()
    {
        return IncInvEndSummaryNotify;
    }
    public void setIncInvEndSummaryNotify(boolean value)
    {
        _paramPresentDict.put("IncInvEndSummaryNotify", true);
        IncInvEndSummaryNotify = value;
    }
    public boolean getExcInvEndSummaryNotify()
    {
        return ExcInvEndSummaryNotify;
    }
    public void setExcInvEndSummaryNotify(boolean value)
    {
        _paramPresentDict.put("ExcInvEndSummaryNotify", true);
        ExcInvEndSummaryNotify = value;
    }
    public boolean getIncStartOperationNotify()
    {
        return IncStartOperationNotify;
    }
    public void setIncStartOperationNotify(boolean value)
    {
        _paramPresentDict.put("IncStartOperationNotify", true);
        IncStartOperationNotify = value;
    }
    public boolean getExcStartOperationNotify()
    {
        return ExcStartOperationNotify;
    }
    public void setExcStartOperationNotify(boolean value)
    {
        _paramPresentDict.put("ExcStartOperationNotify", true);
        ExcStartOperationNotify = value;
    }
    public boolean getIncStopOperationNotify()
    {
        return IncStopOperationNotify;
    }
    public void setIncStopOperationNotify(boolean value)
    {
        _paramPresentDict.put("IncStopOperationNotify", true);
        IncStopOperationNotify = value;
    }
    public boolean getExcStopoperationNotify()
    {
        return ExcStopoperationNotify;
    }
    /**
     * The key keeps the lowercase "o" of "ExcStopoperationNotify", and the same spelling appears
     * in the constructor, ToString and FromString; renaming it in one place only would make
     * ToString's lookup return null.
     */
    public void setExcStopoperationNotify(boolean value)
    {
        _paramPresentDict.put("ExcStopoperationNotify", true);
        ExcStopoperationNotify = value;
    }
    public boolean getInctriggereventnotify()
    {
        return Inctriggereventnotify;
    }
    /**
     * The trigger keys are spelled entirely in lowercase after "Inc"/"Exc", unlike their
     * neighbours, and must stay in that form everywhere the key is used.
     */
    public void setInctriggereventnotify(boolean value)
    {
        _paramPresentDict.put("Inctriggereventnotify", true);
        Inctriggereventnotify = value;
    }
    public boolean getExctriggereventnotify()
    {
        return Exctriggereventnotify;
    }
    public void setExctriggereventnotify(boolean value)
    {
        _paramPresentDict.put("Exctriggereventnotify", true);
        Exctriggereventnotify = value;
    }
    public boolean getIncBatteryEventNotify()
    {
        return IncBatteryEventNotify;
    }
    public void setIncBatteryEventNotify(boolean value)
    {
        _paramPresentDict.put("IncBatteryEventNotify", true);
        IncBatteryEventNotify = value;
    }
    public boolean getExcBatteryEventNotify()
    {
        return ExcBatteryEventNotify;
    }
    public void setExcBatteryEventNotify(boolean value)
    {
        _paramPresentDict.put("ExcBatteryEventNotify", true);
        ExcBatteryEventNotify = value;
    }
    public boolean getIncTemperatureEventNotify()
    {
        return IncTemperatureEventNotify;
    }
    public void setIncTemperatureEventNotify(boolean value)
    {
        _paramPresentDict.put("IncTemperatureEventNotify", true);
        IncTemperatureEventNotify = value;
    }
    public boolean getExcTemperatureEventNotify()
    {
        return ExcTemperatureEventNotify;
    }
    public void setExcTemperatureEventNotify(boolean value)
    {
        _paramPresentDict.put("ExcTemperatureEventNotify", true);
        ExcTemperatureEventNotify = value;
    }
    public boolean getIncPowerEventNotify()
    {
        return IncPowerEventNotify;
    }
    public void setIncPowerEventNotify(boolean value)
    {
        _paramPresentDict.put("IncPowerEventNotify", true);
        IncPowerEventNotify = value;
    }
    public boolean getExcPowerEventNotify()
    {
        return ExcPowerEventNotify;
    }
    public void setExcPowerEventNotify(boolean value)
    {
        _paramPresentDict.put("ExcPowerEventNotify", true);
        ExcPowerEventNotify = value;
    }
    public boolean getIncDatabaseEventNotify()
    {
        return IncDatabaseEventNotify;
    }
    public void setIncDatabaseEventNotify(boolean value)
    {
        _paramPresentDict.put("IncDatabaseEventNotify", true);
        IncDatabaseEventNotify = value;
    }
    public boolean getExcDatabaseEventNotify()
    {
        return ExcDatabaseEventNotify;
    }
    public void setExcDatabaseEventNotify(boolean value)
    {
        _paramPresentDict.put("ExcDatabaseEventNotify", true);
        ExcDatabaseEventNotify = value;
    }
    public boolean getIncRadioerrorEventNotify()
    {
        return IncRadioerrorEventNotify;
    }
    public void setIncRadioerrorEventNotify(boolean value)
    {
        _paramPresentDict.put("IncRadioerrorEventNotify", true);
        IncRadioerrorEventNotify = value;
    }
    public boolean getExcRadioerrorEventNotify()
    {
        return ExcRadioerrorEventNotify;
    }
    public void setExcRadioerrorEventNotify(boolean value)
    {
        _paramPresentDict.put("ExcRadioerrorEventNotify", true);
        ExcRadioerrorEventNotify = value;
    }
    public boolean getIncBatchmodeEventNotify()
    {
        return IncBatchmodeEventNotify;
    }
    public void setIncBatchmodeEventNotify(boolean value)
    {
        _paramPresentDict.put("IncBatchmodeEventNotify", true);
        IncBatchmodeEventNotify = value;
    }
    public boolean getExcBatchmodeEventNotify()
    {
        return ExcBatchmodeEventNotify;
    }
    public void setExcBatchmodeEventNotify(boolean value)
    {
        _paramPresentDict.put("ExcBatchmodeEventNotify", true);
        ExcBatchmodeEventNotify = value;
    }
    public boolean getIncWpaEventNotify()
    {
        return IncWpaEventNotify;
    }
    public void setIncWpaEventNotify(boolean value)
    {
        _paramPresentDict.put("IncWpaEventNotify", true);
        IncWpaEventNotify = value;
    }
    public boolean getExcWpaEventNotify()
    {
        return ExcWpaEventNotify;
    }
    public void setExcWpaEventNotify(boolean value)
    {
        _paramPresentDict.put("ExcWpaEventNotify", true);
        ExcWpaEventNotify = value;
    }
	
	@Override
	public String getCommand() {
		return null;
	}
	
	@Override
	public String getCommandName()
	{
		return commandName;
	}
	
	@Override
    public void FromJsonString(String data) {
    }

    @Override
    public String ToJsonString() {
        return null;
    }
	
    /**
     * Builds the command line by appending one space-separated token per selected parameter in the
     * same fixed order as the fields. Example: after setEchoOn(true) and setDebugLevel((byte)3) on
     * a new object the result is "protocolconfig .echoon .debuglevel 3", and with nothing set it
     * is just "protocolconfig".
     */
    public String ToString()
    {
        StringBuilder sb = new StringBuilder();
        // Locale.ENGLISH keeps the lowercasing independent of the device's default locale, where
        // rules such as the Turkish dotless i would turn the "I" in names like ".IncCRC" into a
        // different character.
        sb.append(commandName.toLowerCase(Locale.ENGLISH));
        
        // Two checks are needed per flag: the map says whether the parameter was set, the field
        // says whether it is on; a flag that is present but false adds nothing.
        if (this._paramPresentDict.get("EchoOn") == true) {
            if (EchoOn == true) {
                // Each literal carries its leading dot and is lowercased at run time, so ".EchoOn"
                // is written as ".echoon" after a separating space.
                sb.append(" " + ".EchoOn".toLowerCase(Locale.ENGLISH));
            }
            
        }
        if (this._paramPresentDict.get("EchoOff") == true) {
            if (this.EchoOff == true) {
                sb.append(" " + ".EchoOff".toLowerCase(Locale.ENGLISH));
            }
            
        }
        if (this._paramPresentDict.get("IncCRC") == true) {            
            if (this.IncCRC == true) {
                sb.append(" " + ".IncCRC".toLowerCase(Locale.ENGLISH));
            }
        }
        if (this._paramPresentDict.get("ExcCRC") == true) {            
            if (this.ExcCRC == true) {
                sb.append(" " + ".ExcCRC".toLowerCase(Locale.ENGLISH));
            }
            
        }
        if (this._paramPresentDict.get("EnableDebug") == true) {
            
            if (this.EnableDebug == true) {
                sb.append(" " + ".EnableDebug".toLowerCase(Locale.ENGLISH));
            }
            
        }
        
        if (this._paramPresentDict.get("DisableDebug") == true) {
            if (this.DisableDebug == true) {
                sb.append(" " + ".DisableDebug".toLowerCase(Locale.ENGLISH));
            }
            
        }
        
        
        // DebugLevel is the only parameter written with a value, and it has no inner check on the
        // field, so presence alone decides whether it appears.
        if (this._paramPresentDict.get("DebugLevel")  == true) {
            
            sb.append(" " + ".DebugLevel".toLowerCase(Locale.ENGLISH) + " ");
            // StringBuilder.append(byte) goes through the int overload, so the level is written in
            // decimal with a minus sign for negative values, for example -56 rather than a raw
            // byte.
            sb.append(this.DebugLevel);
            
        }
        
        if (this._paramPresentDict.get("IncOperEndSummaryNotify") == true) {
            
            if (this.IncOperEndSummaryNotify == true) {
                sb.append(" " + ".IncOperEndSummaryNotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        if (this._paramPresentDict.get("ExcOperEndSummaryNotify") == true) {
            
            if (this.ExcOperEndSummaryNotify == true) {
                sb.append(" " + ".ExcOperEndSummaryNotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        if (this._paramPresentDict.get("IncInvEndSummaryNotify") == true) {
            
            if (this.IncInvEndSummaryNotify == true) {
                sb.append(" " + ".IncInvEndSummaryNotify".toLowerCase(Locale.ENGLISH));
            }
        }
        if (this._paramPresentDict.get("ExcInvEndSummaryNotify") == true) {
            
            if (this.ExcInvEndSummaryNotify == true) {
                sb.append(" " + ".ExcInvEndSummaryNotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        if (this._paramPresentDict.get("IncStartOperationNotify") == true) {
            
            if (this.IncStartOperationNotify == true) {
                sb.append(" " + ".IncStartOperationNotify".toLowerCase(Locale.ENGLISH));
            }
        }        
        
        if (this._paramPresentDict.get("ExcStartOperationNotify") == true) {
            
            if (this.ExcStartOperationNotify == true) {
                sb.append(" " + ".ExcStartOperationNotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        
        if (this._paramPresentDict.get("IncStopOperationNotify") == true) {
            
            if (this.IncStopOperationNotify == true) {
                sb.append(" " + ".IncStopOperationNotify".toLowerCase(Locale.ENGLISH));
            }            
        }
        
        // The written token is ".exctopoperationnotify" spelled from the field name with its
        // lowercase "o", and after lowercasing it cannot be told apart from other spellings
        // anyway.
        if (this._paramPresentDict.get("ExcStopoperationNotify") == true) {
            if (this.ExcStopoperationNotify == true) {
                sb.append(" " + ".ExcStopoperationNotify".toLowerCase(Locale.ENGLISH));
            }            
        }
        
        // Lowercasing makes the oddly spelled trigger keys produce the same token shape as every
        // other flag, " .inctriggereventnotify" here.
        if (this._paramPresentDict.get("Inctriggereventnotify") == true) {            
            if (this.Inctriggereventnotify == true) {
                sb.append(" " + ".Inctriggereventnotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        
        
        if (this._paramPresentDict.get("Exctriggereventnotify") == true) {            
            if (this.Exctriggereventnotify == true) {
                sb.append(" " + ".Exctriggereventnotify".toLowerCase(Locale.ENGLISH));
            }
        }
        
        if (this._paramPresentDict.get("IncBatteryEventNotify") == true) {           
            if (this.IncBatteryEventNotify == true) {
                sb.append(" " + ".IncBatteryEventNotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        if (this._paramPresentDict.get("ExcBatteryEventNotify") == true) {
            
            if (this.ExcBatteryEventNotify == true) {
                sb.append(" " + ".ExcBatteryEventNotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        if (this._paramPresentDict.get("IncTemperatureEventNotify") == true) {
            
            if (this.IncTemperatureEventNotify == true) {
                sb.append(" " + ".IncTemperatureEventNotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        if (this._paramPresentDict.get("ExcTemperatureEventNotify") == true) {
           
            if (this.ExcTemperatureEventNotify == true) {
                sb.append(" " + ".ExcTemperatureEventNotify".toLowerCase(Locale.ENGLISH));
            }
        }
        
        if (this._paramPresentDict.get("IncPowerEventNotify") == true) {
            
            if (this.IncPowerEventNotify == true) {
                sb.append(" " + ".IncPowerEventNotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        
        if (this._paramPresentDict.get("ExcPowerEventNotify") == true) {
            
            if (this.ExcPowerEventNotify == true) {
                sb.append(" " + ".ExcPowerEventNotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        
        if (this._paramPresentDict.get("IncDatabaseEventNotify") == true) {
            
            if (this.IncDatabaseEventNotify == true) {
                sb.append(" " + ".IncDatabaseEventNotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        
        if (this._paramPresentDict.get("ExcDatabaseEventNotify") == true) {
            
            if (this.ExcDatabaseEventNotify == true) {
                sb.append(" " + ".ExcDatabaseEventNotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        
        
        if (this._paramPresentDict.get("IncRadioerrorEventNotify") == true) {
           
            if (this.IncRadioerrorEventNotify == true) {
                sb.append(" " + ".IncRadioerrorEventNotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        if (this._paramPresentDict.get("ExcRadioerrorEventNotify") == true) {
            if (this.ExcRadioerrorEventNotify == true) {
                sb.append(" " + ".ExcRadioerrorEventNotify".toLowerCase(Locale.ENGLISH));
            }            
        }
        
        if (this._paramPresentDict.get("IncBatchmodeEventNotify") == true) {
            if (this.IncBatchmodeEventNotify == true) {
                sb.append(" " + ".IncBatchmodeEventNotify".toLowerCase(Locale.ENGLISH));
            }
            
        }
        if (this._paramPresentDict.get("ExcBatchmodeEventNotify") == true) {
            if (this.ExcBatchmodeEventNotify == true) {
                sb.append(" " + ".ExcBatchmodeEventNotify".toLowerCase(Locale.ENGLISH));
            }            
        }
       
        if (this._paramPresentDict.get("IncWpaEventNotify") == true) {
            if (this.IncWpaEventNotify == true) {
                sb.append(" " + ".IncWpaEventNotify".toLowerCase(Locale.ENGLISH));
            }            
        }
        // The last block; tokens appear in this source order, not in the order setters were
        // called, so reordering these blocks changes the output text.
        if (this._paramPresentDict.get("ExcWpaEventNotify") == true) {
            if (this.ExcWpaEventNotify == true) {
                sb.append(" " + ".ExcWpaEventNotify".toLowerCase(Locale.ENGLISH));
            }            
        }
        
        // The result has no trailing space, because every token is prefixed with its own space
        // rather than followed by one.
        return sb.toString();
        
    }

    /**
     * Sets every boolean field from the input on each call, so flags not found become false, while
     * their presence entries keep whatever earlier setters or calls left there. DebugLevel is
     * different: when its node yields no value, both the field and its presence entry are left
     * unchanged from before.
     */
    public  void FromString(String stringInput)
    {
        // Only text before the first comma is read, and the dot is escaped because String.split
        // takes a regular expression in which a bare "." matches any character. Example:
        // "protocolconfig .echoon .debuglevel 3" splits into "protocolconfig ", "echoon " and
        // "debuglevel 3". A null input throws NullPointerException, and an input made only of
        // commas splits into an empty array, so index 0 throws ArrayIndexOutOfBoundsException.
        String[] cmdNodes = stringInput.split(",")[0].split("\\.");
        // Presence of the node both marks the parameter and turns the flag on; this pairing keeps
        // ToString's two checks true together for parsed flags.
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "EchoOn")) {
            _paramPresentDict.put("EchoOn", true);
            EchoOn = true;
        }
        else {
            // Only the field is reset here; the map entry is not set back to false, which is
            // harmless for ToString because a false field emits nothing.
            EchoOn = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "EchoOff")) {
            _paramPresentDict.put("EchoOff", true);
            EchoOff = true;
        }
        else {
            EchoOff = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "IncCRC")) {
            _paramPresentDict.put("IncCRC", true);
            IncCRC = true;
        }
        else {
            IncCRC = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "ExcCRC")) {
            _paramPresentDict.put("ExcCRC", true);
            ExcCRC = true;
        }
        else {
            ExcCRC = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "EnableDebug")) {
            _paramPresentDict.put("EnableDebug", true);
            EnableDebug = true;
        }
        else {
            EnableDebug = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "DisableDebug")) {
            _paramPresentDict.put("DisableDebug", true);
            DisableDebug = true;
        }
        else {
            DisableDebug = false;
        }
        // The node value is fetched as text first so that a missing or blank value can be told
        // apart from a real level before any parsing is attempted.
        String strDebugLevel = ZIOTCUtil.GetNodeValue(cmdNodes, "DebugLevel");
        if (!ZIOTCUtil.isNullOrBlank(strDebugLevel)) {
            // The helper returns an object that is cast to Byte and unboxed into the byte field,
            // so the "byte" type name passed here must agree with the cast.
            DebugLevel = (Byte)ZIOTCUtil.ParseValueTypeFromString(strDebugLevel, "byte", "");
            // Presence is marked only after the value has been parsed and stored, so if parsing
            // throws, the entry is not marked and ToString will not emit a level that was never
            // read.
            _paramPresentDict.put("DebugLevel", true);
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "IncOperEndSummaryNotify")) {
            _paramPresentDict.put("IncOperEndSummaryNotify", true);
            IncOperEndSummaryNotify = true;
        }
        else {
            IncOperEndSummaryNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "ExcOperEndSummaryNotify")) {
            _paramPresentDict.put("ExcOperEndSummaryNotify", true);
            ExcOperEndSummaryNotify = true;
        }
        else {
            ExcOperEndSummaryNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "IncInvEndSummaryNotify")) {
            _paramPresentDict.put("IncInvEndSummaryNotify", true);
            IncInvEndSummaryNotify = true;
        }
        else {
            IncInvEndSummaryNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "ExcInvEndSummaryNotify")) {
            _paramPresentDict.put("ExcInvEndSummaryNotify", true);
            ExcInvEndSummaryNotify = true;
        }
        else {
            ExcInvEndSummaryNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "IncStartOperationNotify")) {
            _paramPresentDict.put("IncStartOperationNotify", true);
            IncStartOperationNotify = true;
        }
        else {
            IncStartOperationNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "ExcStartOperationNotify")) {
            _paramPresentDict.put("ExcStartOperationNotify", true);
            ExcStartOperationNotify = true;
        }
        else {
            ExcStartOperationNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "IncStopOperationNotify")) {
            _paramPresentDict.put("IncStopOperationNotify", true);
            IncStopOperationNotify = true;
        }
        else {
            IncStopOperationNotify = false;
        }
        // The lookup uses the same lowercase-"o" spelling as the key and field, so input must
        // contain that exact node text for the flag to be found, as decided by
        // ZIOTCUtil.IsNodePresent.
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "ExcStopoperationNotify")) {
            _paramPresentDict.put("ExcStopoperationNotify", true);
            ExcStopoperationNotify = true;
        }
        else {
            ExcStopoperationNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "Inctriggereventnotify")) {
            _paramPresentDict.put("Inctriggereventnotify", true);
            Inctriggereventnotify = true;
        }
        else {
            Inctriggereventnotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "Exctriggereventnotify")) {
            _paramPresentDict.put("Exctriggereventnotify", true);
            Exctriggereventnotify = true;
        }
        else {
            Exctriggereventnotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "IncBatteryEventNotify")) {
            _paramPresentDict.put("IncBatteryEventNotify", true);
            IncBatteryEventNotify = true;
        }
        else {
            IncBatteryEventNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "ExcBatteryEventNotify")) {
            _paramPresentDict.put("ExcBatteryEventNotify", true);
            ExcBatteryEventNotify = true;
        }
        else {
            ExcBatteryEventNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "IncTemperatureEventNotify")) {
            _paramPresentDict.put("IncTemperatureEventNotify", true);
            IncTemperatureEventNotify = true;
        }
        else {
            IncTemperatureEventNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "ExcTemperatureEventNotify")) {
            _paramPresentDict.put("ExcTemperatureEventNotify", true);
            ExcTemperatureEventNotify = true;
        }
        else {
            ExcTemperatureEventNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "IncPowerEventNotify")) {
            _paramPresentDict.put("IncPowerEventNotify", true);
            IncPowerEventNotify = true;
        }
        else {
            IncPowerEventNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "ExcPowerEventNotify")) {
            _paramPresentDict.put("ExcPowerEventNotify", true);
            ExcPowerEventNotify = true;
        }
        else {
            ExcPowerEventNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "IncDatabaseEventNotify")) {
            _paramPresentDict.put("IncDatabaseEventNotify", true);
            IncDatabaseEventNotify = true;
        }
        else {
            IncDatabaseEventNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "ExcDatabaseEventNotify")) {
            _paramPresentDict.put("ExcDatabaseEventNotify", true);
            ExcDatabaseEventNotify = true;
        }
        else {
            ExcDatabaseEventNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "IncRadioerrorEventNotify")) {
            _paramPresentDict.put("IncRadioerrorEventNotify", true);
            IncRadioerrorEventNotify = true;
        }
        else {
            IncRadioerrorEventNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "ExcRadioerrorEventNotify")) {
            _paramPresentDict.put("ExcRadioerrorEventNotify", true);
            ExcRadioerrorEventNotify = true;
        }
        else {
            ExcRadioerrorEventNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "IncBatchmodeEventNotify")) {
            _paramPresentDict.put("IncBatchmodeEventNotify", true);
            IncBatchmodeEventNotify = true;
        }
        else {
            IncBatchmodeEventNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "ExcBatchmodeEventNotify")) {
            _paramPresentDict.put("ExcBatchmodeEventNotify", true);
            ExcBatchmodeEventNotify = true;
        }
        else {
            ExcBatchmodeEventNotify = false;
        }
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "IncWpaEventNotify")) {
            _paramPresentDict.put("IncWpaEventNotify", true);
            IncWpaEventNotify = true;
        }
        else {
            IncWpaEventNotify = false;
        }
        // The last flag parsed; parsing order has no effect on results because each check reads
        // the same cmdNodes array and writes only its own field and key.
        if (ZIOTCUtil.IsNodePresent(cmdNodes, "ExcWpaEventNotify")) {
            _paramPresentDict.put("ExcWpaEventNotify", true);
            ExcWpaEventNotify = true;
        }
        else {
            ExcWpaEventNotify = false;
        }
        
    }

}
