package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Command to configure IoT end point configuration.
 * 
 * XML Equivalent
 * ==============
 * <asciimessage type="command">
 *	<command name="iotconfig">
 *		<param name="activemgmtep" optional="1">
 *			<value type="string" />
 *		</param>
 *		<param name="activemgmtevtep" optional="1">
 *			<value type="string" />
 *		</param>
 *		<param name="activectrlep" optional="1">
 *			<value type="string" />
 *		</param>
 *		<param name="activedat1ep" optional="1">
 *			<value type="string" />
 *		</param>
 *		<param name="activedat2ep" optional="1">
 *			<value type="string" />
 *		</param>
 *		<param name="backupmgmtep" optional="1">
 *			<value type="string" />
 *		</param>
 *		<param name="backupmgmtevtep" optional="1">
 *			<value type="string" />
 *		</param>
 *		<param name="backupctrlep" optional="1">
 *			<value type="string" />
 *		</param>
 *		<param name="backupdat1ep" optional="1">
 *			<value type="string" />
 *		</param>
 *		<param name="backupdat2ep" optional="1">
 *			<value type="string" />
 *		</param>
 *		<param name="noexec" optional="1">
 *			<value type="bool" />
 *		</param>
 *	</command>
 * </asciimessage>
 * 
 */
public class Command_IotConfig extends Command {

    /** The name of this command as a string. */
    public static final String commandName = "iotconfig";

    private boolean noexec;
    /**
     * Records which parameters were set. ToString emits only the entries marked true. Every key
     * read in ToString must be seeded here, because get() on a missing key returns null and
     * unboxing it throws NullPointerException.
     */
    private Map<String, Boolean> _paramPresentDict = new HashMap<>();

    /**
     * Initializes a new instance of the {@link Command_IotConfig} class.
     */
    public Command_IotConfig() {
        // Seed every key with false so the lookups in ToString always find a value. A fresh
        // command therefore serializes to the bare command name.
        _paramPresentDict.put("activemgmtep",    false);
        _paramPresentDict.put("activemgmtevtep", false);
        _paramPresentDict.put("activectrlep",    false);
        _paramPresentDict.put("activedat1ep",    false);
        _paramPresentDict.put("activedat2ep",    false);
        _paramPresentDict.put("backupmgmtep",    false);
        _paramPresentDict.put("backupmgmtevtep", false);
        _paramPresentDict.put("backupctrlep",    false);
        _paramPresentDict.put("backupdat1ep",    false);
        _paramPresentDict.put("backupdat2ep",    false);
        _paramPresentDict.put("noexec",          false);
    }

