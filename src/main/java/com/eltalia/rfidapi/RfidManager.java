package com.eltalia.rfidapi;

import android.content.Context;
import android.util.Log;

import com.eltalia.rfid.AllAutoQ;
import com.eltalia.rfidapi2.rfidclass.AllGen2Settings;
import com.eltalia.rfidapi2.rfidclass.AllQValue;
import com.eltalia.rfidapi2.rfidclass.AllRFLink;
import com.eltalia.rfid.AlternateTimeOut;
import com.eltalia.rfidapi2.rfidclass.AuthenticateIncRepLen;
import com.eltalia.rfidapi2.rfidclass.AuthenticateSenRep;
import com.eltalia.rfid.AutoQ;
import com.eltalia.rfidapi2.rfidclass.ContinuousInventoryTime;
import com.eltalia.rfid.DeviceInfo;
import com.eltalia.rfid.DeviceResponse;
import com.eltalia.rfid.DeviceVoltageInfo;
import com.eltalia.rfidapi2.rfidclass.EPCEncodingScheme;
import com.eltalia.rfidapi2.rfidclass.Gen2Settings;
import com.eltalia.rfidapi2.rfidclass.InventoryType;
import com.eltalia.rfidapi2.rfidclass.JapanChannel;
import com.eltalia.rfid.LockTarget;
import com.eltalia.rfid.ModuleTemperature;
import com.eltalia.rfid.NotificationParams;
import com.eltalia.rfid.PowerMode;
import com.eltalia.rfid.PowerStatus;
import com.eltalia.rfid.QValue;
import com.eltalia.rfid.RFIDMemoryBank;
import com.eltalia.rfid.RFIDMode;
import com.eltalia.rfid.RFIDReaderType;
import com.eltalia.rfid.RFLink;
import com.eltalia.rfid.RfidEpcFilter;
import com.eltalia.rfid.RfidOutputConfiguration;
import com.eltalia.rfid.ScanMode;
import com.eltalia.rfidapi2.rfidclass.SwitchMode;
import com.eltalia.rfid.TriggerSwitchMode;
import com.eltalia.rfidapi2.rfidclass.UntraceableRange;
import com.eltalia.rfidapi2.rfidclass.UntraceableTID;
import com.eltalia.rfidapi2.rfidclass.UntraceableU;
import com.eltalia.rfidapi2.rfidclass.UntraceableUser;
import com.eltalia.rfidapi2.rfidclass.WorkMode;

import java.util.ArrayList;

/**
 * Process-wide singleton facade. All of its state is static, so every holder of an instance shares
 * one service binding. Each public method forwards to mRfidManagerAPI and returns its result
 * unchanged, with no checks on arguments or results here.
 */
public class RfidManager {
	/**
	 * Overwritten on every InitInstance call, even when an instance already exists, so the context
	 * from the most recent call is the one kept. The constructor reads it, which is why it must be
	 * set before construction.
	 */
	private static Context mContext;
	private static RfidManager _instance = null;
	/**
	 * Static and never cleared by Release, so it outlives the instance that created it and is
	 * reused by the next one.
	 */
	private static RfidManagerAPI mRfidManagerAPI = null;

	/**
	 * Callers are expected to go through InitInstance, which constructs only while no instance
	 * exists, so the service is bound once per instance.
	 */
	protected RfidManager() {
		// Depends on InitInstance having already stored mContext. Constructing before that
		// assignment would pass a stale or null context.
		mRfidManagerAPI = RfidManagerAPI.GetInstance(mContext);
		// If GetInstance yields null, no binding is attempted, but the instance is still created
		// and returned.
		if (mRfidManagerAPI != null)
			mRfidManagerAPI.bindBRfidService();
	}

	/**
	 * Returns null when the RFID service is not available, and callers must check for it. A null
	 * result is not cached, so the next call checks availability again.
	 */
	public static RfidManager InitInstance(Context context) {
		mContext = context;

		if (_instance == null) {
			boolean runRFIDService = false;

			runRFIDService = RfidManagerAPI.isRfidServiceAvailable(context);

			// This is the only place an instance is created, and only once the service has been
			// found.
			if (runRFIDService)
				_instance = new RfidManager();
			else
				_instance = null;

		} else {
			// On a repeat call with a live instance, nothing is rebound. If bindServiceFlag is
			// already set, the connected broadcast is sent again instead.
			if (mRfidManagerAPI.bindServiceFlag) {
				mRfidManagerAPI.Intent_RfidService_Connected();
				Log.i("RFID_Service", "Broadcast Intent_RFIDSERVICE_CONNECTED");
			}
		}

		// The same object is returned to every caller until Release. The result is null when the
		// service was unavailable.
		return _instance;
	}

