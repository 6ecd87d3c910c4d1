package com.zebra.rfid.api3;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.ASCIIUtil;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command_Lock;
import com.zebra.ASCII_SDK.Command_SetAccessCriteria;
import com.zebra.ASCII_SDK.Command_SetQueryParams;
import com.zebra.ASCII_SDK.Command_SetSelectRecords;
import com.zebra.ASCII_SDK.Command_SetStartTrigger;
import com.zebra.ASCII_SDK.Command_SetStopTrigger;
import com.zebra.ASCII_SDK.ENUM_ACCESS_PERMISSIONS;
import com.zebra.ASCII_SDK.ENUM_ACTION;
import com.zebra.ASCII_SDK.ENUM_MEMORY_BANK;
import com.zebra.ASCII_SDK.ENUM_SESSION;
import com.zebra.ASCII_SDK.ENUM_STATE;
import com.zebra.ASCII_SDK.ENUM_TARGET;
import com.zebra.ASCII_SDK.IMsg;
import com.zebra.ASCII_SDK.Param_Accesscriteria;
import com.zebra.ASCII_SDK.Param_SelectRecord;
import com.zebra.ASCII_SDK.ResponseMsg;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/**
 * Drives the reader through ASCII command objects and reads one status reply for each command
 * sent.
 */
class ProtocolASCII extends ProtocolAbstract {

    /**
     * These flags are static, so every instance shares them; Connect clears them.
     */
    protected static boolean syncReadWait = false,
            syncWriteWait = false, syncLockWait = false, syncKillWait = false,
            syncBlockWriteWait = false, syncBlockEraseWait = false,
            syncBlockPermaLockWait = false;

    /**
     * Holds the reader's triggers saved by storeOrignalTriggerSettings. It is shared by all
     * instances and overwritten by each save.
     */
    private static Command_SetStopTrigger setStopTrigger = new Command_SetStopTrigger();
    private static Command_SetStartTrigger setStartTrigger = new Command_SetStartTrigger();
    private static Boolean restoreTriggers = false;
    private static boolean prefilterCheck = false;
    private Command_SetQueryParams setAccessQueryParams;
    private Command_SetSelectRecords setAccessSelectRecords;
    private BlockingQueue<IMsg> responseStatusMessages = new LinkedBlockingQueue<IMsg>();
    private BlockingQueue<Object> responseEvent = new LinkedBlockingQueue<Object>();
    private BlockingQueue<Object> wifiResponseMsgQueue = new LinkedBlockingQueue<Object>();
    /**
     * Bounded to 120000 tag-data responses, unlike the other queues.
     */
    private BlockingQueue<ResponseMsg> responseTagDataMessages = new ArrayBlockingQueue<ResponseMsg>(120000);

    @Override
    public RFIDResults Connect(String address, int port) {

        ASCIIProcessor.LOGGER.log(Level.INFO, "Connect");
        responseEvent.clear();
        responseStatusMessages.clear();
        responseTagDataMessages.clear();
        wifiResponseMsgQueue.clear();
        ASCIIHelper.BatchModeRunning = false;
        ASCIIHelper.capabilities.clear();

        syncReadWait = false;
        syncWriteWait = false;
        syncLockWait = false;
        syncKillWait = false;
        syncBlockWriteWait = false;
        syncBlockEraseWait = false;
        syncBlockPermaLockWait = false;

        restoreTriggers = false;
        prefilterCheck = false;
        unLockApi();
        return ReaderConnected(address);
    }

