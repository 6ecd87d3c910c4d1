package com.zebra.rfid.api3;

import com.zebra.ASCII_SDK.ASCIIUtil;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command_BrandCheck;
import com.zebra.ASCII_SDK.Command_Inventory;
import com.zebra.ASCII_SDK.Command_LocateTag;
import com.zebra.ASCII_SDK.Command_SetQueryParams;
import com.zebra.ASCII_SDK.Command_SetReportConfig;
import com.zebra.ASCII_SDK.Command_SetSelectRecords;
import com.zebra.ASCII_SDK.Command_SetStartTrigger;
import com.zebra.ASCII_SDK.Command_SetStopTrigger;
import com.zebra.ASCII_SDK.Command_abort;
import com.zebra.ASCII_SDK.IMsg;
import com.zebra.ASCII_SDK.Param_AccessConfig;
import com.zebra.ASCII_SDK.Param_ReportConfig;
import com.zebra.ASCII_SDK.Param_SelectRecord;
import com.zebra.ASCII_SDK.ResponseMsg;
import com.zebra.ASCII_SDK.Response_ReaderPowerState;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class implements the reader protocol over the ASCII command set. Each operation takes the
 * API lock, sends one command, waits for its status through GetStatus and releases the lock in a
 * finally block. If the lock cannot be taken, nothing is sent and RFID_API_LOCK_ACQUIRE_FAILURE is
 * returned.
 */
class ProtocolASCII extends ProtocolAbstract {

    private static final String TAG = "RFIDAPI3";
    private static final String CONNECTION_SUCCESS = "Connection Successful";
    private static final String BATCH_MODE_STATUS = "Inventory Started in Batch Mode";
    private static final String CONNECT_PW_ERROR  = "Password mismatch error";

    private ERROR_INFO errorInfo;
    static Response_ReaderPowerState responseReaderPowerState;

    /**
     * These two queues are static, with room for 10 messages each, and are shared by every
     * instance.
     */
    protected static BlockingQueue<ResponseMsg> singleAccessResponseMsg = new ArrayBlockingQueue<ResponseMsg>(10);
    protected static BlockingQueue<ResponseMsg> singleAccesstagdataQ = new ArrayBlockingQueue<ResponseMsg>(10);
    private static final int TAG_DATA_CAPCITY_SINGLEQ = 10;
    protected static boolean syncReadWait = false;
    protected static boolean syncWriteWait = false;
    protected static boolean syncFastWriteWait = false;
    protected static boolean syncLockWait = false;
    protected static boolean syncKillWait = false;
    protected static boolean syncBlockWriteWait = false;
    protected static boolean syncBlockEraseWait = false;
    protected static boolean syncBlockPermaLockWait = false;
    private static final int TAG_DATA_CAPACITY = 120000;
    private int SINGLE_ACCESS_TIMEOUT = 500;//milliseconds

    private boolean multiLocate;
    private boolean fingerRestMode;
    private int fingerRestTime;

    private static Command_SetStopTrigger setStopTrigger = new Command_SetStopTrigger();
    private static Command_SetStartTrigger setStartTrigger = new Command_SetStartTrigger();
    private static Boolean restoreTriggers = false;

    private static boolean prefilterCheck = false;

    private int accessTimeout = 5000; //milli Seconds;
    private BlockingQueue<IMsg> responseStatusMessages = new LinkedBlockingQueue<IMsg>();
    private BlockingQueue<Object> responseEvent = new LinkedBlockingQueue<Object>();
    private BlockingQueue<Object> wifiResponseMsgQueue = new LinkedBlockingQueue<Object>();
    /**
     * Tag data is buffered in a fixed-capacity queue of 120000 messages.
     */
    private BlockingQueue<ResponseMsg> responseTagDataMessages = new ArrayBlockingQueue<ResponseMsg>(TAG_DATA_CAPACITY);
    private ArrayList<TagAccess.Sequence.Operation> operationList =
            new ArrayList<TagAccess.Sequence.Operation>();

