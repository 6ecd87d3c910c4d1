package com.elmeno.uhf.lib.adapters.silion;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBLEBaseAdapter;
import com.elmeno.uhf.lib.adapters.upgrade.Native;
import com.elmeno.uhf.lib.ble.NewlandBLEOperator;
import com.elmeno.uhf.lib.ble.NewlandUUIDS;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;
import com.uhf.api.cls.Reader;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds a single BLE link and its inventory loop. The base class supplies mResultSender, which the
 * constructor sets and sendResult uses.
 */
public class SilionBleUHFAdapter extends UHFBLEBaseAdapter {
    private static final String TAG = "NL_UHF/SilionBleUHFAdapter";
    private static final int MAX_UHF_TAG = 15;
    /**
     * Frames that start with this header are raw module commands and get wrapped in
     * syncSendCommand before sending; prebuilt frames starting with 7EFE pass through unchanged.
     */
    private static final String SILION_COMMAND_HEADER = "FF";
    /**
     * Sentinel returned by syncSendCommand when an FF reply carries a different command code. It
     * is returned before the upper-casing step, so callers compare it with equals against this
     * lowercase value.
     */
    private static final String FAILED_STR = "failed";
    /**
     * Model reported when none has been read from the device: getUHFDeviceModel falls back to it
     * and checkDeviceAvailable sets it on success.
     */
    private static final String DEFAULT_MODULE = "BU10";
    private static final int MAX_IMU_TAG = 10;
    private static final int MAX_IMU = 20;
    private static final String STATE_CONNECT = "connect";
    private static final String STATE_DISCONNECT = "dis_connect";
    /**
     * Extra key that carries the state string in the broadcast built by sendBLEState.
     */
    private static final String EXTRA_BLE = "extra_ble";

    /**
     * Operator obtained once in the constructor. Every frame goes out through its syncWriteData on
     * the UART TX characteristic, and the model is read through its syncReadData.
     */
    private NewlandBLEOperator mBleInterface;
    /**
     * Told about every state code by sendUHFState; destroy clears it.
     */
    private IOnUHFDeviceStateChangeListener mOnUHFDeviceStateChangeListener;
    /**
     * Started in ready and quit in destroy. Its looper runs every doStartReading pass, so the
     * polling and the 1000 ms wait stay off the caller's thread.
     */
    private HandlerThread mReadingHandlerThread;
    /**
     * Filled by loadModuleInfo or checkDeviceAvailable and cleared by disconnect. getUHFModuleInfo
     * returns it as is, so it is null until one of those succeeds.
     */
    private UHFModuleInfo mUHFModuleInfo;
    /**
     * Supplies the settings map and the INV_INTERVAL and INV_TIME_OUT values. It also receives the
     * RF_ANTPOWER and INV_INTERVAL settings written when quick mode is turned on.
     */
    private UHFSettingService mSettingsService;
    /**
     * Raw string read from the model characteristic by readDeviceInfo, or DEFAULT_MODULE once
     * getUHFDeviceModel has filled the gap. disconnect and checkDeviceAvailable reset it to null.
     */
    private String mUHFDeviceModel;
    private Context mContext;
    /**
     * Map taken from the settings service when the adapter is built. initTagFilterData,
     * getOperateAnt and isQuickMode read it, and setIntArrayParam writes accepted int arrays back
     * into it.
     */
    private Map<String, Object> mSettingsMap;
    /**
     * Set only after connect sees mConnected true, and cleared by disconnect; getConnectionInfo
     * reports it.
     */
    private String mBTAddress;
    /**
     * Set true in onBLEConnected once the model characteristic can be read, and again when power
     * comes back on after a factory restore. doPowerOff, doDisconnect and a dropped link clear it.
     */
    private boolean mConnected = false;
    /**
     * Stop flag for the poll loop: startTagInventory clears it, doStopReading sets it, and
     * doStartReading posts its next pass only while it is false. Because it starts true, no pass
     * reschedules before an inventory starts.
     */
    private boolean mForceStoped = true;
    /**
     * Created in ready on mReadingHandlerThread's looper. startTagInventory posts to it and
     * doStartReading reposts to it, so it must exist before an inventory starts.
     */
    private OperateHandler mOperHandler;

    /**
     * Becomes READING only after startTagInventory's start frame returns MT_OK_ERR, and
     * doStopReading resets it to IDLE. isInInventory reports it.
     */
    private ReadingState mReadingState = ReadingState.IDLE;
    /**
     * Wall-clock time of the first poll pass, zero while idle. doStopReading zeroes it and
     * sendResult ships it as extra_start_reading_time.
     */
    private long mStartReadTime;

    private UHFModuleInfo mUHFConfigInfo;

    /**
     * Counts poll passes. It drives the one-in-four IMU broadcast and wraps to zero after passing
     * 100.
     */
    private int mReadCount;

    /**
     * Monitor for the connect handshake: connect waits on it for up to 3000 ms and sendUHFState
     * notifies it on states 1, 2 and 6.
     */
    private Object mConnectLockObj = new Object();
    /**
     * Monitor shared by the poll pass and the data callback. doStartReading waits on it for up to
     * 1000 ms when nothing is cached, and onDataChange notifies it after parsing a notification.
     */
    private Object mReadTagLockObj = new Object();

    /**
     * Last state code passed to sendUHFState.
     */
    private int mCurState = -1;
    /**
     * Decoded tags waiting for the poll pass: decodeCommon and decodeQuickTag append to it,
     * GetNextTag removes from the head, and clearCaches empties it.
     */
    private LinkedList<Reader.TAGINFO> mIvnTagList = new LinkedList<>();
    /**
     * Raw UHF reply frames split out of notifications by solveUhfData; getCachedData takes up to
     * 15 per pass.
     */
    private LinkedList<String> mUhfList = new LinkedList<>();
    /**
     * IMU payloads, the notification text after its first 16 characters, queued by solveImuData.
     * getCachedData takes up to 10 per pass, and only when mUhfList is empty.
     */
    private LinkedList<String> mImuList = new LinkedList<>();
    /**
     * IMU entries moved here by getInvTagCount when a cached batch is not a 29 or AA frame;
     * getImuData converts up to 20 per pass.
     */
    private LinkedList<String> mImuDataList = new LinkedList<>();
    /**
     * Index of the last accepted notification packet. onDataChange uses it to drop a repeat of the
     * same index above 1.
     */
    private int mLastPackIndex = 0;
    /**
     * Supplies the CRC text appended to each built FF frame, computed over the bytes of everything
     * before it.
     */
    private Native mCrcModel = new Native();
    /**
     * Used here only to create Reader inner-class objects such as TAGINFO, TagFilter_ST and
     * AntPower; this class calls no Reader method on it.
     */
    private Reader mSilionReader = new Reader();
    /**
     * Filter used by GetTagData, LockTag, destroyTag, writeTagData and writeTagEpcEx. When
     * isInvert is 0 they append start address, bit length and filter data; otherwise those fields
     * are left out. paramSet and initTagFilterData replace its contents.
     */
    private Reader.TagFilter_ST m_tagFilter_st;
    /**
     * Region last passed to paramSet; paramGet builds the hop table from it rather than asking the
     * device. It starts as RG_NA.
     */
    private Reader.Region_Conf mCurrentConf;

    /**
     * Builds an empty filter and sets region RG_NA, then fetches the BLE operator and the settings
     * map. No BLE traffic happens until connect.
     */
    public SilionBleUHFAdapter(Context mContext, UHFSettingService mSettingsService, ResultSender resultSender) {
        this.m_tagFilter_st = this.mSilionReader.new TagFilter_ST();
        this.mCurrentConf = Reader.Region_Conf.RG_NA;
        this.mContext = mContext;
        this.mSettingsService = mSettingsService;
        this.mResultSender = resultSender;
        this.mBleInterface = NewlandBLEOperator.getInstance(mContext);
        this.mSettingsMap = this.mSettingsService.getAllSettings();
    }

    /**
     * Sets up the poll thread and its handler. connect does not depend on them; only the inventory
     * path does.
     */
    public void ready() {
        Log.d(TAG, "Ready starting..., start ble service");
        this.mReadingHandlerThread = new HandlerThread("ReadingHandlerThread", -2);
        this.mReadingHandlerThread.start();
        this.mOperHandler = new OperateHandler(this.mReadingHandlerThread.getLooper());
    }

    /**
     * Blocks for up to 3000 ms while the BLE link comes up and onBLEConnected powers the module
     * on. It returns OK_ERR at once when already connected. On failure it undoes its
     * registrations, drops the link and returns UNKNOWN_READER_TYPE.
     */
    public UHFReader.READER_STATE connect(String address) {
        Log.d(TAG, "Enter connect().");
        // Holding the lock keeps two connect calls from both starting a link. The wait below
        // releases it, so sendUHFState can take it and call notifyAll.
        synchronized (this.mConnectLockObj) {
            if (!this.mConnected) {
                // Registered before asynConnectBLE so the state change that starts onBLEConnected
                // reaches mBLEStateChangeListener.
                this.mBleInterface.registerStateChangeListener(this.mBLEStateChangeListener);
                this.mBleInterface.registerDataCallback(this.mBLEDataCallback);
                if (this.mBleInterface.asynConnectBLE(address)) {
                    try {
                        Log.d(TAG, "connect(),Wait for BLE connection..., timeout: " + 3000);
                        // The wait ends on notifyAll from sendUHFState (states 1, 2 or 6) or after
                        // 3000 ms; an interrupt is swallowed by the catch below.
                        this.mConnectLockObj.wait(3000L);
                        Log.d(TAG, "connect(),BLE connection complete, connect: " + this.mConnected);
                    } catch (Exception exp) {
                    }
                }
                // The outcome depends only on what mConnected holds when the wait ends;
                // onBLEConnected sets it from checkConnected on its own thread.
                if (this.mConnected) {
                    this.mBTAddress = address;
                    // The receiver disconnects the adapter when the platform reports the Bluetooth
                    // adapter off.
                    registerBTStateReceiver();
                } else {
                    Log.d(TAG, "connect(),Connect BLE failed-----");
                    // Unregistering before disconnectBLE keeps this failed attempt's callbacks
                    // from reacting to the teardown.
                    this.mBleInterface.unRegisterStateChangeListener(this.mBLEStateChangeListener);
                    this.mBleInterface.unRegisterDataCallback(this.mBLEDataCallback);
                    this.mBleInterface.disconnectBLE();
                }
                return this.mConnected ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
            } else {
                Log.d(TAG, "It's connected, return directly.");
                return UHFReader.READER_STATE.OK_ERR;
            }
        }
    }

    /**
     * Reads from memBank at startAddr with command code 28, sending wordCount as one byte. It
     * returns the data bytes, or null when not connected, when the command fails, on a non-zero
     * status, or on a short reply.
     */
    public byte[] GetTagData(int memBank, int startAddr, int wordCount, String accPwd) {
        if (!mConnected) {
            return null;
        }
        StringBuilder sb = new StringBuilder("FF");
        // Timeout field: 1000 formatted as four hex digits, giving 03E8.
        String tmout = String.format("%04X", new Object[]{((short) 1000)});
        String bank = String.format("%02X", new Object[]{((int) m_tagFilter_st.bank)});
        String memBankStr = String.format("%02X", new Object[]{memBank});
        String addressStr = String.format("%08X", new Object[]{startAddr});
        String countStr = String.format("%02X", new Object[]{wordCount});
        String pwdStr;
        // The password is cut to its first 8 characters or left-padded with zeros, so 1234 becomes
        // 00001234. The loop bound reads the unchanged accPwd length, so exactly 8 minus that
        // length zeros are added.
        if (accPwd.length() >= 8) {
            pwdStr = accPwd.substring(0, 8);
        } else {
            pwdStr = accPwd;
            for (int w = 0; w < 8 - accPwd.length(); w++) {
                pwdStr = "0" + pwdStr;
            }
        }
        String fStart = "";
        String fLen = "";
        String fData = "";
        // With a filter (isInvert 0) the password is kept and the filter fields follow. Without
        // one, the password field is dropped and the bank byte becomes 00.
        if (m_tagFilter_st.isInvert == 0) {
            fStart = String.format("%08X", new Object[]{m_tagFilter_st.startaddr});
            fLen = String.format("%02X", new Object[]{m_tagFilter_st.flen});
            fData = HexUtil.bytesToHexString(m_tagFilter_st.fdata);
        } else {
            pwdStr = "";
            bank = "00";
        }
        // The length byte counts payload bytes after the command code, excluding header, length
        // byte, code and CRC. Without a filter that is 4 + 2 + 2 + 8 + 2 hex characters = 18, so
        // 09.
        sb.append(String.format("%02X", new Object[]{Integer.valueOf((tmout.length() + bank.length() + memBankStr.length() + addressStr.length() + countStr.length() + pwdStr.length() + fStart.length() + fLen.length() + fData.length()) / 2)}));
        sb.append("28");
        sb.append(tmout);
        sb.append(bank);
        sb.append(memBankStr);
        sb.append(addressStr);
        sb.append(countStr);
        sb.append(pwdStr);
        sb.append(fStart);
        sb.append(fLen);
        sb.append(fData);
        // The CRC covers the whole frame built so far, header included, and is appended last.
        sb.append(this.mCrcModel.getCrcStr(HexUtil.toByteArray(sb.toString())));
        String resultCode = syncSendCommand(sb.toString());
        // The 12-character minimum ensures the status at 6..10 and the byte at 10..12 exist before
        // they are read.
        if (resultCode.equals(FAILED_STR) || resultCode.length() < 12) {
            return null;
        }
        if (!resultCode.substring(6, 10).equals("0000")) {
            return null;
        }
        // The length byte at 2..4 sets the end of the data at hex position length * 2 + 10. With
        // length 05 the reply must hold 20 characters, and the data is positions 12..20, four
        // bytes; the byte at 10..12 is skipped.
        if (resultCode.length() < (Integer.parseInt(resultCode.substring(2, 4), 16) * 2) + 10) {
            return null;
        }
        return HexUtil.toByteArray(resultCode.substring(12, ((Integer.parseInt(resultCode.substring(2, 4), 16) * 2) + 10)));
    }

    /**
     * ant is ignored; the read takes the same path as GetTagData.
     */
    public byte[] GetTagDataByAnt(int ant, int memBank, int startAddr, int wordCount, String accPwd) {
        return GetTagData(memBank, startAddr, wordCount, accPwd);
    }

