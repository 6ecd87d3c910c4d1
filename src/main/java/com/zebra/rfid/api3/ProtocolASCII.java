package com.zebra.rfid.api3;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.ASCIIUtil;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command;
import com.zebra.ASCII_SDK.Command_BatteryStats;
import com.zebra.ASCII_SDK.Command_BeginAccessSequence;
import com.zebra.ASCII_SDK.Command_BlockErase;
import com.zebra.ASCII_SDK.Command_BlockPermaLock;
import com.zebra.ASCII_SDK.Command_BluetoothConfig;
import com.zebra.ASCII_SDK.Command_BrandCheck;
import com.zebra.ASCII_SDK.Command_CertificateConfig;
import com.zebra.ASCII_SDK.Command_ChangeConfig;
import com.zebra.ASCII_SDK.Command_ChargeTerminal;
import com.zebra.ASCII_SDK.Command_Connect;
import com.zebra.ASCII_SDK.Command_EndAccessSequence;
import com.zebra.ASCII_SDK.Command_EndpointConfig;
import com.zebra.ASCII_SDK.Command_ExecAccessSequence;
import com.zebra.ASCII_SDK.Command_FriendlyName;
import com.zebra.ASCII_SDK.Command_GetAllSupportedRegions;
import com.zebra.ASCII_SDK.Command_GetAttrInfo;
import com.zebra.ASCII_SDK.Command_GetBatteryHealth;
import com.zebra.ASCII_SDK.Command_GetCapabilities;
import com.zebra.ASCII_SDK.Command_GetDeviceInfo;
import com.zebra.ASCII_SDK.Command_GetEndpointNames;
import com.zebra.ASCII_SDK.Command_GetPowerState;
import com.zebra.ASCII_SDK.Command_GetRegion;
import com.zebra.ASCII_SDK.Command_GetSupportedLinkprofiles;
import com.zebra.ASCII_SDK.Command_GetTags;
import com.zebra.ASCII_SDK.Command_GetVersion;
import com.zebra.ASCII_SDK.Command_Inventory;
import com.zebra.ASCII_SDK.Command_IotConfig;
import com.zebra.ASCII_SDK.Command_Kill;
import com.zebra.ASCII_SDK.Command_LocateTag;
import com.zebra.ASCII_SDK.Command_Lock;
import com.zebra.ASCII_SDK.Command_Log;
import com.zebra.ASCII_SDK.Command_NetworkConfig;
import com.zebra.ASCII_SDK.Command_ProtocolConfig;
import com.zebra.ASCII_SDK.Command_PurgeTags;
import com.zebra.ASCII_SDK.Command_Read;
import com.zebra.ASCII_SDK.Command_Reset;
import com.zebra.ASCII_SDK.Command_SetAccessCriteria;
import com.zebra.ASCII_SDK.Command_SetAntennaConfiguration;
import com.zebra.ASCII_SDK.Command_SetAttr;
import com.zebra.ASCII_SDK.Command_SetDynamicPower;
import com.zebra.ASCII_SDK.Command_SetPowerState;
import com.zebra.ASCII_SDK.Command_SetQueryParams;
import com.zebra.ASCII_SDK.Command_SetRegulatory;
import com.zebra.ASCII_SDK.Command_SetReportConfig;
import com.zebra.ASCII_SDK.Command_SetSelectRecords;
import com.zebra.ASCII_SDK.Command_SetStartTrigger;
import com.zebra.ASCII_SDK.Command_SetStopTrigger;
import com.zebra.ASCII_SDK.Command_UserFeedback;
import com.zebra.ASCII_SDK.Command_WifiConfig;
import com.zebra.ASCII_SDK.Command_Wpaconfig;
import com.zebra.ASCII_SDK.Command_Write;
import com.zebra.ASCII_SDK.Command_abort;
import com.zebra.ASCII_SDK.Command_authenticate;
import com.zebra.ASCII_SDK.Command_crypto;
import com.zebra.ASCII_SDK.Command_getCradlestatus;
import com.zebra.ASCII_SDK.Command_readbuffer;
import com.zebra.ASCII_SDK.Command_setuniquereport;
import com.zebra.ASCII_SDK.Command_untraceable;
import com.zebra.ASCII_SDK.ENUM_ACCESS_PERMISSIONS;
import com.zebra.ASCII_SDK.ENUM_ACTION;
import com.zebra.ASCII_SDK.ENUM_CHANGE_CONFIG_MODE;
import com.zebra.ASCII_SDK.ENUM_DEVIDE_RATIO;
import com.zebra.ASCII_SDK.ENUM_FORWARD_LINK_MODULATION;
import com.zebra.ASCII_SDK.ENUM_MEMORY_BANK;
import com.zebra.ASCII_SDK.ENUM_MODULATION;
import com.zebra.ASCII_SDK.ENUM_SESSION;
import com.zebra.ASCII_SDK.ENUM_SL_FLAG;
import com.zebra.ASCII_SDK.ENUM_SPECTRAL_MASK_INDICATOR;
import com.zebra.ASCII_SDK.ENUM_STATE;
import com.zebra.ASCII_SDK.ENUM_TARGET;
import com.zebra.ASCII_SDK.ENUM_TRIGGER_ID;
import com.zebra.ASCII_SDK.ENUM_TRIGGER_TYPE;
import com.zebra.ASCII_SDK.IMsg;
import com.zebra.ASCII_SDK.Param_AccessConfig;
import com.zebra.ASCII_SDK.Param_Accesscriteria;
import com.zebra.ASCII_SDK.Param_ReportConfig;
import com.zebra.ASCII_SDK.Param_SelectRecord;
import com.zebra.ASCII_SDK.Param_UntraceableConfig;
import com.zebra.ASCII_SDK.ResponseMsg;
import com.zebra.ASCII_SDK.Response_AttributeInfo;
import com.zebra.ASCII_SDK.Response_ReaderPowerState;
import com.zebra.ASCII_SDK.Response_RegulatoryConfig;
import com.zebra.ASCII_SDK.Response_Status;
import com.zebra.ASCII_SDK.Response_SupportedLinkProfiles;
import com.zebra.ASCII_SDK.Response_TagData;
import com.zebra.ASCII_SDK.Response_TagProximityPercent;
import com.zebra.ASCII_SDK.Response_WPAScan;
import java.util.Objects;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import org.json.JSONObject;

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


    /**
     * These flags are static, so they are shared by every instance and reset by any connect.
     */
    protected static boolean syncReadWait = false; // SYS Synchronised reads
    protected static boolean syncWriteWait = false; // SYS Synchronised writes
    protected static boolean syncFastWriteWait = false;
    protected static boolean syncLockWait = false; // SYS Synchronised lock
    protected static boolean syncKillWait = false; // SYS Synchronised kill
    protected static boolean syncBlockWriteWait = false; // SYS
    // Synchronised block
    // writes
    protected static boolean syncBlockEraseWait = false; // SYS
    // Synchronised block
    // erase
    protected static boolean syncBlockPermaLockWait = false; // SYS
    private static final int TAG_DATA_CAPACITY = 120000;
    private int SINGLE_ACCESS_TIMEOUT = 500;//milliseconds

    private boolean multiLocate;
    private boolean fingerRestMode;
    private int fingerRestTime;

    /**
     * Holds the reader's triggers saved by storeOrignalTriggerSettings. It is shared by all
     * instances and overwritten by each save.
     */
    private static Command_SetStopTrigger setStopTrigger = new Command_SetStopTrigger();
    private static Command_SetStartTrigger setStartTrigger = new Command_SetStartTrigger();

	/**
	 * Static, so it is shared by every instance. When set, a DPO-enabled or unknown-error access
	 * result re-sends the start/stop trigger command once and clears the flag.
	 */
	private static Boolean restoreTriggers = false;

    /**
     * Static, so it is shared by every instance. Adding filters sets it, and clearing all of them
     * resets it.
     */
    private static boolean prefilterCheck = false;

    private int accessTimeout = 5000; //milli Seconds;
    private BlockingQueue<IMsg> responseStatusMessages = new LinkedBlockingQueue<IMsg>();
    /**
     * Unbounded queue of events. Here it only receives INVENTORY_STOP_EVENT when an internal write
     * run ends.
     */
    private BlockingQueue<Object> responseEvent = new LinkedBlockingQueue<Object>();
    private BlockingQueue<Object> wifiResponseMsgQueue = new LinkedBlockingQueue<Object>();
    /**
     * Tag data is buffered in a fixed-capacity queue of 120000 messages.
     */
    private BlockingQueue<ResponseMsg> responseTagDataMessages = new ArrayBlockingQueue<ResponseMsg>(TAG_DATA_CAPACITY);
  // to store access operation list 
  private ArrayList<TagAccess.Sequence.Operation> operationList = new ArrayList<TagAccess.Sequence.Operation>();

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


    /**
     * Guards the charge terminal and battery calls so only one of them runs a send-and-status
     * exchange at a time. It is held for the whole exchange and released in a finally block.
     */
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

	
	//********************************************** get singulation params *****************************************************

	@Override
	public RFIDResults GetSingulationControl (int antennaID,		short tagGroup,      Antennas.SingulationControl singulationControl ) {RFIDResults result = RFIDResults.RFID_API_SUCCESS;

		if (lockApi()) {
			
			logError(RFIDResults.RFID_API_SUCCESS, "");

			try {
				// The query must be sent before GetStatus, which then reads the reply into
				// aSingulBuffer. Only CURRENT settings are requested.
				sendCommand(COMMAND_TYPE.COMMAND_SETQUERYPARAMS, CONFIG_TYPE.CURRENT);
				Command_SetQueryParams aSingulBuffer = new Command_SetQueryParams();
				
				result = GetStatus("SetQueryParams", aSingulBuffer);		// Get the query parameters

				if (result== RFIDResults.RFID_API_SUCCESS) {
					int l =aSingulBuffer.getPopulation();
					// The population is cast to short, so values above 32767 wrap.
					singulationControl.setTagPopulation((short)l);
					SESSION s=SESSION.GetSession(aSingulBuffer.getQuerySession().getEnumValue());
					singulationControl.setSession(s);
					INVENTORY_STATE is=INVENTORY_STATE.GetInventoryState(aSingulBuffer.getQueryTarget().getEnumValue());
					singulationControl.Action.setInventoryState(is);


					int slflag = aSingulBuffer.getQuerySelect().getEnumValue();
					// Decoding is not the inverse of GetCommandSingulationControl. Reader values 0
					// and 1 both become SL_ALL, 2 becomes deasserted and 3 becomes asserted. Any
					// other value leaves the caller's SL flag as it was.
					switch(slflag){
						case 0:
						case 1:
							singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL);
							break;
						case 2:
							singulationControl.Action.setSLFlag(SL_FLAG.SL_FLAG_DEASSERTED);
							break;
						case 3:
							singulationControl.Action.setSLFlag(SL_FLAG.SL_FLAG_ASSERTED);
					}

				}
			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching queryparams settings");
				result= RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				// Releasing the lock in finally covers both the IOException path and any unchecked
				// exception, which is not caught here.
				unLockApi();
			}
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in GetSingulationControl");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	
	}

	//********************************************** set singulation params command construction *****************************************************
	private Command_SetQueryParams GetCommandSingulationControl(Antennas.SingulationControl s) {
		Command_SetQueryParams aSingulBuffer = new Command_SetQueryParams() ;
		aSingulBuffer.setPopulation(s.getTagPopulation());
			 
			 // Keyed on SL_FLAG.getValue(): 0 sends asserted, 1 sends deasserted and 2 sends all.
			 // Any other value leaves the query select unset on the command.
			 switch( s.Action.getSLFlag().getValue()){
		        case 0:
		        	aSingulBuffer.setQuerySelect(ENUM_SL_FLAG.SL_FLAG_ASSERTED);		// this is for COMMAND_SETQUERYPARAMS only
		            break;
		        case 1:
		        	aSingulBuffer.setQuerySelect(ENUM_SL_FLAG.SL_FLAG_DEASSERTED);		// this is for COMMAND_SETQUERYPARAMS only	 
		            break;
		        case 2:
		        	aSingulBuffer.setQuerySelect(ENUM_SL_FLAG.SL_ALL);				// this is for COMMAND_SETQUERYPARAMS only
		        }

			// Session and target are passed to getEnum as decimal text. For example, a session
			// value of 1 is sent as "1".
			aSingulBuffer.setQuerySession(ENUM_SESSION.getEnum(s.getSession().getValue()+""));
			aSingulBuffer.setQueryTarget(ENUM_STATE.getEnum(s.Action.getInventoryState().getValue()+""));

		 return aSingulBuffer;
	}
	
	//********************************************** singulation params *****************************************************

	@Override
	public RFIDResults SetSingulationControl (int antennaID,		short tagGroup,      Antennas.SingulationControl singulationControl ) {

		RFIDResults result = RFIDResults.RFID_API_SUCCESS;

		if (lockApi()) {
			logError(RFIDResults.RFID_API_SUCCESS, "");

			try {
				
				// build the command
				 Command_SetQueryParams aCmd = GetCommandSingulationControl(singulationControl);

				// send the command
				 sendCommand(aCmd);
				 // null is passed because no reply fields are copied back to the caller, only the
				 // status.
				 result = GetStatus("SetQueryParams", null);
				 
			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending queryparams" );
				result = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetSingulationControl");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	}


	//********************************************** get start trigger settings *****************************************************
	@Override
	public RFIDResults GetStartTriggerSettings(int antennaID, StartTrigger startTrigger) {

		RFIDResults result = RFIDResults.RFID_API_SUCCESS;

		if (lockApi()) {
			
			logError(RFIDResults.RFID_API_SUCCESS, "");

			try {
				sendCommand(COMMAND_TYPE.COMMAND_SETSTARTTRIGGER,CONFIG_TYPE.CURRENT);
				Command_SetStartTrigger aStartTriggerBuffer = new Command_SetStartTrigger();
				
				result = GetStatus("SetStartTrigger", aStartTriggerBuffer);		// Get the Start Trigger parameters

				// The caller's StartTrigger is changed only on a successful status.
				if ( result == RFIDResults.RFID_API_SUCCESS) {
					// The handheld flag wins over the ignore flag. Repeat means periodic and
					// no-repeat means immediate. If none of these flags is set, the trigger type
					// is left unchanged.
					if ( aStartTriggerBuffer.getStartOnHandHeldTrigger() ) {
						
						startTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_HANDHELD);				
						if (aStartTriggerBuffer.getTriggerType().getEnumValue() ==0 )
							startTrigger.Handheld.setHandheldTriggerEvent(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED);
						else if (aStartTriggerBuffer.getTriggerType().getEnumValue() ==1)
							startTrigger.Handheld.setHandheldTriggerEvent(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED);
						
						// The reader's start delay serves as the handheld timeout here and as the
						// period in the periodic branch. The long is cast to int, so values above
						// Integer.MAX_VALUE wrap.
						startTrigger.Handheld.setHandheldTriggerTimeout((int)aStartTriggerBuffer.getStartDelay());
					}
					else if ( aStartTriggerBuffer.getIgnoreHandHeldTrigger() ) {
						if ( aStartTriggerBuffer.getRepeat() ) {
							startTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_PERIODIC);							
							startTrigger.Periodic.setPeriod((int)aStartTriggerBuffer.getStartDelay());
						}
						else if (aStartTriggerBuffer.getNoRepeat() ) {
							startTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE);							
						
						}
					}
				}
			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching starttrigger settings" );
				result = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in GetStartTriggerSettings");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	}

	
	//********************************************** set start trigger command construction *****************************************************
	
	private Command_SetStartTrigger GetCommandStartTrigger(StartTrigger startTrigger) {
		Command_SetStartTrigger aStartTriggerBuffer = new Command_SetStartTrigger() ; 
		
		// Only handheld, periodic and immediate are encoded. Any other trigger type sends a
		// command with no fields set.
		if ( startTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_HANDHELD ) {

			aStartTriggerBuffer.setNoRepeat(false);
			aStartTriggerBuffer.setRepeat(true);
			aStartTriggerBuffer.setIgnoreHandHeldTrigger(false);
			aStartTriggerBuffer.setStartOnHandHeldTrigger(true);
			// A handheld start always sends a 5000 start delay, whatever the caller's handheld
			// timeout is. A handheld event other than pressed or released leaves the trigger type
			// unset.
			aStartTriggerBuffer.setStartDelay(5000L);

			if(startTrigger.Handheld.getHandheldTriggerEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED)
				aStartTriggerBuffer.setTriggerType(ENUM_TRIGGER_ID.TRIGGER_PRESS);
			else if(startTrigger.Handheld.getHandheldTriggerEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED)
				aStartTriggerBuffer.setTriggerType(ENUM_TRIGGER_ID.TRIGGER_RELEASE);
		}
		else if ( startTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_PERIODIC ) {

			aStartTriggerBuffer.setNoRepeat(false);
			aStartTriggerBuffer.setIgnoreHandHeldTrigger(true);
			aStartTriggerBuffer.setStartOnHandHeldTrigger(false);
			aStartTriggerBuffer.setRepeat(true);
			// The period travels in the start-delay field, the same field GetStartTriggerSettings
			// reads back as the period.
			aStartTriggerBuffer.setStartDelay(startTrigger.Periodic.getPeriod());
			
			
		}
		else if ( startTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE ) {
			
			// Immediate means no delay and a single run, with the handheld trigger ignored.
			aStartTriggerBuffer.setStartDelay(0L);
			aStartTriggerBuffer.setNoRepeat(true);
			aStartTriggerBuffer.setRepeat(false);
			aStartTriggerBuffer.setIgnoreHandHeldTrigger(true);
			aStartTriggerBuffer.setStartOnHandHeldTrigger(false);
			
		}
		
		return aStartTriggerBuffer;
	}	
	
	//********************************************** set start trigger settings *****************************************************
	@Override
	public RFIDResults SetStartTriggerSettings(int antennaID, StartTrigger startTrigger) {

		RFIDResults result = RFIDResults.RFID_API_SUCCESS;

		if (lockApi()) {

			logError(RFIDResults.RFID_API_SUCCESS, "");
			
			try {
				// build the command

				Command_SetStartTrigger aCmd = GetCommandStartTrigger(startTrigger);
				
				// send the command
				sendCommand(aCmd);

				// The result is whatever status the reader returns for SetStartTrigger, and
				// success is not assumed.
				result = GetStatus("SetStartTrigger", null);

			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending starttrigger command");
				result = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetStartTriggerSettings");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	}

	//********************************************** set key layout *****************************************************
	@Override
	public RFIDResults SetKeyLayoutType(int nAntennaID, ENUM_NEW_KEYLAYOUT_TYPE keyLayoutEnum, ENUM_NEW_KEYLAYOUT_TYPE keyLayoutEnumshift ) {
		RFIDResults results = RFIDResults.RFID_API_SUCCESS;
		// The key map value is computed before the lock is taken. A null layout argument therefore
		// throws before the lock is taken, so no lock is held when it throws.
		int keymapval = getKeymapval( keyLayoutEnum.getEnumValue(), keyLayoutEnumshift.getEnumValue());

		if (lockApi()) {
			try {
				// build the command

				Command_SetAttr attr = new Command_SetAttr();
				// The combined key map value is written as decimal text into attribute 2269, type
				// "B", at offset 0.
				attr.setattnum(2269);
				attr.setattvalue( String.valueOf(keymapval));
				attr.setatttype("B");
				attr.setoffset(0);
				// send the command
				sendCommand(attr);
				results = GetStatus("SetAttr", null);

			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending keymap command" );
				results = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return results;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetStartTriggerSettings");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	}

	@Override
	public RFIDResults SetUserDutyCycle(int nAntennaID, ENUM_DUTY_CYCLE dutyCycleEnum ) {
			// Always reports unsupported, without taking the lock or sending anything.
			return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}
	
	//********************************************** get stop trigger settings *****************************************************
	
	@Override
	public RFIDResults GetStopTriggerSettings(int antennaID, StopTrigger stopTrigger) {

		RFIDResults result = RFIDResults.RFID_API_SUCCESS;

		if (lockApi()) {
			
			logError(RFIDResults.RFID_API_SUCCESS, "");

			try {
				sendCommand(COMMAND_TYPE.COMMAND_SETSTOPTRIGGER,CONFIG_TYPE.CURRENT);
				Command_SetStopTrigger aStopTriggerBuffer = new Command_SetStopTrigger();
				
				// The reply is decoded only when the status is success. On failure the caller's
				// StopTrigger is left untouched.
				result = GetStatus("SetStopTrigger", aStopTriggerBuffer);		// Get the Stop Trigger parameters

				if (result== RFIDResults.RFID_API_SUCCESS){
					// Flags are tested in a fixed order: handheld, inventory count, tag count,
					// access count, then timeout, with immediate as the fallback. If the reader
					// reports neither the handheld flag nor the ignore flag, the trigger type
					// stays as the caller passed it.
					if ( aStopTriggerBuffer.getStopOnHandHeldTrigger() ) {
						// stop trigger type is handheld-with-timeout
						stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_HANDHELD_WITH_TIMEOUT);
						if (aStopTriggerBuffer.getTriggerType().getEnumValue() ==0 )
							stopTrigger.Handheld.setHandheldTriggerEvent(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED);
						else if (aStopTriggerBuffer.getTriggerType().getEnumValue() ==1)
							stopTrigger.Handheld.setHandheldTriggerEvent(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED);
						
						stopTrigger.Handheld.setHandheldTriggerTimeout((int)aStopTriggerBuffer.getStopTimeout());

					}
					else if ( aStopTriggerBuffer.getIgnoreHandHeldTrigger() ) {
						if ( aStopTriggerBuffer.getEnableStopOnInventoryCount() )	{						
							// stoptrigger type is n-attempts-with-timeout
							stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_N_ATTEMPTS_WITH_TIMEOUT);
							// Counts are cast from long to short, so a count above 32767 wraps.
							// For example, 40000 arrives as -25536.
							stopTrigger.NumAttempts.setN((short)aStopTriggerBuffer.getStopInventoryCount());
							stopTrigger.NumAttempts.setTimeout((int)aStopTriggerBuffer.getStopTimeout());
						}
						else if (aStopTriggerBuffer.getEnableStopOntagcount()) {
							// stop trigger type is tag-observation-with-timeout

							stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT);
							stopTrigger.TagObservation.setN((short)aStopTriggerBuffer.getStopTagCount());
							stopTrigger.TagObservation.setTimeout((int)aStopTriggerBuffer.getStopTimeout());						
						}
						else if (aStopTriggerBuffer.getenableStopOnAccessCount()){
							stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_ACCESS_N_ATTEMPTS_WITH_TIMEOUT);
							stopTrigger.AccessCount.setN((short)aStopTriggerBuffer.getStopAccessCount());;
							stopTrigger.AccessCount.setTimeout((int)aStopTriggerBuffer.getStopTimeout());

						}
						else if ( aStopTriggerBuffer.getEnableStopOnTimeout() ) {
							stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_DURATION);
							// Every timed stop type shares the single stop-timeout field. A pure
							// duration is therefore recognised only after all count flags turn out
							// to be off.
							stopTrigger.setDurationMilliSeconds((int)aStopTriggerBuffer.getStopTimeout());
						}
						else {
							// stop trigger type is immediate
							stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);						
						}
					}
				}
			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching stoptrigger settings" );
				result = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}				
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in GetStopTriggerSettings");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	}
	
	//********************************************** set stop trigger command construction *****************************************************
	
	private Command_SetStopTrigger GetCommandStopTrigger(StopTrigger stopTrigger) {
		
		// Each branch sets both halves of every enable/disable pair to opposite values, so the
		// command never leaves a condition half-set. A trigger type not matched below returns a
		// command with no fields set.
		Command_SetStopTrigger aStopTriggerBuffer = new Command_SetStopTrigger() ;
		// Create Command to Set Stop Trigger
		 if ( stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_HANDHELD_WITH_TIMEOUT ) {
			  aStopTriggerBuffer.setStopOnHandHeldTrigger(true);
			  aStopTriggerBuffer.setIgnoreHandHeldTrigger(false);
			  if(stopTrigger.Handheld.getHandheldTriggerEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED)
			  	aStopTriggerBuffer.setTriggerType(ENUM_TRIGGER_ID.TRIGGER_PRESS);
			  else if(stopTrigger.Handheld.getHandheldTriggerEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED)
			  	aStopTriggerBuffer.setTriggerType(ENUM_TRIGGER_ID.TRIGGER_RELEASE); 
			  aStopTriggerBuffer.setEnableStopOntagcount(false);
			  aStopTriggerBuffer.setDisableStopOntagcount(true);
			  aStopTriggerBuffer.setStopTagCount(0L);
			  // The handheld stop also enables the timeout, so the inventory ends on the trigger
			  // event or on the handheld timeout.
			  aStopTriggerBuffer.setEnableStopOnTimeout(true);
			  aStopTriggerBuffer.setDisableStopOnTimeout(false);
			  aStopTriggerBuffer.setStopTimeout(stopTrigger.Handheld.getHandheldTriggerTimeout());
			  aStopTriggerBuffer.setEnableStopOnInventoryCount(false);
			  aStopTriggerBuffer.setDisableStoponInventoryCount(true);
			  aStopTriggerBuffer.setStopInventoryCount(0L);		 
			  aStopTriggerBuffer.setDisableStopOnAccessCount(true);
			  aStopTriggerBuffer.setenableStopOnAccessCount(false);
			  aStopTriggerBuffer.setStopAccessCount(0);
			  
		 }
		 else if ( stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_DURATION ) {
			  aStopTriggerBuffer.setStopOnHandHeldTrigger(false);
			  aStopTriggerBuffer.setIgnoreHandHeldTrigger(true) ;
			  aStopTriggerBuffer.setEnableStopOntagcount(false);
			  aStopTriggerBuffer.setDisableStopOntagcount(true);
			  aStopTriggerBuffer.setStopTagCount(0L);
			  aStopTriggerBuffer.setEnableStopOnTimeout(true);
			  aStopTriggerBuffer.setDisableStopOnTimeout(false);
			  // The duration in milliseconds is sent as the stop timeout. GetStopTriggerSettings
			  // reads the same field back as the duration.
			  aStopTriggerBuffer.setStopTimeout(stopTrigger.getDurationMilliSeconds());
			  aStopTriggerBuffer.setEnableStopOnInventoryCount(false);
			  aStopTriggerBuffer.setDisableStoponInventoryCount(true);
			  aStopTriggerBuffer.setStopInventoryCount(0L);
			  aStopTriggerBuffer.setDisableStopOnAccessCount(true);
			  aStopTriggerBuffer.setenableStopOnAccessCount(false);
			  aStopTriggerBuffer.setStopAccessCount(0);

		 }
		 else if ( stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_N_ATTEMPTS_WITH_TIMEOUT ) {
			  aStopTriggerBuffer.setStopOnHandHeldTrigger(false);
			  aStopTriggerBuffer.setIgnoreHandHeldTrigger(true) ;
			  aStopTriggerBuffer.setEnableStopOntagcount(false);
			  aStopTriggerBuffer.setDisableStopOntagcount(true);
			  aStopTriggerBuffer.setStopTagCount(0L);
			  aStopTriggerBuffer.setEnableStopOnTimeout(true);
			  aStopTriggerBuffer.setDisableStopOnTimeout(false);
			  aStopTriggerBuffer.setStopTimeout(stopTrigger.NumAttempts.getTimeout());
			  aStopTriggerBuffer.setEnableStopOnInventoryCount(true);
			  aStopTriggerBuffer.setDisableStoponInventoryCount(false);
			  aStopTriggerBuffer.setStopInventoryCount(stopTrigger.NumAttempts.getN());
			  aStopTriggerBuffer.setDisableStopOnAccessCount(true);
			  aStopTriggerBuffer.setenableStopOnAccessCount(false);
			  aStopTriggerBuffer.setStopAccessCount(0);

		 }
		 else if ( stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_ACCESS_N_ATTEMPTS_WITH_TIMEOUT ) {
			  aStopTriggerBuffer.setStopOnHandHeldTrigger(false);
			  aStopTriggerBuffer.setIgnoreHandHeldTrigger(true) ;
			  // This branch sets no tag-count or inventory-count value, only their disable flags.
			  aStopTriggerBuffer.setenableStopOnAccessCount(true);;
			  aStopTriggerBuffer.setDisableStopOnAccessCount(false);
			  aStopTriggerBuffer.setStopAccessCount(stopTrigger.AccessCount.getN());
			  aStopTriggerBuffer.setEnableStopOnTimeout(true);
			  aStopTriggerBuffer.setDisableStopOnTimeout(false);
			  aStopTriggerBuffer.setStopTimeout(stopTrigger.AccessCount.getTimeout());
			  aStopTriggerBuffer.setEnableStopOnInventoryCount(false);
			  aStopTriggerBuffer.setDisableStoponInventoryCount(true);
			  aStopTriggerBuffer.setEnableStopOntagcount(false);
			  aStopTriggerBuffer.setDisableStopOntagcount(true);
		 }
		 else if ( stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT ) {
			  aStopTriggerBuffer.setStopOnHandHeldTrigger(false);
			  aStopTriggerBuffer.setIgnoreHandHeldTrigger(true) ;
			  aStopTriggerBuffer.setEnableStopOntagcount(true);
			  aStopTriggerBuffer.setDisableStopOntagcount(false);
			  aStopTriggerBuffer.setStopTagCount(stopTrigger.TagObservation.getN());
			  aStopTriggerBuffer.setEnableStopOnTimeout(true);
			  aStopTriggerBuffer.setDisableStopOnTimeout(false);
			  aStopTriggerBuffer.setStopTimeout(stopTrigger.TagObservation.getTimeout());
			  aStopTriggerBuffer.setEnableStopOnInventoryCount(false);
			  aStopTriggerBuffer.setDisableStoponInventoryCount(true);
			  aStopTriggerBuffer.setDisableStopOnAccessCount(true);
			  aStopTriggerBuffer.setenableStopOnAccessCount(false);
			  aStopTriggerBuffer.setStopAccessCount(0);
		 }
		 else if ( stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE ) {
			  // Immediate disables every stop condition and zeroes every count and the timeout.
			  aStopTriggerBuffer.setIgnoreHandHeldTrigger(true);
			  aStopTriggerBuffer.setDisableStoponInventoryCount(true);
			  aStopTriggerBuffer.setDisableStopOntagcount(true);
			  aStopTriggerBuffer.setEnableStopOnInventoryCount(false);
			  aStopTriggerBuffer.setEnableStopOntagcount(false);
			  aStopTriggerBuffer.setEnableStopOnTimeout(false);
			  aStopTriggerBuffer.setDisableStopOnTimeout(true);
			  aStopTriggerBuffer.setStopInventoryCount(0L);
			  aStopTriggerBuffer.setStopOnHandHeldTrigger(false);
			  aStopTriggerBuffer.setStopTagCount(0L);
			  aStopTriggerBuffer.setStopTimeout(0L);
			  aStopTriggerBuffer.setDisableStopOnAccessCount(true);
			  aStopTriggerBuffer.setenableStopOnAccessCount(false);
			  aStopTriggerBuffer.setStopAccessCount(0);
		 }
		 return aStopTriggerBuffer;

	}
	
	//********************************************** set stop trigger settings *****************************************************
	@Override
	public RFIDResults SetStopTriggerSettings(int antennaID, StopTrigger stopTrigger) {
		
		RFIDResults result = RFIDResults.RFID_API_SUCCESS;

		
		if (lockApi()) {

			logError(RFIDResults.RFID_API_SUCCESS, "");
			
			try {
				// build the command
				 Command_SetStopTrigger aCmd = GetCommandStopTrigger(stopTrigger);
				
				// send the command
				 sendCommand(aCmd);
				 
				 result = GetStatus("SetStopTrigger", null);

			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending stoptrigger command" );
				result = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetStopTriggerSettings");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	}


    @Override
    public RFIDResults GetTriggerStatus() {

        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in GetTriggerStatus");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        try {
            Command_GetDeviceInfo command = new Command_GetDeviceInfo();
            command.setTrigger(true);
            // The trigger request is only sent and no status is read here, so success means only
            // that the command went out.
            sendCommand(command);

        } catch (IOException e) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending command GetTriggerStatus");
            status = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return status;
    }





    @Override
    public RFIDResults SetDPOState(int readerID, DYNAMIC_POWER_OPTIMIZATION dynamicPowerOptimizationState) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in SetDPOState");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {


            Command_SetDynamicPower cmdSetDynamicPower = new Command_SetDynamicPower();
            // If the state is neither ENABLE nor DISABLE, the command is sent with neither setter
            // called.
            if (dynamicPowerOptimizationState.equals(DYNAMIC_POWER_OPTIMIZATION.ENABLE))
                cmdSetDynamicPower.setEnable();
            else if (dynamicPowerOptimizationState.equals(DYNAMIC_POWER_OPTIMIZATION.DISABLE))
                cmdSetDynamicPower.setDisable();
            sendCommand(cmdSetDynamicPower);
            status = GetStatus("setdynamicpower", null);

        } catch (IOException ex) {
            status = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return status;
    }

    @Override
    public RFIDResults GetDPOState(int readerID, DYNAMIC_POWER_OPTIMIZATION[] outDPoState) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in GetDPOState");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {

            sendCommand(COMMAND_TYPE.COMMAND_SETDYNAMICPOWER, CONFIG_TYPE.CURRENT);
            Command_SetDynamicPower dRes = new Command_SetDynamicPower();
            status = GetStatus("setdynamicpower", dRes);
            if(status == RFIDResults.RFID_API_SUCCESS) {
                // Only status 1 or 0 is mapped. Any other value leaves outDPoState[0] as it was.
                // outDPoState needs at least one element.
                if (dRes.getStatus() == 1) {
                    outDPoState[0] = DYNAMIC_POWER_OPTIMIZATION.ENABLE;
                } else if (dRes.getStatus() == 0) {
                    outDPoState[0] = DYNAMIC_POWER_OPTIMIZATION.DISABLE;
                }
            }
        } catch (IOException ex) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching dynamic power settings");
            status = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return status;
    }

    @Override
    public RFIDResults GetDeviceVersionInfo(int readerID, HashMap<String, String> info) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in GetDeviceVersionInfo");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {
            Command_GetVersion getVersionCommand = new Command_GetVersion();
            // The shared response map is cleared before sending, so entries from an earlier call
            // cannot be copied into info. Keys already in info that the device does not report are
            // kept.
            ASCIIHelper.deviceVersionResponse.clear();
            sendCommand(getVersionCommand);
            rfidStatus = GetStatus("GetVersion", null);
            if (rfidStatus == RFIDResults.RFID_API_SUCCESS) {

                // This copies a key-sorted snapshot of the shared map before iterating it.
                Map<String, String> _devVersions = new TreeMap<String, String>(ASCIIHelper.deviceVersionResponse);
                for (Map.Entry<String, String> e : _devVersions.entrySet()) {
                    if(info.containsKey(e.getKey()))
                        info.remove(e.getKey());
                    info.put((String) e.getKey(), (String) e.getValue());
                }
            }
        } catch (IOException ex) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending getVersion command");
            rfidStatus = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return rfidStatus;

    }


    @Override
    public RFIDResults GetDllVersionInfo(VERSION_INFO versionInfo) {
        // This only reports the SDK version. It takes no lock and sends nothing to the reader.
        versionInfo.dllVersion = SdkVersion.sdk_version;
        return RFIDResults.RFID_API_SUCCESS;
    }
    @Override
    public RFIDResults GetAttribute(int readerId, int attnum, AttributeInfo attinfo) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in GetAttribute");

            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {

            // Reflect the stored service state (config key 6) in the attribute value
            String serviceState = String.valueOf
                    (API3TransportWrapper.getServiceConfig(String.valueOf(6)));
            if(serviceState.equals("ON") || serviceState.equals("OFF")){
                if(serviceState.equals("ON")) {
                    attinfo.setValue(String.valueOf(0));
                }else {
                    attinfo.setValue(String.valueOf(3));
                }
            }
            Command_GetAttrInfo cmdGetAttr = new Command_GetAttrInfo();
            cmdGetAttr.setattnum(attnum);
            sendCommand(cmdGetAttr);
            results = GetStatus("GetAttrInfo", null);
            if (results == RFIDResults.RFID_API_SUCCESS) {

                Response_AttributeInfo resp = ASCIIHelper.attrInfo;
                attinfo.setAttNum(resp.AttNum);
                attinfo.setLength(resp.Length);
                attinfo.setOffset(resp.Offset);
                attinfo.setPropertyVal(resp.propertyVal);
                attinfo.setType(resp.Type);
                attinfo.setValue(resp.Value);

            }

        } catch (IOException ex) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending getAttrInfo command");
            results = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return results;
    }
    @Override
    public RFIDResults SetAttribute(int readerId, SetAttribute attributeInfo) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in SetAttribute");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {
            // A value of 0 stores ON and any other value, numeric or not, stores OFF, matching
            // how GetAttribute reads the state back. The stored state changes before the command
            // is sent, so it stays changed even if sending fails.
            if("0".equals(attributeInfo.getAttvalue())){

                API3TransportWrapper.setServiceConfig(String.valueOf(6),"ON");
            }else {

                API3TransportWrapper.setServiceConfig(String.valueOf(6),"OFF");
            }
            Command_SetAttr cmdsetAttr = new Command_SetAttr();
            cmdsetAttr.setattnum(attributeInfo.getAttnum());
            cmdsetAttr.setattvalue(attributeInfo.getAttvalue());
            cmdsetAttr.setatttype(attributeInfo.getAtttype());
            cmdsetAttr.setoffset(attributeInfo.getOffset());
            sendCommand(cmdsetAttr);
            results = GetStatus("SetAttr", null);

        } catch (IOException ex) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending setAttrInfo command");
            results = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return results;

    }


    @Override
    public RFIDResults SaveConfig(int readerID, CONFIG_MODE mode) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in SaveConfig");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {
            Command_ChangeConfig cmdchangeConfig = new Command_ChangeConfig();
            // If the mode is neither SAVE_CONFIG nor FACTORY_RESET, the command is sent without a
            // mode set.
            switch (mode) {
                case SAVE_CONFIG:
                    cmdchangeConfig.setMode(ENUM_CHANGE_CONFIG_MODE.SAVE_CONFIG);
                    break;
                case FACTORY_RESET:
                    cmdchangeConfig.setMode(ENUM_CHANGE_CONFIG_MODE.RESTORE_FACTORY_DEFAULTS);
                    break;
            }
            sendCommand(cmdchangeConfig);
            rfidStatus = GetStatus("ChangeConfig", null);

        } catch (IOException ex) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending changeConfig command");
            rfidStatus = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return rfidStatus;
    }
    @Override
    public RFIDResults ResetConfigToFactoryDefaults(int readerID) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in ResetConfigToFactoryDefaults");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {

            Command_ChangeConfig cmdchangeConfig = new Command_ChangeConfig();
            cmdchangeConfig.setMode(ENUM_CHANGE_CONFIG_MODE.RESTORE_FACTORY_DEFAULTS);
            // No status is read back, so success here means only that the command was sent.
            sendCommand(cmdchangeConfig);
            rfidStatus = RFIDResults.RFID_API_SUCCESS;
        } catch (IOException ex) {

            logError(RFIDResults.RFID_COMM_SEND_ERROR,
                    "IO Error occurred in sending changeConfig RESTORE_FACTORY_DEFAULTS command");
            rfidStatus = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return rfidStatus;
    }

    @Override
    public RFIDResults SetDefaultConfigurations(int readerId, Antennas.AntennaRfConfig antennaRfConfig,
                                                Antennas.SingulationControl singulationControl,
                                                TagStorageSettings tagStorageSettings,
                                                boolean selectEnabled, boolean dynamicPowerEnabled, SetAttribute[] attributes) {
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        RFIDResults rsltStatus = RFIDResults.RFID_API_SUCCESS;
        // Unlike the other methods, a lock failure here is returned without being logged.
        if(!lockApi()){
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        try {
            Command_SetAntennaConfiguration setAntennaCommand = new Command_SetAntennaConfiguration();
            if(antennaRfConfig != null ){
                // Power, tari and link profile are set only when a config is given, and the antenna
                // command is sent only in that case too.
                setAntennaCommand.setPower(GetAntennaConfigurationPowerIndex(antennaRfConfig.getTransmitPowerIndex()));
                setAntennaCommand.setTari((int)antennaRfConfig.getTari());
                // The double cast keeps only the low 16 bits, so for example 70000 becomes 4464.
                setAntennaCommand.setLinkProfileIndex((short)(int)antennaRfConfig.getrfModeTableIndex());
            }

            final Command_SetSelectRecords setSelectRecords = new Command_SetSelectRecords();
            setSelectRecords.SelectRecord = new Param_SelectRecord[1];

            Command_SetDynamicPower setDynamicPower = new Command_SetDynamicPower();
            if(dynamicPowerEnabled)
                setDynamicPower.setEnable();
            else
                setDynamicPower.setDisable();
            //start trigger
            StartTrigger startTrig = new StartTrigger();
            // Both triggers are set to immediate and are always sent, whatever other arguments are
            // given.
            startTrig.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE);

            StopTrigger stopTrig = new StopTrigger();
            stopTrig.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);

            // Send all commands first, then collect their statuses in the same order
            if(antennaRfConfig != null) {
                sendCommand(setAntennaCommand);
                ASCIIProcessor.getCommandString(setAntennaCommand);
            }
            if(singulationControl != null) {
                sendCommand(GetCommandSingulationControl(singulationControl));
                ASCIIProcessor.getCommandString(GetCommandSingulationControl(singulationControl));
            }

            if(tagStorageSettings != null) {
                sendCommand(GetCommandTagStorageSettings(tagStorageSettings));
                ASCIIProcessor.getCommandString(GetCommandTagStorageSettings(tagStorageSettings));
            }

            if(selectEnabled){
                sendCommand(setSelectRecords);
                ASCIIProcessor.getCommandString(setSelectRecords);
            }
            // Dynamic power is always sent, enabled or disabled according to dynamicPowerEnabled.
            sendCommand(setDynamicPower);
            ASCIIProcessor.getCommandString(setDynamicPower);
            sendCommand(GetCommandStartTrigger(startTrig));
            ASCIIProcessor.getCommandString(GetCommandStartTrigger(startTrig));
            sendCommand(GetCommandStopTrigger(stopTrig));
            ASCIIProcessor.getCommandString(GetCommandStopTrigger(stopTrig));

            if(attributes != null) {
                for (SetAttribute a : attributes) {
                    Command_SetAttr setAttr = new Command_SetAttr();
                    setAttr.setattnum(a.getAttnum());
                    setAttr.setattvalue(a.getAttvalue());
                    setAttr.setatttype(a.getAtttype());
                    setAttr.setoffset(a.getOffset());
                    sendCommand(setAttr);
                    ASCIIProcessor.getCommandString(setAttr);

                }
            }
            if(antennaRfConfig != null ) {
                status = GetStatus("SetAntennaConfiguration", null);
            }
            // rsltStatus keeps only the first failure. A skipped step leaves status at its
            // previous value, which cannot change the result because any earlier failure is
            // already recorded.
            if (status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;

            if(singulationControl != null) {
                status = GetStatus("SetQueryParams", null);
            }
            if (status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;


            if(tagStorageSettings != null) {
                status = GetStatus("SetReportConfig", null);
            }
            if(status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;

            if(selectEnabled){
                status = GetStatus("SetSelectRecords", null);
            }
            if(status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;

            status = GetStatus("setdynamicpower", null);
            if(status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;

            status = GetStatus("SetStartTrigger", null);
            if(status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;

            status = GetStatus("SetStopTrigger", null);
            if(status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;

            if(attributes != null) {
                // One SetAttr status is read for each attribute sent above, so the two loops must
                // walk the same array.
                for (SetAttribute a : attributes) {
                    status = GetStatus("SetAttr", null);
                    if (status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                        rsltStatus = status;
                }
            }
        }catch (IOException ex) {
            return RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }

        return rsltStatus;
    }

    @Override
    public RFIDResults GetRegulatoryConfig(int readerID, RegulatoryConfig regulatoryConfig) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in GetRegulatoryConfig");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {
            sendCommand(COMMAND_TYPE.COMMAND_SETREGULATORY, CONFIG_TYPE.CURRENT);

            Command_SetRegulatory cmdGetRegulatory = new Command_SetRegulatory();
            status = GetStatus("SetRegulatory", cmdGetRegulatory);

            if(status == RFIDResults.RFID_API_SUCCESS) {
                regulatoryConfig.setRegion(cmdGetRegulatory.getregion());
                // For region "NA" (in any case), hopping and enabled channels are not set, and
                // regulatoryConfig keeps whatever values it already held.
                if (!cmdGetRegulatory.getregion().equalsIgnoreCase("NA")) {
                    regulatoryConfig.setIsHoppingOn(cmdGetRegulatory.gethoppingon());
                    String enabled = cmdGetRegulatory.getenabledchannels();
                    // The channel list is split on single spaces after trimming, so " 1 2 3 "
                    // gives {"1","2","3"}.
                    regulatoryConfig.setEnabledChannels(enabled.trim().split(" "));
                }
            }
        } catch (IOException ex) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching regulatory settings");
                status = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return status;

    }

    @Override
    public RFIDResults SetRegulatoryConfig(int readerID, RegulatoryConfig regulatoryConfig) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in SetRegulatoryConfig");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults resultStatus = RFIDResults.RFID_API_SUCCESS;
        String enabledC = "";
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {
            Command_SetRegulatory cmdSetRegulatory = new Command_SetRegulatory();
            cmdSetRegulatory.setregion(regulatoryConfig.getRegion());

            Command_GetRegion regionCommand = new Command_GetRegion();
            regionCommand.setregion(regulatoryConfig.getRegion());
            sendCommand(regionCommand);
            resultStatus = GetStatus("GetRegion", null);
            // If GetRegion fails, SetRegulatory is never sent and the GetRegion status is
            // returned.
            if(resultStatus == RFIDResults.RFID_API_SUCCESS){

                // GetRegion was sent just above for the requested region, so the shared
                // regulatoryConfigResponse describes that region when HoppingConfigurable is read.
                // If the region is not configurable, only the region is sent, without hopping or
                // channels.
                if (ASCIIHelper.regulatoryConfigResponse.HoppingConfigurable) {
                    if (regulatoryConfig.isHoppingon()) {
                        cmdSetRegulatory.sethoppingon(true);
                        cmdSetRegulatory.sethoppingoff(false);
                    } else {
                        cmdSetRegulatory.sethoppingon(false);
                        cmdSetRegulatory.sethoppingoff(true);
                    }

                    for (int i = 0; i < regulatoryConfig.getEnabledchannels().length; i++) {
                        enabledC += regulatoryConfig.getEnabledchannels()[i] + " ";
                    }
                    // Channels are joined with commas, so {"1","2","3"} becomes "1,2,3". An empty
                    // array gives "", and any space inside a channel string also becomes a comma.
                    cmdSetRegulatory.setenabledchannels((enabledC.trim().replaceAll(" ", ",")));
                }
                sendCommand(cmdSetRegulatory);
                resultStatus = GetStatus("SetRegulatory", null);
            }
        } catch (IOException ex) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending commands");
            resultStatus = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return resultStatus;
    }



    @Override
    public RFIDResults GetRegionInfo(int readerID, RegionInfo outRegionInfo) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in GetRegionInfo");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults resultstatus = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {
            resultstatus = RFIDResults.RFID_API_SUCCESS;

            Command_GetRegion cmdGetRegion = new Command_GetRegion();
            // m_sRegionCode is the input to this call. The other fields are filled from the shared
            // regulatoryConfigResponse after GetRegion succeeds.
            cmdGetRegion.setregion(outRegionInfo.m_sRegionCode);
            sendCommand(cmdGetRegion);
            resultstatus = GetStatus("GetRegion", null);
                if (resultstatus == RFIDResults.RFID_API_SUCCESS) {
                    Response_RegulatoryConfig resp = ASCIIHelper.regulatoryConfigResponse;
                    outRegionInfo.m_bHoppingConfigurable = resp.HoppingConfigurable;
                    String validChannel = resp.SupportedChannels;
                    // Supported channels arrive space-separated and are split the same way as
                    // enabled channels in GetRegulatoryConfig.
                    outRegionInfo.m_SupportedChannels = validChannel.trim().split(" ");
                }
            } catch (IOException ex) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending GetRegion command");
                resultstatus = RFIDResults.RFID_COMM_SEND_ERROR;
            }finally {
                unLockApi();
        }
        return resultstatus;

    }

    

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
                	status = C1G2AccessKill(timeoutMs, tagAccessParam, tagAccessFilter, antennaInfo, tagData, tagAccessData, nStopOperation, forDeallocate, realTimeReporting, batchQty);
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

	/**
	 * The constant names are the activation keys callers pass to SetReaderLog and GetReaderLog.
	 * valueOf needs an exact, case-sensitive match.
	 */
	private enum Logstates { REALTIMELOGGER_STATE, DEBUGLOGGER_STATE, BUFFEREDLOGS_STATE,
	                NGEERRORLOGSTATE, NGEEVENTLOGSTATE, NGEPACKETLOGSTATE,INTERNALRAMLOGSTATE,INTERNALFLASHLOGSTATE }

	@Override
   protected RFIDResults G2V2AuthenticateOperation(int antennaID, Gen2v2Params gen2v2params, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
      ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2AuthenticateOperation");
      if(lockApi()) {
         logError(RFIDResults.RFID_API_SUCCESS,"");
     	RFIDResults result =  RFIDResults.RFID_API_SUCCESS;
         try {
        	 logError(RFIDResults.RFID_API_SUCCESS,"");
         	// The access filter goes out first. If it fails, the authenticate command is never
         	// sent and the filter's result is returned.
         	if(accessFilter !=null)
         		result = sendAccessFilter(accessFilter);
         	if (result == RFIDResults.RFID_API_SUCCESS) {
         		Command_authenticate authenticate=new Command_authenticate();
         		authenticate.setMsgData(gen2v2params.m_authenticateParams.getMsgData());
         		authenticate.setMsgLen(gen2v2params.m_authenticateParams.getMsgLen());
         		authenticate.setcsi(gen2v2params.m_authenticateParams.getCS());
         		authenticate.setExcrespLen(gen2v2params.m_authenticateParams.getExcrespLen());
         		authenticate.setIncrespLen(gen2v2params.m_authenticateParams.getIncrespLen());
         		authenticate.setRespLength(gen2v2params.m_authenticateParams.getRespLen());
         		authenticate.setSentResp(gen2v2params.m_authenticateParams.getSentResp());         
         		authenticate.setStoreResp(gen2v2params.m_authenticateParams.getStoreResp());
         		// Criteria index 1 points the command at the filter just sent. It is set only when
         		// a filter was actually sent.
         		if(accessFilter!=null)
                     authenticate.setCriteriaIndex((short)1);
         		sendCommand(authenticate);
         		// The reply is matched by the command name, so this string must be the name the
         		// reader uses for authenticate.
         		result = GetStatus("authenticate",null);
         	}
         	ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2AuthenticateOperation Result " + result);
         }catch (IOException ioException) {
        	ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending authenticate command", ioException);
         	// An IO failure returns RFID_COMM_SEND_ERROR. The finally block still releases the
         	// lock.
         	logError(RFIDResults.RFID_COMM_SEND_ERROR,"IO Error occurred in sending authenticate command");
         	ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
         	return RFIDResults.RFID_COMM_SEND_ERROR;
         }      
         finally {
            unLockApi();
         }
         return result;
      }
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in G2V2AuthenticateOperation");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
   }

   @Override
   protected RFIDResults G2V2ReadBufferOperation(int antennaID, Gen2v2Params gen2v2params, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
      ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2ReadBufferOperation");
      if(lockApi()) {
         logError(RFIDResults.RFID_API_SUCCESS,"");
     	RFIDResults result =  RFIDResults.RFID_API_SUCCESS;
         try {
        	 logError(RFIDResults.RFID_API_SUCCESS,"");
        	 // This follows the same order as authenticate: the filter first, and the command only
        	 // if the filter succeeded.
        	 if(accessFilter !=null)
        		result = sendAccessFilter(accessFilter);
        	if (result == RFIDResults.RFID_API_SUCCESS) {	 
        		Command_readbuffer readBuffer=new Command_readbuffer();
        		readBuffer.setPassword(gen2v2params.m_readBufferParams.getPassword());
        		readBuffer.setbitcount(gen2v2params.m_readBufferParams.getBitCount());
        		readBuffer.setwordptr(gen2v2params.m_readBufferParams.getWordPtr());
        		if(accessFilter!=null)
                    readBuffer.setCriteriaIndex((short)1);
        		sendCommand(readBuffer);
        		result = GetStatus("readbuffer",null);
        	}	
        	ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2ReadBufferOperation result : " + result);                    	
         } catch(IOException ioException) {
        	 ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending readbuffer command", ioException);
         	ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
         	return RFIDResults.RFID_COMM_SEND_ERROR;
         }               
         finally {                	 
            unLockApi();
         }
         return result;
      }
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in G2V2ReadBufferOperation");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
   }

   @Override
   protected RFIDResults G2V2UntraceableOperation(int antennaID, Gen2v2Params gen2v2params, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
      ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2UntraceableOperation");
      if(lockApi()) {
         logError(RFIDResults.RFID_API_SUCCESS,"");
     	RFIDResults result =  RFIDResults.RFID_API_SUCCESS;
         try {
        	 logError(RFIDResults.RFID_API_SUCCESS,"");
        	 
          	 // This follows the same order as authenticate: the filter first, and the command only
          	 // if the filter succeeded.
          	 if(accessFilter !=null)
            		result = sendAccessFilter(accessFilter);
            if (result == RFIDResults.RFID_API_SUCCESS) {
            	Param_UntraceableConfig untraceableConfig=new Param_UntraceableConfig();                	
            	// Each TID value sets at most one of the three flags. A value not listed here sets
            	// none of them.
            	if(gen2v2params.m_untraceableParams.getTid() == UNTRACEABLE_TID.SHOW_TID)
            		untraceableConfig.setshowtid(true);
            	if(gen2v2params.m_untraceableParams.getTid() == UNTRACEABLE_TID.HIDE_SOME_TID)
            		untraceableConfig.sethidesometid(true);
            	if(gen2v2params.m_untraceableParams.getTid()==UNTRACEABLE_TID.HIDE_ALL_TID)
            		untraceableConfig.sethidealltid(true);
            	// Each range value sets at most one flag. Any other range value leaves both flags
            	// unset.
            	if(gen2v2params.m_untraceableParams.getRange() ==UNTRACEABLE_RANGE.TOGGLE_RANGE)
            		untraceableConfig.settogglerange(true); 
            	if(gen2v2params.m_untraceableParams.getRange() ==UNTRACEABLE_RANGE.REDUCE_RANGE)
            		untraceableConfig.setreducerange(true); 
                	
            	untraceableConfig.setassertu(gen2v2params.m_untraceableParams.getAssertu());
            	untraceableConfig.setshowepc(gen2v2params.m_untraceableParams.getShowEpc());
            	untraceableConfig.sethideepc(gen2v2params.m_untraceableParams.getHideEpc());
            	untraceableConfig.setshowuser(gen2v2params.m_untraceableParams.getShowUser());
            	untraceableConfig.sethideuser(gen2v2params.m_untraceableParams.getHideUser());
            	untraceableConfig.setepcLen(gen2v2params.m_untraceableParams.getEpcLen());
            		
            	Command_untraceable untraceable=new Command_untraceable();
            	untraceable.setPassword(gen2v2params.m_untraceableParams.getPassword());
            	// The config is attached to the command before it is sent, so every setting above
            	// must be complete by this point.
            	untraceable.UntraceableConfig=untraceableConfig;
            		    		
        		if(accessFilter!=null)
        			untraceable.setCriteriaIndex((short)1);
            	sendCommand(untraceable);
            	result = GetStatus("untraceable",null);
            }
            ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2UntraceableOperation result : "+ result);
         }catch (IOException ioException) {
         	ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending untraceable command", ioException);
         	ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
         	return RFIDResults.RFID_COMM_SEND_ERROR;
         }
         finally {
            unLockApi();
         }
         return result;
      }
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in G2V2UntraceableOperation");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
   }

   @Override
   protected RFIDResults G2V2CryptoOperation(int antennaID, Gen2v2Params gen2v2params, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
      ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2CryptoOperation");
      if(lockApi()) {
         logError(RFIDResults.RFID_API_SUCCESS,"");
     	RFIDResults result =  RFIDResults.RFID_API_SUCCESS;
         try {
        	 logError(RFIDResults.RFID_API_SUCCESS,"");
        	 // This follows the same order as authenticate: the filter first, and the command only
        	 // if the filter succeeded.
        	 if(accessFilter !=null)
        		result = sendAccessFilter(accessFilter);
        	if (result == RFIDResults.RFID_API_SUCCESS) {
        		Command_crypto cryptocommand=new Command_crypto();
        		cryptocommand.setPassword(gen2v2params.m_cryptoParams.getPassword());
        		cryptocommand.setbc(gen2v2params.m_cryptoParams.getBlockCount());
        		cryptocommand.setChallenge(gen2v2params.m_cryptoParams.getChallenge());
        		cryptocommand.setKeyId(gen2v2params.m_cryptoParams.getKeyId());
        		cryptocommand.setProfile(gen2v2params.m_cryptoParams.getProfile());
        		cryptocommand.setProtMode(gen2v2params.m_cryptoParams.getProtMode());
        		cryptocommand.setOffset(gen2v2params.m_cryptoParams.getOffset());
        		cryptocommand.setExcCustom(gen2v2params.m_cryptoParams.getExcCustom());
        		cryptocommand.setIncCustom(gen2v2params.m_cryptoParams.getIncCustom());
        		if(accessFilter!=null)
        			cryptocommand.setCriteriaIndex((short)1);
        		sendCommand(cryptocommand);
                result = GetStatus("crypto",null);
        	}		
        	ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2CryptoOperation result : "+ result);                    	
         }catch (IOException ioException) {
        	 ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending crypto command", ioException);
        	 ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
        	 return RFIDResults.RFID_COMM_SEND_ERROR;
         }
         finally {
            unLockApi();
         }
         return result;
      }
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in G2V2CryptoOperation");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
   }

   /**
    * Access sequences are not set up through this protocol, so this always reports unsupported.
    */
   @Override
   protected RFIDResults InitializeAccessSequence(int antennaID) {
      return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
   }

	
   @Override
   protected RFIDResults StopAccessSequence(int antennaID) {
      ASCIIProcessor.LOGGER.log(Level.INFO, "StopAccessSequence");
      RFIDResults results;
      if(lockApi()) {
         logError(RFIDResults.RFID_API_SUCCESS,"");
         try {
        	 // The pending operation list is cleared before the abort goes out. It stays cleared
        	 // even if sending the abort fails.
        	 clearSequenceOpList();
         	Command_abort abortCommand = new Command_abort();
         	sendCommand(abortCommand);
        	results = GetStatus("abort",null);
         }catch (IOException ioException) {
        	 ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending abort(stopaccess) command", ioException);
         	ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
         	results = RFIDResults.RFID_COMM_SEND_ERROR;
         }
         finally {
            unLockApi();
         }
         return results;
      }
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in StopAccessSequence");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
   }

   @Override
   protected RFIDResults DeinitializeAccessSequence(int antennaID) {
      return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
   }

   /**
    * This always reports success and leaves both arrays untouched.
    */
   @Override
   protected RFIDResults GetLastAccessResult(int opSequenceID, int[] accessOpIndex, int[] accessOpResult) {
      return RFIDResults.RFID_API_SUCCESS;
   }

   /**
    * No command is sent. This always reports success.
    */
   @Override
   public RFIDResults SetTraceLevel(int level, int color) {
		return RFIDResults.RFID_API_SUCCESS;
   }
   
  @Override
  public RFIDResults SetReaderLog(String activationkey, boolean onoff) {
        	// activationkey must be exactly one of the Logstates names. Otherwise valueOf throws,
        	// and only IOException is caught below, so that exception reaches the caller.
        	Logstates value = Logstates.valueOf(activationkey);
        	String writecommand = null;
        	try {
        		
        		Command_Log log = new Command_Log();
              switch(value) {       
                    case REALTIMELOGGER_STATE:
                  	  		log.setOption((short)1);
                  	  		log.setChoice((short)2);
                  	  		// Turning the log off always uses target 0. Turning it on uses target
                  	  		// 2 here and for the error log, and target 3 for the event log.
                  	  		log.setTarget(onoff?(short)2:(short)0);
                  	  		break;
                    case NGEERRORLOGSTATE:
                  	  		log.setOption((short)3);
                  	  		log.setChoice((short)2);
                  	  		log.setTarget(onoff?(short)2:(short)0);
                  	  		break;
                    case NGEEVENTLOGSTATE:
                  		    log.setOption((short)3);
                  		   	log.setChoice((short)2);
                  		   	log.setTarget(onoff?(short)3:(short)0);
                  	  		break;
                    // This state does not use Command_Log. It sets a raw command line that is sent
                    // in place of log.
                    case NGEPACKETLOGSTATE:
                    		// packet logging is switched through a raw command instead of the log command
                    		if(onoff)
                    			writecommand = "tm .w RFID@123 .df 3\n";                    		
                    		else
                    			writecommand = "tm .w RFID@123 .df 1\n";
                 		    break;   
              }
              // Only NGEPACKETLOGSTATE sets writecommand, so every other state sends the log
              // command.
              if(writecommand != null)
            	  	sendCommand(writecommand);
              else
            	  	sendCommand(log);
              // The status is read under "Log" for both paths, including the raw command line.
              RFIDResults result = GetStatus("Log",null);
              ASCIIProcessor.LOGGER.log(Level.INFO, "GetReaderLog result : " + result);
              return result;
        	} catch (IOException ioException) {
        		ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred while trying to set reader log", ioException);
        		ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
        		return RFIDResults.RFID_COMM_SEND_ERROR;
        	}
  }
  
  @Override
  public  RFIDResults GetReaderLog(String activationkey,boolean clear) {
	// Same rule as SetReaderLog: the key must match a Logstates name exactly or valueOf throws
	// outside the try.
	Logstates value = Logstates.valueOf(activationkey);
	try {
	  Command_Log log = new Command_Log();
	  switch(value) {	  
	  	      case INTERNALRAMLOGSTATE:
	  	    	  	log.setOption((short)2);
	  	    	  	log.setChoice((short)3);
	  	    	  	break;
	  	      case INTERNALFLASHLOGSTATE:
	  	    	  	log.setOption((short)2);
	  	    	  	log.setChoice((short)5);
	  	    	  	break; 
	  	      // Every state except the two internal ones sends the log command without setting
	  	      // option or choice here.
	  	      default:
	  	    	  	break;
	  	    	
	  }
	  sendCommand(log);
	  RFIDResults results = GetStatus("Log",null);
       ASCIIProcessor.LOGGER.log(Level.INFO, "GetReaderLog result : " + results);
       return results;
	}catch (IOException ioException) {
		ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in get reader log", ioException);
		ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
    	return RFIDResults.RFID_COMM_SEND_ERROR;
	}
  }
  
  /**
   * Modes other than CDC and HID leave the mode unset, and the btconfig command is still sent.
   */
  public RFIDResults SetBluetoothMode(com.zebra.ASCII_SDK.ENUM_BLUETOOTH_MODE bluetoothmode) {
  	ASCIIProcessor.LOGGER.log(Level.INFO, "SetBluetoothMode");
  	RFIDResults results;
      if(lockApi()) {
      	try {
      		Command_BluetoothConfig btconfig = new Command_BluetoothConfig();	
      		switch(bluetoothmode) {
      			case BLUETOOTH_CDCMODE:
      							// CDC mode maps to the "spp_server" string and HID mode maps to
      							// "hid_server".
      							btconfig.setmode("spp_server");
      							break;
      			case BLUETOOTH_HIDMODE:
      							btconfig.setmode("hid_server");
      							break;
      			default:
      							break;
      		
      		}  
      		sendCommand(btconfig);
      		results = GetStatus("btconfig",null);
      	}catch (IOException ioException) {
      		ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
      		logError(RFIDResults.RFID_COMM_SEND_ERROR,"IO Error occurred in setting the bluetooth mode ");
      		results = RFIDResults.RFID_COMM_SEND_ERROR;
      	}
      	finally {
             unLockApi();
          }
          return results;
      }
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetBluetoothMode");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
  }

	/**
	 * This only stores the values on this object. Nothing is sent to the reader.
	 */
	@Override
	public RFIDResults setFingerRestMode(boolean mode, int duration) {
		fingerRestMode = mode;
		fingerRestTime = duration;
		return RFIDResults.RFID_API_SUCCESS;
	}

	@Override
	public RFIDResults getwifi_config(String scanmode) {

		if (lockApi()) {
			RFIDResults result;
			try {
				// This requests the current Wi-Fi configuration. The parsed reply lands in the
				// shared ASCIIHelper.wifiConfigResponse, not in a return value.
				sendCommand(COMMAND_TYPE.COMMAND_WIFICONFIG, CONFIG_TYPE.CURRENT);
				result = GetStatus("wificonfig", null);
				if (result == RFIDResults.RFID_API_SUCCESS) {
					String status = ASCIIHelper.wifiConfigResponse.NxpModuleStatus;
				}

			} catch (IOException ioException) {
				// An IO failure is reported as RFID_COMM_SEND_ERROR. The lock is still released in
				// finally.
				logError(RFIDResults.RFID_COMM_SEND_ERROR,"IO Error occurred in fetching antennaconfiguration");
				result = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return result;
		}
		logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetBluetoothMode");
		return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
	}


	@Override
	public RFIDResults wifi_power(boolean mode) {
		ASCIIProcessor.LOGGER.log(Level.INFO, "wifi_power");
		if (lockApi()) {
			RFIDResults results;
			try {
				Command_WifiConfig wifiConfig = new Command_WifiConfig();
				// true sends the Wi-Fi on setting and false sends the off setting. The reader's
				// reply decides the result.
				if (mode) {
					wifiConfig.setwifion();
				} else {
					wifiConfig.setwifioff();
				}
				sendCommand(wifiConfig);
				results = GetStatus("wificonfig", null);
			} catch (IOException ioException) {
				ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in wifi_power", ioException);
				ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
				results = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return results;
		}
		logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in wifi_power");
		return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
	}


	@Override
	public RFIDResults WpaGetListBss(ENUM_WIFI_COMMAND_TYPE wpalistbsscommand, ArrayList<WifiProfile> wifiprofilelist) {

		if (lockApi()) {
			RFIDResults result;
			try {
				// The shared response list is emptied before sending, so it holds only entries
				// from this reply.
				ASCIIHelper.wpaListProfileResponse.clear();
				Command_Wpaconfig wpaconfig = new Command_Wpaconfig();
				// The command is always built as a list-BSS request. The status key, however, is
				// looked up from the passed command type.
				wpaconfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_lISTBSS);
				sendCommand(wpaconfig);
				result = GetStatus(wpaconfig.wifi_cmdmap.get(wpalistbsscommand), null);
				if (result == RFIDResults.RFID_API_SUCCESS) {
					// Entries are appended to the caller's list only on success, and existing
					// entries are kept.
					wifiprofilelist.addAll(ASCIIHelper.wpaListProfileResponse);
				}

			} catch (IOException ioException) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR,"IO Error occurred in fetching WpaGetListBss");
				// The early return still runs finally, so the lock is released.
				return RFIDResults.RFID_COMM_SEND_ERROR;
			}
			finally{
				unLockApi();
			}
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in WpaGetListBss");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}

	}

    @Override
    public RFIDResults WpaGetStatus(ENUM_WIFI_COMMAND_TYPE mCmdRequestType,HashMap<String,String> WpaMapStatus) {
        RFIDResults results = RFIDResults.RFID_API_UNKNOWN_ERROR;

        // Boolean.TRUE.equals yields false for a null result, so that case counts as a lock
        // failure. Every path through the try releases the lock in finally.
        if (Boolean.TRUE.equals(lockApi())) {
            try {
                String wifichannelMask = "";
                // Cleared before the query so keys from an earlier status reply are not copied
                // into the caller's map.
                ASCIIHelper.wifistatusmap.clear();
                Command_Wpaconfig command_wpaconfig = new Command_Wpaconfig();
                command_wpaconfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_GETSTATUS);
                sendCommand(command_wpaconfig);
                results = GetStatus(command_wpaconfig.wifi_cmdmap.get(mCmdRequestType), null);
                if (results == RFIDResults.RFID_API_SUCCESS) {
                    WpaMapStatus.putAll(ASCIIHelper.wifistatusmap);
                    ArrayList<String> keyList = new ArrayList<>(ASCIIHelper.wifistatusmap.keySet());
                    // Every status entry has already reached the caller through putAll. This loop
                    // only parses the mask keys into the command, skipping the plain status keys.
                    for (String key : keyList) {
                        if (key.equals("PreferredSSID")
                                || key.equals("wifi")
                                || key.equals("WifiRegion")
                                || key.equals("STATE"))
                            continue;
                        else if (key.equals("ChannelListMask")) {
                             // Drops the first two characters of the value. A value shorter than
                             // two characters makes substring throw.
                             wifichannelMask = ASCIIHelper.wifistatusmap.get(key).substring(2);
                        }
                        else if (key.equals("2_4GHzAllowedChannelListMask")){
                            // Keeps everything from index 14 on. The value must be at least 14
                            // characters long or substring throws.
                            String channelMask24Ghz = ASCIIHelper.wifistatusmap.get(key).substring(14);
                            command_wpaconfig.set_channelMask2_4Gz(channelMask24Ghz);
                        }
                        else if (key.equals("5GHzNonDFSAllowedChannelListMask")){
                            // Keeps characters 2 through 13, twelve in all. A 20-character value,
                            // for example, loses its first two and last six characters. At least
                            // 14 characters are required.
                            String channelMask5GhzNoDfs = ASCIIHelper.wifistatusmap.get(key).substring(2,14);
                            command_wpaconfig.set_channelMask5GzNoDFS(channelMask5GhzNoDfs);
                        }
                        else if (key.equals("5GHzDFSAllowedChannelListMask")) {
                            String channelMask5GhzDfs = ASCIIHelper.wifistatusmap.get(key).substring(2,14);
                            command_wpaconfig.set_channelMask5GzDFS(channelMask5GhzDfs);
                        }
                    }
                    // If the reply had no ChannelListMask key, an empty string is passed here.
                    WpaMapStatus.put("ChannelListEnum",String.valueOf(command_wpaconfig.Get_channelListMaskEnum(wifichannelMask)));
                } else {
                    // Build.MODEL names the Android host device. On hosts whose model contains
                    // MC33 or RFD8500, any failed reply is reported as unsupported instead of the
                    // reader's own result.
                    if (Build.MODEL.contains("MC33") || Build.MODEL.contains("RFD8500")
                            ) {
                        results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
                    }
                }
            }catch (IOException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(results, "IO Error occurred in fetching WpaGetStatus");
            }
            finally {
                unLockApi();
            }
        }
        else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in WpaGetStatus");
        }
        return results;
    }

    @Override
    public RFIDResults EnableWpaChannelBand(int mChannelBand) {
        ENUM_WIFI_CHANNELBAND_TYPE mChannelType;
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        // Values work as a bit set: 1 is 2.4 GHz, 2 is 5 GHz non-DFS and 4 is 5 GHz DFS, and sums
        // combine them, e.g. 3 = 1+2, 6 = 2+4, 7 = 1+2+4. Anything outside 1..7 is rejected before
        // a command is built.
        switch (mChannelBand) {
            case 1:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA2_4GZ;
                break;
            case 2:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA5GZ_NODFS;
                break;
            case 3:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA2_4GZ_5GZ_NODFS;
                break;
            case 4:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA5GZ_DFS;
                break;
            case 5:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA2_4GZ_5GZ_DFS;
                break;
            case 6:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA5GZ_DFS_NODFS;
                break;
            case 7:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA2_4GZ_5GZ_DFS_NODFS;
                break;
            default:
                return RFIDResults.RFID_API_PARAM_ERROR;
        }

        Command_Wpaconfig command_wpaconfig = new Command_Wpaconfig();
        // Masks come from the shared status map as the last WpaGetStatus call left it, with no
        // clearing or refresh, so that call should come first. If the map is empty, no mask is set
        // on the command.
        ArrayList<String> keyList = new ArrayList<>(ASCIIHelper.wifistatusmap.keySet());
        for (String key : keyList) {
            if (key.equals("PreferredSSID")
                    || key.equals("wifi")
                    || key.equals("WifiRegion")
                    || key.equals("STATE"))
                continue;
            else if (key.equals("2_4GHzAllowedChannelListMask")){
                String channelMask24Ghz = ASCIIHelper.wifistatusmap.get(key).substring(14);
                command_wpaconfig.set_channelMask2_4Gz(channelMask24Ghz);
            }
            else if (key.equals("5GHzNonDFSAllowedChannelListMask")){
                String channelMask5GhzNoDfs = ASCIIHelper.wifistatusmap.get(key).substring(2,14);
                command_wpaconfig.set_channelMask5GzNoDFS(channelMask5GhzNoDfs);
            }
            else if (key.equals("5GHzDFSAllowedChannelListMask")) {
                String channelMask5GhzDfs = ASCIIHelper.wifistatusmap.get(key).substring(2,14);
                command_wpaconfig.set_channelMask5GzDFS(channelMask5GhzDfs);
            }
        }

        try {
            // The band goes into the same command as any masks set above.
            command_wpaconfig.set_wpachannelband(mChannelType);
            sendCommand(command_wpaconfig);
            // Replies are matched by the fixed name "wpaconfig".
            results = GetStatus("wpaconfig", null);
            if (results!=RFIDResults.RFID_API_SUCCESS){
                if (Build.MODEL.contains("MC33") || Build.MODEL.contains("RFD8500"))
                    results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
            }
        }
        catch (IOException e){
            results = RFIDResults.RFID_COMM_SEND_ERROR;
            logError(results, "IO Error occurred in fetching EnableWpaChannelBand");
        }
        return results;
    }

    @Override
    public RFIDResults WpaGetCertificates(ENUM_WIFI_COMMAND_TYPE mCmdRequestType, ArrayList<String> wpaCertList) {
        RFIDResults results = RFIDResults.RFID_API_UNKNOWN_ERROR;

        if (Boolean.TRUE.equals(lockApi())) {
            try {
                // Cleared first so the caller receives only certificates from this reply.
                ASCIIHelper.wpaCertificates.clear();
                Command_Wpaconfig command_wpaconfig = new Command_Wpaconfig();
                command_wpaconfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_GET_CERTIFICATES);
                sendCommand(command_wpaconfig);
                // Replies are matched by the fixed name "upload".
                results = GetStatus("upload", null);
                if (results == RFIDResults.RFID_API_SUCCESS) {
                    wpaCertList.addAll(ASCIIHelper.wpaCertificates);
                }
            }catch (IOException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(results, "IO Error occurred in fetching WpaGetCertificates");
            }
            finally {
                unLockApi();
            }
        }
        else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in WpaGetCertificates");
        }
        return results;
    }

    @Override
    public RFIDResults WpaSet(ENUM_WIFI_COMMAND_TYPE mCmdRequestType, WifiProfile wifiprofile) {
        RFIDResults results = RFIDResults.RFID_API_UNKNOWN_ERROR;

        ASCIIProcessor.LOGGER.log(Level.INFO,"WpaSet");
        Command_Wpaconfig cmdWpaConfig = new Command_Wpaconfig();
        com.zebra.ASCII_SDK.Param_WifiConfig paramWifiConfig = new com.zebra.ASCII_SDK.Param_WifiConfig();

        if(wifiprofile != null) {
            if (wifiprofile.getssid() != null) {
                // The SSID is sent wrapped in double quotes. Passwords and enterprise fields are
                // passed as given.
                cmdWpaConfig.set_wifissid("\"" + wifiprofile.getssid() + "\"");
            }

            // This sets a password only for profiles without an enterprise config. WIFI_PREFERRED
            // carries just the SSID, so the password, hidden flag and protocol are left out for
            // it.
            if (wifiprofile.getpassword() != null && wifiprofile.getconfig() == null && mCmdRequestType != ENUM_WIFI_COMMAND_TYPE.WIFI_PREFERRED){
                cmdWpaConfig.set_wifipassword(wifiprofile.getpassword());
            }
            if(wifiprofile.getHiddenProfile() && mCmdRequestType != ENUM_WIFI_COMMAND_TYPE.WIFI_PREFERRED){
                cmdWpaConfig.enableWifiHiddenProfileStatus();
            }

            if(wifiprofile.getprotocol()!=null && mCmdRequestType != ENUM_WIFI_COMMAND_TYPE.WIFI_PREFERRED){
                switch(wifiprofile.getprotocol()){
                    case WPA_Personal_TKIP:
                        paramWifiConfig.setProtocol(wifiprofile.getprotocol());
                        cmdWpaConfig.set_wifipassword(wifiprofile.getpassword());
                        cmdWpaConfig.set_paramwificonfig(paramWifiConfig);
                        break;

                    case WPA2_Personal_CCMP:
                        paramWifiConfig.setProtocol(wifiprofile.getprotocol());
                        cmdWpaConfig.set_wifipassword(wifiprofile.getpassword());
                        cmdWpaConfig.set_paramwificonfig(paramWifiConfig);
                        break;

                    case WPA2_Enterprise_CCMP:
                    case WPA3_Enterprise_CCMP:
                    case WPA3_Enterprise_CCMP_256:
                    case WPA3_Enterprise_GCMP_128:
                    case WPA3_Enterprise_GCMP_256_SHA256:
                    case WPA3_Enterprise_GCMP_256_SUITEB_192:
                        // Without a config these protocols attach no parameter block. Only the
                        // SSID, the hidden flag and any password set above go out.
                        if(wifiprofile.getconfig()!=null) {
                            paramWifiConfig.setProtocol(wifiprofile.getprotocol());
                            paramWifiConfig.setEap(wifiprofile.getconfig().geteap());
                            paramWifiConfig.setCaCert(wifiprofile.getconfig().getcacert());
                            paramWifiConfig.setIdentity(wifiprofile.getconfig().getidentity());

                            // geteap() must not be null here. "TLS" sends client certificate and
                            // private key; any other EAP method sends anonymous identity and
                            // password.
                            if (wifiprofile.getconfig().geteap().equals("TLS")) {
                                paramWifiConfig.setClientCert(wifiprofile.getconfig().getclientcert());
                                paramWifiConfig.setPrivateKey(wifiprofile.getconfig().getPrivateKey());
                                paramWifiConfig.setPrivatePassword(wifiprofile.getconfig().getPrivatePassword());
                            } else {
                                paramWifiConfig.setAnonymousIdentity(wifiprofile.getconfig().getAnonymousIdentity());
                                paramWifiConfig.setPassword(wifiprofile.getconfig().getPassword());
                            }
                            cmdWpaConfig.set_paramwificonfig(paramWifiConfig);
                        }
                        break;

                    case WPA3_Personal_SAE:
                        paramWifiConfig.setProtocol(wifiprofile.getprotocol());
                        cmdWpaConfig.set_wifipassword(wifiprofile.getpassword());
                        cmdWpaConfig.set_paramwificonfig(paramWifiConfig);
                        break;

                    // UNSUPPORTED is filled in the same way as the enterprise protocols when a
                    // config is present.
                    case UNSUPPORTED:
                        if(wifiprofile.getconfig()!=null) {
                            paramWifiConfig.setProtocol(wifiprofile.getprotocol());
                            paramWifiConfig.setEap(wifiprofile.getconfig().geteap());
                            paramWifiConfig.setCaCert(wifiprofile.getconfig().getcacert());
                            paramWifiConfig.setIdentity(wifiprofile.getconfig().getidentity());

                            if (wifiprofile.getconfig().geteap().equals("TLS")) {
                                paramWifiConfig.setClientCert(wifiprofile.getconfig().getclientcert());
                                paramWifiConfig.setPrivateKey(wifiprofile.getconfig().getPrivateKey());
                                paramWifiConfig.setPrivatePassword(wifiprofile.getconfig().getPrivatePassword());
                            } else {
                                paramWifiConfig.setAnonymousIdentity(wifiprofile.getconfig().getAnonymousIdentity());
                                paramWifiConfig.setPassword(wifiprofile.getconfig().getPassword());
                            }
                            cmdWpaConfig.set_paramwificonfig(paramWifiConfig);
                        }
                        break;
                    default:
                        break;
                }
            }

        }

        // Command parameters are built before the lock is taken. Only the send and the reply wait
        // run under it.
        if (Boolean.TRUE.equals(lockApi())) {
            try {
                switch (mCmdRequestType) {
                    case WIFI_SETCONFIG:
                      cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_SETCONFIG);
                        break;
                    case WIFI_ADDBSS:
                       cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_ADDBSS);
                        break;
                    case WIFI_DELETEBSS:
                        cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_DELETEBSS);
                        break;
                    case WIFI_SAVEBSS:
                        cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_SAVEBSS);
                        break;
                    case WIFI_CONNECT:
                        cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_CONNECT);
                        break;
                    case WIFI_DISCONNECT:
                        cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_DISCONNECT);
                        break;
                    case WIFI_SCAN:
                        cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_SCAN);
                        break;
                    case WIFI_ENABLE:
                    case WIFI_DISABLE:
                        // Returning here still runs the finally block, so the lock is released and
                        // nothing is sent.
                        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
                    case WIFI_PREFERRED:
                        cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_PREFERRED);
                        break;
                    default:
                        break;
                }
                sendCommand(cmdWpaConfig);
                // The reply to wait for is looked up by the caller's command type.
                results = GetStatus(cmdWpaConfig.wifi_cmdmap.get(mCmdRequestType), null);
            }catch (IOException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
                logError(results, "IO Error occurred in WpaSet");
            }
            finally {
                unLockApi();
            }
        }
        else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in WpaSet");
        }
        return results;
    }

    public RFIDResults WpaGetListBss(ENUM_WIFI_COMMAND_TYPE mCmdRequestType) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;

        if (Boolean.TRUE.equals(lockApi())) {
            try {
                Command_Wpaconfig command_wpaconfig = new Command_Wpaconfig();
                // The reply name is looked up from the caller's type, not from WIFI_lISTBSS. The
                // caller must pass a type whose entry names this command's reply.
                command_wpaconfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_lISTBSS);
                sendCommand(command_wpaconfig);
                results = GetStatus(command_wpaconfig.wifi_cmdmap.get(mCmdRequestType), null);
            }catch (IOException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(results, "IO Error occurred in fetching WpaGetListBss");
            }
            finally {
                unLockApi();
            }
        }
        else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in WpaGetListBss");
        }
        return results;
    }

    /**
     * Sends the status query without clearing or copying the shared status map, unlike the
     * two-argument overload.
     */
    public RFIDResults WpaGetStatus(ENUM_WIFI_COMMAND_TYPE mCmdRequestType) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;

        if (Boolean.TRUE.equals(lockApi())) {
            try {
                Command_Wpaconfig command_wpaconfig = new Command_Wpaconfig();
                command_wpaconfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_GETSTATUS);
                sendCommand(command_wpaconfig);

                results = GetStatus(command_wpaconfig.wifi_cmdmap.get(mCmdRequestType), null);
            }catch (IOException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(results, "IO Error occurred in fetching WpaGetStatus");
            }
            finally {
                unLockApi();
            }
        }
        else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in WpaGetStatus");
        }
        return results;
    }

    ///////////////////////////////////////////WIFI SCAN DATA//////////////////////////////////////////

    @Override
    public RFIDResults GetWifiScanData(int i, WifiScanData mWifiScanData) {
        // Each call hands out one queued scan result. An empty queue returns
        // RFID_API_UNKNOWN_ERROR, which is how callers learn that no result is waiting.
        Response_WPAScan response_wpaScan;
        ASCIIProcessor.LOGGER.log(Level.INFO,"GetWifiScanData");
        if (!wifiResponseMsgQueue.isEmpty()) {
            try {
                ResponseMsg msg = (ResponseMsg) wifiResponseMsgQueue.take();
                if(msg != null){
                   // Every queued entry must be a Response_WPAScan or the cast throws
                   // ClassCastException.
                   response_wpaScan = (Response_WPAScan) msg;
                   mWifiScanData.setssid(response_wpaScan.ssid);
                   mWifiScanData.setMacaddress(response_wpaScan.macaddress);
                   mWifiScanData.setProtocol(response_wpaScan.Protocol);
                   mWifiScanData.setLevel(response_wpaScan.Level);
                }
            } catch (InterruptedException e) {
                ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
            }
        }
        else
        {
            return RFIDResults.RFID_API_UNKNOWN_ERROR;
        }
        return RFIDResults.RFID_API_SUCCESS;
    }

    ///////////////////////////////////////////WPA CERTIFICATES//////////////////////////////////////////

    @Override
    public RFIDResults CertificateManagement(ENUM_CERTIFICATE_COMMAND_TYPE mCmdRequestType, String parameter) {
        ASCIIProcessor.LOGGER.log(Level.INFO,"CertificateManagement"+mCmdRequestType);
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        Command_CertificateConfig command_certificateConfig = new Command_CertificateConfig();
        byte[] fileByteArray;

        if (Boolean.TRUE.equals(lockApi())) {
            try {
                switch (mCmdRequestType) {
                    case CERTIFICATE_LIST:
                        command_certificateConfig.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_LIST);
                        sendCommand(command_certificateConfig);
                        results = GetStatus(command_certificateConfig.cert_cmdmap.get(mCmdRequestType), null);
                        break;

                    case CERTIFICATE_ADD:

                        command_certificateConfig.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_ADD);
                        File certificateFile = new File(parameter);
                        // Only the file name travels with the command, and the directory part of
                        // the path is dropped.
                        command_certificateConfig.set_paramCertConfig(certificateFile.getName());
                        Path certificatePath = Paths.get(parameter);
                        // The whole file is read before anything is sent. A missing or unreadable
                        // path raises an IOException, reported as RFID_COMM_SEND_ERROR, and the
                        // reader never sees the add command.
                        fileByteArray = Files.readAllBytes(certificatePath);

                        sendCommand(command_certificateConfig);
                        results = GetStatus(command_certificateConfig.cert_cmdmap.get(mCmdRequestType), null);

                        // On timeout the reader waits for the file content, sent in chunks
                        if (results == RFIDResults.RFID_API_COMMAND_TIMEOUT) {
                            // Content goes out in 480-byte pieces with a 200 ms pause after each.
                            // A 1000-byte file is sent as 480, 480 and 40 bytes and takes at least
                            // 600 ms. Each piece is decoded as UTF-8 on its own, so the file must
                            // be text whose multibyte characters never straddle a 480-byte
                            // boundary.
                            int chunkSize = 480;
                            for (int i = 0; i < fileByteArray.length; i += chunkSize) {
                                int end = Math.min(i + chunkSize, fileByteArray.length);
                                byte[] chunk = Arrays.copyOfRange(fileByteArray, i, end);
                                String dataString = new String(chunk, StandardCharsets.UTF_8);
                                API3TransportWrapper.WriteData(dataString);
                                Thread.sleep(200);
                            }
                            // A second status read collects the reader's result for the uploaded
                            // content. Any first result other than a timeout skips the upload
                            // entirely.
                            results = GetStatus(command_certificateConfig.cert_cmdmap.get(mCmdRequestType), null);
                        }

                        // A save follows only a successful add. If the change fails, no save is
                        // sent. Remove and remove-all below follow the same rule.
                        if (results == RFIDResults.RFID_API_SUCCESS) {
                            Command_CertificateConfig certSave = new Command_CertificateConfig();
                            certSave.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE);
                            sendCommand(certSave);
                            results = GetStatus(certSave.cert_cmdmap.get(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE), null);
                        }
                        break;
                    case CERTIFICATE_REMOVE:
                        command_certificateConfig.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_REMOVE);
                        command_certificateConfig.set_paramCertConfig(parameter);

                        sendCommand(command_certificateConfig);
                        results = GetStatus(command_certificateConfig.cert_cmdmap.get(mCmdRequestType), null);
                        if (results == RFIDResults.RFID_API_SUCCESS) {
                            Command_CertificateConfig certSave = new Command_CertificateConfig();
                            certSave.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE);
                            sendCommand(certSave);
                            results = GetStatus(certSave.cert_cmdmap.get(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE), null);
                        }
                        break;
                    case CERTIFICATE_REMOVE_ALL:
                        command_certificateConfig.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_REMOVE_ALL);

                        sendCommand(command_certificateConfig);
                        results = GetStatus(command_certificateConfig.cert_cmdmap.get(mCmdRequestType), null);
                        if (results == RFIDResults.RFID_API_SUCCESS) {
                            Command_CertificateConfig certSave = new Command_CertificateConfig();
                            certSave.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE);
                            sendCommand(certSave);
                            results = GetStatus(certSave.cert_cmdmap.get(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE), null);
                        }
                        break;
                    default:
                        break;
                }
            }catch (IOException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
                logError(results, "IO Error occurred in CertificateManagement");
            }catch (InterruptedException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(results, "Interrupted Error occurred in CertificateManagement");
            }finally{
                unLockApi();
            }
        }else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in CertificateManagement");
        }
        return results;
    }