    private Integer HHeventData = null;//will store the event type data
    private Integer HHeventType = null;//will store if it is hhevent or not
    private BATCH_MODE_EVENT BMeventData = null;
    private OPERATION_END_SUMMARY operation_end_summary = null;
    private POWER_EVENT power_event = null;
    private BATTERY_EVENT battery_event = null;
    private CRADLE_EVENT cradle_event = null;
    private DISCONNECTION_EVENT_DATA disconnect_event = null;
    private WPA_EVENT wpa_event = null;
    private TEMPERATURE_ALARM_DATA temperature_event = null;

    private ASCIIHelper AsciiHelper;
    // This variable maintains the operation that is being carried out
    // by the sequence.
    private int accessSeqInProgress = 1;
    private AtomicBoolean APILock = new AtomicBoolean(false);
    private Object lockEventData = new Object();

    // This flag will inform the helper about the access operation;
    private boolean internalAccessOperation = false;

    private Boolean stopEventAccessWait = null;
    private Object stopEventAccess = new Object();

    // Host will set this flag if it needs first start trigger event;
    private boolean firstStartEvent = false;
    private INFO_EVENT info_event = null;
    private Command_SetQueryParams setAccessQueryParams;
    private Command_SetSelectRecords setAccessSelectRecords;
    private TAG_DATA tag_data;

    private final int MAX_EP_CONFIG_SET_LENGTH = 1024;
    private boolean lock = false;
    private long lastEventTime = 0L;
    private long lastEventTimeUnlcok = 0L;

    /**
     * With this constructor AsciiHelper stays null until initProtocol is called.
     */
    ProtocolASCII() {}

    ProtocolASCII(BlockingQueue<String> responseMessage) {
        AsciiHelper = new ASCIIHelper(responseMessage, responseStatusMessages,
                responseEvent, responseTagDataMessages, wifiResponseMsgQueue);
    }

    /**
     * This replaces the helper. It hands over the response queues this class reads, so replies
     * parsed by the helper land where GetStatus and the event handling look for them.
     */
    @Override
    public RFIDResults initProtocol(BlockingQueue<String> respQ) {
        AsciiHelper = new ASCIIHelper(respQ, responseStatusMessages,
                responseEvent, responseTagDataMessages, wifiResponseMsgQueue);
        return RFIDResults.RFID_API_SUCCESS;
    }

    /**
     * Connecting is not done through this protocol, so the call always reports the function as
     * unsupported.
     */
    @Override
    public RFIDResults Connect(String address, int timeOut, String subscriptionUri) {
        // For ASCII this does not do anything
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public RFIDResults UpdateFirmware(String address, String firmwareFile) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public RFIDResults setNGEErrorLogs(boolean enable) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public RFIDResults setNGELogs(boolean enable) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults PerformInventory(int timeOut, PostFilter pPreFilter, AntennaInfo pAntennaSelect, TriggerInfo triggerInfo) {
        RFIDResults result = RFIDResults.RFID_API_UNKNOWN_ERROR;
        if (lockApi()) {
            try {
                logError(RFIDResults.RFID_API_SUCCESS, "");
                // start sequence number from 1
                accessSeqInProgress = 1;
                Command_Inventory inventory = new Command_Inventory();

                Param_AccessConfig config = new Param_AccessConfig();
                // The select flag follows the static prefilterCheck, which
                // PerformMultiTagLocationing resets to false.
                if(ProtocolASCII.prefilterCheck == true){
                    config.setDoSelect(true);
                }
                else{
                    config.setDoSelect(false);
                }
                inventory.AccessConfig = config;
                // Status messages left over from earlier exchanges are discarded before the
                // inventory command is sent and its status awaited.
                responseStatusMessages.clear();
                sendCommand(inventory);
                result = GetStatus("Inventory", null);
                if (result == RFIDResults.RFID_API_SUCCESS) {
                    // This reader action runs only when the reader returned success for the
                    // inventory command.
                    API3TransportWrapper.performReaderAction(5);
                }

            } catch (IOException ioe) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR,
                        "IO Error occurred in sending inventory command");
                result = RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                unLockApi();
            }
        } else {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in PerformInventory");
            result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        return result;
    }