	public String GetServiceVersion() {
		return mRfidManagerAPI.GetServiceVersion();
	}

	public String GetLastError() {
		return mRfidManagerAPI.GetLastError();
	}

	public DeviceInfo GetDeviceInfo() {
		return mRfidManagerAPI.GetDeviceInfo();
	}

	public int GetDevicePowerSavingState() {
		return mRfidManagerAPI.GetDevicePowerSavingState();
	}

	/**
	 * The percentage is forwarded as given, with no range check in this class.
	 */
	public int SetDevicePowerSavingState(int nPowerModePercent) {
		return mRfidManagerAPI.SetDevicePowerSavingState(nPowerModePercent);
	}

	/*
	 * Description: Keepalive is required to prevent device auto suspend if
	 * Power Saving mode has been set. If setting PowerMode = 0, this
	 * KeepDeviceAlive() can ignore. For Power Saving mode has been set, please
	 * run the procedure like below: 1. Trigger/Untrigger RFID scanning. 2. Get
	 * S, Q device button press information. 3. Get any device message such as
	 * battery level, wedge, BT, trigger switch, etc One of the above has been
	 * met, please call this function to let device to keep alive.
	 */
	public void KeepDeviceAlive() {
		// There is no return value, so a failed keep-alive cannot be detected through this call.
		mRfidManagerAPI.KeepDeviceAlive();
	}

	public int GetBatteryLifePercent(DeviceVoltageInfo DeviceVoltageInfo) {
		return mRfidManagerAPI.GetBatteryLifePercent(DeviceVoltageInfo);
	}

	public int FirmwareUpdate(String FilePath) {
		return mRfidManagerAPI.FirmwareUpdate(FilePath);
	}

	public int ShutdownDevice() {
		return mRfidManagerAPI.ShutdownDevice();
	}

	@Deprecated
	public int GetRFIDSwitchStatus() {
		return mRfidManagerAPI.GetRFIDSwitchStatus();
	}

	public ScanMode GetScanMode() {
		return mRfidManagerAPI.GetScanMode();
	}

	public int SetScanMode(ScanMode Mode) {
		return mRfidManagerAPI.SetScanMode(Mode);
	}

	public RFIDMode GetRFIDMode() {
		return mRfidManagerAPI.GetRFIDMode();
	}

	public int SetRFIDMode(RFIDMode Mode) {
		return mRfidManagerAPI.SetRFIDMode(Mode);
	}

	/*
	 * ===========RFID Scan Process - Smart Direct Control Mode=========== Step1: Set
	 * Smart Direct control mode using SetRFIDMode(SmartDirectControl) firstly after SDK
	 * initialization Step2: Select Memory Bank (Depreciated) via calling
	 * SelectMemoryBank(x), x: Select Mem Bank(UserMemory, EPCMemory,
	 * TIDMemory) Step3: Set Power mode (RFID.SetTxPower(x)), setting
	 * Tx Power and RF link profile (if needed) will to prevent read
	 * failed or power overburden. Step4: Calling RFIDDirectReadTagByEPC( ),
	 * SetIncludedEPCFilter(), SetExcludedEPCFilter() or other direct type commands to read, write
	 * rfid tag Step5: If you need to hard-trigger the scanning when
	 * you want to read/write tag, you should check if the status of
	 * tag is read or not via DeviceTriggerStatus() which can help you to diff each trigger
	 * source
	 */
	@Deprecated
	public RFIDMemoryBank GetSelectedMemoryBank() {
		return mRfidManagerAPI.GetSelectedMemoryBank();
	}

	@Deprecated
	public int SelectMemoryBank(RFIDMemoryBank mb) {
		return mRfidManagerAPI.SelectMemoryBank(mb);
	}

	public QValue GetQValue() {
		return mRfidManagerAPI.GetQValue();
	}

	public int SetQValue(QValue qValue) {
		return mRfidManagerAPI.SetQValue(qValue);
	}

	public int GetTxPower() {
		return mRfidManagerAPI.GetTxPower();
	}

	public int SetTxPower(int value) {
		return mRfidManagerAPI.SetTxPower(value);
	}

	/**
	 * RepeatCount is forwarded unchanged. Any limits on it are applied by the service, not here.
	 */
	public int RFIDDirectStartInventoryRound(InventoryType startInventoryType, int RepeatCount) {
		return mRfidManagerAPI.RFIDDirectStartInventoryRound(startInventoryType, RepeatCount);
	}

	public int RFIDDirectCancelInventoryRound() {
		return mRfidManagerAPI.RFIDDirectCancelInventoryRound();
	}

