package com.zebra.rfid.api3;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.Command_GetAllSupportedRegions;
import com.zebra.ASCII_SDK.Command_GetBatteryHealth;
import com.zebra.ASCII_SDK.Command_GetCapabilities;
import com.zebra.ASCII_SDK.Command_GetDeviceInfo;
import com.zebra.ASCII_SDK.Command_GetSupportedLinkprofiles;
import com.zebra.ASCII_SDK.Command_GetVersion;
import com.zebra.ASCII_SDK.Command_SetPowerState;
import com.zebra.ASCII_SDK.Command_UserFeedback;
import com.zebra.ASCII_SDK.ResponseMsg;
import com.zebra.ASCII_SDK.Response_TagData;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;

/*
 * This Class defines methods which are specific for communicating with the reader using ASCII protocol.
 * Overriding the ProtocolAbstract class methods.
 */

class ProtocolASCII extends ProtocolAbstract {
	/**
	 * Static, so it is shared by every instance. When set, a DPO-enabled or unknown-error access
	 * result re-sends the start/stop trigger command once and clears the flag.
	 */
	private static Boolean restoreTriggers = false;
	private TAG_DATA tag_data;
	/**
	 * Timeout in milliseconds used when restoring triggers after a failed access.
	 */
	private int accessTimeout = 5000;
	/**
	 * Bounded FIFO of tag-data responses, capacity 120000; the GetReadTag and GetReadTags methods
	 * take from the head, so each response is handed out once.
	 */
	private BlockingQueue<ResponseMsg> responseTagDataMessages = new ArrayBlockingQueue<ResponseMsg>(120000);
	// 1 means a single access operation, more than 1 an access sequence
	private int accessSeqInProgress = 1;

