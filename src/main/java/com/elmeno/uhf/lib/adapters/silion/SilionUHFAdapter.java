/*
 * Drives a serial UHF RFID reader module through the Reader API: it powers the module with
 * RfidPower, opens the port (trying two baud rates when none is given), applies stored settings
 * and then runs tag inventory in one of three modes. Normal and quick inventory are polling loops:
 * each pass runs as a message on a handler thread and posts the next pass itself. Smart mode
 * instead registers listeners, and the module pushes batches of tags to them. Every batch becomes
 * TagInfo objects handed to the ResultSender. Stop requests run on a second handler thread, and
 * ready() must run before connect or inventory because it creates the handler threads those paths
 * post to.
 */
package com.elmeno.uhf.lib.adapters.silion;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFConfigInfo;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;
import com.elmeno.uhf.lib.util.PowerSwitch;
import com.pow.api.cls.RfidPower;
import com.uhf.api.cls.ErrInfo;
import com.uhf.api.cls.R2000Command;
import com.uhf.api.cls.ReadExceptionListener;
import com.uhf.api.cls.ReadListener;
import com.uhf.api.cls.Reader;
import com.uhf.api.cls.Reader.Inv_Potl;
import com.uhf.api.cls.Reader.Inv_Potls_ST;
import com.uhf.api.cls.Reader.Mtr_Param;
import com.uhf.api.cls.Reader.READER_ERR;
import com.uhf.api.cls.Reader.Reader_Ip;
import com.uhf.api.cls.Reader.Region_Conf;
import com.uhf.api.cls.Reader.SL_TagProtocol;
import com.uhf.api.cls.Reader.TAGINFO;
import com.uhf.api.cls.Reader.TagFilter_ST;
import com.zguang.api.comm.linuxcomm;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one Reader handle and one RfidPower controller for its whole life. Connection and reading
 * state sit in plain fields shared by the calling thread, the handler threads and the Reader's
 * listener callbacks. synchronized(this) guards only the inventory start, the power-off step and
 * the firmware update.
 */
public class SilionUHFAdapter extends UHFSerialBaseAdapter {

    private static final String TAG = "NL_UHF/SilionUHFAdapter";

    /**
     * Used only to send the firmware-update progress broadcasts.
     */
    private Context mContext;
    /**
     * Created once in the constructor and reused across reconnects: disconnect calls CloseReader
     * on it, and the next connect opens it again through InitReader_Notype.
     */
    protected Reader mReader;
    /**
     * Its PowerUp and PowerDown switch the module supply around connect and disconnect. GetType()
     * also selects the firmware-update port and a per-tag delay in the normal-mode loop.
     */
    protected RfidPower mRfidPower;
    private String mDevPath;
    /**
     * Power type resolved through PDATYPE.valueOf(0) and given to the RfidPower constructor.
     */
    private RfidPower.PDATYPE PT = RfidPower.PDATYPE.valueOf(0);
    /**
     * Set true only after power-on and initReader both succeed in connect, or when isConnected
     * finds the module answering. It is cleared only by a disconnect whose power-off succeeds.
     * Most public operations return INVALID_READER_HANDLE or null while it is false.
     */
    private boolean mConnected;
    /**
     * Filled from HardwareDetails.module in initReader and null until the first init that
     * succeeds. Model checks in getInventoryOption, isSmartMode and setParam read it, as do
     * loadModuleInfo and getConnectionInfo.
     */
    private String mUHFDeviceModel;
    /**
     * Cache filled by loadModuleInfo; getUHFModuleInfo loads it on first use.
     */
    private UHFModuleInfo mModuleInfo;
    /**
     * Notified only by doResetDefaultSettings after a restore succeeds, and dropped in destroy.
     */
    private IOnUHFDeviceStateChangeListener mOnUHFDeviceStateChangeListener;
    /**
     * Handler on mReadingHandlerThread. It runs every normal-mode and quick-mode polling pass, so
     * passes never overlap each other.
     */
    private OperateHandler mOperHandler;
    private HandlerThread mReadingHandlerThread;
    /**
     * READING is set by every polling pass and by a smart-mode start that succeeds. IDLE is set by
     * doStopReading and by a pass that finds mForceStoped set. startTagInventory reads it to turn
     * a repeated start into a no-op.
     */
    private ReadingState mReadingState = ReadingState.IDLE;
    /**
     * Set by doStopReading and cleared by startTagInventory and by the restart in retryInventory.
     * A loop pass that sees it set ends the loop.
     */
    private boolean mForceStoped = false;
    /**
     * Read errors met since the last startTagInventory or power cycle; retryInventory power-cycles
     * the module once it exceeds 5.
     */
    private int mTryInventoryFailCount = 0;
    /**
     * Counts power cycles made by retryInventory; once it exceeds 3, the next escalation stops
     * inventory instead.
     */
    private int mTryPowOnOffCount = 0; //电源开关尝试次数
    /**
     * Lives on its own thread, so a stop request is not queued behind pending reading messages on
     * mReadingHandlerThread.
     */
    private StopInventoryHandler mStopInventoryHandler;
    private HandlerThread mStopInventoryHandlerThread;
    /**
     * Keeps smart-mode starts from adding RL and REL more than once. doStopReading clears it in
     * smart mode after removing RL.
     */
    private boolean mHasListenerRegisted = false;
    /**
     * Time of the first pass or smart start since the last stop, and 0 until then. It is sent with
     * every result batch as extra_start_reading_time, and doStopReading sets it back to 0.
     */
    private long mStartReadTime = 0L;
    /**
     * Source of the stored settings and of the smart/quick mode flags. It is read again at each
     * inventory start, each polling pass and each stop, so changes take effect without
     * reconnecting.
     */
    private UHFSettingService mSettingsService;

    //盘点间隔控制
    private OperateHandler mInventoryIntervalHandler;
    private HandlerThread mInventoryIntervalHandlerThread;
    /**
     * initReader appends this suffix to a path without one and tries it first; BAUDRATE_115200 is
     * the fallback when the first attempt fails.
     */
    private final String BAUDRATE_921600="921600";
    private final String BAUDRATE_115200="115200";
    /**
     * Low byte of the inventory option built by getInventoryOption. In this class it is only ever
     * assigned 0, by stopTagInventory and by its initialiser.
     */
    private int mInvPercent = 0;
    private int count = 0;
    /**
     * Policy table keyed by the string "inv_policy": "0", "1" and "2". set_INV_POLICY looks
     * entries up here, and getParam("INV_POLICY_DATA") returns it as JSON text.
     */
    private JSONArray mDefaultPolicyData;

    /**
     * Only builds objects and the policy table; no port is opened and no power is switched until
     * connect.
     */
    public SilionUHFAdapter(Context context, UHFSettingService staticSettingsService, ResultSender resultSender) {
        mContext = context;
        mReader = new Reader();
        mRfidPower = new RfidPower(PT);
        mSettingsService = staticSettingsService;
        mResultSender = resultSender;
        //默认读写功率
        try {
            // All values are stored as strings. set_INV_POLICY parses the power fields with
            // Integer.parseInt and passes inv_policy_fae_mode on as a level string.
            JSONArray defaultPolicyData = new JSONArray();
            JSONObject policy = new JSONObject();
            policy.put("inv_policy", "0");
            policy.put("inv_policy_read_power", "3300");
            policy.put("inv_policy_write_power", "2000");
            policy.put("inv_policy_fae_mode", "2");
            defaultPolicyData.put(policy);

            policy = new JSONObject();
            policy.put("inv_policy", "1");
            policy.put("inv_policy_read_power", "3300");
            policy.put("inv_policy_write_power", "2000");
            policy.put("inv_policy_fae_mode", "2");
            defaultPolicyData.put(policy);

            policy = new JSONObject();
            policy.put("inv_policy", "2");
            policy.put("inv_policy_read_power", "3300");
            policy.put("inv_policy_write_power", "2000");
            policy.put("inv_policy_fae_mode", "8"); //E10快速模式
            defaultPolicyData.put(policy);
            // If any put throws, the catch leaves mDefaultPolicyData null, and both set_INV_POLICY
            // and the INV_POLICY_DATA branch of getParam then fail into their catch blocks.
            this.mDefaultPolicyData = defaultPolicyData;
        } catch (Exception e) {
        }
    }

    @Override
    public void ready() {
        // The second argument is an Android thread priority; -2 is slightly more favourable than
        // the default 0.
        mReadingHandlerThread = new HandlerThread("ReadingHandlerThread", -2);
        mReadingHandlerThread.start();
        mOperHandler = new OperateHandler(mReadingHandlerThread.getLooper());
        mStopInventoryHandlerThread = new HandlerThread("SenderHandlerThread", -2);
        mStopInventoryHandlerThread.start();
        mStopInventoryHandler = new StopInventoryHandler(mStopInventoryHandlerThread.getLooper());
        mInventoryIntervalHandlerThread = new HandlerThread("InventoryIntervalHandlerThread", -2);
        mInventoryIntervalHandlerThread.start();
        mInventoryIntervalHandler = new OperateHandler(mInventoryIntervalHandlerThread.getLooper());
        Log.d(TAG, "Adapater ready completed.");
    }

    @Override
    public READER_STATE connect(String devPath) {
        // When this inherited check fails, nothing is powered or opened.
        if (!detectModuleType()) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        Log.d(TAG, "Enter connect, devpath: " + devPath);
        READER_STATE state = doPowerOn(devPath);
        if (state == READER_STATE.OK_ERR) {
            mDevPath = devPath;
            mConnected = true;
            state = doInitReaderParams();
        }
        Log.d(TAG, "Connect uhf device,state: " + state.name());
        return state;
    }

    @Override
    public READER_STATE disconnect() {
        READER_STATE state = doPowerOff();
        if (state == READER_STATE.OK_ERR) {
            mDevPath = "";
            mConnected = false;
            try {
                if (mReadingHandlerThread != null) {
                    // quitSafely still delivers messages that are already due but drops delayed
                    // ones, such as the next scheduled polling pass.
                    mReadingHandlerThread.quitSafely();
                }
                if (mStopInventoryHandlerThread != null) {
                    mStopInventoryHandlerThread.quitSafely();
                }
                if (mInventoryIntervalHandlerThread != null) {
                    mInventoryIntervalHandlerThread.quitSafely();
                }
            } catch (Exception e) {
            }
        }
        Log.d(TAG, "Disconnect state: " + state.name());
        return state;
    }

    @Override
    public boolean isConnected() {
        if (mConnected) return true;
        Log.d(TAG, "Enter isConnected()");
        try {
            Reader.HardwareDetails details = mReader.new HardwareDetails();
            Reader.READER_ERR er = mReader.GetHardwareDetails(details);
            if (er == Reader.READER_ERR.MT_OK_ERR) {
                String s = details.module.toString();
                mConnected = true;
                Log.d(TAG, "Get Reader model : " + s);
            } else {
                mConnected = false;
            }
        } catch (Exception ex) {
            Log.w(TAG, "Check connection state failed.", ex);
        }
        return mConnected;
    }

    @Override
    public READER_STATE startTagInventory() {
        // Shares the instance lock with doPowerOff and the firmware-update branch of setParam, so
        // a start cannot interleave with their locked sections.
        synchronized (this) {
            if (mConnected) {
                // A second start while reading returns OK without starting a second loop or
                // re-arming the module.
                if (mReadingState == ReadingState.READING) {
                    return READER_STATE.OK_ERR;
                }
                Log.d(TAG, "----startTagInventory----");
                // Clearing the stop flag and both retry counters lets a loop begun after an
                // earlier stop or escalation run with a fresh budget: 6 restarts and 4 power
                // cycles.
                mForceStoped = false;
                mTryInventoryFailCount = 0;
                mTryPowOnOffCount = 0;
                return doTagInventory();
            } else {
                Log.w(TAG, "Reader is disconnect,can't start inventory.");
                return READER_STATE.INVALID_READER_HANDLE;
            }
        }
    }

    @Override
    public READER_STATE stopTagInventory() {
        if (!mConnected) {
            Log.w(TAG, "Reader is disconnect,can't stop inventory.");
            return READER_STATE.INVALID_READER_HANDLE;
        }
        mStopInventoryHandler.sendEmptyMessage(StopInventoryHandler.MSG_STOP_INVENTORY);
        mInvPercent = 0;
        return READER_STATE.OK_ERR;
    }

    @Override
    public boolean isInInventory() {
        return mConnected && mReadingState == ReadingState.READING;
    }

    @Override
    public byte[] GetTagData(int membank, int offset, int length, String pwd) {
        if (!mConnected) {
            Log.w(TAG, "GetTagData failed, reader is not connect.");
            return null;
        }
        byte[] data = new byte[2 * length];
        byte[] psd = UHFReader.Str2Hex(pwd);
        Reader.READER_ERR er = mReader.GetTagData(1, (char) membank, offset, length, data, psd, (short) 1000);
        return er == Reader.READER_ERR.MT_OK_ERR ? data : null;
    }

    @Override
    public byte[] GetTagDataByAnt(int ant, int membank, int offset, int length, String pwd) {
        return GetTagData(membank, offset, length, pwd);
    }