	/**
	 * Password, address and count are forwarded without length or range checks.
	 */
	public int RFIDReadTagMassive(byte[] Password, RFIDMemoryBank mb, int StartAddress, int Count) {
		return mRfidManagerAPI.RFIDReadTagMassive(Password, mb, StartAddress, Count);
	}

	public int RFIDWriteTagMassive(byte[] Password, RFIDMemoryBank mb, byte[] DataContent, int StartAddress,
			int Count) {
		return mRfidManagerAPI.RFIDWriteTagMassive(Password, mb, DataContent, StartAddress, Count);
	}

	public int RFIDDirectReadTagByEPC(byte[] Password, byte[] EPC, RFIDMemoryBank mb, int StartAddress, int Count,
									  int Timeout) {
		return mRfidManagerAPI.RFIDDirectReadTagByEPC(Password, EPC, mb, StartAddress, Count, Timeout);
	}

	public DeviceResponse RFIDDirectWriteTagByEPC(byte[] Password, byte[] EPC, RFIDMemoryBank mb, int StartAddress,
			int Count, byte[] DataContent) {
		return mRfidManagerAPI.RFIDDirectWriteTagByEPC(Password, EPC, mb, StartAddress, Count, DataContent);
	}

	public int RFIDDirectReadTagByTID(byte[] Password, byte[] TID, RFIDMemoryBank mb, int StartAddress, int Count,
									  int Timeout) {
		return mRfidManagerAPI.RFIDDirectReadTagByTID(Password, TID, mb, StartAddress, Count, Timeout);
	}

	public DeviceResponse RFIDDirectWriteTagByTID(byte[] Password, byte[] TID, RFIDMemoryBank mb, int StartAddress,
			int Count, byte[] DataContent) {
		return mRfidManagerAPI.RFIDDirectWriteTagByTID(Password, TID, mb, StartAddress, Count, DataContent);
	}

	/**
	 * Under EPC Gen2, a successful kill permanently disables the tag. Nothing in this class asks
	 * for confirmation first.
	 */
	public DeviceResponse RFIDDirectKillTag(byte[] KillPassword, byte[] EPC) {
		return mRfidManagerAPI.RFIDDirectKillTag(KillPassword, EPC);
	}

	public DeviceResponse RFIDDirectUnlockTag(byte[] AccessPassword, byte[] EPC, LockTarget LockTarget) {
		return mRfidManagerAPI.RFIDDirectUnlockTag(AccessPassword, EPC, LockTarget);
	}

	public DeviceResponse RFIDDirectLockTag(byte[] AccessPassword, byte[] EPC, LockTarget LockTarget) {
		return mRfidManagerAPI.RFIDDirectLockTag(AccessPassword, EPC, LockTarget);
	}

	/**
	 * Under EPC Gen2, a permanent lock cannot be reversed later by RFIDDirectUnlockTag.
	 */
	public DeviceResponse RFIDDirectPermanentLockTag(byte[] AccessPassword, byte[] EPC, LockTarget LockTarget) {
		return mRfidManagerAPI.RFIDDirectPermanentLockTag(AccessPassword, EPC, LockTarget);
	}

	/*
	 * Notice: Not check input parameters before apply to device
	 */
	public int GetIncludedEPCFilter(RfidEpcFilter rfidEpcFilter) {
		return mRfidManagerAPI.GetIncludedEPCFilter(rfidEpcFilter);
	}

	/*
	 * Notice: Not check input parameters before apply to device
	 *
	 * Description: SetIncludedEPCFilter : Set EPC filter rule to Device, when
	 * there is a tag inventoried, FW will match first, then return the result
	 * to Device. If Device wants to include the tag that does not match rule,
	 * simply set "Action" parameter. Notice: EPC Filtering is only valid for
	 * EPC bank.
	 */
	public int SetIncludedEPCFilter(RfidEpcFilter rfidEpcFilter) {
		return mRfidManagerAPI.SetIncludedEPCFilter(rfidEpcFilter);
	}

	/*
	 * Notice: Not check input parameters before apply to device
	 */
	public int GetExcludedEPCFilter(RfidEpcFilter rfidEpcFilter) {
		return mRfidManagerAPI.GetExcludedEPCFilter(rfidEpcFilter);
	}

	/*
	 * Notice: Not check input parameters before apply to device
	 *
	 * Description: SetExcludedEPCFilter : Set EPC filter rule to Device, when
	 * there is a tag inventoried, FW will match first, then return the result
	 * to Device. If Device wants to included the tag that does not match rule,
	 * simply set "Action" parameter. Notice: EPC Filtering is only valid for
	 * EPC bank.
	 */
	public int SetExcludedEPCFilter(RfidEpcFilter rfidEpcFilter) {
		return mRfidManagerAPI.SetExcludedEPCFilter(rfidEpcFilter);
	}

