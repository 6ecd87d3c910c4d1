package com.zebra.rfid.api3;

import android.content.Context;
import android.net.Uri;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command_BatteryStats;
import com.zebra.ASCII_SDK.Command_ChargeTerminal;
import com.zebra.ASCII_SDK.Command_GetEndpointNames;
import com.zebra.ASCII_SDK.Command_IotConfig;

import j$.util.Objects;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Reader protocol that drives the reader through ASCII SDK commands. The endpoint, charge terminal
 * and battery calls send a command and then read its status. The remaining calls report
 * unsupported or return fixed defaults.
 */
class ProtocolASCII extends ProtocolAbstract {

    /**
     * Guards the charge terminal and battery calls so only one of them runs a send-and-status
     * exchange at a time. It is held for the whole exchange and released in a finally block.
     */
    private AtomicBoolean APILock = new AtomicBoolean(false);

    @Override
    public RFIDResults GetEndpointNames(ArrayList<String> epNames){
        RFIDResults rfidStatusCode;
        ASCIIProcessor.LOGGER.log(Level.INFO, "GetEndpointNames");

        try{
            // endpointNames is a shared static list that the response fills. Clearing it first
            // keeps names from an earlier call out of this result.
            ASCIIHelper.endpointNames.clear();
            Command_GetEndpointNames command = new Command_GetEndpointNames();
            sendCommand(command);
            rfidStatusCode = GetStatus("getendpointnames", null);
            if(rfidStatusCode == RFIDResults.RFID_API_SUCCESS){
                // Appends to the caller's list rather than replacing it, so names already in the
                // list stay there.
                epNames.addAll(ASCIIHelper.endpointNames);
                return RFIDResults.RFID_API_SUCCESS;
            }
        }catch(IOException e){
            ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in GetEndpointNames");
            return RFIDResults.RFID_COMM_SEND_ERROR;
        }
        return RFIDResults.RFID_API_SUCCESS;
    }

    @Override
    public RFIDResults ActivateEndpoint(IotConfigInfo iotConfigInfo){
        RFIDResults rfidStatusCode;
        ASCIIProcessor.LOGGER.log(Level.INFO, "ActivateEndpoint");

        // A null config sends nothing and still reports success.
        if(iotConfigInfo == null ){
            return RFIDResults.RFID_API_SUCCESS;
        }

        try{
            Command_IotConfig move_iotConfig = new Command_IotConfig();

            move_iotConfig.setActivemgmtep(iotConfigInfo.getActivemgmtep());
            move_iotConfig.setActivemgmtevtep(iotConfigInfo.getActivemgmtevtep());
            move_iotConfig.setActivectrlep(iotConfigInfo.getActivectrlep());
            move_iotConfig.setActivedat1ep(iotConfigInfo.getActivedat1ep());
            move_iotConfig.setActivedat2ep(iotConfigInfo.getActivedat2ep());
            move_iotConfig.setBackupmgmtep(iotConfigInfo.getBackupmgmtep());
            move_iotConfig.setBackupmgmtevtep(iotConfigInfo.getBackupmgmtevtep());
            move_iotConfig.setBackupctrlep(iotConfigInfo.getBackupctrlep());
            move_iotConfig.setBackupdat1ep(iotConfigInfo.getBackupdat1ep());
            move_iotConfig.setBackupdat2ep(iotConfigInfo.getBackupdat2ep());

            sendCommand(move_iotConfig);
            rfidStatusCode = GetStatus("iotconfig", null);
        }catch(IOException e){
            ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in ActivateEndpoint");
            return RFIDResults.RFID_COMM_SEND_ERROR;
        }

        return rfidStatusCode;
    }

