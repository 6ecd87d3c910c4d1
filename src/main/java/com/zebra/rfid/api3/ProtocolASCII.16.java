package com.zebra.rfid.api3;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.ASCIIUtil;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command_BeginAccessSequence;
import com.zebra.ASCII_SDK.Command_BlockErase;
import com.zebra.ASCII_SDK.Command_BlockPermaLock;
import com.zebra.ASCII_SDK.Command_EndAccessSequence;
import com.zebra.ASCII_SDK.Command_EndpointConfig;
import com.zebra.ASCII_SDK.Command_ExecAccessSequence;
import com.zebra.ASCII_SDK.Command_Kill;
import com.zebra.ASCII_SDK.Command_Lock;
import com.zebra.ASCII_SDK.Command_Read;
import com.zebra.ASCII_SDK.Command_Write;
import com.zebra.ASCII_SDK.ENUM_MEMORY_BANK;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Protocol layer that turns access-sequence and endpoint-configuration requests into ASCII SDK
 * command objects, sends them, and maps each reply through GetStatus.
 */
class ProtocolASCII extends ProtocolAbstract {

    /**
     * Static, so every instance shares it. It decides whether ExecAccessSequence is sent with
     * doSelect set.
     */
    private static boolean prefilterCheck = false;
    private boolean lock;
    /**
     * Operations queued for the next C1G2AccessSequence call. The list is cleared at the end of
     * every call, whatever the result.
     */
    private ArrayList<TagAccess.Sequence.Operation> operationList = new ArrayList<TagAccess.Sequence.Operation>();
    /**
     * Holds the operation count of the last sequence. It is written before the list is cleared.
     */
    private int accessSeqInProgress = 1;