    @Override
    public READER_STATE LockTag(int lock_obj, int lock_type, String psd) {
        // The Binder calling identity is cleared around the Reader call and restored after it.
        long id = Binder.clearCallingIdentity();
        if (!mConnected) {
            Log.w(TAG, "LockTag failed, reader is not connect.");
            return READER_STATE.INVALID_READER_HANDLE;
        }
        int lock_obj_chang = 0;
        if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD.value()) > 0) lock_obj_chang = Reader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD.value();
        if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD.value()) > 0) lock_obj_chang |= Reader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD.value();
        if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_BANK1.value()) > 0) lock_obj_chang |= Reader.Lock_Obj.LOCK_OBJECT_BANK1.value();
        if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_BANK2.value()) > 0) lock_obj_chang |= Reader.Lock_Obj.LOCK_OBJECT_BANK2.value();
        if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_BANK3.value()) > 0) lock_obj_chang |= Reader.Lock_Obj.LOCK_OBJECT_BANK3.value();

        int lock_type_chang = 0;
        // Only the first matching branch runs, so a lock_type carrying both the LOCK and UNLOCK
        // bits is treated as LOCK.
        if ((lock_type & UHFReader.Lock_Type.LOCK.value()) > 0) {
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD.value()) > 0) lock_type_chang = Reader.Lock_Type.ACCESS_PASSWD_LOCK.value();
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD.value()) > 0) lock_type_chang |= Reader.Lock_Type.KILL_PASSWORD_LOCK.value();
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_BANK1.value()) > 0) lock_type_chang |= Reader.Lock_Type.BANK1_LOCK.value();
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_BANK2.value()) > 0) lock_type_chang |= Reader.Lock_Type.BANK2_LOCK.value();
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_BANK3.value()) > 0) lock_type_chang |= Reader.Lock_Type.BANK3_LOCK.value();
        }else if ((lock_type & UHFReader.Lock_Type.UNLOCK.value()) > 0) {
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD.value()) > 0) lock_type_chang = Reader.Lock_Type.ACCESS_PASSWD_UNLOCK.value();
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD.value()) > 0) lock_type_chang |= Reader.Lock_Type.KILL_PASSWORD_UNLOCK.value();
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_BANK1.value()) > 0) lock_type_chang |= Reader.Lock_Type.BANK1_UNLOCK.value();
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_BANK2.value()) > 0) lock_type_chang |= Reader.Lock_Type.BANK2_UNLOCK.value();
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_BANK3.value()) > 0) lock_type_chang |= Reader.Lock_Type.BANK3_UNLOCK.value();
        }else if ((lock_type & UHFReader.Lock_Type.PERM_LOCK.value()) > 0){
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD.value()) > 0) lock_type_chang = Reader.Lock_Type.ACCESS_PASSWD_PERM_LOCK.value();
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD.value()) > 0) lock_type_chang |= Reader.Lock_Type.KILL_PASSWORD_PERM_LOCK.value();
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_BANK1.value()) > 0) lock_type_chang |= Reader.Lock_Type.BANK1_PERM_LOCK.value();
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_BANK2.value()) > 0) lock_type_chang |= Reader.Lock_Type.BANK2_PERM_LOCK.value();
            if ((lock_obj & UHFReader.Lock_Obj.LOCK_OBJECT_BANK3.value()) > 0) lock_type_chang |= Reader.Lock_Type.BANK3_PERM_LOCK.value();
        }

        // A password that Str2Hex cannot convert is replaced by a new 4-byte array, so the Reader
        // always receives a buffer.
        byte[] accessPwd = UHFReader.Str2Hex(psd);
        if (accessPwd == null) accessPwd = new byte[4];
        Reader.READER_ERR er = mReader.LockTag(1, (byte) lock_obj_chang, (short) lock_type_chang, accessPwd, (short) 1000);
        Binder.restoreCallingIdentity(id);
        // Reader error codes map to READER_STATE by their numeric value; every Reader call in this
        // class is translated this way.
        return READER_STATE.valueOf(er.value());
    }

    @Override
    public READER_STATE LockTagByAnt(int ant, int lock_obj, int lock_type, String psd) {
        return LockTag(lock_obj, lock_type, psd);
    }

    @Override
    public READER_STATE destroyTag(String psd) {
        long id = Binder.clearCallingIdentity();
        if (!mConnected) {
            Log.w(TAG, "destroyTag failed, reader is not connect.");
            return READER_STATE.INVALID_READER_HANDLE;
        }
        byte[] accessPwd = UHFReader.Str2Hex(psd);
        if (accessPwd == null) accessPwd = new byte[4];
        Reader.READER_ERR er = mReader.KillTag(1, accessPwd, (short) 1000);
        Binder.restoreCallingIdentity(id);
        return READER_STATE.valueOf(er.value());
    }

    @Override
    public READER_STATE destroyTagByAnt(int ant, String psd) {
        return destroyTag(psd);
    }

    @Override
    public Map<String, Object> getAllParams() {
        try {
            return mSettingsService.getAllSettings();
        } catch (Exception ex) {
            Log.w(TAG, "Get all params  failed.", ex);
        }
        return null;
    }

    @Override
    public READER_STATE writeTagData(int membank, int startAddress, byte[] data, String accessPassword) {
        if (!mConnected) {
            Log.w(TAG, "writeTagData failed, reader is not connect.");
            return READER_STATE.INVALID_READER_HANDLE;
        }
        byte[] accessPwd = UHFReader.Str2Hex(accessPassword);
        if (accessPwd == null) accessPwd = new byte[4];
        int dataLength = data.length;
        Reader.READER_ERR er = mReader.WriteTagData(1, (char) membank, startAddress, data, dataLength, accessPwd, (short) 1000);

        Log.d(TAG, "writeTagData bank:= " + membank);
        Log.d(TAG, "writeTagData address:= " + startAddress);
        Log.d(TAG, "writeTagData data:= " + HexUtil.bytesToHexString(data));
        // Only whether a password was given is logged, never its value.
        Log.d(TAG, "writeTagData hexAccesspasswd:= " + (accessPassword == null ? "null" : "****"));
        Log.d(TAG, "writeTagData er:= " + er.name());

        return READER_STATE.valueOf(er.value());
    }

    @Override
    public READER_STATE writeTagDataByAnt(int ant, int membank, int startAddr, byte[] data, String accessPasswd) {
        return writeTagData(membank, startAddr, data, accessPasswd);
    }

    @Override
    public READER_STATE writeTagEpcEx(byte[] epc, String accessPassword) {
        if (!mConnected) {
            Log.w(TAG, "writeTagEpcEx failed, reader is not connect.");
            return READER_STATE.INVALID_READER_HANDLE;
        }

        int epcLength = epc.length;

        byte[] accessPwd = UHFReader.Str2Hex(accessPassword);
        Reader.READER_ERR er = mReader.WriteTagEpcEx(1, epc, epcLength, accessPwd, (short) 1000);

        Log.d(TAG, "writeTagEpcEx er = " + er.name());
        return READER_STATE.valueOf(er.value());
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int ant, byte[] epc, String accessPasswd) {
        return writeTagEpcEx(epc, accessPasswd);
    }

    @Override
    public boolean restoreDefaultSettings() {
        Log.w(TAG, "##--- Enter restore default settings...");
        try {
            return doResetDefaultSettings();
        } catch (Exception ex) {
            Log.w(TAG, "unRegister listener failed.", ex);
        }
        return false;
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        if (!mConnected) return null;
        UHFModuleInfo moduleInfo = null;
        if (UHFConstants.isNewlandPDA()) {
            List<UHFConfigInfo> configInfos = UHFConstants.getNewlandUHFConfigs();
            if (configInfos != null && configInfos.size() > 0) {
                UHFConfigInfo configInfo = configInfos.get(0);
                moduleInfo = new UHFModuleInfo(configInfo);
            }
        } else {
            moduleInfo = new UHFModuleInfo();
        }
        // Covers a recognised device whose config list is null or empty.
        if (moduleInfo == null) moduleInfo = new UHFModuleInfo();
        moduleInfo.moduleType = getUHFDeviceModel();
        UHFConstants.getDeviceAliaName(moduleInfo.moduleType);
        mModuleInfo = moduleInfo;
        return moduleInfo;
    }

    @Override
    public boolean isDeviceAvailable() {
        return mConnected;
    }

    @Override
    public String getUHFDeviceModel() {
        return mUHFDeviceModel;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        if (mModuleInfo == null) {
            loadModuleInfo();
        }
        return mModuleInfo;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener l) {
        mOnUHFDeviceStateChangeListener = l;
    }

    @Override
    public READER_STATE doUpdateFirmware(String romFilePath) {
        String mPath = mDevPath;
        if (mPath == null || !mConnected) {
            Log.d(TAG, "---doUpdateFirmware, is not connect, can't update firmware.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(mPath)) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        Log.d(TAG, "doUpdateFirmware: " + romFilePath);
        // A missing ROM file returns INVALID_PARA before the Reader is closed or power is touched.
        if (!(new File(romFilePath)).exists()) {
            Log.d(TAG, "doUpdateFirmware file not exists: " + romFilePath);
            return READER_STATE.INVALID_PARA;
        }
        final Intent intent = new Intent("com.elmeno.intent.action.ROM_UPDATE");
        Reader.READER_ERR ret = Reader.READER_ERR.MT_OK_ERR;
        //打开串口
        String portPath = mPath;
        linuxcomm linuxcomm = null;
        int baudrate = 115200;
        String info = "";

        try {
            String path = portPath;
            // Any power type other than NONE supplies its own device path, which replaces the
            // connected path.
            if (mRfidPower.GetType() != RfidPower.PDATYPE.NONE) {
                path = mRfidPower.GetDevPath();
            }
            if (mReader != null && mConnected) {
                // Frees the port held by the Reader before it is opened raw below. mConnected is
                // not changed by this method.
                mReader.CloseReader();
            }
            //拉高电平
            mRfidPower.PowerUp();
            linuxcomm = new linuxcomm();
            // A path may carry its baud rate after a colon: "port:921600" gives path "port" and
            // baud 921600. Without a colon the rate stays 115200. A non-numeric suffix throws into
            // the catch and the update fails.
            if (path.contains(":")) {
                String[] strInfo = path.split(":");
                path = strInfo[0].trim();
                baudrate = Integer.parseInt(strInfo[1]);
            }
            info += "(" + path + " " + String.valueOf(baudrate) + ")";
            // Any non-zero status from OpenComm returns IO_ERR at once; no broadcast is sent.
            int status = linuxcomm.OpenComm(path, baudrate);
            if (status != 0) {
                Log.w(TAG, "Open serial dev: " + path + ", failed: " + status + ", baudrate: " + baudrate);
                return READER_STATE.IO_ERR;
            }
            linuxcomm.InitStream();
            // The updater uses these static stream fields, so they are set before the worker
            // starts; the finally block closes them.
            R2000Command.is = linuxcomm.getInputStream();
            R2000Command.os = linuxcomm.getOutputStream();

            // One-element arrays let the anonymous worker write its progress fraction and error
            // result back to this thread, since captured locals must be effectively final.
            final float[] percent = new float[1];
            final Reader.READER_ERR[] thread_ret = new Reader.READER_ERR[1];
            thread_ret[0] = READER_ERR.MT_OK_ERR;
            //更新固件
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        R2000Command.Updatebyserial(romFilePath, percent);
                    } catch (Exception e) {
                        Log.w(TAG, "R2000Command.Updatebyserial failed.", e);
                        thread_ret[0] = READER_ERR.MT_OTHER_ERR;
                    }
                }
            }).start();
            //等待更新完成
            while (thread_ret[0] == READER_ERR.MT_OK_ERR) {
                // percent[0] is a fraction from 0 to 1; 0.374 becomes progress 37 after the cast
                // truncates.
                int progress = (int) (percent[0] * 100);
                Log.d(TAG, "Upgrade progress: " + progress);
                // Nothing is broadcast until the updater reports more than 0%.
                if (progress > 0) {
                    intent.putExtra("progress", progress);
                    intent.putExtra("state", "processing");
                    mContext.sendBroadcast(intent);
                }
                //progressbar完成
                if (percent[0] >= 1.0f) {
                    break;
                }
                Thread.sleep(500);
            }
            ret = thread_ret[0];
        } catch (Exception e) {
            ret = READER_ERR.MT_OTHER_ERR;
            Log.w(TAG, "Update firmware failed,info: " + info, e);
        } finally {
            try {
                // Runs on both success and failure. Close errors are swallowed so they cannot hide
                // the update result.
                if (R2000Command.is != null) {
                    //关闭串口
                    R2000Command.is.close();
                }
                if (R2000Command.os != null) {
                    R2000Command.os.close();
                }
                if (linuxcomm != null) {
                    linuxcomm.CloseStream();
                }
            } catch (Exception ex) {
            }
        }
        // Sends exactly one final broadcast on the intent that carried the progress extras: state
        // "fail" with the log info, or state "ok".
        if (ret != READER_ERR.MT_OK_ERR) {
            intent.putExtra("state", "fail");
            mContext.sendBroadcast(intent);
            Log.w(TAG, "Update firmware failed, err: " + ret.toString() + ", msg: " + info);
        } else {
            Log.w(TAG, "Update firmware success. err: " + ret.toString());
            intent.putExtra("state", "ok");
            mContext.sendBroadcast(intent);
        }
        return ret == READER_ERR.MT_OK_ERR ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!mConnected) return null;
        return ConnectionInfo.create(mDevPath, 1, getUHFDeviceModel());
    }

    @Override
    public void destroy() {
        if (mConnected) disconnect();
        if (mReadingHandlerThread != null) {
            mReadingHandlerThread.quit();
        }
        this.mOnUHFDeviceStateChangeListener = null;
    }

    @Override
    public void setBatteryTemperature(int temp) {
        super.setBatteryTemperature(temp);
    }

    /**
     * Init master module
     */
    private READER_STATE initReader(String portPath) {
        Log.d(TAG, "Enter init reader..." + portPath);
        Reader.READER_ERR er;
        try {
            if (!portPath.contains(":")) {
                er = mReader.InitReader_Notype(portPath+":"+BAUDRATE_921600, 1);
                Log.d(TAG, "Init reader: " + portPath+":"+BAUDRATE_921600 + ", er: " + er.name());
                if (er != Reader.READER_ERR.MT_OK_ERR) {
                    er = mReader.InitReader_Notype(portPath+":"+BAUDRATE_115200, 1);
                    Log.d(TAG, "Init reader: " + portPath+":"+BAUDRATE_115200 + ", er: " + er.name());
                }
            }else{
                er = mReader.InitReader_Notype(portPath, 1);
                Log.d(TAG, "Init reader: " + portPath+ ", er: " + er.name());
            }
            if (er == Reader.READER_ERR.MT_OK_ERR) {
                Log.d(TAG, "Init reader success.");
                Reader.HardwareDetails details = mReader.new HardwareDetails();
                // er is reused, so a failure to read hardware details becomes the method's result.
                er = mReader.GetHardwareDetails(details);
                if (er == Reader.READER_ERR.MT_OK_ERR) {
                    Log.d(TAG, "Read device type success.");
                    mUHFDeviceModel = details.module.toString();
                    Log.d(TAG, "Module_Type : " + details.module.toString());
                    Log.d(TAG, "MaindBoard_Type : " + details.board.toString());
                    Log.d(TAG, "Reader_Type : " + details.logictype.toString());
                }
            }
            Log.d(TAG, "Init reader state : " + er + ","
                    + (er == Reader.READER_ERR.MT_OK_ERR));
            return READER_STATE.valueOf(er.value());
        } catch (Exception ex) {
            Log.w(TAG, "Init reader faild.", ex);
            return READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * Powers the module and then initialises the reader. On any failure it closes the Reader and
     * cuts power again, so a failed connect does not leave the module powered.
     */
    private READER_STATE doPowerOn(String devPath) {
        READER_STATE state;
        boolean openState = mRfidPower.PowerUp();
        if (openState) {
            state = READER_STATE.OK_ERR;
        } else {
            state = READER_STATE.CMD_FAILED_ERR;
        }
        //初始化模块
        if (state == READER_STATE.OK_ERR) {
            state = initReader(devPath);
        }
        if (state != READER_STATE.OK_ERR) {
            if (mReader != null) {
                mReader.CloseReader();
            }
            // The PowerDown result is only logged; the returned state stays the init or power-up
            // failure.
            boolean open = mRfidPower.PowerDown();
            Log.d(TAG, "Init reader failed,close reader port,blen: " + open);
        }
        return state;
    }

    /**
     * 关闭电源
     *
     * @return
     */
    private READER_STATE doPowerOff() {
        //断开前先停止盘点
        doStopReading();
        // doStopReading runs outside the lock, so a stop that is in progress does not block on a
        // startTagInventory holding it.
        synchronized (this) {
            if (mReader != null) {
                mReader.CloseReader();
            }
            boolean blen = mRfidPower.PowerDown();
            try {
                Log.d(TAG, "UHF disconnect complete,state : " + blen);
                READER_STATE state;
                if (blen) {
                    state = READER_STATE.OK_ERR;
                } else {
                    state = READER_STATE.CMD_FAILED_ERR;
                }
                Log.d(TAG, "UHF pown off , state : " + state.toString());
                return state;
            } catch (Exception ex) {
                Log.d(TAG, "Do disconnect failed.", ex);
            }
            return READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * Sets the search mode to 0 and then asks the settings service to apply its stored parameters
     * to this adapter. An exception in either step returns CMD_FAILED_ERR.
     */
    private READER_STATE doInitReaderParams() {
        Log.d(TAG, "Do init reader params...");
        try {
            int mode = 0;
            mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE, new int[]{mode});
            mSettingsService.effectParams(this);
            return READER_STATE.OK_ERR;
        } catch (Exception ex) {
            Log.d(TAG, "Init uhf reader params failed.", ex);
            return READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * Start inventory
     */
    private READER_STATE doTagInventory() {
        READER_STATE state = READER_STATE.OK_ERR;
        boolean smartMode = mSettingsService.isSmartMode();
        boolean quickMode = mSettingsService.isQuickMode();
        //快速智能模式
        if (smartMode) {
            return doInventoryBySmartMode();
        } else if (quickMode) {
            //快速模式
            return doInventoryByQuickMode();
        } else {
            mOperHandler.sendEmptyMessage(OperateHandler.MSG_START_READING_BY_NORMAL);
        }
        return state;
    }

    /**
     * Starts asynchronous reading on antenna 1 with the option word, and only on success posts the
     * first quick-mode pass, which collects the buffered tags. If quick mode is off by the time
     * this runs, OK_ERR is returned and nothing starts.
     */
    private READER_STATE doInventoryByQuickMode() {
        READER_STATE state = READER_STATE.OK_ERR;
        int[] antennas = new int[1];
        int f_ant = 1;
        antennas[0] = f_ant;
        boolean quickMode = mSettingsService.isQuickMode();
        if (quickMode) {
            int option = getInventoryOption();
            Reader.READER_ERR er = mReader.AsyncStartReading(antennas, antennas.length, option);
            Log.d(TAG, "Inventory by QuickMode start, er: " + er.toString() + ",option: " + option);
            if (er != Reader.READER_ERR.MT_OK_ERR) {
                return READER_STATE.valueOf(er.value());
            }
            mOperHandler.sendEmptyMessage(OperateHandler.MSG_START_READING_BY_QUICK_MODE);
        }
        return state;
    }

    /**
     * The module reports tags through RL, so no polling loop is posted. INV_SMART_MODE holds an
     * IT_MODE ordinal: IT_MODE_S2.ordinal(), as stored by set_INV_QUICK_MODE_EX for level 5,
     * selects IT_MODE_S2. A value matching none of the five listed modes keeps IT_MODE_CT.
     */
    private READER_STATE doInventoryBySmartMode() {
        boolean smartMode = mSettingsService.isSmartMode();
        if (smartMode) {
            // Listeners are added only once per start-stop cycle; doStopReading clears the guard
            // after removing RL.
            if (!mHasListenerRegisted) {
                mReader.addReadListener(RL);
                mReader.addReadExceptionListener(REL);
                mHasListenerRegisted = true;
            }

            int smartModeValue = (int) mSettingsService.getAllSettings().get("INV_SMART_MODE");
            Reader.IT_MODE mode = Reader.IT_MODE.IT_MODE_CT;
            if (smartModeValue == Reader.IT_MODE.IT_MODE_CT.ordinal()) {
                mode = Reader.IT_MODE.IT_MODE_CT;
            }
            if (smartModeValue == Reader.IT_MODE.IT_MODE_S2.ordinal()) {
                mode = Reader.IT_MODE.IT_MODE_S2;
            }
            if (smartModeValue == Reader.IT_MODE.IT_MODE_E7.ordinal()) {
                mode = Reader.IT_MODE.IT_MODE_E7;
            }
            if (smartModeValue == Reader.IT_MODE.IT_MODE_E7v2.ordinal()) {
                mode = Reader.IT_MODE.IT_MODE_E7v2;
            }
            if (smartModeValue == Reader.IT_MODE.IT_MODE_E7CT.ordinal()) {
                mode = Reader.IT_MODE.IT_MODE_E7CT;
            }
            int[] antennas = new int[1];
            int f_ant = 1;
            antennas[0] = f_ant;
            int option = getInventoryOption();
            Log.d(TAG, "Start doInventoryBySmartMode...");
            // Reading starts on antenna 1 only, with the same option word as quick mode.
            Reader.READER_ERR er = mReader.AsyncStartReading_IT(mode, antennas, antennas.length, option);
            Log.d(TAG, "Do start inventory,AsyncStartReading_IT,smart_mode: " + mode + ", option: " + option + ", err: " + er.toString());
            // On failure the detailed error text is fetched for the log, and mReadingState stays
            // as it was, so a later start can try again.
            if (er != Reader.READER_ERR.MT_OK_ERR) {
                ErrInfo info = new ErrInfo();
                mReader.GetLastDetailError(info);
                Log.w(TAG, "Inventory by smart mode failed: " + info.errstr);
            }else{
                mReadingState = ReadingState.READING;
            }
            // Set on the first start attempt even when it fails; only doStopReading resets it.
            if (mStartReadTime == 0L) {
                mStartReadTime = System.currentTimeMillis();
            }
            return READER_STATE.valueOf(er.value());
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Builds the option word for the asynchronous starts. The field flags fill bits 8–15 and
     * mInvPercent fills bits 0–7. Example: RSSI and frequency on, protocol and embedded data off
     * gives 0x02 | 0x08 = 0x0A, shifted to 0x0A00 with percent 0. One module model recognised by
     * UHFConstants then ORs 0x10 into the low byte, giving 0x0A10.
     */
    private int getInventoryOption() {
        Map<String, Object> allParams = mSettingsService.getAllSettings();
        int fieldRssi = 0;
        // Keys that are missing count as 0 (off). A present key must hold an Integer, or the cast
        // throws.
        if (allParams.containsKey("INV_FIELD_RSSI")) {
            fieldRssi = (int) allParams.get("INV_FIELD_RSSI");
        }
        int fieldFrequence = 0;
        if (allParams.containsKey("INV_FIELD_FREQUENCE")) {
            fieldFrequence = (int) allParams.get("INV_FIELD_FREQUENCE");
        }
        int fieldPrtcl = 0;
        if (allParams.containsKey("INV_FIELD_PROTOCAL")) {
            fieldPrtcl = (int) allParams.get("INV_FIELD_PROTOCAL");
        }
        boolean embedDataOn = isEmbedEnable();

        boolean brssi = fieldRssi != 0;
        boolean bfrequnce = fieldFrequence != 0;
        boolean bprotocal = fieldPrtcl != 0;

        int option = 0;
        if (brssi) {
            option |= 0x02; //RSSI
        }
        if (bfrequnce) {
            option |= 0x08; //频率
        }
        if (bprotocal) {
            option |= 0x40; //协议
        }
        if (embedDataOn) {
            option |= 0x80; //附加数据
        }
        Log.d(TAG, "readcount:false, brssi:" + brssi + ", readant:false, bfrequnce:" + bfrequnce + ", bprotocal:"
                + bprotocal + ", embedDataOn:" + embedDataOn);
        // The shift runs before the OR, so this is (option << 8) | mInvPercent. mInvPercent must
        // stay within 0–255, or it spills into the flag bits.
        option = option << 8 | mInvPercent;
        Log.d(TAG, "--Inventory percent: " + mInvPercent);

        if (UHFConstants.isSLR1200(mUHFDeviceModel)) {
            option |= 0x10;
        }
        return option;
    }

    /**
     * Embedded data counts as on only when the stored TAG_EMBEDEDDATA JSON has bytecnt greater
     * than 0. A missing or unparsable value lands in the catch and gives false.
     */
    private boolean isEmbedEnable() {
        try {
            Map<String, Object> allSettings = mSettingsService.getAllSettings();
            String sEmbeded = (String) allSettings.get("TAG_EMBEDEDDATA");
            JSONObject jsonObject = new JSONObject(sEmbeded);
            int memBank = jsonObject.optInt("bank");
            String accessPwd = jsonObject.optString("accesspwd");
            int length = jsonObject.optInt("bytecnt");
            int offset = jsonObject.optInt("startaddr");
            if (length > 0) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * One normal-mode pass on the reading thread. It runs a blocking inventory on antenna 1 and
     * then drains each counted tag with GetNextTag. The batch is sent, and the next pass is posted
     * after INV_INTERVAL. A read error hands control to retryInventory without reposting, since
     * that method restarts or stops inventory itself.
     */
    private void doStartReadingByNormalMode() {
        // doStopReading removes queued passes but cannot reach a pass that is already running,
        // which reposts itself when it ends. This check makes that reposted pass exit and mark the
        // state IDLE.
        if (mForceStoped) {
            Log.d(TAG, "Reading is stoped.");
            mReadingState = ReadingState.IDLE;
            return;
        }
        try {

            if (mStartReadTime == 0L) {
                mStartReadTime = System.currentTimeMillis();
            }

            int f_ant = 1;
            int[] ants = {f_ant};

            int[] tagnum = new int[1];
            tagnum[0] = 0;
            // The timeout is narrowed to short for TagInventory_Raw, so values above 32767 ms wrap
            // around.
            long invTimeOut = mSettingsService.getLongParamValue("INV_TIME_OUT", "PARAM_INV_TIME_OUT", 50L);
            READER_ERR er = mReader.TagInventory_Raw(ants, ants.length, (short) invTimeOut, tagnum);
            // Set on every pass, including failed ones, so isInInventory stays true while retries
            // run.
            mReadingState = ReadingState.READING;
            if (er != READER_ERR.MT_OK_ERR) {
                Log.w(TAG, "Reading error : er = " + er.name());
                retryInventory();
                return;
            }
            if (tagnum[0] > 0) {
                int tagCount = tagnum[0];
                Reader.TAGINFO[] taginfos = new Reader.TAGINFO[tagCount];
                for (int j = 0; j < tagCount; j++) {
                    TAGINFO tfs = mReader.new TAGINFO();
                    //该机型取标签前稍作延时
                    if (mRfidPower.GetType() == RfidPower.PDATYPE.SCAN_ALPS_ANDROID_CUIUS2) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The first failed fetch ends the loop. The slots left unfilled stay null, and
                    // sendResult keeps them as null entries. Example: 3 tags counted and the
                    // second fetch fails gives [tag, null, null].
                    er = mReader.GetNextTag(tfs);
                    if (er != Reader.READER_ERR.MT_OK_ERR) {
                        Log.w(TAG, "--GetNextTag failed, er: " + er.name());
                        break;
                    }
                    String epc = tfs.EpcId == null ? null : Reader.bytes_Hexstr(tfs.EpcId);
                    String strTemp = epc;
                    if (epc.length() < 24) {
                        strTemp = String.format("%-24s", epc);
                    }
                    if (er == Reader.READER_ERR.MT_OK_ERR) {
                        taginfos[j] = tfs;
                    }
                }
                //返回结果
                promptAndSendResult(taginfos);
                // When this inherited OEM check is true, the first batch with tags stops inventory
                // and no further pass is posted, making each start a single read.
                if (isOEMGuangZhouFuLe()) {
                    stopTagInventory();
                    return;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Start reading failed.", e);
        }
        //延时后继续盘点
        long invInterval = mSettingsService.getLongParamValue("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", 50L);
        mOperHandler.sendEmptyMessageDelayed(OperateHandler.MSG_START_READING_BY_NORMAL, invInterval);
    }

    /**
     * 快速盘点
     */
    private void doStartReadingByQuickMode() {
        if (mForceStoped) {
            Log.d(TAG, "Reading is stoped.");
            mReadingState = ReadingState.IDLE;
            return;
        }
        try {
            if (mStartReadTime == 0L) {
                mStartReadTime = System.currentTimeMillis();
            }

            int[] tagnum = new int[1];
            tagnum[0] = 0;
            long invTimeOut = mSettingsService.getLongParamValue("INV_TIME_OUT", "PARAM_INV_TIME_OUT", 50L);
            // Returns the tags buffered since the last drain; a count of 0 sends nothing and
            // simply schedules the next pass.
            READER_ERR er = mReader.AsyncGetTagCount(tagnum);
            mReadingState = ReadingState.READING;
            if (er != READER_ERR.MT_OK_ERR) {
                Log.w(TAG, "Reading error : er = " + er.name());
                retryInventory();
                return;
            }
            if (tagnum[0] > 0) {
                int tagCount = tagnum[0];
                Reader.TAGINFO[] taginfos = new Reader.TAGINFO[tagCount];
                for (int j = 0; j < tagCount; j++) {
                    TAGINFO tfs = mReader.new TAGINFO();
                    er = mReader.AsyncGetNextTag(tfs);
                    if (er != Reader.READER_ERR.MT_OK_ERR) {
                        Log.w(TAG, "--AsyncGetNextTag failed, er: " + er.name());
                        break;
                    }
                    String epc = tfs.EpcId == null ? null : Reader.bytes_Hexstr(tfs.EpcId);
                    String strTemp = epc;
                    if (epc.length() < 24) {
                        strTemp = String.format("%-24s", epc);
                    }
                    if (er == Reader.READER_ERR.MT_OK_ERR) {
                        taginfos[j] = tfs;
                    }
                }
                //返回结果
                promptAndSendResult(taginfos);
                if (isOEMGuangZhouFuLe()) {
                    stopTagInventory();
                    return;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Start reading failed.", e);
        }
        //延时后继续盘点
        long invInterval = mSettingsService.getLongParamValue("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", 50L);
        mOperHandler.sendEmptyMessageDelayed(OperateHandler.MSG_START_READING_BY_QUICK_MODE, invInterval);
    }


    /**
     * Error escalation for the polling loops. Failures 1–6 each raise the counter (0 to 6) and
     * restart inventory. On the 7th, 6 > 5 triggers a power cycle that resets the counter and
     * raises mTryPowOnOffCount. An escalation that finds mTryPowOnOffCount above 3 stops inventory
     * and resets it. Exceptions, including an interrupted sleep, are swallowed.
     */
    private void retryInventory() {
        try {
            if (mTryInventoryFailCount > 5) {
                Log.w(TAG, "-- mTryInventoryFailCount > MAX_INV_FAIL_COUNT : 5");
                if (mTryPowOnOffCount > 3) {
                    Log.w(TAG, "-- mTryPowOnOffCount > MAX_POWER_ON_OFF_COUNT : 3, will stop inventory.");
                    stopTagInventory();
                    mTryPowOnOffCount = 0;
                    return;
                } else {
                    Log.w(TAG, "Inventory error, try Power off / on switch.");
                    String devPath = mDevPath;
                    // disconnect quits the handler threads, so ready() recreates them before the
                    // reconnect, which reuses the path saved just above.
                    if (disconnect() == READER_STATE.OK_ERR) ready();
                    Thread.sleep(500);
                    // The reconnect does not start inventory; the stop done during disconnect
                    // leaves the loop ended.
                    connect(devPath);
                }
                mTryPowOnOffCount++;
                mTryInventoryFailCount = 0;
            } else {
                Log.w(TAG, "Inventory error, try restart inventory.");
                mTryInventoryFailCount++;
                // The restart branch queues a stop on the stop thread, waits 50 ms for it to run,
                // clears the stop flag the stop set and starts inventory again on this thread.
                mStopInventoryHandler.sendEmptyMessage(StopInventoryHandler.MSG_STOP_INVENTORY);
                Thread.sleep(50);
                mForceStoped = false;
                doTagInventory();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stop reading
     */
    private void doStopReading() {
        Log.d(TAG, "Enter doStopReading...");
        mStartReadTime = 0L;
        mForceStoped = true;
        if (mOperHandler != null) {
            // Removes only the polling messages; interval and restart messages stay queued.
            mOperHandler.removeMessages(OperateHandler.MSG_START_READING_BY_NORMAL);
            mOperHandler.removeMessages(OperateHandler.MSG_START_READING_BY_QUICK_MODE);
        }
        READER_ERR er;
        if (mSettingsService.isSmartMode()) {
            // In smart mode, RL is removed and the guard is cleared, so the next smart start
            // registers listeners again. Reset_IT is also called here, as clear_INV_CACHE does.
            er = mReader.AsyncStopReading_IT();
            mReader.removeReadListener(RL);
            mReader.Reset_IT();
            mHasListenerRegisted = false;
        } else if (mSettingsService.isQuickMode()) {
            Log.d(TAG, "stop---");
            er = mReader.AsyncStopReading();
        } else {
            er = mReader.StopReading();
        }
        // Set whatever the stop call returned; the result is only logged.
        mReadingState = ReadingState.IDLE;
        boolean state = er != READER_ERR.MT_OK_ERR ? false : true;
        Log.d(TAG, "Do stop reading complete,state : " + er + "," + state);
    }

    /**
     * Remembers the path and connection state and disconnects. It clears saved settings and, only
     * if it was connected before, toggles PowerSwitch with 200 ms pauses. It then recreates the
     * threads and reconnects, and the reconnect applies the cleared settings through
     * doInitReaderParams. When it was not connected at first, the else branch reports
     * CMD_FAILED_ERR even if clearing succeeded. The listener is notified only on success.
     */
    private boolean doResetDefaultSettings() {
        try {
            String devPath = mDevPath;
            boolean isConnect = mConnected;
            READER_STATE state = READER_STATE.OK_ERR;
            if (mConnected) {
                state = disconnect();
            }
            if (state == READER_STATE.OK_ERR) {
                if (mSettingsService.clearSavedUHFSettings() && isConnect) {
                    PowerSwitch.powerOff();
                    Thread.sleep(200);
                    PowerSwitch.powerOn();
                    Thread.sleep(200);
                    // Needed because the disconnect above quit all three handler threads.
                    ready();
                    state = connect(devPath);
                    Log.d(TAG, "Reconnect on restore default, state: " + state.name());
                } else {
                    state = READER_STATE.CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + state.name());
            boolean res = state == READER_STATE.OK_ERR;
            if (mOnUHFDeviceStateChangeListener != null && res) {
                mOnUHFDeviceStateChangeListener.onUHFStateChanged(this, 1);
            }
            return res;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
        }
        return false;
    }

    /**
     * Carries a single message type, which runs doStopReading on the stop thread.
     */
    private class StopInventoryHandler extends Handler {

        public static final int MSG_STOP_INVENTORY = 1;

        public StopInventoryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_INVENTORY:
                    doStopReading();
                    break;
            }
        }
    }

    /**
     * Message dispatcher used by both the reading handler and the interval handler. Every case
     * runs on the looper that the receiving handler was built with.
     */
    private class OperateHandler extends Handler {
        public static final int MSG_START_READING_BY_NORMAL = 0x01;
        public static final int MSG_START_READING_BY_QUICK_MODE = 0x02;
        public static final int MSG_START_START_INVENTORY_INTERVAL = 0x03;
        public static final int MSG_RESTART_INVENTORY = 0x04;

        public OperateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_READING_BY_NORMAL:
                    doStartReadingByNormalMode();
                    break;
                case MSG_START_READING_BY_QUICK_MODE:
                    doStartReadingByQuickMode();
                    break;
                //间隔盘点控制
                case MSG_START_START_INVENTORY_INTERVAL:
                    if (isInInventory()) {
                        doStopReading();
                    } else {
                        doTagInventory();
                    }
                    //继续
                    if (mInventoryInterval > 0) {
                        Log.d(TAG, "Do inventory interval: " + mInventoryInterval + "ms.");
                        sendEmptyMessageDelayed(MSG_START_START_INVENTORY_INTERVAL, mInventoryInterval);
                    }
                    break;

                // Stop, a 200 ms pause, then start, all on this handler's thread; an interrupted
                // sleep skips the start.
                case MSG_RESTART_INVENTORY:
                    try {
                        Log.d(TAG, "---Begin restart inventory------");
                        doStopReading();
                        Thread.sleep(200);
                        doTagInventory();
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }

    /**
     * Adapter-level reading state; only doStopReading, the polling passes and a successful smart
     * start change it.
     */
    private enum ReadingState {
        IDLE,
        READING
    }

    /**
     * Smart-mode callback, called by the Reader with each batch of tags. It applies the same OEM
     * single-read stop as the polling passes.
     */
    ReadListener RL = new ReadListener() {
        @Override
        public void tagRead(Reader reader, TAGINFO[] taginfos) {
            promptAndSendResult(taginfos);
            if (isOEMGuangZhouFuLe()) {
                try {
                    stopTagInventory();
                } catch (Exception ex) {

                }
            }
        }
    };

    /**
     * Smart-mode read errors are only logged; unlike the polling loops, no restart or power cycle
     * follows.
     */
    ReadExceptionListener REL = new ReadExceptionListener() {
        @Override
        public void tagReadException(Reader reader, Reader.READER_ERR err) {
            Log.w(TAG, "Read tag exeception: " + err.toString());
        }
    };

    /**
     * Converts Reader TAGINFO entries to TagInfo and sends them with a Bundle carrying the read
     * start time. The result array keeps the input length. A null entry, or one whose conversion
     * throws, leaves a null slot in it. Null or empty input sends nothing.
     */
    private void sendResult(TAGINFO[] tags) {
        if (tags == null || tags.length == 0) return;
        // Copies the array but not the TAGINFO objects, so later changes to the caller's array do
        // not alter this batch.
        final TAGINFO[] data = Arrays.copyOf(tags, tags.length);
        TagInfo[] results = new TagInfo[data.length];
        for (int i = 0; i < data.length; i++) {
            TAGINFO tf = data[i];
            if (tf == null) continue;
            try {
                // A null protocol becomes NONE before the numeric mapping below, which would
                // otherwise throw on the null.
                tf.protocol = tf.protocol == null ? Reader.SL_TagProtocol.SL_TAG_PROTOCOL_NONE : tf.protocol;
                // The two protocol enums are matched by numeric value, not by name.
                TagInfo.SL_TagProtocol protocol = TagInfo.SL_TagProtocol.valueOf(tf.protocol.value());
                TagInfo tagInfo = new TagInfo(tf.AntennaID, tf.Frequency, tf.TimeStamp, tf.EmbededDatalen, tf.EmbededData, tf.Res, tf.Epclen, tf.PC, tf.CRC, tf.EpcId, tf.Phase, protocol, tf.ReadCnt, tf.RSSI);
                results[i] = tagInfo;
            } catch (Exception ex) {
                Log.w(TAG, "Parse taginfo failed.", ex);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putLong("extra_start_reading_time", mStartReadTime);
        mResultSender.sendResult(results, bundle);
    }

    private void promptAndSendResult(TAGINFO[] tags) {
        if (tags == null || tags.length <= 0) return;
        sendResult(tags);
    }

    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        Log.i(TAG, "setParam: " + String.format("paramKey:%s,subParamName:%s,sValue:%s", paramKey, paramName, sValue));
        if (!mConnected) {
            Log.w(TAG, "setparam failed, reader is not connect.");
            return UHFReader.READER_STATE.INVALID_READER_HANDLE;
        }
        UHFReader.READER_STATE state = UHFReader.READER_STATE.INVALID_PARA;
        try {
            if (paramKey.equals("POTL_GEN2_SESSION")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, iValueArray);
            }
            if (paramKey.equals("POTL_GEN2_Q")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_POTL_GEN2_Q, iValueArray);
                Log.d(TAG,"set MTR_PARAM_POTL_GEN2_Q,value: "+ Arrays.toString(iValueArray)+",state: "+state.toString());
            }
            if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING, iValueArray);
            }
            if (paramKey.equals("POTL_GEN2_MAXEPCLEN")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN, iValueArray);
            }
            if (paramKey.equals("RF_ANTPOWER")) {
                state = set_PARAM_RF_ANTPOWER(sValue);
            }
            if (paramKey.equals("TAG_FILTER")) {
                state = set_PARAM_TAG_FILTER(paramName, sValue);
            }
            if (paramKey.equals("TAG_EMBEDEDDATA")) {
                state = set_PARAM_TAG_EMBEDEDDATA(paramName, sValue);
            }
            if (paramKey.equals("TAG_INVPOTL")) {
                state = set_PARAM_TAG_INVPOTL(paramName, sValue);
            }
            if (paramKey.equals("READER_IS_CHK_ANT")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT, iValueArray);
            }
            if (paramKey.equals("READER_IP")) {
                state = set_PARAM_READER_IP(paramName, sValue);
            }
            if (paramKey.equals("FREQUENCY_REGION")) {
                state = set_FREQUENCY_REGION(paramName, sValue);
            }
            if (paramKey.equals("FREQUENCY_HOPTABLE")) {
                state = set_FREQUENCY_HOPTABLE(paramName, sValue);
            }
            if (paramKey.equals("POTL_GEN2_BLF")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_POTL_GEN2_BLF, iValueArray);
            }
            if (paramKey.equals("POTL_GEN2_WRITEMODE")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE, iValueArray);
            }
            if (paramKey.equals("POTL_GEN2_TARGET")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET, iValueArray);
            }
            if (paramKey.equals("TAGDATA_UNIQUEBYANT")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYANT, iValueArray);
            }
            if (paramKey.equals("TAGDATA_UNIQUEBYEMDDATA")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA, iValueArray);
            }
            if (paramKey.equals("TAGDATA_RECORDHIGHESTRSSI")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI, iValueArray);
            }
            if (paramKey.equals("RF_HOPTIME")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_RF_HOPTIME, iValueArray);
            }
            if (paramKey.equals("RF_LBT_ENABLE")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_RF_LBT_ENABLE, iValueArray);
            }
            if (paramKey.equals("POTL_GEN2_TARI")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_POTL_GEN2_TARI, iValueArray);
            }
            if (paramKey.equals("TAG_SEARCH_MODE")) {
                int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
                state = setIntArrayParam(paramKey, Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE, iValueArray);
            }
            // INV_SMART_MODE_PARAMS is applied only when the model check on the same line passes;
            // otherwise the result stays INVALID_PARA.
            if (paramKey.equals("INV_SMART_MODE_PARAMS") && UHFConstants.isSIM7100(mUHFDeviceModel)) {
                state = set_SmartMode_Params("PARAM_INV_SMART_MODE_PARAMS", sValue);
            }
            if (paramKey.equals("INV_QUICK_MODE")) {
                state = set_PARAM_INV_QUICK_MODE(paramName, sValue);
            }
            if (paramKey.equals("INV_QUICK_MODE_EX")) {
                state = set_INV_QUICK_MODE_EX(paramName, sValue);
            }
            if (paramKey.equals("INV_POLICY")) {
                state = set_INV_POLICY("PARAM_INV_POLICY", sValue);
            }
            if (paramKey.equals("FIRMWARE_UPDATE")) {
                // Holds the instance lock for the whole update, so startTagInventory and the
                // locked part of doPowerOff wait until it ends.
                synchronized (this) {
                    state = doUpdateFirmware(sValue);
                }
            }
            if (paramKey.equals("FAST_ID")) {
                state = set_FAST_ID_param(sValue);
            }
            if (paramKey.equals("INV_CLEAR_CACHE")) {
                state = clear_INV_CACHE(sValue);
            }
        } catch (Exception e) {
        }
        return state;
    }

    @Override
    public String getParam(String paramKey, String paramName, String defVal) {
        String ret = defVal;
        try {
            int[] iValue = null;
            if ("POTL_GEN2_SESSION".equals(paramKey) || "POTL_GEN2_Q".equals(paramKey)
                    || "POTL_GEN2_TAGENCODING".equals(paramKey) || "POTL_GEN2_MAXEPCLEN".equals(paramKey)
                    || "POTL_GEN2_BLF".equals(paramKey) || "POTL_GEN2_WRITEMODE".equals(paramKey)
                    || "POTL_GEN2_TARGET".equals(paramKey) || "TAGDATA_UNIQUEBYANT".equals(paramKey)
                    || "TAGDATA_UNIQUEBYEMDDATA".equals(paramKey) || "TAGDATA_RECORDHIGHESTRSSI".equals(paramKey)
                    || "POTL_ISO180006B_BLF".equals(paramKey) || "POTL_GEN2_TARI".equals(paramKey)) {
                // Gen2 and tag-data keys use a one-element buffer that starts at -1.
                iValue = new int[]{-1};
            }

            // Power-range, antenna-port and search-mode keys use a one-element buffer that starts
            // at 0.
            if ("RF_MAXPOWER".equals(paramKey) || "RF_MINPOWER".equals(paramKey) || "READER_AVAILABLE_ANTPORTS".equals(paramKey) || "TAG_SEARCH_MODE".equals(paramKey)) {
                iValue = new int[1];
            }
            if (iValue != null) {
                // Only a successful read that converts to a non-null string replaces defVal.
                if (loadIntArrayParamsModule(paramKey, paramName, iValue) == UHFReader.READER_STATE.OK_ERR) {
                    String str = UHFConstants.converToString(iValue);
                    if (str != null) ret = str;
                }
            }
            //点对点电力分配
            if ("RF_ANTPOWER".equals(paramKey)) ret = load_PARAM_RF_ANTPOWER_Module();

            //标签过虑设置
            if ("TAG_FILTER".equals(paramKey)) ret = load_PARAM_TAG_FILTER_Module();

            //标签附加数据设置
            if ("TAG_EMBEDEDDATA".equals(paramKey)) ret = load_PARAM_TAG_EMBEDEDDATA_Module();

            //读写器连接天线
            if ("READER_CONN_ANTS".equals(paramKey)) ret = load_PARAM_READER_CONN_ANTS_Module();

            //读写器IP设置
            if ("READER_IP".equals(paramKey)) ret = load_PARAM_READER_IP_Module();

            //频率段
            if ("FREQUENCY_REGION".equals(paramKey)) ret = load_PARAM_FREQUENCY_REGION_Module();

            //频率跳频表
            if ("FREQUENCY_HOPTABLE".equals(paramKey)) ret = load_PARAM_FREQUENCY_HOPTABLE_Module();
            //天线数量1
            if ("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(paramName)) {
                // Only this one paramName under "ANTS" is answered; any other name under that key
                // keeps defVal.
                ret = "1";
            }
            //校验Region
            if ("REGION_CERTIFICATION".equals(paramKey)) {
                ret = load_Region_Verification_Module();
            }
            //加载其他硬件设备信息
            if ("MODULE_INFO".equals(paramKey)) {
                ret = load_Hardware_Module_Info();
                Log.i(TAG, "getParam: " + String.format("module_info:%s end", ret));
            }

            // Returns at once, skipping the later checks; an exception falls through and ret stays
            // defVal.
            if ("TEMPTURE".equals(paramKey)) {
                try {
                    int[] tempValue = new int[1];
                    READER_ERR err = mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_RF_TEMPERATURE, tempValue);
                    if (err == READER_ERR.MT_OK_ERR) {
                        return String.valueOf(tempValue[0]);
                    }else{
                        Log.d(TAG,"Get tempture failed : "+err.toString());
                        return null;
                    }
                }catch (Exception ex){
                }
            }

            if("INV_POLICY_DATA".equals(paramKey)){
                ret=mDefaultPolicyData.toString();
            }
        } catch (Exception ex) {
            Log.w(TAG, "Get param failed, paramKey : " + paramKey + " , paramName : " + paramName, ex);
        }
        return ret;
    }

    /**
     * A null or empty array returns CMD_FAILED_ERR without touching the module, as does an
     * exception from ParamSet.
     */
    private UHFReader.READER_STATE setIntArrayParam(String paramKey, Mtr_Param mtr_param, int[] iValueArray) {
        try {
            if (iValueArray != null && iValueArray.length > 0) {
                READER_ERR err = mReader.ParamSet(mtr_param, iValueArray);
                Log.d(TAG, "Set int array param: " + paramKey + ", iValueArray: " + Arrays.toString(iValueArray) + ",er: " + err.name());
                return UHFReader.READER_STATE.valueOf(err.value());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UHFReader.READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Parses a JSON filter of bank, startaddr, fdata (hex), an optional flen in bits and isInvert,
     * and writes it to the module. A null sValue sends a null filter. When flen is absent it is
     * derived as bytes × 8, so fdata "E200" (2 bytes) gives 16. isInvert is read with getInt, so a
     * missing isInvert throws and the result is INVALID_PARA.
     */
    private UHFReader.READER_STATE set_PARAM_TAG_FILTER(String paramName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_TAG_FILTER...");
        try {
            TagFilter_ST tagFilter = null;
            if (sValue != null) {
                JSONObject jSONObject = new JSONObject(sValue);
                tagFilter = mReader.new TagFilter_ST();
                tagFilter.bank = jSONObject.optInt("bank");
                tagFilter.startaddr = jSONObject.optInt("startaddr");
                String sHexData = jSONObject.optString("fdata");
                if (sHexData != null) {
                    byte[] selectData = UHFReader.Str2Hex(sHexData);
                    tagFilter.fdata = selectData;
                    int flen = jSONObject.optInt("flen", -1);
                    if (flen != -1) {
                        tagFilter.flen = flen;
                    } else {
                        tagFilter.flen = selectData == null ? 0 : selectData.length << 3;
                    }
                }
                tagFilter.isInvert = jSONObject.getInt("isInvert");
                Log.d(TAG, "set_PARAM_TAG_FILTER"
                        + ", tagFilter.bank:=" + tagFilter.bank
                        + ", tagFilter.startaddr:=" + tagFilter.startaddr
                        + ", sHexData:=" + "[" + sHexData + "]"
                        + ", tagFilter.flen:=" + tagFilter.flen);
            }
            READER_ERR err = mReader.ParamSet(Mtr_Param.MTR_PARAM_TAG_FILTER, tagFilter);
            Log.d(TAG, "set_PARAM_TAG_FILTER,er:=" + err.name());
            return UHFReader.READER_STATE.valueOf(err.value());
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_TAG_FILTER failed.", e);
        }
        return UHFReader.READER_STATE.INVALID_PARA;
    }

    /**
     * Applies per-antenna read and write powers from a JSON array of {antid, readPower,
     * writePower}. Values below 100 are scaled by 100, so 30 becomes 3000 while 2500 stays 2500.
     * If the module rejects them, a second attempt rebuilds the entries from the JSON, caps them
     * at 3000 and sends again; 33 then becomes 3300 and is capped to 3000. An exception, such as a
     * JSON array shorter than the module's antenna count, returns CMD_FAILED_ERR.
     */
    private UHFReader.READER_STATE set_PARAM_RF_ANTPOWER(String sValue) {
        Log.d(TAG, "Enter set_PARAM_RF_ANTPOWER...");
        if (TextUtils.isEmpty(sValue)) return UHFReader.READER_STATE.INVALID_PARA;

        try {
            Reader.AntPowerConf powerConf = mReader.new AntPowerConf();
            // If the current power config cannot be read, the antenna count comes from the JSON
            // instead, and zero powers have no module value to fall back on.
            if (mReader.ParamGet(Mtr_Param.MTR_PARAM_RF_ANTPOWER, powerConf) != READER_ERR.MT_OK_ERR) {
                powerConf = null;
            }
            JSONArray jSONArray = new JSONArray(sValue);
            int ANTCount = powerConf == null ? jSONArray.length() : powerConf.antcnt;
            Reader.AntPower[] antPowers = new Reader.AntPower[ANTCount];
            for (int i = 0; i < ANTCount; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                Reader.AntPower antPower = mReader.new AntPower();
                antPower.antid = jSONObject.optInt("antid");

                int power = jSONObject.optInt("readPower");
                int wpower = jSONObject.optInt("writePower");
                // A power of 0 or a missing one keeps the module's current value for that antenna,
                // as long as the config read above succeeded.
                if (power == 0 && null != powerConf) {
                    power = powerConf.Powers[i].readPower;
                    Log.d(TAG, "module-read power:=" + power);
                }
                if (wpower == 0 && null != powerConf) {
                    wpower = powerConf.Powers[i].writePower;
                    Log.d(TAG, "module-write power:=" + wpower);
                }
                if (power < 100) {
                    power = power * 100;
                }
                if (wpower < 100) {
                    wpower = wpower * 100;
                }
                antPower.readPower = (short) power;
                antPower.writePower = (short) wpower;
                antPowers[i] = antPower;
            }
            if (powerConf == null) powerConf = mReader.new AntPowerConf();
            powerConf.antcnt = ANTCount;
            powerConf.Powers = antPowers;
            Log.d(TAG, "--setAntPower, powerConf.readPower:=" + powerConf.Powers[0].readPower + "," + "powerConf.writePower:=" + powerConf.Powers[0].writePower);
            READER_ERR er = mReader.ParamSet(Mtr_Param.MTR_PARAM_RF_ANTPOWER, powerConf);
            Log.d(TAG, "--setAntPower,FAE setting result:=" + er.name());
            // The retry writes into antPowers, the same array powerConf.Powers refers to, so the
            // second ParamSet sends the capped values. It does not use the module fallback for
            // zero powers.
            if (er != READER_ERR.MT_OK_ERR) {
                for (int i = 0; i < ANTCount; i++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    Reader.AntPower antPower = mReader.new AntPower();
                    antPower.antid = jSONObject.optInt("antid");
                    int power = (short) jSONObject.optInt("readPower");
                    int wpower = (short) jSONObject.optInt("writePower");
                    if (power < 100) {
                        power = power * 100;
                    }
                    if (wpower < 100) {
                        wpower = wpower * 100;
                    }
                    if (power > 3000) {
                        power = 3000;
                    }
                    if (wpower > 3000) {
                        wpower = 3000;
                    }
                    jSONObject.putOpt("readPower", power);
                    jSONObject.putOpt("writePower", wpower);
                    antPower.readPower = (short) power;
                    antPower.writePower = (short) wpower;
                    antPowers[i] = antPower;
                }
                er = mReader.ParamSet(Mtr_Param.MTR_PARAM_RF_ANTPOWER, powerConf);
                if (er == READER_ERR.MT_OK_ERR) {
                    sValue = jSONArray.toString();
                }
            }
            return UHFReader.READER_STATE.valueOf(er.value());
        } catch (Exception ex) {
            Log.w(TAG, "set_PARAM_RF_ANTPOWER failed.", ex);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * Sets the embedded-data read (bank, startaddr, bytecnt, hex accesspwd) attached to each
     * inventoried tag. A null value, or PARAM_CLEAR with "1", sends null to the module. With a
     * non-null value, a null paramName throws, and the result is INVALID_PARA.
     */
    private UHFReader.READER_STATE set_PARAM_TAG_EMBEDEDDATA(String paramName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_TAG_EMBEDEDDATA...");
        try {
            Reader.EmbededData_ST embededData = null;
            if (sValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                embededData = null;
            } else {
                embededData = mReader.new EmbededData_ST();
                JSONObject jSONObject = new JSONObject(sValue);
                embededData.bank = jSONObject.optInt("bank");
                embededData.startaddr = jSONObject.optInt("startaddr");
                embededData.bytecnt = jSONObject.optInt("bytecnt");
                String sAccessPwd = jSONObject.optString("accesspwd");
                if (sAccessPwd != null) embededData.accesspwd = UHFReader.Str2Hex(sAccessPwd);
            }
            READER_ERR err = mReader.ParamSet(Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, embededData);
            return UHFReader.READER_STATE.valueOf(err.value());
        } catch (Exception ex) {
            Log.w(TAG, "set_PARAM_TAG_EMBEDEDDATA failed.", ex);
            return UHFReader.READER_STATE.INVALID_PARA;
        }
    }

    /**
     * Sets the inventory protocol list from comma-separated SL_TagProtocol numeric values, each
     * with the same weight of 30. An empty string, or a value the enum cannot map, returns
     * INVALID_PARA.
     */
    private UHFReader.READER_STATE set_PARAM_TAG_INVPOTL(String paramName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_TAG_INVPOTL...");
        try {
            if (!TextUtils.isEmpty(sValue)) {
                int[] iValues = UHFConstants.convertToIntArray(sValue, ",");
                Inv_Potls_ST potls_ST = mReader.new Inv_Potls_ST();
                int potlCount = iValues == null ? 0 : iValues.length;
                Inv_Potl[] potls = new Inv_Potl[potlCount];
                for (int i = 0; i < potlCount; i++) {
                    Inv_Potl potl = mReader.new Inv_Potl();
                    potl.potl = SL_TagProtocol.valueOf(iValues[i]);
                    potl.weight = 30;
                    potls[i] = potl;
                }
                potls_ST.potls = potls;
                potls_ST.potlcnt = potlCount;
                READER_ERR err = mReader.ParamSet(Mtr_Param.MTR_PARAM_TAG_INVPOTL, potls_ST);
                return UHFReader.READER_STATE.valueOf(err.value());
            }
        } catch (Exception ex) {
            Log.w(TAG, "set_PARAM_TAG_INVPOTL failed.", ex);
        }
        return UHFReader.READER_STATE.INVALID_PARA;
    }

    /**
     * Expects JSON with ip, mask and gateway written as hex strings, the same form
     * load_PARAM_READER_IP_Module returns, and converts each with Str2Hex.
     */
    private UHFReader.READER_STATE set_PARAM_READER_IP(String paramName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_READER_IP...");
        if (TextUtils.isEmpty(sValue)) return UHFReader.READER_STATE.INVALID_PARA;
        try {
            JSONObject jSONObject = new JSONObject(sValue);
            Reader_Ip reader_Ip = mReader.new Reader_Ip();
            String ip = jSONObject.optString("ip");
            String mask = jSONObject.optString("mask");
            String gateway = jSONObject.optString("gateway");
            if (ip != null) reader_Ip.ip = UHFReader.Str2Hex(ip);
            if (mask != null) reader_Ip.mask = UHFReader.Str2Hex(mask);
            if (gateway != null) reader_Ip.gateway = UHFReader.Str2Hex(gateway);
            READER_ERR err = mReader.ParamSet(Mtr_Param.MTR_PARAM_READER_IP, reader_Ip);
            return UHFReader.READER_STATE.valueOf(err.value());
        } catch (Exception ex) {
            Log.w(TAG, "set_PARAM_READER_IP failed.", ex);
            return UHFReader.READER_STATE.INVALID_PARA;
        }
    }

    /**
     * Accepts only digit strings. A region that is matched below is sent as is, while any other
     * value valueOf resolves falls back to RG_NONE. A number that valueOf cannot handle ends in
     * the catch, and null or non-digit input returns INVALID_PARA.
     */
    private UHFReader.READER_STATE set_FREQUENCY_REGION(String paramName, String sValue) {
        Log.d(TAG, "Enter set_FREQUENCY_REGION...");
        if (sValue != null && TextUtils.isDigitsOnly(sValue)) {
            try {
                Region_Conf region_Conf = Region_Conf.RG_NONE;
                Region_Conf rc = Region_Conf.valueOf(Integer.parseInt(sValue));
                Log.d(TAG, "Region_Conf: " + rc.toString());
                if (rc == Region_Conf.RG_EU) {
                    region_Conf = Region_Conf.RG_EU;
                } else if (rc == Region_Conf.RG_EU2) {
                    region_Conf = Region_Conf.RG_EU2;
                } else if (rc == Region_Conf.RG_EU3) {
                    region_Conf = Region_Conf.RG_EU3;
                } else if (rc == Region_Conf.RG_KR) {
                    region_Conf = Region_Conf.RG_KR;
                } else if (rc == Region_Conf.RG_NA) {
                    region_Conf = Region_Conf.RG_NA;
                } else if (rc == Region_Conf.RG_NONE) {
                    region_Conf = Region_Conf.RG_NONE;
                } else if (rc == Region_Conf.RG_OPEN) {
                    region_Conf = Region_Conf.RG_OPEN;
                } else if (rc == Region_Conf.RG_PRC) {
                    region_Conf = Region_Conf.RG_PRC;
                } else if (rc == Region_Conf.RG_PRC2) {
                    region_Conf = Region_Conf.RG_PRC2;
                } else if (rc == Region_Conf.RG_IN) {
                    region_Conf = Region_Conf.RG_IN;
                }
                Log.d(TAG, "Real Region_Conf: " + region_Conf.name());
                READER_ERR err = mReader.ParamSet(Mtr_Param.MTR_PARAM_FREQUENCY_REGION, region_Conf);
                return UHFReader.READER_STATE.valueOf(err.value());
            } catch (Exception ex) {
                Log.w(TAG, "set_FREQUENCY_REGION failed.", ex);
            }
        }
        return UHFReader.READER_STATE.INVALID_PARA;
    }

    private UHFReader.READER_STATE set_FREQUENCY_HOPTABLE(String paramName, String sValue) {
        Log.d(TAG, "Enter set_FREQUENCY_HOPTABLE...");
        try {
            Reader.HoptableData_ST data_ST = mReader.new HoptableData_ST();
            int[] hoptable = UHFConstants.convertToIntArray(sValue, ",");
            // If the list cannot be parsed to an array, an empty hop-table struct is sent
            // unchanged.
            if (hoptable != null) {
                int len = hoptable.length;
                data_ST.htb = hoptable;
                data_ST.lenhtb = len;
            }
            READER_ERR err = mReader.ParamSet(Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, data_ST);
            return UHFReader.READER_STATE.valueOf(err.value());
        } catch (Exception ex) {
            Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", ex);
        }
        return UHFReader.READER_STATE.INVALID_PARA;
    }

    /**
     * 快速盘点配置项
     *
     * @param paramName
     * @param sValue
     * @return
     */
    private UHFReader.READER_STATE set_PARAM_INV_QUICK_MODE(String paramName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_INV_QUICK_MODE...");
        int invLevel = 0;
        if (sValue != null && TextUtils.isDigitsOnly(sValue)) {
            invLevel = Integer.parseInt(sValue);
        }
        //0为正常模式，什么都不用做
        if (invLevel == 0) {
            return UHFReader.READER_STATE.OK_ERR;
        }
        Map<String, Object> params = mSettingsService.getAllSettings();
        int[] antGroups = (int[]) params.get("PARAM_ANTS_GROUP");
        if (antGroups == null) {
            antGroups = new int[1];
            antGroups[0] = 1;
        }
        int antCount = antGroups.length;
        // RF_MAXPOWER holds [read, write] maxima; a one-element array uses its read maximum for
        // write too.
        int[] powerMMs = (int[]) params.get("RF_MAXPOWER");
        if (powerMMs == null) {
            powerMMs = new int[2];
            powerMMs[0] = 3000;
            powerMMs[1] = 3000;
        }
        int rmaxPower = powerMMs[0];
        int wmaxPower = powerMMs.length > 1 ? powerMMs[1] : rmaxPower;
        try {
            String sAntPower = (String) params.get("RF_ANTPOWER");
            JSONArray jSONArray = new JSONArray();
            // Existing entries keep their antid and writePower; only readPower is raised.
            if (sAntPower != null) {
                jSONArray = new JSONArray(sAntPower);
                int jsonCount = jSONArray.length();
                for (int i = 0; i < jsonCount; i++) {
                    JSONObject jSONObject = jSONArray.optJSONObject(i);
                    jSONObject.put("readPower", rmaxPower);
                }
            } else {
                for (int i = 0; i < antCount; i++) {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("antid", i + 1);
                    jSONObject.put("readPower", rmaxPower);
                    jSONObject.put("writePower", wmaxPower);
                    jSONArray.put(jSONObject);
                }
            }
            sAntPower = jSONArray.toString();
            // The interval is changed only after the power update is accepted, and the last state
            // is returned.
            UHFReader.READER_STATE state = mSettingsService.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", sAntPower);
            if (state == UHFReader.READER_STATE.OK_ERR) {
                state = mSettingsService.setParam("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", "0");
                if (state == UHFReader.READER_STATE.OK_ERR) {
                    Log.d(TAG, "set_PARAM_INV_QUICK_MODE(),set inventory interval time : 0 ms ");
                }
            }
            return state;
        } catch (Exception ex) {
            Log.w(TAG, "set_PARAM_INV_QUICK_MODE failed.", ex);
        }
        return UHFReader.READER_STATE.CMD_FAILED_ERR;
    }
    //设置快速盘点模式
    private UHFReader.READER_STATE set_INV_QUICK_MODE_EX(String paramName, String sValue) {
        Log.d(TAG, "Enter set_INV_QUICK_MODE_EX...");
        UHFReader.READER_STATE state = UHFReader.READER_STATE.CMD_FAILED_ERR;
        int invLevel = 0;
        if (sValue != null && TextUtils.isDigitsOnly(sValue)) {
            invLevel = Integer.parseInt(sValue);
        }
        //关闭模式
        state = mSettingsService.setParam("INV_SMART_MODE", "PARAM_INV_SMART_MODE", "-1");
        if (invLevel == 0) {
            state = UHFReader.READER_STATE.OK_ERR;
        } else if (invLevel == 1) {
            state = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(0));
        } else if (invLevel == 2) {
            //不做处理
        } else if (invLevel == 3) {
            state = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(1));
        } else if (invLevel == 4) {
            state = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(1));
            if (state == UHFReader.READER_STATE.OK_ERR) {
                state = mSettingsService.setParam("INV_SMART_MODE", "PARAM_INV_SMART_MODE", String.valueOf(Reader.IT_MODE.IT_MODE_E7CT.ordinal()));
            }
        } else if (invLevel == 5) {
            state = mSettingsService.setParam("INV_SMART_MODE", "PARAM_INV_SMART_MODE", String.valueOf(Reader.IT_MODE.IT_MODE_S2.ordinal()));
        } else if (invLevel == 6) {
            state = mSettingsService.setParam("INV_SMART_MODE", "PARAM_INV_SMART_MODE", String.valueOf(Reader.IT_MODE.IT_MODE_E7.ordinal()));
        } else if (invLevel == 7) {
            state = mSettingsService.setParam("INV_SMART_MODE", "PARAM_INV_SMART_MODE", String.valueOf(Reader.IT_MODE.IT_MODE_E7v2.ordinal()));
        } else if (invLevel == 8) {
            //开启E10快速模式
            Reader.CustomParam_ST customParam_ST = mReader.new CustomParam_ST();
            customParam_ST.ParamName = "Reader/Ex10fastmode";
            byte[] value = new byte[22];
            value[0] = 0x01;
            value[1] = 0x14;
            for (int i = 0; i < 20; i++) {
                value[i + 2] = 0x00;
            }
            customParam_ST.ParamVal = value;
            READER_ERR err = mReader.ParamSet(Mtr_Param.MTR_PARAM_CUSTOM, customParam_ST);
            Log.d(TAG, "set E7 quick mode,err: " + err.toString());
            state = UHFReader.READER_STATE.valueOf(err.value());
        }

        // State is the result of the last step only, so for levels other than 8 a failure of this
        // write decides the outcome.
        if (state == UHFReader.READER_STATE.OK_ERR && invLevel != 8) {
            //关闭E10快速模式
            Reader.CustomParam_ST customParam_ST = mReader.new CustomParam_ST();
            customParam_ST.ParamName = "Reader/Ex10fastmode";
            byte[] value = new byte[22];
            value[0] = 0x00;
            value[1] = 0x14;
            for (int i = 0; i < 20; i++) {
                value[i + 2] = 0x00;
            }
            customParam_ST.ParamVal = value;
            READER_ERR err = mReader.ParamSet(Mtr_Param.MTR_PARAM_CUSTOM, customParam_ST);
            state = UHFReader.READER_STATE.valueOf(err.value());
        }

        if (state == UHFReader.READER_STATE.OK_ERR && invLevel > 0) {
            //设置盘点间隔
            state = mSettingsService.setParam("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", "0");
            if (state == UHFReader.READER_STATE.OK_ERR) {
                Log.d(TAG, "set inventory interval time : 0 ms ");
            }
        }
        return state;
    }

    /**
     * Splits a comma list across the smart modes. The first five values go to IT_MODE_CT, and S2
     * takes indices 5–8 only if CT was accepted. Example: with 3 values, CT gets [a, b, c, 0, 0],
     * because copyOfRange pads with zeros. The S2 copy then starts past the end and throws, so the
     * result is CMD_FAILED_ERR.
     */
    private UHFReader.READER_STATE set_SmartMode_Params(String paramName, String sValues) {
        if (TextUtils.isEmpty(sValues)) return UHFReader.READER_STATE.CMD_FAILED_ERR;
        int[] iValues = UHFConstants.convertToIntArray(sValues, ",");
        if (iValues == null || iValues.length == 0) return UHFReader.READER_STATE.CMD_FAILED_ERR;
        try {
            //set ct params
            int[] params = Arrays.copyOfRange(iValues, 0, 5);
            Object[] objParams = new Object[params.length];
            for (int i = 0; i < params.length; i++) objParams[i] = params[i];
            boolean bret = mReader.Set_IT_Params(Reader.IT_MODE.IT_MODE_CT, objParams);
            if (bret) {
                //set s2 params
                params = Arrays.copyOfRange(iValues, 5, 9);
                objParams = new Object[params.length];
                for (int i = 0; i < params.length; i++) objParams[i] = params[i];
                bret = mReader.Set_IT_Params(Reader.IT_MODE.IT_MODE_S2, objParams);
            }

            if (bret) {
                //set e7 params
                params = Arrays.copyOfRange(iValues, 5, 10);
                objParams = new Object[params.length];
                for (int i = 0; i < params.length; i++) objParams[i] = params[i];
                bret = mReader.Set_IT_Params(Reader.IT_MODE.IT_MODE_E7, objParams);
            }

            return bret ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.CMD_FAILED_ERR;
        } catch (Exception ex) {
            Log.w(TAG, "set smart mode params failed.", ex);
        }
        return UHFReader.READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Looks the policy number up in mDefaultPolicyData and stores its inv_policy_fae_mode under
     * INV_QUICK_MODE_EX; policy 2 gives mode "8". Policies 0 and 1 then also store session, tag
     * encoding and target values, and the results of those calls are not checked. An unknown
     * policy leaves the mode empty and returns CMD_FAILED_ERR.
     */
    private UHFReader.READER_STATE set_INV_POLICY(String paramName, String sValue) {
        if (!TextUtils.isDigitsOnly(sValue)) return UHFReader.READER_STATE.CMD_FAILED_ERR;
        UHFReader.READER_STATE state = UHFReader.READER_STATE.CMD_FAILED_ERR;
        int polic_value = Integer.parseInt(sValue);
        String sInvMode = "";
        try {
            JSONArray policData = mDefaultPolicyData;
            int jsonCount = policData.length();
            for (int i = 0; i < jsonCount; i++) {
                JSONObject itemObject = policData.optJSONObject(i);
                // The loop stops at the first entry whose inv_policy matches; an exception leaves
                // sInvMode empty.
                if (Integer.parseInt(itemObject.optString("inv_policy")) == polic_value) {
                    String sReadPower = itemObject.optString("inv_policy_read_power");
                    String sWritePower = itemObject.optString("inv_policy_write_power");
                    sInvMode = itemObject.optString("inv_policy_fae_mode");
                    int readpower = Integer.parseInt(sReadPower);
                    int writePower = Integer.parseInt(sWritePower);
                    break;
                }
            }
        } catch (Exception ex) {
        }
        if (TextUtils.isEmpty(sInvMode)) return UHFReader.READER_STATE.CMD_FAILED_ERR;

        state = mSettingsService.setParam("INV_QUICK_MODE_EX", "PARAM_INV_QUICK_MODE", sInvMode);
        //设置session、标签编码和target
        if (state == UHFReader.READER_STATE.OK_ERR) {
            if (polic_value == 0) {
                mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", "0");
                mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", "113");
                mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "2");
            } else if (polic_value == 1) {
                mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", "1");
                mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", "107");
                mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "0");
            }
        }
        Log.d(TAG, "set_INV_POLICY,er:" + state.name() + " policy: " + sValue + ", sInvMode: " + sInvMode);
        return state;
    }

    /**
     * Updates the stored RF_ANTPOWER JSON through the settings service. A null or non-digit
     * argument becomes -1, meaning keep the stored value. Example: stored [{antid 1, readPower
     * 2000, writePower 2000}] with ("3000", null) gives readPower 3000 and leaves writePower at
     * 2000. With nothing stored, both values are required, and one entry is built per antenna
     * group.
     */
    public UHFReader.READER_STATE set_PARAM_RF_ANTPOWER(String sreadpower, String swritepower) {
        Map<String, Object> params = mSettingsService.getAllSettings();
        int[] antGroups = (int[]) params.get("PARAM_ANTS_GROUP");
        if (antGroups == null) {
            antGroups = new int[1];
            antGroups[0] = 1;
        }
        int antCount = antGroups.length;
        try {
            String sAntPower = (String) params.get("RF_ANTPOWER");
            JSONArray jSONArray = new JSONArray();
            int readpower = sreadpower == null || !TextUtils.isDigitsOnly(sreadpower) ? -1 : Integer.parseInt(sreadpower);
            int writePower = swritepower == null || !TextUtils.isDigitsOnly(swritepower) ? -1 : Integer.parseInt(swritepower);
            if (sAntPower != null) {
                jSONArray = new JSONArray(sAntPower);
                int jsonCount = jSONArray.length();
                for (int i = 0; i < jsonCount; i++) {
                    JSONObject jSONObject = jSONArray.optJSONObject(i);
                    if (readpower != -1) {
                        jSONObject.put("readPower", readpower);
                    }
                    if (writePower != -1) {
                        jSONObject.put("writePower", writePower);
                    }
                }
            } else {
                if (readpower == -1) return UHFReader.READER_STATE.CMD_FAILED_ERR;
                if (writePower == -1) return UHFReader.READER_STATE.CMD_FAILED_ERR;
                for (int i = 0; i < antCount; i++) {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("antid", i + 1);
                    jSONObject.put("readPower", readpower);
                    jSONObject.put("writePower", writePower);
                    jSONArray.put(jSONObject);
                }
            }
            sAntPower = jSONArray.toString();
            return mSettingsService.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", sAntPower);
        } catch (Exception ex) {
            Log.w(TAG, "set_PARAM_RF_ANTPOWER  ant power failed.", ex);
        }
        return UHFReader.READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Only "1" enables the fast-ID custom parameter; any other value, including non-digits, writes
     * 0x00. The state is CMD_FAILED_ERR only when an exception occurs.
     */
    private UHFReader.READER_STATE set_FAST_ID_param(String sValue) {
        int value = TextUtils.isDigitsOnly(sValue) ? Integer.parseInt(sValue) : -1;
        UHFReader.READER_STATE state = UHFReader.READER_STATE.CMD_FAILED_ERR;
        try {
            Reader.CustomParam_ST cparam = mReader.new CustomParam_ST();
            cparam.ParamName = "tagcustomcmd/fastid";
            cparam.ParamVal = new byte[1];
            cparam.ParamVal[0] = 0x00;
            if (value == 1) {
                cparam.ParamVal[0] = 0x01;
            }
            READER_ERR err = mReader.ParamSet(Mtr_Param.MTR_PARAM_CUSTOM, cparam);
            return UHFReader.READER_STATE.valueOf(err.value());
        } catch (Exception e) {
        }
        return state;
    }

    //是否开启了智能盘点模式
    private boolean isSmartMode() {
        Log.d(TAG, "Enter isSmartMode...");
        if (UHFConstants.isSLR1200(mUHFDeviceModel)) {
            return false;
        }
        Map<String, Object> params = mSettingsService.getAllSettings();
        Object smartModeObject = params.get("INV_SMART_MODE");
        int smartMode = -1;
        if (smartModeObject != null) {
            smartMode = (int) smartModeObject;
        }
        Log.d(TAG, "isSmartMode : " + smartMode);
        if (smartMode != -1) return true;
        return false;
    }

    /**
     * Always returns OK_ERR; the smart-mode cache is reset only when smart mode is on and the
     * value is "1".
     */
    private UHFReader.READER_STATE clear_INV_CACHE(String sValue) {
        if (isSmartMode() && "1".equals(sValue)) {
            Log.d(TAG, "Clear inv cache...");
            mReader.Reset_IT();
        }
        return UHFReader.READER_STATE.OK_ERR;
    }

    /**
     * Fills the caller's buffer in place from the module. A key without a Mtr_Param mapping
     * returns CMD_FAILED_ERR, so getParam keeps defVal.
     */
    private UHFReader.READER_STATE loadIntArrayParamsModule(String paramKey, String paramName, int[] iValueArray) {
        Log.d(TAG, "Enter loadIntArrayParams...");
        Log.d(TAG, "Load int array params, paramKey : " + paramKey + ",arrayDataLength:" + iValueArray.length);
        try {
            Mtr_Param mtr_Param = getMtrParamKey(paramKey);
            if (mtr_Param != null) {
                READER_ERR err = mReader.ParamGet(mtr_Param, iValueArray);
                if (err == READER_ERR.MT_OK_ERR) {
                    Log.d(TAG, "loadIntArrayParamsModule success value : " + Arrays.toString(iValueArray));
                }else{
                    Log.d(TAG,"loadIntArrayParamsModule failed."+"paramKey : "+paramKey+", mtr_paramKey : "+mtr_Param+", er : "+err.toString());
                }
                return UHFReader.READER_STATE.valueOf(err.value());
            }
        } catch (Exception e) {
            Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", e);
        }
        return UHFReader.READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Returns a JSON array of {antid, readPower, writePower, enable: true}, the shape
     * set_PARAM_RF_ANTPOWER accepts. It returns null when the read fails or no antennas are
     * reported.
     */
    private String load_PARAM_RF_ANTPOWER_Module() {
        String ret = null;
        Log.d(TAG, "Enter load_PARAM_RF_ANTPOWER_Module...");
        Reader.AntPowerConf powerConf = mReader.new AntPowerConf();
        Reader.READER_ERR err = mReader.ParamGet(Mtr_Param.MTR_PARAM_RF_ANTPOWER, powerConf);
        if (err == Reader.READER_ERR.MT_OK_ERR) {
            Reader.AntPower[] powers = powerConf.Powers;
            int antCount = powerConf.antcnt;
            if (powers != null && antCount > 0) {
                JSONArray antArray = new JSONArray();
                for (int i = 0; i < antCount; i++) {
                    Reader.AntPower power = powers[i];
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("antid", power.antid);
                        jSONObject.put("readPower", power.readPower);
                        jSONObject.put("writePower", power.writePower);
                        jSONObject.put("enable", true);
                        antArray.put(jSONObject);
                    } catch (Exception e) {
                    }
                }
                ret = antArray.toString();
            }
        }
        return ret;
    }

    /**
     * flen is in bits and only whole bytes are exported, so flen 20 yields the first 2 bytes of
     * fdata while the JSON keeps flen 20. A filter of length 0, or a failed read, returns null.
     */
    private String load_PARAM_TAG_FILTER_Module() {
        Log.d(TAG, "Enter load_PARAM_TAG_FILTER...");
        String ret = null;
        Reader.TagFilter_ST tagFilter_ST = mReader.new TagFilter_ST();
        Reader.READER_ERR err = mReader.ParamGet(Mtr_Param.MTR_PARAM_TAG_FILTER, tagFilter_ST);
        if (err == Reader.READER_ERR.MT_OK_ERR) {
            int bank = tagFilter_ST.bank;
            byte[] selectData = tagFilter_ST.fdata;
            int dataLen = tagFilter_ST.flen;
            if (dataLen > 0) {
                String strFdata = UHFReader.bytes_Hexstr(Arrays.copyOf(selectData, dataLen / 8));
                int startAddr = tagFilter_ST.startaddr;
                int isInvert = tagFilter_ST.isInvert;
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("bank", bank);
                    jSONObject.put("fdata", strFdata);
                    jSONObject.put("flen", dataLen);
                    jSONObject.put("startaddr", startAddr);
                    jSONObject.put("isInvert", isInvert);
                    ret = jSONObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = null;
                }
            }
        }
        return ret;
    }

    /**
     * Serialises the module's embedded-data setting to JSON, with the password as hex or null. A
     * ParamGet exception is caught and returns null.
     */
    private String load_PARAM_TAG_EMBEDEDDATA_Module() {
        Log.d(TAG, "Enter load_PARAM_TAG_EMBEDEDDATA...");
        String ret = null;
        READER_ERR err = READER_ERR.MT_CMD_FAILED_ERR;
        Reader.EmbededData_ST embededData_ST = mReader.new EmbededData_ST();
        try {
            err = mReader.ParamGet(Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, embededData_ST);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (err == Reader.READER_ERR.MT_OK_ERR) {
            int bank = embededData_ST.bank;
            byte[] aPwd = embededData_ST.accesspwd;
            int length = embededData_ST.bytecnt;
            String strPwd = aPwd == null ? null : UHFReader.bytes_Hexstr(aPwd);
            int offset = embededData_ST.startaddr;
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("bank", bank);
                jSONObject.put("accesspwd", strPwd);
                jSONObject.put("bytecnt", length);
                jSONObject.put("startaddr", offset);
                ret = jSONObject.toString();
            } catch (Exception ex) {
                Log.w(TAG, "load_PARAM_TAG_EMBEDEDDATA failed.", ex);
            }
        }
        return ret;
    }

    /**
     * Returns the first antcnt connected antenna ids as a string, or null when none are reported
     * or the read fails.
     */
    private String load_PARAM_READER_CONN_ANTS_Module() {
        Log.d(TAG, "Enter load_PARAM_READER_CONN_ANTS_Module...");
        String ret = null;
        Reader.ConnAnts_ST connAnts_ST = mReader.new ConnAnts_ST();
        Reader.READER_ERR err = mReader.ParamGet(Mtr_Param.MTR_PARAM_READER_CONN_ANTS, connAnts_ST);
        if (err == Reader.READER_ERR.MT_OK_ERR) {
            int[] connAnts = connAnts_ST.connectedants;
            int antCount = connAnts_ST.antcnt;
            int[] used = null;
            if (antCount > 0 && connAnts != null) {
                used = Arrays.copyOf(connAnts, antCount);
                ret = UHFConstants.converToString(used);
                Log.d(TAG, "Available ants : " + Arrays.toString(used));
            }
        }
        return ret;
    }

    /**
     * Returns ip, mask and gateway as hex strings, which set_PARAM_READER_IP can take back.
     */
    private String load_PARAM_READER_IP_Module() {
        Log.d(TAG, "Enter load_PARAM_READER_IP_Module...");
        String ret = null;
        Reader.Reader_Ip reader_Ip = mReader.new Reader_Ip();
        Reader.READER_ERR err = mReader.ParamGet(Mtr_Param.MTR_PARAM_READER_IP, reader_Ip);
        if (err == Reader.READER_ERR.MT_OK_ERR) {
            String ip = HexUtil.bytesToHexString(reader_Ip.ip);
            String mask = HexUtil.bytesToHexString(reader_Ip.mask);
            String gateway = HexUtil.bytesToHexString(reader_Ip.gateway);
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("ip", ip);
                jSONObject.put("mask", mask);
                jSONObject.put("gateway", gateway);
                ret = jSONObject.toString();
                Log.d(TAG, "load_PARAM_READER_IP_Module success. result : " + ret);
            } catch (Exception ex) {
                Log.w(TAG, "load_PARAM_READER_IP_Module failed.", ex);
            }
        } else {
            Log.d(TAG, "load_PARAM_READER_IP_Module failed. er : " + err.toString());
        }
        return ret;
    }

    /**
     * Returns the region's numeric value as a string, or null when the read fails or yields no
     * region.
     */
    private String load_PARAM_FREQUENCY_REGION_Module() {
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_REGION_Module...");
        String ret = null;
        Region_Conf[] region_Confs = new Region_Conf[1];
        READER_ERR err = mReader.ParamGet(Mtr_Param.MTR_PARAM_FREQUENCY_REGION, region_Confs);
        if (err == Reader.READER_ERR.MT_OK_ERR) {
            Region_Conf region_Conf = region_Confs[0];
            if (region_Conf != null) {
                int cvalue = region_Conf.value();
                Log.d(TAG, "Get from module, FREQUENCY_REGION:" + cvalue);
                ret = String.valueOf(cvalue);
            }
        }
        return ret;
    }

    /**
     * Returns the first lenhtb entries of the hop table as a string, or null when the table is
     * empty or the read fails.
     */
    private String load_PARAM_FREQUENCY_HOPTABLE_Module() {
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_HOPTABLE_Module...");
        String ret = null;
        Reader.HoptableData_ST data_ST = mReader.new HoptableData_ST();
        Reader.READER_ERR err = mReader.ParamGet(Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, data_ST);
        if (err == Reader.READER_ERR.MT_OK_ERR) {
            int[] hoptable = data_ST.htb;
            int hoplen = data_ST.lenhtb;
            int[] userArr = null;
            if (hoplen > 0) {
                userArr = Arrays.copyOf(hoptable, hoplen);
                ret = UHFConstants.converToString(userArr);
                Log.d(TAG, "hoptable : " + Arrays.toString(userArr));
            }
        }else {
            Log.d(TAG,"load_PARAM_FREQUENCY_HOPTABLE_Module failed."+"er : "+err.toString());
        }
        return ret;
    }

    //读取模组认证的频段，读取不到时默认为PRC
    private String load_Region_Verification_Module() {
        Reader.SpecObject specObject = mReader.new SpecObject();
        mReader.SpecParamsForReader(0, false, specObject);
        Region_Conf region_Conf = (Region_Conf) specObject.Val();
        if (region_Conf == null) region_Conf = Region_Conf.RG_PRC;
        return String.valueOf(region_Conf.value());
    }

    //读取模组版本信息
    private String load_Hardware_Module_Info() {
        Reader.HardwareDetails details = mReader.new HardwareDetails();
        READER_ERR err = mReader.GetHardwareDetails(details);
        String extra = "";
        if (err == READER_ERR.MT_OK_ERR) {
            Reader.CustomParam_ST customParam_ST = mReader.new CustomParam_ST();
            customParam_ST.ParamName = "reader/moduleinfo";
            if (mReader.ParamGet(Mtr_Param.MTR_PARAM_CUSTOM, customParam_ST) != READER_ERR.MT_OK_ERR) {
                Reader.ReaderVersion readerVersion = mReader.new ReaderVersion();
                mReader.ParamGet(Mtr_Param.MTR_PARAM_READER_VERSION, readerVersion);
                return "softwareVer: " + readerVersion.softwareVer + "\r\nhardwareVer: " + readerVersion.hardwareVer;
            }
            //从偏移28开始的16字节，每4字节为一个版本号
            byte[] verData = new byte[16];
            System.arraycopy(customParam_ST.ParamVal, 28, verData, 0, 16);
            String[] versions = new String[4];
            byte[] oneByte = new byte[1];
            for (int i = 0; i < 4; i++) {
                String version = "";
                for (int j = 0; j < 4; j++) {
                    oneByte[0] = verData[i * 4 + j];
                    version += Reader.bytes_Hexstr(oneByte);
                    if (j < 3) version += ".";
                }
                versions[i] = version;
            }
            for (int i = 0; i < 12; i++) {
                extra = extra + (int) customParam_ST.ParamVal[i + 16];
            }
            return "bootver: " + versions[0] + "\r\nhardver: " + versions[1] + "\r\nfirmdat: " + versions[2] + "\r\nfirmver: " + versions[3];
        }
        return "";
    }

    //getParam优化,更新的参数不去更新全部,使用单参数获取
    private Reader.Mtr_Param getMtrParamKey(String paramKey) {
        if ("POTL_GEN2_SESSION".equals(paramKey)) return Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION;
        if ("POTL_GEN2_Q".equals(paramKey)) return Mtr_Param.MTR_PARAM_POTL_GEN2_Q;
        if ("POTL_GEN2_TAGENCODING".equals(paramKey))
            return Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING;
        if ("POTL_GEN2_MAXEPCLEN".equals(paramKey)) return Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN;
        if ("RF_ANTPOWER".equals(paramKey)) return Mtr_Param.MTR_PARAM_RF_ANTPOWER;
        if ("RF_MAXPOWER".equals(paramKey)) return Mtr_Param.MTR_PARAM_RF_MAXPOWER;
        if ("RF_MINPOWER".equals(paramKey)) return Mtr_Param.MTR_PARAM_RF_MINPOWER;
        if ("TAG_FILTER".equals(paramKey)) return Mtr_Param.MTR_PARAM_TAG_FILTER;
        if ("TAG_EMBEDEDDATA".equals(paramKey)) return Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA;
        if ("READER_CONN_ANTS".equals(paramKey)) return Mtr_Param.MTR_PARAM_READER_CONN_ANTS;
        if ("READER_AVAILABLE_ANTPORTS".equals(paramKey))
            return Mtr_Param.MTR_PARAM_READER_AVAILABLE_ANTPORTS;
        if ("READER_IS_CHK_ANT".equals(paramKey)) return Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT;
        if ("READER_IP".equals(paramKey)) return Mtr_Param.MTR_PARAM_READER_IP;
        if ("FREQUENCY_REGION".equals(paramKey)) return Mtr_Param.MTR_PARAM_FREQUENCY_REGION;
        if ("FREQUENCY_HOPTABLE".equals(paramKey)) return Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE;
        if ("POTL_GEN2_BLF".equals(paramKey)) return Mtr_Param.MTR_PARAM_POTL_GEN2_BLF;
        if ("POTL_GEN2_WRITEMODE".equals(paramKey)) return Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE;
        if ("POTL_GEN2_TARGET".equals(paramKey)) return Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET;
        if ("TAGDATA_UNIQUEBYANT".equals(paramKey))
            return Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYANT;
        if ("TAGDATA_UNIQUEBYEMDDATA".equals(paramKey))
            return Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA;
        if ("TAGDATA_RECORDHIGHESTRSSI".equals(paramKey))
            return Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI;
        if ("RF_HOPTIME".equals(paramKey)) return Mtr_Param.MTR_PARAM_RF_HOPTIME;
        if ("RF_LBT_ENABLE".equals(paramKey)) return Mtr_Param.MTR_PARAM_RF_LBT_ENABLE;
        if ("POTL_ISO180006B_BLF".equals(paramKey)) return Mtr_Param.MTR_PARAM_POTL_ISO180006B_BLF;
        if ("POTL_GEN2_TARI".equals(paramKey)) return Mtr_Param.MTR_PARAM_POTL_GEN2_TARI;
        if ("TAG_SEARCH_MODE".equals(paramKey)) return Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE;
        return null;
    }

    /**
     * Period in milliseconds for the on/off inventory cycle; 0 ends both the interval message
     * cycle and the interval thread loop.
     */
    private long mInventoryInterval = 0L;
    /**
     * Keeps startInventoryInterval from running two cycling threads at once; the thread clears it
     * when its loop ends.
     */
    private boolean mIsInvetoryInterval = false;


    /**
     * Starts a thread that stops inventory, sleeps one period and starts inventory again, until
     * mInventoryInterval is 0. It does nothing unless inventory is running and no cycling thread
     * is active.
     */
    private void startInventoryInterval() {
        if (!isInInventory() || mIsInvetoryInterval) return;
        mIsInvetoryInterval = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The condition is checked only after a start, so stopInventoryInterval during
                    // the sleep lets the loop finish that sleep and start inventory once more
                    // before it exits, leaving inventory running.
                    while (mInventoryInterval > 0L) {
                        doStopReading();
                        Log.d(TAG, "Start inventory interval: " + mInventoryInterval + "ms.");
                        Thread.sleep(mInventoryInterval);
                        doTagInventory();
                    }
                } catch (Exception e) {
                }
                mIsInvetoryInterval = false;
            }
        }).start();
    }

    private void stopInventoryInterval() {
        // Takes effect at the next loop check of the interval thread or the interval message; a
        // sleep already in progress is not interrupted.
        mInventoryInterval = 0L;
        Log.d(TAG, "Stop inventory interval.");
    }
}