    /**
     * Gets the command type.
     *
     * @return the command type
     */
    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_IOTCONFIG;
    }

    private String activemgmtep;
    /**
     * Gets Management/device configuration endpoint. .
     *
     * @return the active management endpoint
     */
    public String getActivemgmtep() { return activemgmtep; }
    /**
     * Sets Management/device configuration endpoint. . 
     *
     * @param activemgmtep the active management endpoint
     */
    public void setActivemgmtep(String activemgmtep) {
        // A null argument is ignored: the previous value and its present flag stay as they were.
        // Once a parameter is marked present, nothing in this class clears the flag.
        if (activemgmtep != null) { 
            _paramPresentDict.put("activemgmtep", true);
            this.activemgmtep = activemgmtep;
        }
    } 

    private String activemgmtevtep;
    /**
     * Gets Management/event endpoint.
     *
     * @return the active management event end point
     */
    public String getActivemgmtevtep() { return activemgmtevtep; }
    /**
     * Sets Management/event endpoint. 
     *
     * @param activemgmtevtep the active management event end point
     */
    public void setActivemgmtevtep(String activemgmtevtep) {
        if (activemgmtevtep != null) { 
            _paramPresentDict.put("activemgmtevtep", true);
            this.activemgmtevtep = activemgmtevtep;
        }
    } 

    private String activectrlep;
    /**
     * Gets Control/command endpoint.
     *
     * @return the active control endpoint
     */
    public String getActivectrlep() { return activectrlep; }
    /**
     * Sets Control/command endpoint. 
     *
     * @param activectrlep the active control endpoint
     */
    public void setActivectrlep(String activectrlep) {
        if (activectrlep != null) { 
            _paramPresentDict.put("activectrlep", true);
            this.activectrlep = activectrlep;
        }
    } 

    private String activedat1ep;
    /**
     * Gets Data endpoint #1.
     *
     * @return the active dat1 endpoint
     */
    public String getActivedat1ep() { return activedat1ep; }
    /**
     * Sets Data endpoint #1. 
     *
     * @param activedat1ep the active dat1 endpoint
     */
    public void setActivedat1ep(String activedat1ep) {
        if (activedat1ep != null) { 
            _paramPresentDict.put("activedat1ep", true);
            this.activedat1ep = activedat1ep;
        }
    } 

    private String activedat2ep;
    /**
     * Gets Data endpoint #2.
     *
     * @return the active dat2 endpoint
     */
    public String getActivedat2ep() { return activedat2ep; }
    /**
     * Sets Data endpoint #2. 
     *
     * @param activedat2ep the active dat2 endpoint
     */
    public void setActivedat2ep(String activedat2ep) {
        if (activedat2ep != null) { 
            _paramPresentDict.put("activedat2ep", true);
            this.activedat2ep = activedat2ep;
        }
    } 

    private String backupmgmtep;
    /**
     * Gets Backup management endpoint.
     *
     * @return the back up management endpoint
     */
    public String getBackupmgmtep() { return backupmgmtep; }
    /**
     * Sets Backup management endpoint. 
     *
     * @param backupmgmtep the back up management endpoint
     */
    public void setBackupmgmtep(String backupmgmtep) {
        if (backupmgmtep != null) { 
            _paramPresentDict.put("backupmgmtep", true);
            this.backupmgmtep = backupmgmtep;
        }
    } 

    private String backupmgmtevtep;
    /**
     * Gets Backup management event endpoint.
     *
     * @return the back up management event end point
     */
    public String getBackupmgmtevtep() { return backupmgmtevtep; }
    /**
     * Sets Backup management event endpoint. 
     *
     * @param backupmgmtevtep the back up management event end point
     */
    public void setBackupmgmtevtep(String backupmgmtevtep) {
        if (backupmgmtevtep != null) { 
            _paramPresentDict.put("backupmgmtevtep", true);
            this.backupmgmtevtep = backupmgmtevtep;
        }
    } 

    private String backupctrlep;
    /**
     * Gets Backup control endpoint.
     *
     * @return the back up control endpoint
     */
    public String getBackupctrlep() { return backupctrlep; }
    /**
     * Sets Backup control endpoint. 
     *
     * @param backupctrlep the back up control endpoint
     */
    public void setBackupctrlep(String backupctrlep) {
        if (backupctrlep != null) { 
            _paramPresentDict.put("backupctrlep", true);
            this.backupctrlep = backupctrlep;
        }
    } 

    private String backupdat1ep;
    /**
     * Gets Backup dat1 endpoint.
     *
     * @return the back up dat1 endpoint
     */
    public String getBackupdat1ep() { return backupdat1ep; }
    /**
     * Sets Backup dat1 endpoint. 
     *
     * @param backupdat1ep the back up dat1 endpoint
     */
    public void setBackupdat1ep(String backupdat1ep) {
        if (backupdat1ep != null) { 
            _paramPresentDict.put("backupdat1ep", true);
            this.backupdat1ep = backupdat1ep;
        }
    } 

    private String backupdat2ep;
    /**
     * Gets Backup dat2 endpoint.
     *
     * @return the back up dat2 endpoint
     */
    public String getBackupdat2ep() { return backupdat2ep; }
    /**
     * Sets Backup dat2 endpoint. 
     *
     * @param backupdat2ep the back up dat2 endpoint
     */
    public void setBackupdat2ep(String backupdat2ep) {
        if (backupdat2ep != null) { 
            _paramPresentDict.put("backupdat2ep", true);
            this.backupdat2ep = backupdat2ep;
        }
    } 

    /**
     * Initializes the command object from a command string.
     *
     * @param cmdString the command string
     */
    @Override
    public void FromString(String cmdString) {
        // Only the text before the first ',' is parsed. String.split takes a regex, so the '.' is
        // escaped; an unescaped '.' would match every character. For example, "iotconfig
        // .activectrlep abc" splits into "iotconfig " and "activectrlep abc".
        String[] paramArray = cmdString.split(",")[0].split("\\" + "."); //First ','-separated part, split by '.'
        String strval; 

        strval = ASCIIUtil.GetNodeValue(paramArray, "activemgmtep");
        // A missing or blank value is skipped, so the field and its flag keep their earlier state.
        // FromString only adds to what is already set and never resets a parameter.
        if (!ASCIIUtil.isNullOrBlank(strval)) {
            activemgmtep = strval;
            _paramPresentDict.put("activemgmtep", true);
        }
        strval = ASCIIUtil.GetNodeValue(paramArray, "activemgmtevtep");
        if (!ASCIIUtil.isNullOrBlank(strval)) {
            activemgmtevtep = strval;
            _paramPresentDict.put("activemgmtevtep", true);
        }
        strval = ASCIIUtil.GetNodeValue(paramArray, "activectrlep");
        if (!ASCIIUtil.isNullOrBlank(strval)) {
            activectrlep = strval;
            _paramPresentDict.put("activectrlep", true);
        }
        strval = ASCIIUtil.GetNodeValue(paramArray, "activedat1ep");
        if (!ASCIIUtil.isNullOrBlank(strval)) {
            activedat1ep = strval;
            _paramPresentDict.put("activedat1ep", true);
        }
        strval = ASCIIUtil.GetNodeValue(paramArray, "activedat2ep");
        if (!ASCIIUtil.isNullOrBlank(strval)) {
            activedat2ep = strval;
            _paramPresentDict.put("activedat2ep", true);
        }
        strval = ASCIIUtil.GetNodeValue(paramArray, "backupmgmtep");
        if (!ASCIIUtil.isNullOrBlank(strval)) {
            backupmgmtep = strval;
            _paramPresentDict.put("backupmgmtep", true);
        }
        strval = ASCIIUtil.GetNodeValue(paramArray, "backupmgmtevtep");
        if (!ASCIIUtil.isNullOrBlank(strval)) {
            backupmgmtevtep = strval;
            _paramPresentDict.put("backupmgmtevtep", true);
        }
        strval = ASCIIUtil.GetNodeValue(paramArray, "backupctrlep");
        if (!ASCIIUtil.isNullOrBlank(strval)) {
            backupctrlep = strval;
            _paramPresentDict.put("backupctrlep", true);
        }
        strval = ASCIIUtil.GetNodeValue(paramArray, "backupdat1ep");
        if (!ASCIIUtil.isNullOrBlank(strval)) {
            backupdat1ep = strval;
            _paramPresentDict.put("backupdat1ep", true);
        }
        strval = ASCIIUtil.GetNodeValue(paramArray, "backupdat2ep");
        if (!ASCIIUtil.isNullOrBlank(strval)) {
            backupdat2ep = strval;
            _paramPresentDict.put("backupdat2ep", true);
        }
    }

    /**
     * Returns this command as an ASCII string. The string can be sent to the reader as an
     * ASCII command.
     *
     * @return the command string
     */
    @Override
    public String ToString() {
        StringBuilder outStr = new StringBuilder();

        // Locale.ENGLISH keeps the lowercasing independent of the device's default locale. Under
        // some locales, such as Turkish, the letter 'i' would otherwise change.
        outStr.append(commandName.toLowerCase(Locale.ENGLISH));

        // Parameters are written in this fixed order, each as " .name value". With only
        // activectrlep set to "abc", the result is "iotconfig .activectrlep abc".
        if (_paramPresentDict.get("activemgmtep")){
            outStr.append(" " + ".activemgmtep".toLowerCase(Locale.ENGLISH) + " ");
            // The value is appended exactly as stored, with no quoting or escaping.
            outStr.append(activemgmtep);
        }
        if (_paramPresentDict.get("activemgmtevtep")){
            outStr.append(" " + ".activemgmtevtep".toLowerCase(Locale.ENGLISH) + " ");
            outStr.append(activemgmtevtep);
        }
        if (_paramPresentDict.get("activectrlep")){
            outStr.append(" " + ".activectrlep".toLowerCase(Locale.ENGLISH) + " ");
            outStr.append(activectrlep);
        }
        if (_paramPresentDict.get("activedat1ep")){
            outStr.append(" " + ".activedat1ep".toLowerCase(Locale.ENGLISH) + " ");
            outStr.append(activedat1ep);
        }
        if (_paramPresentDict.get("activedat2ep")){
            outStr.append(" " + ".activedat2ep".toLowerCase(Locale.ENGLISH) + " ");
            outStr.append(activedat2ep);
        }
        if (_paramPresentDict.get("backupmgmtep")){
            outStr.append(" " + ".backupmgmtep".toLowerCase(Locale.ENGLISH) + " ");
            outStr.append(backupmgmtep);
        }
        if (_paramPresentDict.get("backupmgmtevtep")){
            outStr.append(" " + ".backupmgmtevtep".toLowerCase(Locale.ENGLISH) + " ");
            outStr.append(backupmgmtevtep);
        }
        if (_paramPresentDict.get("backupctrlep")){
            outStr.append(" " + ".backupctrlep".toLowerCase(Locale.ENGLISH) + " ");
            outStr.append(backupctrlep);
        }
        if (_paramPresentDict.get("backupdat1ep")){
            outStr.append(" " + ".backupdat1ep".toLowerCase(Locale.ENGLISH) + " ");
            outStr.append(backupdat1ep);
        }
        if (_paramPresentDict.get("backupdat2ep")){
            outStr.append(" " + ".backupdat2ep".toLowerCase(Locale.ENGLISH) + " ");
            outStr.append(backupdat2ep);
        }

        return outStr.toString();
    }
}