	@Deprecated
	public int SetRFIDSwitchStatus(boolean On) {
		return mRfidManagerAPI.SetRFIDSwitchStatus(On);
	}

	/*
	 * Note: Not support GA65_Viola, GS65_Venus
	 */
	public int GetModuleTemperature(ModuleTemperature moduleTemperature) {
		return mRfidManagerAPI.GetModuleTemperature(moduleTemperature);
	}

	public int GetNotification(NotificationParams notificationParams) {
		return mRfidManagerAPI.GetNotification(notificationParams);
	}

	public int SetNotification(NotificationParams notificationParams) {
		return mRfidManagerAPI.SetNotification(notificationParams);
	}

	public int ResetToDefault() {
		return mRfidManagerAPI.ResetToDefault();
	}

	public int SoftScanTrigger(boolean On) {
		return mRfidManagerAPI.SoftScanTrigger(On);
	}

	public WorkMode GetWorkMode() {
		return mRfidManagerAPI.GetWorkMode();
	}

	public int SetWorkMode(WorkMode workMode) {
		return mRfidManagerAPI.SetWorkMode(workMode);
	}

	/*
	 * Description: Polling API for RFID + LED attached or not support event
	 * notification broadcast (PowerStatus.PowerStauts_Notification)
	 *
	 */
	public PowerStatus GetPowerStatus() {
		return mRfidManagerAPI.GetPowerStatus();
	}

	public boolean GetConnectionStatus() {
		return mRfidManagerAPI.GetConnectionStatus();
	}

	/*
	 * Description: get Tx Power and Rx Sensitivity by mapping RF Link profiles
	 */
	public RFLink GetRFLink() {
		return mRfidManagerAPI.GetRFLink();
	}

	public int SetRFLink(RFLink rfLink) {
		return mRfidManagerAPI.SetRFLink(rfLink);
	}

	public int GetXPC() {
		return mRfidManagerAPI.GetXPC();
	}

	/*
	 * Description: set On/Off to enable extra length bits of Proto Control word in the Backscatter HDR mode set to off to default
	 */
	public int SetXPC(boolean OnOff) {
		return mRfidManagerAPI.SetXPC(OnOff);
	}

	@Deprecated
	public AutoQ GetAutoQ() {
		return mRfidManagerAPI.GetAutoQ();
	}

	/*
	 * Description: set auto q enabled
	 */
	@Deprecated
	public int SetAutoQ(int RFLinkMode) {
		return mRfidManagerAPI.SetAutoQ(RFLinkMode);
	}

	/*
	 * Description: get Q Value. If you want to set the Q value into auto mode,
	 * you should call the SDK function SetAutoQ(RFLinkMode) first than call
	 * GetQValue(). It will return a JSON data as follows: **Example:** { "QAlgorithm": 1,
	 * "QInitialValue": 3, "QMaximumValue": 5, "QMinimumValue": 0, "QThresholdValue": 2
	 */
	public int GetAllQValue(AllQValue allQValue) {
		return mRfidManagerAPI.GetAllQValue(allQValue);
	}

	/*
	 * Description: Set Q Value to auto or fixed mode.
	 */
	public int SetAllQValue(AllQValue allQValue) {
		return mRfidManagerAPI.SetAllQValue(allQValue);
	}

	/*
	 * Description: get RF link profile related parameters(Tx Power, Rx
	 * Sensitivity, RSSI Threshold, Tx Power Training and Re-try times when read
	 * fail or write fail in Immobile Mode. We use default RFLink profile =
	 * RFLINK_AUTO_DENSE_READER_2_A(109) if RFLink Profile=115(Dynamic Density).
	 * If you want to support 0~114 RFLink profile list, you can set the profile
	 * index to GetAllRFLink()/SetAllRFLink() to extend the RFLink profile. It
	 * will return a JSON data as follows: **Example:** { "RFLink": "1",
	 * "RSSIThreshold": "50", "RXSensitivity": "2", "TxPower": "100",
	 * "TxPowerTrainRetry": "1" }
	 */
	public int GetAllRFLink(AllRFLink allRFLink) {
		return mRfidManagerAPI.GetAllRFLink(allRFLink);
	}