    @Override
    public RFIDResults GetActiveEndpoints(IotConfigInfo iotConfigInfo){
        RFIDResults rfidStatusCode = RFIDResults.RFID_API_SUCCESS;
        try{
            // Asks the reader for its current configuration rather than writing one. The reply is
            // picked up from ASCIIHelper.iotConfigResponse.
            sendCommand(COMMAND_TYPE.COMMAND_IOTCONFIG, CONFIG_TYPE.CURRENT);
            rfidStatusCode = GetStatus("iotconfig", new Command_IotConfig());
            // The caller's object is filled only on success with a parsed response. Otherwise it
            // keeps its previous values and the status is still returned.
            if(rfidStatusCode == RFIDResults.RFID_API_SUCCESS && ASCIIHelper.iotConfigResponse != null){
                Command_IotConfig iotConfigResponse = ASCIIHelper.iotConfigResponse;
                iotConfigInfo.setActivemgmtep(iotConfigResponse.getActivemgmtep());
                iotConfigInfo.setActivemgmtevtep(iotConfigResponse.getActivemgmtevtep());
                iotConfigInfo.setActivectrlep(iotConfigResponse.getActivectrlep());
                iotConfigInfo.setActivedat1ep(iotConfigResponse.getActivedat1ep());
                iotConfigInfo.setActivedat2ep(iotConfigResponse.getActivedat2ep());
                iotConfigInfo.setBackupmgmtep(iotConfigResponse.getBackupmgmtep());
                iotConfigInfo.setBackupmgmtevtep(iotConfigResponse.getBackupmgmtevtep());
                iotConfigInfo.setBackupctrlep(iotConfigResponse.getBackupctrlep());
                iotConfigInfo.setBackupdat1ep(iotConfigResponse.getBackupdat1ep());
                iotConfigInfo.setBackupdat2ep(iotConfigResponse.getBackupdat2ep());
            }
        }catch(IOException e){
            ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in GetActiveEndpoints");
            return RFIDResults.RFID_COMM_SEND_ERROR;
        }

        return rfidStatusCode;
    }