    // When state is true, saves the current select/query settings and applies a select
    // filter for the given pattern; otherwise restores the saved settings.
    private RFIDResults setAccessPrefilter(String epcAccessFilterRecord, boolean state, boolean tidFilter) {
        ASCIIProcessor.LOGGER.log(Level.INFO,"setAccessPrefilter");
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        RFIDResults tempStatus = RFIDResults.RFID_API_SUCCESS;
        try {
            if (state) {
                sendCommand(COMMAND_TYPE.COMMAND_SETSELECTRECORDS,
                        CONFIG_TYPE.CURRENT);
                this.setAccessSelectRecords = new Command_SetSelectRecords();
                sendCommand(COMMAND_TYPE.COMMAND_SETQUERYPARAMS,
                        CONFIG_TYPE.CURRENT);
                this.setAccessQueryParams = new Command_SetQueryParams();
                // The two CURRENT requests above are answered in send order. Each GetStatus here
                // fills the object just created with the reader's current settings, and the
                // restore branch later resends those objects.
                tempStatus = GetStatus("SetSelectRecords",
                        setAccessSelectRecords);
                // Keeps only the first failure: once status is not success, a later failure does
                // not replace it.
                if (tempStatus != RFIDResults.RFID_API_SUCCESS) {
                    if (status == RFIDResults.RFID_API_SUCCESS
                            && status != tempStatus) {
                        status = tempStatus;
                    }
                }
                tempStatus = GetStatus("SetQueryParams",
                        setAccessQueryParams);
                if (tempStatus != RFIDResults.RFID_API_SUCCESS) {
                    if (status == RFIDResults.RFID_API_SUCCESS
                            && status != tempStatus) {
                        status = tempStatus;
                    }
                }

                // Tests only the SetQueryParams result. A failed SetSelectRecords read is kept in
                // status but does not stop the new filter from being sent.
                if (tempStatus == RFIDResults.RFID_API_SUCCESS) {
                    Command_SetSelectRecords setSelectRecords = new Command_SetSelectRecords();
                    setSelectRecords.SelectRecord = new Param_SelectRecord[1];

                    Param_SelectRecord param_SelectRecord = new Param_SelectRecord();

                    param_SelectRecord
                            .setMatchPattern((byte[]) (ASCIIUtil
                                    .ParseArrayFromString(epcAccessFilterRecord,
                                            "byteArray", "HEX")));
                    // Each hex character is 4 bits, so the match length is the string length times
                    // four; "3000ABCD" gives 32 bits.
                    param_SelectRecord
                            .setMatchLength((short) (epcAccessFilterRecord
                                    .length() << 2));
                    // In the EPC bank the EPC itself begins at bit 32, after the CRC and PC words.
                    // A TID filter starts at bit 0 instead.
                    param_SelectRecord.setMaskStartPos((short) 32);
                    param_SelectRecord
                            .setMaskBank(ENUM_MEMORY_BANK.EPC);

                    if (tidFilter) {
                        param_SelectRecord
                                .setMaskStartPos((short) 0);
                        param_SelectRecord
                                .setMaskBank(ENUM_MEMORY_BANK.TID);
                    }

                    // Select target and query session are both S0, and the query targets state B.
                    // The select action and these settings must be changed together.
                    param_SelectRecord
                            .setTarget(ENUM_TARGET.SESSION_S0);
                    param_SelectRecord
                            .setAction(ENUM_ACTION.INV_B_NOT_INV_A_OR_DSRT_SL_NOT_ASRT_SL);

                    Command_SetSelectRecords comand_SetSelectRecords = new Command_SetSelectRecords();
                    comand_SetSelectRecords.SelectRecord = new Param_SelectRecord[1];
                    comand_SetSelectRecords.SelectRecord[0] = param_SelectRecord;

                    // The empty one-record command goes out ahead of the new record, the same
                    // order the restore branch uses. prefilterCheck marks that the reader's select
                    // list has been changed.
                    sendCommand(setSelectRecords);
                    prefilterCheck = true;

                    sendCommand(comand_SetSelectRecords);

                    Command_SetQueryParams command_SetQueryParams = new Command_SetQueryParams();
                    command_SetQueryParams
                            .setQuerySession(ENUM_SESSION.SESSION_S0);
                    command_SetQueryParams
                            .setQueryTarget(ENUM_STATE.STATE_B);

                    sendCommand(command_SetQueryParams);

                    // Three commands were sent, so three replies are read in the same order: the
                    // empty select, the new select record, then the query parameters.
                    tempStatus = GetStatus("SetSelectRecords", null);

                    if (tempStatus != RFIDResults.RFID_API_SUCCESS) {
                        if (status == RFIDResults.RFID_API_SUCCESS
                                && status != tempStatus) {
                            status = tempStatus;
                        }
                    }
                    tempStatus = GetStatus("SetSelectRecords",
                            null);

                    if (tempStatus != RFIDResults.RFID_API_SUCCESS) {
                        if (status == RFIDResults.RFID_API_SUCCESS
                                && status != tempStatus) {
                            status = tempStatus;
                        }
                    }
                    status = GetStatus("SetQueryParams", null);
                }
            } else {
                Command_SetSelectRecords setSelectRecords = new Command_SetSelectRecords();
                setSelectRecords.SelectRecord = new Param_SelectRecord[1];

                sendCommand(setSelectRecords);

                // setAccessSelectRecords is assigned only when this method runs with state true,
                // so a restore call must follow a save call or this line throws a
                // NullPointerException.
                if (setAccessSelectRecords.SelectRecord != null) {
                    sendCommand(setAccessSelectRecords);
                } else {
                    // With no saved select records nothing is resent, so the prefilter is marked
                    // as gone.
                    prefilterCheck = false;
                }

                sendCommand(setAccessQueryParams);
                tempStatus = GetStatus("SetSelectRecords", null);
                if (tempStatus != RFIDResults.RFID_API_SUCCESS) {
                    if (status == RFIDResults.RFID_API_SUCCESS
                            && status != tempStatus) {
                        status = tempStatus;
                    }
                }
                // The second SetSelectRecords status is read only when the saved records were
                // resent, keeping exactly one GetStatus call per command sent above.
                if (setAccessSelectRecords.SelectRecord != null) {
                    tempStatus = GetStatus("SetSelectRecords", null);
                    if (tempStatus != RFIDResults.RFID_API_SUCCESS) {
                        if (status == RFIDResults.RFID_API_SUCCESS
                                && status != tempStatus) {
                            status = tempStatus;
                        }
                    }
                }

                tempStatus = GetStatus("SetQueryParams", null);
                if (tempStatus != RFIDResults.RFID_API_SUCCESS) {
                    if (status == RFIDResults.RFID_API_SUCCESS
                            && status != tempStatus) {
                        status = tempStatus;
                    }
                }
            }
        } catch (IOException e) {
            // An IOException is only logged; the status gathered so far is returned.
            ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        }
        return status;
    }