	/*
	 * Description: Set RF link profile related parameters(Tx Power, Rx
	 * Sensitivity, RSSI Threshold, Tx Power Training and Re-try times when read
	 * fail or write fail in Immobile Mode. We use default RFLink profile =
	 * RFLINK_AUTO_DENSE_READER_2_A(109) if RFLink Profile=115(Dynamic Density).
	 * If you want to support 0~114 RFLink profile list, you can set the profile
	 * index to GetAllRFLink()/SetAllRFLink() to extend the RFLink profile. It
	 * will return a JSON data as follows: **Example:** { "RFLink": "1",
	 * "RSSIThreshold": "50", "RXSensitivity": "2", "TxPower": "100",
	 * "TxPowerTrainRetry": "1" }
	 */
	public int SetAllRFLink(AllRFLink allRFLink) {
		return mRfidManagerAPI.SetAllRFLink(allRFLink);
	}

	/*
	 * !!!Deprecated!!! Description: get Q Value. If you want to set the Q value into auto mode,
	 * you should call the SDK function SetAutoQ(RFLinkMode) first than call
	 * GetQValue(). It will return a JSON data as follows: **Example:**
	 * {
	 * 	   "mode": "1", "initVal": "3", "maxVal": "5", "minVal":
	 *   "0" "threshold": "2"
	 * }
	 */
	@Deprecated
	public int GetAllAutoQ(AllAutoQ allAutoQ) {
		return mRfidManagerAPI.GetAllAutoQ(allAutoQ);
	}

	/*
	 * !!!Deprecated!!! Description: set auto Q related parameters. **Example:**
	 * {
	 * "mode": "1", "initVal": "3","maxVal": "5","minVal": "0","threshold": "2","qtRate":"4",
	 * "qtDown": "2","qtUp": "4", "retryCount": "10", "toggleTarget": "5", "delay": "10"
	 * }
	 */
	@Deprecated
	public int SetAllAutoQ(AllAutoQ allAutoQ) {
		return mRfidManagerAPI.SetAllAutoQ(allAutoQ);
	}

	/*
	 * Description: deprecated later. Please get Session
	 */
	public int GetGen2(Gen2Settings gen2Settings) {
		return mRfidManagerAPI.GetGen2(gen2Settings);
	}

	/*
	 * Description: deprecated later. Please get Session
	 */
	public int SetGen2(Gen2Settings gen2Settings) {
		return mRfidManagerAPI.SetGen2(gen2Settings);
	}

	/*
	 * Description: get RF link profile related parameters(Session, Target). We
	 * use default Session=1 and Target=A when it go Continuous. It will return
	 * a JSON data as follows: **Example:** { "Session": "1", "Target": "0" }
	 */
	public int GetAllGen2(AllGen2Settings allGen2Settings) {
		return mRfidManagerAPI.GetAllGen2(allGen2Settings);
	}

	/*
	 * Description: set RF link profile related parameters(Session, Target).
	 * Please reference GetAllGen2() for example usage
	 */
	public int SetAllGen2(AllGen2Settings allGen2Settings) {
		return mRfidManagerAPI.SetAllGen2(allGen2Settings);
	}

	/**
	 * This is the version of this wrapper and is answered without contacting the service. It can
	 * differ from GetServiceVersion, which comes from the service itself.
	 */
	public String GetAPIVersion() {
		String strAPIVersion = "1.4.20";
		return strAPIVersion;
	}

	/*
	 * Trigger status that can identify "NONE or Hard Trigger" after user get results of read via SDK command such as RFIDDirectReadTagByEPC.
	 * 1. To identify the scanning is hard or none.
	 * 2. You can check the trigger status before sending the read command.
	 * 3. When the status is 0, that means now read process. When the status is 1, that means read/write successful.
	 * */
	public int DeviceTriggerStatus() {
		return mRfidManagerAPI.DeviceTriggerStatus();
	}

	/*
	 * Make device Trigger can be disabled or enabled by setting attribute AlwaysScan or AlwaysStop.
	 * For instance device set this attribute to "AlwaysStop" after call this API,
	 * DEVICE_TRIGGER_STATE_UNCHANGE broadcast won't be sent
	 * since this attribute is "AlwaysStop".
	 */
	public int EnableDeviceTrigger(boolean bIsEnable) {
		return mRfidManagerAPI.EnableDeviceTrigger(bIsEnable);
	}

	public int GetRecognizedEPCEncoding(EPCEncodingScheme EPCEncodingScheme) {
		return mRfidManagerAPI.GetRecognizedEPCEncoding(EPCEncodingScheme);
	}

	/*
	 * Note: GA65_Viola, GS65_Venus not support SSCC96
	 */
	public int SetRecognizedEPCEncoding(EPCEncodingScheme EPCEncodingScheme) {
		return mRfidManagerAPI.SetRecognizedEPCEncoding(EPCEncodingScheme);
	}

