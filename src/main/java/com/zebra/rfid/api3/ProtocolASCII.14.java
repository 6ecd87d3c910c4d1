package com.zebra.rfid.api3;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.ASCIIUtil;
import com.zebra.ASCII_SDK.Command_Kill;
import com.zebra.ASCII_SDK.Command_Lock;
import com.zebra.ASCII_SDK.Command_SetStopTrigger;
import com.zebra.ASCII_SDK.Command_Write;
import com.zebra.ASCII_SDK.Command_abort;
import com.zebra.ASCII_SDK.ENUM_MEMORY_BANK;
import com.zebra.ASCII_SDK.Param_AccessConfig;
import com.zebra.ASCII_SDK.ResponseMsg;
import com.zebra.ASCII_SDK.Response_TagData;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

class ProtocolASCII extends ProtocolAbstract
{
    /**
     * Holds the per-tag responses for the current access command. It is static, so it is shared by
     * all instances and bounded to 10 entries. These methods clear it before each send and drain
     * it afterwards.
     */
    protected static BlockingQueue<ResponseMsg> singleAccessResponseMsg = new ArrayBlockingQueue<ResponseMsg>(10);
    /**
     * Each flag is true only while a write, lock or kill waits for tag responses. Each method
     * resets its flag before returning.
     */
    protected static boolean syncWriteWait = false;
    protected static boolean syncLockWait = false;
    protected static boolean syncKillWait = false;
    private static Command_SetStopTrigger setStopTrigger = new Command_SetStopTrigger();
    private static boolean prefilterCheck = false;
    /**
     * Timeout in milliseconds passed to the trigger commands of tag-specific writes, locks and
     * kills.
     */
    private int accessTimeout = 5000;
    /**
     * Unbounded queue of events. Here it only receives INVENTORY_STOP_EVENT when an internal write
     * run ends.
     */
    private BlockingQueue<Object> responseEvent = new LinkedBlockingQueue<Object>();
    private boolean internalAccessOperation = false;
    private boolean firstStartEvent = false;
    private boolean lock = false;

