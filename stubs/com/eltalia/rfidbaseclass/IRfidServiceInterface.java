/*
 * Stand-in for the AIDL interface of the Eltalia RFID service (the app
 * com.eltalia.rfidservice) that the SDK's first generation binds. Only the methods that the SDK
 * calls. No such service runs here, so no binding succeeds and asInterface is never reached; it
 * answers only binders of this process that carry the interface.
 */
package com.eltalia.rfidbaseclass;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.eltalia.rfid.AlternateTimeOut;
import com.eltalia.rfid.DeviceInfo;
import com.eltalia.rfid.DeviceResponse;
import com.eltalia.rfid.DeviceVoltageInfo;
import com.eltalia.rfid.LockTarget;
import com.eltalia.rfid.ModuleTemperature;
import com.eltalia.rfid.NotificationParams;
import com.eltalia.rfid.PowerMode;
import com.eltalia.rfid.PowerStatus;
import com.eltalia.rfid.QValue;
import com.eltalia.rfid.RFIDMemoryBank;
import com.eltalia.rfid.RFIDMode;
import com.eltalia.rfid.RFLink;
import com.eltalia.rfid.RfidEpcFilter;
import com.eltalia.rfid.RfidOutputConfiguration;
import com.eltalia.rfid.ScanMode;
import com.eltalia.rfid.TriggerSwitchMode;
import com.eltalia.rfidapi2.rfidclass.AllGen2Settings;
import com.eltalia.rfidapi2.rfidclass.AllQValue;
import com.eltalia.rfidapi2.rfidclass.AllRFLink;
import com.eltalia.rfidapi2.rfidclass.AuthenticateIncRepLen;
import com.eltalia.rfidapi2.rfidclass.AuthenticateSenRep;
import com.eltalia.rfidapi2.rfidclass.ContinuousInventoryTime;
import com.eltalia.rfidapi2.rfidclass.EPCEncodingScheme;
import com.eltalia.rfidapi2.rfidclass.Gen2Settings;
import com.eltalia.rfidapi2.rfidclass.InventoryType;
import com.eltalia.rfidapi2.rfidclass.JapanChannel;
import com.eltalia.rfidapi2.rfidclass.SwitchMode;
import com.eltalia.rfidapi2.rfidclass.UntraceableRange;
import com.eltalia.rfidapi2.rfidclass.UntraceableTID;
import com.eltalia.rfidapi2.rfidclass.UntraceableU;
import com.eltalia.rfidapi2.rfidclass.UntraceableUser;
import com.eltalia.rfidapi2.rfidclass.WorkMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike an AIDL-generated interface, this one does not extend android.os.IInterface, so it has no
 * asBinder method.
 */
public interface IRfidServiceInterface {