	/*
	 * Description: get Output Data config
	 */
	public int GetDataOutputSettings(RfidOutputConfiguration rfidOutputConfiguration) {
		return mRfidManagerAPI.GetDataOutputSettings(rfidOutputConfiguration);
	}

	public int SetDataOutputSettings(RfidOutputConfiguration rfidOutputConfiguration) {
		return mRfidManagerAPI.SetDataOutputSettings(rfidOutputConfiguration);
	}

	/*
	 * Note: Not support GA65_Viola, GS65_Venus
	 */
	public DeviceResponse RFIDDirectUntraceableTag(byte[] AccessPassword, RFIDMemoryBank mb, int StartAddress, byte[] EPC, UntraceableU UntraceableU,
			int HideLen, UntraceableTID TID, UntraceableUser USER, UntraceableRange Range, int Timeout) {
		return mRfidManagerAPI.RFIDDirectUntraceableTag(AccessPassword, mb, StartAddress, EPC, UntraceableU, HideLen,
				TID, USER, Range, Timeout);
	}

	public DeviceResponse RFIDDirectAuthenticateTag(byte[] AccessPassword, RFIDMemoryBank mb, int StartAddress, byte[] EPC,
			AuthenticateSenRep SenRep, AuthenticateIncRepLen IncRepLen, byte[] InputX, int NumBits) {
		return mRfidManagerAPI.RFIDDirectAuthenticateTag(AccessPassword, mb, StartAddress, EPC, SenRep, IncRepLen, InputX, NumBits);
	}

	public int GetJapanChannel(JapanChannel J) {
		return mRfidManagerAPI.GetJapanChannel(J);
	}

	/*
	 * Description: Set Japan Channel(Channel_1~Channel_4) or set FCC(Channel_8)
	 */
	public int SetJapanChannel(JapanChannel J) {
		return mRfidManagerAPI.SetJapanChannel(J);
	}

	/*
	 * Description: get RF link profile related parameters(Continuous Inventory time). We
	 * use default continuous inventory time = 0 when it go Continuous. It will return
	 * a JSON data as follows: **Example:** { "continuousInventoryTime": "1"
 	 * }
	 *
	 */
	public int GetContinuousInventoryTime(ContinuousInventoryTime C) {
		return mRfidManagerAPI.GetContinuousInventoryTime(C);
	}

	/*
	 * Description: set continuousInventoryTime times (by 10 ms) in Continuous Mode
	 */
	public int SetContinuousInventoryTime(ContinuousInventoryTime C) {
		return mRfidManagerAPI.SetContinuousInventoryTime(C);
	}

	public PowerMode GetPowerMode() {
		return mRfidManagerAPI.GetPowerMode();
	}

	/*
	 * Note: Not support GA65_Viola, GS65_Venus
	 */
	public int SetPowerMode(PowerMode P) {
		return mRfidManagerAPI.SetPowerMode(P);
	}

	public int GetProtectTemperature() {
		return mRfidManagerAPI.GetProtectTemperature();
	}

	/*
	 * Description: Set Immobile Protection Temperature. The min and max value of
	 * Protect Temperature depend on each rfid board. It will return a integer
	 * data which is temperature value as follows: **Example:** 55
	 */
	public int SetProtectTemperature(int Temperature) {
		return mRfidManagerAPI.SetProtectTemperature(Temperature);
	}

	@Deprecated
	public TriggerSwitchMode GetTriggerSwitchMode() {
		return mRfidManagerAPI.GetTriggerSwitchMode();
	}

	@Deprecated
	public int SetTriggerSwitchMode(boolean On) {
		return mRfidManagerAPI.SetTriggerSwitchMode(On);
	}

	/*
	 * Description: Support start when screen on, not support Continuous
	 */
	public SwitchMode GetSwitchMode() {
		return mRfidManagerAPI.GetSwitchMode();
	}

	public int SetSwitchMode(SwitchMode SwitchMode) {
		return mRfidManagerAPI.SetSwitchMode(SwitchMode);
	}

	public int GetSwitchModeTriggerCounts() {
		return mRfidManagerAPI.GetSwitchModeTriggerCounts();
	}

	/*
	 * Description: Let Start Inventory Round to be N times with empty condition
	 * before device auto-suspend. When you setting the switch mode within
	 * screen on to be "Continuous", this API can work. If you set 50 as the
	 * counts, that means it will auto-suspend when it inventory 50, but during
	 * these inventory round, if there's tag found, this process won't be
	 * stopped, it will continue to remain on inventory round, the moment of no
	 * tag found, it will share the total counts to be added, that means, if 50
	 * times to be reached, this procedure will be stopped.
	 */
	public int SetSwitchModeTriggerCounts(int counts) {
		return mRfidManagerAPI.SetSwitchModeTriggerCounts(counts);
	}