    /**
     * Writes tag memory. With no access filter and a non-empty tagID, it filters on the tag,
     * optionally prefilters, runs a trigger and checks each response against the tag ID. It
     * resumes after partial writes.
     */
    private RFIDResults C1G2AccessWrite(int antennaID, String tagID, AccessOperationParams accessOperationParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, TAG_DATA pOpStatus, int timeout, boolean selectTrue, RFIDResults rfidResults, boolean prefilter, boolean fullTagMatch)
    {
        // tagID must be non-null. An empty tagID skips the filter and trigger setup, and the
        // command goes out without criteria.
        if (accessFilter == null && !tagID.isEmpty()) {
            syncWriteWait = false;
            boolean retriesEnable = false;
            String strcheckTagId = tagID;
            if (accessOperationParams.m_WriteAccessParams.getMemoryBank() == MEMORY_BANK.MEMORY_BANK_EPC && prefilter
                    && fullTagMatch) {
                // For a full-match EPC write, filter on the tag's TID, because the EPC is about to
                // change. If the TID read returns null, fall back to the EPC and disable retries.
                strcheckTagId = ReadAccessTID(tagID);
                retriesEnable=true;
                if (strcheckTagId == null)
                {
                    retriesEnable = false;
                    strcheckTagId = tagID;
                }
            }
                rfidResults = sendAccessFilter(strcheckTagId, retriesEnable);
                if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                    if (prefilter)
                        rfidResults = setAccessPrefilter(strcheckTagId, true, retriesEnable);
                    if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                        // A normal call starts the trigger. While internalAccessOperation is still
                        // set, only the stop trigger is re-sent and its status read.
                        if (!internalAccessOperation)
                            rfidResults = sendStartStopTriggerCommand(false, accessTimeout);
                        else {
                            sendStopTriggerCommand(false, accessTimeout);
                            rfidResults = GetStatus("SetStopTrigger", null);
                        }
                    }
                    // Set once the access filter succeeds, even if the prefilter or trigger step
                    // then failed. The final reset before return clears it.
                    syncWriteWait = true;
                    internalAccessOperation=false;
                }
            }

        if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
            Command_Write writeCommand = new Command_Write();
            ENUM_MEMORY_BANK memoryBank = MemoryMatch(accessOperationParams.m_WriteAccessParams.getMemoryBank().toString());
            if (memoryBank != null)
                writeCommand.setBank(memoryBank);
            if (accessOperationParams.m_WriteAccessParams != null) {
                int currOffset = accessOperationParams.m_WriteAccessParams.getOffset();
                String writeData = accessOperationParams.m_WriteAccessParams.getStringWriteData();
                int writeWordCount = accessOperationParams.m_WriteAccessParams.getWriteDataLength();
                rfidResults = RFIDResults.RFID_API_UNKNOWN_ERROR;
                Boolean writeResponseReceived = false;
                int p1Retries = accessOperationParams.m_WriteAccessParams.getWriteRetries();
                boolean p1RetriesEnable = false;
                boolean p1RetriesExecuted = false;
                boolean isEpcTag = false;
                int writeDataOffset = 0;
                // Without a tag-specific wait set up, there is no response to check against, so
                // only one attempt is made.
                if (!syncWriteWait)
                    p1Retries = 1;
                // More than one attempt marks this as an internal access operation. It is cleared
                // at the stop step after the loop.
                if (p1Retries > 1){
                    internalAccessOperation = true;
                    firstStartEvent = true;
                }
                // EPC writes that are prefiltered on the EPC itself, rather than on a full match,
                // change the very ID being filtered on. isEpcTag makes the retry path rebuild the
                // filter after each partial write.
                if (accessOperationParams.m_WriteAccessParams.getMemoryBank() == MEMORY_BANK.MEMORY_BANK_EPC
                        && prefilter && !fullTagMatch)
                    isEpcTag = true;
                // Runs until success or until the attempts run out. p1Retries can grow inside the
                // loop at the EPC retry steps, so the bound is not fixed on entry.
                for (int i = 0; i < p1Retries && rfidResults != RFIDResults.RFID_API_SUCCESS; i++) {
                    ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessWrite retry "+i+", tagId = "+tagID+", accessTimeout = "+accessTimeout);
                    // Only the unwritten remainder is re-sent. With writeData "AAAABBBBCCCC" and
                    // writeDataOffset 4, the bytes come from "BBBBCCCC".
                    byte[] writeDataBytes = (byte[]) ASCIIUtil.ParseArrayFromString(writeData.substring(writeDataOffset), "byteArray", "HEX");
                    writeCommand.setData(writeDataBytes);
                    writeCommand.setOffset((short) currOffset);
                    writeCommand.setPassword(accessOperationParams.m_WriteAccessParams.getAccessPassword());
                    // Criteria index 1 ties the command to the access filter set up earlier in the
                    // method.
                    if (accessFilter != null || !tagID.isEmpty())
                        writeCommand.setCriteriaIndex((short) 1);
//            specific tag write
                    singleAccessResponseMsg.clear();
                    try
                    {
                        // doSelect follows the static prefilterCheck, which these methods only
                        // read.
                        Param_AccessConfig paramObj = new Param_AccessConfig();
                        if (prefilterCheck)
                            paramObj.setDoSelect(true);
                        else
                            paramObj.setDoSelect(false);
                        writeCommand.AccessConfig = paramObj;
                        sendCommand(writeCommand);
                    }catch (IOException e) {
                        syncWriteWait = false;
                        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending write command", e);
                        ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                    }

                    // The status read decides the outcome even when sending threw, so a send
                    // failure shows up here.
                    rfidResults = GetStatus("Write", null);
                    if(rfidResults != RFIDResults.RFID_API_SUCCESS){
                        syncWriteWait = false;
                    }
                    if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                        if (accessFilter == null && !tagID.isEmpty()) {
                            long startTime = System.currentTimeMillis();
                            // After the stop event, an empty queue means no tag answered, which is
                            // reported as a timeout.
                            waitForStopEvent();
                            if(singleAccessResponseMsg.isEmpty()){
                                rfidResults = RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED;
                                logError(RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED,"TIME OUT");
                            }
                            if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                                while (!singleAccessResponseMsg.isEmpty()) {
                                    try {
                                        ResponseMsg msg = singleAccessResponseMsg.take();
                                        ConvertTagDataToAPIType(msg, tagData, 0, selectTrue);
                                        tagData.m_nMemoryBankDataOffset = accessOperationParams.m_WriteAccessParams.getOffset();
                                    }
                                    catch (InterruptedException e) {
                                        ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching write response data", e);
                                        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
                                    }
                                    // The IDs match when one is a prefix of the other, ignoring
                                    // case, so a longer or shorter reported EPC still counts. An
                                    // empty reported ID matches any tagID by this rule.
                                    if(tagData.getTagID().length() > tagID.length()){
                                        writeResponseReceived = tagData.getTagID().equalsIgnoreCase(tagID) ||
                                                tagData.getTagID().substring(0, tagID.length()).equalsIgnoreCase(tagID);
                                    }
                                    else{
                                        writeResponseReceived = tagData.getTagID().equalsIgnoreCase(tagID) ||
                                                tagID.substring(0, tagData.getTagID().length()).equalsIgnoreCase(tagData.getTagID());
                                    }
                                    if(writeResponseReceived){
                                        Boolean checkTagId = false;
                                        if(tagID.length() >= tagData.getTagID().length()){
                                            checkTagId = tagID.substring(0, tagData.getTagID().length()).equalsIgnoreCase(tagData.getTagID());
                                        }
                                        else {
                                            checkTagId = tagData.getTagID().substring(0, tagID.length()).equalsIgnoreCase(tagID);
                                        }
                                        // Success needs all of the remaining words written, a
                                        // matching ID and ACCESS_SUCCESS. writeWordCount shrinks
                                        // as earlier attempts write part of the data.
                                        if (tagData.m_nNumWordsWritten == writeWordCount && (tagData.m_sTagID.equalsIgnoreCase(tagID) || checkTagId)
                                                && tagData.m_eOpStatus.equals(ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)) {
                                            rfidResults = RFIDResults.RFID_API_SUCCESS;
                                        } else {
                                            rfidResults = RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED;
                                            if (tagData.m_eOpStatus != null)
                                                logError(RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED, tagData.m_eOpStatus.toString().replaceAll("_", " ").toLowerCase());
                                        }
                                    }
                                    else{
                                        writeResponseReceived = false;
                                        ASCIIProcessor.LOGGER.log(Level.INFO,"C1G2AccessWrite tag ID mismatch : "+tagData.getTagID()+" "+tagID);
                                        rfidResults = RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED;
                                        logError(RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED,"TIME OUT");
                                    }
                                    if(rfidResults == RFIDResults.RFID_API_SUCCESS)
                                        break;
                                } // while

                                // On failure, resume after the words the tag reports as written.
                                // The offset counts words and writeDataOffset counts hex
                                // characters, 4 per word. For example, 3 words written advance
                                // currOffset by 3 and writeDataOffset by 12.
                                if(rfidResults != RFIDResults.RFID_API_SUCCESS && p1Retries >= 1){
                                    currOffset += tagData.m_nNumWordsWritten;
                                    writeDataOffset += tagData.m_nNumWordsWritten*4;
                                    ASCIIProcessor.LOGGER.log(Level.INFO,"C1G2AccessWrite EPC update, isEpcTag = "+isEpcTag+", tagId = "+tagData.getTagID());
                                    // a partial EPC write changed the tag ID, so filter on the updated ID
                                    if(isEpcTag){
                                        // The first partial EPC write grants exactly one extra
                                        // attempt. p1RetriesEnable keeps later partial writes from
                                        // adding more.
                                        if(!p1RetriesEnable){
                                            p1Retries++;
                                            p1RetriesEnable = true;
                                        }
                                        // The filter ID after a partial EPC write is the newly
                                        // written prefix plus the unwritten rest of the old ID.
                                        // For example, writeData "1111222233334444", tagID
                                        // "AAAABBBBCCCCDDDD" and 2 words written give
                                        // writeDataOffset 8 and "11112222CCCCDDDD".
                                        String updTagId = writeData.substring(0, writeDataOffset);
                                        if(writeDataOffset < tagID.length())
                                            updTagId += tagID.substring(writeDataOffset, tagID.length()); ;
                                        tagID = updTagId;
                                        sendAccessFilter(tagID, false);
                                        setAccessPrefilterRetry(tagID, false);
                                    }
                                }
                                if(p1Retries >= 1)
                                    writeWordCount -= tagData.m_nNumWordsWritten;
                            }
                            else if(rfidResults == RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED){
                                ASCIIProcessor.LOGGER.log(Level.INFO,"C1G2AccessWrite +1 Mode , p1RetriesEnable = "+p1RetriesEnable+", tagID = "+tagID+", p1RetriesExecuted = "+p1RetriesExecuted);
                                // "+1 mode" runs at most once per call, guarded by
                                // p1RetriesExecuted, and only after a partial EPC write has
                                // enabled the extra attempt. It skips one more word, refilters on
                                // the resulting ID and grants another attempt.
                                if(p1RetriesEnable && isEpcTag && !p1RetriesExecuted){
                                    currOffset++;
                                    writeDataOffset += 4;
                                    String updTagId = writeData.substring(0, writeDataOffset);
                                    if(writeDataOffset < tagID.length())
                                        updTagId += tagID.substring(writeDataOffset, tagID.length()); ;
                                    sendAccessFilter(updTagId, false);
                                    setAccessPrefilterRetry(updTagId, false);
                                    p1Retries++;
                                    if(p1Retries >= 1)
                                        writeWordCount--;
                                    tagID = updTagId;
                                    p1RetriesExecuted = true;
                                }
                                writeResponseReceived = false;
                            }
                        }
                    }

                }   // p1Retries