    String GetServiceVersion() throws RemoteException;
    String GetLastError() throws RemoteException;
    DeviceInfo GetDeviceInfo() throws RemoteException;
    int GetDevicePowerSavingState() throws RemoteException;
    int SetDevicePowerSavingState(int state) throws RemoteException;
    void KeepDeviceAlive() throws RemoteException;
    int GetBatteryLifePercent(DeviceVoltageInfo dvi_internal) throws RemoteException;
    int LoadFactoryDefaultSettings() throws RemoteException;
    int FirmwareUpdate(String fwPath) throws RemoteException;
    int LoadUserSettings() throws RemoteException;
    int SaveUserSettings() throws RemoteException;
    int ShutdownDevice() throws RemoteException;
    int GetRFIDSwitchStatus() throws RemoteException;
    ScanMode GetScanMode() throws RemoteException;
    int SetScanMode(ScanMode scanMode) throws RemoteException;
    RFIDMode GetRFIDMode() throws RemoteException;
    int SetRFIDMode(RFIDMode rfidMode) throws RemoteException;
    RFIDMemoryBank GetSelectedMemoryBank() throws RemoteException;
    QValue GetQValue() throws RemoteException;
    int SetQValue(QValue qValue) throws RemoteException;
    int GetTxPower() throws RemoteException;
    int SetTxPower(int txPower) throws RemoteException;
    int RFIDDirectStartInventoryRound(InventoryType inventoryType, int dwellTime) throws RemoteException;
    int RFIDDirectCancelInventoryRound() throws RemoteException;
    int RFIDReadTagMassive(byte[] epcFilterData, RFIDMemoryBank memBank, int wordAddr, int wordCount)
            throws RemoteException;
    int RFIDWriteTagMassive(byte[] epcFilterData, RFIDMemoryBank memBank, byte[] writeData, int wordAddr,
            int wordCount)
            throws RemoteException;
    int RFIDDirectReadTagByEPC(byte[] arg0, byte[] arg1, RFIDMemoryBank arg2, int arg3, int arg4, int arg5)
            throws RemoteException;
    DeviceResponse RFIDDirectWriteTagByEPC(byte[] tagEPC, byte[] password, RFIDMemoryBank memoryBank,
            int wordAddr, int wordCount, byte[] writeDAta)
            throws RemoteException;
    int RFIDDirectReadTagByTID(byte[] arg0, byte[] arg1, RFIDMemoryBank arg2, int arg3, int arg4, int arg5)
            throws RemoteException;
    DeviceResponse RFIDDirectWriteTagByTID(byte[] tagTID, byte[] password, RFIDMemoryBank memoryBank,
            int wordAddr, int wordCount, byte[] writeDAta)
            throws RemoteException;
    DeviceResponse RFIDDirectKillTag(byte[] tagEPC, byte[] password) throws RemoteException;
    DeviceResponse RFIDDirectUnlockTag(byte[] tagTID, byte[] password, LockTarget target)
            throws RemoteException;
    DeviceResponse RFIDDirectLockTag(byte[] tagTID, byte[] password, LockTarget target)
            throws RemoteException;
    DeviceResponse RFIDDirectPermanentLockTag(byte[] tagTID, byte[] password, LockTarget target)
            throws RemoteException;
    int GetIncludedEPCFilter(RfidEpcFilter filter) throws RemoteException;
    int SetIncludedEPCFilter(RfidEpcFilter filter) throws RemoteException;
    int GetExcludedEPCFilter(RfidEpcFilter filter) throws RemoteException;
    int SetExcludedEPCFilter(RfidEpcFilter filter) throws RemoteException;
    int SetRFIDSwitchStatus(boolean status) throws RemoteException;
    int GetModuleTemperature(ModuleTemperature param) throws RemoteException;
    int GetNotification(NotificationParams params) throws RemoteException;
    int SetNotification(NotificationParams params) throws RemoteException;
    int ResetToDefault() throws RemoteException;
    int SoftScanTrigger(boolean trigger) throws RemoteException;
    WorkMode GetWorkMode() throws RemoteException;
    int SetWorkMode(WorkMode workMpde) throws RemoteException;
    boolean GetConnectionStatus() throws RemoteException;
    RFLink GetRFLink() throws RemoteException;
    int SetRFLink(RFLink rFLink) throws RemoteException;
    int GetXPC() throws RemoteException;
    int SetXPC(boolean flag) throws RemoteException;
    int GetProtectTemperature() throws RemoteException;
    int SetProtectTemperature(int temperature) throws RemoteException;
    int GetAllQValue(AllQValue allQValue) throws RemoteException;
    int SetAllQValue(AllQValue allQValue) throws RemoteException;
    int GetAllRFLink(AllRFLink allRFLink) throws RemoteException;
    int SetAllRFLink(AllRFLink allRFLink) throws RemoteException;
    int GetGen2(Gen2Settings gen2) throws RemoteException;
    int SetGen2(Gen2Settings gen2) throws RemoteException;
    int GetAllGen2(AllGen2Settings allGen2) throws RemoteException;
    int SetAllGen2(AllGen2Settings allGen2) throws RemoteException;
    int DeviceTriggerStatus() throws RemoteException;
    int EnableDeviceTrigger(boolean isEnable) throws RemoteException;
    int GetRecognizedEPCEncoding(EPCEncodingScheme ePCEncoding) throws RemoteException;
    int SetRecognizedEPCEncoding(EPCEncodingScheme ePCEncoding) throws RemoteException;
    int GetDataOutputSettings(RfidOutputConfiguration dataOutputSettings) throws RemoteException;
    int SetDataOutputSettings(RfidOutputConfiguration dataOutputSettings) throws RemoteException;
    DeviceResponse RFIDDirectUntraceableTag(byte[] tagEPC, RFIDMemoryBank memoryBank, int wordAddr,
            byte[] password, UntraceableU arg4, int arg5, UntraceableTID arg6, UntraceableUser arg7,
            UntraceableRange arg8, int arg9)
            throws RemoteException;
    DeviceResponse RFIDDirectAuthenticateTag(byte[] tagEPC, RFIDMemoryBank memoryBank, int ptr,
            byte[] messageToTag, AuthenticateSenRep arg4, AuthenticateIncRepLen arg5, byte[] arg6, int arg7)
            throws RemoteException;
    int GetJapanChannel(JapanChannel japanChannel) throws RemoteException;
    int SetJapanChannel(JapanChannel japanChannel) throws RemoteException;
    int GetContinuousInventoryTime(ContinuousInventoryTime dwellTime) throws RemoteException;
    int SetContinuousInventoryTime(ContinuousInventoryTime dwellTime) throws RemoteException;
    PowerMode GetPowerMode() throws RemoteException;
    int SetPowerMode(PowerMode powerMode) throws RemoteException;
    TriggerSwitchMode GetTriggerSwitchMode() throws RemoteException;
    int SetTriggerSwitchMode(boolean isEnable) throws RemoteException;
    SwitchMode GetSwitchMode() throws RemoteException;
    int SetSwitchMode(SwitchMode switchMode) throws RemoteException;
    int SetSwitchModeByCounts(ArrayList<SwitchMode> switchModes) throws RemoteException;
    List<SwitchMode> GetSwitchModeByCounts() throws RemoteException;
    int GetModuleUniqueID() throws RemoteException;
    int GetFilterDuplicate() throws RemoteException;
    int SetFilterDuplicate(int arg0) throws RemoteException;
    int ClearFilterDuplicate() throws RemoteException;
    int FM13DT160EPCInitialization(int liveTime) throws RemoteException;
    int FM13DT160DirectReadRealTimeTemperatureByEPC(byte[] epc, int range, int accuracy)
            throws RemoteException;
    int FM13DT160DirectReadRealTimeVoltageByEPC(byte[] epc, int range, int accuracy) throws RemoteException;
    int FM13DT160DirectReadTemperatureByEPC(byte[] epc, int time, int temperature_min, int temperature_max,
            int block_count)
            throws RemoteException;
    int FM13DT160StartLoggingByEPC(byte[] epcBuffer, int delaytime, int t_min, int t_max, int interval,
            int rtc_start_time, int offset, int loop)
            throws RemoteException;
    int FM13DT160StopLoggingByEPC(byte[] epcBuffer, int log_offset, int log_page_count)
            throws RemoteException;
    int FM13DT160DirectReadDataByEPC(byte[] epcBuffer, int address, int step_count, int start_word_addr,
            int read_word_count)
            throws RemoteException;
    int FM13DT160LEDcCtrlByEPC(byte[] epcBuffer, boolean t_three, int address, int offset)
            throws RemoteException;
    int FM13DT160DirectWriteDataByEPC(byte[] epcBuffer, int address, int step_count, int start_word_addr,
            byte[] writedata)
            throws RemoteException;
    int FM13DT160GetLogDataByEPC(byte[] epcBuffer) throws RemoteException;
    int FM13DT160DirectReadRealTimeLoggerStatusByEPC(byte[] epcbuffer, int status, int live_time)
            throws RemoteException;
    PowerStatus GetPowerStatus() throws RemoteException;
    int GetSwitchModeTriggerCounts() throws RemoteException;
    int SetSwitchModeTriggerCounts(int triggerCounts) throws RemoteException;
    int GetReaderType() throws RemoteException;
    AlternateTimeOut GetAlternateTimeOut() throws RemoteException;
    int SetAlternateTimeOut(AlternateTimeOut alternateTimeOut) throws RemoteException;
    boolean DetectRfidReady() throws RemoteException;

    abstract class Stub extends Binder implements IRfidServiceInterface {
        private static final String DESCRIPTOR = "com.eltalia.rfidbaseclass.IRfidServiceInterface";

        /**
         * AIDL-generated code wraps a binder from another process in a proxy, but this stub gives
         * null for it. Because this Stub has no constructor that attaches the interface, even its
         * own subclasses are found only if they call attachInterface with DESCRIPTOR themselves.
         */
        public static IRfidServiceInterface asInterface(IBinder binder) {
            return binder == null ? null : (IRfidServiceInterface) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