    @Override
    public RFIDResults SetReaderPowerState(int timeOutMs, READER_POWER_STATE powerState)
    {
        ASCIIProcessor.LOGGER.log(Level.INFO,"SetReaderPowerState");
        // Every API call holds the API lock while talking to the reader. The lock-failure return
        // sits before the try, so unLockApi in finally runs only when the lock was acquired,
        // including on IOException returns.
        if(!lockApi())
        {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetReaderPowerState");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults status=RFIDResults.RFID_API_SUCCESS;

        // Logs success with empty text first, so the logged result for this call starts as
        // success.
        logError(RFIDResults.RFID_API_SUCCESS,"" );
        try
        {
            Command_SetPowerState command=new Command_SetPowerState();
            // The state is sent as the enum ordinal, so reordering READER_POWER_STATE constants
            // changes the value the reader receives.
            int state = powerState.ordinal();
            command.setstate(state);
            sendCommand(command);
            status= GetStatus("SetPowerState",null);
            ASCIIProcessor.LOGGER.log(Level.INFO, "SetReaderPowerState results : " + status);
        }
        catch (IOException e)
        {
            ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending SetReaderPowerState command", e);
            logError(RFIDResults.RFID_COMM_SEND_ERROR,"IO Error occurred in sending SetReaderPowerState command");
            return RFIDResults.RFID_COMM_SEND_ERROR;
        }
        finally
        {
            unLockApi();
        }
        return status;
    }

    @Override
    public RFIDResults GetBatteryHealth(int timeOutMs, Integer[] batteryHealth)
    {
        ASCIIProcessor.LOGGER.log(Level.INFO,"GetBatteryHealth");
        if(!lockApi())
        {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in GetBatteryHealth");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults status=RFIDResults.RFID_API_SUCCESS;

        logError(RFIDResults.RFID_API_SUCCESS,"" );
        try
        {
            Command_GetBatteryHealth command=new Command_GetBatteryHealth();
            sendCommand(command);
            status= GetStatus("GetBatteryHealth",command);
            // The caller's array must have at least one element; it is written only on success
            // with a parsed response, otherwise left as passed.
            if(status == RFIDResults.RFID_API_SUCCESS && ASCIIHelper.response_readerBatteryHealth != null)
            	batteryHealth[0] = ASCIIHelper.response_readerBatteryHealth.BatteryHealth;
            ASCIIProcessor.LOGGER.log(Level.INFO, "GetReaderPowerState results : " + status);
        }
        catch (IOException e)
        {
            ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending  command", e);
            logError(RFIDResults.RFID_COMM_SEND_ERROR,"IO Error occurred in sending  command");
            return RFIDResults.RFID_COMM_SEND_ERROR;
        }
        finally
        {
            unLockApi();
        }
        return status;
    }
    
    @Override
    public RFIDResults SetUserFeedback(int timeOutMs, int profile)
    {
        ASCIIProcessor.LOGGER.log(Level.INFO,"SetUserFeedback " + timeOutMs);
        if(!lockApi())
        {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetUserFeedback");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults status=RFIDResults.RFID_API_SUCCESS;

        logError(RFIDResults.RFID_API_SUCCESS,"" );
        try
        {
            Command_UserFeedback command = new Command_UserFeedback();
            command.setprofile(profile);
            sendCommand(command);
            status= GetStatus("UserFeedback",null);
        }
        catch (IOException e)
        {
            ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending Reset command", e);
            logError(RFIDResults.RFID_COMM_SEND_ERROR,"IO Error occurred in sending SetUserFeedback command");
            return RFIDResults.RFID_COMM_SEND_ERROR;
        }
        finally
        {
            unLockApi();
        }
        ASCIIProcessor.LOGGER.log(Level.INFO, "SetUserFeedback result : " + status);
        return status;
    }
    
    @Override
    protected RFIDResults UpdateReaderCaps(int timeoutMs, ReaderCapabilities capabilities)
    {
        ASCIIProcessor.LOGGER.log(Level.INFO,"UpdateReaderCaps");
    	return getLinkProfilesCaps(capabilities, false);    	
    }
    
    @Override
    protected RFIDResults GetReaderCaps(int timeoutMs, ReaderCapabilities capabilities)
    {
        ASCIIProcessor.LOGGER.log(Level.INFO,"GetReaderCaps");

        if(!lockApi())
        {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in GetReaderCaps");

            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults status=RFIDResults.RFID_API_SUCCESS;

        logError(RFIDResults.RFID_API_SUCCESS,"" );
        try
        {
        	// Each helper collection is cleared just before its command is sent, so results from
        	// an earlier call cannot mix with this one. All three commands go out before one
        	// GetStatus, whose result decides whether the region list is built.
        	ASCIIHelper.supportedRegions.clear();
            Command_GetAllSupportedRegions command=new Command_GetAllSupportedRegions();
            sendCommand(command);
            ASCIIHelper.capabilities.clear();
            Command_GetCapabilities command_capability=new Command_GetCapabilities();
            sendCommand(command_capability);
            ASCIIHelper.linkedProfiles.clear();
            Command_GetSupportedLinkprofiles commandGetLinkProfiles = new Command_GetSupportedLinkprofiles();
            sendCommand(commandGetLinkProfiles);
            status= GetStatus("GetAllSupportedRegions",null);
            ASCIIProcessor.LOGGER.log(Level.INFO, "GetAllSupportedRegions results : " + status );
            if(status == RFIDResults.RFID_API_SUCCESS )
            {
            	capabilities.SupportedRegions.m_SupportedRegions = new ArrayList<RegionInfo>();
            	// The TreeMap copy sorts regions by code, so the list order does not depend on the
            	// helper map's order.
            	Map<String, String> treemap = new TreeMap<String, String>(ASCIIHelper.supportedRegions);
            	for(Map.Entry<String, String> iter : treemap.entrySet())
                {
            		RegionInfo regionInfo= new RegionInfo();
                	regionInfo.m_sRegionCode = iter.getKey();
                	regionInfo.m_sName = iter.getValue();
                	capabilities.SupportedRegions.m_SupportedRegions.add(regionInfo);
                }       	
            }   
            
            // These fixed values are set whatever the region status was.
            capabilities.m_nNumAntennaSupported = 1;
            capabilities.m_bIsBlockEraseSupported = true;
            capabilities.m_bIsBlockPermalockSupported = true;
            capabilities.m_bIsBlockWriteSupported = true;
            capabilities.m_bIsTagLocationingSupported = true;
            if(status  == RFIDResults.RFID_API_SUCCESS)
            {
	            // Link profiles are queried only after the region query succeeded;
	            // UpdateReaderCaps calls the same method with false and without taking the lock.
	            status = getLinkProfilesCaps(capabilities, true);
	            ASCIIProcessor.LOGGER.log(Level.INFO, "getLinkProfilesCaps results : " + status);
            }
            if (status == RFIDResults.RFID_API_SUCCESS)
            {
            	try
                {
                    Command_GetVersion commandGetVersion = new Command_GetVersion();
                    ASCIIHelper.deviceVersionResponse.clear();
                    sendCommand(commandGetVersion);
                    status = GetStatus("GetVersion", null);  
                    if (status  == RFIDResults.RFID_API_SUCCESS )
                    {
                    	// Keys are visited in sorted order: CRIMAN_DEVICE, GENX_DEVICE,
                    	// RFID_DEVICE. When several are present, the last one wins, so the
                    	// RFID_DEVICE value overrides the others.
                    	Map<String, String> treemap = new TreeMap<String, String>(ASCIIHelper.deviceVersionResponse);
                    	for(Map.Entry<String, String> iter : treemap.entrySet())
                        {
                    		
                    		if(iter.getKey().equals("CRIMAN_DEVICE"))
                    			capabilities.m_sFirwareVersion = iter.getValue();
                    		else if(iter.getKey().equals("GENX_DEVICE"))
                    			capabilities.m_sFirwareVersion = iter.getValue();
                    		else if(iter.getKey().equals("RFID_DEVICE"))
                    			capabilities.m_sFirwareVersion = iter.getValue();
                        }   
                    }                
                }
                catch (IOException e)
                {
                    // Returning here still runs the outer finally, so the lock is released.
                    logError(RFIDResults.RFID_COMM_SEND_ERROR,"IO Error occurred in sending getVersion command");
                    return RFIDResults.RFID_COMM_SEND_ERROR;
                }
                ASCIIProcessor.LOGGER.log(Level.INFO, "Command_GetVersion results : " + status);
            }
        }
        catch (IOException e)
        {
            ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending GetAllSupportedRegions command", e);
            logError(RFIDResults.RFID_COMM_SEND_ERROR,"IO Error occurred in sending GetAllSupportedRegions command");
            return RFIDResults.RFID_COMM_SEND_ERROR;
        }
        finally
        {
            unLockApi();
        }
        return status;
    }

    @Override
    protected int AllocateTag(int timeOutMs)
    {
        ASCIIProcessor.LOGGER.log(Level.INFO,"AllocateTag");
        // One TAG_DATA per instance; the handle returned is always 1.
        tag_data = new TAG_DATA();
        return 1;
    }

    @Override
    protected RFIDResults DeallocateTag(int timeoutMs, int lHandle)
    {
        ASCIIProcessor.LOGGER.log(Level.INFO,"DeallocateTag");
        tag_data = null;
        return null;
    }

    @Override
    public RFIDResults GetReadTag(int timeoutMs, TagData tagData, int lHandle, boolean withAccess)
    {
        ASCIIProcessor.LOGGER.log(Level.INFO,"GetReadTag");
        // At most one queued response is consumed per call; RFID_NO_READ_TAGS only when the queue
        // is empty.
        if(!responseTagDataMessages.isEmpty())
        {
            try {
                ResponseMsg responseMsg = responseTagDataMessages.take();
                ConvertTagDataToAPIType(responseMsg, tagData, 0, withAccess);
                    
            } catch (InterruptedException e) {
                ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
            }

            return RFIDResults.RFID_API_SUCCESS;
        }
        else
            return RFIDResults.RFID_NO_READ_TAGS;
    }
    
    @Override
    public int GetReadTags(int timeoutMs, TAG_DATA[] tagData, int lHandle, boolean withAccess, TagData[] tagDataOP)
    {
        int qty = 0;
        ASCIIProcessor.LOGGER.log(Level.INFO,"GetReadTags");
        // lHandle is used as the maximum number of tags to hand out, not as a handle.
        if(responseTagDataMessages.size() > lHandle)
        {
            qty = lHandle;
        }
        else
        {
            qty = responseTagDataMessages.size();
        }

        // The caller's array must hold at least lHandle entries, even when fewer tags are queued;
        // otherwise nothing is taken and 0 is returned.
        if(qty == 0 || tagDataOP.length < lHandle)
            return 0;   // No Tags to read
        
        
        for(int nI = 0; nI < qty; nI++) {

            try
            {
                ResponseMsg responseMsg = responseTagDataMessages.take();
                ConvertTagDataToAPIType(responseMsg, tagDataOP[nI], 0, withAccess);

            }
            catch (InterruptedException e)
            {
                ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
            }

        }
        return qty;
    }

    @Override
    protected TagData[] GetReadTags(int timeoutMs, TAG_DATA[] tagData, int lHandle, boolean withAccess)
    {
        ASCIIProcessor.LOGGER.log(Level.INFO,"GetReadTags");
        TagData[] tagDataOPArr = null;
        int qty = 0;
        // An empty queue returns null, not an empty array.
        if(!responseTagDataMessages.isEmpty())
        {
        	// Snapshot of the mode. 1 gives one TagData per queued response, capped by lHandle;
        	// above 1 the responses are expanded per access operation; below 1 neither branch runs
        	// and null is returned.
        	int accessAction = accessSeqInProgress;
        	// qty is the smaller of the queue size and lHandle; with 50 queued and lHandle 20, qty
        	// is 20 and 30 stay queued.
        	if(responseTagDataMessages.size() > lHandle)
            {
                qty = lHandle;
            }
            else
            {
                qty = responseTagDataMessages.size();
            }

            if(accessAction == 1)
            {
            	tagDataOPArr = new TagData[qty];
            	for(int nI = 0; nI < qty; nI++) {
                    tagDataOPArr[nI] = new TagData();
                    try {
                        ResponseMsg responseMsg = responseTagDataMessages.take();
                        ConvertTagDataToAPIType(responseMsg, tagDataOPArr[nI], 0, withAccess);
                    } catch (InterruptedException e) {
                        ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                    }

                }
            }
            else if(accessAction > 1)            
            {
            	/*arrayList is used because
            	 * for access sequences such as Read-Read or Read-Write or so,
            	 * the intermediate responses are added as tags.
            	 * the array size is not constant. so using ArrayList
            	 */
            	List<TagData> tagArrayList = new ArrayList<TagData>(1);
                int tagCount = 0;
                ResponseMsg responseMsg = null;
				// Unlike single-access mode, this loop ignores lHandle and drains the whole queue.
				// Each access operation in a response becomes its own entry; for example, two
				// responses with two operations each give four TagData.
				do {
	                try {
	                	if(!responseTagDataMessages.isEmpty())
	                		responseMsg = responseTagDataMessages.take();
	                	else
	                		responseMsg = null;
	                    
	                } catch (InterruptedException e) {
	                    ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
	                }
					
	                // In a do-while, continue jumps to the loop condition. A null message (queue
	                // empty) ends the loop, while a response with no access operations is skipped
	                // and the next one is taken.
	                if(responseMsg == null || (((Response_TagData)responseMsg).tagAcessOprations) == null)
	                	continue;
	                
	                int count = 0;
					while(count < ((Response_TagData)responseMsg).tagAcessOprations.length)
					{
						tagArrayList.add(new TagData());
						// count picks the access operation inside the response. tagCount is the
						// index in the flat list, always the entry just added.
						ConvertTagDataToAPIType(responseMsg, tagArrayList.get(tagCount), count, withAccess);
						tagCount++;
						count++;
					}
				} while (responseMsg != null);
				tagDataOPArr = tagArrayList.toArray(new TagData[tagArrayList.size()]);
            }

        }
        if(tagDataOPArr != null)
            ASCIIProcessor.LOGGER.log(Level.INFO, "GetReadTags tagData : " + tagDataOPArr.length);
        return tagDataOPArr;
    }

	@Override
	protected RFIDResults GetDeviceStatus(int timeoutMs, boolean isBatteryRequired, boolean isWifiRequired,
            boolean isActiveProfileRequired) {
		ASCIIProcessor.LOGGER.log(Level.INFO,"GetDeviceStatus");
		if (!lockApi()) {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in GetDeviceStatus");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
		logError(RFIDResults.RFID_API_SUCCESS, "");
		try {
			Command_GetDeviceInfo command = new Command_GetDeviceInfo();
            // Only true flags are set; false leaves the command's own default.
            if (isBatteryRequired)
                command.setbattery(isBatteryRequired);
            if (isWifiRequired)
                command.setpower(isWifiRequired);
            if (isActiveProfileRequired)
                command.settemperature(isActiveProfileRequired);
            
            sendCommand(command);
            // Success here means only that the command was sent; no response status is read.
            return RFIDResults.RFID_API_SUCCESS;
        } catch (IOException e) {
            ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending GetDeviceInfo command", e);
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending GetDeviceInfo command");
            return RFIDResults.RFID_COMM_SEND_ERROR;
        } finally {
            unLockApi();
        }
	}
	
	@Override
    protected RFIDResults GetDeviceStatus(DeviceStatus deviceStatus)
	{
		// This overload is not supported over the ASCII protocol.
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}
	@Override
    protected RFIDResults GetDeviceStatus(int timeoutMs, boolean isBatteryRequired, boolean isWifiRequired, boolean isActiveProfileRequired, boolean isCradleStatusRequired)
	{
		ASCIIProcessor.LOGGER.log(Level.INFO,"GetDeviceStatus");
		if (!lockApi()) {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in GetDeviceStatus");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
		logError(RFIDResults.RFID_API_SUCCESS, "");
		try {
			Command_GetDeviceInfo command = new Command_GetDeviceInfo();
            if (isBatteryRequired)
                command.setbattery(isBatteryRequired);
            if (isWifiRequired)
                command.setpower(isWifiRequired);
            if (isActiveProfileRequired)
                command.settemperature(isActiveProfileRequired);
            if (isCradleStatusRequired)
                command.setCradleStatus(isCradleStatusRequired);
            
            sendCommand(command);
            return RFIDResults.RFID_API_SUCCESS;
        } catch (IOException e) {
            ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending GetDeviceInfo command", e);
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending GetDeviceInfo command");
            return RFIDResults.RFID_COMM_SEND_ERROR;
        } finally {
            unLockApi();
        }
	}

    @Override
    protected RFIDResults C1G2AccessOperation(int timeoutMs, AccessFilter tagAccessFilter, AccessOperationParams tagAccessParam, AntennaInfo antennaInfo, TagData tagData, TAG_DATA tagAccessData, int nStopOperation, boolean forDeallocate, boolean realTimeReporting, int batchQty, boolean mode)
    {
    	ASCIIProcessor.LOGGER.log(Level.INFO,"C1G2AccessOperation");
        if(!lockApi())
        {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in C1G2AccessOperation");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults status=RFIDResults.RFID_API_SUCCESS;

        logError(RFIDResults.RFID_API_SUCCESS,"" );
        // No IOException is caught here; finally still releases the lock. Only write and kill
        // codes are dispatched in this overload.
        try
        {
                logError(RFIDResults.RFID_API_SUCCESS,"" );
                if(tagAccessParam.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_WRITE)
                {
                    status = C1G2AccessWrite(timeoutMs, tagAccessFilter, tagAccessParam, antennaInfo, tagData, tagAccessData, nStopOperation, forDeallocate, realTimeReporting, batchQty, mode);
                }
                else if(tagAccessParam.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_KILL)
                {
                	C1G2AccessKill(timeoutMs, tagAccessParam, tagAccessFilter, antennaInfo, tagData, tagAccessData, nStopOperation, forDeallocate, realTimeReporting, batchQty);
                }
        }
        finally
        {
            unLockApi();
        }

        return status;
    }
    
    @Override
    protected RFIDResults C1G2AccessOperation(int timeoutMs, String hostName, AccessOperationParams tagAccessParam, AccessFilter tagAccessFilter, AntennaInfo antennaInfo, TriggerInfo tagTriggerInfo, TagData tagData, TAG_DATA tagAccessData, int nStopOperation, boolean forDeallocate, boolean realTimeReporting, boolean mode)
    {
    	ASCIIProcessor.LOGGER.log(Level.INFO,"C1G2AccessOperation");
        if(!lockApi())
        {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in C1G2AccessOperation");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }

        logError(RFIDResults.RFID_API_SUCCESS,"" );
        RFIDResults accessOperationResult;
        try
        {
            RFIDResults accessFilterStatus = RFIDResults.RFID_API_SUCCESS;
            logError(RFIDResults.RFID_API_SUCCESS,"" );
            // Reset to single-access mode so GetReadTags returns one TagData per response unless
            // this call switches to a sequence.
            accessSeqInProgress = 1;
            if(tagAccessFilter != null)
                accessFilterStatus = sendAccessFilter(tagAccessFilter);
            // A null filter counts as success; a failed filter skips every single operation below.
            accessOperationResult = accessFilterStatus;
            if(accessOperationResult == RFIDResults.RFID_API_SUCCESS && tagAccessParam != null)
            {
            	// The code matches at most one of these branches. The filter result is passed in,
            	// and the operation's result replaces it.
            	if(tagAccessParam.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ)
            		accessOperationResult = C1G2AccessRead(timeoutMs, hostName, tagAccessParam, tagAccessFilter, antennaInfo, tagTriggerInfo, tagData, tagAccessData, nStopOperation, forDeallocate, accessOperationResult, realTimeReporting, mode);
            	if(tagAccessParam.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_WRITE)
            		accessOperationResult = C1G2AccessWrite(timeoutMs, hostName, tagAccessParam, tagAccessFilter, antennaInfo, tagTriggerInfo, tagData, tagAccessData, nStopOperation, forDeallocate, accessOperationResult, realTimeReporting, mode);
            	if(tagAccessParam.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_LOCK)
            		accessOperationResult = C1G2AccessLock(timeoutMs, hostName, tagAccessParam, tagAccessFilter, antennaInfo, tagTriggerInfo, tagData, tagAccessData, nStopOperation, forDeallocate, accessOperationResult, realTimeReporting, mode);
            	if(tagAccessParam.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_KILL)
            		accessOperationResult = C1G2AccessKill(timeoutMs, hostName, tagAccessParam, tagAccessFilter, antennaInfo, tagTriggerInfo, tagData, tagAccessData, nStopOperation, forDeallocate, accessOperationResult, realTimeReporting, mode);
            	if(tagAccessParam.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_ERASE)
            		accessOperationResult = C1G2AccessBlockErase(timeoutMs, hostName, tagAccessParam, tagAccessFilter, antennaInfo, tagTriggerInfo, tagData, tagAccessData, nStopOperation, forDeallocate, accessOperationResult, realTimeReporting, mode);
            	if(tagAccessParam.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_WRITE)
            		accessOperationResult = C1G2AccessBlockWrite(timeoutMs, hostName, tagAccessParam, tagAccessFilter, antennaInfo, tagTriggerInfo, tagData, tagAccessData, nStopOperation, forDeallocate, accessOperationResult, realTimeReporting, mode);
            	if(tagAccessParam.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_PERMALOCK)
            		accessOperationResult = C1G2AccessBlockPermalock(timeoutMs, hostName, tagAccessParam, tagAccessFilter, antennaInfo, tagTriggerInfo, tagData, tagAccessData, nStopOperation, forDeallocate, accessOperationResult, realTimeReporting, mode);
            }
            
            // an access sequence is carried out by C1G2AccessSequence
            if(tagAccessParam != null && tagAccessParam.isPerformingAccessSequence)
            {
            	// The sequence gets the result so far, and its own result replaces it.
            	accessOperationResult = C1G2AccessSequence(timeoutMs, hostName,
    					tagAccessParam, tagAccessFilter, antennaInfo, tagTriggerInfo,
    					tagData, tagAccessData, nStopOperation, forDeallocate,
    					accessOperationResult);
            }
            // Triggers are restored only for these two results, and the flag is cleared before
            // sending so this happens once.
            if((accessOperationResult == RFIDResults.RFID_ACCESS_DPO_ENABLED_ERROR || accessOperationResult == RFIDResults.RFID_API_UNKNOWN_ERROR) && restoreTriggers)
            {
            	restoreTriggers = false;
            	sendStartStopTriggerCommand(true, accessTimeout);
            }
            ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessOperation accessOperationResult : " + accessOperationResult);
        }
        finally
        {
            unLockApi();
        }
        return accessOperationResult;
    }
}
