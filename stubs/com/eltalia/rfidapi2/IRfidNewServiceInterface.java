/*
 * Stand-in for the AIDL interface of the Eltalia RFID service (the app
 * com.eltalia.rfidservice) that the SDK's second generation binds. Only the methods that the SDK
 * calls. No such service runs here, so no binding succeeds and asInterface is never reached; it
 * answers only binders of this process that carry the interface.
 */
package com.eltalia.rfidapi2;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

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
import com.eltalia.rfidapi2.rfidclass.AllGen2Settings;
import com.eltalia.rfidapi2.rfidclass.AllQValue;
import com.eltalia.rfidapi2.rfidclass.AllRFLink;
import com.eltalia.rfidapi2.rfidclass.AlternateTimeOut;
import com.eltalia.rfidapi2.rfidclass.AuthenticateIncRepLen;
import com.eltalia.rfidapi2.rfidclass.AuthenticateSenRep;
import com.eltalia.rfidapi2.rfidclass.ContinuousInventoryTime;
import com.eltalia.rfidapi2.rfidclass.DeviceInfo;
import com.eltalia.rfidapi2.rfidclass.DeviceResponse;
import com.eltalia.rfidapi2.rfidclass.DeviceVoltageInfo;
import com.eltalia.rfidapi2.rfidclass.EPCEncodingScheme;
import com.eltalia.rfidapi2.rfidclass.Gen2Settings;
import com.eltalia.rfidapi2.rfidclass.InventoryType;
import com.eltalia.rfidapi2.rfidclass.JapanChannel;
import com.eltalia.rfidapi2.rfidclass.SwitchMode;
import com.eltalia.rfidapi2.rfidclass.TriggerSwitchMode;
import com.eltalia.rfidapi2.rfidclass.UntraceableRange;
import com.eltalia.rfidapi2.rfidclass.UntraceableTID;
import com.eltalia.rfidapi2.rfidclass.UntraceableU;
import com.eltalia.rfidapi2.rfidclass.UntraceableUser;
import com.eltalia.rfidapi2.rfidclass.WorkMode;
import com.eltalia.rfidapi2.rfidclass.callback.FWUpdateErrorMessageCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.FWUpdateFinishCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.FWUpdatePercentCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.GunAttachedCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.GunPowerCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.GunUnattachedCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.TagDataCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.TagSummaryListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares the service calls as a plain interface, which, unlike an AIDL-generated one, does not
 * extend IInterface and so has no asBinder; its Stub carries no transaction code, so no call here
 * reaches another process.
 */
public interface IRfidNewServiceInterface {

