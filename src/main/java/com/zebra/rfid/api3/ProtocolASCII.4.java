package com.zebra.rfid.api3;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.ASCIIUtil;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command_PurgeTags;
import com.zebra.ASCII_SDK.Command_SetAntennaConfiguration;
import com.zebra.ASCII_SDK.Command_SetSelectRecords;
import com.zebra.ASCII_SDK.ENUM_ACTION;
import com.zebra.ASCII_SDK.ENUM_MEMORY_BANK;
import com.zebra.ASCII_SDK.ENUM_TARGET;
import com.zebra.ASCII_SDK.Param_SelectRecord;
import com.zebra.ASCII_SDK.ResponseMsg;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;

/**
 * ASCII-protocol implementation of the reader operations. Each public call takes the API lock,
 * exchanges commands with the reader, and unlocks in finally on every path.
 */
class ProtocolASCII extends ProtocolAbstract
{
    /**
     * Static, so it is shared by every instance. Adding filters sets it, and clearing all of them
     * resets it.
     */
    private static boolean prefilterCheck = false;

    private ERROR_INFO errorInfo;
    /**
     * Bounded at 120000 messages. PurgeTags empties it.
     */
    private BlockingQueue<ResponseMsg> responseTagDataMessages = new ArrayBlockingQueue<ResponseMsg>(120000);

    

    @Override
    public
    RFIDResults GetAntennaConfig(int portNumber, short antennaID, Antennas.Config config,
                                 Antennas.AntennaRfConfig antennaRFConfig, Antennas.RFMode rfMode)
    {
        RFIDResults status = RFIDResults.RFID_API_UNKNOWN_ERROR;
        if (lockApi())
        {
            logError(RFIDResults.RFID_API_SUCCESS, "");

            try
            {
                // Requests the current antenna settings. GetStatus then fills antennaConfiguration
                // from the reply, so the fields read below are the reader's live values.
                sendCommand(COMMAND_TYPE.COMMAND_SETANTENNACONFIGURATION, CONFIG_TYPE.CURRENT);
                Command_SetAntennaConfiguration antennaConfiguration = new Command_SetAntennaConfiguration();
                status = GetStatus("SetAntennaConfiguration", antennaConfiguration);
                if (status == RFIDResults.RFID_API_SUCCESS)
                {
                    int minPower = 0;
                    if(ASCIIHelper.capabilities.containsKey("MIN_POWER"))
                    {
                        minPower = Integer.parseInt(ASCIIHelper.capabilities.get("MIN_POWER"));
                    }
                    int maxPower = 0;
                    if(ASCIIHelper.capabilities.containsKey("MAX_POWER"))
                    {
                        maxPower = Integer.parseInt(ASCIIHelper.capabilities.get("MAX_POWER"));
                    }
                    int powerSteps = 0;
                    if(ASCIIHelper.capabilities.containsKey("POWER_STEPS"))
                    {
                       powerSteps = Integer.parseInt(ASCIIHelper.capabilities.get("POWER_STEPS"));
                    }
                    // find the index of the current power level in the reader's power table
                    short index = 0;
                    int power = minPower;
                    // A linear search for the current power, stepping by powerSteps. With min 0,
                    // max 300 and step 10, a power of 150 gives index 15. If no entry matches,
                    // index stays 0. With a step of 0 only index 0 can match.
                    for (int j = 0; j < (maxPower - minPower + 1); j++) {
                        if (power == antennaConfiguration.getPower()) {
                            index = (short) j;
                            break;
                        }
                        power = power + powerSteps;
                    }

                    // Only the first non-null target is filled. config gets only the power index;
                    // antennaRFConfig also gets tari and link profile; rfMode gets no power.
                    if (config != null)
                        config.setTransmitPowerIndex(index);
                    else if (antennaRFConfig != null) {


                        antennaRFConfig.setTransmitPowerIndex(index);
                        antennaRFConfig.setTari(antennaConfiguration.getTari());
                        antennaRFConfig.setrfModeTableIndex(antennaConfiguration.getLinkProfileIndex());


                    }
                    else if (rfMode != null)
                    {
                        rfMode.setTableIndex(antennaConfiguration.getLinkProfileIndex());
                        rfMode.setTari(antennaConfiguration.getTari());
                    }
                }
            } catch (IOException e) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching antennaconfiguration");
                status = RFIDResults.RFID_COMM_SEND_ERROR;
                return status;
            }
            finally {
                unLockApi();
            }
        }
        else
        {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in GetAntennaConfig");
            status = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        return  status;
    }