    /**
     * Runs the queued operations as one reader-side sequence: begin, one command per operation,
     * end, then exec. The tag id, params, antenna, trigger, tag data, timeout, blocking and
     * incoming status arguments are not read here. Only a non-null accessFilter changes what is
     * sent.
     */
    private RFIDResults C1G2AccessSequence(int readerHandle, String tagId, AccessOperationParams accessParams,
            AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData,
            TAG_DATA tagDataType, int timeout, boolean blocking, RFIDResults status) {
        Command_BeginAccessSequence beginSequence = new Command_BeginAccessSequence();
        try {
            // A send IOException is only logged. The outcome is decided by the GetStatus reply
            // that follows.
            sendCommand(beginSequence);
        } catch (IOException e) {
            ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
        }
        // Begin gates everything. If it fails, no operation, end or exec command is sent, and the
        // queued list is still cleared below.
        RFIDResults result = GetStatus("BeginAccessSequence", null);
        if (result == RFIDResults.RFID_API_SUCCESS) {
            // add each queued operation to the sequence until one fails
            for (int index = 0; index < operationList.size() && result == RFIDResults.RFID_API_SUCCESS; index++) {
                try {
                    if (!operationList.isEmpty()) {
                        TagAccess.Sequence.Operation operation = operationList.get(index);
                        new OP_CODE_PARAMS().opCode = operation.getAccessOperationCode();
                        // Read, write, lock and kill form one if/else chain. The block operations
                        // form a second chain checked for every operation. An operation matches at
                        // most one code, so at most one command is sent per pass.
                        if (operation.getAccessOperationCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ) {
                            if (operation.ReadAccessParams != null) {
                                Command_Read readCommand = new Command_Read();
                                ENUM_MEMORY_BANK bank = MemoryMatch(operation.ReadAccessParams.getMemoryBank()
                                        .toString());
                                // A memory bank name that MemoryMatch cannot map leaves the
                                // command's bank at its default.
                                if (bank != null) {
                                    readCommand.setBank(bank);
                                }
                                // Count and offset are cast to short. Values above 32767 wrap, so
                                // 40000 becomes -25536.
                                readCommand.setLength((short) operation.ReadAccessParams.getCount());
                                readCommand.setOffset((short) operation.ReadAccessParams.getOffset());
                                readCommand.setPassword(operation.ReadAccessParams.getAccessPassword());
                                sendCommand(readCommand);
                                result = GetStatus("Read", null);
                            }
                        } else if (operation.getAccessOperationCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_WRITE) {
                            if (operation.WriteAccessParams != null) {
                                Command_Write writeCommand = new Command_Write();
                                ENUM_MEMORY_BANK bank = MemoryMatch(operation.WriteAccessParams.getMemoryBank()
                                        .toString());
                                if (bank != null) {
                                    writeCommand.setBank(bank);
                                }
                                // Write data goes through ConvertArrayToNibbleArray before it is
                                // attached. The same applies to block-write data and the permalock
                                // mask.
                                writeCommand.setData((byte[]) ASCIIUtil.ConvertArrayToNibbleArray(operation.WriteAccessParams.getWriteData()));
                                writeCommand.setOffset((short) operation.WriteAccessParams.getOffset());
                                writeCommand.setPassword(operation.WriteAccessParams.getAccessPassword());
                                sendCommand(writeCommand);
                                result = GetStatus("Write", null);
                            }
                        } else if (operation.getAccessOperationCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_LOCK) {
                            Command_Lock lockCommand = new Command_Lock();
                            if (operation.LockAccessParams != null) {
                                lockCommand.setPassword(operation.LockAccessParams.getAccessPassword());
                                LockMatch(lockCommand, operation.LockAccessParams);
                                sendCommand(lockCommand);
                                result = GetStatus("Lock", null);
                            }
                        } else if (operation.getAccessOperationCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_KILL
                                && operation.KillAccessParams != null) {
                            Command_Kill killCommand = new Command_Kill();
                            killCommand.setPassword(operation.KillAccessParams.getKillPassword());
                            sendCommand(killCommand);
                            result = GetStatus("Kill", null);
                        }
                        // The result from an earlier branch in this pass is never overwritten
                        // here, because the codes are mutually exclusive.
                        if (operation.getAccessOperationCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_WRITE) {
                            if (operation.BlockWriteAccessParams != null) {
                                Command_Write writeCommand = new Command_Write();
                                int offset = operation.BlockWriteAccessParams.getOffset();
                                ENUM_MEMORY_BANK bank = MemoryMatch(operation.BlockWriteAccessParams.getMemoryBank()
                                        .toString());
                                if (bank != null) {
                                    writeCommand.setBank(bank);
                                }
                                writeCommand.setData((byte[]) ASCIIUtil.ConvertArrayToNibbleArray(operation.BlockWriteAccessParams.getWriteData()));
                                writeCommand.setOffset((short) offset);
                                writeCommand.setPassword(operation.BlockWriteAccessParams.getAccessPassword());
                                // Block write reuses Command_Write, with only this flag telling it
                                // apart from a plain write.
                                writeCommand.setDoBlockWrite(true);
                                // Criteria index 1 is set only when an access filter was given.
                                // Plain read, write, lock and kill never set it.
                                if (accessFilter != null) {
                                    writeCommand.setCriteriaIndex((short) 1);
                                }
                                sendCommand(writeCommand);
                                result = GetStatus("Write", null);
                            }
                        } else if (operation.getAccessOperationCode()
                                == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_ERASE) {
                            if (operation.BlockEraseAccessParams != null) {
                                Command_BlockErase eraseCommand = new Command_BlockErase();
                                if (accessFilter != null) {
                                    eraseCommand.setCriteriaIndex((short) 1);
                                }
                                ENUM_MEMORY_BANK bank = MemoryMatch(operation.BlockEraseAccessParams.getMemoryBank()
                                        .toString());
                                if (bank != null) {
                                    eraseCommand.setBank(bank);
                                }
                                eraseCommand.setPassword(operation.BlockEraseAccessParams.getAccessPassword());
                                eraseCommand.setOffset((short) operation.BlockEraseAccessParams.getOffset());
                                eraseCommand.setLength((short) operation.BlockEraseAccessParams.getCount());
                                sendCommand(eraseCommand);
                                result = GetStatus("BlockErase", null);
                            }
                        } else if (operation.getAccessOperationCode()
                                == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_PERMALOCK
                                && operation.BlockPermaLockAccessParams != null) {
                            Command_BlockPermaLock permaLockCommand = new Command_BlockPermaLock();
                            // The lock flag is taken from getReadLock.
                            permaLockCommand.setDoLock(operation.BlockPermaLockAccessParams.getReadLock());
                            if (accessFilter != null) {
                                permaLockCommand.setCriteriaIndex((short) 1);
                            }
                            ENUM_MEMORY_BANK bank = MemoryMatch(operation.BlockPermaLockAccessParams.getMemoryBank()
                                    .toString());
                            if (bank != null) {
                                permaLockCommand.setBank(bank);
                            }
                            permaLockCommand.setBlockMask((byte[]) ASCIIUtil.ConvertArrayToNibbleArray(operation.BlockPermaLockAccessParams.getMask()));
                            permaLockCommand.setBlockPtr((short) operation.BlockPermaLockAccessParams.getOffset());
                            permaLockCommand.setBlockRange((short) operation.BlockPermaLockAccessParams.getCount());
                            permaLockCommand.setPassword(operation.BlockPermaLockAccessParams.getAccessPassword());
                            sendCommand(permaLockCommand);
                            result = GetStatus("BlockPermaLock", null);
                        }
                    }
                } catch (IOException e) {
                    result = RFIDResults.RFID_ACCESS_SEQUENCE_ADDITION_FAILED;
                    ASCIIProcessor.LOGGER.log(Level.WARNING,
                            "IO Exception occurred in access sequence addition command", e);
                    ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                } catch (NullPointerException e) {
                    result = RFIDResults.RFID_ACCESS_SEQUENCE_ADDITION_FAILED;
                    ASCIIProcessor.LOGGER.log(Level.WARNING,
                            "Null Pointer Exception occurred in access sequence addition command", e);
                    ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                }
            }
            // MAX_OP_EXCEEDED counts as non-fatal: the sequence is still ended and executed. Every
            // other failure closes it without running it.
            if (result != RFIDResults.RFID_API_SUCCESS && result != RFIDResults.RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED) {
                // close the sequence without executing it
                Command_EndAccessSequence endSequence = new Command_EndAccessSequence();
                try {
                    sendCommand(endSequence);
                } catch (IOException e) {
                    ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                }
                // The value returned on this path is the end command's status, not the failure
                // that led here.
                result = GetStatus("EndAccessSequence", null);
            } else {
                // remember the max-op warning so it is reported after a successful execution
                RFIDResults finalResult = RFIDResults.RFID_API_SUCCESS;
                if (result == RFIDResults.RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED) {
                    finalResult = RFIDResults.RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED;
                }
                Command_EndAccessSequence endSequence = new Command_EndAccessSequence();
                try {
                    sendCommand(endSequence);
                } catch (IOException e) {
                    ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                }
                // End must succeed before exec is attempted. Otherwise the end command's failure
                // is returned.
                result = GetStatus("EndAccessSequence", null);
                if (result == RFIDResults.RFID_API_SUCCESS) {
                    Command_ExecAccessSequence execSequence = new Command_ExecAccessSequence();
                    if (accessFilter != null) {
                        execSequence.setCriteriaIndex((short) 1);
                    }
                    try {
                        // doSelect follows the shared static flag, not anything in the arguments.
                        if (prefilterCheck) {
                            execSequence.setDoSelect(true);
                        } else {
                            execSequence.setDoSelect(false);
                        }
                        sendCommand(execSequence);
                    } catch (IOException e) {
                        ASCIIProcessor.LOGGER.log(Level.WARNING,
                                "IO Exception occurred in sending execute sequence command", e);
                        ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
                    }
                    result = GetStatus("ExecAccessSequence", null);
                }
                // Only a fully successful exec lets the remembered MAX_OP_EXCEEDED replace
                // success. A failed exec status is returned as is.
                if (result == RFIDResults.RFID_API_SUCCESS) {
                    result = finalResult;
                }
            }
        }
        // Must run before clearSequenceOpList, or it would always record 0. It runs on every path,
        // including a failed begin.
        accessSeqInProgress = operationList.size();
        clearSequenceOpList();
        ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessSequence result : " + result);
        return result;
    }