//                execute stop if started in prefilter mode
                if (accessFilter == null && !tagID.isEmpty()) {
                    // Ends an internal multi-attempt run by posting a stop event and clearing both
                    // flags, so the next call takes the full start/stop trigger path.
                    if(internalAccessOperation){
                        internalAccessOperation = false;
                        firstStartEvent = false;
                        try {
                            responseEvent.put(RFID_EVENT_TYPE.INVENTORY_STOP_EVENT);
                        } catch (InterruptedException e) {
                            ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
                        }
                    }
                    RestoreTriggers();
                    if (prefilter)
                        setAccessPrefilter(tagID, false,false);
                    // A tag-specific write counts as failed unless some queued response matched
                    // the tag ID, whatever rfidResults says.
                    if(!writeResponseReceived){
                        ASCIIProcessor.LOGGER.log(Level.INFO,"C1G2AccessWrite !writeResponseReceived : "+rfidResults);
                        rfidResults = RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED;
                    }
                }
            }
        }// RFIDResults.RFID_API_SUCCESS
        // Every exit path clears the write-wait flag.
        syncWriteWait = false;
        ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessWrite result : "+rfidResults);
        return rfidResults;
    }

    /**
     * Locks a tag.
     * @param antennaID unused in ASCII mode.
     * @param tagID ID of the tag to be locked.
     * @param accessOperationParams Contains request parameters. i.e. the lock and password parameters.
     * @param accessFilter Access operation filter.
     * @param rfidResults Value indicating the status of this operation.
     * @param prefilter Configuration value indicating whether to prefilter this operation.
     * @return RFID_API_SUCCESS if operation was successful.
     * Others error code
     */
    private RFIDResults C1G2AccessLock(int antennaID, String tagID, AccessOperationParams accessOperationParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, TAG_DATA pOpStatus, int timeout, boolean selectTrue, RFIDResults rfidResults, boolean prefilter, boolean fullTagMatch) {
        // Filter and trigger setup happens only for a tag-specific lock. syncLockWait is set even
        // if that setup failed.
        if(accessFilter == null && !tagID.isEmpty()) {
            rfidResults = sendAccessFilter(tagID, false);
            if(rfidResults == RFIDResults.RFID_API_SUCCESS) {
                if (prefilter)
                    rfidResults = setAccessPrefilter(tagID, true, false);
            }
            if(rfidResults == RFIDResults.RFID_API_SUCCESS) {
                rfidResults = sendStartStopTriggerCommand(false, accessTimeout);
            }
            syncLockWait = true;
        }
        if(rfidResults == RFIDResults.RFID_API_SUCCESS)
        {
            Command_Lock lockCommand = new Command_Lock();
            if(accessOperationParams.m_LockAccessParams!=null)
            {
                lockCommand.setPassword(accessOperationParams.m_LockAccessParams.getAccessPassword());
                if(accessFilter != null || !tagID.isEmpty())
                    lockCommand.setCriteriaIndex((short)1);
                LockMatch(lockCommand,accessOperationParams.m_LockAccessParams);
                singleAccessResponseMsg.clear();
                try
                {
                    Param_AccessConfig paramObj = new Param_AccessConfig();
                    if(prefilterCheck)
                        paramObj.setDoSelect(true);
                    else
                        paramObj.setDoSelect(false);
                    lockCommand.AccessConfig = paramObj;
                    sendCommand(lockCommand);
                } catch (IOException e) {
                    syncLockWait = false;
                    ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending lock command", e);
                    ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                }

                rfidResults = GetStatus("Lock", null);
                if(rfidResults != RFIDResults.RFID_API_SUCCESS){
                    syncLockWait = false;
                }
                Response_TagData tagObj1 = null;
                if(rfidResults == RFIDResults.RFID_API_SUCCESS) {
                    if (accessFilter == null && !tagID.isEmpty()) {
//                  waitforlockresponse
                        long startTime = System.currentTimeMillis();
                        waitForStopEvent();
                        if(singleAccessResponseMsg.isEmpty()){
                            rfidResults = RFIDResults.RFID_ACCESS_TAG_LOCK_FAILED;
                            logError(RFIDResults.RFID_ACCESS_TAG_LOCK_FAILED,"TIME OUT");
                        }
                        while(!singleAccessResponseMsg.isEmpty()){
                            try {
                                // Every queued message is cast to Response_TagData. Any other type
                                // throws ClassCastException here.
                                tagObj1 = (Response_TagData) singleAccessResponseMsg.take();
                            }catch (InterruptedException e) {
                                ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching lock response data", e);
                                ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                            }
                            // Accepts an exact match or a reported EPC that begins with tagID. The
                            // status of the first access operation decides the result.
                            if (!tagObj1.EPCId.equalsIgnoreCase(tagID) &&
                                    !tagObj1.EPCId.substring(0, tagID.length()).equalsIgnoreCase(tagID)) {
                                logError(RFIDResults.RFID_ACCESS_TAG_LOCK_FAILED, tagObj1.tagAcessOprations[0].operationStatus);
                                rfidResults = RFIDResults.RFID_ACCESS_TAG_LOCK_FAILED;
                            } else {
                                if (tagObj1.tagAcessOprations[0].operationStatus.equalsIgnoreCase("ok"))
                                    rfidResults = RFIDResults.RFID_API_SUCCESS;
                                else {
                                    logError(RFIDResults.RFID_ACCESS_TAG_LOCK_FAILED, tagObj1.tagAcessOprations[0].operationStatus);
                                    rfidResults = RFIDResults.RFID_ACCESS_TAG_LOCK_FAILED;
                                }
                            }
                            if (rfidResults == RFIDResults.RFID_API_SUCCESS)
                                break;
                        }
                    }
                }
                // Any lock failure sends an abort. A send error is ignored, and the abort status
                // is read but not used.
                if (rfidResults != RFIDResults.RFID_API_SUCCESS) {
                    try {
                        sendCommand(new Command_abort());
                    } catch (IOException e) {

                    }
                    GetStatus("abort", null);
                }
                // Triggers are restored and the prefilter removed whenever lock parameters were
                // given, whether the lock succeeded or not.
                RestoreTriggers();
                if (prefilter)
                    setAccessPrefilter(tagID, false,false);
            }
        }
        syncLockWait = false;
        ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessLock result : "+rfidResults);
        return rfidResults;
    }

    /**
     * Kills a tag.
     * @param antennaID unused in ASCII mode.
     * @param accessOperationParams Contains request parameters. i.e. the kill and password parameters.
     * @param accessFilter Access operation filter.
     * @param stopTimeout stop trigger timeout; responses are awaited for this long plus 100 ms.
     * @return RFID_API_SUCCESS if operation was successful.
     * Others error code
     */
    private RFIDResults C1G2AccessKill (int antennaID, AccessOperationParams accessOperationParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TagData tagData, TAG_DATA pOpStatus, int timeout, boolean selectTrue, boolean prefilter, int stopTimeout) {
        // The stop trigger is set before anything else. If it fails, the method returns before the
        // filter or kill command is sent.
        RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
        setStopTrigger(stopTimeout);
        rfidResults = GetStatus("SetStopTrigger", null);
        if (rfidResults != RFIDResults.RFID_API_SUCCESS)
            return rfidResults;
        if (accessFilter != null)
            setAccessfilter(accessFilter);
        if(rfidResults == RFIDResults.RFID_API_SUCCESS)
        {
            Command_Kill killCommand = new Command_Kill();
            if(accessOperationParams.m_KillAccessParams!=null)
            {
                killCommand.setPassword(accessOperationParams.m_KillAccessParams.getKillPassword());
                // Apply the access filter criteria
                if (accessFilter != null)
                    killCommand.setCriteriaIndex((short)1);
                singleAccessResponseMsg.clear();
                try
                {
                    Param_AccessConfig paramObj = new Param_AccessConfig();
                    if(prefilterCheck)
                        paramObj.setDoSelect(true);
                    else
                        paramObj.setDoSelect(false);
                    killCommand.AccessConfig = paramObj;
                    // The kill-wait flag is raised just before sending, so responses arriving
                    // right after the command are covered.
                    syncKillWait = true;
                    sendCommand(killCommand);
                } catch (IOException e) {
                    syncKillWait = false;
                    ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending kill command", e);
                    ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                }
                rfidResults = GetStatus("Kill", null);
                if(rfidResults != RFIDResults.RFID_API_SUCCESS){
                    syncKillWait = false;
                }
                if(rfidResults == RFIDResults.RFID_API_SUCCESS) {
                    ResponseMsg msg = null;
                    try {
                        // Waits stopTimeout plus 100 ms for the first response. For example, a
                        // stopTimeout of 2000 waits 2100 ms.
                        msg = singleAccessResponseMsg.poll(stopTimeout + 100, TimeUnit.MILLISECONDS);
                    }catch (InterruptedException e) {
                        ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching write response data", e);
                        ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                    }
                    if(msg == null){
                        rfidResults = RFIDResults.RFID_ACCESS_TAG_KILL_FAILED;
                        logError(RFIDResults.RFID_ACCESS_TAG_KILL_FAILED,"TIME OUT");
                    }
                    // Each tag response is converted into the same tagData, so the last one
                    // received is kept. The loop ends on a NOT FOUND reply or when a poll times
                    // out. A NOT FOUND reply leaves the result unchanged.
                    while(msg != null) {
                        if(msg instanceof Response_TagData) {
                            if("NOT FOUND".equals(((Response_TagData) msg).response)) {
                                msg = null;
                                continue;
                            }
                            ConvertTagDataToAPIType(msg, tagData, 0, selectTrue);
                            try {
                                msg = singleAccessResponseMsg.poll(stopTimeout + 100, TimeUnit.MILLISECONDS);
                            }catch (InterruptedException e) {}
                        }
                    }
                }

            }
        }
        syncKillWait = false;
        ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessKill result : "+rfidResults);
        return rfidResults;
    }

    /**
     * Kills one tag by ID, using the same filter, prefilter and trigger sequence as the lock.
     */
    private RFIDResults C1G2AccessKill (int antennaID, String tagID, AccessOperationParams accessOperationParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, TAG_DATA pOpStatus, int timeout, boolean selectTrue, RFIDResults rfidResults, boolean prefilter, boolean fullTagMatch) {
        if(accessFilter == null && !tagID.isEmpty()) {
            rfidResults = sendAccessFilter(tagID, false);
            if(rfidResults == RFIDResults.RFID_API_SUCCESS) {
                if (prefilter)
                    rfidResults = setAccessPrefilter(tagID, true, false);
            }
            if(rfidResults == RFIDResults.RFID_API_SUCCESS) {
                rfidResults = sendStartStopTriggerCommand(false, accessTimeout);
            }
            syncKillWait = true;
        }
        if(rfidResults == RFIDResults.RFID_API_SUCCESS)
        {
            Command_Kill killCommand = new Command_Kill();
            if(accessOperationParams.m_KillAccessParams!=null)
            {
                killCommand.setPassword(accessOperationParams.m_KillAccessParams.getKillPassword());
                // Apply the access filter criteria
                if (accessFilter != null || !tagID.isEmpty())
                    killCommand.setCriteriaIndex((short)1);
                singleAccessResponseMsg.clear();
                try
                {
                    Param_AccessConfig paramObj = new Param_AccessConfig();
                    if(prefilterCheck)
                        paramObj.setDoSelect(true);
                    else
                        paramObj.setDoSelect(false);
                    killCommand.AccessConfig = paramObj;
                    sendCommand(killCommand);
                } catch (IOException e) {
                    syncKillWait = false;
                    ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending kill command", e);
                    ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                }

                Response_TagData tagObj1 = null;
                rfidResults = GetStatus("Kill", null);
                if(rfidResults != RFIDResults.RFID_API_SUCCESS){
                    syncKillWait = false;
                }
                if(rfidResults == RFIDResults.RFID_API_SUCCESS) {
                    if (accessFilter == null && !tagID.isEmpty()) {
                        long startTime = System.currentTimeMillis();
                        waitForStopEvent();
                        if(singleAccessResponseMsg.isEmpty()){
                            rfidResults = RFIDResults.RFID_ACCESS_TAG_KILL_FAILED;
                            logError(RFIDResults.RFID_ACCESS_TAG_KILL_FAILED,"TIME OUT");
                        }
                        while(!singleAccessResponseMsg.isEmpty()){
                            try {
                                tagObj1 = (Response_TagData) singleAccessResponseMsg.take();
                            }catch (InterruptedException e) {
                                ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching killwait response data", e);
                                ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                            }
                            // A null EPC marks failure but keeps draining the queue. A mismatch or
                            // a status other than "ok" stops at once.
                            if(tagObj1.EPCId == null)
                                rfidResults = RFIDResults.RFID_ACCESS_TAG_KILL_FAILED;
                            else {
                                if (tagObj1.EPCId.equalsIgnoreCase(tagID) ||
                                        tagObj1.EPCId.substring(0, tagID.length()).equalsIgnoreCase(tagID)) {
                                    if (tagObj1.tagAcessOprations[0].operationStatus.equalsIgnoreCase("ok"))
                                        rfidResults = RFIDResults.RFID_API_SUCCESS;
                                    else {
                                        logError(RFIDResults.RFID_ACCESS_TAG_KILL_FAILED, tagObj1.tagAcessOprations[0].operationStatus);
                                        rfidResults = RFIDResults.RFID_ACCESS_TAG_KILL_FAILED;
                                        break;
                                    }
                                } else {
                                    logError(RFIDResults.RFID_ACCESS_TAG_KILL_FAILED, tagObj1.tagAcessOprations[0].operationStatus);
                                    rfidResults = RFIDResults.RFID_ACCESS_TAG_KILL_FAILED;
                                    break;
                                }
                            }
                            if (rfidResults == RFIDResults.RFID_API_SUCCESS)
                                break;

                        }
                    }
                }
                // Triggers are restored and the prefilter removed whenever kill parameters were
                // given, whatever the result.
                RestoreTriggers();
                if (prefilter)
                    setAccessPrefilter(tagID, false,false);
            }
        }
        syncKillWait = false;
        ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessKill result : "+rfidResults);
        return rfidResults;
    }
}