    /**
     * Maps a transmit power index to the reader's power value, minPower + index * powerSteps, from
     * the same capability table GetAntennaConfig searches. With MIN_POWER 0, MAX_POWER 300 and
     * POWER_STEPS 10, index 15 gives 150.
     */
    private synchronized short GetAntennaConfigurationPowerIndex(int index)
    {

        int minPower = 0;
        if(ASCIIHelper.capabilities.containsKey("MIN_POWER"))
        {
            minPower = Integer.parseInt(ASCIIHelper.capabilities.get("MIN_POWER"));
        }
        int maxPower = 0;
        if(ASCIIHelper.capabilities.containsKey("MAX_POWER"))
        {
            maxPower = Integer.parseInt(ASCIIHelper.capabilities.get("MAX_POWER"));
        }
        int powerSteps = 0;
        if(ASCIIHelper.capabilities.containsKey("POWER_STEPS"))
        {
            powerSteps = Integer.parseInt(ASCIIHelper.capabilities.get("POWER_STEPS"));
        }

        int a[] = new int[(maxPower - minPower + 1)];

        int power = minPower;

        for (int j = 0; j < (maxPower - minPower + 1); j++) {
            a[j] = power;
            power = power + powerSteps;
        }
        // The index is clamped against maxPower, a power value, not against the table length of
        // maxPower - minPower + 1.
        if (index > maxPower)
            index = maxPower;

        return (short) a[index];

    }


    
    @Override
    public
    RFIDResults SetAntennaConfig(int portNumber, short antennaID, Antennas.Config config,
                                       Antennas.AntennaRfConfig antennaRFConfig, Antennas.RFMode rfMode) 
    {
        RFIDResults status = RFIDResults.RFID_API_UNKNOWN_ERROR;
        if (lockApi())
        {
            logError(RFIDResults.RFID_API_SUCCESS, "");
            int maxPower = 0;
            if(ASCIIHelper.capabilities.containsKey("MAX_POWER"))
            {
                maxPower = Integer.parseInt(ASCIIHelper.capabilities.get("MAX_POWER"));
            }

            try
            {
                // Reads the current configuration first so that fields the caller does not set are
                // sent back unchanged. If all three targets are null, the current settings are
                // written back as read.
                sendCommand(COMMAND_TYPE.COMMAND_SETANTENNACONFIGURATION, CONFIG_TYPE.CURRENT);
                Command_SetAntennaConfiguration antennaConfiguration = new Command_SetAntennaConfiguration();
                status = GetStatus("SetAntennaConfiguration", antennaConfiguration);

                if (status == RFIDResults.RFID_API_SUCCESS)
                {
                    if (config != null) {
                        // The check is made against maxPower before converting, so an out-of-range
                        // index returns without sending anything. The early return still runs the
                        // finally block.
                        if (config.getTransmitPowerIndex() > maxPower) {
                            status = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                            return status;
                        }
                        antennaConfiguration.setPower(GetAntennaConfigurationPowerIndex(config.getTransmitPowerIndex()));
                    } else if (antennaRFConfig != null) {

                        if (antennaRFConfig.getTransmitPowerIndex() > maxPower) {
                            status = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                            return status;
                        }
                        antennaConfiguration.setPower(GetAntennaConfigurationPowerIndex(antennaRFConfig.getTransmitPowerIndex()));
                        antennaConfiguration.setTari((int) antennaRFConfig.getTari());
                        antennaConfiguration.setLinkProfileIndex((short) antennaRFConfig.getrfModeTableIndex());

                    } else if (rfMode != null) {
                       
                        antennaConfiguration.setLinkProfileIndex((short) rfMode.getTableIndex());
                        antennaConfiguration.setTari(rfMode.getTari());


                    }
                    // Sends the whole configuration, read and modified above, as one command. Only
                    // the first non-null of config, antennaRFConfig and rfMode is applied.
                    sendCommand(antennaConfiguration);
                    status = GetStatus("SetAntennaConfiguration", null);
                }
            }
            catch (IOException e)
            {
                unLockApi();
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending antennaconfiguration command");
                status = RFIDResults.RFID_COMM_SEND_ERROR;
                return status;
                
            }

            finally {
                unLockApi();
            }
        }
        else
        {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in SetAntennaConfig");
            status = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            return status;
        }
        return status;
    }