    /**
     * Builds one endpointconfig command from endpointConfInfo and sends it, split into pieces if
     * it is long. A null argument returns RFID_COMM_SEND_ERROR without sending anything.
     */
    @Override
    public RFIDResults SetEndpointConfiguration(EndpointConfigurationInfo endpointConfInfo) {
        ASCIIProcessor.LOGGER.log(Level.INFO, "SetEndpointConfiguration");
        if (endpointConfInfo != null) {
            Command_EndpointConfig endpointConfig = new Command_EndpointConfig();

            // The endpoint name is attached for every non-SOTI type. For SOTI it is attached only
            // on delete, update or new, via the next check.
            if (endpointConfInfo.getType() != null && !endpointConfInfo.getType().equals(ENUM_EP_TYPE.SOTI)) {
                endpointConfig.setEpname(endpointConfInfo.getEpname());
            }
            if (endpointConfInfo.getOperation() != null && (endpointConfInfo.getOperation().equals(ENUM_EP_OPERATION.DELETE) || endpointConfInfo.getOperation().equals(ENUM_EP_OPERATION.UPDATE) || endpointConfInfo.getOperation().equals(ENUM_EP_OPERATION.NEW))) {
                endpointConfig.setEpname(endpointConfInfo.getEpname());
            }
            // Only ACTIVATE sets isActive. The split logic uses this to repeat the endpoint name
            // in each continuation piece.
            boolean isActive = endpointConfInfo.getOperation().equals(ENUM_EP_OPERATION.ACTIVATE);
            endpointConfig.setOperation(endpointConfInfo.getOperation());
            endpointConfig.setType(endpointConfInfo.getType());
            endpointConfig.setProtocol(endpointConfInfo.getProtocol());
            endpointConfig.setUrl(endpointConfInfo.getUrl());
            // Port, keepalive, both reconnect delays and the heartbeat interval are copied only
            // when non-null. All other fields are copied unconditionally, null included.
            if (endpointConfInfo.getPort() != null) {
                endpointConfig.setPort(endpointConfInfo.getPort());
            }
            if (endpointConfInfo.getKeepalive() != null) {
                endpointConfig.setKeepalive(endpointConfInfo.getKeepalive());
            }
            endpointConfig.setTenantid(endpointConfInfo.getTenantid());
            endpointConfig.setEncleanss(endpointConfInfo.getEncleanss());
            endpointConfig.setDscleanss(endpointConfInfo.getDscleanss());
            if (endpointConfInfo.getRcdelaymin() != null) {
                endpointConfig.setRcdelaymin(endpointConfInfo.getRcdelaymin());
            }
            if (endpointConfInfo.getRcdelaymax() != null) {
                endpointConfig.setRcdelaymax(endpointConfInfo.getRcdelaymax());
            }
            endpointConfig.setHostvfy(endpointConfInfo.getHostvfy());
            endpointConfig.setUsername(endpointConfInfo.getUsername());
            endpointConfig.setPassword(endpointConfInfo.getPassword());
            endpointConfig.setClientid(endpointConfInfo.getClientid());
            endpointConfig.setQossub(endpointConfInfo.getQossub());
            endpointConfig.setEnretsub(endpointConfInfo.getEnretsub());
            endpointConfig.setDsretsub(endpointConfInfo.getDsretsub());
            endpointConfig.setSubname(endpointConfInfo.getSubname());
            endpointConfig.setQospub1(endpointConfInfo.getQospub1());
            endpointConfig.setEnretpub1(endpointConfInfo.getEnretpub1());
            endpointConfig.setDsretpub1(endpointConfInfo.getDsretpub1());
            endpointConfig.setPub1name(endpointConfInfo.getPub1name());
            endpointConfig.setQospub2(endpointConfInfo.getQospub2());
            endpointConfig.setEnretpub2(endpointConfInfo.getEnretpub2());
            endpointConfig.setDsretpub2(endpointConfInfo.getDsretpub2());
            endpointConfig.setPub2name(endpointConfInfo.getPub2name());
            endpointConfig.setQoslw(endpointConfInfo.getQoslw());
            endpointConfig.setEnretlw(endpointConfInfo.getEnretlw());
            endpointConfig.setDsretlw(endpointConfInfo.getDsretlw());
            endpointConfig.setLwname(endpointConfInfo.getLwname());
            endpointConfig.setEntermstevt(endpointConfInfo.getEntermstevt());
            endpointConfig.setDstermstevt(endpointConfInfo.getDstermstevt());
            endpointConfig.setEnfwupevt(endpointConfInfo.getEnfwupevt());
            endpointConfig.setDsfwupevt(endpointConfInfo.getDsfwupevt());
            endpointConfig.setEnntwevt(endpointConfInfo.getEnntwevt());
            endpointConfig.setDsntwevt(endpointConfInfo.getDsntwevt());
            endpointConfig.setEnexceptevt(endpointConfInfo.getEnexceptevt());
            endpointConfig.setDsexceptevt(endpointConfInfo.getDsexceptevt());
            endpointConfig.setEnntpevt(endpointConfInfo.getEnntpevt());
            endpointConfig.setDsntpevt(endpointConfInfo.getDsntpevt());
            endpointConfig.setEnpwrevt(endpointConfInfo.getEnpwrevt());
            endpointConfig.setDspwrevt(endpointConfInfo.getDspwrevt());
            endpointConfig.setEnbatstevt(endpointConfInfo.getEnbatstevt());
            endpointConfig.setDsbatstevt(endpointConfInfo.getDsbatstevt());
            endpointConfig.setEntmpevt(endpointConfInfo.getEntmpevt());
            endpointConfig.setDstmpevt(endpointConfInfo.getDstmpevt());
            endpointConfig.setEnfiledlevt(endpointConfInfo.getEnfiledlevt());
            endpointConfig.setDsfiledlevt(endpointConfInfo.getDsfiledlevt());
            endpointConfig.setEnhrtbtevt(endpointConfInfo.getEnhrtbtevt());
            endpointConfig.setDshrtbtevt(endpointConfInfo.getDshrtbtevt());
            if (endpointConfInfo.getHbinterval() != null) {
                endpointConfig.setHbinterval(endpointConfInfo.getHbinterval());
            }
            endpointConfig.setEnhbbtstatevt(endpointConfInfo.getEnhbbtstatevt());
            endpointConfig.setDshbbtstatevt(endpointConfInfo.getDshbbtstatevt());
            endpointConfig.setKeyalg(endpointConfInfo.getKeyalg());
            endpointConfig.setCertname(endpointConfInfo.getCertname());
            endpointConfig.setKeyname(endpointConfInfo.getKeyname());
            endpointConfig.setCacertname(endpointConfInfo.getCacertname());
            // The command is serialized to text first so that it can be split on parameter
            // boundaries.
            return splitCommandIfNeeded(SerializeData(endpointConfig), isActive, endpointConfInfo.getEpname());
        }
        return RFIDResults.RFID_COMM_SEND_ERROR;
    }