	/*
	 * Description: Setup tag reporting mode. Continuous: Start Inventory Round
	 * until there is cancel command. Continuous Counts: Start Inventory Round
	 * for n times. Start Inventory Round only if there is a HW/Counter
	 * triggered signal. Notice: The array size should be less than three.
	 */
	public int SetSwitchModeByCounts(ArrayList<SwitchMode> switchModeList) {
		// The list is handed over as is. The size limit in the note above is not enforced in this
		// class.
		return mRfidManagerAPI.SetSwitchModeByCounts(switchModeList);
	}

	public ArrayList<SwitchMode> GetSwitchModeByCounts() {
		return mRfidManagerAPI.GetSwitchModeByCounts();
	}

	public int GetModuleUniqueID() {
		return mRfidManagerAPI.GetModuleUniqueID();
	}

	public int GetFilterDuplicate() {
		return mRfidManagerAPI.GetFilterDuplicate();
	}

	/*
	 * Description: Set value to duplicate time and Start Inventory Round, it will
	 * return a JSON data and Broadcast Action_RFIDDIRECT_TAGREPORT must have
	 * at least one duplicate tag
	 */
	public int SetFilterDuplicate(int timeInMS) {
		// The time in milliseconds is forwarded unchanged, with no bounds check here.
		return mRfidManagerAPI.SetFilterDuplicate(timeInMS);
	}

	public int ClearFilterDuplicate() {
		return mRfidManagerAPI.ClearFilterDuplicate();
	}

	public RFIDReaderType GetReaderType() {
		return mRfidManagerAPI.GetReaderType();
	}

	/*
	 * !!!Deprecated!!! FM13DT160EPCInitialization this API will initial FM13DT160, once the
	 * command success, temperature code will be written to tag In order to use
	 * this command as the demo, first scan FM13DT160 tag to get the tag's EPC,
	 * Attention: This command is one-time command, this tag should be tested
	 * enough beforehand, Otherwise, the tag cannot be used, Normal time to excute this command: ~100ms
	 */
	@Deprecated
	public int FM13DT160EPCInitialization(int timeOutMS) {
		return mRfidManagerAPI.FM13DT160EPCInitialization(timeOutMS);
	}

	/*
	 * !!!Deprecated!!! FM13DT160 read real-time temperature by EPC to determine tag's environmental
	 * temperature, "ViolaDriver" will return the data directly, data will be
	 * provided by event notification Normal time to excute this command:
	 * ~1500ms
	 */
	@Deprecated
	public int FM13DT160DirectReadRealTimeTemperatureByEPC(byte[] EPC, int EnableLEDFlag, int timeouts) {
		return mRfidManagerAPI.FM13DT160DirectReadRealTimeTemperatureByEPC(EPC, EnableLEDFlag, timeouts);
	}

	/*
	 * !!!Deprecated!!! FM13DT160 read real-time voltage by EPC to determine tag's Voltage, "AlphaDriver" will return the data directly, data will be provided by
	 * event notifications Normal time for this command: ~1500ms
	 */
	@Deprecated
	public int FM13DT160DirectReadRealTimeVoltageByEPC(byte[] EPC, int EnableLEDFlag, int timeouts) {
		return mRfidManagerAPI.FM13DT160DirectReadRealTimeVoltageByEPC(EPC, EnableLEDFlag, timeouts);
	}

	/*
	 * !!!Deprecated!!! FM13DT160 read stored temperature by EPC, "AlphaDriver" will return the data directly, data will be
	 * provided by event notification Normal time for this command: ~300ms
	 */
	@Deprecated
	public int FM13DT160DirectReadTemperatureByEPC(byte[] EPC, int EnableLEDFlag, int DataLength,
			int DataStartReadAddress, int timeouts) {
		return mRfidManagerAPI.FM13DT160DirectReadTemperatureByEPC(EPC, EnableLEDFlag, DataLength, DataStartReadAddress, timeouts);
	}

	/*
	 * !!!Deprecated!!! FM13DT160 start log the temperature data by EPC to FM13DT160, tag starts
	 * recording temperature data right after this command be executed
	 * Normal time for this command: ~1500ms
	 */
	@Deprecated
	public int FM13DT160StartLoggingByEPC(byte[] EPC, int LogNumber, int EnableLEDFlag, int DataLength,
			int LogLimitationMode, int ExceptionTemperatureH, int ExceptionTemperatureL, int timeouts) {
		return mRfidManagerAPI.FM13DT160StartLoggingByEPC(EPC, LogNumber, EnableLEDFlag, DataLength, LogLimitationMode, ExceptionTemperatureH, ExceptionTemperatureL, timeouts);
	}