    boolean DetectRfidReady() throws RemoteException;
    void registerTagDataCallBack(TagDataCallBack tagDataCallBack) throws RemoteException;
    void unregisterTagDataCallBack(TagDataCallBack tagDataCallBack) throws RemoteException;
    void registerGunAttachedCallBack(GunAttachedCallBack gunAttachedCallBack) throws RemoteException;
    void unregisterGunAttachedCallBack(GunAttachedCallBack gunAttachedCallBack) throws RemoteException;
    void registerGunUnattachedCallBack(GunUnattachedCallBack gunUnattachedCallBack) throws RemoteException;
    void unregisterGunUnattachedCallBack(GunUnattachedCallBack gunUnattachedCallBack) throws RemoteException;
    void registerFWUpdatePercentCallBack(FWUpdatePercentCallBack fWUpdatePercentCallBack)
            throws RemoteException;
    void unregisterFWUpdatePercentCallBack(FWUpdatePercentCallBack fWUpdatePercentCallBack)
            throws RemoteException;
    void registerFWUpdateFinishCallBack(FWUpdateFinishCallBack fWUpdateFinishCallBack) throws RemoteException;
    void unregisterFWUpdateFinishCallBack(FWUpdateFinishCallBack fWUpdateFinishCallBack)
            throws RemoteException;
    void registerFWUpdateErrorMessageCallBack(FWUpdateErrorMessageCallBack fWUpdateErrorMessageCallBack)
            throws RemoteException;
    void unregisterFWUpdateErrorMessageCallBack(FWUpdateErrorMessageCallBack fWUpdateErrorMessageCallBack)
            throws RemoteException;
    void registerGunPowerCallBack(GunPowerCallBack gunPowerCallBack) throws RemoteException;
    void unregisterGunPowerCallBack(GunPowerCallBack gunPowerCallBack) throws RemoteException;
    String GetServiceVersion() throws RemoteException;
    String GetLastError() throws RemoteException;
    DeviceInfo GetDeviceInfo() throws RemoteException;
    int GetDevicePowerSavingState() throws RemoteException;
    int SetDevicePowerSavingState(int setting) throws RemoteException;
    void KeepDeviceAlive() throws RemoteException;
    int GetBatteryLifePercent(DeviceVoltageInfo local) throws RemoteException;
    int LoadFactoryDefaultSettings() throws RemoteException;
    int FirmwareUpdate(String fileName) throws RemoteException;
    int LoadUserSettings() throws RemoteException;
    int SaveUserSettings() throws RemoteException;
    int ShutdownDevice() throws RemoteException;
    int GetRFIDSwitchStatus() throws RemoteException;
    ScanMode GetScanMode() throws RemoteException;
    int SetScanMode(ScanMode mode) throws RemoteException;
    RFIDMode GetRFIDMode() throws RemoteException;
    int SetRFIDMode(RFIDMode mode) throws RemoteException;
    RFIDMemoryBank GetSelectedMemoryBank() throws RemoteException;
    QValue GetQValue() throws RemoteException;
    int SetQValue(QValue qValue) throws RemoteException;
    int GetTxPower() throws RemoteException;
    int SetTxPower(int txPowerInDBm) throws RemoteException;
    int RFIDDirectStartInventoryRound(InventoryType inventoryType, int qValue) throws RemoteException;
    int RFIDDirectCancelInventoryRound() throws RemoteException;
    int RFIDReadTagMassive(byte[] epcNumber, RFIDMemoryBank memBank, int wordPtr, int byteCount)
            throws RemoteException;
    int RFIDWriteTagMassive(byte[] epcNumber, RFIDMemoryBank memBank, byte[] data, int wordPtr, int count)
            throws RemoteException;
    String RFIDDirectReadTagByEPC(byte[] epcNumber, byte[] pwd, RFIDMemoryBank memBank, int wordPtr,
            int count, int byteAddr, int byteCount)
            throws RemoteException;
    int RFIDDirectWriteTagByEPC(byte[] epcNumber, byte[] pwd, RFIDMemoryBank memBank, int wordPtr, int count,
            byte[] writeData, int writeDataLength)
            throws RemoteException;
    String RFIDDirectReadTagByTID(byte[] tidNumber, byte[] pwd, RFIDMemoryBank memBank, int wordPtr,
            int count, int byteAddr, int byteCount)
            throws RemoteException;
    int RFIDDirectWriteTagByTID(byte[] tidNumber, byte[] pwd, RFIDMemoryBank memBank, int wordPtr, int count,
            byte[] writeData, int writeDataLength)
            throws RemoteException;
    int RFIDDirectKillTag(byte[] epcNumber, byte[] pwd, int mode) throws RemoteException;
    int RFIDDirectUnlockTag(byte[] epcNumber, byte[] pwd, LockTarget lockTarget, int timeout)
            throws RemoteException;
    int RFIDDirectLockTag(byte[] epcNumber, byte[] pwd, LockTarget lockTarget, int timeout)
            throws RemoteException;
    DeviceResponse RFIDDirectPermanentLockTag(byte[] epcNumber, byte[] pwd, LockTarget lockTarget)
            throws RemoteException;
    int GetIncludedEPCFilter(RfidEpcFilter rfidEpcFilter) throws RemoteException;
    int SetIncludedEPCFilter(RfidEpcFilter rfidEpcFilter) throws RemoteException;
    int GetExcludedEPCFilter(RfidEpcFilter rfidEpcFilter) throws RemoteException;
    int SetExcludedEPCFilter(RfidEpcFilter rfidEpcFilter) throws RemoteException;
    int SetRFIDSwitchStatus(boolean status) throws RemoteException;
    int GetModuleTemperature(ModuleTemperature mt) throws RemoteException;
    int GetNotification(NotificationParams rn) throws RemoteException;
    int SetNotification(NotificationParams rn) throws RemoteException;
    int ResetToDefault() throws RemoteException;
    int SoftScanTrigger(boolean bTest) throws RemoteException;
    WorkMode GetWorkMode() throws RemoteException;
    int SetWorkMode(WorkMode workMode) throws RemoteException;
    boolean GetConnectionStatus() throws RemoteException;
    RFLink GetRFLink() throws RemoteException;
    int SetRFLink(RFLink rfLink) throws RemoteException;
    int GetXPC() throws RemoteException;
    int SetXPC(boolean bXpc) throws RemoteException;
    int GetProtectTemperature() throws RemoteException;
    int SetProtectTemperature(int iTemp) throws RemoteException;
    int GetAllQValue(AllQValue allQValue) throws RemoteException;
    int SetAllQValue(AllQValue allQValue) throws RemoteException;
    int GetAllRFLink(AllRFLink allRFLink) throws RemoteException;
    int SetAllRFLink(AllRFLink allRFLink) throws RemoteException;
    int GetGen2(Gen2Settings gen2Settings) throws RemoteException;
    int SetGen2(Gen2Settings gen2Settings) throws RemoteException;
    int GetAllGen2(AllGen2Settings allGen2Settings) throws RemoteException;
    int SetAllGen2(AllGen2Settings allGen2Settings) throws RemoteException;
    int DeviceTriggerStatus() throws RemoteException;
    int EnableDeviceTrigger(boolean trigger) throws RemoteException;
    int GetRecognizedEPCEncoding(EPCEncodingScheme epcEncodingScheme) throws RemoteException;
    int SetRecognizedEPCEncoding(EPCEncodingScheme epcEncodingScheme) throws RemoteException;
    int GetDataOutputSettings(RfidOutputConfiguration rfidOutputConfiguration) throws RemoteException;
    int SetDataOutputSettings(RfidOutputConfiguration rfidOutputConfiguration) throws RemoteException;
    int RFIDDirectUntraceableTag(byte[] epcTagID, RFIDMemoryBank rfidMemBank, int epcAddrByte,
            byte[] byteAccessPwd, UntraceableU untraceableU, int arg5, UntraceableTID arg6,
            UntraceableUser arg7, UntraceableRange arg8, int arg9, int arg10)
            throws RemoteException;
    int RFIDDirectAuthenticateTag(byte[] epcTagID, RFIDMemoryBank rfidMemBank, int epcAddrByte,
            byte[] byteAccessPwd, AuthenticateSenRep authenticateSenRep, AuthenticateIncRepLen arg5,
            byte[] arg6, int arg7, int arg8)
            throws RemoteException;
    int GetJapanChannel(JapanChannel japanChannel) throws RemoteException;
    int SetJapanChannel(JapanChannel japanChannel) throws RemoteException;
    int GetContinuousInventoryTime(ContinuousInventoryTime continuousInventoryTime) throws RemoteException;
    int SetContinuousInventoryTime(ContinuousInventoryTime continuousInventoryTime) throws RemoteException;
    PowerMode GetPowerMode() throws RemoteException;
    int SetPowerMode(PowerMode mode) throws RemoteException;
    TriggerSwitchMode GetTriggerSwitchMode() throws RemoteException;
    int SetTriggerSwitchMode(boolean autoStop) throws RemoteException;
    SwitchMode GetSwitchMode() throws RemoteException;
    int SetSwitchMode(SwitchMode switchMode) throws RemoteException;
    int SetSwitchModeByCounts(ArrayList<SwitchMode> switchModes) throws RemoteException;
    List<SwitchMode> GetSwitchModeByCounts() throws RemoteException;
    int GetModuleUniqueID() throws RemoteException;
    int GetFilterDuplicate() throws RemoteException;
    int SetFilterDuplicate(int setValue) throws RemoteException;
    int ClearFilterDuplicate() throws RemoteException;
    int FM13DT160EPCInitialization(int initFlag) throws RemoteException;
    int FM13DT160DirectReadRealTimeTemperatureByEPC(byte[] epcNumber, int pwd, int readDataCount)
            throws RemoteException;
    int FM13DT160DirectReadRealTimeVoltageByEPC(byte[] epcNumber, int pwd, int readDataCount)
            throws RemoteException;
    int FM13DT160DirectReadTemperatureByEPC(byte[] epcNumber, int accessPwd, int startAddress, int extSize,
            int retrieveCount)
            throws RemoteException;
    int FM13DT160StartLoggingByEPC(byte[] epcNumber, int pwd, int startAddress, int dataCount,
            int intervalTime, int highTempThreshold, int lowTempThreshold, int logOption)
            throws RemoteException;
    int FM13DT160StopLoggingByEPC(byte[] epcNumber, int pwd, int enableExtension) throws RemoteException;
    int FM13DT160DirectReadDataByEPC(byte[] epcNumber, int pwd, int startAddress, int extSize,
            int retrieveCount)
            throws RemoteException;
    int FM13DT160LEDcCtrlByEPC(byte[] epcNumber, boolean ledMode, int onSetting, int offSetting)
            throws RemoteException;
    int FM13DT160DirectWriteDataByEPC(byte[] epcNumber, int pwd, int startAddress, int writeSize,
            byte[] byteData)
            throws RemoteException;
    int FM13DT160GetLogDataByEPC(byte[] epcNumber) throws RemoteException;
    int FM13DT160DirectReadRealTimeLoggerStatusByEPC(byte[] epcNumber, int pwd, int size)
            throws RemoteException;
    PowerStatus GetPowerStatus() throws RemoteException;
    int GetSwitchModeTriggerCounts() throws RemoteException;
    int SetSwitchModeTriggerCounts(int switchModeTriggerCounts) throws RemoteException;
    int GetReaderType() throws RemoteException;
    AlternateTimeOut GetAlternateTimeOut() throws RemoteException;
    int SetAlternateTimeOut(AlternateTimeOut alternateTimeOut) throws RemoteException;
    int StartInventoryRound(int qValue, boolean selectFlag, int roundsOrUpdateRate) throws RemoteException;
    int StopInventoryRound() throws RemoteException;
    void registerTagSummaryListener(TagSummaryListener tagSummaryListener) throws RemoteException;
    void unregisterTagSummaryListener(TagSummaryListener tagSummaryListener) throws RemoteException;

    /**
     * An AIDL-generated Stub registers itself under DESCRIPTOR through attachInterface in its
     * constructor, and overrides onTransact to dispatch incoming calls; this one does neither, so
     * a subclass answers no remote transaction, and queryLocalInterface on it returns null unless
     * it calls attachInterface itself.
     */
    abstract class Stub extends Binder implements IRfidNewServiceInterface {
        private static final String DESCRIPTOR = "com.eltalia.rfidapi2.IRfidNewServiceInterface";

        /**
         * Generated code wraps a binder that has no local interface in a proxy that forwards each
         * call across processes; here such a binder, as any remote service returns, gives null
         * instead, and only a local owner registered under DESCRIPTOR is cast and returned.
         */
        public static IRfidNewServiceInterface asInterface(IBinder binder) {
            return binder == null ? null : (IRfidNewServiceInterface) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