    private RFIDResults sendAccessFilter(AccessFilter filter) {
        ASCIIProcessor.LOGGER.log(Level.INFO,"sendAccessFilter");
        // Only index 0 is filled; the other three entries stay null.
        Param_Accesscriteria param_Accesscriteria[] = new Param_Accesscriteria[4];
        Param_Accesscriteria accesscriteria = new Param_Accesscriteria();

        if (filter.TagPatternA.getTagPattern() != null) {
            accesscriteria
                    .setfilter1data((byte[]) (ASCIIUtil
                            .ConvertArrayToNibbleArray(filter.TagPatternA.getTagPattern())));
            accesscriteria.setfilter1maskbank(MemoryMatch(filter.TagPatternA
                    .getMemoryBank().toString()));
            accesscriteria
                    .setfilter1mask((byte[]) (ASCIIUtil
                            .ConvertArrayToNibbleArray(filter.TagPatternA
                                    .getTagMask())));
            // Bit values become 16-bit word counts by integer division. An offset of 32 gives 2
            // and a 96-bit pattern gives 6; bits past a word boundary are dropped.
            accesscriteria.setfilter1maskstartpos((short) (filter.TagPatternA
                    .getBitOffset() / 16));
            accesscriteria
                    .setfilter1matchlength((short) (filter.TagPatternA
                            .getTagPatternBitCount() / 16));
        }

        if (filter.TagPatternB.getTagPattern() != null) {

            accesscriteria
                    .setfilter2data((byte[]) (ASCIIUtil
                            .ConvertArrayToNibbleArray(filter.TagPatternB.getTagPattern())));
            accesscriteria.setfilter2maskbank(MemoryMatch(filter.TagPatternB
                    .getMemoryBank().toString()));
            accesscriteria
                    .setfilter2mask((byte[]) (ASCIIUtil
                            .ConvertArrayToNibbleArray(filter.TagPatternB
                                    .getTagMask())));
            accesscriteria.setfilter2maskstartpos((short) (filter.TagPatternB
                    .getBitOffset() / 16));
            accesscriteria.setfilter2matchlength((short) (filter.TagPatternB
                    .getTagPatternBitCount() / 16));

            // Each match-pattern value sets the do-match and no-match flags of both filters. Value
            // 4 sets only filter 1, and any other value sets none.
            if (filter.getAccessFilterMatchPattern().equals(0)) {
                accesscriteria.setfilter1domatch(true);
                accesscriteria.setfilter1nomatch(false);
                accesscriteria.setfilter2domatch(true);
                accesscriteria.setfilter2nomatch(false);

            } else if (filter.getAccessFilterMatchPattern().equals(1)) {
                accesscriteria.setfilter1domatch(false);
                accesscriteria.setfilter1nomatch(true);
                accesscriteria.setfilter2domatch(true);
                accesscriteria.setfilter2nomatch(false);

            } else if (filter.getAccessFilterMatchPattern().equals(2)) {
                accesscriteria.setfilter1domatch(false);
                accesscriteria.setfilter1nomatch(true);
                accesscriteria.setfilter2domatch(false);
                accesscriteria.setfilter2nomatch(true);

            } else if (filter.getAccessFilterMatchPattern().equals(3)) {
                accesscriteria.setfilter1domatch(true);
                accesscriteria.setfilter1nomatch(false);
                accesscriteria.setfilter2domatch(false);
                accesscriteria.setfilter2nomatch(true);

            } else if (filter.getAccessFilterMatchPattern().equals(4)) {
                accesscriteria.setfilter1domatch(true);
                accesscriteria.setfilter1nomatch(false);
            }
        } else if (filter.TagPatternA.getTagPattern() != null) {
            accesscriteria.setfilter1domatch(true);
        }

        Command_SetAccessCriteria cmd_accessCriteria = new Command_SetAccessCriteria();
        param_Accesscriteria[0] = accesscriteria;
        cmd_accessCriteria.AccessFilterRecord = param_Accesscriteria;

        try
        {

        sendCommand(cmd_accessCriteria);
        }
        catch (IOException e)
        {
            ASCIIProcessor.LOGGER.log(Level.WARNING,"IO Error occurred in sending SetAccessCriteria command (async op's)", e);
            ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());

        }
        // The reply is read even when sending failed.
        return GetStatus("SetAccessCriteria", null);

    }

    /**
     * Maps a memory-bank name to the ASCII bank enum. Any other name yields null, which callers
     * pass on unchanged.
     */
    private ENUM_MEMORY_BANK MemoryMatch(String memoryBank) {
        ENUM_MEMORY_BANK result;
        switch (memoryBank) {
            case "MEMORY_BANK_EPC":
                result= ENUM_MEMORY_BANK.EPC;
                break;

            case "MEMORY_BANK_RESERVED" :
                result= ENUM_MEMORY_BANK.RESV;
                break;

            case "MEMORY_BANK_TID" :
                result=  ENUM_MEMORY_BANK.TID;
                break;

            case "MEMORY_BANK_USER":
                result=  ENUM_MEMORY_BANK.USER;
                break;

            default:
                result= null;

        }
        ASCIIProcessor.LOGGER.log(Level.INFO,"MemoryMatch result : "+result);
        return result;
    }

    /**
     * Index 0 is the kill password, 1 the access password, 2 EPC, 3 TID and 4 user memory. A null
     * entry, or a privilege not listed, leaves that field of cmd unset. The privilege array must
     * hold at least five entries.
     */
    private void LockMatch(Command_Lock cmd, TagAccess.LockAccessParams lockParams) {

        for (int lockLoopCnt = 0; lockLoopCnt < 5; lockLoopCnt++) {
            if (lockParams.getLockPrivilege()[lockLoopCnt] != null) {
                if (lockLoopCnt == 0) {
                    LOCK_PRIVILEGE lp = lockParams.getLockPrivilege()[lockLoopCnt];
                    if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_READ_WRITE) {
                        cmd.setKillPwd(ENUM_ACCESS_PERMISSIONS.SECURED_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK) {
                        cmd.setKillPwd(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_UNLOCK) {
                        cmd.setKillPwd(ENUM_ACCESS_PERMISSIONS.PERM_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_UNLOCK) {
                        cmd.setKillPwd(ENUM_ACCESS_PERMISSIONS.ACCESSIBLE);
                    }
                }
                if (lockLoopCnt == 1) {
                    LOCK_PRIVILEGE lp = lockParams.getLockPrivilege()[lockLoopCnt];

                    if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_READ_WRITE) {
                        cmd.setAccessPwd(ENUM_ACCESS_PERMISSIONS.SECURED_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK) {
                        cmd.setAccessPwd(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_UNLOCK) {
                        cmd.setAccessPwd(ENUM_ACCESS_PERMISSIONS.PERM_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_UNLOCK) {
                        cmd.setAccessPwd(ENUM_ACCESS_PERMISSIONS.ACCESSIBLE);
                    }

                }
                if (lockLoopCnt == 2) {
                    LOCK_PRIVILEGE lp = lockParams.getLockPrivilege()[lockLoopCnt];

                    if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_READ_WRITE) {
                        cmd.setEpcMem(ENUM_ACCESS_PERMISSIONS.SECURED_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK) {
                        cmd.setEpcMem(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_UNLOCK) {
                        cmd.setEpcMem(ENUM_ACCESS_PERMISSIONS.PERM_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_UNLOCK) {
                        cmd.setEpcMem(ENUM_ACCESS_PERMISSIONS.ACCESSIBLE);
                    }

                }
                if (lockLoopCnt == 3) {
                    LOCK_PRIVILEGE lp = lockParams.getLockPrivilege()[lockLoopCnt];

                    if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_READ_WRITE) {
                        cmd.setTidMem(ENUM_ACCESS_PERMISSIONS.SECURED_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK) {
                        cmd.setTidMem(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_UNLOCK) {
                        cmd.setTidMem(ENUM_ACCESS_PERMISSIONS.PERM_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_UNLOCK) {
                        cmd.setTidMem(ENUM_ACCESS_PERMISSIONS.ACCESSIBLE);
                    }

                }

                if (lockLoopCnt == 4) {
                    LOCK_PRIVILEGE lp = lockParams.getLockPrivilege()[lockLoopCnt];

                    if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_READ_WRITE) {
                        cmd.setUserMem(ENUM_ACCESS_PERMISSIONS.SECURED_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK) {
                        cmd.setUserMem(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_UNLOCK) {
                        cmd.setUserMem(ENUM_ACCESS_PERMISSIONS.PERM_ACCESSIBLE);
                    } else if (lp == LOCK_PRIVILEGE.LOCK_PRIVILEGE_UNLOCK) {
                        cmd.setUserMem(ENUM_ACCESS_PERMISSIONS.ACCESSIBLE);
                    }

                }

            }
        }
    }

    /**
     * With state false, this saves the reader's current triggers and installs single-access ones;
     * with state true, it sends the saved triggers back. Each step runs only if the one before
     * succeeded. stopTimeout is used only when state is false.
     */
    private RFIDResults sendStartStopTriggerCommand(boolean state, int stopTimeout) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        if (!state) {
            result = storeOrignalTriggerSettings();
        }
        if (result == RFIDResults.RFID_API_SUCCESS) {
            sendStartTriggerCommand(state);
            result = GetStatus("SetStartTrigger", null);
        }
        if (result == RFIDResults.RFID_API_SUCCESS) {
            sendStopTriggerCommand(state, stopTimeout);
            result = GetStatus("SetStopTrigger", null);
        }
        return result;
    }

    private void sendStartTriggerCommand(boolean state) {
        if (state) {
            try {
                sendCommand(setStartTrigger);
            } catch (IOException e) {
                ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
            }
        } else {
            // This local hides the static setStartTrigger, so the saved settings stay intact for
            // the restore path, which sends the static copy.
            Command_SetStartTrigger setStartTrigger = new Command_SetStartTrigger();
            // Starts immediately and only once, regardless of the handheld trigger.
            setStartTrigger.setStartDelay(0);
            setStartTrigger.setNoRepeat(true);
            setStartTrigger.setRepeat(false);
            setStartTrigger.setIgnoreHandHeldTrigger(true);
            setStartTrigger.setStartOnHandHeldTrigger(false);
            try {
                sendCommand(setStartTrigger);
                // Set only after the send succeeds, marking that the reader's triggers now differ
                // from the saved ones.
                restoreTriggers = true;
            } catch (IOException e) {
                ASCIIProcessor.LOGGER.log(Level.WARNING,"IO Error occurred in sending starttrigger command", e);
                ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
            }
        }
    }

    private void sendStopTriggerCommand(boolean state, int stopTimeout) {
        if (state) {
            try {
                sendCommand(setStopTrigger);
            } catch (IOException e) {
                ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
            }
        } else {
            // This local hides the static setStopTrigger, so the saved settings stay intact for
            // the restore path, which sends the static copy.
            Command_SetStopTrigger setStopTrigger = new Command_SetStopTrigger();
            setStopTrigger.setStopOnHandHeldTrigger(false);
            setStopTrigger.setEnableStopOntagcount(false);
            setStopTrigger.setDisableStopOntagcount(true);
            setStopTrigger.setStopTagCount(0);
            // Stops on the timeout or after one access, whichever comes first. Stops on tag count
            // and inventory count are turned off.
            setStopTrigger.setEnableStopOnTimeout(true);
            setStopTrigger.setDisableStopOnTimeout(false);
            setStopTrigger.setEnableStopOnInventoryCount(false);
            setStopTrigger.setDisableStoponInventoryCount(true);
            setStopTrigger.setStopTimeout(stopTimeout);
            setStopTrigger.setStopInventoryCount(0);
            setStopTrigger.setenableStopOnAccessCount(true);
            setStopTrigger.setStopAccessCount(1);
            try {
                sendCommand(setStopTrigger);
                restoreTriggers = true;
            } catch (IOException e) {
                ASCIIProcessor.LOGGER.log(Level.WARNING,"IO Error occurred in sending stoptrigger command", e);
                ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
            }
        }
    }

    /**
     * Requests the current triggers and reads the replies into the static setStartTrigger and
     * setStopTrigger, which the restore path resends. A send failure returns RFID_COMM_SEND_ERROR
     * without reading any reply.
     */
    private RFIDResults storeOrignalTriggerSettings() {
        RFIDResults status;
        try {
            sendCommand(COMMAND_TYPE.COMMAND_SETSTARTTRIGGER,
                    CONFIG_TYPE.CURRENT);
            sendCommand(COMMAND_TYPE.COMMAND_SETSTOPTRIGGER,
                    CONFIG_TYPE.CURRENT);
        } catch (IOException e) {
            ASCIIProcessor.LOGGER.log(Level.WARNING,"IO Error occurred in fetching starttrigger settings", e);
            return RFIDResults.RFID_COMM_SEND_ERROR;
        }
        status = GetStatus("SetStartTrigger",
                setStartTrigger);
        if (status == RFIDResults.RFID_API_SUCCESS) {
            status = GetStatus("SetStopTrigger", setStopTrigger);
        } else {
            // The SetStopTrigger reply is still read when the start-trigger read fails, so every
            // command sent above is matched by one GetStatus call and no reply is left over for a
            // later one.
            GetStatus("SetStopTrigger", setStopTrigger);
        }
        return status;
    }
}