    /**
     * Sends cfgCmd in pieces of at most 1024 characters each, counting the trailing newline. Every
     * piece after the first becomes an "update" of the same endpoint.
     */
    private RFIDResults splitCommandIfNeeded(String cfgCmd, boolean isActive, String epname) {
        RFIDResults result;
        StringBuilder tempcmd = new StringBuilder();
        result = RFIDResults.RFID_API_SUCCESS;
        // This splits on a space only where a dot follows, so each word is a whole ".key value"
        // pair. For example, "endpointconfig .operation new .epname e1" gives ["endpointconfig",
        // ".operation new", ".epname e1"]. A space inside a value stays in its word unless a dot
        // follows it.
        String[] wordList = cfgCmd.split(" (?=\\.)");
        try {
            for (String word : wordList) {
                // check command length, with extra character for space and '\n'
                if (tempcmd.length() + word.length() + 1 > 1024) {
                    ASCIIProcessor.LOGGER.log(Level.INFO, "Endpoint configuration command length more than 1024");
                    // reached max limit, executing the command
                    sendCommand(tempcmd.toString() + '\n');
                    // Each flush overwrites result, so result only reflects the most recently
                    // flushed piece.
                    result = GetStatus("endpointconfig", null);
                    // clear content in the command
                    tempcmd.setLength(0);
                    // add header to the command.
                    tempcmd.append("endpointconfig");
                    // Fixing the locale keeps the keyword independent of the device's default
                    // locale.
                    tempcmd.append(" " + ".operation".toLowerCase(Locale.ENGLISH) + " ");
                    tempcmd.append("update");
                    // When activating, continuation pieces must name the endpoint again.
                    // SOTI_ACTIVE is used when no name was given.
                    if (isActive) {
                        tempcmd.append(" " + ".epname".toLowerCase(Locale.ENGLISH) + " ");
                        if (epname != null) {
                            tempcmd.append(epname);
                        } else {
                            tempcmd.append("SOTI_ACTIVE");
                        }
                    }
                }
                // add space inbetween words other than first one
                if (tempcmd.length() > 0) {
                    tempcmd.append(" ");
                }
                tempcmd.append(word);
            }
            // The last piece is sent only if the most recent flushed piece succeeded. Otherwise
            // that piece's failure is returned and the remaining words are dropped.
            if (result == RFIDResults.RFID_API_SUCCESS) {
                sendCommand(tempcmd.toString() + '\n');
                return GetStatus("endpointconfig", null);
            } else {
                return result;
            }
        } catch (IOException e) {
            ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in " + "SetEndpointConfiguration");
            return RFIDResults.RFID_COMM_SEND_ERROR;
        }

    }