///////////////////////////////////////////IP ADDRESS//////////////////////////////////////////////

    @Override
    public RFIDResults SetDHCPEnable() {
        RFIDResults results = RFIDResults.RFID_API_UNKNOWN_ERROR;
        ASCIIProcessor.LOGGER.log(Level.INFO,"setDHCPEnable");

        if (Boolean.TRUE.equals(lockApi())) {

            try {
                Command_NetworkConfig command_networkConfig = new Command_NetworkConfig();
                command_networkConfig.setipaddress("0.0.0.0");
                sendCommand(command_networkConfig);
                results = GetStatus("network", null);
            } catch (IOException e) {
                ASCIIProcessor.LOGGER.log(Level.WARNING,"IO Error occurred in setDHCPEnables",e);
                ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
                results = RFIDResults.RFID_COMM_SEND_ERROR;
            }finally {
                unLockApi();
            }
        }else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in setDHCPEnable");
        }
        return results;
    }

  // set static IP config
  // con, config object
  /** @exclude */
  @Override
  public RFIDResults SetStaticIP(Network_IPConfig config)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "setstaticIP");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // A null config is rejected before the lock is taken, so nothing is sent.
    if (config == null)
    {
      return RFIDResults.RFID_API_PARAM_ERROR;
    }

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      try
      {
        Command_NetworkConfig cmNetworkcfg = new Command_NetworkConfig();
        // Only non-null fields go into the command, so a null field is simply not part of the
        // request.
        if (config.getipaddress() != null)
          cmNetworkcfg.setipaddress(config.getipaddress());
        if (config.getdns() != null)
          cmNetworkcfg.setdns(config.getdns());
        if (config.getgateway() != null)
          cmNetworkcfg.setgateway(config.getgateway());
        if (config.getnetmask() != null)
          cmNetworkcfg.setnetmask(config.getnetmask());
        
        /* send the command to the reader */
        sendCommand(cmNetworkcfg);
        // Get the response from the reader
        results = GetStatus("network",null);
      }
      catch (IOException e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in setstaticIP",e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in setstaticIP");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }

  // get network status
  // con, config object
  /** @exclude */
  @Override
  public RFIDResults GetNetworkStatus(Network_IPConfig config) {
    ASCIIProcessor.LOGGER.log(Level.INFO, "getNetworkStatus");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    if (config == null) {
      return RFIDResults.RFID_API_PARAM_ERROR;
    }

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi()) {
      try {
        // Cleared before sending, so keys left over from an earlier reply cannot be copied into
        // config.
        ASCIIHelper.NetworkStatusResponse.clear();

        Command_NetworkConfig cmNetworkcfg = new Command_NetworkConfig();

        cmNetworkcfg.setstatus(true);

        /* send the command to the reader */
        sendCommand(cmNetworkcfg);
        // Get the response from the reader
        results = GetStatus("network", null);
        // The shared map is copied first, so the lookups below work on one consistent snapshot.
        if (results == RFIDResults.RFID_API_SUCCESS) {
          // clone ASCIIHelper.NetworkStatusResponse hashmap
          HashMap<String, String> nResponse = new HashMap<String, String>(ASCIIHelper.NetworkStatusResponse);

          // copy the config parameters from the response
          if (nResponse.containsKey("ipaddr")) {
            // Any key missing from the reply leaves that field of config as it was.
            config.setipaddress(nResponse.get("ipaddr"));
          }
          if (nResponse.containsKey("gateway")) {
            config.setgateway(nResponse.get("gateway"));
          }
          if (nResponse.containsKey("dns")) {
            config.setdns(nResponse.get("dns"));
          }
          if (nResponse.containsKey("netmask")) {
            config.setnetmask(nResponse.get("netmask"));
          }
        }
      } catch (IOException e) {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in getNetworkStatus", e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        // Returning here still runs the finally block, so the lock is released.
        return RFIDResults.RFID_COMM_SEND_ERROR;
      } finally {
        // unlock the API for next operation
        unLockApi();
      }
    } else {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in getNetworkStatus");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }

  // dhcp status check
  // con, dhcpstatus object
  /** @exclude */
  @Override
  public RFIDResults GetDhcpStatus(DhcpStatus dhcpstatus)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "GetDhcpStatus");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      try
      {
        Command_NetworkConfig cmNetworkcfg = new Command_NetworkConfig();

        cmNetworkcfg.setstatus(true);

        sendCommand(cmNetworkcfg);

        // Get the response from the reader
        results = GetStatus("network", null);
        if (results == RFIDResults.RFID_API_SUCCESS)
        {
          // clone ASCIIHelper.NetworkStatusResponse hashmap
          HashMap<String, String> nResponse = new HashMap<String, String>(ASCIIHelper.NetworkStatusResponse);

          // read the dhcp state from the response
          if (nResponse.containsKey("dhcp"))
          {
            // Any value other than "enable" or "disable" leaves dhcpstatus.dhcpstatus unchanged.
            if (nResponse.get("dhcp").equals("enable"))
              dhcpstatus.dhcpstatus = true;
            if (nResponse.get("dhcp").equals("disable"))
              dhcpstatus.dhcpstatus = false;

          }
        }
      }
      catch (IOException e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in GetDhcpStatus",e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in GetDhcpStatus");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }

  /** @exclude */
  @Override
  public RFIDResults  SetLogLevel ( int nIndex, Level nLevel )
  {
    return RFIDResults.RFID_API_SUCCESS;
  }
  
  // sets friendly name
  // name, friendlyname
  /** @exclude */
  @Override
  public RFIDResults SetFriendlyName(String name)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "SetFriendlyName");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and only one API is  sent to
    // the reader at a time
    if (lockApi())
    {
      // Clears any earlier error before the new command.
      logError(RFIDResults.RFID_API_SUCCESS, "");
      try
      {
        Command_FriendlyName cFriendName = new Command_FriendlyName();
        cFriendName.setFriendlyName(name);
        sendCommand(cFriendName);
        results = GetStatus("cmfriendlyname", null);
        ASCIIProcessor.LOGGER.log(Level.INFO, "SetFriendlyName results : " + results);
      }
      catch (IOException e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending SetFriendlyName command",e);
        logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending SetFriendlyName command");
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in SetFriendlyNname");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }

  // get friendly name
  // name, friendlyname
  /** @exclude */
  @Override
  public RFIDResults GetFriendlyName(String[] name)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      try
      {
        sendCommand(new Command_FriendlyName());
        results = GetStatus("cmfriendlyname", null);
        if (results == RFIDResults.RFID_API_SUCCESS)
        {
          // name must have at least one slot. name[0] is written only on success with a non-null
          // reply, otherwise it keeps its old value.
          if (ASCIIHelper.response_readerFriendlyName != null)
            name[0] = ASCIIHelper.response_readerFriendlyName.FriendlyName;
        }
      }
      catch (IOException e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending GetFriendlyName command",e);
        logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending GetFriendlyName command");
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in GetFriendlyname");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }
  
  // get cradle status
  // readerid, reader id
  /** @exclude */
  @Override
  public RFIDResults GetCradleStatus(String readerid)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;
    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi()) {
      try {
        Command_getCradlestatus cmd = new Command_getCradlestatus();
        sendCommand(cmd);
        results = GetStatus("getcradlestatus", null);
        if (results == RFIDResults.RFID_API_SUCCESS) {
          String status = "";
          status= ASCIIHelper.response_cradleStatus.cradleStatus;
        } 
      } catch (IOException e) {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending GetCradleStatus command",e);
        logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending GetCradleStatus command");
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      } finally {
        // unlock the API for next operation
        unLockApi();
      }
    } else {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in GetCradleStatus");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }
  
  // Get unique tag report settings. Fetch whether enabled or disabled
  // index, uniqueSetting[0] = enable/disable
  /** @exclude */
  @Override
  public RFIDResults GetUniqueTagReport(int index, UNIQUE_TAG_REPORT_SETTING[] uniqueSetting)
  {

    ASCIIProcessor.LOGGER.log(Level.INFO, "GetUniqueTagReport");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      // Reset any existing error
      logError(RFIDResults.RFID_API_SUCCESS, "");
      try
      { 
    	// Asks for the current setting. The reply is parsed into cmnd_setunique, which is passed
    	// to GetStatus below.
    	sendCommand(COMMAND_TYPE.COMMAND_SETUNIQUEREPORT, CONFIG_TYPE.CURRENT);
        Command_setuniquereport cmnd_setunique = new Command_setuniquereport();
        results = GetStatus("setuniquereport", cmnd_setunique);
        if (results == RFIDResults.RFID_API_SUCCESS)
        {
          // If the reply shows neither enable nor disable, uniqueSetting[0] is left untouched.
          if (cmnd_setunique.getenable() == true)
          {
            uniqueSetting[0] = UNIQUE_TAG_REPORT_SETTING.ENABLE;
            //uniqueSetting[0] is enabled
          }
          else if (cmnd_setunique.getdisable() == true)
          {
            uniqueSetting[0] = UNIQUE_TAG_REPORT_SETTING.DISABLE;
            //uniqueSetting[0] is disabled
          }
        }
        ASCIIProcessor.LOGGER.log(Level.INFO, "GetUniqueTagReport result : " + results);
      }
      catch (IOException e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in fetching uniqueReport settings",e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
      return results;
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in GetUniqueTagReport");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }
  
  // set trigger mode
  // index, mode
  /** @exclude */
  @Override
  public RFIDResults SetTriggerMode(int antennaID, ENUM_TRIGGER_MODE trMode)
  {
    // Only models whose MODEL_NAME contains "RFD8500" get a command. Every other model, or no
    // MODEL_NAME at all, returns success with nothing sent.
    if (ASCIIHelper.capabilities.containsKey("MODEL_NAME"))
    {
      if (ASCIIHelper.capabilities.get("MODEL_NAME").contains("RFD8500"))
      {
        // This method takes no lock itself; the SetAttribute call below sends the command.
        SetAttribute attribute = new SetAttribute();
        attribute.setAttnum(1664);//0x0680
        attribute.setAtttype("B");
        // BARCODE_MODE writes "1"; every other mode writes "0".
        if (trMode == ENUM_TRIGGER_MODE.BARCODE_MODE)
          attribute.setAttvalue("1");
        else
          attribute.setAttvalue("0");
        attribute.setOffset(0);
        return SetAttribute(antennaID, attribute);
      }
    }
    return RFIDResults.RFID_API_SUCCESS;
  }
  
  // enables or disables unique tag report
  // index, enable or disable
  /** @exclude */
  @Override
  public RFIDResults SetUniqueTagReport(int index, boolean enable)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "SetUniqueTagReport");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      // Reset any existing error
      logError(RFIDResults.RFID_API_SUCCESS, "");
      try
      {
          

        // Enabling sends one command. Disabling also purges tags afterwards.
        if (enable)
        {
          Command_setuniquereport cmd_setuniqueenable = new Command_setuniquereport();
          cmd_setuniqueenable.setenable(true);
          sendCommand(cmd_setuniqueenable);
          results = GetStatus("setuniquereport", null);
        }
        else
        {
          Command_setuniquereport cmd_setuniquedisable = new Command_setuniquereport();
          cmd_setuniquedisable.setdisable(true);
          sendCommand(cmd_setuniquedisable);
          results = GetStatus("setuniquereport", null);
          // The purge runs only if the reader accepted the disable. The method then returns the
          // purge status, not the disable status.
          if (results == RFIDResults.RFID_API_SUCCESS)
          {
            Command_PurgeTags purgetags = new Command_PurgeTags();
            sendCommand(purgetags);
            results = GetStatus("PurgeTags", null);
          }
        }
        ASCIIProcessor.LOGGER.log(Level.INFO, "SetUniqueTagReport result : " + results);
      }
      catch (IOException e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending command",e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in SetUniqueTagReport");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }
  
  // add tag ops to operation list
  /** @exclude */
  @Override
  protected RFIDResults AddOperationToAccessSequence(int antennaID, TagAccess.Sequence.Operation tagop)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "AddOperationToAccessSequence");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;


    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      // Reset any existing error
      logError(RFIDResults.RFID_API_SUCCESS, "");
      // The list holds at most 10 operations. An eleventh is refused with
      // RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED, and the list is left unchanged.
      try
      {
        /* add tag operation to access operation list*/
        if (operationList.size() < 10)
        {
          operationList.add(tagop);
        }
        else
        {
          results = RFIDResults.RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED;
        }

        ASCIIProcessor.LOGGER.log(Level.INFO, "AddOperationToAccessSequence result : " + results);
      }
      catch (Exception e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in adding operation to access sequence operationlist",e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in AddOperationToAccessSequence");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }

  // delete a particular tag operation or all tag operations
  /** @exclude */
  @Override
  protected RFIDResults DeleteOperationFromAccessSequence(int antennaID, int operationID)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "DeleteOperationFromAccessSequence");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      // Reset any existing error
      logError(RFIDResults.RFID_API_SUCCESS, "");
      try
      {
        /* delete all tag operation from access operation list*/
        if (operationID == -1)
        {
          // -1 removes every operation. Any other negative ID changes nothing and still returns
          // success.
          clearSequenceOpList();
        }
        /* delete a tag operation by its index in the list */
        else if (operationID >= 0)
        {
          // operationID is an int, so this removes by list position, not by value. Later
          // operations shift down by one, so their IDs change. A position past the end throws
          // IndexOutOfBoundsException, which is caught below and reported as RFID_COMM_SEND_ERROR.
          operationList.remove(operationID);
        }

        ASCIIProcessor.LOGGER.log(Level.INFO, "DeleteOperationFromAccessSequence result : " + results);
      }
      catch (Exception e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in deleting operation from access sequence operationlist",e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in DeleteOperationFromAccessSequence");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;

  }

  // to clear the operation list
  private void clearSequenceOpList()
  {
    // Removes from the last element back to the first, so no element is shifted on removal. The
    // list ends up empty.
    if (!operationList.isEmpty())
    {
      int i = operationList.size() - 1;
      for (; i >= 0; i--)
      {
        operationList.remove(i);
      }
    }
  }

  // send access filter commands as part of sync tag ops
  // matchpattern, tid read
  private RFIDResults sendAccessFilter(String matchPattern, boolean tidRead)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "sendAccessFilter");
    RFIDResults result = RFIDResults.RFID_API_SUCCESS;

    Param_Accesscriteria[] paramArr = new Param_Accesscriteria[4];
    /*set access filter for read operation*/
    Param_Accesscriteria cmDAcriteria = new Param_Accesscriteria();

    // matchPattern is a hex string, converted into its byte array.
    byte[] matchArray = (byte[]) ASCIIUtil.ParseArrayFromString(matchPattern, "byteArray", "Hex");

    cmDAcriteria.setfilter1data(matchArray);
    // Counted in hex characters, not bytes.
    int matchlen = matchPattern.length();


    // One mask byte per hex character, each filled with 0x0F below.
    byte[] maskarray = new byte[matchlen];

    cmDAcriteria.setfilter1domatch(true);
    /*set for mask bank EPC*/
    cmDAcriteria.setfilter1maskbank(ENUM_MEMORY_BANK.EPC);
    /*set filter based on blank mask bits*/
    Arrays.fill(maskarray, (byte) 0x0F);
    /*set mask array*/
    cmDAcriteria.setfilter1mask(maskarray);
    /*set mask startpos*/
    cmDAcriteria.setfilter1maskstartpos((short) 2);

    // A TID read moves the filter to the TID bank from position 0, overriding the EPC bank and
    // position 2 set above.
    if (tidRead)
    {
      cmDAcriteria.setfilter1maskbank(ENUM_MEMORY_BANK.TID);
      cmDAcriteria.setfilter1maskstartpos((short) 0);
    }

    // Four hex characters per unit, with integer division. 24 characters give 6, and 26 also give
    // 6.
    cmDAcriteria.setfilter1matchlength((short) (matchlen/4));

    Command_SetAccessCriteria cmACcriteria = new Command_SetAccessCriteria();

    // Only the first of the four slots is filled; the other three stay null.
    paramArr[0] = cmDAcriteria;
    cmACcriteria.AccessFilterRecord = paramArr;

    // A failed send is only logged. The status is still read below, and its result is what is
    // returned.
    try
    {
      sendCommand(cmACcriteria);
    }
    catch (IOException e)
    {
      ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending SetAccessCriteria command (synchronous op's)",e);
      ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
    }
    result = GetStatus("SetAccessCriteria", null);
    return result;
  }
  
  // read tid tag for a tag
  /** @exclude */
  private String ReadAccessTID(String password)
  {
    TagData tagdata = new TagData();

    //Setup read access operation on the TID memory bank
    TagAccess.ReadAccessParams rdparams = new TagAccess().new ReadAccessParams();

    // Read operation on the TID bank, with count 0 and offset 0.
    AccessOperationParams aparams = new AccessOperationParams();
    aparams.m_AccessOperationCode = ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ;
    aparams.m_ReadAccessParams = rdparams;

    rdparams.setCount(0);
    rdparams.setOffset(0);
    rdparams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_TID);


    //do access operation
    internalAccessOperation = true;
    // Runs on antenna 1. The result is not checked, so the returned string is whatever tagdata
    // holds after the call.
    C1G2AccessRead(1, password, aparams, null, null, null, tagdata, null, 0, false, null, true, false);
    return tagdata.getMemoryBankData();
  }

    // Set sync access pre filter
    // Hex String matchpattern
    // tidRead, filter on the TID bank instead of EPC
    private RFIDResults setAccessPrefilterRetry(String matchPattern, boolean tidRead) {
        ASCIIProcessor.LOGGER.log(Level.INFO, "setAccessPrefilterRetry");
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        RFIDResults resultsError = RFIDResults.RFID_API_SUCCESS;

        try {
            if (results == RFIDResults.RFID_API_SUCCESS) {
                // set prefilter on the epc pattern
                Command_SetSelectRecords selectRecordst = new Command_SetSelectRecords();
                // The first command gets a one-slot array. selRec goes only into selectRecordstwo.
                selectRecordst.SelectRecord = new Param_SelectRecord[1];
                // create select record

                if (results == RFIDResults.RFID_API_SUCCESS) {
                    Param_SelectRecord selRec = new Param_SelectRecord();

                    // Convert the hex string to a matching pattern array
                    byte[] matchArray = (byte[]) ASCIIUtil.ParseArrayFromString(matchPattern, "byteArray", "HEX");

                    // matchPattern is a hex string, so each character is 4 bits.
                    selRec.setMatchPattern(matchArray);
                    // op match length
                    selRec.setMatchLength((short) (matchPattern.length() << 2));

                    // For the EPC bank, matching starts at bit 0x20 (32). TID matching starts at
                    // bit 0 instead.
                    selRec.setMaskStartPos((short) 0x20);
                    // store in EPC bank
                    selRec.setMaskBank(ENUM_MEMORY_BANK.EPC);

                    // The bit length above does not depend on the bank; only the start position
                    // and bank change.
                    if (tidRead) {
                        selRec.setMaskStartPos((short) 0x00);
                        selRec.setMaskBank(ENUM_MEMORY_BANK.TID);
                    }

                    // set the target session to S0
                    selRec.setTarget(ENUM_TARGET.SESSION_S0);
                    // action of the ST
                    selRec.setAction(ENUM_ACTION.INV_B_NOT_INV_A_OR_DSRT_SL_NOT_ASRT_SL);

                    // create select record

                    Command_SetSelectRecords selectRecordstwo = new Command_SetSelectRecords();
                    selectRecordstwo.SelectRecord = new Param_SelectRecord[1];
                    selectRecordstwo.SelectRecord[0] = selRec;
                    // set match pattern array in select records
                    sendCommand(selectRecordst);
                    // Set once the first command has been handed to sendCommand, before its status
                    // is known.
                    prefilterCheck = true;
                    results = GetStatus("SetSelectRecords", null);

                    // Only the first failure is kept. A later failure cannot overwrite it, and a
                    // later success cannot clear it.
                    if (results != RFIDResults.RFID_API_SUCCESS && resultsError == RFIDResults.RFID_API_SUCCESS) {
                        resultsError = results;
                    }

                    // The second command is sent even when the first one failed.
                    sendCommand(selectRecordstwo);
                    results = GetStatus("SetSelectRecords", null);

                    if (results != RFIDResults.RFID_API_SUCCESS && resultsError == RFIDResults.RFID_API_SUCCESS) {
                        resultsError = results;
                    }

                }

            }
        } catch (IOException e) {

            ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        }

        // The status of the last command is only logged. The caller gets the first failure, or
        // success if neither command failed. An IOException ends the sequence early and returns
        // whatever failure had been recorded by then.
        ASCIIProcessor.LOGGER.log(Level.INFO, "setAccessPrefilterRetry, results = " + results + ", resultsError = " + resultsError);
        results = resultsError;
        return results;
    }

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

    @Override
    public RFIDResults ConnectForCSP(String readerDevice, int port) {
        ASCIIProcessor.LOGGER.log(Level.INFO, "Connect");

        // All queues are cleared first so payloads left from an earlier session cannot be read as
        // part of new events.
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

        // reset specific flags
        restoreTriggers = false;
        prefilterCheck = false;
        // Release the API
        unLockApi();

        // Send a response to the calling function
        return ReaderConnected(readerDevice);
    }

    @Override
    public void Disconnect() {
        unLockApi();
    }

    @Override
    public RFIDResults ReConnect(String readerDevice) {
        ASCIIProcessor.LOGGER.log(Level.INFO, "ReConnect");

        responseEvent.clear();
        responseStatusMessages.clear();
        responseTagDataMessages.clear();
        wifiResponseMsgQueue.clear();

        ASCIIHelper.BatchModeRunning = false;
        RFIDResults result = ReaderConnected(readerDevice);
        // Regulatory settings are checked only after a successful connection, and under the API
        // lock.
        if (result == RFIDResults.RFID_API_SUCCESS) {
            // lock the api
            if (!this.lockApi()) {
                logError(
                        RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                        "LOCK_ACQUIRE_FAILURE in ReConnect");
                return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            }
            // Send a response to the calling function
            logError(RFIDResults.RFID_API_SUCCESS, "");
            try {
                // The command is sent first. GetStatus then fills setRegulatory from the reply.
                sendCommand(COMMAND_TYPE.COMMAND_SETREGULATORY, CONFIG_TYPE.CURRENT);
                Command_SetRegulatory setRegulatory = new Command_SetRegulatory();
                result = GetStatus("SetRegulatory", setRegulatory);
                if(result == RFIDResults.RFID_API_SUCCESS)
                {
                    String region = setRegulatory.getregion();
                    // A region of "NA" means no region is set. The connection stays up, but this
                    // result is returned instead of success.
                    if(region.equalsIgnoreCase("NA")) {
                        return RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
                    }
                }
            } catch (IOException io) {
                ASCIIProcessor.LOGGER.log(Level.WARNING, "Exception occurred to reconnect", io);
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "Exception occurred to reconnect");
                return RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                // unlock the api
                unLockApi();
            }

        }
        ASCIIProcessor.LOGGER.log(Level.INFO, "ReConnect result : " + result);
        return result;
    }


    @Override
    protected int WaitForEventNotification() throws InterruptedException {
        ASCIIProcessor.LOGGER.log(Level.INFO, "WaitForEventNotification");
        try {
            // The event queue carries an event type followed by its payload values in a fixed
            // order. Each branch below must take exactly as many items, in the same order, as were
            // queued for that type. Taking one too few or too many shifts every later event out of
            // step.
            RFID_EVENT_TYPE eventType = (RFID_EVENT_TYPE) responseEvent.take();
            // Payload items are taken while holding the same lock GetEventData uses, so a reader
            // never sees a half-filled event object.
            synchronized (this.lockEventData) {
                if (eventType == RFID_EVENT_TYPE.HANDHELD_TRIGGER_EVENT){
                    if(fingerRestMode) {
                        if (responseEvent.take() == ENUM_TRIGGER_ID.TRIGGER_PRESS)
                            fingerRest(true);
                        else
                            fingerRest(false);
                    }
                    else
                        if (responseEvent.take() == ENUM_TRIGGER_ID.TRIGGER_PRESS)
                            HHeventData = new Integer(1);
                        else
                            HHeventData = new Integer(0);
                    // The trigger type is queued after the press/release value. A type outside the
                    // three handled leaves HHeventType at its previous value, which is null before
                    // any trigger event.
                    ENUM_TRIGGER_TYPE triggerType = (ENUM_TRIGGER_TYPE) responseEvent.take();
                    //Set Type
                    if (triggerType == ENUM_TRIGGER_TYPE.TRIGGER_RFID)
                        HHeventType = new Integer(0);
                    else if (triggerType == ENUM_TRIGGER_TYPE.TRIGGER_SCAN)
                        HHeventType = new Integer(1);
                    else if (triggerType == ENUM_TRIGGER_TYPE.TRIGGER_DUAL)
                        HHeventType = new Integer(2);
                } else if (eventType == RFID_EVENT_TYPE.BATCH_MODE_EVENT) {
                    BMeventData = new BATCH_MODE_EVENT();
                    BMeventData.setBATCH_MODE(0);
                    // Repeat trigger is set only when the value equals 1. The batch mode code is
                    // always 0 here.
                    if (((int) responseEvent.take()) == 1) {
                        BMeventData.setRepeatTrigger(true);
                    } else
                        BMeventData.setRepeatTrigger(false);
                } else if (eventType == RFID_EVENT_TYPE.OPERATION_END_SUMMARY_EVENT) {
                    operation_end_summary = new OPERATION_END_SUMMARY();
                    operation_end_summary.setTotalRounds((int) responseEvent.take());
                    operation_end_summary.setTotalTags((int) responseEvent.take());
                    // The boxed types must match the casts: rounds and tags are Integer, time is
                    // Long. Any other boxed type throws ClassCastException.
                    operation_end_summary.setTotalTimeuS((long) responseEvent.take());
                } else if (eventType == RFID_EVENT_TYPE.POWER_EVENT) {
                    power_event = new POWER_EVENT();
                    power_event.setCause((String) responseEvent.take());
                    power_event.setVoltage((float) responseEvent.take());
                    power_event.setCurrent((float) responseEvent.take());
                    power_event.setPower((float) responseEvent.take());
                } else if(eventType == RFID_EVENT_TYPE.BATTERY_EVENT) {
                    battery_event = new BATTERY_EVENT();
                    battery_event.setCause((String) responseEvent.take());
                    battery_event.setLevel((int) responseEvent.take());
                    battery_event.setCharging((boolean) responseEvent.take());
                } else if(eventType == RFID_EVENT_TYPE.CRADLE_EVENT) {
                    cradle_event = new CRADLE_EVENT();
                    cradle_event.setCause((String) responseEvent.take());
                    cradle_event.setOnCradle((boolean) responseEvent.take());
                } else if(eventType == RFID_EVENT_TYPE.WPA_EVENT) {
                    wpa_event = new WPA_EVENT();
                    wpa_event.setType((String) responseEvent.take());
                    // The ssid is optional and is taken only if something is still queued after
                    // the type.
                    if(responseEvent.isEmpty() == false) {
                        wpa_event.setssid((String) responseEvent.take());
                    }
                } else if(eventType == RFID_EVENT_TYPE.TEMPERATURE_ALARM_EVENT) {
                    temperature_event = new TEMPERATURE_ALARM_DATA();
                    temperature_event.setCause((String) responseEvent.take());
                    temperature_event.setAmbientTemp((int) responseEvent.take());
                    temperature_event.setPATemp((int) responseEvent.take());
                } else if(eventType == RFID_EVENT_TYPE.INVENTORY_STOP_EVENT) {
                    if(restoreTriggers == true) {
                        synchronized (stopEventAccess) {
                            // The flag is set before notify so a waiter that checks it after this
                            // point still sees the stop. This happens only while restoreTriggers
                            // is set.
                            stopEventAccessWait = true;
                            stopEventAccess.notify();
                        }
                    }
                } else if(eventType == RFID_EVENT_TYPE.INFO_EVENT) {
                    info_event = new INFO_EVENT();
                    info_event.setCause((String) responseEvent.take());
                } else if(eventType == RFID_EVENT_TYPE.DISCONNECTION_EVENT) {
                    disconnect_event = new DISCONNECTION_EVENT_DATA();
                    disconnect_event.setreadername((String) responseEvent.take());
                }

                // inventory start/stop events caused by an internal access operation are not passed on,
                // except for the first start event
                if(internalAccessOperation && (eventType == RFID_EVENT_TYPE.INVENTORY_STOP_EVENT || eventType == RFID_EVENT_TYPE.INVENTORY_START_EVENT)) {
                    // Only one start event per internal access operation is passed on.
                    // firstStartEvent is cleared on first use.
                    if(firstStartEvent && eventType == RFID_EVENT_TYPE.INVENTORY_START_EVENT) {
                        firstStartEvent = false;
                    } else {
                        // INVALID_NO_EVENT tells the caller there is nothing to dispatch. Start
                        // and stop carry no payload here, so the queue stays aligned.
                        return RFID_EVENT_TYPE.INVALID_NO_EVENT.getValue();
                    }
                }
            }
            ASCIIProcessor.LOGGER.log(Level.INFO, "eventType value : " + eventType.getValue() );
            return eventType.getValue();
        } catch (InterruptedException ie) {
            ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching eventtype");
            throw ie;
        }
    }

    // A trigger held longer than the finger rest time locks the trigger events; once locked,
    // holding and releasing it again for longer than that time unlocks them.
    private void fingerRest(boolean triggerPress) {
        long now = SystemClock.elapsedRealtime();
        boolean handConfirmed = false;
        if(!lock) {
            if (triggerPress)
                lastEventTime = now;
            else {
                // The comparison is strict, so a release exactly fingerRestTime seconds after the
                // press does not lock. fingerRestTime is in seconds and elapsedRealtime in
                // milliseconds.
                lock = now - lastEventTime > fingerRestTime * 1000;
            }
        }
        else {
            if (!triggerPress) {
                handConfirmed = now - lastEventTimeUnlcok > (fingerRestTime * 1000);
                lock = !handConfirmed;
            }
            else
                lastEventTimeUnlcok = now;
        }
        if(triggerPress) {
            if(!lock)
                HHeventData = new Integer(1);
        }
        else
        if(!lock && !handConfirmed)
                HHeventData = new Integer(0);
        if(lock)
            HHeventData = new Integer(3);
        else
        if(handConfirmed)
            HHeventData = new Integer(2);
    }

    @Override
    protected RFIDResults GetEventData(int readerID, RFID_EVENT_TYPE eventType, Object eventData) {
        // Each stored event is handed out once and then nulled. A second call for the same type,
        // or a type with nothing stored, returns RFID_API_UNKNOWN_ERROR.
        RFIDResults result = RFIDResults.RFID_API_UNKNOWN_ERROR;
        synchronized (this.lockEventData) {
            if (eventType == RFID_EVENT_TYPE.HANDHELD_TRIGGER_EVENT) {
                if (HHeventData != null) {
                    ((IEvents.HandheldTriggerEventData) eventData).SetHandheldTriggerEventData(HANDHELD_TRIGGER_EVENT_TYPE.GetHandleTriggerEventTypeValue(HHeventData));
                    ((IEvents.HandheldTriggerEventData) eventData).SetHandheldTriggerTypeData(HANDHELD_TRIGGER_TYPE.GetHandleTriggerTypeValue(HHeventType));
                    HHeventData = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if (eventType == RFID_EVENT_TYPE.BATCH_MODE_EVENT) {
                if (BMeventData != null) {
                    ((IEvents.BatchModeEventData) eventData).setBatchModeData((BATCH_MODE) BATCH_MODE.GetBatchModeCodeValue(BMeventData.getBATCH_MODE().intValue()), BMeventData.getRepeatTrigger());
                    BMeventData = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if (eventType == RFID_EVENT_TYPE.OPERATION_END_SUMMARY_EVENT) {
                if (operation_end_summary != null) {
                    ((IEvents.OperationEndSummaryData) eventData).setOperationEndSummaryData(operation_end_summary.getTotalTimeuS(), operation_end_summary.getTotalTags(), operation_end_summary.getTotalRounds());
                    operation_end_summary = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if (eventType == RFID_EVENT_TYPE.POWER_EVENT) {
                if (power_event != null) {
                    ((IEvents.PowerData) eventData).setPowerData(power_event.getCause(), power_event.getVoltage(), power_event.getCurrent(), power_event.getPower());
                    power_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if (eventType == RFID_EVENT_TYPE.BATTERY_EVENT) {
                if (battery_event != null) {
                    ((IEvents.BatteryData) eventData).setBatteryData(battery_event.getCause(), battery_event.getLevel(), battery_event.getCharging());
                    battery_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if (eventType == RFID_EVENT_TYPE.TEMPERATURE_ALARM_EVENT) {
                if (temperature_event != null) {
                    ((IEvents.TemperatureAlarmData) eventData).setTemperatureAlarmData(temperature_event.getCause(), temperature_event.getAmbientTemp(), temperature_event.getPATemp());
                    temperature_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            }else if (eventType == RFID_EVENT_TYPE.DISCONNECTION_EVENT) {
                if (disconnect_event != null) {
                    // Disconnections arriving through this path are always reported as
                    // reader-initiated.
                    disconnect_event.eventInfo = DISCONNECTION_EVENT_TYPE.READER_INITIATED_DISCONNECTION;
                    ((IEvents.DisconnectionEventData) eventData).setDisconnectionEvent(disconnect_event);
                    disconnect_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if (eventType == RFID_EVENT_TYPE.INFO_EVENT) {
                if (info_event != null) {
                    ((IEvents.InfoData) eventData).setInfoData(info_event.getCause());
                    info_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if(eventType == RFID_EVENT_TYPE.CRADLE_EVENT) {
                if(cradle_event != null){
                    ((IEvents.CradleData) eventData).setCradleData(cradle_event.getCause(), cradle_event.isOnCradle());
                    cradle_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if(eventType == RFID_EVENT_TYPE.WPA_EVENT) {
                if(wpa_event != null){
                    ((IEvents.WPAEventData) eventData).SetWPAEventData(wpa_event.getType(), wpa_event.getssid());
                    wpa_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            }
        }
        ASCIIProcessor.LOGGER.log(Level.INFO, "GetEventData result : " + result + " eventType " + eventType );
        return result;
    }

	protected RFIDResults GetStatus(String command, Command RespMsg)
	{
		ASCIIProcessor.LOGGER.log(Level.INFO, "RFIDPROTOAscii: GetStatus " + command + " " + RespMsg);
		// Blocks for up to the timeout chosen in GetResponseDataReceived. A null result means
		// nothing arrived in that window, and it is reported as RFID_API_COMMAND_TIMEOUT.
		Object aResponse = GetResponseDataReceived(command);
		if (aResponse == null) {
			ASCIIProcessor.LOGGER.log(Level.WARNING, "RFIDPROTOAscii: GetStatus: RFID_API_COMMAND_TIMEOUT" + command + " size " + responseStatusMessages.size());
            logError(RFIDResults.RFID_API_COMMAND_TIMEOUT, "Response timeout");
			return RFIDResults.RFID_API_COMMAND_TIMEOUT;
		}
		// if the response belongs to a different command, wait once more for the expected response
        if(aResponse instanceof  Response_Status) {
            ASCIIProcessor.LOGGER.log(Level.INFO, "RFIDPROTOAscii: GetStatus:" + command + " status " + ((Response_Status) aResponse).Status);
            // The echoed command name is trimmed and compared ignoring case. Only one more message
            // is polled, so a second mismatch falls through to the generic status branch below,
            // which clears the queue. In the worst case the wait is twice the timeout, e.g. 4000
            // ms for a command with the default 2000 ms.
            if (!command.equalsIgnoreCase(((Response_Status) aResponse).command.trim())) {
                ASCIIProcessor.LOGGER.log(Level.INFO, "RFIDPROTOAscii: Command mismatch " + command + " size " + responseStatusMessages.size() + " status command " + ((Response_Status) aResponse).command.trim());
                aResponse = GetResponseDataReceived(command);
                if (aResponse == null) {
                    ASCIIProcessor.LOGGER.log(Level.WARNING, "RFIDPROTOAscii: GetStatus: RFID_API_COMMAND_TIMEOUT " + command + " size " + responseStatusMessages.size());
                    logError(RFIDResults.RFID_API_COMMAND_TIMEOUT, "Response timeout");
                    return RFIDResults.RFID_API_COMMAND_TIMEOUT;
                }
                if(aResponse instanceof  Response_Status) {
                    ASCIIProcessor.LOGGER.log(Level.INFO, "RFIDPROTOAscii: GetStatus 2nd attempt:" + command + " status 2nd attempt " + ((Response_Status) aResponse).Status + " status command " + ((Response_Status) aResponse).command.trim());
                }
                else if(aResponse instanceof  Command){
                    ASCIIProcessor.LOGGER.log(Level.INFO, "RFIDPROTOAscii: GetStatus 2nd attempt:" + command + " status 2nd attempt " + ((Command) aResponse).toString());
                }
            }
        }
		// Stays RFID_API_UNKNOWN_ERROR when a matched status text is none of the recognised
		// strings below.
		RFIDResults result = RFIDResults.RFID_API_UNKNOWN_ERROR;

		if (aResponse instanceof Response_Status
				&& command.equalsIgnoreCase(((Response_Status) aResponse).command.trim())) {

			// Status texts are compared ignoring case, except the last two, which use contains so
			// that extra trailing text still matches. Command names in these per-command checks
			// use equals, so they are case sensitive, unlike the name match above.
			if (((Response_Status) aResponse).Status.equalsIgnoreCase("OK")) {
				result = RFIDResults.RFID_API_SUCCESS;
			} else if (command.equals("abort")
					&& ((Response_Status) aResponse).Status.equalsIgnoreCase("No Radio Operation in Progress")) {

				logError(RFIDResults.RFID_NO_INVENTORY_IN_PROGRESS, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_NO_INVENTORY_IN_PROGRESS;

			} else if (((Response_Status) aResponse).Status.equalsIgnoreCase("Command Not Allowed- Region Not Set")) {

				logError(RFIDResults.RFID_READER_REGION_NOT_CONFIGURED, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;

			} else if (command.equals("Inventory")
					&& ((Response_Status) aResponse).Status.equalsIgnoreCase("Inventory Started in Batch Mode")) {

				logError(RFIDResults.RFID_BATCHMODE_IN_PROGRESS, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_BATCHMODE_IN_PROGRESS;

			} else if (command.equals("Connect")
					&& ((Response_Status) aResponse).Status.equalsIgnoreCase("Connection Successful")) {

				result = RFIDResults.RFID_API_SUCCESS;

			} else if (command.equals("Connect")
					&& ((Response_Status) aResponse).Status.equalsIgnoreCase("Password mismatch error")) {

				logError(RFIDResults.RFID_CONNECTION_PASSWORD_ERROR, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_CONNECTION_PASSWORD_ERROR;

			} else if (((Response_Status) aResponse).Status.equalsIgnoreCase("Command Not Allowed if Dynamic Power is Enabled")) {

				logError(RFIDResults.RFID_ACCESS_DPO_ENABLED_ERROR, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_ACCESS_DPO_ENABLED_ERROR;

			} else if (((Response_Status) aResponse).Status.equalsIgnoreCase("Operation in progress-command not allowed")) {

				logError(RFIDResults.RFID_OPERATION_IN_PROGRESS, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_OPERATION_IN_PROGRESS;

			} else if (((Response_Status) aResponse).Status.equalsIgnoreCase("Max Limit reached for Access Sequence")) {

				logError(RFIDResults.RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED;

			}
			else if (((Response_Status) aResponse).Status.equalsIgnoreCase("Charging in Progress-Command Not allowed")) {

				logError(RFIDResults.RFID_CHARGING_COMMAND_NOT_ALLOWED, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_CHARGING_COMMAND_NOT_ALLOWED;

			}
			else if (((Response_Status)aResponse).Status.equalsIgnoreCase("Option Not Allowed for this Command")) {
                logError(RFIDResults.RFID_API_OPTION_NOT_ALLOWED,((Response_Status) aResponse).Status);
                result = RFIDResults.RFID_API_OPTION_NOT_ALLOWED;
            }else if(((Response_Status)aResponse).Status.contains("Max Allowed Size Excceded Max characters")){
				logError(RFIDResults.RFID_MAX_CHARS_EXCEEDED,((Response_Status) aResponse).Status);
				result=RFIDResults.RFID_MAX_CHARS_EXCEEDED;
			}
			 else if(((Response_Status)aResponse).Status.contains("WIFI Error - SSID count overflow")){
				logError(RFIDResults.RFID_WPA_MAX_SAVED_PROFILE_EXCEEDED,((Response_Status) aResponse).Status);
				 result=RFIDResults.RFID_WPA_MAX_SAVED_PROFILE_EXCEEDED;
			 }else {
				ASCIIProcessor.LOGGER.log(Level.WARNING, "GetStatus " + command + " RFID_API_UNKNOWN_ERROR " + ((Response_Status) aResponse).Status);
				logError(RFIDResults.RFID_API_UNKNOWN_ERROR, ((Response_Status) aResponse).Status);
			}
		}
		else if(aResponse instanceof  Response_Status
				&& ((Response_Status) aResponse).Status.equalsIgnoreCase("READER_DISCONNECTION")){
			ASCIIProcessor.LOGGER.log(Level.WARNING, "GetStatus " + command + " RFID_COMM_NO_CONNECTION ");
			result = RFIDResults.RFID_COMM_NO_CONNECTION;
			logError(RFIDResults.RFID_COMM_NO_CONNECTION, "Reader disconnected");
		}
		else if (aResponse instanceof Response_Status) {
			ASCIIProcessor.LOGGER.log(Level.INFO, "RFID_API_UNKNOWN_ERROR " + command + " res " + ((Response_Status)aResponse).Status + " size " + responseStatusMessages.size());
			logError(RFIDResults.RFID_API_UNKNOWN_ERROR, "Unknown error");
			ASCIIProcessor.LOGGER.log(Level.WARNING, "GetStatus " + command + " RFID_API_UNKNOWN_ERROR " + RespMsg);
			// unrecognized response - flush received message
			responseStatusMessages.clear();
			result = RFIDResults.RFID_API_UNKNOWN_ERROR;
		}
		else if (aResponse instanceof Command) {
			// A Command reply counts as success only when its type equals RespMsg's type. Its
			// fields are copied into RespMsg through a ToString/FromString round trip. When
			// RespMsg is null, any Command reply is accepted without a type check.
			if (RespMsg != null ) {
				if ( RespMsg.getCommandType() == ((Command)aResponse).getCommandType()) {
					// for set select rec, parse select record if select option is enable
					if(command.equals("SetSelectRecords"))
					{
						if (((Command_SetSelectRecords) aResponse).SelectRecord != null)
							RespMsg.FromString(((Command)aResponse).ToString());
					}
					else
						RespMsg.FromString(((Command) aResponse).ToString());

					result = RFIDResults.RFID_API_SUCCESS;
				}
				else {
					ASCIIProcessor.LOGGER.log(Level.WARNING,"GetStatus " + command + " RFID_API_UNKNOWN_ERROR " + ((Command)aResponse).ToString());
					logError(RFIDResults.RFID_API_UNKNOWN_ERROR, ((Command) aResponse).ToString());
					// unrecognized response - flush received message
					responseStatusMessages.clear();
					result = RFIDResults.RFID_API_UNKNOWN_ERROR;
				}
			}
			else {
				result = RFIDResults.RFID_API_SUCCESS;
			}
		} else {
			logError(RFIDResults.RFID_API_UNKNOWN_ERROR, "Unknown error");
			ASCIIProcessor.LOGGER.log(Level.WARNING, "GetStatus " + command + " RFID_API_UNKNOWN_ERROR " + RespMsg);
			// unrecognized response - flush received message
			responseStatusMessages.clear();
			result = RFIDResults.RFID_API_UNKNOWN_ERROR;
		}
		return result;
	}

	@Override
	public RFIDResults Reset(int aReaderID)
	{
		ASCIIProcessor.LOGGER.log(Level.INFO, "Reset " + aReaderID);
		// Reset only writes the command and never waits for a status, so success here means only
		// that the write did not throw.
		RFIDResults result = RFIDResults.RFID_API_SUCCESS;
		try {
			Command_Reset Command = new Command_Reset();
			sendCommand(Command);
		} catch (IOException ex) {
			ASCIIProcessor.LOGGER.log(Level.WARNING,"IO Error occurred in sending Reset command", ex);
			logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending Reset command");
			result = RFIDResults.RFID_COMM_SEND_ERROR;
			return result;
		}

		ASCIIProcessor.LOGGER.log(Level.INFO, "Reset result : " + result);
		return result;
	}

	/**
	 * Replaces errorInfo on every call, so it holds only the most recent error. ReaderConnected
	 * calls this with RFID_API_SUCCESS to reset it before connecting.
	 */
	private void logError(RFIDResults iStatusCode, String vendorMessage)
	{
		ASCIIProcessor.LOGGER.log(Level.INFO, "logError " + iStatusCode + " " +vendorMessage);
		errorInfo = new ERROR_INFO();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// fixed timestamp values
		errorInfo.errorTimeStamp = new SYSTEMTIME(
				(short)1,
				(short)2,
				(short)5,
				(short)7,
				(short)10,
				(short)12,
				(short)13,
				(short)14);

		errorInfo.enumRfidStatusCode	= iStatusCode.getValue();
		errorInfo.rfidStatusCode		= iStatusCode;
		errorInfo.statusDesc			= iStatusCode.toString();
		errorInfo.vendorMessage		= vendorMessage;
	}

	@Override
	public Object ParseData(String msg) {
		// not applicable for ASCII
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

	@Override
	public void DataFromTransport(String dataStr) {
		if (dataStr == null || dataStr.isEmpty())
			return;
	}

	@Override
	public void NotificationsFromTransport(String header, String msg) {
		ASCIIProcessor.LOGGER.log(Level.INFO, "NotificationsFromTransport: ", header + " " + msg);
		// Only the two connection-loss headers are handled, and any other header is ignored. The
		// event type and then the message are queued in that order, so a consumer has to take them
		// as a pair.
		switch (header) {
			case "connection.failed":
			case "disconnected":
				try {
					if (responseEvent != null) {
						responseEvent.put(RFID_EVENT_TYPE.DISCONNECTION_EVENT);
						responseEvent.put(msg);
					}
				} catch (InterruptedException e) {
					ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
				} catch (java.lang.NullPointerException npe) { }
				break;
		}
	}

	private String SerializeData(Command command) {
		String result = "";
		result = ASCIIProcessor.getCommandString(command);
		ASCIIProcessor.LOGGER.log(Level.INFO, "SerializeData result : " + result);
		return result;
	}

	private String SerializeData(COMMAND_TYPE command_type, CONFIG_TYPE config_type){
		String result = "";
		result = ASCIIProcessor.getCommandConfig(command_type, config_type);
		ASCIIProcessor.LOGGER.log(Level.INFO, "SerializeData result : " + result);
		return result;
	}

	/**
	 * The sendCommand overloads are synchronized on this instance, so concurrent sends reach
	 * WriteData one at a time. On failure they record RFID_COMM_SEND_ERROR and then rethrow, which
	 * means callers get both the exception and errorInfo.
	 */
	private synchronized void sendCommand(Command command) throws IOException {
		ASCIIProcessor.LOGGER.log(Level.INFO, "sendCommand");
		try {
			API3TransportWrapper.WriteData(SerializeData(command));
		}
		catch (IOException ex) {
			logError(RFIDResults.RFID_COMM_SEND_ERROR, ex.getMessage());
			throw ex;
		}
	}

	private synchronized void sendCommand(String stringCmd) throws IOException {
		try {
			API3TransportWrapper.WriteData(stringCmd);
		}
		catch (IOException ex) {
			logError(RFIDResults.RFID_COMM_SEND_ERROR, ex.getMessage());
			throw ex;
		}
	}

	private synchronized void sendCommand(COMMAND_TYPE command_type, CONFIG_TYPE config_type) throws IOException {
		ASCIIProcessor.LOGGER.log(Level.INFO, "sendCommand command_type= " + command_type + " config_type" + config_type);
		String stringCmd = SerializeData(command_type, config_type);
		try {
			API3TransportWrapper.WriteData(stringCmd);
		}
		catch (IOException ex) {
			logError(RFIDResults.RFID_COMM_SEND_ERROR, ex.getMessage());
			throw ex;
		}
	}

	/**
	 * Runs Connect, a short pause, abort, then ProtocolConfig, holding the API lock throughout. It
	 * returns the status of the last step reached.
	 */
	private RFIDResults ReaderConnected(String password) {
		ASCIIProcessor.LOGGER.log(Level.INFO, "ReaderConnected");
		RFIDResults result = RFIDResults.RFID_API_SUCCESS;
		// If the lock cannot be taken, nothing is sent to the reader.
		if (!lockApi()) { return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE; }
		logError(RFIDResults.RFID_API_SUCCESS, "");

		try {

			Command_Connect connect = new Command_Connect();
			if (password != null) {
				connect.setpassword(password);
			}
			sendCommand(connect);
			// With RespMsg null, a Command reply of any type is also taken as success.
			result = GetStatus("Connect", null);
			ASCIIProcessor.LOGGER.log(Level.INFO, "ProtocolASCII: ReaderConnected result = " + result);

			if (result == RFIDResults.RFID_API_SUCCESS) {
				// short delay after connecting, skipped on MC33
				if (!Build.MODEL.equals("MC33")) {
					try {
						// Waits 200 ms after a successful Connect before the next command is sent,
						// on every model except the one named.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in connect", e);
						ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
					}
				}
				// The connection itself succeeded, but the caller gets RFID_BATCHMODE_IN_PROGRESS
				// and abort and ProtocolConfig are never sent.
				if (ASCIIHelper.BatchModeRunning) {
					// device already active - do not send stop/config prot cmds
					unLockApi();
					result = RFIDResults.RFID_BATCHMODE_IN_PROGRESS;
					return result;
				}
				else {
					// Stop any operation on connect command
					sendCommand(new Command_abort());
                 /* await abort response; if it succeeds or reports
                 no radio operation, send config command */
					result = GetStatus("abort", null);

					// Abort answers "No Radio Operation in Progress" when nothing is running, so
					// that status is also allowed to continue to the config step. The config
					// status then overwrites result and becomes the connect outcome.
					if (result == RFIDResults.RFID_API_SUCCESS || result == RFIDResults.RFID_NO_INVENTORY_IN_PROGRESS) {
						// Serialize config command
						Command_ProtocolConfig config_command = new Command_ProtocolConfig();
						config_command.setEchoOff(true);
						config_command.setIncBatchmodeEventNotify(true);
						config_command.setIncStartOperationNotify(true);
						config_command.setIncStopOperationNotify(true);
						config_command.setIncBatteryEventNotify(true);
						config_command.setExcOperEndSummaryNotify(true);
						sendCommand(config_command);

						result = GetStatus("ProtocolConfig", null);
					}
				}
			}
		} catch (IOException ex) {
			unLockApi();
			ASCIIProcessor.LOGGER.log(Level.WARNING,"IO Exception occurred in processing reader connect", ex);
			result = RFIDResults.RFID_COMM_SEND_ERROR;
		} finally {
			unLockApi();
		}
		return result;
	}

	private Object GetResponseDataReceived(String cmd) {
		try {
			// The default wait is 2000 ms, ".operation new" waits 4000 ms and "ChangeConfig" waits
			// 15000 ms. The switch matches names exactly and case sensitively.
			int tm = 2000;
			// keep higher timeout value for the following commands
			switch(cmd)
			{
				case ".operation new":
					tm = 4000;
					break;
				case "ChangeConfig":
					tm = 15000;
					break;
			}
			// This timeout is for response matching the command
			ASCIIProcessor.LOGGER.log(Level.INFO, "GetResponseDataReceived " + cmd + " tm " + tm);
			// poll removes the head of the queue, which may be a message left over from an earlier
			// command. That is why GetStatus checks the command name. An interrupt returns null,
			// which GetStatus reports as a timeout.
			Object obj_resp = responseStatusMessages.poll( tm, TimeUnit.MILLISECONDS);

			return obj_resp;
		} catch (InterruptedException e) {
			ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
			return null;
		}
	}

	/**
	 * Convert Tag Data received from RFID to TagData of SDK type
	 * @param msgStatus response message
	 * @param tagData Tag Data instance
	 * @param aOpStatusIndex Operation Status Index
	 * @param isBatchMode False if not in batch mode
	 */
	private void ConvertTagDataToAPIType(ResponseMsg msgStatus, TagData tagData, int aOpStatusIndex, boolean isBatchMode) {

		// Only Response_TagData and Response_TagProximityPercent are converted, and any other
		// message leaves tagData unchanged.
		if (msgStatus instanceof Response_TagData) {

			Response_TagData tagData_rfid = (Response_TagData) msgStatus;
			tagData.m_sTagID = tagData_rfid.EPCId;

			if(tagData_rfid.response!= null)
				tagData.m_ResponseData = tagData_rfid.response;

			if(tagData_rfid.result!= null)
				tagData.m_eG2v2Status = GEN2V2_OPERATION_STATUS.GetAccessOperationStatusValue(tagData_rfid.result);

			// PC arrives as hex text, e.g. "3000" becomes 12288. This parse and the numeric parses
			// below throw NumberFormatException on malformed text.
			if (tagData_rfid.PC != null)
				tagData.m_PC = Integer.parseInt(tagData_rfid.PC, 16);

			// The antenna ID is always set to 1, whatever the message holds.
			tagData.m_AntennaID = 1;

			// In batch mode the seen timestamps are skipped, so tagData keeps whatever values it
			// already had.
			if (!isBatchMode) {
				if (tagData_rfid.Firstseentime != null)
					tagData.SeenTime.getUpTime().m_FirstSeenTimeStamp = Long.parseLong(tagData_rfid.Firstseentime);

				if (tagData_rfid.Lastseentime != null)
					tagData.SeenTime.getUpTime().m_LastSeenTimeStamp = Long.parseLong(tagData_rfid.Lastseentime);
			}
			if (tagData_rfid.RSSI != null) {
				// A signed text value such as "-62" parses to -62. Anything outside -32768..32767
				// throws.
				tagData.m_PeakRSSI = Short.parseShort(tagData_rfid.RSSI);
			}

			if (tagData_rfid.Phase != null)
				tagData.m_PhaseInfo = Short.parseShort(tagData_rfid.Phase);

			if (tagData_rfid.ChannelIndex != null)
				tagData.m_ChannelIndex = Short.parseShort(tagData_rfid.ChannelIndex);

			if (tagData_rfid.TagSeenCount != null)
				tagData.m_TagSeenCount = Integer.parseInt(tagData_rfid.TagSeenCount);

			if (tagData_rfid.BrandIdStatus != null)
				tagData.m_brandIDStatus = tagData_rfid.BrandIdStatus.equalsIgnoreCase("true");

			// The literal is on the left, so a null field is safe here. The match is case
			// sensitive, and other values leave m_eG2v2OpCode unchanged.
			if ("untraceable".equals(tagData_rfid.g2v2Accessoperation))
				tagData.m_eG2v2OpCode = GEN2V2_OPERATION_CODE.G2V2_OPERATION_UNTRACEABLE;

			if (tagData_rfid.tagAcessOprations != null) {

				// aOpStatusIndex must be a valid index into tagAcessOprations, or this throws
				// ArrayIndexOutOfBoundsException.
				tagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(tagData_rfid.tagAcessOprations[aOpStatusIndex].opration);

				// update permalock status
				if (tagData.m_eOpCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_PERMALOCK) {
					tagData.m_PermaLockData = tagData_rfid.tagAcessOprations[aOpStatusIndex].BlockPermaLocakResult;
				}

				if (tagData.m_eOpCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_WRITE
						|| tagData.m_eOpCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_WRITE
						|| tagData.m_eOpCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_ERASE)
					tagData.m_nNumWordsWritten = tagData_rfid.tagAcessOprations[aOpStatusIndex].wordsOperationSucceeded;

				// A missing operationStatus is mapped to ACCESS_CAUSE_UNKNOWN_ERROR, so no earlier
				// status is carried over.
				if (tagData_rfid.tagAcessOprations[aOpStatusIndex].operationStatus != null)
					tagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(tagData_rfid.tagAcessOprations[aOpStatusIndex].operationStatus);
				else
					tagData.m_eOpStatus = ACCESS_OPERATION_STATUS.ACCESS_CAUSE_UNKNOWN_ERROR;

				if (tagData_rfid.tagAcessOprations[aOpStatusIndex].memoryBank != null)
					tagData.m_eMemoryBank = MEMORY_BANK.GetMemoryBankValue(tagData_rfid.tagAcessOprations[aOpStatusIndex].memoryBank);

				if (tagData_rfid.tagAcessOprations[aOpStatusIndex].memoryBankData != null) {
					tagData.m_MemoryBankData = tagData_rfid.tagAcessOprations[aOpStatusIndex].memoryBankData;
				}

			}


		} else if (msgStatus instanceof Response_TagProximityPercent) {

			tagData.m_bContainsLocationInfo = true;
			tagData.LocationInfo = new LocationInfo();
			// The percentage text is parsed as a short, e.g. "75" becomes 75, and non-numeric text
			// throws.
			tagData.LocationInfo.m_RelativeDistance = Short.parseShort(((Response_TagProximityPercent) msgStatus).Proximitypercent);

		}
	}

	@Override
	public RFIDResults SetAccessOperationWaitTimeout(int aReaderID, int aWaitTimeout) {
		// The value is stored without any range check, and this method always returns success.
		accessTimeout=aWaitTimeout;
		return RFIDResults.RFID_API_SUCCESS;
	}

	@Override
	public RFIDResults Login(int[] readerId, LoginInfo loginInfo,READER_TYPE reader_type)
	{
		// not a valid command for ASCII included for compatibility
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

	@Override
	public RFIDResults SetTimeZone(int readerID, short offset) {
		// not implemented for ASCII included for API compatibility
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

	@Override
	public RFIDResults GetTimeZoneList(int readerID, String[] zoneNames, int[] offsetInMins) {
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

	@Override
	public RFIDResults SetActiveProfile(int readerID, String profileName)
	{
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

	@Override
	public RFIDResults DeleteProfile(int readerId, String profileName)
	{
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

	@Override
	public RFIDResults ExportProfileToReader(int readerID, String profileName,String filePath,boolean includeCalibrationForActiveRegion)
	{
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}


	@Override
	public RFIDResults ImportProfileFromReader(int readerID, String profileName,String filePath)
	{
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

	/**
	 *
	 * <p>Reads tag memory with a single C1G2 access operation.</p>
	 * @param antennaID Antenna ID.
	 * @param cpc Tag ID to match when no access filter is given.
	 * @param accessOperationParams Access Parameters to perform the read operation
	 * @param filter Filter parameters to identify the tag.
	 * @param antennaInfo Array of Antennas.
	 * @param triggerInfo Trigger details.
	 * @param tagData receives the tag data that was read
	 * @param tagDataStruct Structure of tag data to be requested
	 * @param bIsBatchMode passed on to the tag data conversion
	 * @param rfidStatus initial status of the operation
	 * @param matchTagId set an access prefilter on the tag ID during the read
	 * @return RFID results
	 */

	private RFIDResults C1G2AccessRead(int antennaID, String cpc, AccessOperationParams accessOperationParams,
									   AccessFilter filter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData,
									   TAG_DATA tagDataStruct, int nAccessSequenceNo, boolean bIsBatchMode,
									   RFIDResults rfidStatus, boolean matchTagId, boolean bMatchEpcWrite)
	{
		// The tag ID path is used only when no explicit access filter is given.
		if (filter == null && !cpc.isEmpty())
		{
			rfidStatus = sendAccessFilter(cpc, false);
			if (rfidStatus == RFIDResults.RFID_API_SUCCESS) {
				if (matchTagId) {
					rfidStatus = setAccessPrefilter(cpc, true, false);
				}
				if (rfidStatus == RFIDResults.RFID_API_SUCCESS) {

					// Internal operations use a fixed 1000 ms instead of accessTimeout (5000 ms).
					rfidStatus = (!internalAccessOperation) ? sendStartStopTriggerCommand(false, accessTimeout) : sendStartStopTriggerCommand(false, 1000);
					syncReadWait = true;
				}

			}
		}
		if (rfidStatus == RFIDResults.RFID_API_SUCCESS) {
			// Build the Command to pass to the ASCII processor
			Command_Read cmd = new Command_Read();
			if (accessOperationParams.m_ReadAccessParams != null) {
				ENUM_MEMORY_BANK value = MemoryMatch(accessOperationParams.m_ReadAccessParams.getMemoryBank().toString());
				if (value != null) {
					cmd.setBank(value);
				}
				cmd.setLength((short) accessOperationParams.m_ReadAccessParams.getCount());
				cmd.setOffset((short) accessOperationParams.m_ReadAccessParams.getOffset());
				cmd.setPassword(accessOperationParams.m_ReadAccessParams.getAccessPassword());
				// Criteria index 1 is set whenever a filter or a tag ID was supplied.
				if (filter != null || !cpc.isEmpty()) {
					cmd.setCriteriaIndex((short) 1);
				}

				// Emptied before sending so only responses to this read are matched.
				singleAccesstagdataQ.clear();
				try {
					Param_AccessConfig param_accessConfig = new Param_AccessConfig();
					if (prefilterCheck) {
						param_accessConfig.setDoSelect(true);
					} else {
						param_accessConfig.setDoSelect(false);
					}
					cmd.AccessConfig = param_accessConfig;
					sendCommand(cmd);
				} catch (IOException e) {
					syncReadWait = false;
					ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending read command", e);
					ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
				}

				// Status is fetched even after an IOException, and any non-success result drops
				// syncReadWait.
				rfidStatus = this.GetStatus("Read", null);
				if (rfidStatus != RFIDResults.RFID_API_SUCCESS) {
					syncReadWait = false;
				}
				if (rfidStatus == RFIDResults.RFID_API_SUCCESS) {
					if (filter == null && !cpc.isEmpty()) {
						boolean isFound = false;
						// Blocks until stopEventAccessWait becomes non-null or about
						// SINGLE_ACCESS_TIMEOUT (500 ms) passes. Only after that are the queued
						// responses drained and matched.
						waitForStopEvent();
						while (!singleAccesstagdataQ.isEmpty()) {
							try {
								ResponseMsg resp = singleAccesstagdataQ.take();
								ConvertTagDataToAPIType(resp, tagData, 0, bIsBatchMode);
								tagData.m_nMemoryBankDataOffset = accessOperationParams.m_ReadAccessParams.getOffset();
							} catch (InterruptedException e) {
								ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching read response data", e);
								ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
							}

							// Compares the shorter ID against the start of the longer one,
							// ignoring case. For example, cpc "ABCD" matches tag "abcd1234", and
							// tag "AB" matches cpc "ABCD".
							if (tagData.getTagID().length() > cpc.length()) {
								if (tagData.getTagID().equalsIgnoreCase(cpc) || tagData.getTagID().substring(0, cpc.length()).equalsIgnoreCase(cpc))
									isFound = true;
							} else {
								if (tagData.getTagID().equalsIgnoreCase(cpc) || cpc.substring(0, tagData.getTagID().length()).equalsIgnoreCase(tagData.getTagID()))
									isFound = true;
							}

							if (isFound)
								break;
						}

						// No queued tag matched the ID, so the running operation is aborted. The
						// result stays RFID_ACCESS_TAG_READ_FAILED even if sending the abort
						// throws.
						if (!isFound) {
							rfidStatus = RFIDResults.RFID_ACCESS_TAG_READ_FAILED;
							this.logError(RFIDResults.RFID_ACCESS_TAG_READ_FAILED, "TIME OUT");
							syncReadWait = false;
							try {
								sendCommand(new Command_abort());
								RFIDResults resultForAbort = GetStatus("abort", null);
								ASCIIProcessor.LOGGER.log(Level.INFO, "Abort Error - " + resultForAbort.toString());
							} catch (IOException e) {
							}
						} else {
							syncReadWait = false;
							rfidStatus = RFIDResults.RFID_API_SUCCESS;
						}
					}

				}
				// Runs whatever the read result. It acts only when restoreTriggers is set and this
				// is not an internal operation.
				RestoreTriggers();

				// Undoes the prefilter set at the start of this method for the same tag ID.
				if(matchTagId==true){
					setAccessPrefilter(cpc,false,false);
				}
			}
		}
		ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessRead" + " result : " + rfidStatus);
		return rfidStatus;

	}
	private void RestoreTriggers() {
		if(restoreTriggers && !internalAccessOperation) {
			this.sendStartStopTriggerCommand(true, accessTimeout);
			restoreTriggers = false;
		}
	}
	private void waitForStopEvent() {
		// Reset first so a value left by an earlier access cannot end this wait at once.
		stopEventAccessWait = null;

		// start timer
		long startTime = System.currentTimeMillis();

		// wait on the access thread
		synchronized (stopEventAccess) {
			// Loops so a wake-up without a stop event waits again, and re-checks the elapsed time
			// after every wake.
			while (stopEventAccessWait == null) {
				long timeSpent = System.currentTimeMillis() - startTime;

				if (timeSpent >= SINGLE_ACCESS_TIMEOUT) break;

				try {
					stopEventAccess.wait(SINGLE_ACCESS_TIMEOUT);
				} catch (InterruptedException e) {
					ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
				}
			}
		}
	}

	private void waitSleep(int waitMS){
		try {
			Thread.sleep(waitMS);
		} catch (InterruptedException e) {
			ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
		}
	}

	private RFIDResults setPrefilter(String matchpattern, boolean lockprefilter)
	{
		ASCIIProcessor.LOGGER.log(Level.INFO, "setAccessPrefilter");
		RFIDResults apiResult = RFIDResults.RFID_API_SUCCESS;
		RFIDResults statusResult = RFIDResults.RFID_API_SUCCESS;
		try
		{
			if(apiResult == RFIDResults.RFID_API_SUCCESS)
			{
				if(apiResult == RFIDResults.RFID_API_SUCCESS)
				{
					if(apiResult == RFIDResults.RFID_API_SUCCESS)
					{
						if(apiResult == RFIDResults.RFID_API_SUCCESS)
						{
							Param_SelectRecord sray = new Param_SelectRecord();
							byte[] selectpattern = (byte[]) ASCIIUtil.ParseArrayFromString(matchpattern, "byteArray", "HEX");

							sray.setMatchPattern(selectpattern);
							// Match length is in bits, and each hex character of the pattern holds
							// 4 bits (hence << 2). For example, "3000AB" has 6 characters, giving
							// 24 bits.
							sray.setMatchLength((short) (matchpattern.length() << 2));
							// In the C1G2 EPC bank, bits 0-31 hold the CRC and PC words, so the
							// EPC itself starts at bit 32.
							sray.setMaskStartPos((short) 32);
							sray.setMaskBank(ENUM_MEMORY_BANK.EPC);
							sray.setTarget(ENUM_TARGET.SL_FLAG);
							sray.setAction(ENUM_ACTION.INV_A_NOT_INV_B_OR_ASRT_SL_NOT_DSRT_SL);

							Command_SetSelectRecords sc = new Command_SetSelectRecords();
							sc.SelectRecord = new Param_SelectRecord[1];
							sc.SelectRecord[0] = sray;
							// Set before sending and never cleared here. Because it is static,
							// every later read in the process sends DoSelect true.
							prefilterCheck = true;
							sendCommand(sc);

							apiResult = GetStatus("SetSelectRecords", null);

							if (apiResult != RFIDResults.RFID_API_SUCCESS && statusResult == RFIDResults.RFID_API_SUCCESS)
								statusResult = apiResult;
						}
					}
				}
			}

			if (apiResult != RFIDResults.RFID_API_SUCCESS && statusResult == RFIDResults.RFID_API_SUCCESS)
				statusResult = apiResult;
		}
		catch (IOException ioe)
		{
			ASCIIProcessor.LOGGER.log(Level.INFO, ioe.getMessage());
		}


		return statusResult;
	}


	private RFIDResults C1G2AccessWrite(int nAntennaId, AccessFilter accessFilter, AccessOperationParams accessOperationParams,
										AntennaInfo antennaInfo, TagData tagData, TAG_DATA tagDataStruct, int nAccessSequenceNo,
										boolean bIsBatchMode, boolean matchEpcFlag, int numDataWritten, boolean bMatch) {
		RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
		setStopTrigger(numDataWritten);
		if (numDataWritten != 0)
			rfidResults = this.GetStatus("SetStopTrigger", null);
		if (rfidResults != RFIDResults.RFID_API_SUCCESS)
			return rfidResults;
		if (accessFilter != null) {
			setAccessfilter(accessFilter);
		}

		Command_Write cmd = new Command_Write();
		ENUM_MEMORY_BANK enumVal = MemoryMatch(accessOperationParams.m_WriteAccessParams.getMemoryBank().toString());
		if(enumVal != null){
			cmd.setBank(enumVal);
		}
		if (accessOperationParams.m_WriteAccessParams != null) {
			int offsetValue = accessOperationParams.m_WriteAccessParams.getOffset();
			String writeDate = accessOperationParams.m_WriteAccessParams.getStringWriteData();

			byte[] dataArray = (byte[]) ASCIIUtil.ParseArrayFromString(writeDate.substring(0), "byteArray", "HEX");
			cmd.setData(dataArray);
			cmd.setOffset((short) offsetValue);
			cmd.setPassword(accessOperationParams.m_WriteAccessParams.getAccessPassword());
			// bMatch switches the write to block write mode.
			if (bMatch) {
				cmd.setDoBlockWrite(true);
			}
			// Emptied so only responses to this write are read below.
			singleAccessResponseMsg.clear();
			try {
				Param_AccessConfig param_accessConfig = new Param_AccessConfig();
				if (matchEpcFlag) {

					param_accessConfig.setDoSelect(true);
					cmd.AccessConfig = param_accessConfig;
				} else {
					param_accessConfig.setDoSelect(false);
					cmd.AccessConfig = param_accessConfig;
				}

				if (accessFilter != null)
					cmd.setCriteriaIndex((short) 1);
				sendCommand(cmd);
				syncFastWriteWait = true;
			} catch (IOException ioe) {
				syncFastWriteWait = false;
				ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending write command", ioe);
				ASCIIProcessor.LOGGER.log(Level.INFO, ioe.getMessage());
			}

			rfidResults = this.GetStatus("Write", null);
			if(rfidResults != RFIDResults.RFID_API_SUCCESS){
				syncFastWriteWait = false;
			}
			if (rfidResults == RFIDResults.RFID_API_SUCCESS) {

				ResponseMsg resp = null;
				try {
					// Waits numDataWritten + 100 ms. For example, 200 gives 300 ms, and no
					// response within that time counts as a write failure.
					resp = singleAccessResponseMsg.poll(numDataWritten + 100, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching write response data", e);
					ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
				}

				if (resp == null) {
					rfidResults = RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED;
					this.logError(RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED, "TIME OUT");
				}
				// Each tag data response is converted, other messages are skipped, and polling
				// continues with the same timeout until the queue yields nothing or a "NOT FOUND"
				// response arrives.
				while (resp != null) {
					if (resp instanceof Response_TagData) {
						if ("NOT FOUND".equals(((Response_TagData) resp).response)) {
							resp = null;
							continue;
						}
						ConvertTagDataToAPIType(resp, tagData, 0, bIsBatchMode);
					}
					try {
						resp = singleAccessResponseMsg.poll(numDataWritten + 100, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {

					}
				}
			}
		}
		ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessWrite" + " result : " + rfidResults);
		// Cleared on exit whatever the result, so the next write starts with the flag off.
		syncFastWriteWait = false;
		return rfidResults;
	}



	/**
	 * Zero means no stop trigger command is sent, so callers await its status only for other values.
	 */
	private void setStopTrigger(int stopTrigger)
	{
		if (stopTrigger == 0)
			return;
		else
			sendStopTriggerCommand(false, stopTrigger);
	}

	private RFIDResults setAccessfilter(AccessFilter accessFilter){
	 return sendAccessFilter(accessFilter);
	}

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
        // A non-zero stop trigger is set before anything else. If it fails, the method returns
        // before the filter or kill command is sent.
        RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
        setStopTrigger(stopTimeout);
        if (stopTimeout != 0)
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
                    // received is kept, and other messages are skipped. The loop ends on a NOT
                    // FOUND reply or when a poll times out. A NOT FOUND reply leaves the result
                    // unchanged.
                    while(msg != null) {
                        if(msg instanceof Response_TagData) {
                            if("NOT FOUND".equals(((Response_TagData) msg).response)) {
                                msg = null;
                                continue;
                            }
                            ConvertTagDataToAPIType(msg, tagData, 0, selectTrue);
                        }
                        try {
                            msg = singleAccessResponseMsg.poll(stopTimeout + 100, TimeUnit.MILLISECONDS);
                        }catch (InterruptedException e) {}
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

	
	private RFIDResults C1G2AccessBlockErase(int antennaId, String accessPassword,
			AccessOperationParams accessParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo,
			TagData tagData, TAG_DATA m_Info, int phase, boolean p_bReport, RFIDResults result, boolean prefilter, boolean isTIDFilter ) {
		
		//Configure stop Trigger only if accessFilter == null
		if(accessFilter == null && !accessPassword.isEmpty()){
			result = sendAccessFilter(accessPassword, false);
			if(result == RFIDResults.RFID_API_SUCCESS && prefilter)
				result = setAccessPrefilter(accessPassword, true, false);
			if(result == RFIDResults.RFID_API_SUCCESS)
				result = sendStartStopTriggerCommand( false , accessTimeout);
			syncBlockEraseWait = true;
		}
		if(result == RFIDResults.RFID_API_SUCCESS){
			Command_BlockErase blockerase = new Command_BlockErase();
			if (accessParams.m_BlockEraseAccessParams != null){
				// If MemoryMatch finds no bank, the command keeps its own default bank.
				ENUM_MEMORY_BANK bank= MemoryMatch(accessParams.m_BlockEraseAccessParams.getMemoryBank( ).toString( ));
				if(!(bank == null))
					blockerase.setBank(bank);
				
				blockerase.setPassword(accessParams.m_BlockEraseAccessParams.getAccessPassword());
				blockerase.setOffset((short)accessParams.m_BlockEraseAccessParams.getOffset());
				
				blockerase.setLength((short)accessParams.m_BlockEraseAccessParams.getCount());
				if (accessFilter != null || !accessPassword.isEmpty())
				{
					// Criteria index 1 points the command at the access filter configured above.
					blockerase.setCriteriaIndex((short)1);
				}
				
				singleAccessResponseMsg.clear();
				
				try {
					Param_AccessConfig AccessConfig = new Param_AccessConfig();
					// DoSelect follows the static prefilterCheck, not the prefilter argument.
					if(prefilterCheck){
						AccessConfig.setDoSelect( true );
					}
					else{
						AccessConfig.setDoSelect( false );
					}
					blockerase.AccessConfig = AccessConfig;
					sendCommand(blockerase);

					
				} catch (IOException e) {
					syncBlockEraseWait = false;
					ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending blockerase command", e);
					ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
				} 
				
				// The status is read even after an IOException, and a failed status clears the
				// wait flag.
				result = GetStatus("BlockErase", null);
				if( result != RFIDResults.RFID_API_SUCCESS )
					syncBlockEraseWait = false;
				
				if( result == RFIDResults.RFID_API_SUCCESS && accessFilter == null && !accessPassword.isEmpty()){
					
					long t = System.currentTimeMillis(); 
					// Responses are read only after the stop event, so every reply from this
					// trigger cycle is already queued.
					waitForStopEvent();
					
					// An empty queue after the stop event means no tag answered in time.
					if( singleAccessResponseMsg.isEmpty() ){
						result = RFIDResults.RFID_ACCESS_TAG_BLOCK_ERASE_FAILED;
						logError(result,"TIME OUT"); // for time out
					}
					
					if(result == RFIDResults.RFID_API_SUCCESS){
						
						// set once a response for the filtered tag has been processed
						boolean timeOut = false;
						while(!singleAccessResponseMsg.isEmpty() ){
							try {
								ConvertTagDataToAPIType(singleAccessResponseMsg.take(), tagData, 0, p_bReport);
								tagData.m_nMemoryBankDataOffset = accessParams.m_BlockEraseAccessParams.getOffset();
							
							} catch (InterruptedException e) {
								ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching block erase response data", e);
								ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
							}
							
							// A response counts for this tag when its ID equals accessPassword or
							// starts with it, ignoring case. Responses from other tags are
							// skipped.
							if( tagData.getTagID().equalsIgnoreCase(accessPassword) || 
									( ( tagData.getTagID().substring( 0, accessPassword.length() ) ).equalsIgnoreCase(accessPassword) ) ) {	
							
									// The tag must report exactly the requested word count and
									// ACCESS_SUCCESS. A partial erase is a failure.
									if( (tagData.m_nNumWordsWritten == accessParams.m_BlockEraseAccessParams.getCount()) &&
											((tagData.m_sTagID).equalsIgnoreCase(accessPassword ) || 
											( ( tagData.m_sTagID.substring( 0, accessPassword.length() ) ).equalsIgnoreCase(accessPassword) )) &&
											tagData.m_eOpStatus.equals( ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) ){
										result = RFIDResults.RFID_API_SUCCESS;
									}
									else{
										if(tagData.m_eOpStatus != null){
											logError(RFIDResults.RFID_ACCESS_TAG_BLOCK_ERASE_FAILED, tagData.m_eOpStatus.toString().replaceAll("_", " ").toLowerCase()); // for other error
										}
										result = RFIDResults.RFID_ACCESS_TAG_BLOCK_ERASE_FAILED;
									}
									
									timeOut = true;
									if(result == RFIDResults.RFID_API_SUCCESS){
										// The first successful response ends the scan. A failing
										// response lets later responses for the same tag still
										// decide the result.
										break;
									}
							}
						}
						
						// timeOut is still false when no response matched the filtered tag, which
						// is treated as a timeout.
						if(!timeOut){
							result = RFIDResults.RFID_ACCESS_TAG_BLOCK_ERASE_FAILED;
							logError(result,"TIME OUT"); // for time out
						}
							
					}
					
					// For single accesses, restore triggers after each operation
					RestoreTriggers();
					if(prefilter)
						setAccessPrefilter(accessPassword, false, false);
				}
				
				
					
			}  // blockerase access params condition ends here

		}
		// Every exit path clears the wait flag, including setup failures and a skipped access.
		syncBlockEraseWait = false;
		ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessBlockErase result : " + result);
		return result;
	}
	
	private RFIDResults C1G2AccessBlockWrite(int antennaId, String accessPassword, AccessOperationParams accessParams, AccessFilter accessFilter,
			AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, TAG_DATA m_Info, int phase, boolean p_bReport, RFIDResults result, boolean prefilter, boolean isTIDFilter) {
		if (accessFilter == null && !accessPassword.isEmpty()) {
			boolean accessTIDFilter = false;
			syncBlockWriteWait = false;
			String filterValue = accessPassword;
			// Writing the EPC bank changes the EPC that identifies the tag. So when a TID can be
			// read, the select filter uses it instead. If ReadAccessTID returns null,
			// accessPassword stays the filter value.
			if (accessParams.m_WriteAccessParams.getMemoryBank() == MEMORY_BANK.MEMORY_BANK_EPC && prefilter == true && isTIDFilter == true) {
				String tid =  ReadAccessTID(accessPassword);
				if(tid != null){
					filterValue = tid;
					accessTIDFilter = true;
				}
			}
			
			result = sendAccessFilter(filterValue, accessTIDFilter);
			if (result == RFIDResults.RFID_API_SUCCESS){
				if (prefilter)
					result = setAccessPrefilter(filterValue, true, accessTIDFilter);
				
			if (result == RFIDResults.RFID_API_SUCCESS){
				// internalAccessOperation can still be true from an earlier multi-attempt write.
				// In that case only the stop trigger is resent and its status read.
				if(internalAccessOperation == false)
					result = sendStartStopTriggerCommand(false,accessTimeout);
				else{
					sendStopTriggerCommand( false,accessTimeout);
					result = GetStatus("SetStopTrigger", null);
				}
			}
				
				// Set only when the access filter was accepted, so a failed filter leaves num at
				// 1.
				syncBlockWriteWait = true;
				internalAccessOperation = false;
			}
			
		} // access filter condition ends here

		if (result == RFIDResults.RFID_API_SUCCESS) {

			Command_Write block_write = new Command_Write();
			ENUM_MEMORY_BANK bank= MemoryMatch(accessParams.m_WriteAccessParams.getMemoryBank( ).toString( ));
			if(!(bank == null))
				block_write.setBank(bank);
			
			if (accessParams.m_WriteAccessParams != null) {

				int offset = accessParams.m_WriteAccessParams.getOffset();
				String stringToWrite = accessParams.m_WriteAccessParams.getStringWriteData();
				int data_len = accessParams.m_WriteAccessParams.getWriteDataLength();
				// Forces at least one attempt, because the setup result was success.
				result = RFIDResults.RFID_API_UNKNOWN_ERROR;
				int num = accessParams.m_WriteAccessParams.getWriteRetries();
				// Retries happen only for a single-tag access whose filter and triggers were set
				// up. Otherwise num is forced to 1.
				if (!syncBlockWriteWait) {
					num = 1;
				} 
				else {
					if (num > 1) {
						// With several attempts the triggers stay armed across them. These flags
						// are cleared, and a stop event is queued on responseEvent, once the loop
						// ends.
						internalAccessOperation = true;
						firstStartEvent = true;
					}
				}
				int byteoffset = 0, BytesGot = 0;
				boolean responseMsgReceived = false;
				

				// each retry continues writing after the words already written
				for (int attempt = 0; (attempt < num) && (result != RFIDResults.RFID_API_SUCCESS); attempt++) {
					ASCIIProcessor.LOGGER.log(Level.INFO, "ProtocolASCII: C1G2AccessBlockWrite " + attempt);
					block_write
							.setData((byte[]) ASCIIUtil.ParseArrayFromString(stringToWrite.substring(byteoffset), "byteArray", "HEX"));
					block_write.setOffset((short) offset);

					block_write.setPassword(accessParams.m_WriteAccessParams.getAccessPassword());
					block_write.setDoBlockWrite(true);
					if (accessFilter != null || !accessPassword.isEmpty()) {
						block_write.setCriteriaIndex((short) 1);
					}
					singleAccessResponseMsg.clear();
					try {
						Param_AccessConfig AccessConfig = new Param_AccessConfig();
						if(prefilterCheck){
							AccessConfig.setDoSelect( true );
						}
						else{
							AccessConfig.setDoSelect( false );
						}
						block_write.AccessConfig = AccessConfig;
						sendCommand(block_write);
						
						
					} catch (IOException e) {
						syncBlockWriteWait  = false;
						ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending blockwrite command", e);
						ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
					} 

					result = GetStatus("Write", null);
					if( result != RFIDResults.RFID_API_SUCCESS )
						syncBlockWriteWait  = false;

					if (result == RFIDResults.RFID_API_SUCCESS && accessFilter == null && !accessPassword.isEmpty()) {
						long t = System.currentTimeMillis(); 
						waitForStopEvent();
						// Reset on every attempt, so the timeout check after the loop reflects the
						// last attempt only.
						responseMsgReceived = false;
						
						if ( singleAccessResponseMsg.isEmpty() ) {
							result = RFIDResults.RFID_ACCESS_TAG_BLOCK_WRITE_FAILED;
							logError(result,"TIME OUT"); // for time out
						}

						if (result == RFIDResults.RFID_API_SUCCESS) {
							while (!singleAccessResponseMsg.isEmpty()) {
								try {
									ConvertTagDataToAPIType(singleAccessResponseMsg.take(), tagData, 0, p_bReport);
									tagData.m_nMemoryBankDataOffset = accessParams.m_WriteAccessParams.getOffset();
									
								} catch (InterruptedException e) {
									ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching blockwrite response data", e);
									ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
								}

								if ((tagData.getTagID().equalsIgnoreCase(accessPassword))
										|| ((tagData.getTagID().substring(0, accessPassword.length())).equalsIgnoreCase(accessPassword))) {

									// data_len is the remaining word count, so on a retry a full
									// write of the tail is enough for success.
									if ((tagData.m_nNumWordsWritten == data_len)
											&& ((tagData.m_sTagID.equalsIgnoreCase(accessPassword))
													|| ((tagData.m_sTagID.substring(0, accessPassword.length())).equalsIgnoreCase(accessPassword)))
											&& tagData.m_eOpStatus.equals(ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)) {
										result = RFIDResults.RFID_API_SUCCESS;
									} else {
										if (tagData.m_eOpStatus != null) {
											logError(RFIDResults.RFID_ACCESS_TAG_BLOCK_WRITE_FAILED, tagData.m_eOpStatus.toString().replaceAll("_", " ").toLowerCase()); // for other error
										}
										result = RFIDResults.RFID_ACCESS_TAG_BLOCK_WRITE_FAILED;
									}

									responseMsgReceived = true;
									if (result == RFIDResults.RFID_API_SUCCESS) {
										break;
									}
								}
							}
							
							if (result != RFIDResults.RFID_API_SUCCESS) {
								if (num > 1) {
									offset += tagData.m_nNumWordsWritten;
									// stringToWrite is hex text, so one 16-bit word is four
									// characters. After 3 words are written, offset moves on by 3
									// words and byteoffset by 12 characters, so the next attempt
									// sends only the unwritten tail.
									byteoffset += (tagData.m_nNumWordsWritten << 2);
								}
							}
							
							if (num > 1){
								data_len -= tagData.m_nNumWordsWritten;
								// data_len now holds the words still to write, and
								// m_nNumWordsWritten is reset to the running total. For 8 words
								// with 3 written and then 5, data_len goes 8, 5, 0 and the
								// reported count goes 3, 8.
								tagData.m_nNumWordsWritten = accessParams.m_WriteAccessParams.getWriteDataLength( ) - data_len;
							}

						}
					}
				}

				if (accessFilter == null && !accessPassword.isEmpty()) {
					
					// For single accesses, restore triggers after each operation
					if(internalAccessOperation == true ){
						internalAccessOperation = false;
						firstStartEvent = false;
						try {
							responseEvent.put( RFID_EVENT_TYPE.INVENTORY_STOP_EVENT );
						} catch (InterruptedException e) {
							ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
						}
					}
					RestoreTriggers();
					if (prefilter)
						setAccessPrefilter(accessPassword, false, false);
					
					// Checked after triggers and prefilter are restored, so a timeout still leaves
					// the reader restored.
					if (!responseMsgReceived) {
						result = RFIDResults.RFID_ACCESS_TAG_BLOCK_WRITE_FAILED;
						logError(result,"TIME OUT"); // for time out
					}

				}

			} // blockWrite access params condition ends here

		}
		syncBlockWriteWait = false;
		ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessBlockWrite result : " + result);
		return result;
	}
	
	private RFIDResults C1G2AccessBlockPermalock(int antennaId, String accessPassword, AccessOperationParams accessParams,
			AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, TAG_DATA m_Info, int phase, boolean p_bReport, RFIDResults result, boolean prefilter, 
			boolean isTIDFilter) {
		if(accessFilter == null && !accessPassword.isEmpty()){
			result = sendAccessFilter(accessPassword, false);
			if (result == RFIDResults.RFID_API_SUCCESS){
				if (prefilter)
					result = setAccessPrefilter(accessPassword, true, false);
				
				if (result == RFIDResults.RFID_API_SUCCESS)
					result = sendStartStopTriggerCommand(false,accessTimeout);
			}
			
			syncBlockPermaLockWait = true;
		}
		if (result == RFIDResults.RFID_API_SUCCESS) {

			Command_BlockPermaLock blockpermalock = new Command_BlockPermaLock();
			if (accessParams.m_BlockPermalockAccessParams != null) {
				blockpermalock.setDoLock(accessParams.m_BlockPermalockAccessParams.getReadLock());
				ENUM_MEMORY_BANK bank= MemoryMatch(accessParams.m_BlockPermalockAccessParams.getMemoryBank( ).toString( ));
				if(!(bank == null))
					blockpermalock.setBank(bank);
				// The mask is sent as a nibble array.
				blockpermalock.setBlockMask((byte[])ASCIIUtil.ConvertArrayToNibbleArray(accessParams.m_BlockPermalockAccessParams.getMask()));
				blockpermalock.setBlockPtr((short)accessParams.m_BlockPermalockAccessParams.getOffset());
				blockpermalock.setBlockRange((short)accessParams.m_BlockPermalockAccessParams.getCount());
				blockpermalock.setPassword(accessParams.m_BlockPermalockAccessParams.getAccessPassword());
				if (accessFilter != null || !accessPassword.isEmpty()) {
					blockpermalock.setCriteriaIndex((short) 1);
				}

				try {
					Param_AccessConfig AccessConfig = new Param_AccessConfig();
					if(prefilterCheck){
						AccessConfig.setDoSelect( true );
					}
					else{
						AccessConfig.setDoSelect( false );
					}
					blockpermalock.AccessConfig = AccessConfig;
					sendCommand(blockpermalock);
					
				} catch (IOException e) {
					syncBlockPermaLockWait = false;
					ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending blockpermalock command", e);
					ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
				}

				result = GetStatus("BlockPermaLock", null);
				if( result != RFIDResults.RFID_API_SUCCESS )
					syncBlockPermaLockWait = false;
				if( result == RFIDResults.RFID_API_SUCCESS && accessFilter == null && !accessPassword.isEmpty()){
					long t = System.currentTimeMillis(); 
					waitForStopEvent(); 
					
					// An empty queue after the stop event means no tag answered before the stop
					// trigger.
					if( singleAccessResponseMsg.isEmpty() ){
						result = RFIDResults.RFID_ACCESS_TAG_BLOCK_PERMALOCK_FAILED;
						logError(result,"TIME OUT"); // for time out
					}
					
					// set once a response for the filtered tag has been processed
					boolean timeOut = false;
					// The first matching response for the filtered tag with ACCESS_SUCCESS ends
					// the scan.
					while(!singleAccessResponseMsg.isEmpty() ){
						try {
							ConvertTagDataToAPIType(singleAccessResponseMsg.take(), tagData, 0, p_bReport);
							tagData.m_nMemoryBankDataOffset = accessParams.m_BlockPermalockAccessParams.getOffset();
						
						} catch (InterruptedException e) {
							ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching blockpermalock response data", e);
							ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
						}
						
						if( tagData.getTagID().equalsIgnoreCase(accessPassword) || 
								( ( tagData.getTagID().substring( 0, accessPassword.length() ) ).equalsIgnoreCase(accessPassword) ) ) {	
						
								if( ((tagData.m_sTagID).equalsIgnoreCase(accessPassword ) || 
										( ( tagData.m_sTagID.substring( 0, accessPassword.length() ) ).equalsIgnoreCase(accessPassword) )) &&
										tagData.m_eOpStatus.equals( ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) ){
									result = RFIDResults.RFID_API_SUCCESS;
								}
								else{
									if(tagData.m_eOpStatus != null){
										logError(RFIDResults.RFID_ACCESS_TAG_BLOCK_PERMALOCK_FAILED, tagData.m_eOpStatus.toString().replaceAll("_", " ").toLowerCase()); // for other error
									}
									result = RFIDResults.RFID_ACCESS_TAG_BLOCK_PERMALOCK_FAILED;
								}
								
								timeOut = true;
								if(result == RFIDResults.RFID_API_SUCCESS){
									break;
								}
						}
					}
					
					// No response for the filtered tag within the trigger cycle counts as a
					// timeout.
					if(!timeOut){
						result = RFIDResults.RFID_ACCESS_TAG_BLOCK_PERMALOCK_FAILED;
						logError(result,"TIME OUT"); // for time out
					}
				}
				
				// restore triggers after the operation
				RestoreTriggers();
				if(prefilter)	
					setAccessPrefilter(accessPassword, false, false);
					
			}

		}

		syncBlockPermaLockWait = false;
		ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessBlockPermalock result : " + result);
		return result;
	}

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
        // A failed send or GetStatus is returned, with epconfig left unchanged.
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
            result = result1;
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
        return rfidStatusCode;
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