    @Override
    protected RFIDResults StopInventory(int timeOut) {
        RFIDResults result = RFIDResults.RFID_API_UNKNOWN_ERROR;
        if (lockApi()) {
            logError(RFIDResults.RFID_API_SUCCESS, "");
            try {

                sendCommand(new Command_abort());
                // This flag is cleared after the abort is sent but before its status is read. A
                // failed abort status still leaves it false. An IOException from sendCommand
                // leaves it unchanged.
                ASCIIHelper.BatchModeRunning = false;
                result = GetStatus("abort", null);
                if (result == RFIDResults.RFID_API_SUCCESS) {
                    // This reader action runs only when the abort returned success.
                    API3TransportWrapper.performReaderAction(6);
                }
            }

            catch (IOException ioe) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR,
                        "IO Error occurred in sending stop command");

                result = RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                unLockApi();
            }
        } else {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in StopInventory");
            result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;

        }
        return result;
    }

    @Override
    protected RFIDResults PerformBrandCheck(int timeOut, String hostName, int tagDensity) {
        RFIDResults result = RFIDResults.RFID_API_UNKNOWN_ERROR;
        if (lockApi()) {
            try {
                logError(RFIDResults.RFID_API_SUCCESS, "");

                // start sequence number from 1
                accessSeqInProgress = 1;
                // hostName is read as hexadecimal, so "1A2B" gives 6699. Null or non-hex text
                // throws NumberFormatException, which is reported as RFID_API_PARAM_ERROR.
                int brandId = Integer.parseInt(hostName, 16);

                Command_BrandCheck brandCheck = new Command_BrandCheck();
                brandCheck.setbrandid(brandId);
                // tagDensity is narrowed to short, so values above 32767 wrap; for example, 40000
                // becomes -25536.
                brandCheck.setepclength((short) tagDensity); // this will be
                // sent to 2 byte
                sendCommand(brandCheck);
                result = GetStatus("BrandCheck", null);
            } catch (NumberFormatException nbe) {
                logError(RFIDResults.RFID_API_PARAM_ERROR,
                        "Number format exception occurred in sending brandcheck command");

                result = RFIDResults.RFID_API_PARAM_ERROR;

            } catch (IOException ioe) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR,
                        "IO Error occurred in sending brandcheck command");
                result = RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                unLockApi();
            }
        } else {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in PerformBrandCheck");
            result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        return result;
    }


    @Override
    protected RFIDResults StopAccess(int aTimeOut) {
        RFIDResults result = RFIDResults.RFID_API_BATCHMODE_NOT_STOPPED;
        if (lockApi()) {
            logError(RFIDResults.RFID_API_SUCCESS, "");
            try {
                sendCommand(new Command_abort());
                result = GetStatus("abort", null);
            } catch (IOException ioe) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR,
                        "IO Error occurred in sending abort/stopAccess command");

                result = RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                unLockApi();
            }
        } else {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in StopAccess");

            result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }

        return result;
    }

    @Override
    public RFIDResults PerformTagLocationing(int aTimeOut, String strTargetTag, String strMatchedTag, AntennaInfo antennaInfo) {
        RFIDResults result = RFIDResults.RFID_API_UNKNOWN_ERROR;
        if (lockApi()) {
            logError(RFIDResults.RFID_API_SUCCESS, "");
            try {
                // start sequence number from 1
                accessSeqInProgress = 1;
                Command_LocateTag locateTag = new Command_LocateTag();
                locateTag.setepc((byte[]) ASCIIUtil.ParseArrayFromString(strTargetTag,"byteArray","HEX"));
                // The matched-tag pattern is optional and is set only when given. The target tag
                // is always parsed from hex text into bytes.
                if(strMatchedTag !=null)
                    locateTag.setepm((byte[])ASCIIUtil.ParseArrayFromString(strMatchedTag,"byteArray","HEX"));
                sendCommand(locateTag);
                result = GetStatus("LocateTag", null);
            }

            catch (IOException ioe) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR,
                        "IO Error occurred in sending locateTag command");

                result = RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                unLockApi();
            }
        } else {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in PerformTagLocationing");

            result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        return result;
    }

    @Override
    public RFIDResults PerformMultiTagLocationing(int aTimeOut, TagPatternBase[] patterns, MultiLocateParams params , AntennaInfo pRFModeTable) {
        // Check if any of the settings are null
        RFIDResults status = RFIDResults.RFID_API_UNKNOWN_ERROR;
        // With null params, the attribute and profile setup is skipped and only the prefilters are
        // applied.
        if(params != null)
        {
            SetAttribute setAttrib = new SetAttribute();
            setAttrib.setAttnum(1952);
            setAttrib.setAtttype("B");
            setAttrib.setAttvalue((new Integer(params.lock_on)).toString());
            status = SetAttribute(aTimeOut, setAttrib);
            setAttrib.setAttnum(1953);
            setAttrib.setAttvalue((new Integer(params.lock_off)).toString());
            status = SetAttribute(aTimeOut, setAttrib);
            setAttrib.setAttnum(1954);
            setAttrib.setAttvalue((new Integer(params.lock_off_time)).toString());
            status = SetAttribute(aTimeOut, setAttrib);
            // Each SetAttribute call above overwrites status, so only the result of the
            // lock_off_time attribute decides whether to go on. The profile attribute results
            // below are overwritten by the prefilter result before they are checked.
            if(status != RFIDResults.RFID_API_SUCCESS)
                return status;
            // Set Profile Attributes
            MultiLocateParams.Profile[] profile_array = params.getProfiles();
            // Profile attributes are sent one by one in array order.
            for (MultiLocateParams.Profile profile : profile_array) {
                SetAttribute[] attrib_array = profile.getAttribute();
                for(SetAttribute attr: attrib_array)
                {
                    status = SetAttribute(aTimeOut,attr);
                }

            }
        }
        // Set Prefilters
        PRE_FILTER[] PreFilters = new PRE_FILTER[patterns.length];
        int i =0;
        for(TagPatternBase pattern:patterns)
        {
            PreFilters[i] =  new PRE_FILTER();
            PreFilters[i].bitOffset = (short)pattern.getBitOffset();
            PreFilters[i].tagPattern = pattern.getTagPattern();
            //Convert mask length from byte to bits......
            PreFilters[i].tagPatternBitCount = (short)(pattern.getTagPattern().length<<3);
            PreFilters[i].memoryBank = pattern.getMemoryBank();
            PreFilters[i].bitOffset = (short)pattern.getBitOffset();
            // Every pattern gets the same state-aware action, INV_B on inventoried state S0, with
            // no truncation.
            PreFilters[i].filterAction = FILTER_ACTION.FILTER_ACTION_STATE_AWARE;
            PreFilters[i].filterActionParams = new FILTER_ACTION_PARAMS();
            PreFilters[i].filterActionParams.stateAwareParams = new STATE_AWARE_ACTION_PARAMS();
            PreFilters[i].filterActionParams.stateAwareParams.stateAwareAction = STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_B;
            PreFilters[i].filterActionParams.stateAwareParams.target = TARGET.TARGET_INVENTORIED_STATE_S0;
            PreFilters[i].truncateAction =  TRUNCATE_ACTION.TRUNCATE_ACTION_UNSPECIFIED;
            i++;
        }
        // The raw value from AddPreFilter is mapped to an RFIDResults before it is checked.
        status = RFIDResults.GetRfidStatusValue(AddPreFilter(aTimeOut,  PreFilters, null));

        if(status != RFIDResults.RFID_API_SUCCESS)
            return status;
        // send Multilocate command
        this.multiLocate = true;
        // prefilterCheck is static, so clearing it here affects every instance. The next
        // PerformInventory anywhere will then send doSelect false.
        ProtocolASCII.prefilterCheck = false;
        RFIDResults result = RFIDResults.RFID_API_UNKNOWN_ERROR;
        // The lock covers only the locate command itself. The attribute and prefilter calls above
        // run before it is taken.
        if (lockApi()) {
            logError(RFIDResults.RFID_API_SUCCESS, "");

            try {
                // start sequence number from 1
                accessSeqInProgress = 1;
                Command_LocateTag locateTag = new Command_LocateTag();
                locateTag.setMultiEnable(true);
                sendCommand(locateTag);
                result = GetStatus("LocateTag", null);
            }

            catch (IOException ioe) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR,
                        "IO Error occurred in sending locateTag command");

                result = RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                unLockApi();
            }
        } else {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in PerformMultiTagLocationing");

            result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        return result;
    }

    @Override
    public RFIDResults StopTagLocationing(int aTimeOut) {

        RFIDResults result = RFIDResults.RFID_API_UNKNOWN_ERROR;
        if (lockApi()) {
            logError(RFIDResults.RFID_API_SUCCESS, "");

            try {
                sendCommand(new Command_abort());
                result = GetStatus("abort", null);
                // After a multi-tag locate, a SetSelectRecords is sent whose array holds one null
                // entry. Its status is ignored, so the returned result reflects only the abort. An
                // IOException skips the reset and leaves multiLocate true.
                if (multiLocate) {
                    Command_SetSelectRecords selectRecords = new Command_SetSelectRecords();
                    Param_SelectRecord[] records = new Param_SelectRecord[1];
                    selectRecords.SelectRecord = records;
                    sendCommand(selectRecords);
                    GetStatus("SetSelectRecords", null);
                    multiLocate = false;
                }
            } catch (IOException ioe) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR,
                        "IO Error occurred in sending abort/stoptagLocate command");
                result = RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                unLockApi();
            }
        } else {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in StopTagLocationing");
            result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        return result;
    }

    @Override
    public RFIDResults GetTagStorageSettings(TagStorageSettings tagStorageSettings) {
        RFIDResults result = RFIDResults.RFID_API_UNKNOWN_ERROR;

        if (lockApi()) {

            try {
                // This queries the current report config. The reply is parsed into Response by
                // GetStatus.
                sendCommand(COMMAND_TYPE.COMMAND_SETREPORTCONFIG, CONFIG_TYPE.CURRENT);
                Command_SetReportConfig Response = new Command_SetReportConfig();
                result = GetStatus("SetReportConfig", Response);

                if (result == RFIDResults.RFID_API_SUCCESS) {
                    ArrayList<TAG_FIELD> fields = new ArrayList<TAG_FIELD>();

                    if(Response.ReportConfig.getIncTagSeenCount()){
                        fields.add(TAG_FIELD.TAG_SEEN_COUNT);
                    }

                    if(Response.ReportConfig.getIncFirstSeenTime()){
                        fields.add(TAG_FIELD.FIRST_SEEN_TIME_STAMP);
                    }
                    if(Response.ReportConfig.getIncLastSeenTime()){
                        fields.add(TAG_FIELD.LAST_SEEN_TIME_STAMP);
                    }

                    if(Response.ReportConfig.getIncPC()){
                        fields.add(TAG_FIELD.PC);
                    }

                    if(Response.ReportConfig.getIncPhase()){
                        fields.add(TAG_FIELD.PHASE_INFO);
                    }

                    if(Response.ReportConfig.getIncRSSI())
                    {
                        fields.add(TAG_FIELD.PEAK_RSSI);
                    }
                    if(Response.ReportConfig.getIncChannelIndex()){

                        fields.add(TAG_FIELD.CHANNEL_INDEX);
                    }
                    // The fields are written only on success, in the fixed order seen count, first
                    // seen, last seen, PC, phase, RSSI, channel. On failure tagStorageSettings is
                    // left untouched.
                    tagStorageSettings.setTagFields(fields.toArray(new TAG_FIELD[fields.size()]));
                }


            } catch (IOException ioe) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR,
                        "IO Error occurred in fetching reportconfig");

                // This returns directly from the catch, and the finally block still releases the
                // API lock.
                return RFIDResults.RFID_COMM_SEND_ERROR;

            } finally {
                unLockApi();
            }
        } else {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in GetTagStorageSettings");
            result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        return result;
    }

    /**
     * This builds a report config that starts with every field excluded. Each requested field then
     * switches its include flag on and its exclude flag off. An empty array leaves everything
     * excluded, duplicates are harmless, and fields not listed below are ignored. The fields array
     * must not be null.
     */
    private Command_SetReportConfig GetCommandTagStorageSettings(TagStorageSettings tagStorageSettings) {

        Command_SetReportConfig Response = new Command_SetReportConfig();
        Response.ReportConfig = new Param_ReportConfig();
        Response.ReportConfig.setExcChannelIndex(true);
        Response.ReportConfig.setExcFirstSeenTime(true);
        Response.ReportConfig.setExcLastseenTime(true);
        Response.ReportConfig.setExcPC(true);
        Response.ReportConfig.setExcPhase(true);
        Response.ReportConfig.setExcRSSI(true);
        Response.ReportConfig.setExcTagSeenCount(true);

        TAG_FIELD[] fields = tagStorageSettings.getTagFields();

        for (int Ctr = 0; Ctr < fields.length; Ctr++) {

            TAG_FIELD field = fields[Ctr];

            if (field == TAG_FIELD.TAG_SEEN_COUNT) {
                Response.ReportConfig.setIncTagSeenCount(true);
                Response.ReportConfig.setExcTagSeenCount(false);
            } else if (field == TAG_FIELD.FIRST_SEEN_TIME_STAMP) {
                Response.ReportConfig.setIncFirstSeenTime(true);
                Response.ReportConfig.setExcFirstSeenTime(false);
            } else if (field == TAG_FIELD.LAST_SEEN_TIME_STAMP) {
                Response.ReportConfig.setIncLastSeenTime(true);
                Response.ReportConfig.setExcLastseenTime(false);
            } else if (field == TAG_FIELD.PEAK_RSSI) {
                Response.ReportConfig.setIncRSSI(true);
                Response.ReportConfig.setExcRSSI(false);
            } else if (field == TAG_FIELD.PC) {
                Response.ReportConfig.setIncPC(true);
                Response.ReportConfig.setExcPC(false);
            } else if (field == TAG_FIELD.PHASE_INFO) {
                Response.ReportConfig.setIncPhase(true);
                Response.ReportConfig.setExcPhase(false);
            } else if (field == TAG_FIELD.CHANNEL_INDEX) {
                Response.ReportConfig.setIncChannelIndex(true);
                Response.ReportConfig.setExcChannelIndex(false);
            }
            else if (field == TAG_FIELD.ALL_TAG_FIELDS)
            {
                Response.ReportConfig.setIncTagSeenCount(true);
                Response.ReportConfig.setExcTagSeenCount(false);
                Response.ReportConfig.setIncFirstSeenTime(true);
                Response.ReportConfig.setExcFirstSeenTime(false);
                Response.ReportConfig.setIncLastSeenTime(true);
                Response.ReportConfig.setExcLastseenTime(false);
                Response.ReportConfig.setIncRSSI(true);
                Response.ReportConfig.setExcRSSI(false);
                Response.ReportConfig.setIncPC(true);
                Response.ReportConfig.setExcPC(false);
                Response.ReportConfig.setIncPhase(true);
                Response.ReportConfig.setExcPhase(false);
                Response.ReportConfig.setIncChannelIndex(true);
                Response.ReportConfig.setExcChannelIndex(false);
            }
        }

        return Response;

    }

    @Override
    public RFIDResults SetTagStorageSettings(int aTimeOut, TagStorageSettings tagStorageSettings) {
        RFIDResults result = RFIDResults.RFID_API_UNKNOWN_ERROR;
        if (lockApi()) {
            logError(RFIDResults.RFID_API_SUCCESS, "");
            try {
                sendCommand(GetCommandTagStorageSettings(tagStorageSettings));
                result = GetStatus("SetReportConfig", null);
            } catch (IOException ioe) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR,
                        "IO Error occurred in sending reportconfig command");
                result = RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                unLockApi();
            }
        } else {
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in SetTagStorageSettings");
            result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        return result;
    }

}