    /**
     * With this protocol, the calls from here through GetAntennaMode return
     * RFID_READER_FUNCTION_UNSUPPORTED without contacting the reader or writing their output
     * arguments. The same holds for the physical antenna, profile export and import, and
     * file-based update calls further down.
     */
    @Override
    public RFIDResults GetProfileList(int transportIndex, String[] profileNames, int[] countProfiles) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }
    // READER MANAGEMENT
    @Override
    public RFIDResults GetLocalTime(int transportIndex, SYSTEMTIME systemTime) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public RFIDResults SetLocalTime(int transportIndex, SYSTEMTIME systemTime) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public RFIDResults GetReaderInfo(int transportIndex, ReaderInfo readerInfo) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public RFIDResults SetReaderInfo(int transportIndex, ReaderInfo readerInfo) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public RFIDResults Logout(int transportIndex) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults GetRegionStandardList(int index, String region, ArrayList<CommunicationStandardInfo> communicationStandardList) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults GetSupportedRegionList(int index, ArrayList<String> getRegionList) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }


    @Override
    protected RFIDResults SetActiveRegion(String region, String regulatoryStandard) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults GetNtpServer(int index, ArrayList<String> getNtpServer) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults SetNtpServer(int index, String getNtpServer) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults GetActiveRegionStandardInfo(int index, CommunicationStandardInfo activeCommunicationStandardInfo) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults GetGPIDebounceTime(int index, int[] gpiPortNumber, int[] debounceTimeInMilliSeconds) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults SetGPIDebounceTime(int index, int gpiPortNumber, int[] debounceTimeInMilliSeconds) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults SetUserLED(int transportIndex, LedInfo ledInfo) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults SetCableLossCompensation(int index, CableLossCompensation[] cableLossCompensation) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults GetCableLossCompensation(int index, CableLossCompensation cableLossCompensation) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults Restart(int transportIndex) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults GetHealthStatus(int index, SERVICE_ID serviceId, HEALTH_STATUS[] healthStatus, int[] intResultCode) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults GetSystemInfo(int transportIndex, SystemInfo systemInfo) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults SetLLRPConnectionConfig(int transportIndex, LLRPConnectionConfig llrpConnectionConfig) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults GetLLRPConnectionConfig(int transportIndex, LLRPConnectionConfig llrpConnectionConfig) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults GetReaderStats(int transportIndex, short statsReportId, ReaderStatistics stats) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults UpdateSoftware(final int transportIndex, final SoftwareUpdateInfo updateInfo) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults GetUpdateStatus(int transportIndex, UpdateStatus updateStatus) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults SetFrequencySetting(int index, boolean isSet, int[] mWaveformDesiredFrequencyInKHz) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public RFIDResults C1G2SpecificFieldWriteAccessOperation(int transportIndex, String readerId, TagAccess.WriteSpecificFieldAccessParams writeAccessParams, WRITE_FIELD_CODE fieldNumber, AntennaInfo antennaInfo) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    //GPIO
    @Override
    public RFIDResults GetGPIState(int transportIndex, int inputCount, boolean[] gpInputs, GPI_PORT_STATE[] enabledStates)
    {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public RFIDResults GetGPOState(int transportIndex, int outputCount, boolean[] gpInputs)
    {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public RFIDResults SetGPOState(int transportIndex, int port,boolean state)
    {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public RFIDResults EnableGPIPort(int transportIndex, int port,boolean state)
    {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    //LLRP
    @Override
    public RFIDResults SaveLlrpConfig(int transportIndex) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }


    @Override
    public RFIDResults SaveLlrpConfigStatus(boolean autoStart) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    /**
     * The user-app methods are declared to return int, so they give the numeric value of
     * RFID_READER_FUNCTION_UNSUPPORTED rather than the enum.
     */
    @Override
    protected int InstallUserApp(int transportIndex, String userAppFileName) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED.getValue();}

    @Override
    protected int UninstallUserApp(int transportIndex, String userAppPackageName){
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED.getValue();}

    @Override
    protected int StartUserApp(int transportIndex, String userAppPackageName){
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED.getValue();}

    @Override
    protected int StopUserApp(int transportIndex, String userAppPackageName){
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED.getValue();}

    @Override
    protected int GetCurrentUserAppRunStatus(int transportIndex, String userAppPackageName, RUN_STATUS runStatus){
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED.getValue();}

    @Override
    protected int SetAutoStartUserApp(int transportIndex, String userAppPackageName, boolean bAutoStart){
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED.getValue();}

    @Override
    protected RFIDResults GetReadPointStatus(int transportIndex,short readPointStatus, READPOINT_STATUS[] readPointConfigList){
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults EnableReadPoint(int transportIndex,short readPointId, READPOINT_STATUS readPointStatus){
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults GetAntennaMode(int transportIndex,int[] TypeOfAntennas){
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    private synchronized Boolean lockApi() {

        // Only the caller that flips the flag from false to true gets the lock. A second caller
        // gets false at once instead of waiting, and the public methods then return
        // RFID_API_LOCK_ACQUIRE_FAILURE.
        if (APILock.compareAndSet(false, true)) {
            return true;
        } else {
            return false;
        }
    }

    private synchronized void unLockApi() {
        APILock.set(false);
    }

    /**
     * Static, so it can be called without a protocol instance. It only forwards to the transport
     * wrapper.
     */
    public static void statusLedBlink() {
        API3TransportWrapper.LedBlink();
    }
    @Override
    public RFIDResults GetPhysicalAntennaProperties(int transportIndex, short cableLength, boolean[] isTrueMonoStatic, int[] noAntennaPorts)
    {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }
    @Override
    public RFIDResults ExportProfileToReaderUri(final int index, final Uri srcUri, final Context context, final String ProfileName, final boolean overwrite) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }
    @Override
    protected RFIDResults importProfileFromUri(final int index, final Context context, final String profileName) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults UpdateSoftware(final int transportIndex, final SoftwareUpdateInfo updateInfo, final Context context, final List<Uri> file) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }
    @Override
    public com.zebra.rfid.api3.RFIDResults setChargeTerminalEnable(boolean bEnable) {

        ASCIIProcessor.LOGGER.log(Level.INFO, "setChargeTerminalEnable");

        if (lockApi()) {
            RFIDResults rfidStatusCode = RFIDResults.RFID_API_SUCCESS;
            try {
                Command_ChargeTerminal commandChargerTerminal = new Command_ChargeTerminal();
                // true sends an enable command and false a disable command, so every call changes
                // the setting one way or the other.
                if (bEnable)
                    commandChargerTerminal.setEnable();
                else
                    commandChargerTerminal.setDisable();

                sendCommand(commandChargerTerminal);
                rfidStatusCode = GetStatus("chargeterminal", null);
            } catch (IOException e) {
                ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in setChargeTerminal", e);
                ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                rfidStatusCode = RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                // Released on every path, including after an IOException, so a failed send does
                // not leave later calls stuck with lock failures.
                unLockApi();
            }
            return rfidStatusCode;
        } else {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in setChargeTerminal");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
    }

    @Override
    public RFIDResults getChargeTerminalState(String[] chargeTerminal) {

        if (lockApi()) {
            RFIDResults rfidStatusCode = RFIDResults.RFID_API_SUCCESS;
            try {
                sendCommand(COMMAND_TYPE.COMMAND_CHARGETERMINAL, CONFIG_TYPE.CURRENT);
                rfidStatusCode = GetStatus("chargeterminal", null);
                if (rfidStatusCode == RFIDResults.RFID_API_SUCCESS) {
                    // Only the first element is written, and only on success. The caller must pass
                    // an array with at least one element.
                    chargeTerminal[0] = ASCIIHelper.chargerTerminalResponse.ChargeTerminalStatus;
                }
            } catch (IOException e) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching ChargeTerminalState");
                return RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                unLockApi();
            }
            return rfidStatusCode;
        } else {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in ChargeTerminalState");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
    }

    @Override
    public RFIDResults GetBatteryStats(BatteryStatistics batteryStatistics) {

        if (lockApi()) {
            RFIDResults rfidStatusCode = RFIDResults.RFID_API_SUCCESS;
            try {
                sendCommand(new Command_BatteryStats());
                // The parsed reply is read back from ASCIIHelper.batteryStatsResponse, looked up
                // by key name.
                rfidStatusCode = GetStatus("getgiftedbattattributes", null);
                if (rfidStatusCode == RFIDResults.RFID_API_SUCCESS) {
                    // With a success status but no parsed response, the method reports success and
                    // leaves batteryStatistics untouched.
                    if (ASCIIHelper.batteryStatsResponse != null){
                        try {
                            // Every key must be present. requireNonNull throws on a missing one,
                            // and the catch below turns that into RFID_API_UNKNOWN_ERROR. Fields
                            // set before the missing key keep their new values, so the caller's
                            // object can come back half filled.
                            batteryStatistics.setStatus(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_STATUS"))));
                            batteryStatistics.setVoltage(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_VOLTAGE"))));
                            batteryStatistics.setCurrent(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_CURRENT"))));
                            batteryStatistics.setPercentage(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_PERCENTAGE"))));
                            batteryStatistics.setHealth(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_STATE_OF_HEALTH"))));
                            batteryStatistics.setTemperature(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_PACK_TEMPERATURE"))));
                            // Model number, manufacture date and battery ID are stored as the
                            // strings from the response. The other values go through
                            // Integer.parseInt.
                            batteryStatistics.setModelNumber(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_MODEL_NUMBER")));
                            batteryStatistics.setManufactureDate(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_MANUFACTURE_DATE")));
                            batteryStatistics.setFullChargeCapacity(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_FULL_CHARGE_CAPACITY"))));
                            batteryStatistics.setCycleCount(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_CYCLE_COUNT"))));
                            batteryStatistics.setSerialNumber(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_SERIAL_NUMBER"))));
                            batteryStatistics.setTimeToFullCharge(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_TIME_TO_FULL_CHARGE"))));
                            batteryStatistics.setCharging(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_CHARGING_Y_N"))));
                            batteryStatistics.setRemainingCapacity(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_REMAINING_CAPACITY"))));
                            batteryStatistics.setChargeStatus(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_CHARGE_STATUS"))));
                            batteryStatistics.setDesignCapacity(Integer.parseInt(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_DESIGN_CAPACITY"))));
                            batteryStatistics.setBatteryId(Objects.requireNonNull(ASCIIHelper.batteryStatsResponse.get("GIFTED_BATTERY_ID")));
                        }catch (NullPointerException e){
                            // Returning from inside the try still runs the finally block, so the
                            // API lock is released on this path too.
                            return RFIDResults.RFID_API_UNKNOWN_ERROR;
                        }
                    }
                }
            } catch (IOException e) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching Battery Stats");
                return RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                unLockApi();
            }
            return rfidStatusCode;
        } else {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in Battery Stats");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }

    }

    private enum Logstates
{
    REALTIMELOGGER_STATE,
	DEBUGLOGGER_STATE,
	BUFFEREDLOGS_STATE,
	NGEERRORLOGSTATE,
	NGEEVENTLOGSTATE,
	NGEPACKETLOGSTATE,
	INTERNALRAMLOGSTATE,
	INTERNALFLASHLOGSTATE,
}

    private int getKeymapval(int input, int value) {
        // Consecutive inputs are 5 apart. Example: input 2 with value 1 gives 2 * 5 + 4 + 1 = 15.
        return input * 5 + 4 + value;
    }

    @Override
    protected String GetDefaultProfile() {
        return null;
    }

    @Override
    protected String GetRfidProfile() {
        return null;
    }

    @Override
    protected RFIDResults GetStatus(String command, Object response) {
        return null;
    }

    @Override
    public ENUM_DUTY_CYCLE GetUserDutyCycle(int transportIndex) {
        return null;
    }

    @Override
    public void LogErrorFromTransport(String message) {}

    @Override
    protected JSONObject SerializeData(Object data) {
        return null;
    }

    @Override
    public RFIDResults SetBluetoothMode(ENUM_BLUETOOTH_MODE mode) {
        return null;
    }

    @Override
    protected boolean SetRfidProfile(String profileName) {
        return false;
    }

    @Override
    public JSONObject getMode() {
        return null;
    }

    @Override
    public void setInventoryModeSettings(String settings, int value) {}

    @Override
    public void setOperatingMode(ENUM_OPERATING_MODE mode) {}

    @Override
    public void setportalModeSettings(int value, String settings, int value1) {}

}
