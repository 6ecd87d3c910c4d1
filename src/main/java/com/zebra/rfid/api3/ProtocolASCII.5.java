package com.zebra.rfid.api3;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.ASCIIUtil;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command_GetCapabilities;
import com.zebra.ASCII_SDK.Command_GetPowerState;
import com.zebra.ASCII_SDK.Command_GetSupportedLinkprofiles;
import com.zebra.ASCII_SDK.Command_GetTags;
import com.zebra.ASCII_SDK.Command_ProtocolConfig;
import com.zebra.ASCII_SDK.Command_SetSelectRecords;
import com.zebra.ASCII_SDK.ENUM_DEVIDE_RATIO;
import com.zebra.ASCII_SDK.ENUM_FORWARD_LINK_MODULATION;
import com.zebra.ASCII_SDK.ENUM_MODULATION;
import com.zebra.ASCII_SDK.ENUM_SPECTRAL_MASK_INDICATOR;
import com.zebra.ASCII_SDK.Response_SupportedLinkProfiles;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * ProtocolAbstract implementation that drives the reader with ASCII SDK commands and reads replies
 * through GetStatus and the shared ASCIIHelper state.
 */
class ProtocolASCII extends ProtocolAbstract {

    private static boolean prefilterCheck = false;
    /**
     * Sends GetTags and returns its status. Unlike the other requests here, no API lock is taken.
     */
    @Override
    public RFIDResults GetBatchedTags(int timeout) {
        try {
            sendCommand(new Command_GetTags());
            return GetStatus("GetTags", null);
        } catch (IOException e) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending getbatchedtag command");
            return RFIDResults.RFID_COMM_SEND_ERROR;
        }
    }



    @Override
    public RFIDResults getPreFilterList(ArrayList preFilterList) {
        // The API lock covers the whole request. The finally block releases it on every return,
        // including the IO error path.
        if(lockApi())
        {
            logError(RFIDResults.RFID_API_SUCCESS,"");
            try {
                RFIDResults results = RFIDResults.RFID_API_SUCCESS;
                sendCommand(COMMAND_TYPE.COMMAND_SETSELECTRECORDS, CONFIG_TYPE.CURRENT);
                Command_SetSelectRecords selectRecord = new Command_SetSelectRecords();
                results = GetStatus("SetSelectRecords",selectRecord);
                // A failed request returns before the list is touched.
                if(results != RFIDResults.RFID_API_SUCCESS){
                    return results;
                }
                // success - layout the object
                if(selectRecord.SelectRecord!=null) {
                    // prefilterCheck is static, so every instance shares it. It becomes true once
                    // any reply carries select records, and nothing here sets it back to false.
                    prefilterCheck = true;
                    for (int i = 0; i < selectRecord.SelectRecord.length; i++) {
                        PreFilters preFilters = new PreFilters();
                        PreFilters.PreFilter filterData = preFilters.new PreFilter();
                        // The match pattern is stored as a hex string.
                        filterData.setTagPattern(ASCIIUtil.ConvertArrayToString(selectRecord.SelectRecord[i].getMatchPattern(), "byteArray", "HEX").toString());
                        filterData.setBitOffset(selectRecord.SelectRecord[i].getMaskStartPos());
                        filterData.setTagPatternBitCount(selectRecord.SelectRecord[i].getMatchLength());

                        // A bank value not listed here leaves the memory bank at the PreFilter
                        // default. The same holds for the target and action switches below.
                        switch (selectRecord.SelectRecord[i].getMaskBank().getEnumValue()){
                            case "reserved":
                                filterData.setMemoryBank(MEMORY_BANK.MEMORY_BANK_RESERVED);
                                break;
                            case "epc":
                                filterData.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
                                break;
                            case "tid":
                                filterData.setMemoryBank(MEMORY_BANK.MEMORY_BANK_TID);
                                break;
                            case "user":
                                filterData.setMemoryBank(MEMORY_BANK.MEMORY_BANK_USER);
                                break;
                        }


                        switch (selectRecord.SelectRecord[i].getTarget().getEnumValue()){
                            case 0:
                                filterData.StateAwareAction.setTarget(TARGET.TARGET_INVENTORIED_STATE_S0);
                                break;
                            case 1:
                                filterData.StateAwareAction.setTarget(TARGET.TARGET_INVENTORIED_STATE_S1);
                                break;
                            case 2:
                                filterData.StateAwareAction.setTarget(TARGET.TARGET_INVENTORIED_STATE_S2);
                                break;
                            case 3:
                                filterData.StateAwareAction.setTarget(TARGET.TARGET_INVENTORIED_STATE_S3);
                                break;
                            case 4:
                                filterData.StateAwareAction.setTarget(TARGET.TARGET_SL);
                                break;
                        }

                        switch (selectRecord.SelectRecord[i].getAction().getEnumValue()){
                            case 0:
                                filterData.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B);
                                break;
                            case 1:
                                filterData.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A);
                                break;
                            case 2:
                                filterData.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_NOT_INV_B);
                                break;
                            case 3:
                                filterData.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A2BB2A_NOT_INV_A);
                                break;
                            case 4:
                                filterData.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_B_NOT_INV_A);
                                break;
                            case 5:
                                filterData.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_B);
                                break;
                            case 6:
                                filterData.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_NOT_INV_A);
                                break;
                            case 7:
                                filterData.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_NOT_INV_A2BB2A);
                                break;
                        }


                        if(selectRecord.SelectRecord[i].getDoTruncate()){
                            filterData.setTruncateAction(TRUNCATE_ACTION.TRUNCATE_ACTION_TRUNCATE);
                        }else{
                            filterData.setTruncateAction(TRUNCATE_ACTION.TRUNCATE_ACTION_DO_NOT_TRUNCATE);
                        }

                        // The filter index is the record's position in the reader's reply,
                        // starting at 0.
                        filterData.setFilterIndex(i);

                        // Entries are appended without clearing the list first, so earlier
                        // contents stay ahead of these.
                        preFilterList.add(filterData);
                    }
                }

                return results;
            } catch (IOException e) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching selectrecords settings");
                return RFIDResults.RFID_COMM_SEND_ERROR;
            }
            finally
            {
                unLockApi();
            }
        }
        else{logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in getPreFilterList");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;}
    }

    /**
     * Access operations are not offered by this class, and the unsupported result is returned in
     * its string form.
     */
    @Override
    protected String SetAccess(Object accessOperation) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED.toString();
    }

    /**
     * Sets one include flag in a ProtocolConfig command for the given event type and returns the
     * reader's status as an int result value.
     */
    @Override
    protected int RegisterEventNotification(int event, RFID_EVENT_TYPE notificationEventType, int value) {
        ASCIIProcessor.LOGGER.log(Level.INFO,"RegisterEventNotification");
        Command_ProtocolConfig protocolConfig = new Command_ProtocolConfig();
        // Echo is turned off on every registration request that gets sent.
        protocolConfig.setEchoOff(true);
        // Types that return success here send nothing to the reader. Only the types that set a
        // flag cause a ProtocolConfig to be sent, and any unlisted type gives a parameter error.
        switch (notificationEventType.getValue()) {
            case 1:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 4:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 5:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 8:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 9:
                protocolConfig.setIncDatabaseEventNotify(true);
                break;
            case 11:
                protocolConfig.setIncRadioerrorEventNotify(true);
                break;
            case 12:
                // Trigger events are included for models whose name contains one of these strings.
                // For any other model, or when MODEL_NAME is absent from the capability map, the
                // same request excludes trigger events instead.
                if((ASCIIHelper.capabilities.containsKey("MODEL_NAME") && ASCIIHelper.capabilities.get("MODEL_NAME").contains("RFD8500")) ||
                (ASCIIHelper.capabilities.containsKey("MODEL_NAME") && ASCIIHelper.capabilities.get("MODEL_NAME").contains("RFD40")) || (ASCIIHelper.capabilities.containsKey("MODEL_NAME") && ASCIIHelper.capabilities.get("MODEL_NAME").contains("TC22")) || (ASCIIHelper.capabilities.containsKey("MODEL_NAME") && ASCIIHelper.capabilities.get("MODEL_NAME").contains("TC27")) || (ASCIIHelper.capabilities.containsKey("MODEL_NAME") && ASCIIHelper.capabilities.get("MODEL_NAME").contains("RFD90")))
                {
                    protocolConfig.setInctriggereventnotify(true);
                    protocolConfig.setExctriggereventnotify(false);
                }
                else {
                    protocolConfig.setInctriggereventnotify(false);
                    protocolConfig.setExctriggereventnotify(true);
                }
                break;
            case 14:
                protocolConfig.setIncTemperatureEventNotify(true);
                break;
            case 15:
                protocolConfig.setIncOperEndSummaryNotify(true);
                break;
            case 16:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 17:
                protocolConfig.setIncPowerEventNotify(true);
                break;
            case 18:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 19:
                protocolConfig.setIncWpaEventNotify(true);
                break;
            // Type 20 is accepted here, but DeregisterEventNotification has no case for it and
            // returns a parameter error.
            case 20:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 21:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 22:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            default:
                return RFIDResults.RFID_API_PARAM_ERROR.getValue();

        }

            // A send failure returns at once without reading a status.
            try {
                sendCommand(protocolConfig);
            } catch (IOException e) {
                ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in protocolconfig command", e);
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in protocolconfig command");
                return RFIDResults.RFID_COMM_SEND_ERROR.getValue();
            }
            return GetStatus("ProtocolConfig", null).getValue();

    }

    /**
     * Counterpart of RegisterEventNotification that sets the matching exclude flag for one event
     * type. Unlike registration, echo is not turned off here.
     */
    @Override
    protected int DeregisterEventNotification(int event, RFID_EVENT_TYPE notificationEventType) {
        ASCIIProcessor.LOGGER.log(Level.INFO,"DeregisterEventNotification");
        Command_ProtocolConfig protocolConfig = new Command_ProtocolConfig();
        switch (notificationEventType.getValue()) {
            case 1:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 4:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 5:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 8:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 9:
                protocolConfig.setExcDatabaseEventNotify(true);
                break;
            case 11:
                protocolConfig.setExcRadioerrorEventNotify(true);
                break;
            case 12:
                // Trigger events are excluded the same way for every model, with no model name
                // check.
                protocolConfig.setExctriggereventnotify(true);
                break;
            case 14:
                protocolConfig.setExcTemperatureEventNotify(true);
                break;
            case 15:
                protocolConfig.setExcOperEndSummaryNotify(true);
                break;
            case 16:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 17:
                protocolConfig.setExcPowerEventNotify(true);
                break;
            case 18:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 19:
                protocolConfig.setExcWpaEventNotify(true);
                break;
            case 21:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            case 22:
                return RFIDResults.RFID_API_SUCCESS.getValue();
            default:
                return RFIDResults.RFID_API_PARAM_ERROR.getValue();
        }
            try {
                sendCommand(protocolConfig);
            } catch (IOException e) {
                ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in protocolconfig command", e);
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in protocolconfig command");
                return RFIDResults.RFID_COMM_SEND_ERROR.getValue();
            }
            return GetStatus("ProtocolConfig", null).getValue();
    }


    /**
     * Fills readerCap with capability fields, transmit power levels and the RF mode table. Returns
     * the first failing status, or else the link profile status.
     */
    private RFIDResults getLinkProfilesCaps(ReaderCapabilities readerCap,boolean bCache)
    {
        ASCIIProcessor.LOGGER.log(Level.INFO,"getLinkProfilesCaps");
        try
        {
            // With bCache true nothing is sent and the capability map is read as it stands.
            // GetStatus is still called.
            if(!bCache)
            {
                // The map is cleared before the request, so a key left from an earlier reply is
                // never copied into readerCap.
                ASCIIHelper.capabilities.clear();
                sendCommand(new Command_GetCapabilities());
            }
        }
        catch (IOException e)
        {

            ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending GetCapabilities command", e);
            return RFIDResults.RFID_COMM_SEND_ERROR;
        }
        RFIDResults results = null;
        results = GetStatus("GetCapabilities",null);
        // Link profiles are requested only when the capabilities request succeeded. Otherwise its
        // failure result is returned and readerCap is not changed.
        if(results == RFIDResults.RFID_API_SUCCESS)
        {
            if(ASCIIHelper.capabilities.containsKey("SERIAL_NUMBER")) {readerCap.m_sSerialNumber =ASCIIHelper.capabilities.get("SERIAL_NUMBER");}
            if(ASCIIHelper.capabilities.containsKey("MODEL_NAME")) {readerCap.m_sModelName = ASCIIHelper.capabilities.get("MODEL_NAME");}
            if(ASCIIHelper.capabilities.containsKey("MANUFACTURER_NAME")){readerCap.m_sManufacturerName = ASCIIHelper.capabilities.get("MANUFACTURER_NAME");}
            if(ASCIIHelper.capabilities.containsKey("MANUFACTURING_DATE")){readerCap.m_sManufacturingDate = ASCIIHelper.capabilities.get("MANUFACTURING_DATE");}
            if(ASCIIHelper.capabilities.containsKey("SCANNER_NAME")){readerCap.m_sScannerName = ASCIIHelper.capabilities.get("SCANNER_NAME");}
            if(ASCIIHelper.capabilities.containsKey("ASCII_VERSION")){readerCap.m_sAsciiVersion = ASCIIHelper.capabilities.get("ASCII_VERSION");}
            // Integer.parseInt throws NumberFormatException on a non-numeric value. It is not
            // caught here, so such a value leaves this method with readerCap only partly filled.
            if(ASCIIHelper.capabilities.containsKey("SELECT_FILTERS")){readerCap.m_nMaxNumPreFilters = Integer.parseInt(ASCIIHelper.capabilities.get("SELECT_FILTERS"));}
            int min = 0,max=0,step=0;
            if(ASCIIHelper.capabilities.containsKey("MIN_POWER")){min = Integer.parseInt(ASCIIHelper.capabilities.get("MIN_POWER"));}
            if(ASCIIHelper.capabilities.containsKey("MAX_POWER")){ max = Integer.parseInt(ASCIIHelper.capabilities.get("MAX_POWER"));}
            if(ASCIIHelper.capabilities.containsKey("POWER_STEPS")){ step = Integer.parseInt(ASCIIHelper.capabilities.get("POWER_STEPS"));}
            // The power table holds (MAX_POWER - MIN_POWER) + 1 entries. The first is MIN_POWER
            // and each next one is POWER_STEPS higher. For example MIN_POWER 0, MAX_POWER 2 and
            // POWER_STEPS 1 give {0, 1, 2}. If none of the three keys is present, the table is the
            // single value 0.
            readerCap.m_TransmitPowerLevelValues = new int[(max-min) + 1];
            for(int i=0;i<readerCap.m_TransmitPowerLevelValues.length;i++)
            {
                readerCap.m_TransmitPowerLevelValues[i] = min;
                min+=step;
            }
            if(ASCIIHelper.capabilities.containsKey("AIR_PROTOCOL_VERSION")){readerCap.m_sAirProtocolVersion = ASCIIHelper.capabilities.get("AIR_PROTOCOL_VERSION");}
            if(ASCIIHelper.capabilities.containsKey("MAX_ACCESS_SEQUENCE")){readerCap.m_nMaxNumOperationsInAccessSequence = Integer.parseInt(ASCIIHelper.capabilities.get("MAX_ACCESS_SEQUENCE"));}
            if(ASCIIHelper.capabilities.containsKey("BD_ADDRESS")){readerCap.m_sBDAddress = ASCIIHelper.capabilities.get("BD_ADDRESS");}

            // LINK PROFILES
            try
            {
                if(!bCache)
                {
                    ASCIIHelper.linkedProfiles.clear();
                    sendCommand(new Command_GetSupportedLinkprofiles());
                }
            }
            catch (IOException e)
            {
                // This return happens after readerCap already holds the capability fields and
                // power table set above.
                ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending GetSupportedLinkprofiles command", e);
                return RFIDResults.RFID_COMM_SEND_ERROR;
            }
            results = GetStatus("GetSupportedLinkprofiles",null);
            // post success
            if(results == RFIDResults.RFID_API_SUCCESS)
            {
                // The existing tables are dropped and replaced by exactly one table. It holds
                // every supported link profile in the order of ASCIIHelper.linkedProfiles.
                readerCap.RFModes.m_RFModeTables.clear();
                RFModeTable modeTable = new RFModeTable();
                for (Response_SupportedLinkProfiles profile : ASCIIHelper.linkedProfiles){
                    RFModeTableEntry tableEntry = new RFModeTableEntry();
                    tableEntry.bdrValue = profile.BDR;
                    tableEntry.epcHAGTCConformance = profile.EPCHAGTCConformance;
                    tableEntry.minTariValue = profile.MinTari;
                    tableEntry.maxTariValue = profile.MaxTari;
                    tableEntry.stepTariValue = profile.StepTari;
                    tableEntry.pieValue = profile.PIE;
                    tableEntry.modeIdentifer = profile.RFModeIndex;
                    // A profile value with no matching branch leaves that field of the entry at
                    // the RFModeTableEntry default.
                    if(profile.M == ENUM_MODULATION.MV_2) {tableEntry.modulation = MODULATION.MV_2;}
                    else if(profile.M == ENUM_MODULATION.MV_4) {tableEntry.modulation = MODULATION.MV_4;}
                    else if(profile.M == ENUM_MODULATION.MV_8) {tableEntry.modulation = MODULATION.MV_8;}
                    else if(profile.M == ENUM_MODULATION.MV_FM0) {tableEntry.modulation = MODULATION.MV_FM0;}

                    if(profile.DivideRatio == ENUM_DEVIDE_RATIO.DR_8) {tableEntry.divideRatio = DIVIDE_RATIO.DR_8;}
                    else if(profile.DivideRatio == ENUM_DEVIDE_RATIO.DR_64_3) {tableEntry.divideRatio = DIVIDE_RATIO.DR_64_3;}
                    if(profile.FLM == ENUM_FORWARD_LINK_MODULATION.DSB_ASK) {tableEntry.forwardLinkModulationType = FORWARD_LINK_MODULATION.FORWARD_LINK_MODULATION_DSB_ASK;}
                    else if(profile.FLM == ENUM_FORWARD_LINK_MODULATION.PR_ASK) {tableEntry.forwardLinkModulationType = FORWARD_LINK_MODULATION.FORWARD_LINK_MODULATION_PR_ASK;}
                    else if(profile.FLM == ENUM_FORWARD_LINK_MODULATION.SSB_ASK){tableEntry.forwardLinkModulationType = FORWARD_LINK_MODULATION.FORWARD_LINK_MODULATION_SSB_ASK;}
                    if(profile.SpectralMaskIndicator == ENUM_SPECTRAL_MASK_INDICATOR.SMI_DI) {tableEntry.spectralMaskIndicator = SPECTRAL_MASK_INDICATOR.SMI_DI; }
                    else if(profile.SpectralMaskIndicator == ENUM_SPECTRAL_MASK_INDICATOR.SMI_MI) {tableEntry.spectralMaskIndicator = SPECTRAL_MASK_INDICATOR.SMI_MI;}
                    else if(profile.SpectralMaskIndicator == ENUM_SPECTRAL_MASK_INDICATOR.SMI_SI) {tableEntry.spectralMaskIndicator = SPECTRAL_MASK_INDICATOR.SMI_SI;}
                    else if(profile.SpectralMaskIndicator == ENUM_SPECTRAL_MASK_INDICATOR.SMI_UNKNOWN) {tableEntry.spectralMaskIndicator = SPECTRAL_MASK_INDICATOR.SMI_UNKNOWN;}
                    modeTable.m_RFModeTableEntries.add(tableEntry);
                }
                readerCap.RFModes.m_RFModeTables.add(modeTable);
            }
        }
        ASCIIProcessor.LOGGER.log(Level.INFO,"getLinkProfilesCaps results : "+results);
        return results;
    }

    /**
     * statePtr[0] is written only when the request succeeds and a power state reply is present;
     * otherwise it keeps its earlier value. statePtr must have at least one element.
     */
    @Override
    public RFIDResults GetReaderPowerState(int nTimeout,READER_POWER_STATE[] statePtr) {
        ASCIIProcessor.LOGGER.log(Level.INFO,"GetReaderPowerState");
        // The API lock is held for the whole request and released in the finally block on every
        // path.
        if(lockApi()) {
            logError(RFIDResults.RFID_API_SUCCESS,"");
            RFIDResults result = RFIDResults.RFID_API_SUCCESS;
            try {
                Command_GetPowerState getPowerState = new Command_GetPowerState();
                sendCommand(getPowerState);
                result = GetStatus("GetPowerState", getPowerState);
                // success - layout the object
                if (result == RFIDResults.RFID_API_SUCCESS && ASCIIHelper.responseReaderPowerState != null) {
                    // Codes 0 to 4 map to fixed states and any other code becomes
                    // POWER_STATE_UNKNOWN.
                    switch (ASCIIHelper.responseReaderPowerState.Power_State) {
                        case 0: {
                            statePtr[0] = READER_POWER_STATE.POWER_STATE_OFF;
                        }
                        break;
                        case 1: {
                            statePtr[0] = READER_POWER_STATE.POWER_STATE_STANDBY;
                        }
                        break;
                        case 2: {
                            statePtr[0] = READER_POWER_STATE.POWER_STATE_ACTIVE;
                        }
                        break;
                        case 3: {
                            statePtr[0] = READER_POWER_STATE.POWER_STATE_RF_ACTIVE;
                        }
                        break;
                        case 4: {
                            statePtr[0] = READER_POWER_STATE.POWER_STATE_BT_OFF;
                        }
                        break;
                        default: {
                            statePtr[0] = READER_POWER_STATE.POWER_STATE_UNKNOWN;
                        }
                        break;
                    }
                }
                ASCIIProcessor.LOGGER.log(Level.INFO,"GetReaderPowerState results : "+result);
                return result;
            } catch (IOException e) {
                ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending GetReaderPowerState command", e);
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending GetReaderPowerState command");
                return RFIDResults.RFID_COMM_SEND_ERROR;
            }
            finally
            {
                unLockApi();
            }
        }else {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in GetReaderPowerState");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;}
    }
}