	/*
	 * !!!Deprecated!!! Description: FM13DT160 stop logging temperature by EPC, tag will stop recording temperature data right after this command be executed
	 * Normal time for this command: ~300ms
	 */
	@Deprecated
	public int FM13DT160StopLoggingByEPC(byte[] EPC, int EnableLEDFlag, int timeouts) {
		return mRfidManagerAPI.FM13DT160StopLoggingByEPC(EPC, EnableLEDFlag, timeouts);
	}

	/*
	 * !!!Deprecated!!! FM13DT160 direct read data by EPC from DataStoredStartAddress, stored data set will be provided by event notification, if header=3, it means the temperature data will be reported
	 */
	@Deprecated
	public int FM13DT160DirectReadDataByEPC(byte[] EPC, int EnableLEDFlag, int DataLength,
			int DataStartReadAddress, int timeoutsMS) {
		return mRfidManagerAPI.FM13DT160DirectReadDataByEPC(EPC, EnableLEDFlag, DataLength, DataStartReadAddress, timeoutsMS);
	}

	/*
	 * !!!Deprecated!!! Description: FM13DT160 Led Control by EPC, "AlphaDriver" will return the data after the command be executed, the data will be provided by notifications
	 * Normal time for this command: ~300ms
	 */
	@Deprecated
	public int FM13DT160LEDcCtrlByEPC(byte[] EPC, boolean IsLEDOn, int DataLength, int timeoutsMS) {
		return mRfidManagerAPI.FM13DT160LEDcCtrlByEPC(EPC, IsLEDOn, DataLength, timeoutsMS);
	}

	/*
	 * !!!Deprecated!!! Description: FM13DT160 direct write defined length HEX bytes data into tag's defined Address, this command only available for the specified EPC user data
	 * The return data will be provided by notification
	 * Normal time for this command: ~100ms
	 */
	@Deprecated
	public int FM13DT160DirectWriteDataByEPC(byte[] EPC, int EnableLEDFlag, int StartAdress,
			int DataLength, byte[] WriteData) {
		return mRfidManagerAPI.FM13DT160DirectWriteDataByEPC(EPC, EnableLEDFlag, StartAdress, DataLength, WriteData);
	}

	/*
	 * !!!Deprecated!!! Description: FM13DT160 read log temperature data by EPC,If header=1, it means temperature data will be provided, otherwise, it's voltage data
	 * Normal time for this command: ~100ms~800ms, depend on how many log data user have recorded,
	 */
	@Deprecated
	public int FM13DT160GetLogDataByEPC(byte[] EPC) {
		return mRfidManagerAPI.FM13DT160GetLogDataByEPC(EPC);
	}

	/*
	 * !!!Deprecated!!! Description: FM13DT160 read real-time Lock status by EPC, "AlphaDriver" will return the data after command be executed, the data will be provided by event notifications
	 * Normal time for this command: ~300ms
	 */
	@Deprecated
	public int FM13DT160DirectReadRealTimeLoggerStatusByEPC(byte[] EPC, int EnableLEDFlag, int timeoutMS) {
		return mRfidManagerAPI.FM13DT160DirectReadRealTimeLoggerStatusByEPC(EPC, EnableLEDFlag, timeoutMS);
	}

	/*
	 * Description: get Alternate Time out info
	 * Note: Not support GA65_Viola, GS65_Venus
	 */
	public AlternateTimeOut GetAlternateTimeOut() {
		return mRfidManagerAPI.GetAlternateTimeOut();
	}

	public int SetAlternateTimeOut(AlternateTimeOut alternateTimeOut) {
		return mRfidManagerAPI.SetAlternateTimeOut(alternateTimeOut);
	}

	/**
	 * Unbinds and drops the singleton, so the next InitInstance checks availability again and
	 * builds a fresh instance that binds anew. mRfidManagerAPI itself is kept.
	 */
	public void Release() {
		if (mRfidManagerAPI != null)
			mRfidManagerAPI.unbindBRfidService();
		try {
			// finalize is called directly. Any Throwable from it, including one raised when no
			// instance is held, is printed and swallowed, so this step cannot make Release throw.
			_instance.finalize();
		} catch (Throwable tr) {
			tr.printStackTrace();
		}

		// Cleared after the try block so that it still happens when finalize throws.
		_instance = null;
	}

}