    /**
     * Builds one select record from a state-aware pre-filter. The pattern is converted to a nibble
     * array before it is stored.
     */
    private Param_SelectRecord createSelectRecord(PRE_FILTER preFilter)
    {
        Param_SelectRecord paramSelectRecord = new Param_SelectRecord();

        paramSelectRecord.setMatchPattern((byte[]) ASCIIUtil.ConvertArrayToNibbleArray(preFilter.tagPattern));
        paramSelectRecord.setMatchLength(preFilter.tagPatternBitCount);


        // A memory bank outside these four leaves the mask bank at the record's default.
        if (preFilter.memoryBank == MEMORY_BANK.MEMORY_BANK_EPC)
            paramSelectRecord.setMaskBank(ENUM_MEMORY_BANK.EPC);
        else if (preFilter.memoryBank == MEMORY_BANK.MEMORY_BANK_USER)
            paramSelectRecord.setMaskBank(ENUM_MEMORY_BANK.USER);
        else if (preFilter.memoryBank == MEMORY_BANK.MEMORY_BANK_TID)
            paramSelectRecord.setMaskBank(ENUM_MEMORY_BANK.TID);
        else if (preFilter.memoryBank == MEMORY_BANK.MEMORY_BANK_RESERVED)
            paramSelectRecord.setMaskBank(ENUM_MEMORY_BANK.RESV);

        paramSelectRecord.setMaskStartPos(preFilter.bitOffset);



        // Maps the state-aware action ordinals 0 to 7 onto the reader's action codes. Any other
        // ordinal leaves the action unset.
        switch (preFilter.filterActionParams.stateAwareParams.stateAwareAction.ordinal)
        {
            case 0:                paramSelectRecord.setAction(ENUM_ACTION.INV_A_NOT_INV_B_OR_ASRT_SL_NOT_DSRT_SL); break;
            case 1:                paramSelectRecord.setAction(ENUM_ACTION.INV_A_OR_ASRT_SL); break;
            case 2:                paramSelectRecord.setAction(ENUM_ACTION.NOT_INV_B_OR_NOT_DSRT_SL); break;
            case 3:                paramSelectRecord.setAction(ENUM_ACTION.INV_A2BB2A_NOT_INV_A_OR_NEG_SL_NOT_ASRT_SL); break;
            case 4:                paramSelectRecord.setAction(ENUM_ACTION.INV_B_NOT_INV_A_OR_DSRT_SL_NOT_ASRT_SL); break;
            case 5:                paramSelectRecord.setAction(ENUM_ACTION.INV_B_OR_DSRT_SL); break;
            case 6:                paramSelectRecord.setAction(ENUM_ACTION.NOT_INV_A_OR_NOT_ASRT_SL); break;
            case 7:                paramSelectRecord.setAction(ENUM_ACTION.NOT_INV_A2BB2A_OR_NOT_NEG_SL); break;
            default: break;
        }


        // Ordinal 0 is the SL flag and ordinals 1 to 4 are sessions S0 to S3. Any other ordinal
        // leaves the target unset.
        switch (preFilter.filterActionParams.stateAwareParams.target.ordinal)
        {
            case 0:                paramSelectRecord.setTarget(ENUM_TARGET.SL_FLAG); break;
            case 1:                paramSelectRecord.setTarget(ENUM_TARGET.SESSION_S0); break;
            case 2:                paramSelectRecord.setTarget(ENUM_TARGET.SESSION_S1); break;
            case 3:                paramSelectRecord.setTarget(ENUM_TARGET.SESSION_S2); break;
            case 4:                paramSelectRecord.setTarget(ENUM_TARGET.SESSION_S3); break;
            default: break;
        }

        // Truncate Action
        switch(preFilter.truncateAction.ordinal)
        {
            // The two flags are always set as a pair in opposite states. Any other truncate
            // ordinal leaves both at their defaults.
            case 1:
                paramSelectRecord.setNoTruncate(true);
                paramSelectRecord.setDoTruncate(false);
                break;
            case 2:
                paramSelectRecord.setNoTruncate(false);
                paramSelectRecord.setDoTruncate(true);
                break;
             default: break;
        }
        return paramSelectRecord;
    }


    
    @Override
    public
    int AddPreFilter(int portNumber, short antennaID, PRE_FILTER preFilter, int[] filterID) 
    {
        int status = RFIDResults.RFID_API_UNKNOWN_ERROR.getValue();
        if (lockApi())
        {
            logError(RFIDResults.RFID_API_SUCCESS, "");
            try {
                sendCommand(COMMAND_TYPE.COMMAND_SETSELECTRECORDS, CONFIG_TYPE.CURRENT);
                Command_SetSelectRecords selectRecord = new Command_SetSelectRecords();
                RFIDResults rfidStatus = GetStatus("SetSelectRecords", selectRecord);
                if (rfidStatus == RFIDResults.RFID_API_SUCCESS) {
                    if (preFilter.filterAction == FILTER_ACTION.FILTER_ACTION_STATE_AWARE) {
                        Param_SelectRecord paramSelectRecord = createSelectRecord(preFilter);

                        Command_SetSelectRecords setSelectRecord = new Command_SetSelectRecords();

                        // The reader's current select records are read back and the new one is
                        // appended, so the new filter ID is its position in that list.
                        int recordPresentCount = (selectRecord.SelectRecord != null) ? selectRecord.SelectRecord.length : 0;

                        // Four records is the limit here. At four the filter is refused and
                        // nothing is sent.
                        if (recordPresentCount != 4) {
                            setSelectRecord.SelectRecord = new Param_SelectRecord[recordPresentCount + 1];
                            int i = 0;
                            for (; i < recordPresentCount; i++) {
                                setSelectRecord.SelectRecord[i] = selectRecord.SelectRecord[i];
                            }
                            setSelectRecord.SelectRecord[i] = paramSelectRecord;
                        } else {
                            logError(RFIDResults.RFID_FILTER_MAX_FILTERS_EXCEEDED, "Exceeded maximum number of filters");
                            status = RFIDResults.RFID_FILTER_MAX_FILTERS_EXCEEDED.getValue();
                            return status;
                        }
                        // filterID is the zero-based slot of the new record. For example, with two
                        // records already present it becomes 2.
                        filterID[0] = recordPresentCount;
                        // The flag is set before the command is sent, so it stays true even if the
                        // reader rejects the records.
                        prefilterCheck = true;
                        sendCommand(setSelectRecord);
                        RFIDResults rfidStatus1 = GetStatus("SetSelectRecords", null);
                        status = rfidStatus1.getValue();
                    } else if (preFilter.filterAction != FILTER_ACTION.FILTER_ACTION_STATE_AWARE) {
                        logError(RFIDResults.RFID_API_PARAM_ERROR, "StateAware filter action not set");
                        status = RFIDResults.RFID_API_PARAM_ERROR.getValue();
                        return status;

                    } else if (preFilter.filterAction == FILTER_ACTION.FILTER_ACTION_STATE_UNAWARE) {
                        logError(RFIDResults.RFID_API_PARAM_ERROR, "StateUnAware filter action not supported");
                        status = RFIDResults.RFID_API_PARAM_ERROR.getValue();
                        return status;
                    }
                } else
                    status = rfidStatus.getValue();
            } catch (IOException e) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching setselectrecords settings");
                status = RFIDResults.RFID_COMM_SEND_ERROR.getValue();
                return status;
            } finally {
                unLockApi();
            }

        }
        else
        {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in AddPreFilter");
            status = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE.getValue();
            return status;
        }
        return status;
    }

    /**
     * Sends the given pre-filters to the reader, in groups of four when there are more than four,
     * and then the singulation control if one is given.
     * @return result code
     */
    @Override
    public int AddPreFilter(int portNumber, PRE_FILTER[] preFilter, Antennas.SingulationControl singulationControl)
    {
        ASCIIProcessor.LOGGER.log(Level.INFO,"AddPreFilter Array");
        RFIDResults status = RFIDResults.RFID_API_UNKNOWN_ERROR;
        // RFD40 and RFD90 models take more than four filters, sent in groups. Any other model is
        // limited to four filters in a single command.
        if ((ASCIIHelper.capabilities.containsKey("MODEL_NAME")&&ASCIIHelper.capabilities.get("MODEL_NAME").contains("RFD40"))
        || (ASCIIHelper.capabilities.containsKey("MODEL_NAME")&&ASCIIHelper.capabilities.get("MODEL_NAME").contains("RFD90"))
        || preFilter.length <= 4) {
            if (lockApi()) {
                logError(RFIDResults.RFID_API_SUCCESS, "");
                try {
                    Command_SetSelectRecords selectRecord = new Command_SetSelectRecords();
                    int size = preFilter.length;
                    if (size > 4) {
                        PRE_FILTER[] tempPreFilter;
                        // Filters go out in groups of four. For ten filters the groups are 0, 1
                        // and 2, holding 4, 4 and 2 filters.
                        for (int start = 0; start < size; start += 4) {
                            int end = start + 4;
                            tempPreFilter = Arrays.copyOfRange(preFilter, start, Math.min(size, end));
                            // start is always a multiple of 4, so the integer division already
                            // gives the group number.
                            int x = (int) Math.ceil(start/4);
                            selectRecord.setGroupID((short)x);
                            // Each group is sent as a four-slot array. In a short final group the
                            // unused slots stay null.
                            selectRecord.SelectRecord = new Param_SelectRecord[4];
                            for (int i = 0; i < tempPreFilter.length; i++) {
                                selectRecord.SelectRecord[i] = createSelectRecord(tempPreFilter[i]);
                            }
                            prefilterCheck = true;
                            sendCommand(selectRecord);
                            RFIDResults rfidStatus = GetStatus("SetSelectRecords", null);
                            ASCIIProcessor.LOGGER.log(Level.INFO,rfidStatus.toString());
                            // Only the status of the last group is kept, so a failure in an
                            // earlier group is overwritten.
                            status = rfidStatus;
                        }
                    } else {
                        // The array has one slot more than the filters, and the last slot stays
                        // null.
                        selectRecord.SelectRecord = new Param_SelectRecord[size + 1];
                        for (int i = 0; i < size; i++) {
                            selectRecord.SelectRecord[i] = createSelectRecord(preFilter[i]);
                        }
                        prefilterCheck = true;
                        sendCommand(selectRecord);
                        RFIDResults rfidStatus = GetStatus("SetSelectRecords", null);
                        ASCIIProcessor.LOGGER.log(Level.INFO,rfidStatus.toString());
                        status = rfidStatus;
                    }
                    if(singulationControl != null)
                    {
                        sendCommand(GetCommandSingulationControl(singulationControl));
                    }

                    RFIDResults rs = RFIDResults.RFID_API_SUCCESS;
                    // A failed filter status is returned unless a singulation control was also
                    // given. In that case the SetQueryParams status is returned instead.
                    rs = status!=RFIDResults.RFID_API_SUCCESS?status:rs;
                    rs =  singulationControl!=null?GetStatus("SetQueryParams", null):rs;
                    return rs.getValue();

                } catch (IOException e) {
                    ASCIIProcessor.LOGGER.log(Level.WARNING,"IO Error occurred in fetching setselectrecords settings",e);
                    logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching setselectrecords settings");
                    status = RFIDResults.RFID_COMM_SEND_ERROR;
                    return status.getValue();
                } finally {
                    unLockApi();
                }
            } else {
                logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in AddPreFilter");
                status = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
                return status.getValue();
            }
        } else {
            status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
            logError(status, "Device does not support 32 prefilters ");
            return status.ordinal;
        }
    }
    
    @Override
    public
    RFIDResults DeleteAllPreFilters(int portNumber)
    {
        RFIDResults status = RFIDResults.RFID_API_UNKNOWN_ERROR;
        if (lockApi())
        {
            logError(RFIDResults.RFID_API_SUCCESS, "");
            try
            {
                Command_SetSelectRecords selectRecord = new Command_SetSelectRecords();
                // Sends a one-slot array with no record in it; this same command is sent when the
                // last filter is deleted.
                selectRecord.SelectRecord = new Param_SelectRecord[1];

                sendCommand(selectRecord);
                RFIDResults rfidStatus = GetStatus("SetSelectRecords", null);
                if (rfidStatus == RFIDResults.RFID_API_SUCCESS)
                {
                    // The shared flag is cleared only when the reader accepts the command.
                    prefilterCheck = false;
                }
                status = rfidStatus;
            }
            catch (IOException e)
            {
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending commands");
                status = RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                unLockApi();
            }
        }
        else
        {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in DeleteAllPreFilters");
            status = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        return status;
    }
    
    @Override
    public
    int DeletePreFilter(int portNumber, short antennaID, int filterID) 
    {
        int status = RFIDResults.RFID_API_UNKNOWN_ERROR.getValue();
        if (lockApi()) 
        {
            logError(RFIDResults.RFID_API_SUCCESS, "");
            try 
            {
                sendCommand(COMMAND_TYPE.COMMAND_SETSELECTRECORDS, CONFIG_TYPE.CURRENT);
                Command_SetSelectRecords selectRecord = new Command_SetSelectRecords();
                RFIDResults rfidStatus = GetStatus("SetSelectRecords", selectRecord);
                if (rfidStatus == RFIDResults.RFID_API_SUCCESS)
                {
                    // filterID is a position in the reader's current record list, so it must be
                    // below that list's length.
                    if (selectRecord.SelectRecord != null && filterID < selectRecord.SelectRecord.length) 
                    {
                        // Removing the only record sends the same empty one-slot command as
                        // DeleteAllPreFilters.
                        if (selectRecord.SelectRecord.length == 1) 
                        {
                            Command_SetSelectRecords setSelectRecord = new Command_SetSelectRecords();
                            setSelectRecord.SelectRecord = new Param_SelectRecord[1];

                            sendCommand(setSelectRecord);
                            RFIDResults rfidStatus1 = GetStatus("SetSelectRecords", null);
                            if (rfidStatus1 == RFIDResults.RFID_API_SUCCESS)
                            {
                                prefilterCheck = false;
                            }
                            status = rfidStatus1.getValue();
                        } 
                        else 
                        {
                            Command_SetSelectRecords setSelectRecord = new Command_SetSelectRecords();
                            ArrayList<Param_SelectRecord> arraylist = new ArrayList<Param_SelectRecord>();
                            Collections.addAll(arraylist, selectRecord.SelectRecord);
                            // Removing by position shifts later records down, which changes their
                            // IDs. For example, with records 0, 1 and 2, deleting 1 makes the old
                            // 2 become 1.
                            arraylist.remove(filterID);
                            arraylist.trimToSize();

                            setSelectRecord.SelectRecord = new Param_SelectRecord[selectRecord.SelectRecord.length-1];
                            arraylist.toArray(setSelectRecord.SelectRecord);
                            sendCommand(setSelectRecord);

                           RFIDResults rfidStatus1 = GetStatus("SetSelectRecords", null);
                            status = rfidStatus1.getValue();
                        }
                    }
                    else 
                    {
                        logError(RFIDResults.RFID_FILTER_INVALID_INDEX, "");
                        status = RFIDResults.RFID_FILTER_INVALID_INDEX.getValue();
                    }
                } 
                else 
                {
                    status = rfidStatus.getValue();
                }
            } 
            catch (IOException e) 
            {
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending commands");
                status = RFIDResults.RFID_COMM_SEND_ERROR.getValue();
            } 
            finally 
            {
                unLockApi();
            }
        }
        else 
        {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in DeletePreFilter");
            status = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE.getValue();
        }
        return status;
    }


    
    @Override
    public String GetErrorDescription(RFIDResults errCode) 
    {
        String desc = errCode.toString();
        return desc;
    }


    
    @Override
    public
    RFIDResults GetLastErrorInfo(int portNumber, ERROR_INFO errorInfo1)

    {
        // Returns an error when no error info has been recorded; the caller's object is left
        // untouched.
        if (errorInfo == null)
            return RFIDResults.RFID_API_UNKNOWN_ERROR;


        errorInfo1.vendorMessage = errorInfo.vendorMessage;
        errorInfo1.statusDesc = errorInfo.statusDesc;
        errorInfo1.rfidStatusCode = errorInfo.rfidStatusCode;
        errorInfo1.enumRfidStatusCode = errorInfo.enumRfidStatusCode;

        // The timestamp is copied field by field into the caller's existing errorTimeStamp, so
        // that object must already exist.
        errorInfo1.errorTimeStamp.Year = errorInfo.errorTimeStamp.Year;
        errorInfo1.errorTimeStamp.Month = errorInfo.errorTimeStamp.Month;
        errorInfo1.errorTimeStamp.Day = errorInfo.errorTimeStamp.Day;
        errorInfo1.errorTimeStamp.DayOfWeek = errorInfo.errorTimeStamp.DayOfWeek;
        errorInfo1.errorTimeStamp.Hour = errorInfo.errorTimeStamp.Hour;
        errorInfo1.errorTimeStamp.Minute = errorInfo.errorTimeStamp.Minute;
        errorInfo1.errorTimeStamp.Second = errorInfo.errorTimeStamp.Second;
        errorInfo1.errorTimeStamp.Milliseconds = errorInfo.errorTimeStamp.Milliseconds;

       return  RFIDResults.RFID_API_SUCCESS;
    }

    @Override
    public
    RFIDResults PurgeTags(int portNumber) 
    {
        RFIDResults status = RFIDResults.RFID_API_UNKNOWN_ERROR;
        if (lockApi()) 
        {
            try 
            {
                // Tag messages queued locally are dropped before the purge, so none from before
                // the purge are delivered afterwards.
                responseTagDataMessages.clear();
                sendCommand(new Command_PurgeTags());
                status = GetStatus("PurgeTags", null);
            }
            catch (IOException e)
            {
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending purgetag command");
                status = RFIDResults.RFID_COMM_SEND_ERROR;
            }
            finally {
                unLockApi();
            }
        }
        else 
        {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in PurgeTags");
            status = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
       return status;
    }

}