    /**
     * Locks with command code 25. lockMember selects a four-hex-digit mask. lockType 0 sends an
     * all-zero action, and any other value sends the mask again. The filter bank byte and the
     * password are sent whether or not a filter is active.
     */
    public UHFReader.READER_STATE LockTag(int lockMember, int lockType, String accPwd) {
        if (!mConnected) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        byte lockMembertx = (byte) lockMember;
        short lockTypetx = (short) lockType;
        getOperateAnt();
        UHFReader.Str2Hex(accPwd);
        StringBuilder sb = new StringBuilder("FF");
        String tmout = String.format("%04X", new Object[]{((short) 1000)});
        String bank = String.format("%02X", new Object[]{((int) m_tagFilter_st.bank)});
        String pwdStr;
        if (accPwd.length() >= 8) {
            pwdStr = accPwd.substring(0, 8);
        } else {
            pwdStr = accPwd;
            for (int w = 0; w < 8 - accPwd.length(); w++) {
                pwdStr = "0" + pwdStr;
            }
        }
        // Mask table: 0 gives 0080, 1 gives 0200, 2 gives 0020, 3 gives 0008, 4 gives 0002, and
        // any other member keeps the 0020 default. lockMember is cast to a byte first, so 257 maps
        // like 1.
        String secopde2 = "0020";
        switch (lockMembertx) {
            case 0:
                secopde2 = "0080";
                break;
            case 1:
                secopde2 = "0200";
                break;
            case 2:
                secopde2 = "0020";
                break;
            case 3:
                secopde2 = "0008";
                break;
            case 4:
                secopde2 = "0002";
                break;
        }
        String secopde;
        if (lockTypetx == 0) {
            secopde = "0000";
        } else {
            secopde = secopde2;
        }
        // A filter length over 254 returns CMD_FAILED_ERR before anything is sent, and this check
        // runs before isInvert is looked at.
        if (m_tagFilter_st.flen > 254) {
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        String fStart = String.format("%08X", new Object[]{m_tagFilter_st.startaddr});
        String fLen = String.format("%02X", new Object[]{m_tagFilter_st.flen});
        String fData = HexUtil.bytesToHexString(m_tagFilter_st.fdata);
        if (m_tagFilter_st.isInvert != 0) {
            fStart = "";
            fLen = "";
            fData = "";
        }
        // Length example with no filter: 4 + 2 + 8 + 4 + 4 = 22 hex characters, so 0B.
        sb.append(String.format("%02X", new Object[]{Integer.valueOf((tmout.length() + bank.length() + pwdStr.length() + secopde2.length() + secopde.length() + fStart.length() + fLen.length() + fData.length()) / 2)}));
        sb.append("25");
        sb.append(tmout);
        sb.append(bank);
        sb.append(pwdStr);
        sb.append(secopde2);
        sb.append(secopde);
        sb.append(fStart);
        sb.append(fLen);
        sb.append(fData);
        sb.append(this.mCrcModel.getCrcStr(HexUtil.toByteArray(sb.toString())));
        Log.d(TAG, "LockTag,the command is " + sb.toString());
        String resultCode = syncSendCommand(sb.toString());
        Log.d(TAG, "LockTag,the result code is " + resultCode);
        // Success needs a reply of at least 10 characters with status 0000 at 6..10; no data is
        // read from it.
        if (resultCode.equals(FAILED_STR) || resultCode.length() < 10) {
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        if (!resultCode.substring(6, 10).equals("0000")) {
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        return UHFReader.READER_STATE.OK_ERR;
    }

    /**
     * ant is ignored.
     */
    public UHFReader.READER_STATE LockTagByAnt(int ant, int lockMember, int lockType, String accPwd) {
        return LockTag(lockMember, lockType, accPwd);
    }

    /**
     * Sends command code 26 with the password and a fixed 00 byte, and returns OK_ERR only on
     * status 0000.
     */
    public UHFReader.READER_STATE destroyTag(String accPwd) {
        if (!mConnected) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        getOperateAnt();
        UHFReader.Str2Hex(accPwd);
        StringBuilder sb = new StringBuilder("FF");
        String tmout = String.format("%04X", new Object[]{((short) 1000)});
        // Bank 4 is sent as 01: paramSet stores a requested bank 1 as 4, and this maps it back.
        // Other banks go as stored.
        String bank = m_tagFilter_st.bank == 4 ? String.format("%02X", new Object[]{1}) : String.format("%02X", new Object[]{Integer.valueOf(m_tagFilter_st.bank)});
        String pwdStr;
        if (accPwd.length() >= 8) {
            pwdStr = accPwd.substring(0, 8);
        } else {
            pwdStr = accPwd;
            for (int w = 0; w < 8 - accPwd.length(); w++) {
                pwdStr = "0" + pwdStr;
            }
        }
        String fStart = "";
        String fLen = "";
        String fData = "";
        if (m_tagFilter_st.isInvert == 0) {
            fStart = String.format("%08X", new Object[]{m_tagFilter_st.startaddr});
            fLen = String.format("%02X", new Object[]{m_tagFilter_st.flen});
            fData = HexUtil.bytesToHexString(m_tagFilter_st.fdata);
        } else {
            // Without a filter the bank becomes 00, but unlike GetTagData the password stays.
            bank = "00";
        }
        // The + 2 counts the literal 00 byte appended after the password. Without a filter: 4 + 2
        // + 8 + 2 = 16 characters, so 08.
        sb.append(String.format("%02X", new Object[]{Integer.valueOf((tmout.length() + bank.length() + pwdStr.length() + 2 + fStart.length() + fLen.length() + fData.length()) / 2)}));
        sb.append("26");
        sb.append(tmout);
        sb.append(bank);
        sb.append(pwdStr);
        sb.append("00");
        sb.append(fStart);
        sb.append(fLen);
        sb.append(fData);
        sb.append(this.mCrcModel.getCrcStr(HexUtil.toByteArray(sb.toString())));
        String resultCode = syncSendCommand(sb.toString());
        if (resultCode.equals(FAILED_STR) || resultCode.length() < 10) {
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        if (!resultCode.substring(6, 10).equals("0000")) {
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        return UHFReader.READER_STATE.OK_ERR;
    }

    public UHFReader.READER_STATE destroyTagByAnt(int ant, String accPwd) {
        return destroyTag(accPwd);
    }

    /**
     * Returns the settings service's current map, or null when not connected or when there is no
     * service.
     */
    public Map<String, Object> getAllParams() {
        if (!this.mConnected) {
            return null;
        }
        if (this.mSettingsService != null) {
            return this.mSettingsService.getAllSettings();
        }
        return null;
    }

    /**
     * True only while connected and mReadingState is READING.
     */
    public boolean isInInventory() {
        if (!this.mConnected) {
            return false;
        }
        return this.mReadingState == ReadingState.READING;
    }

    public boolean isConnected() {
        return this.mConnected;
    }

    /**
     * Tears down in order: stop polling and the reader, power off, drop the BLE link, then
     * unregister callbacks and the Bluetooth receiver and forget address, model and module info.
     * It returns the power-off result.
     */
    public UHFReader.READER_STATE disconnect() {
        Log.d(TAG, "disconnect().");
        UHFReader.READER_STATE state = doDisconnect();
        this.mBleInterface.unRegisterStateChangeListener(this.mBLEStateChangeListener);
        this.mBleInterface.unRegisterDataCallback(this.mBLEDataCallback);
        unRegisterBTStateReceiver();
        this.mBTAddress = null;
        this.mUHFDeviceModel = null;
        this.mUHFModuleInfo = null;
        return state;
    }

    /**
     * Holds the adapter monitor, shared with doStopReading and doPowerOff, so a start cannot
     * interleave with a stop. The start command's result is converted to READER_STATE by its
     * numeric value().
     */
    public UHFReader.READER_STATE startTagInventory() {
        synchronized (this) {
            if (!this.mConnected) {
                return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
            }
            Log.d(TAG, "Start tag inventory");
            // Clearing first keeps tags and IMU data from a previous run out of this run's
            // results.
            clearCaches();
            this.mForceStoped = false;
            // Drops any pass already queued, then posts one to run at once on the handler thread
            // while the start frame below is still being sent.
            this.mOperHandler.removeMessages(1);
            this.mOperHandler.sendEmptyMessage(1);
            // doStartTagInventory sends the start frame and reports MT_OK_ERR whatever the reply,
            // unless the BLE operator is missing.
            Reader.READER_ERR er = doStartTagInventory();
            if (er == Reader.READER_ERR.MT_OK_ERR) {
                this.mReadingState = ReadingState.READING;
            } else {
                this.mReadingState = ReadingState.IDLE;
            }
            return UHFReader.READER_STATE.valueOf(er.value());
        }
    }

    /**
     * Reports OK_ERR whenever connected; the stop frame's reply is not checked.
     */
    public UHFReader.READER_STATE stopTagInventory() {
        if (!this.mConnected) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        Log.d(TAG, "stopTagInventory().");
        // The Binder calling identity is cleared around the stop and restored in finally, so the
        // work runs under this process's identity even when reached through IPC.
        long ident = Binder.clearCallingIdentity();
        try {
            doStopReading();
            return UHFReader.READER_STATE.OK_ERR;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    /**
     * Writes data to memBank at startAddr with command code 24. The field order differs from
     * GetTagData: the address comes before the bank byte, and the data goes last, after any
     * filter.
     */
    public UHFReader.READER_STATE writeTagData(int memBank, int startAddr, byte[] data, String accPwd) {
        if (!this.mConnected) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        getOperateAnt();
        UHFReader.Str2Hex(accPwd);
        int size = data.length;
        StringBuilder sb = new StringBuilder("FF");
        String tmout = String.format("%04X", new Object[]{((short) 1000)});
        String bank = String.format("%02X", new Object[]{Integer.valueOf(m_tagFilter_st.bank)});
        String addressStr = String.format("%08X", new Object[]{Integer.valueOf(startAddr)});
        String memBankStr = String.format("%02X", new Object[]{Integer.valueOf(memBank)});
        String bttx = HexUtil.bytesToHexString(data);
        String pwdStr;
        if (accPwd.length() >= 8) {
            pwdStr = accPwd.substring(0, 8);
        } else {
            pwdStr = accPwd;
            for (int w = 0; w < 8 - accPwd.length(); w++) {
                pwdStr = "0" + pwdStr;
            }
        }
        String fStart = "";
        String fLen = "";
        String fData = "";
        if (m_tagFilter_st.isInvert == 0) {
            fStart = String.format("%08X", new Object[]{m_tagFilter_st.startaddr});
            fLen = String.format("%02X", new Object[]{m_tagFilter_st.flen});
            fData = HexUtil.bytesToHexString(m_tagFilter_st.fdata);
        } else {
            // Without a filter, both the password and the filter bank are dropped, and the bank
            // becomes 00.
            pwdStr = "";
            bank = "00";
        }
        // Length example with four data bytes and no filter: 4 + 2 + 8 + 2 + 8 = 24 hex
        // characters, so 0C.
        sb.append(String.format("%02X", new Object[]{Integer.valueOf((tmout.length() + bank.length() + addressStr.length() + memBankStr.length() + pwdStr.length() + fStart.length() + fLen.length() + fData.length() + bttx.length()) / 2)}));
        sb.append("24");
        sb.append(tmout);
        sb.append(bank);
        sb.append(addressStr);
        sb.append(memBankStr);
        sb.append(pwdStr);
        sb.append(fStart);
        sb.append(fLen);
        sb.append(fData);
        sb.append(bttx);
        sb.append(this.mCrcModel.getCrcStr(HexUtil.toByteArray(sb.toString())));
        String resultCode = syncSendCommand(sb.toString());
        if (resultCode.equals(FAILED_STR) || resultCode.length() < 10) {
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        if (!resultCode.substring(6, 10).equals("0000")) {
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        return UHFReader.READER_STATE.OK_ERR;
    }

    public UHFReader.READER_STATE writeTagDataByAnt(int ant, int memBank, int startAddr, byte[] data, String accPwd) {
        return writeTagData(memBank, startAddr, data, accPwd);
    }

    /**
     * Writes a new EPC with command code 23. The password, filter and EPC fields are laid out by
     * the password length and by whether a filter is active.
     */
    public UHFReader.READER_STATE writeTagEpcEx(byte[] epc, String accPwd) {
        if (!this.mConnected) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        StringBuilder sb = new StringBuilder("FF");
        String tmout = String.format("%04X", new Object[]{((short) 1000)});
        String datatx = HexUtil.bytesToHexString(epc);
        String epcBankFlag = "00";
        String backward_196 = "";
        // lenFlag is 04 by default. It is 00 when the password is empty, and then the password
        // field stays empty. It becomes 05 below when there is no filter and a password is given.
        // A password of 1 to 7 characters is zero-padded to 8.
        String lenFlag = "04";
        if (accPwd.length() >= 8) {
            backward_196 = accPwd.substring(0, 8);
        } else if (accPwd.length() == 0) {
            lenFlag = "00";
        } else {
            backward_196 = accPwd;
            for (int w = 0; w < 8 - accPwd.length(); w++) {
                backward_196 = "0" + backward_196;
            }
        }
        String fStart = "";
        String fLen = "";
        String fData = "";
        // With a filter, the epcBankFlag byte is removed and the filter fields follow the
        // password. Without one, the 00 flag stays and no filter fields are sent.
        if (this.m_tagFilter_st.isInvert == 0) {
            fStart = String.format("%08X", new Object[]{Integer.valueOf(this.m_tagFilter_st.startaddr)});
            fLen = String.format("%02X", new Object[]{Integer.valueOf(this.m_tagFilter_st.flen)});
            fData = HexUtil.bytesToHexString(this.m_tagFilter_st.fdata);
            epcBankFlag = "";
        } else {
            if (accPwd.length() > 0) {
                lenFlag = "05";
            }
        }
        // Length example with no filter, password 12345678 and a 12-byte EPC: 4 + 2 + 2 + 8 + 24 =
        // 40 hex characters, so 14, with lenFlag 05.
        sb.append(String.format("%02X", new Object[]{Integer.valueOf((((((((tmout.length() + lenFlag.length()) + epcBankFlag.length()) + backward_196.length()) + fStart.length()) + fLen.length()) + fData.length()) + datatx.length()) / 2)}));
        sb.append("23");
        sb.append(tmout);
        sb.append(lenFlag);
        sb.append(epcBankFlag);
        sb.append(backward_196);
        sb.append(fStart);
        sb.append(fLen);
        sb.append(fData);
        sb.append(datatx);
        sb.append(this.mCrcModel.getCrcStr(HexUtil.toByteArray(sb.toString())));
        String resultCode = syncSendCommand(sb.toString());
        if (resultCode.equals(FAILED_STR) || resultCode.length() < 10) {
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        if (!resultCode.substring(6, 10).equals("0000")) {
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        return UHFReader.READER_STATE.OK_ERR;
    }

    public UHFReader.READER_STATE writeTagEpcExByAnt(int ant, byte[] epc, String accPwd) {
        return writeTagEpcEx(epc, accPwd);
    }

    /**
     * Returns false without touching settings when not connected.
     */
    public boolean restoreDefaultSettings() {
        if (!this.mConnected) {
            return false;
        }
        return doResetDefaultSettings();
    }

    /**
     * Null when not connected. The model comes from getUHFDeviceModel, so it is DEFAULT_MODULE if
     * nothing was read.
     */
    public ConnectionInfo getConnectionInfo() {
        if (!this.mConnected) {
            return null;
        }
        return ConnectionInfo.create(this.mBTAddress, 2, getUHFDeviceModel());
    }

    /**
     * When not connected, only the thread quit, the callback unregistration and the listener reset
     * run.
     */
    public void destroy() {
        Log.d(TAG, "Enter destroy...");
        if (this.mConnected) {
            stopTagInventory();
            disconnect();
        }
        // After quit, messages posted to mOperHandler are not delivered, so ready must run again
        // before another inventory.
        if (this.mReadingHandlerThread != null) {
            this.mReadingHandlerThread.quit();
        }
        if (this.mBleInterface != null) {
            this.mBleInterface.unRegisterStateChangeListener(this.mBLEStateChangeListener);
            this.mBleInterface.unRegisterDataCallback(this.mBLEDataCallback);
        }
        this.mOnUHFDeviceStateChangeListener = null;
    }

    /**
     * Builds module info from the model string, caches it in mUHFModuleInfo and returns it. It
     * returns null when not connected or on any exception.
     */
    public UHFModuleInfo loadModuleInfo() {
        if (!this.mConnected) {
            return null;
        }
        try {
            boolean exists = isDeviceAvailable();
            Log.d(TAG, "loadModuleInfo(), Silion device available : " + exists);
            if (exists) {
                String module = getUHFDeviceModel();
                UHFModuleInfo moduleinfo = new UHFModuleInfo();
                Map<String, String> modelMap = moduleinfo.getModuleMap();
                // Lookup order for moduleType: the module info's own map, then
                // UHFConstants.mModelNameMap, then the raw model string. A model of BU10 with no
                // entry in either map becomes moduleType BU10.
                if (modelMap == null || !modelMap.containsKey(module)) {
                    if (UHFConstants.mModelNameMap.containsKey(module)) {
                        moduleinfo.moduleType = UHFConstants.mModelNameMap.get(module);
                    } else {
                        moduleinfo.moduleType = module;
                    }
                } else {
                    moduleinfo.moduleType = modelMap.get(module);
                }
                Log.d(TAG, "loadModuleInfo(), UHF Silion Module type : " + moduleinfo.moduleType + ", origin model : " + module);
                this.mUHFModuleInfo = moduleinfo;
                return moduleinfo;
            }
            Log.d(TAG, "loadModuleInfo(), UHF Silion Module not exists. ");
            return null;
        } catch (Exception e) {
            Log.d(TAG, "loadModuleInfo(), LoadSilionInfo error .", e);
            return null;
        }
    }

    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
        this.mOnUHFDeviceStateChangeListener = listener;
    }

    public boolean isDeviceAvailable() {
        return isConnected();
    }

    /**
     * Returns the read model or DEFAULT_MODULE, storing the fallback so later calls and
     * getConnectionInfo agree. It returns null when not connected.
     */
    public String getUHFDeviceModel() {
        if (!this.mConnected) {
            return null;
        }
        String str = this.mUHFDeviceModel;
        if (str == null) {
            str = DEFAULT_MODULE;
        }
        this.mUHFDeviceModel = str;
        return str;
    }

    public UHFModuleInfo getUHFModuleInfo() {
        return this.mUHFModuleInfo;
    }

    /**
     * Answers BLE_STATE without a connection check. Other keys are read from the module or
     * computed, and defValue is returned when nothing overrides it. TEMPTURE is handled after the
     * first try block.
     */
    public String getParam(String paramKey, String paramName, String defValue) {
        if ("BLE_STATE".equals(paramKey) && "PARAM_BLE_STATE".equals(paramName)) {
            return String.valueOf(this.mConnected);
        }
        try {
            int[] intValues = null;
            // These keys start from -1. paramGet fills only POTL_GEN2_SESSION among them, so Q,
            // TARGET and the others come back as the text of [-1] when paramGet returns OK without
            // writing.
            if ("POTL_GEN2_SESSION".equals(paramKey) || "POTL_GEN2_Q".equals(paramKey) || "POTL_GEN2_TAGENCODING".equals(paramKey) || "POTL_GEN2_MAXEPCLEN".equals(paramKey) || "POTL_GEN2_BLF".equals(paramKey) || "POTL_GEN2_WRITEMODE".equals(paramKey) || "POTL_GEN2_TARGET".equals(paramKey) || "TAGDATA_UNIQUEBYANT".equals(paramKey) || "TAGDATA_UNIQUEBYEMDDATA".equals(paramKey) || "TAGDATA_RECORDHIGHESTRSSI".equals(paramKey) || "POTL_ISO180006B_BLF".equals(paramKey) || "POTL_GEN2_TARI".equals(paramKey)) {
                intValues = new int[]{-1};
            }
            // These keys start from 0. RF_MAXPOWER is filled with 3000; RF_MINPOWER and
            // READER_AVAILABLE_ANTPORTS reach paramGet's default branch and come back as [0].
            // TAG_SEARCH_MODE has no mapping in getMtrParamKey, so it keeps defValue.
            if ("RF_MAXPOWER".equals(paramKey) || "RF_MINPOWER".equals(paramKey) || "READER_AVAILABLE_ANTPORTS".equals(paramKey) || "TAG_SEARCH_MODE".equals(paramKey)) {
                intValues = new int[1];
            }
            // Only an OK_ERR load with a non-null string replaces defValue; a failed session read
            // keeps the caller's default.
            if (intValues != null && loadIntArrayParamsModule(paramKey, paramName, intValues) == UHFReader.READER_STATE.OK_ERR) {
                String intStr = UHFConstants.converToString(intValues);
                if (intStr != null) {
                    defValue = intStr;
                }
            }
            // The keys below each overwrite defValue outright, so a null from a loader replaces
            // the caller's default with null.
            if ("RF_ANTPOWER".equals(paramKey)) {
                defValue = load_PARAM_RF_ANTPOWER_Module();
            }
            if ("TAG_FILTER".equals(paramKey)) {
                defValue = load_PARAM_TAG_FILTER_Module();
            }
            if ("TAG_EMBEDEDDATA".equals(paramKey)) {
                defValue = load_PARAM_TAG_EMBEDEDDATA_Module();
            }
            if ("READER_CONN_ANTS".equals(paramKey)) {
                defValue = load_PARAM_READER_CONN_ANTS_Module();
            }
            if ("READER_IP".equals(paramKey)) {
                defValue = load_PARAM_READER_IP_Module();
            }
            if ("FREQUENCY_REGION".equals(paramKey)) {
                defValue = load_PARAM_FREQUENCY_REGION_Module();
            }
            if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
                defValue = load_PARAM_FREQUENCY_HOPTABLE_Module();
            }
            // One antenna is reported regardless of the module.
            if ("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(paramName)) {
                defValue = "1";
            }
            if ("REGION_CERTIFICATION".equals(paramKey)) {
                defValue = null;
            }
            // Reads the model characteristic again, which also refreshes mUHFDeviceModel.
            if ("MODULE_INFO".equals(paramKey)) {
                defValue = readDeviceInfo();
            }
            // Any key except TEMPTURE returns here. An exception above returns defValue as it
            // stood when the exception was thrown.
            if (!"TEMPTURE".equals(paramKey)) {
                return defValue;
            }
        } catch (Exception exp) {
            Log.w(TAG, "Get param failed, paramKey : " + paramKey + " , paramName : " + paramName, exp);
            return defValue;
        }
        try {
            int[] tempture = {0};
            // The temperature is the byte at hex positions 10..12 of the reply, parsed by
            // parseSignedHex. A failed read returns null, not defValue.
            Reader.READER_ERR er = paramGet(Reader.Mtr_Param.MTR_PARAM_RF_TEMPERATURE, tempture);
            if (er == Reader.READER_ERR.MT_OK_ERR) {
                return String.valueOf(tempture[0]);
            }
            Log.d(TAG, "Get tempture failed : " + er.toString());
            return null;
        } catch (Exception exp) {
            return defValue;
        }
    }

    /**
     * Refuses when not connected. Each key is tested by its own if, and at most one matches.
     * Unknown keys return INVALID_PARA, and an exception returns whatever state held when it was
     * thrown.
     */
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String paramValue) {
        if (!this.mConnected) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        // Factory restore power-cycles the module and does not return early, so paramKey is still
        // applied afterwards. If power-on fails, keys that go through paramSet then get
        // MT_UNKNOWN_READER_TYPE.
        if ("PARAM_RESTORE_FACTORY".equals(paramName)) {
            doPowerOff();
            this.mConnected = doPowerOn() == UHFReader.READER_STATE.OK_ERR;
        }
        UHFReader.READER_STATE state = UHFReader.READER_STATE.INVALID_PARA;
        try {
            if (paramKey.equals("POTL_GEN2_SESSION")) {
                // The value text is split on commas into ints; setIntArrayParam rejects a null or
                // empty result with CMD_FAILED_ERR.
                int[] pams = UHFConstants.convertToIntArray(paramValue, ",");
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, pams);
            }
            if (paramKey.equals("POTL_GEN2_Q")) {
                int[] pams2 = UHFConstants.convertToIntArray(paramValue, ",");
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q, pams2);
                Log.d(TAG, "set MTR_PARAM_POTL_GEN2_Q,value: " + Arrays.toString(pams2) + ",state: " + state.toString());
            }
            if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING, UHFConstants.convertToIntArray(paramValue, ","));
            }
            if (paramKey.equals("POTL_GEN2_MAXEPCLEN")) {
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN, UHFConstants.convertToIntArray(paramValue, ","));
            }
            if (paramKey.equals("RF_ANTPOWER")) {
                state = set_PARAM_RF_ANTPOWER(paramValue);
            }
            if (paramKey.equals("TAG_FILTER")) {
                state = set_PARAM_TAG_FILTER(paramName, paramValue);
            }
            if (paramKey.equals("TAG_EMBEDEDDATA")) {
                state = set_PARAM_TAG_EMBEDEDDATA(paramName, paramValue);
            }
            if (paramKey.equals("TAG_INVPOTL")) {
                state = set_PARAM_TAG_INVPOTL(paramName, paramValue);
            }
            if (paramKey.equals("READER_IS_CHK_ANT")) {
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT, UHFConstants.convertToIntArray(paramValue, ","));
            }
            if (paramKey.equals("FREQUENCY_REGION")) {
                state = set_FREQUENCY_REGION(paramName, paramValue);
            }
            if (paramKey.equals("FREQUENCY_HOPTABLE")) {
                state = set_FREQUENCY_HOPTABLE(paramName, paramValue);
            }
            if (paramKey.equals("POTL_GEN2_BLF")) {
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_BLF, UHFConstants.convertToIntArray(paramValue, ","));
            }
            if (paramKey.equals("POTL_GEN2_WRITEMODE")) {
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE, UHFConstants.convertToIntArray(paramValue, ","));
            }
            if (paramKey.equals("POTL_GEN2_TARGET")) {
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET, UHFConstants.convertToIntArray(paramValue, ","));
            }
            if (paramKey.equals("TAGDATA_UNIQUEBYANT")) {
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYANT, UHFConstants.convertToIntArray(paramValue, ","));
            }
            if (paramKey.equals("TAGDATA_UNIQUEBYEMDDATA")) {
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA, UHFConstants.convertToIntArray(paramValue, ","));
            }
            if (paramKey.equals("TAGDATA_RECORDHIGHESTRSSI")) {
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI, UHFConstants.convertToIntArray(paramValue, ","));
            }
            if (paramKey.equals("RF_HOPTIME")) {
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_RF_HOPTIME, UHFConstants.convertToIntArray(paramValue, ","));
            }
            if (paramKey.equals("RF_LBT_ENABLE")) {
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_RF_LBT_ENABLE, UHFConstants.convertToIntArray(paramValue, ","));
            }
            if (paramKey.equals("POTL_GEN2_TARI")) {
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARI, UHFConstants.convertToIntArray(paramValue, ","));
            }
            if (paramKey.equals("TAG_SEARCH_MODE")) {
                state = setIntArrayParam(paramKey, Reader.Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE, UHFConstants.convertToIntArray(paramValue, ","));
            }
            if (paramKey.equals("INV_QUICK_MODE")) {
                state = set_PARAM_INV_QUICK_MODE(paramName, paramValue);
            }
            if (paramKey.equals("FIRMWARE_UPDATE")) {
                // Synchronized on the adapter, the same monitor used by inventory start and stop
                // and by power-off.
                synchronized (this) {
                    state = doUpdateFirmware(paramValue);
                }
            }
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * Runs on the thread started by the BLE state listener, which turns the returned state into
     * state code 1 or 6. Any exception, including an interrupted sleep, yields
     * UNKNOWN_READER_TYPE.
     */
    private UHFReader.READER_STATE onBLEConnected() {
        try {
            Log.d(TAG, "onBLEConnected(),start init reader...");
            // Fixed 2000 ms pause before the first command to the module.
            Thread.sleep(2000);
            UHFReader.READER_STATE er = doPowerOn();
            Log.d(TAG, "onBLEConnected(),doPowerOn --> er: " + er.name());
            if (er == UHFReader.READER_STATE.OK_ERR) {
                // mConnected is set before doInitReaderParams because setParam and paramSet return
                // early while it is false.
                this.mConnected = checkConnected();
                er = doInitReaderParams();
            }
            Log.d(TAG, "onBLEConnected(),Connection complete, suc: " + this.mConnected);
            return er;
        } catch (Exception e) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
    }

    /**
     * Sends the fixed power-on frame and reports OK_ERR only for a reply of 10 or more characters
     * with status 0000.
     */
    private UHFReader.READER_STATE initReader() {
        if (this.mBleInterface == null) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        String resultCode = syncSendCommand("FF00031D0C");
        Log.d(TAG, "initReader(), Result: " + resultCode);
        if (FAILED_STR.equals(resultCode) || resultCode.length() < 10) {
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        if (!resultCode.substring(6, 10).equals("0000")) {
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        return UHFReader.READER_STATE.OK_ERR;
    }

    /**
     * Lets the settings service apply stored settings through this adapter, then reloads the tag
     * filter from the settings map. An exception from either step gives CMD_FAILED_ERR.
     */
    private UHFReader.READER_STATE doInitReaderParams() {
        Log.d(TAG, "Do init reader params...");
        try {
            this.mSettingsService.effectParams(this);
            initTagFilterData();
            return UHFReader.READER_STATE.OK_ERR;
        } catch (Exception exp) {
            Log.d(TAG, "Init uhf reader params failed.", exp);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * Reads TAG_FILTER as a JSON string with bank, fdata (hex), flen, startaddr and isInvert. All
     * values are parsed before any field is assigned, so a bad entry leaves the current filter
     * untouched. The bank is copied as is, without paramSet's 1-to-4 mapping, and a missing key
     * installs a fresh TagFilter_ST.
     */
    private void initTagFilterData() {
        if (this.mSettingsMap.containsKey("TAG_FILTER")) {
            String filterStr = (String) this.mSettingsMap.get("TAG_FILTER");
            try {
                JSONObject filterJson = new JSONObject(filterStr);
                int bank = filterJson.getInt("bank");
                byte[] fdatatx = HexUtil.toByteArray(filterJson.getString("fdata"));
                int flentx = filterJson.getInt("flen");
                int startaddrtx = filterJson.getInt("startaddr");
                int isInverttx = filterJson.getInt("isInvert");
                this.m_tagFilter_st.bank = bank;
                this.m_tagFilter_st.fdata = fdatatx;
                this.m_tagFilter_st.flen = flentx;
                this.m_tagFilter_st.startaddr = startaddrtx;
                this.m_tagFilter_st.isInvert = isInverttx;
            } catch (Exception e) {
            }
        } else {
            this.m_tagFilter_st = this.mSilionReader.new TagFilter_ST();
        }
    }

    /**
     * Probes the module with the power-on frame after resetting model and module info. On success,
     * both are set to DEFAULT_MODULE.
     */
    private boolean checkDeviceAvailable() {
        Log.d(TAG, "----------checkDeviceAvailable------------");
        this.mUHFModuleInfo = null;
        this.mUHFDeviceModel = null;
        int count = 0;
        String resultCode = FAILED_STR;
        while (true) {
            try {
                Log.d(TAG, "checkDeviceAvailable,Send cmd: " + "FF00031D0C");
                resultCode = syncSendCommand("FF00031D0C");
                Log.d(TAG, "checkDeviceAvailable,Cmd return value: " + resultCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Retry trace: failures at count 0, 1 and 2 each sleep 500 ms and count up. The fourth
            // failure finds count 3 and returns false, so at most four probes run.
            if (TextUtils.isEmpty(resultCode) || resultCode.length() < 10 || FAILED_STR.equals(resultCode) || !resultCode.substring(6, 10).equals("0000")) {
                Log.d(TAG, "checkDeviceAvailable,Check BLE UHF failed, result: " + resultCode);
                if (count > 2) {
                    return false;
                }
                count++;
                try {
                    Thread.sleep(500);
                } catch (Exception e2) {
                }
            } else {
                Log.d(TAG, "Check BLE UHF success, result: " + resultCode);
                this.mUHFDeviceModel = DEFAULT_MODULE;
                this.mUHFModuleInfo = new UHFModuleInfo();
                this.mUHFModuleInfo.moduleType = mUHFDeviceModel;
                return true;
            }
        }
    }

    /**
     * Stops polling before power-off so no pass reschedules during teardown, and clears caches
     * last so no stale frame survives into the next connection. It returns the power-off result
     * even if the BLE disconnect reports failure.
     */
    private UHFReader.READER_STATE doDisconnect() {
        doStopReading();
        UHFReader.READER_STATE state = doPowerOff();
        Log.d(TAG, "doDisconnect(),Do power off er: " + state.name());
        boolean suc = this.mBleInterface.disconnectBLE();
        Log.d(TAG, "doDisconnect(),disconnect BLE suc: " + suc);
        Log.d(TAG, "doDisconnect(),Complete : " + suc);
        this.mConnected = false;
        clearCaches();
        return state;
    }

    /**
     * Power-on is the same fixed frame and status check as initReader.
     */
    private UHFReader.READER_STATE doPowerOn() {
        Log.d(TAG, "Enter doPowerOn...");
        return initReader();
    }

    /**
     * Sets normal inventory timing: it reads INV_TIME_OUT and INV_INTERVAL (default 50 each),
     * clamps them and sends them in a 7EFE frame. It returns MT_OK_ERR whatever the reply, and
     * also when the BLE operator is missing.
     */
    public Reader.READER_ERR setInvNormalMode() {
        if (this.mBleInterface == null) {
            return Reader.READER_ERR.MT_OK_ERR;
        }
        long timeOut = this.mSettingsService.getLongParamValue("INV_TIME_OUT", "PARAM_INV_TIME_OUT", 50L);
        long interval = this.mSettingsService.getLongParamValue("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", 50L);
        // The timeout is clamped to 20..100 and the interval to 0..100, so a timeout of 150 and an
        // interval of -5 become 0064 and 0000.
        if (timeOut > 100) {
            timeOut = 100;
        }
        if (timeOut < 20) {
            timeOut = 20;
        }
        if (interval > 100) {
            interval = 100;
        }
        if (interval < 0) {
            interval = 0;
        }
        String timeOutStr = String.format("%04X", new Object[]{Long.valueOf(timeOut)});
        String intervalStr = String.format("%04X", new Object[]{Long.valueOf(interval)});
        // Inner FF frame with its own CRC; its byte length is written in front of it below.
        String result = "FF0522000000" + timeOutStr;
        String result2 = result + this.mCrcModel.getCrcStr(HexUtil.toByteArray(result));
        // Body: a fixed prefix, the interval, the inner frame's byte length and the inner frame,
        // then 08, the byte length of the 16-character fixed frame after it.
        String finalCommand = ("303200" + intervalStr + String.format("%02X", new Object[]{Integer.valueOf(result2.length() / 2)}) + result2 + String.format("%02X", new Object[]{8}) + "FF032900BF004B22");
        // The outer length is the body's byte count in four hex digits; a body of 50 hex
        // characters would give 0019.
        String finalCommand2 = "7EFE" + String.format("%04X", new Object[]{Integer.valueOf(finalCommand.length() / 2)}) + finalCommand;
        Log.d(TAG, "setInvNormalMode(),command: " + finalCommand2 + ", return result: " + syncSendCommand(finalCommand2));
        return Reader.READER_ERR.MT_OK_ERR;
    }

    /**
     * Sends a fixed quick-mode frame. Each of its two fixed inner frames is preceded by its own
     * byte length, and the whole body by a four-digit length after 7EFE. The reply is only logged.
     */
    public Reader.READER_ERR setInvQuickMode() {
        if (this.mBleInterface == null) {
            return Reader.READER_ERR.MT_UNKNOWN_READER_TYPE;
        }
        String result = "303100" + String.format("%02X", new Object[]{Integer.valueOf("FF13AA4D6F64756C6574656368AA48000300800378BBDBEC".length() / 2)}) + "FF13AA4D6F64756C6574656368AA48000300800378BBDBEC" + String.format("%02X", new Object[]{Integer.valueOf("FF0EAA4D6F64756C6574656368AA49F3BB0391".length() / 2)}) + "FF0EAA4D6F64756C6574656368AA49F3BB0391";
        String result2 = "7EFE" + String.format("%04X", new Object[]{Integer.valueOf(result.length() / 2)}) + result;
        Log.d(TAG, "setInvQuickMode(),command: " + result2 + ", return result: " + syncSendCommand(result2));
        return Reader.READER_ERR.MT_OK_ERR;
    }

    /**
     * Sends the power-off frame under the adapter monitor and reports OK_ERR whatever the reply
     * says.
     */
    private UHFReader.READER_STATE doPowerOff() {
        synchronized (this) {
            try {
                Log.d(TAG, "doPowerOff, the resultcode is " + syncSendCommand("FF00FC0130"));
                this.mConnected = false;
                return UHFReader.READER_STATE.OK_ERR;
            } catch (Exception exp) {
                Log.d(TAG, "Do disconnect failed.", exp);
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
            }
        }
    }

    /**
     * Broadcasts the given state string under EXTRA_BLE.
     */
    private void sendBLEState(String state) {
        Log.d(TAG, "sendBLEState(),state: " + state);
        Intent i = new Intent("elmeno.intent.action.ble.state.ACTION_RESULT");
        i.putExtra(EXTRA_BLE, state);
        this.mContext.sendBroadcast(i);
    }

    /**
     * Records the state and tells the listener. For states 1, 2 and 6 (connected, disconnected,
     * connect fail) it also wakes any thread waiting in connect.
     */
    private void sendUHFState(int state) {
        this.mCurState = state;
        Log.d(TAG, "sendUHFState(), mCurState: " + getStateName(this.mCurState));
        // Read into a local so that destroy clearing the field between the null check and the call
        // cannot raise a NullPointerException.
        IOnUHFDeviceStateChangeListener listener = this.mOnUHFDeviceStateChangeListener;
        if (listener != null) {
            listener.onUHFStateChanged(this, state);
        }
        if (state == 1 || state == 2 || state == 6) {
            synchronized (this.mConnectLockObj) {
                this.mConnectLockObj.notifyAll();
            }
        }
    }

    /**
     * Names used for logging only; the codes match those passed to sendUHFState by the BLE state
     * listener.
     */
    private String getStateName(int state) {
        switch (state) {
            case 1:
                return "UHF_STATE_CONNECTED";
            case 2:
                return "UHF_STATE_DISCONNECTED";
            case 3:
                return "UHF_STATE_CONNECTING";
            case 4:
                return "UHF_STATE_START_INVENTORY";
            case 5:
                return "UHF_STATE_STOP_INVENTORY";
            case 6:
                return "UHF_STATE_CONNECT_FAIL";
            default:
                return "UHF_STATE_NONE";
        }
    }

    /**
     * Sends the fixed start frame; the reply is logged, not checked.
     */
    public Reader.READER_ERR doStartTagInventory() {
        Log.d(TAG, "Enter doStartTagInventory...");
        if (this.mBleInterface == null) {
            return Reader.READER_ERR.MT_CMD_FAILED_ERR;
        }
        Log.d(TAG, "doStartTagInventory, result: " + syncSendCommand("7EFE00023131"));
        return Reader.READER_ERR.MT_OK_ERR;
    }

    /**
     * True only when INV_QUICK_MODE is stored as the Integer 1; a stored value of another type
     * throws ClassCastException.
     */
    private boolean isQuickMode() {
        Object obj = this.mSettingsMap.get("INV_QUICK_MODE");
        return (obj != null ? ((Integer) obj).intValue() : 0) == 1;
    }

    /**
     * One poll pass, run on mReadingHandlerThread. It drains cached frames into tags and sends
     * them, broadcasts IMU data on some passes, then posts the next pass after INV_INTERVAL ms
     * unless stopped.
     */
    private void doStartReading() {
        synchronized (this.mReadTagLockObj) {
            Log.d(TAG, "Enter doStartReading()..");
            this.mReadCount++;
            try {
                // Only the first pass after a stop records the time, so every batch of one
                // inventory carries the same start time.
                if (this.mStartReadTime == 0) {
                    this.mStartReadTime = System.currentTimeMillis();
                }
                int[] icount = {0};
                // getInvTagCount decodes cached frames into mIvnTagList and counts them, and the
                // loop then takes that many tags through GetNextTag. With nothing cached it
                // returns failure, and the pass waits instead.
                if (getInvTagCount(icount) == Reader.READER_ERR.MT_OK_ERR) {
                    int cachedTagCount = icount[0];
                    if (cachedTagCount > 0) {
                        Log.d(TAG, "doStartReading(),the tag count is " + cachedTagCount);
                        Reader.TAGINFO[] tfs = new Reader.TAGINFO[cachedTagCount];
                        Log.d(TAG, "============================================================");
                        for (int i = 0; i < cachedTagCount; i++) {
                            Reader.TAGINFO xg_tminfo = this.mSilionReader.new TAGINFO();
                            GetNextTag(xg_tminfo);
                            tfs[i] = xg_tminfo;
                            Log.d(TAG, "doStartReading(), the tfs is null: " + (xg_tminfo == null));
                        }
                        Log.d(TAG, "doStartReading(), tag info size: " + cachedTagCount);
                        sendResult(tfs);
                    }
                } else {
                    Log.d(TAG, "doStartReading(),No tags cached, waitting...");
                    // Waits up to 1000 ms, releasing the lock so onDataChange can notify when a
                    // notification arrives. The pass then ends without reading, and the next pass
                    // picks the data up.
                    this.mReadTagLockObj.wait(1000);
                    Log.d(TAG, "doStartReading(),No tags cached, waitting end.");
                }
            } catch (Exception exp) {
                Log.w(TAG, "Start reading failed.", exp);
            }
        }
        // getImuData drains up to 20 IMU entries on every pass, but only passes where mReadCount %
        // 4 is 1 broadcast them: passes 1, 5, 9 and so on.
        String imuData = getImuData();
        if (this.mReadCount % 4 == 1) {
            sendIMURel(imuData);
        }
        // After pass 101 the count returns to 0, so the next pass is 1 again and broadcasts.
        if (this.mReadCount > 100) {
            this.mReadCount = 0;
        }
        long interval = this.mSettingsService.getLongParamValue("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", 50);
        Log.d(TAG, "doStartReading(),force stop: " + this.mForceStoped);
        // Reschedules only while no stop was requested. The default interval is 50 ms, and
        // set_PARAM_INV_QUICK_MODE asks the settings service to set it to 0.
        if (!this.mForceStoped) {
            this.mOperHandler.sendEmptyMessageDelayed(1, interval);
        }
    }

    /**
     * Sets mForceStoped first, so a pass that is running or already queued does not post another
     * one. It then sends the stop frame and resets the run counters.
     */
    private void doStopReading() {
        synchronized (this) {
            Log.d(TAG, "Enter doStopReading...");
            this.mForceStoped = true;
            UHFReader.READER_STATE state2 = stopBLEReading();
            if (state2 != UHFReader.READER_STATE.OK_ERR) {
                state2 = stopBLEReading();
            }
            // Zeroing mStartReadTime lets the next inventory record a fresh start time.
            this.mStartReadTime = 0;
            this.mReadCount = 0;
            this.mReadingState = ReadingState.IDLE;
            Log.d(TAG, "doStopReading, Do stop reading complete,state : " + state2.name());
        }
    }

    /**
     * Sends the fixed stop frame; the reply is only logged and OK_ERR is returned.
     */
    public UHFReader.READER_STATE stopBLEReading() {
        if (this.mBleInterface == null) {
            return UHFReader.READER_STATE.OK_ERR;
        }
        Log.d(TAG, "stopBLEReading, the resultcode is " + syncSendCommand("7EFE00023130"));
        return UHFReader.READER_STATE.OK_ERR;
    }

    /**
     * Copies the head of mIvnTagList into ti field by field and removes it. Fields not copied,
     * such as EmbededData and Phase, keep ti's own values. On an empty list it returns
     * MT_CMD_FAILED_ERR and leaves ti unchanged.
     */
    public Reader.READER_ERR GetNextTag(Reader.TAGINFO ti) {
        Log.d(TAG, "get next tag ");
        if (this.mIvnTagList.size() > 0) {
            Reader.TAGINFO taginfo = this.mIvnTagList.poll();
            ti.ReadCnt = taginfo.ReadCnt;
            ti.RSSI = taginfo.RSSI;
            ti.AntennaID = taginfo.AntennaID;
            ti.Frequency = taginfo.Frequency;
            ti.TimeStamp = taginfo.TimeStamp;
            ti.Res = taginfo.Res;
            ti.PC = taginfo.PC;
            ti.EpcId = taginfo.EpcId;
            ti.Epclen = taginfo.Epclen;
            ti.CRC = taginfo.CRC;
            Log.d(TAG, "TI is null " + (ti == null));
            return Reader.READER_ERR.MT_OK_ERR;
        }
        return Reader.READER_ERR.MT_CMD_FAILED_ERR;
    }

    /**
     * Unboxes PARAM_OPERATE_ANTS from the settings map. A missing entry throws
     * NullPointerException and a non-Integer throws ClassCastException.
     */
    private int getOperateAnt() {
        return ((Integer) this.mSettingsMap.get("PARAM_OPERATE_ANTS")).intValue();
    }

    /**
     * Power-cycles around clearing saved settings: power off when connected, clear, wait 500 ms,
     * power on and set mConnected from the result. It returns true when the final state is OK_ERR;
     * any exception gives false.
     */
    private boolean doResetDefaultSettings() {
        UHFReader.READER_STATE state;
        try {
            boolean hasConnect = this.mConnected;
            if (hasConnect) {
                state = doPowerOff();
            } else {
                state = UHFReader.READER_STATE.OK_ERR;
            }
            if (state == UHFReader.READER_STATE.OK_ERR) {
                // Power is restored only when the module was connected at the start and the saved
                // settings were cleared.
                if (this.mSettingsService.clearSavedUHFSettings() && hasConnect) {
                    Thread.sleep(500);
                    state = doPowerOn();
                    this.mConnected = state == UHFReader.READER_STATE.OK_ERR;
                    if (state != UHFReader.READER_STATE.OK_ERR) {
                        state = UHFReader.READER_STATE.CMD_FAILED_ERR;
                    }
                }
                Log.d(TAG, "Reset default settings complete.");
                if (state == UHFReader.READER_STATE.OK_ERR) {
                    return true;
                }
                return false;
            }
        } catch (Exception exp) {
            Log.w(TAG, "Do reset default settings failed.", exp);
        }
        return false;
    }

    /**
     * Connected means the model characteristic could be read.
     */
    private boolean checkConnected() {
        String fm = readDeviceInfo();
        return fm != null;
    }

    /**
     * Reads the model characteristic synchronously. A non-null value is stored in mUHFDeviceModel
     * and returned; otherwise it returns null.
     */
    private String readDeviceInfo() {
        Log.d(TAG, "Enter readDeviceInfo()....");
        byte[] value = this.mBleInterface.syncReadData(NewlandUUIDS.DEVICE_INFORMATION_UUID, NewlandUUIDS.DEVICE_INFORMATION_MODEL_UUID, -1L);
        String module = null;
        if (value != null) {
            // Bytes are turned into text with the platform default charset.
            String module2 = new String(value);
            this.mUHFDeviceModel = module2;
            module = module2;
        }
        Log.d(TAG, "Read device information: " + module);
        return module;
    }

    // Raw Silion commands (starting with "FF") are wrapped into a Newland frame: "7EFF" + byte length + command.
    private String ifNeedChangeToNewlandCommand(String command) {
        // Example: FF00031D0C is 10 hex characters, 5 bytes, so it goes out as 7EFF0005FF00031D0C.
        return command.startsWith(SILION_COMMAND_HEADER) ? "7EFF" + String.format("%04X", new Object[]{Integer.valueOf(command.length() / 2)}) + command : command;
    }

    /**
     * Sends one frame and returns the reply as uppercase hex. It returns the lowercase failed
     * sentinel on a command-code mismatch, an empty string when nothing or an error came back, or
     * null when the decoder yields null.
     */
    private String syncSendCommand(String command) {
        String wrappedCommand = ifNeedChangeToNewlandCommand(command);
        // Command code 29 gets a 100 ms timeout and everything else 2000 ms. In a 7EFE frame,
        // positions 4..6 hold the high length byte, such as 00 in 7EFE00023131, so those frames
        // get 2000 ms.
        int timeout = command.substring(4, 6).equals("29") ? 100 : 2000;
        String resultStr;
        try {
            Log.d(TAG, "syncSendCommand(), faecommand: " + command + ", wrappedcommand: " + wrappedCommand + ",timeout: " + timeout + "ms");
            byte[] data = HexUtil.toByteArray(wrappedCommand);
            // Synchronous write to the UART TX characteristic; the returned bytes, or null, are
            // decoded below.
            byte[] result = this.mBleInterface.syncWriteData(NewlandUUIDS.UART_SERVICE_UUID, NewlandUUIDS.UART_TX_CHARACTERISTIC_UUID, data, timeout);
            Log.d(TAG, "syncSendCommand(), result: " + HexUtil.bytesToHexString(result));
            if (result != null) {
                resultStr = NewlandBLEOperator.decodePackageData(HexUtil.bytesToHexString(result));
                Log.d(TAG, "syncSendCommand(), result after decodePackage: " + resultStr);
                if (resultStr != null && resultStr.length() >= 6) {
                    // When the decoded text has FF at 4..6, its first four characters are dropped,
                    // so that FF now starts the string.
                    if (resultStr.substring(4, 6).equals("FF")) {
                        resultStr = resultStr.substring(4);
                    }
                    // A reply whose code at 4..6 is 22 is replaced by a fixed string whose status
                    // at 6..10 is 0000.
                    if (resultStr.substring(4, 6).equals("22")) {
                        resultStr = "FF0422000004000002B76E";
                    }
                }
            } else {
                // A null write result becomes an empty string, which callers' length checks
                // reject.
                resultStr = "";
            }
        } catch (Exception e) {
            return "";
        }
        try {
            Log.d(TAG, "syncSendCommand, final resultStr: " + resultStr);
            // The echo check applies only to replies starting with FF; other replies are returned
            // as they are, upper-cased.
            if (resultStr.startsWith("FF")) {
                // The response must echo the command code that was sent.
                String sentCode = command.length() >= 6 ? command.substring(4, 6) : "";
                String resultCode = resultStr.length() >= 6 ? resultStr.substring(4, 6) : "";
                if ("".equals(resultCode) || !resultCode.equals(sentCode)) {
                    // Returned before the final upper-casing, so it stays lowercase.
                    return FAILED_STR;
                }
            }
        } catch (Exception e) {
        }
        // Upper-casing lets callers compare against uppercase literals such as 0000 and FF.
        return resultStr == null ? null : resultStr.toUpperCase();
    }

    /**
     * Converts up to 20 queued IMU entries into text, with six comma-separated values per entry
     * and entries joined by |. It returns null when the queue is empty.
     */
    public String getImuData() {
        if (this.mImuDataList.size() > 0) {
            StringBuilder sb = new StringBuilder("");
            int k = 0;
            while (k < 20 && this.mImuDataList.size() != 0) {
                String string = this.mImuDataList.poll();
                // Entries shorter than 24 hex characters are dropped but still count toward the
                // 20.
                if (string.length() >= 24) {
                    String message = "";
                    int i = 0;
                    // i runs 0, 4, 8, 12, 16, 20, giving six four-character fields parsed by
                    // parseSignedHex.
                    while (i <= 20) {
                        if (i <= 8) {
                            // First three fields: raw / 32767 * 16 * 9.8. Raw 7FFF reads as 32767,
                            // giving 1.0 * 156.8, formatted as 156.80000000.
                            double value = ((double) HexUtil.parseSignedHex(string.substring(i, i + 4), 65535)) * 1.0d / 32767.0d;
                            message = message + String.format("%.8f", new Object[]{Double.valueOf(value * 16.0d * 9.8d)});
                        } else {
                            // Last three fields: raw / 32767 * 2000. Raw 4000 reads as 16384,
                            // giving about 1000.0305.
                            double value2 = ((double) HexUtil.parseSignedHex(string.substring(i, i + 4), 65535)) * 1.0d / 32767.0d;
                            message = message + String.format("%.8f", new Object[]{Double.valueOf(value2 * 2000.0d)});
                        }
                        message = message + ",";
                        i += 4;
                    }
                    Log.d(TAG, "the parse imu is " + message);
                    // The trailing comma is removed before the entry is appended.
                    if (message.length() > 1) {
                        sb.append(message.substring(0, message.length() - 1));
                        if (k != 19) {
                            sb.append("|");
                        }
                    }
                }
                k++;
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Takes one batch per call: up to 15 UHF frames when any are queued, otherwise up to 10 IMU
     * entries, never both, joined by semicolons. It returns an empty string when both queues are
     * empty.
     */
    public String getCachedData() {
        StringBuilder sb = new StringBuilder("");
        if (this.mUhfList.size() > 0) {
            for (int i2 = 0; i2 < 15; i2++) {
                String total = this.mUhfList.poll();
                if (total != null) {
                    sb.append(total);
                    sb.append(";");
                }
            }
        } else {
            for (int i3 = 0; i3 < 10; i3++) {
                String total2 = this.mImuList.poll();
                if (total2 != null) {
                    sb.append(total2);
                    sb.append(";");
                }
            }
        }
        String totalStr = sb.toString();
        if (totalStr.length() > 0) {
            return totalStr.substring(0, totalStr.length() - 1);
        }
        return "";
    }

    /**
     * Decodes the batch from getCachedData and adds the number of tags queued to icount[0]; it
     * does not reset icount. It returns MT_CMD_FAILED_ERR only for an empty batch, and MT_OK_ERR
     * with icount untouched when the operator is missing.
     */
    public Reader.READER_ERR getInvTagCount(int[] icount) {
        if (this.mBleInterface == null) {
            return Reader.READER_ERR.MT_OK_ERR;
        }
        String result = getCachedData();
        Log.d(TAG, "getInvTagCount(), result cache: " + result);
        if (result == null || "".equals(result)) {
            return Reader.READER_ERR.MT_CMD_FAILED_ERR;
        }
        Log.d(TAG, "getInvTagCount(), uhf string: " + result);
        String[] uhfStr = result.split(";");
        if (uhfStr.length < 1) {
            return Reader.READER_ERR.MT_CMD_FAILED_ERR;
        }
        // The frame type comes from positions 4..6 of the first entry only. 29 goes to
        // decodeCommon, AA to decodeQuickTag, and anything else, such as an IMU batch, to
        // mImuDataList.
        String stype = uhfStr[0].substring(4, 6);
        if ("29".equals(stype)) {
            for (String data : uhfStr) {
                decodeCommon(data, icount);
            }
        } else if ("AA".equals(stype)) {
            for (String data2 : uhfStr) {
                decodeQuickTag(data2, icount);
            }
        } else {
            for (String data3 : uhfStr) {
                this.mImuDataList.add(data3);
            }
        }
        Log.d(TAG, "getInvTagCount(), tag list size is " + this.mIvnTagList.size());
        return Reader.READER_ERR.MT_OK_ERR;
    }

    /**
     * Splits one decoded notification into frames on mUhfList; it handles either a single frame or
     * a block of length-prefixed frames. Text shorter than 10 characters is ignored.
     */
    private void solveUhfData(String data) {
        if (data.length() < 10) {
            return;
        }
        Log.d(TAG, "solveUhfData(),UHF received data [" + data.substring(0, 6) + "]");
        // Single frame: code 29 or AA at 8..10. The first four characters are removed, which
        // leaves the code at 4..6, where getInvTagCount looks for it.
        if (data.substring(8, 10).equals("29") || data.substring(8, 10).equals("AA")) {
            this.mUhfList.add(data.substring(4));
        } else if (data.substring(8, 10).equals("FF") && data.length() >= 14 && ("AA".equals(data.substring(12, 14)) || "29".equals(data.substring(12, 14)))) {
            // Packed block: FF at 8..10 and code AA or 29 at 12..14, with the first frame starting
            // at 8 after a four-character length.
            try {
                // total is the walk length in hex characters: the leading byte count times 2,
                // minus one four-character prefix. Example: 0007 + 0005 + a 10-character frame
                // gives total 10. The frame at 8..18 is taken and k reaches 10, which ends the
                // walk.
                int total = (Integer.parseInt(data.substring(0, 4), 16) * 2) - 4;
                int k = 0;
                int l = 4;
                while (k < total) {
                    // Stops when the text runs out before the next length prefix; frames already
                    // split off stay queued.
                    if (data.length() < l + 4) {
                        return;
                    }
                    int index = Integer.parseInt(data.substring(l, l + 4), 16);
                    String sub = data.substring(l + 4, l + 4 + (index * 2));
                    Log.d(TAG, "solveUhfData(),the sub string is " + sub);
                    this.mUhfList.add(sub);
                    // k counts only frame characters, while l also skips each four-character
                    // prefix.
                    k += index * 2;
                    l += (index * 2) + 4;
                }
            } catch (Exception e) {
                Log.w(TAG, "solveUhfData(),failed.", e);
            }
        }
    }

    /**
     * Keeps everything after the first 16 characters; text of 16 characters or fewer is ignored.
     */
    private void solveImuData(String data) {
        if (data.length() <= 16) {
            return;
        }
        this.mImuList.add(data.substring(16));
    }

    /**
     * Decodes a code-29 reply into TAGINFO entries on mIvnTagList and adds one to icount[0] per
     * entry. A reply with a non-zero status adds nothing.
     */
    private void decodeCommon(String msg, int[] icount) {
        int msgHexLen = msg.length();
        if (msg.substring(6, 10).equals("0000")) {
            // Tag records run from position 18 to the end minus the four-character CRC; the byte
            // at 16..18 is read as a record count below.
            String total = msg.substring(18, msgHexLen - 4);
            Log.d(TAG, "decodeCommon(),the total info is " + total);
            // A record area of 4 characters or fewer, or a count byte of 0, still queues one blank
            // TAGINFO and counts it.
            if (total == null || total.length() <= 4) {
                icount[0] = icount[0] + 1;
                this.mIvnTagList.add(this.mSilionReader.new TAGINFO());
            } else if (Integer.parseInt(msg.substring(16, 18), 16) == 0) {
                icount[0] = icount[0] + 1;
                this.mIvnTagList.add(this.mSilionReader.new TAGINFO());
            } else {
                int total_length = total.length();
                int recordLen;
                // Each record holds read count at 0..2, RSSI at 2..4, frequency at 6..12,
                // timestamp at 12..20, Res at 20..24, EPC bit length at 28..32, PC at 32..36, then
                // EPC and CRC. Characters 4..6 and 24..28 are skipped, and the antenna is set to 1
                // for every record.
                for (int k = 0; k < total_length; k += recordLen) {
                    Reader.TAGINFO xg_tminfo = this.mSilionReader.new TAGINFO();
                    xg_tminfo.ReadCnt = HexUtil.hexStr2int(total.substring(k, k + 2));
                    xg_tminfo.RSSI = HexUtil.parseSignedHex(total.substring(k + 2, k + 4), 255);
                    xg_tminfo.AntennaID = 1;
                    xg_tminfo.Frequency = HexUtil.hexStr2int(total.substring(k + 6, k + 12));
                    xg_tminfo.TimeStamp = HexUtil.hexStr2int(total.substring(k + 12, k + 20));
                    xg_tminfo.Res = HexUtil.toByteArray(total.substring(k + 20, k + 24));
                    // EPC length is given in bits; convert to hex characters
                    recordLen = (HexUtil.hexStr2int(total.substring(k + 28, k + 32)) / 8) * 2;
                    xg_tminfo.PC = HexUtil.toByteArray(total.substring(k + 32, k + 36));
                    // The bit length covers PC, EPC and CRC. Example at k = 0: 0080 is 128 bits,
                    // so recordLen is 32; the EPC is 36..60 (12 bytes) and the CRC is 60..64.
                    int epcEnd = recordLen - 8 + (k + 36);
                    xg_tminfo.EpcId = HexUtil.toByteArray(total.substring(k + 36, epcEnd));
                    xg_tminfo.Epclen = xg_tminfo.EpcId == null ? 0 : (short) xg_tminfo.EpcId.length;
                    xg_tminfo.CRC = HexUtil.toByteArray(total.substring(epcEnd, epcEnd + 4));
                    this.mIvnTagList.add(xg_tminfo);
                    icount[0] = icount[0] + 1;
                    // Adds the 32 characters before the PC, so in that example the next record
                    // starts at 32 + 32 = 64.
                    recordLen += 32;
                }
            }
        }
    }

    /**
     * Decodes an AA reply holding one tag into mIvnTagList and adds one to icount[0]; a non-zero
     * status adds nothing.
     */
    private void decodeQuickTag(String msg, int[] icount) {
        int msgHexLen = msg.length();
        if (msg.substring(6, 10).equals("0000")) {
            String total = msg.substring(14, msgHexLen - 4);
            if (total != null && total.length() > 4) {
                Log.d(TAG, "decodeQuickTag(),the total info is " + total);
                Reader.TAGINFO xg_tminfo = this.mSilionReader.new TAGINFO();
                xg_tminfo.ReadCnt = HexUtil.hexStr2int(total.substring(0, 2));
                xg_tminfo.RSSI = HexUtil.parseSignedHex(total.substring(2, 4), 255);
                xg_tminfo.AntennaID = 1;
                // The byte at 4..6, doubled, is the hex length of the span from position 6 through
                // the CRC. Example: 10 gives pclen 32, so the PC is 6..10, the EPC 10..34 (12
                // bytes) and the CRC 34..38.
                int pclen = HexUtil.hexStr2int(total.substring(4, 6)) << 1;
                xg_tminfo.PC = HexUtil.toByteArray(total.substring(6, 10));
                xg_tminfo.EpcId = HexUtil.toByteArray(total.substring(10, pclen + 2));
                xg_tminfo.Epclen = (short) xg_tminfo.EpcId.length;
                xg_tminfo.CRC = HexUtil.toByteArray(total.substring(pclen + 2, pclen + 6));
                this.mIvnTagList.add(xg_tminfo);
                Log.d(TAG, "decodeQuickTag(),tag list size is " + this.mIvnTagList.size());
                icount[0] = icount[0] + 1;
                return;
            }
            // A short payload queues a blank TAGINFO and counts it, so the read loop hands on a
            // tag with no EPC.
            this.mIvnTagList.add(this.mSilionReader.new TAGINFO());
            icount[0] = icount[0] + 1;
        }
    }

    /**
     * Broadcasts non-empty IMU text under extra_imu_data; null or empty text is dropped.
     */
    private void sendIMURel(String data) {
        if (!(data == null || "".equals(data))) {
            Intent i = new Intent("elmeno.intent.action.imu.ACTION_RESULT");
            i.putExtra("extra_imu_data", data);
            this.mContext.sendBroadcast(i);
        }
    }

    /**
     * Empties all four queues. It runs on start and on disconnect, so no stale frame, tag or IMU
     * entry crosses runs.
     */
    private void clearCaches() {
        this.mImuList.clear();
        this.mIvnTagList.clear();
        this.mImuDataList.clear();
        this.mUhfList.clear();
    }

    /**
     * Converts tags to TagInfo and hands them, with the start time, to the result sender; a null
     * or empty array sends nothing.
     */
    private void sendResult(Reader.TAGINFO[] r_tfs) {
        if (r_tfs != null && r_tfs.length != 0) {
            Log.d(TAG, "sendResult(),the len of tag " + r_tfs.length);
            int finalLen = 0;
            for (Reader.TAGINFO xg_taginfo : r_tfs) {
                if (xg_taginfo != null) {
                    finalLen++;
                }
            }
            Log.d(TAG, "sendResult(),the final tag count " + finalLen);
            // Keeps the first finalLen entries. doStartReading never puts null in the array, so
            // nothing is lost on that path.
            Reader.TAGINFO[] r_tfs2 = Arrays.copyOf(r_tfs, finalLen);
            TagInfo[] tags = new TagInfo[r_tfs2.length];
            for (int i = 0; i < finalLen; i++) {
                Reader.TAGINFO xg_taginfo2 = r_tfs2[i];
                if (xg_taginfo2 != null) {
                    try {
                        // Each tag is marked Gen2 before conversion. A conversion exception leaves
                        // that slot of tags null, and the others still go out.
                        xg_taginfo2.protocol = Reader.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2;
                        tags[i] = new TagInfo(xg_taginfo2.AntennaID, xg_taginfo2.Frequency, xg_taginfo2.TimeStamp, xg_taginfo2.EmbededDatalen, xg_taginfo2.EmbededData, xg_taginfo2.Res, xg_taginfo2.Epclen, xg_taginfo2.PC, xg_taginfo2.CRC, xg_taginfo2.EpcId, xg_taginfo2.Phase, TagInfo.SL_TagProtocol.valueOf(xg_taginfo2.protocol.value()), xg_taginfo2.ReadCnt, xg_taginfo2.RSSI);
                    } catch (Exception e) {
                        Log.w(TAG, "sendResult(),Parse taginfo failed.", e);
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putLong("extra_start_reading_time", this.mStartReadTime);
            this.mResultSender.sendResult(tags, bundle);
        }
    }

    /**
     * Sends an int-array parameter through paramSet, which uses only ints[0]. On MT_OK_ERR the
     * whole array is recorded in mSettingsMap under paramKey.
     */
    private UHFReader.READER_STATE setIntArrayParam(String paramKey, Reader.Mtr_Param key, int[] ints) {
        try {
            if (ints == null || ints.length <= 0) {
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
            }
            Reader.READER_ERR er = paramSet(key, ints);
            if (er == Reader.READER_ERR.MT_OK_ERR) {
                this.mSettingsMap.put(paramKey, ints);
            }
            return UHFReader.READER_STATE.valueOf(er.value());
        } catch (Exception e) {
            e.printStackTrace();
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * Reads a parameter into paramValues, whose type depends on key: int[] for session, max power
     * and temperature; AntPowerConf; Region_Conf[]; or HoptableData_ST. Keys with no case return
     * MT_OK_ERR and leave paramValues untouched.
     */
    public Reader.READER_ERR paramGet(Reader.Mtr_Param key, Object paramValues) {
        switch (key) {
            case MTR_PARAM_POTL_GEN2_SESSION: {
                // The session value is the byte at 14..16 of the reply.
                String gen2Result = syncSendCommand("FF026B05003A6F");
                Log.d(TAG, "--Get gen2 session,command: FF026B05003A6F,resultCode: " + gen2Result);
                if (gen2Result.equals(FAILED_STR)) {
                    return Reader.READER_ERR.MT_CMD_FAILED_ERR;
                }
                if (gen2Result.length() < 10 || !gen2Result.substring(6, 10).equals("0000")) {
                    return Reader.READER_ERR.MT_CMD_FAILED_ERR;
                }
                int[] value = (int[]) paramValues;
                value[0] = Integer.parseInt(gen2Result.substring(14, 16), 16);
                Log.d(TAG, "--Get gen2 session,value: " + value[0]);
                break;
            }
            // No command is sent; the caller's array is left as is and MT_OK_ERR is returned.
            case MTR_PARAM_POTL_GEN2_Q:
            case MTR_PARAM_POTL_GEN2_TARGET:
                break;
            // Read and write power are the two-byte values at 14..18 and 18..22, stored as one
            // antenna in Powers[0]; 0BB8 reads as 3000.
            case MTR_PARAM_RF_ANTPOWER: {
                String resultCode2 = syncSendCommand("FF016103BDBE");
                if (resultCode2.equals(FAILED_STR)) {
                    return Reader.READER_ERR.MT_CMD_FAILED_ERR;
                }
                if (resultCode2.length() < 10 || !resultCode2.substring(6, 10).equals("0000")) {
                    return Reader.READER_ERR.MT_CMD_FAILED_ERR;
                }
                Reader.AntPower power = this.mSilionReader.new AntPower();
                power.readPower = (short) Integer.parseInt(resultCode2.substring(14, 18), 16);
                power.writePower = (short) Integer.parseInt(resultCode2.substring(18, 22), 16);
                Reader.AntPowerConf powerConf = (Reader.AntPowerConf) paramValues;
                powerConf.antcnt = 1;
                powerConf.Powers[0] = power;
                break;
            }
            // Fixed value; no command is sent.
            case MTR_PARAM_RF_MAXPOWER:
                ((int[]) paramValues)[0] = 3000;
                break;
            case MTR_PARAM_FREQUENCY_REGION: {
                String resultCode3 = syncSendCommand("FF00671D68");
                if (resultCode3.equals(FAILED_STR)) {
                    return Reader.READER_ERR.MT_CMD_FAILED_ERR;
                }
                if (!resultCode3.substring(6, 10).equals("0000")) {
                    return Reader.READER_ERR.MT_CMD_FAILED_ERR;
                }
                String substring = resultCode3.substring(10, 12);
                Reader.Region_Conf conf = Reader.Region_Conf.RG_NA;
                // Region byte at 10..12: 01 is NA, 06 PRC, 08 EU3, 0A PRC2 and FF OPEN; any other
                // byte reads as RG_NA. mCurrentConf is not updated here.
                switch (substring) {
                    case "01":
                        conf = Reader.Region_Conf.RG_NA;
                        break;
                    case "06":
                        conf = Reader.Region_Conf.RG_PRC;
                        break;
                    case "08":
                        conf = Reader.Region_Conf.RG_EU3;
                        break;
                    case "0A":
                        conf = Reader.Region_Conf.RG_PRC2;
                        break;
                    case "FF":
                        conf = Reader.Region_Conf.RG_OPEN;
                        break;
                    default:
                        break;
                }
                ((Reader.Region_Conf[]) paramValues)[0] = conf;
                break;
            }
            // Built from mCurrentConf without device traffic, with lenhtb matching each table's
            // length: 50, 16, 16, 4 and 13 entries. Regions without a table pass on the fields of
            // a fresh HoptableData_ST.
            case MTR_PARAM_FREQUENCY_HOPTABLE: {
                Reader.HoptableData_ST st = this.mSilionReader.new HoptableData_ST();
                switch (this.mCurrentConf) {
                    case RG_NA:
                        st.htb = new int[]{915750, 915250, 903250, 926750, 926250, 904250, 927250, 920250, 919250, 909250, 918750, 917750, 905250, 904750, 925250, 921750, 914750, 906750, 913750, 922250, 911250, 911750, 903750, 908750, 905750, 912250, 906250, 917250, 914250, 907250, 918250, 916250, 910250, 910750, 907750, 924750, 909750, 919750, 916750, 913250, 923750, 908250, 925750, 912750, 924250, 921250, 920750, 922750, 902750, 923250};
                        st.lenhtb = 50;
                        break;
                    case RG_PRC:
                        st.htb = new int[]{921375, 922625, 920875, 923625, 921125, 920625, 923125, 921625, 922125, 923875, 921875, 922875, 924125, 923375, 924375, 922375};
                        st.lenhtb = 16;
                        break;
                    case RG_PRC2:
                        st.htb = new int[]{841375, 842625, 840875, 843625, 841125, 840625, 843125, 841625, 842125, 843875, 841875, 842875, 844125, 843375, 844375, 842375};
                        st.lenhtb = 16;
                        break;
                    case RG_EU3:
                        st.htb = new int[]{865700, 866300, 866900, 867500};
                        st.lenhtb = 4;
                        break;
                    case RG_OPEN:
                        st.htb = new int[]{840000, 850000, 860000, 870000, 880000, 890000, 900000, 910000, 920000, 930000, 940000, 950000, 960000};
                        st.lenhtb = 13;
                        break;
                    default:
                        break;
                }
                Reader.HoptableData_ST target = (Reader.HoptableData_ST) paramValues;
                target.htb = st.htb;
                target.lenhtb = st.lenhtb;
                break;
            }
            case MTR_PARAM_RF_TEMPERATURE: {
                String resultTempture = syncSendCommand("FF00721D7D");
                if (resultTempture.equals(FAILED_STR)) {
                    return Reader.READER_ERR.MT_CMD_FAILED_ERR;
                }
                if (!resultTempture.substring(6, 10).equals("0000")) {
                    return Reader.READER_ERR.MT_CMD_FAILED_ERR;
                }
                // The byte at 10..12, parsed by parseSignedHex over 255.
                int aa = HexUtil.parseSignedHex(resultTempture.substring(10, 12), 255);
                ((int[]) paramValues)[0] = aa;
                break;
            }
            default:
                return Reader.READER_ERR.MT_OK_ERR;
        }
        return Reader.READER_ERR.MT_OK_ERR;
    }

    /**
     * Builds and sends an FF frame for the keys it encodes. TAG_FILTER only updates
     * m_tagFilter_st, and any key with no case returns MT_OK_ERR with nothing sent. When not
     * connected it returns MT_UNKNOWN_READER_TYPE.
     */
    private Reader.READER_ERR paramSet(Reader.Mtr_Param key, Object paramValue) {
        if (!this.mConnected) {
            return Reader.READER_ERR.MT_UNKNOWN_READER_TYPE;
        }
        // Frame layout: FF, length, Cmd, then tailStr, dataLenStr, DataLen, DataStr,
        // dataAntLenStr, readPower, writePower and len, then the CRC. Unused parts stay empty.
        StringBuilder sb = new StringBuilder("FF");
        String Cmd = "";
        String tailStr = "";
        String dataLenStr = "00";
        String DataLen = "";
        String DataStr = "";
        String dataAntLenStr = "";
        String readPower = "";
        String writePower = "";
        String len = "";
        switch (key) {
            // Session 2: the fields 05, 00, 02 make 3 bytes, so the frame is FF039B050002 plus
            // CRC.
            case MTR_PARAM_POTL_GEN2_SESSION:
                Cmd = "9B";
                tailStr = "05";
                DataStr = String.format("%02X", new Object[]{Integer.valueOf(((int[]) paramValue)[0])});
                break;
            // Q of 4 sends 05 12 01 04 (4 bytes); Q of -1 sends 05 12 00 with no value.
            case MTR_PARAM_POTL_GEN2_Q: {
                int value = ((int[]) paramValue)[0];
                Cmd = "9B";
                tailStr = "05";
                dataLenStr = "12";
                if (value == -1) {
                    DataLen = "00";
                } else {
                    DataLen = "01";
                    DataStr = String.format("%02X", new Object[]{Integer.valueOf(value)});
                }
                break;
            }
            case MTR_PARAM_POTL_GEN2_TARGET:
                Cmd = "9B";
                tailStr = "05";
                dataLenStr = "01";
                // DataLen/DataStr by value: 0 gives 01/00, 1 gives 01/01, 2 gives 00/00 and 3
                // gives 00/01. Other values leave both empty.
                switch (((int[]) paramValue)[0]) {
                    case 0:
                        DataLen = "01";
                        DataStr = "00";
                        break;
                    case 1:
                        DataLen = "01";
                        DataStr = "01";
                        break;
                    case 2:
                        DataLen = "00";
                        DataStr = "00";
                        break;
                    case 3:
                        DataLen = "00";
                        DataStr = "01";
                        break;
                }
                break;
            // Only Powers[0] is sent, whatever antcnt says. Read 3000 and write 2500 go as 0BB8
            // and 09C4, with 03 and 01 before them, 6 bytes in all.
            case MTR_PARAM_RF_ANTPOWER: {
                Reader.AntPowerConf powerConf = (Reader.AntPowerConf) paramValue;
                Log.d(TAG, "the powers len " + powerConf.Powers.length);
                Cmd = "91";
                dataLenStr = "";
                DataLen = "03";
                dataAntLenStr = "01";
                readPower = String.format("%04X", new Object[]{Short.valueOf(powerConf.Powers[0].readPower)});
                writePower = String.format("%04X", new Object[]{Short.valueOf(powerConf.Powers[0].writePower)});
                break;
            }
            case MTR_PARAM_FREQUENCY_REGION: {
                Cmd = "97";
                dataLenStr = "";
                Reader.Region_Conf conf = (Reader.Region_Conf) paramValue;
                // mCurrentConf changes before the frame is sent, so paramGet's hop table follows
                // the requested region whatever the reply.
                this.mCurrentConf = conf;
                switch (conf) {
                    case RG_NA:
                        len = "01";
                        break;
                    case RG_PRC:
                        len = "06";
                        break;
                    case RG_PRC2:
                        len = "0A";
                        break;
                    case RG_EU3:
                        len = "08";
                        break;
                    case RG_OPEN:
                        len = "FF";
                        break;
                    // Regions without a code, such as RG_EU or RG_KR, send an empty data field
                    // with length 00.
                    default:
                        len = "";
                        break;
                }
                break;
            }
            case MTR_PARAM_POTL_GEN2_TAGENCODING:
                Cmd = "9B";
                tailStr = "05";
                dataLenStr = "02";
                DataStr = String.format("%02X", new Object[]{Integer.valueOf(((int[]) paramValue)[0])});
                break;
            // A null value switches the filter off by setting isInvert to 1 and keeps the other
            // fields. Nothing is sent in either case.
            case MTR_PARAM_TAG_FILTER:
                if (paramValue == null) {
                    this.m_tagFilter_st.isInvert = 1;
                } else {
                    Reader.TagFilter_ST value2 = (Reader.TagFilter_ST) paramValue;
                    this.m_tagFilter_st.bank = value2.bank;
                    // A requested bank 1 is stored as 4; destroyTag maps 4 back to 01 when it
                    // builds its frame.
                    if (value2.bank == 1) {
                        this.m_tagFilter_st.bank = 4;
                    }
                    this.m_tagFilter_st.fdata = value2.fdata;
                    this.m_tagFilter_st.startaddr = value2.startaddr;
                    this.m_tagFilter_st.flen = value2.flen;
                    this.m_tagFilter_st.isInvert = value2.isInvert;
                }
                return Reader.READER_ERR.MT_OK_ERR;
            default:
                return Reader.READER_ERR.MT_OK_ERR;
        }
        // The length counts only fields after Cmd; empty strings contribute nothing.
        sb.append(String.format("%02X", new Object[]{Integer.valueOf((tailStr.length() + dataLenStr.length() + DataLen.length() + DataStr.length() + dataAntLenStr.length() + readPower.length() + writePower.length() + len.length()) / 2)}));
        sb.append(Cmd);
        sb.append(tailStr);
        sb.append(dataLenStr);
        sb.append(DataLen);
        sb.append(DataStr);
        sb.append(dataAntLenStr);
        sb.append(readPower);
        sb.append(writePower);
        sb.append(len);
        sb.append(this.mCrcModel.getCrcStr(HexUtil.toByteArray(sb.toString())));
        String command = sb.toString();
        Log.d(TAG, "paramSet(),command: " + command);
        String resultCode = syncSendCommand(command);
        Log.d(TAG, "paramSet(), result: " + resultCode);
        // Only the failed sentinel counts as failure; the reply's status is not inspected.
        if (resultCode.equals(FAILED_STR)) {
            return Reader.READER_ERR.MT_CMD_FAILED_ERR;
        }
        return Reader.READER_ERR.MT_OK_ERR;
    }

    /**
     * Parses a JSON array of antid, readPower and writePower objects into an AntPowerConf; missing
     * fields default to 0 through optInt. An empty value returns INVALID_PARA. An empty array
     * fails at Powers[0] in paramSet and returns CMD_FAILED_ERR.
     */
    private UHFReader.READER_STATE set_PARAM_RF_ANTPOWER(String paramValue) {
        Log.d(TAG, "Enter set_PARAM_RF_ANTPOWER...");
        if (TextUtils.isEmpty(paramValue)) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }
        try {
            JSONArray array = new JSONArray(paramValue);
            int count = array.length();
            Reader.AntPower[] powers = new Reader.AntPower[count];
            for (int i = 0; i < count; i++) {
                JSONObject jobj = array.getJSONObject(i);
                Reader.AntPower power = this.mSilionReader.new AntPower();
                power.antid = jobj.optInt("antid");
                power.readPower = (short) jobj.optInt("readPower");
                power.writePower = (short) jobj.optInt("writePower");
                powers[i] = power;
            }
            Reader.AntPowerConf conf = this.mSilionReader.new AntPowerConf();
            conf.antcnt = count;
            conf.Powers = powers;
            return UHFReader.READER_STATE.valueOf(paramSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, conf).value());
        } catch (Exception exp) {
            Log.w(TAG, "set_PARAM_RF_ANTPOWER failed.", exp);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * Turns a JSON filter into a TagFilter_ST for paramSet. A null value, or PARAM_CLEAR with 1,
     * passes null, which switches the filter off. Parse errors return INVALID_PARA.
     */
    private UHFReader.READER_STATE set_PARAM_TAG_FILTER(String paramName, String paramValue) {
        Log.d(TAG, "Enter set_PARAM_TAG_FILTER...");
        try {
            Reader.TagFilter_ST tagFilter_st = null;
            if (paramValue != null) {
                if (!paramName.equals("PARAM_CLEAR") || !"1".equals(paramValue)) {
                    JSONObject jobj = new JSONObject(paramValue);
                    tagFilter_st = this.mSilionReader.new TagFilter_ST();
                    tagFilter_st.bank = jobj.optInt("bank");
                    tagFilter_st.startaddr = jobj.optInt("startaddr");
                    String fdata = jobj.optString("fdata");
                    if (fdata != null) {
                        tagFilter_st.fdata = UHFReader.Str2Hex(fdata);
                        int flen = jobj.optInt("flen", -1);
                        // Without an flen entry, the length is the filter's byte count times 8, so
                        // four filter bytes give 32.
                        tagFilter_st.flen = flen != -1 ? flen : (tagFilter_st.fdata == null ? 0 : tagFilter_st.fdata.length << 3);
                    }
                    // isInvert is required: getInt throws on a missing key, which gives
                    // INVALID_PARA.
                    tagFilter_st.isInvert = jobj.getInt("isInvert");
                    return UHFReader.READER_STATE.valueOf(paramSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, tagFilter_st).value());
                }
            }
            return UHFReader.READER_STATE.valueOf(paramSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, tagFilter_st).value());
        } catch (Exception exp) {
            Log.w(TAG, "set_PARAM_TAG_FILTER failed.", exp);
            return UHFReader.READER_STATE.INVALID_PARA;
        }
    }

    /**
     * Uses the same clear rule as the tag filter. The struct reaches paramSet's default branch,
     * which returns MT_OK_ERR without sending.
     */
    private UHFReader.READER_STATE set_PARAM_TAG_EMBEDEDDATA(String paramName, String paramValue) {
        Log.d(TAG, "Enter set_PARAM_TAG_EMBEDEDDATA...");
        try {
            Reader.EmbededData_ST embededdata_st = null;
            if (paramValue != null) {
                if (!paramName.equals("PARAM_CLEAR") || !"1".equals(paramValue)) {
                    embededdata_st = this.mSilionReader.new EmbededData_ST();
                    JSONObject jobj = new JSONObject(paramValue);
                    embededdata_st.bank = jobj.optInt("bank");
                    embededdata_st.startaddr = jobj.optInt("startaddr");
                    embededdata_st.bytecnt = jobj.optInt("bytecnt");
                    String austr = jobj.optString("accesspwd");
                    if (austr != null) {
                        embededdata_st.accesspwd = UHFReader.Str2Hex(austr);
                    }
                    return UHFReader.READER_STATE.valueOf(paramSet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, embededdata_st).value());
                }
            }
            return UHFReader.READER_STATE.valueOf(paramSet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, embededdata_st).value());
        } catch (Exception exp) {
            Log.w(TAG, "set_PARAM_TAG_EMBEDEDDATA failed.", exp);
            return UHFReader.READER_STATE.INVALID_PARA;
        }
    }

    /**
     * Parses comma-separated protocol codes into an Inv_Potls_ST, each with weight 30, and
     * paramSet's default branch returns MT_OK_ERR without sending. Empty input or a parse error
     * gives INVALID_PARA.
     */
    private UHFReader.READER_STATE set_PARAM_TAG_INVPOTL(String paramName, String paramValue) {
        Reader.Inv_Potl[] potls;
        Log.d(TAG, "Enter set_PARAM_TAG_INVPOTL...");
        try {
            if (!TextUtils.isEmpty(paramValue)) {
                int[] xg_potls = UHFConstants.convertToIntArray(paramValue, ",");
                Reader.Inv_Potls_ST potls_st = this.mSilionReader.new Inv_Potls_ST();
                int counts = xg_potls == null ? 0 : xg_potls.length;
                potls = new Reader.Inv_Potl[counts];
                for (int i = 0; i < counts; i++) {
                    Reader.Inv_Potl potl = this.mSilionReader.new Inv_Potl();
                    potl.potl = Reader.SL_TagProtocol.valueOf(xg_potls[i]);
                    potl.weight = 30;
                    potls[i] = potl;
                }
                potls_st.potls = potls;
                potls_st.potlcnt = counts;
                return UHFReader.READER_STATE.valueOf(paramSet(Reader.Mtr_Param.MTR_PARAM_TAG_INVPOTL, potls_st).value());
            }
        } catch (Exception exp) {
            Log.w(TAG, "set_PARAM_TAG_INVPOTL failed.", exp);
        }
        return UHFReader.READER_STATE.INVALID_PARA;
    }

    /**
     * Accepts a digits-only region code, maps the UHFReader region onto the Reader region of the
     * same name and sends it; anything unmatched becomes RG_NONE. On MT_OK_ERR the hop table is
     * reloaded for logging. Null or non-digit input gives INVALID_PARA.
     */
    private UHFReader.READER_STATE set_FREQUENCY_REGION(String paramName, String paramValue) {
        Log.d(TAG, "Enter set_FREQUENCY_REGION...");
        if (paramValue != null) {
            try {
                if (TextUtils.isDigitsOnly(paramValue)) {
                    Reader.Region_Conf regionConf = Reader.Region_Conf.RG_NONE;
                    UHFReader.Region_Conf conf = UHFReader.Region_Conf.valueOf(Integer.parseInt(paramValue));
                    Log.d(TAG, "Region_Conf: " + conf.toString());
                    if (conf == UHFReader.Region_Conf.RG_EU) {
                        regionConf = Reader.Region_Conf.RG_EU;
                    } else if (conf == UHFReader.Region_Conf.RG_EU2) {
                        regionConf = Reader.Region_Conf.RG_EU2;
                    } else if (conf == UHFReader.Region_Conf.RG_EU3) {
                        regionConf = Reader.Region_Conf.RG_EU3;
                    } else if (conf == UHFReader.Region_Conf.RG_KR) {
                        regionConf = Reader.Region_Conf.RG_KR;
                    } else if (conf == UHFReader.Region_Conf.RG_NA) {
                        regionConf = Reader.Region_Conf.RG_NA;
                    } else if (conf == UHFReader.Region_Conf.RG_NONE) {
                        regionConf = Reader.Region_Conf.RG_NONE;
                    } else if (conf == UHFReader.Region_Conf.RG_OPEN) {
                        regionConf = Reader.Region_Conf.RG_OPEN;
                    } else if (conf == UHFReader.Region_Conf.RG_PRC) {
                        regionConf = Reader.Region_Conf.RG_PRC;
                    } else if (conf == UHFReader.Region_Conf.RG_PRC2) {
                        regionConf = Reader.Region_Conf.RG_PRC2;
                    }
                    Log.d(TAG, "Real Region_Conf: " + regionConf.toString());
                    Reader.READER_ERR er = paramSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, regionConf);
                    if (er == Reader.READER_ERR.MT_OK_ERR) {
                        load_PARAM_FREQUENCY_HOPTABLE_Module();
                    }
                    return UHFReader.READER_STATE.valueOf(er.value());
                }
            } catch (Exception exp) {
                Log.w(TAG, "set_FREQUENCY_REGION failed.", exp);
            }
        }
        return UHFReader.READER_STATE.INVALID_PARA;
    }

    /**
     * Parses a comma list into a hop table and passes it to paramSet, then on success logs the
     * table for mCurrentConf. A null parse leaves the struct as created.
     */
    private UHFReader.READER_STATE set_FREQUENCY_HOPTABLE(String paramName, String paramValue) {
        Log.d(TAG, "Enter set_FREQUENCY_HOPTABLE...");
        try {
            Reader.HoptableData_ST tablest = this.mSilionReader.new HoptableData_ST();
            int[] table = UHFConstants.convertToIntArray(paramValue, ",");
            if (table != null) {
                int len = table.length;
                tablest.htb = table;
                tablest.lenhtb = len;
            }
            Reader.READER_ERR er = paramSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, tablest);
            if (er == Reader.READER_ERR.MT_OK_ERR) {
                load_PARAM_FREQUENCY_HOPTABLE_Module();
            }
            return UHFReader.READER_STATE.valueOf(er.value());
        } catch (Exception exp) {
            Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", exp);
            return UHFReader.READER_STATE.INVALID_PARA;
        }
    }

    /**
     * A value of 0, null or non-digit text selects normal mode through setInvNormalMode. Otherwise
     * it writes max read power into the saved antenna powers, sets the inventory interval to 0 and
     * sends the quick-mode frame, stopping at the first step that is not OK_ERR.
     */
    private UHFReader.READER_STATE set_PARAM_INV_QUICK_MODE(String paramName, String paramValue) {
        int power;
        Log.d(TAG, "Enter set_PARAM_INV_QUICK_MODE...");
        int quick = 0;
        if (paramValue != null && TextUtils.isDigitsOnly(paramValue)) {
            quick = Integer.parseInt(paramValue);
        }
        if (quick == 0) {
            return UHFReader.READER_STATE.valueOf(setInvNormalMode().value());
        }
        Map<String, Object> config = this.mSettingsService.getAllSettings();
        // Defaults when settings are missing: antenna group {1} and max power {3000, 3000}. Stored
        // values must be int[] or the casts throw, and setParam's catch then returns INVALID_PARA.
        Object antsGroup = config.get("PARAM_ANTS_GROUP");
        if (antsGroup == null) {
            antsGroup = new int[]{1};
        }
        int[] ants = (int[]) antsGroup;
        int antCount = ants.length;
        Object maxPower = config.get("RF_MAXPOWER");
        if (maxPower == null) {
            maxPower = new int[]{3000, 3000};
        }
        int[] inventoryMaxPowers = (int[]) maxPower;
        // Read power is the first max-power entry; write power is the second, or the first again
        // when only one is stored.
        int readerPower = inventoryMaxPowers[0];
        if (inventoryMaxPowers.length > 1) {
            power = inventoryMaxPowers[1];
        } else {
            power = readerPower;
        }
        try {
            JSONArray array = null;
            String antPowerString = (String) config.get("RF_ANTPOWER");
            // Existing per-antenna entries keep antid and writePower; only readPower is replaced.
            if (antPowerString != null) {
                array = new JSONArray(antPowerString);
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject object = array.optJSONObject(i);
                    object.put("readPower", readerPower);
                }
            } else {
                // With nothing saved, one entry per antenna is built with antid 1..n. Antenna
                // group {1, 2} and max power {3000} give two entries with read and write 3000.
                array = new JSONArray();
                for (int i2 = 0; i2 < antCount; i2++) {
                    JSONObject object2 = new JSONObject();
                    object2.put("antid", i2 + 1);
                    object2.put("readPower", readerPower);
                    object2.put("writePower", power);
                    array.put(object2);
                }
            }
            String antPowerString2 = array.toString();
            // Each step runs only if the previous one returned OK_ERR. The result is that of the
            // first failing step, or of the quick-mode send.
            UHFReader.READER_STATE state = this.mSettingsService.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", antPowerString2);
            if (state == UHFReader.READER_STATE.OK_ERR) {
                state = this.mSettingsService.setParam("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", "0");
                if (state == UHFReader.READER_STATE.OK_ERR) {
                    Log.d(TAG, "set_PARAM_INV_QUICK_MODE(),set inventory interval time : 0 ms ");
                    state = UHFReader.READER_STATE.valueOf(setInvQuickMode().value());
                }
            }
            return state;
        } catch (Exception exp) {
            Log.w(TAG, "set_PARAM_INV_QUICK_MODE failed.", exp);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * Reads antenna power into JSON text. A read with no powers or a count of 0 yields one default
     * entry with antid 0, read 2000 and write 1500. It returns null when the read fails.
     */
    private String load_PARAM_RF_ANTPOWER_Module() {
        Log.d(TAG, "Enter load_PARAM_RF_ANTPOWER_Module...");
        String result = null;
        Reader.AntPowerConf antPowerConf = this.mSilionReader.new AntPowerConf();
        Reader.READER_ERR er = paramGet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, antPowerConf);
        Log.d(TAG, "load_PARAM_RF_ANTPOWER_Module,er: " + er.name());
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            Reader.AntPower[] powers = antPowerConf.Powers;
            int antCount = antPowerConf.antcnt;
            JSONArray array = new JSONArray();
            if (powers == null || antCount <= 0) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("antid", 0);
                    object.put("readPower", 2000);
                    object.put("writePower", 1500);
                    array.put(object);
                } catch (Exception e) {
                }
            } else {
                for (int i = 0; i < antCount; i++) {
                    Reader.AntPower power = powers[i];
                    try {
                        JSONObject object2 = new JSONObject();
                        object2.put("antid", power.antid);
                        object2.put("readPower", (int) power.readPower);
                        object2.put("writePower", (int) power.writePower);
                        array.put(object2);
                    } catch (Exception e2) {
                    }
                }
            }
            result = array.toString();
            Log.d(TAG, "---Ant power from module: " + result);
        }
        return result;
    }

    /**
     * Formats the filter as JSON with fdata cut to flen / 8 bytes, so flen 32 keeps 4; a length of
     * 0 or less returns null. paramGet has no filter case, so the values are those of a fresh
     * TagFilter_ST.
     */
    private String load_PARAM_TAG_FILTER_Module() {
        Log.d(TAG, "Enter load_PARAM_TAG_FILTER...");
        Reader.TagFilter_ST tagFilter = this.mSilionReader.new TagFilter_ST();
        if (paramGet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, tagFilter) == Reader.READER_ERR.MT_OK_ERR) {
            int membank = tagFilter.bank;
            byte[] bData = tagFilter.fdata;
            int maskBitLen = tagFilter.flen;
            if (maskBitLen <= 0) {
                return null;
            }
            String bData_hexString = UHFReader.bytes_Hexstr(Arrays.copyOf(bData, maskBitLen / 8));
            int startAddr = tagFilter.startaddr;
            int nReversed = tagFilter.isInvert;
            try {
                JSONObject object = new JSONObject();
                object.put("bank", membank);
                object.put("fdata", bData_hexString);
                object.put("flen", maskBitLen);
                object.put("startaddr", startAddr);
                object.put("isInvert", nReversed);
                return object.toString();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Formats embedded-data settings as JSON, keeping a null access password as null. paramGet has
     * no case for this key, so the values are those of a fresh EmbededData_ST.
     */
    private String load_PARAM_TAG_EMBEDEDDATA_Module() {
        Log.d(TAG, "Enter load_PARAM_TAG_EMBEDEDDATA...");
        Reader.READER_ERR er = Reader.READER_ERR.MT_CMD_FAILED_ERR;
        Reader.EmbededData_ST embededData_st = this.mSilionReader.new EmbededData_ST();
        try {
            er = paramGet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, embededData_st);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            int membank = embededData_st.bank;
            byte[] accesspwd = embededData_st.accesspwd;
            int bytecnt = embededData_st.bytecnt;
            String accesspwd_hexString = accesspwd == null ? null : UHFReader.bytes_Hexstr(accesspwd);
            int startaddr = embededData_st.startaddr;
            try {
                JSONObject object_filter = new JSONObject();
                object_filter.put("bank", membank);
                object_filter.put("accesspwd", accesspwd_hexString);
                object_filter.put("bytecnt", bytecnt);
                object_filter.put("startaddr", startaddr);
                return object_filter.toString();
            } catch (Exception exp2) {
                Log.w(TAG, "load_PARAM_TAG_EMBEDEDDATA failed.", exp2);
            }
        }
        return null;
    }

    /**
     * Returns the connected antenna ids cut to antcnt as text, or null when there are none.
     */
    private String load_PARAM_READER_CONN_ANTS_Module() {
        Log.d(TAG, "Enter load_PARAM_READER_CONN_ANTS_Module...");
        String result = null;
        Reader.ConnAnts_ST ants_st = this.mSilionReader.new ConnAnts_ST();
        if (paramGet(Reader.Mtr_Param.MTR_PARAM_READER_CONN_ANTS, ants_st) == Reader.READER_ERR.MT_OK_ERR) {
            int[] antids = ants_st.connectedants;
            int anyiCount = ants_st.antcnt;
            if (anyiCount > 0 && antids != null) {
                int[] ants = Arrays.copyOf(antids, anyiCount);
                result = UHFConstants.converToString(ants);
                Log.d(TAG, "Available ants : " + Arrays.toString(ants));
            }
        }
        return result;
    }

    /**
     * Returns ip, mask and gateway as hex strings in JSON, or null on failure.
     */
    private String load_PARAM_READER_IP_Module() {
        Log.d(TAG, "Enter load_PARAM_READER_IP_Module...");
        Reader.Reader_Ip reader_ip = this.mSilionReader.new Reader_Ip();
        Reader.READER_ERR er = paramGet(Reader.Mtr_Param.MTR_PARAM_READER_IP, reader_ip);
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            String back_IP = HexUtil.bytesToHexString(reader_ip.ip);
            String back_IP_Mask = HexUtil.bytesToHexString(reader_ip.mask);
            String back_IP_Gateway = HexUtil.bytesToHexString(reader_ip.gateway);
            try {
                JSONObject object = new JSONObject();
                object.put("ip", back_IP);
                object.put("mask", back_IP_Mask);
                object.put("gateway", back_IP_Gateway);
                Log.d(TAG, "load_PARAM_READER_IP_Module success. result : " + object.toString());
                return object.toString();
            } catch (Exception exp) {
                Log.w(TAG, "load_PARAM_READER_IP_Module failed.", exp);
                return null;
            }
        } else {
            Log.d(TAG, "load_PARAM_READER_IP_Module failed. er : " + er.toString());
            return null;
        }
    }

    /**
     * Returns the region's numeric value as decimal text, or null when the read fails.
     */
    private String load_PARAM_FREQUENCY_REGION_Module() {
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_REGION_Module...");
        Reader.Region_Conf[] values = new Reader.Region_Conf[1];
        if (paramGet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, values) == Reader.READER_ERR.MT_OK_ERR && values[0] != null) {
            return String.valueOf(values[0].value());
        }
        return null;
    }

    /**
     * Returns the hop table for mCurrentConf as text, cut to lenhtb entries; it returns null when
     * lenhtb is 0 or less or when the read fails.
     */
    private String load_PARAM_FREQUENCY_HOPTABLE_Module() {
        String str;
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_HOPTABLE_Module...");
        Reader.HoptableData_ST hoptableData_st = this.mSilionReader.new HoptableData_ST();
        Reader.READER_ERR er = paramGet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, hoptableData_st);
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            int[] hopTable = hoptableData_st.htb;
            int len = hoptableData_st.lenhtb;
            if (len > 0) {
                int[] hopTable2 = Arrays.copyOf(hopTable, len);
                String result = UHFConstants.converToString(hopTable2);
                Log.d(TAG, "load_PARAM_FREQUENCY_HOPTABLE_Module(),hoptable : " + Arrays.toString(hopTable2));
                str = result;
            } else {
                str = null;
            }
        } else {
            str = null;
            Log.d(TAG, "load_PARAM_FREQUENCY_HOPTABLE_Module() failed." + "er : " + er.toString());
        }
        return str;
    }

    /**
     * Maps paramKey to a reader parameter and reads it into ints. An unknown key or an exception
     * returns CMD_FAILED_ERR; otherwise the read's code is converted by its numeric value.
     */
    private UHFReader.READER_STATE loadIntArrayParamsModule(String paramKey, String paramName, int[] ints) {
        Log.d(TAG, "Enter loadIntArrayParams...");
        Log.d(TAG, "Load int array params, paramKey : " + paramKey + ",arrayDataLength:" + ints.length);
        try {
            Reader.Mtr_Param mtrParamKey = getMtrParamKey(paramKey);
            if (mtrParamKey != null) {
                Reader.READER_ERR er = paramGet(mtrParamKey, ints);
                if (er == Reader.READER_ERR.MT_OK_ERR) {
                    Log.d(TAG, "loadIntArrayParamsModule paramKey:" + paramKey + ", success value : " + Arrays.toString(ints));
                } else {
                    Log.d(TAG, "loadIntArrayParamsModule failed.paramKey : " + paramKey + ", mtr_paramKey : " + mtrParamKey + ", er : " + er.toString());
                }
                return UHFReader.READER_STATE.valueOf(er.value());
            }
        } catch (Exception exp) {
            Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", exp);
        }
        return UHFReader.READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Maps setting keys to reader parameter ids. Unknown keys return null, which
     * loadIntArrayParamsModule treats as failure.
     */
    private Reader.Mtr_Param getMtrParamKey(String paramKey) {
        if ("POTL_GEN2_SESSION".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION;
        }
        if ("POTL_GEN2_Q".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q;
        }
        if ("POTL_GEN2_TAGENCODING".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING;
        }
        if ("POTL_GEN2_MAXEPCLEN".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN;
        }
        if ("RF_ANTPOWER".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER;
        }
        if ("RF_MAXPOWER".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_RF_MAXPOWER;
        }
        if ("RF_MINPOWER".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_RF_MINPOWER;
        }
        if ("TAG_FILTER".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_TAG_FILTER;
        }
        if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA;
        }
        if ("READER_CONN_ANTS".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_READER_CONN_ANTS;
        }
        if ("READER_AVAILABLE_ANTPORTS".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_READER_AVAILABLE_ANTPORTS;
        }
        if ("READER_IS_CHK_ANT".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT;
        }
        if ("READER_IP".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_READER_IP;
        }
        if ("FREQUENCY_REGION".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION;
        }
        if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE;
        }
        if ("POTL_GEN2_BLF".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_BLF;
        }
        if ("POTL_GEN2_WRITEMODE".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE;
        }
        if ("POTL_GEN2_TARGET".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET;
        }
        if ("TAGDATA_UNIQUEBYANT".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYANT;
        }
        if ("TAGDATA_UNIQUEBYEMDDATA".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA;
        }
        if ("TAGDATA_RECORDHIGHESTRSSI".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI;
        }
        if ("RF_HOPTIME".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_RF_HOPTIME;
        }
        if ("RF_LBT_ENABLE".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_RF_LBT_ENABLE;
        }
        if ("POTL_ISO180006B_BLF".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_ISO180006B_BLF;
        }
        if ("POTL_GEN2_TARI".equals(paramKey)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARI;
        }
        return null;
    }

    /**
     * Runs poll messages on mReadingHandlerThread's looper: code 1 runs one doStartReading pass
     * and code 2 runs doStopReading; other codes are ignored.
     */
    private class OperateHandler extends Handler {
        public static final int MSG_START_READING = 1;
        public static final int MSG_STOP_READING = 2;

        public OperateHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message message) {
            int i = message.what;
            if (i == 1) {
                SilionBleUHFAdapter.this.doStartReading();
            } else if (i == 2) {
                SilionBleUHFAdapter.this.doStopReading();
            }
        }
    }

    /**
     * Inventory state that isInInventory reports.
     */
    private enum ReadingState {
        IDLE,
        READING
    }

    /**
     * Maps the operator's cooked codes to states. -5 sends connect fail (6); -3 runs
     * onBLEConnected on a new thread, then sends 1 or 6; -1 sends connecting (3); 0 marks the
     * adapter disconnected and sends 2. Other codes are ignored.
     */
    private NewlandBLEOperator.BLEStateChangeListener mBLEStateChangeListener = new NewlandBLEOperator.BLEStateChangeListener() {
        public void onBLEStateChange(BluetoothGatt gatt, int state, int cooked) {
            if (cooked != -5) {
                if (cooked != -3) {
                    if (cooked != -1) {
                        if (cooked == 0) {
                            SilionBleUHFAdapter.this.mConnected = false;
                            SilionBleUHFAdapter.this.sendUHFState(2);
                        }
                    } else {
                        SilionBleUHFAdapter.this.sendUHFState(3);
                    }
                } else {
                    // onBLEConnected sleeps 2000 ms and sends blocking commands, so it runs on its
                    // own thread instead of the callback thread.
                    new Thread(new Runnable() {
                        public void run() {
                            UHFReader.READER_STATE er = SilionBleUHFAdapter.this.onBLEConnected();
                            SilionBleUHFAdapter silionBleUHFAdapter = SilionBleUHFAdapter.this;
                            silionBleUHFAdapter.sendUHFState(er == UHFReader.READER_STATE.OK_ERR ? 1 : 6);
                        }
                    }).start();
                }
            } else {
                SilionBleUHFAdapter.this.sendUHFState(6);
            }
        }
    };
    /**
     * Handles notifications from the UART notify characteristic only. It drops a repeated packet
     * index, decodes 5DCC frames, routes 02FE text to IMU parsing and everything else to UHF
     * parsing, then wakes the poll pass.
     */
    private NewlandBLEOperator.DataCallback mBLEDataCallback = new NewlandBLEOperator.DataCallback() {
        public void onDataChange(BluetoothGatt gatt, UUID uuid, byte[] data) {
            if (NewlandUUIDS.UART_NOTIFY_UUID.equals(uuid)) {
                String hexStr = HexUtil.bytesToHexString(data);
                // The packet index is the byte at hex 6..8 when the notification has more than 8
                // hex characters, otherwise 1.
                int packIndex = hexStr.length() > 8 ? Integer.parseInt(hexStr.substring(6, 8), 16) : 1;
                // An index of 1 or lower always passes, and a higher index equal to the previous
                // one is skipped, so indexes 2, 2, 3 pass as 2 and 3.
                if (packIndex <= 1 || SilionBleUHFAdapter.this.mLastPackIndex != packIndex) {
                    SilionBleUHFAdapter.this.mLastPackIndex = packIndex;
                    Log.v(SilionBleUHFAdapter.TAG, "onDataChange(), receivedata: hex: [" + hexStr + "]");
                    String decodeStr = "";
                    // Only text starting with 5DCC is decoded. Anything else becomes an empty
                    // string, which solveUhfData ignores for being under 10 characters.
                    if (hexStr.startsWith("5DCC")) {
                        decodeStr = NewlandBLEOperator.decodePackageData(hexStr);
                    }
                    Log.v(SilionBleUHFAdapter.TAG, "onDataChange(),decode end: hex: [" + decodeStr + "]");
                    StringBuilder append = new StringBuilder().append("onDataChange(), uhf result is ");
                    Log.d(SilionBleUHFAdapter.TAG, append.append(decodeStr == null || decodeStr.length() < 8 ? "none" : decodeStr.substring(0, 8)).toString());
                    long start = System.currentTimeMillis();
                    if (decodeStr != null) {
                        if (decodeStr.startsWith("02FE")) {
                            SilionBleUHFAdapter.this.solveImuData(decodeStr);
                        } else {
                            SilionBleUHFAdapter.this.solveUhfData(decodeStr);
                        }
                        // Wakes a poll pass waiting in doStartReading, so the new data is read on
                        // the next pass.
                        synchronized (SilionBleUHFAdapter.this.mReadTagLockObj) {
                            SilionBleUHFAdapter.this.mReadTagLockObj.notifyAll();
                        }
                    }
                    Log.d(SilionBleUHFAdapter.TAG, "onDataChange(),uhf solve cause " + (System.currentTimeMillis() - start) + " ms");
                }
            }
        }
    };
    /**
     * Disconnects when the Bluetooth adapter reports it is off: it sends state 2 to the listener,
     * then runs disconnect.
     */
    private final BroadcastReceiver mBTStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // 10 is BluetoothAdapter.STATE_OFF. It is also the default here, so a broadcast
            // lacking the state extra counts as off.
            if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction()) && intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 10) == 10) {
                Log.d(SilionBleUHFAdapter.TAG, "Bluetooth is disabled,do disconnect...");
                SilionBleUHFAdapter.this.sendUHFState(2);
                SilionBleUHFAdapter.this.disconnect();
            }
        }
    };

    /**
     * Registration errors are swallowed; if registering fails, the adapter does not react to
     * Bluetooth turning off.
     */
    private void registerBTStateReceiver() {
        try {
            IntentFilter filter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
            this.mContext.registerReceiver(this.mBTStateReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered; catching it lets disconnect run when connect never registered one.
     */
    private void unRegisterBTStateReceiver() {
        try {
            this.mContext.unregisterReceiver(this.mBTStateReceiver);
        } catch (Exception e) {
        }
    }

    public UHFReader.READER_STATE doUpdateFirmware(String path) {
        return null;
    }
}