    /**
     * Fills epconfig from the reader's endpoint configuration. A null option asks for the current
     * configuration. Any other value is sent as the endpoint name with noexec set.
     */
    @Override
    public RFIDResults GetEndpointConfiguration(com.zebra.rfid.api3.EndpointConfigurationInfo epconfig, String option) {
        // Only an IOException changes this value. A failed GetStatus still returns success, with
        // epconfig left unchanged.
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        try {
            RFIDResults result1 = RFIDResults.RFID_API_SUCCESS;
            if(option == null) {
                sendCommand(COMMAND_TYPE.COMMAND_ENDPOINTCONFIG, CONFIG_TYPE.CURRENT);
                result1 = GetStatus("endpointconfig", null);
            }
            else
            {
                Command_EndpointConfig endpointConfig = new Command_EndpointConfig();
                endpointConfig.setNoexec(true);
                endpointConfig.setEpname(option);
                sendCommand(endpointConfig);
                result1 = GetStatus("endpointconfig", null);
            }
            // The reply is read from the static ASCIIHelper.endpointConfigResponse, not from the
            // sent command. It is copied only when the status was success and that field is
            // non-null.
            if (result1 == RFIDResults.RFID_API_SUCCESS && ASCIIHelper.endpointConfigResponse != null) {
                Command_EndpointConfig ec = ASCIIHelper.endpointConfigResponse;
                epconfig.setOperation(ec.getOperation());
                epconfig.setEpname(ec.getEpname());
                epconfig.setType(ec.getType());
                epconfig.setProtocol(ec.getProtocol());
                epconfig.setUrl(ec.getUrl());
                // Port, keepalive, reconnect delays and heartbeat interval are copied as is, null
                // included, unlike in SetEndpointConfiguration.
                epconfig.setPort(ec.getPort());
                epconfig.setKeepalive(ec.getKeepalive());
                epconfig.setClientid(ec.getClientid());
                epconfig.setTenantid(ec.getTenantid());
                epconfig.setEncleanss(ec.getEncleanss());
                epconfig.setDscleanss(ec.getDscleanss());
                epconfig.setRcdelaymin(ec.getRcdelaymin());
                epconfig.setRcdelaymax(ec.getRcdelaymax());
                epconfig.setHostvfy(ec.getHostvfy());
                epconfig.setUsername(ec.getUsername());
                epconfig.setPassword(ec.getPassword());
                epconfig.setQossub(ec.getQossub());
                epconfig.setEnretsub(ec.getEnretsub());
                epconfig.setDsretsub(ec.getDsretsub());
                epconfig.setSubname(ec.getSubname());
                epconfig.setQospub1(ec.getQospub1());
                epconfig.setEnretpub1(ec.getEnretpub1());
                epconfig.setDsretpub1(ec.getDsretpub1());
                epconfig.setPub1name(ec.getPub1name());
                epconfig.setQospub2(ec.getQospub2());
                epconfig.setEnretpub2(ec.getEnretpub2());
                epconfig.setDsretpub2(ec.getDsretpub2());
                epconfig.setPub2name(ec.getPub2name());
                epconfig.setQoslw(ec.getQoslw());
                epconfig.setEnretlw(ec.getEnretlw());
                epconfig.setDsretlw(ec.getDsretlw());
                epconfig.setLwname(ec.getLwname());
                epconfig.setEntermstevt(ec.getEntermstevt());
                epconfig.setDstermstevt(ec.getDstermstevt());
                epconfig.setEnfwupevt(ec.getEnfwupevt());
                epconfig.setDsfwupevt(ec.getDsfwupevt());
                epconfig.setEnntwevt(ec.getEnntwevt());
                epconfig.setDsntwevt(ec.getDsntwevt());
                epconfig.setEnexceptevt(ec.getEnexceptevt());
                epconfig.setDsexceptevt(ec.getDsexceptevt());
                epconfig.setEnntpevt(ec.getEnntpevt());
                epconfig.setDsntpevt(ec.getDsntpevt());
                epconfig.setEnpwrevt(ec.getEnpwrevt());
                epconfig.setDspwrevt(ec.getDspwrevt());
                epconfig.setEnbatstevt(ec.getEnbatstevt());
                epconfig.setDsbatstevt(ec.getDsbatstevt());
                epconfig.setEntmpevt(ec.getEntmpevt());
                epconfig.setDstmpevt(ec.getDstmpevt());
                epconfig.setEnfiledlevt(ec.getEnfiledlevt());
                epconfig.setDsfiledlevt(ec.getDsfiledlevt());
                epconfig.setEnhrtbtevt(ec.getEnhrtbtevt());
                epconfig.setDshrtbtevt(ec.getDshrtbtevt());
                epconfig.setHbinterval(ec.getHbinterval());
                epconfig.setEnhbbtstatevt(ec.getEnhbbtstatevt());
                epconfig.setDshbbtstatevt(ec.getDshbbtstatevt());
                epconfig.setKeyalg(ec.getKeyalg());
                epconfig.setCertname(ec.getCertname());
                epconfig.setKeyname(ec.getKeyname());
                epconfig.setCacertname(ec.getCacertname());
            }
        } catch (IOException e) {
            ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in GetEndpointConfiguration");
            result = RFIDResults.RFID_COMM_SEND_ERROR;
        }
        return result;
    }
}
