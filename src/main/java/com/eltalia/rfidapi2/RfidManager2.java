package com.eltalia.rfidapi2;

import android.content.Context;
import android.util.Log;

import com.eltalia.rfidapi2.rfidclass.AllAutoQ;
import com.eltalia.rfidapi2.rfidclass.AllGen2Settings;
import com.eltalia.rfidapi2.rfidclass.AllQValue;
import com.eltalia.rfidapi2.rfidclass.AllRFLink;
import com.eltalia.rfidapi2.rfidclass.AlternateTimeOut;
import com.eltalia.rfidapi2.rfidclass.AuthenticateIncRepLen;
import com.eltalia.rfidapi2.rfidclass.AuthenticateSenRep;
import com.eltalia.rfidapi2.rfidclass.AutoQ;
import com.eltalia.rfidapi2.rfidclass.ContinuousInventoryTime;
import com.eltalia.rfidapi2.rfidclass.DeviceInfo;
import com.eltalia.rfidapi2.rfidclass.DeviceResponse;
import com.eltalia.rfidapi2.rfidclass.DeviceVoltageInfo;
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
import com.eltalia.rfidapi2.rfidclass.TriggerSwitchMode;
import com.eltalia.rfidapi2.rfidclass.UntraceableRange;
import com.eltalia.rfidapi2.rfidclass.UntraceableTID;
import com.eltalia.rfidapi2.rfidclass.UntraceableU;
import com.eltalia.rfidapi2.rfidclass.UntraceableUser;
import com.eltalia.rfidapi2.rfidclass.WorkMode;
import com.eltalia.rfidapi2.rfidclass.callback.TagSummaryListener;
import com.eltalia.rfidapi2.rfidclass.listener.FWUpdateErrorMessageListener;
import com.eltalia.rfidapi2.rfidclass.listener.FWUpdateFinishListener;
import com.eltalia.rfidapi2.rfidclass.listener.FWUpdatePercentListener;
import com.eltalia.rfidapi2.rfidclass.listener.GunAttachedListener;
import com.eltalia.rfidapi2.rfidclass.listener.GunPowerListener;
import com.eltalia.rfidapi2.rfidclass.listener.GunUnattachedListener;
import com.eltalia.rfidapi2.rfidclass.listener.RfidServiceConnectedListener;
import com.eltalia.rfidapi2.rfidclass.listener.TagDataListener;
import com.eltalia.rfidapi2.rfidclass.rfidinterface.OnRFIDEvent;

import java.util.ArrayList;

/**
 * RfidManager2 class is responsible for doing communication between API and RFID Module.
 * There are several parts in this API:<br/>
 * <b>1.</b>Device new added function <br/>
 * <b>2.</b>Device get/set function <br/>
 * <b>3.</b>RFID command issuance and response function <br/>
 * <b>4.</b>Event Listener function <br/>
 */
public class RfidManager2 {
	/**
	 * These three fields are static, so every caller shares one instance, one context and one API
	 * object. Every public method below calls mRfidNewManagerAPI without a null check, so
	 * initInstance must have returned a non-null instance before any of them is used.
	 */
	private static RfidManager2 _instance = null;
	private static Context mContext = null;
	private static RfidManagerAPI2 mRfidNewManagerAPI = null;
	/**
	 * Reads the static mContext, so mContext must be assigned before this constructor runs;
	 * initInstance does that on the line before it calls new. The service is bound only when
	 * getInstance returns a non-null API object.
	 */
	protected RfidManager2(){
		mRfidNewManagerAPI = RfidManagerAPI2.getInstance(mContext);
		if( mRfidNewManagerAPI != null ){
			mRfidNewManagerAPI.bindBRfidService();
		}
	}
	
	/**
	 * Initiate the instance of RfidManager2 class. <br/>
	 * This must call first before calling other methods.
	 * @param context Set to the context of the Activity (or the Activity itself) 
	 *  		  that currently requires RFID service.
	 * @return RfidManager2 instance, or null if the RFID service is not available.
	 */
	public static RfidManager2 initInstance(Context context) {
		// The context is stored on every call, even when an instance already exists. Only the
		// constructor passes mContext to RfidManagerAPI2.getInstance, so a context given on a
		// later call is kept here but never reaches the API object created earlier.
		mContext = context;
		if (_instance == null) {
			// Availability is checked only when no instance exists yet. If the service is not
			// available, nothing is created or cached, so a later initInstance call checks again
			// instead of getting a stored failure.
			if( false == RfidManagerAPI2.isRfidServiceAvailable(mContext) ) {
				return null;
			}
		    // The instance is cached only after the availability check passes, so _instance is
		    // either null or an object whose constructor has already tried to bind the service.
		    _instance = new RfidManager2();
		}else{
			// The constructor, which binds the service, runs only once per instance. A later
			// initInstance call therefore does not bind again; when the service is already bound,
			// it re-announces the connection so that a newly started caller can still learn that
			// the service is connected.
			if(mRfidNewManagerAPI.bindServiceFlag == true){
				mRfidNewManagerAPI.intentRFIDServiceConnected();
				// Logged only on the branch where the connection is re-announced for an existing
				// instance, not on first creation.
				Log.i("RFID_Service", "Broadcast Intent_RFIDSERVICE_CONNECTED");
			}
		}
		// Returns the cached instance on every later call; the context passed in does not create a
		// second instance.
		return _instance;
	}
	
	/**
	 * Gets service version.
	 * @return If is integrated then returns service version, else returns "".
	 */
	public String getServiceVersion() {
		return mRfidNewManagerAPI.getServiceVersion();
	}
	
	/**
	 * Gets last error description from service.
	 * @return If succeeds return service return string, otherwise return empty string "".
	 */
	public String getLastError() {
		return mRfidNewManagerAPI.getLastError();
	}
	
	/**
	 * Gets the device information of current device
	 * @return Device Information DeviceInfo object
	 */
	public DeviceInfo getDeviceInfo() {
		return mRfidNewManagerAPI.getDeviceInfo();
	}
	
	/**
	 * Gets the power saving state of device
	 * @return The power saving state of device: PowerSaving.POWERSAVINGSTATE_NORMAL is return, when power saving state is unknown
	 */
	public int getDevicePowerSavingState() {
		return mRfidNewManagerAPI.getDevicePowerSavingState();
	}

	/**
	 * Resets device power saving settings to normal state or keep alive state.
	 * @param status DevicePowerSaving
	 * DevicePowerSaving.DEVICEPOWERSAVING_STATUS_RESET: Reset the device power saving setting to setting when device turned on. (Normal state)
	 * DevicePowerSaving.DEVICEPOWERSAVING_STATUS_KEEPALIVE: Reset the device power saving setting and keep the device power saving state alive until next device suspend or device reboot.
	 * @return If the power saving state is set successfully, return value is REQUEST_SUCCESS.
	 */
	public int setDevicePowerSavingState(int status) {
		return mRfidNewManagerAPI.setDevicePowerSavingState(status);
	}

	/**
	 * Resets the device power saving time to keep alive the device until the next reboot of device.
	 * Please note that calling this method must be done periodically no later than the specific time, otherwise the device power will be turned off automatically.
	 */
	public void keepDeviceAlive() {
		mRfidNewManagerAPI.keepDeviceAlive();
	}
	
	/**
	 * Gets the current voltage life percentage of the device
	 * @param deviceVoltageInfo Information of device, please refer to structure information
	 * @return Battery life percentage
	 */
	public int getBatteryLifePercent(DeviceVoltageInfo deviceVoltageInfo) {
		return mRfidNewManagerAPI.getBatteryLifePercent( deviceVoltageInfo );
	}
	
	/**
	 * Updates firmware of current device
	 * @param firwareFilePath The file path of firmware file
	 * @return Status code 
	 */
	public int firmwareUpdate(String firwareFilePath) {
		return mRfidNewManagerAPI.firmwareUpdate(firwareFilePath);
	}
	
	/**
	 * Turn off the device
	 * @return If the device is shutdown successfully, return value is REQUEST_SUCCESS.
	 */
	public int shutdownDevice() {
		return mRfidNewManagerAPI.shutdownDevice();
	}

	
	/**
	 * Gets RFID switch state
	 * @deprecated Use {@link #getScanMode()} instead.
	 * @return If current state is on, return value is STATE_ON. Otherwise return STATE_OFF.
	 */
	@Deprecated
	public int getRFIDSwitchStatus() {
		return mRfidNewManagerAPI.getRFIDSwitchStatus();
	}

	/**
	 * Gets scan mode
	 * @return DeviceScanMode SigleScanMode or ContinuousMode
	 */
	public ScanMode getScanMode() {
		return mRfidNewManagerAPI.getScanMode();
	}

	/**
	 * Sets scan mode
	 * @param mode RfidScanMode mode
	 * @return If the scan mode is set successfully, return value is REQUEST_SUCCESS.
	 */
	public int setScanMode(ScanMode mode) {
		return mRfidNewManagerAPI.setScanMode(mode);
	}

	/**
	 * Gets current RFID mode
	 * @return RFID mode. 
	 */
	public RFIDMode getRFIDMode() {
		return mRfidNewManagerAPI.getRFIDMode();
	}
	
	/**
	 * Sets RFID mode
	 * @param rfidMode RFIDMode mode 
	 * @return If the RFID mode is set successfully, return value is REQUEST_SUCCESS.  
	 */
	public int setRFIDMode(RFIDMode rfidMode) {
		return mRfidNewManagerAPI.setRFIDMode(rfidMode);
	}

	/**
	 * Gets selected memory bank for inventory
	 * @deprecated
	 * @return The memory bank RFIDMemoryBank like RFIDMemoryBank.BANK_TID ...
	 */
	@Deprecated
	public RFIDMemoryBank getSelectedMemoryBank() {
		return mRfidNewManagerAPI.getSelectedMemoryBank();
	}

	/**
	 * Sets the memory bank for inventory
	 * @deprecated
	 * @param memoryBank RFIDMemoryBank to be used for Inventory
	 * @return If the memory bank is set successfully, return value is SUCCESS.
	 */
	@Deprecated
	public int selectMemoryBank(RFIDMemoryBank memoryBank) {
		return mRfidNewManagerAPI.selectMemoryBank(memoryBank);
	}

	/**
	 * Gets the current Q configuration
	 * @return QValue object including BLF and Coding
	 */
	public QValue getQValue() {
		return mRfidNewManagerAPI.getQValue();
	}
	
	/**
	 * Sets the Q value
	 * @param qValue QValue
	 * @return If the Q value is set successfully, return value is REQUEST_SUCCESS.
	 */
	public int setQValue(QValue qValue) {
		return mRfidNewManagerAPI.setQValue(qValue);
	}

	/**
	 * Gets the current tx power configuration
	 * @return Tx power value
	 */
	public int getTxPower() {
		return mRfidNewManagerAPI.getTxPower();
	}

	/**
	 * Sets the tx power
	 * @param txPowerVal Tx power strength
	 * @return If the Tx power is set successfully, return value is REQUEST_SUCCESS.
	 */
	public int setTxPower(int txPowerVal) {
		return mRfidNewManagerAPI.setTxPower(txPowerVal);
	}
	
	/** Direct read/write/kill command */

	private int rfidDirectStartInventoryRound(InventoryType inventoryType, int MaxInventoryRound) {
		return mRfidNewManagerAPI.rfidDirectStartInventoryRound(inventoryType,MaxInventoryRound);
	}

	private int rfidDirectCancelInventoryRound() {
		return mRfidNewManagerAPI.rfidDirectCancelInventoryRound();
	}

	private int rfidReadTagMassive(byte[] accessPwd, RFIDMemoryBank memoryBank, int startWordaddr,int numberOfWords){
		return mRfidNewManagerAPI.rfidReadTagMassive(accessPwd, memoryBank, startWordaddr, numberOfWords);
	}
	private int rfidWriteTagMassive(byte[] accessPwd, RFIDMemoryBank memoryBank, byte[] writeData, int startWordaddr,int numberOfWords){
		return mRfidNewManagerAPI.rfidWriteTagMassive(accessPwd, memoryBank, writeData, startWordaddr, numberOfWords);
	}
	/**
	 * Reads data from a tag by its EPC.
	 * @param accessPassward Tag must be authenticated by passward before operation
	 * @param selectEPC Tag will do operation by EPC
	 * @param memoryBank The memory bank want to be operated
	 * @param startWordAddress	Start word address want to be operated
	 * @param numberOfWords	Number of words want to be operated
	 * @param directByteOffset Read offset
	 * @param timeoutMS Timeoutms
	 * @return If sucess, return string include detail data; if fail, return string "".
	 */
	public String rfidDirectReadTagByEPC(byte[] accessPassward,byte[] selectEPC, RFIDMemoryBank memoryBank, int startWordAddress, int numberOfWords, int directByteOffset, int timeoutMS) {
		return mRfidNewManagerAPI.rfidDirectReadTagByEPC(accessPassward, selectEPC, memoryBank, startWordAddress, numberOfWords, directByteOffset, timeoutMS);
	}
	
	/**
	 * Write data to the tag by its EPC.
	 * @param accessPassward Tag must be authenticated by passward before operation
	 * @param selectEPC Tag will do operation by EPC
	 * @param memoryBank The memory bank want to be operated
	 * @param startWordAddress	Start word address want to be operated
	 * @param numberOfWords	Number of words want to be operated
	 * @param writeData	The Data want to write
	 * @param directByteOffset Write offset
	 * @return If success, return with the same one as function call; if fail, return -1
	 */
	public int rfidDirectWriteTagByEPC(byte[] accessPassward,byte[] selectEPC, RFIDMemoryBank memoryBank, int startWordAddress, int numberOfWords,byte[] writeData, int directByteOffset) {
		return mRfidNewManagerAPI.rfidDirectWriteTagByEPC(accessPassward,selectEPC, memoryBank, startWordAddress, numberOfWords,writeData, directByteOffset);
	}
	
	/**
	 * Read data from a tag beginning from word address (startWordAddress) and size of words (numberOfWords) within the range memBank.
	 * @param accessPassward Tag must be authenticated by passward before operation
	 * @param selectTID Tag will do operation by TID
	 * @param memoryBank The memory bank want to be operated
	 * @param startWordAddress	Start word address want to be operated
	 * @param numberOfWords	Number of words want to be operated
	 * @param directByteOffset Read offset
	 * @param timeoutMS Timeoutms
	 * @return If success,return string include detail data; if fail, return "".
	 */
	public String rfidDirectReadTagByTID(byte[] accessPassward,byte[] selectTID, RFIDMemoryBank memoryBank, int startWordAddress,int numberOfWords , int directByteOffset, int timeoutMS) {
		return mRfidNewManagerAPI.rfidDirectReadTagByTID(accessPassward,selectTID, memoryBank, startWordAddress, numberOfWords, directByteOffset, timeoutMS);
	}
	
	/**
	 * Writes data on a tag beginning from word address startWordAddress and size of words in the range of the memory bank with the write data.
	 * Note that only EPC and USER memory banks are supported in this function now.
	 * @param accessPassward Tag must be authenticated by passward before operation
	 * @param selectTID Tag will do operation by TID
	 * @param memoryBank The memory bank want to be operated
	 * @param startWordAddress	Start word address want to be operated
	 * @param numberOfWords	Number of words want to be operated
	 * @param writeData	Write data for specific addressing tag.
	 * @param directByteOffset Write offset
	 * @return If success, return with the same one as function call; if fail, return -1
	 */
	public int rfidDirectWriteTagByTID(byte[] accessPassward,byte[] selectTID, RFIDMemoryBank memoryBank, int startWordAddress, int numberOfWords,byte[] writeData, int directByteOffset) {
		return mRfidNewManagerAPI.rfidDirectWriteTagByTID(accessPassward,selectTID, memoryBank, startWordAddress, numberOfWords,writeData, directByteOffset);
	}
	
	/**
	 * Kills the tag with the matching EPC.
	 * @param accessPassword Tag must be authenticated by passward before operation
	 * @param selectEPC Tag will do operation by EPC
	 * @param timeoutMS	Timeoutms
	 * @return If matched tag kill successful, return with CL_SUCCESS; otherwise return CL_TAG_OPTION_ERROR.
	 */
	public int rfidDirectKillTag(byte[] accessPassword,byte[] selectEPC, int timeoutMS){
		return mRfidNewManagerAPI.rfidDirectKillTag(accessPassword, selectEPC, timeoutMS);
	}
	
	/**
	 * Unlocks a specific memory bank with the matching EPC. Unlocking one at once in this function. Unlock more than one or a new lock must be use DirectUntraceableTag() or DirectAuthenticateTag().
	 * @param accessPassword Tag must be authenticated by passward before operation
	 * @param selectEPC Tag will do operation by EPC
	 * @param lockTarget The up of lockTarget want want to be unlocked.
	 * @param timeoutMS	Timeoutms
	 * @return If matched tag unlock successful, return with CL_SUCCESS; otherwise return CL_TAG_OPTION_ERROR.
	 */
	public int rfidDirectUnlockTag(byte[] accessPassword,byte[] selectEPC, LockTarget lockTarget, int timeoutMS){
		return mRfidNewManagerAPI.rfidDirectUnlockTag(accessPassword, selectEPC, lockTarget, timeoutMS);
	}
	
	/**
	 * Locks a specific memory bank with the matching EPC. Locking one at once in this function. Lock more than one or a new lock must be use DirectUntraceableTag() or DirectAuthenticateTag()
	 * @param accessPassword Tag must be authenticated by passward before operation
	 * @param selectEPC Tag will do operation by EPC
	 * @param lockTarget The up of lockTarget want want to be locked.
	 * @param timeoutMS	Timeoutms
	 * @return If matched tag lock successful, return with CL_SUCCESS; otherwise return CL_TAG_OPTION_ERROR.
	 */
	public int rfidDirectLockTag(byte[] accessPassword,byte[] selectEPC, LockTarget lockTarget, int timeoutMS){
		return mRfidNewManagerAPI.rfidDirectLockTag(accessPassword, selectEPC, lockTarget, timeoutMS);
	}
	
	private DeviceResponse rfidDirectPermanentLockTag(byte[] accessPassword,byte[] selectEPC, LockTarget lockTarget){
		return mRfidNewManagerAPI.rfidDirectPermanentLockTag(accessPassword, selectEPC, lockTarget);
	}
	
	/**
	 * Gets included EPC filter, the condition can be changed by calling setIncludedEPCFilter method.
	 * @param rfidEpcFilter Tag with matched EPC will be included in visible list when scanning RFID
	 * @return If get included EPC filter successful, return REQUEST_SUCCESS.
	 */
	public int getIncludedEPCFilter(RfidEpcFilter rfidEpcFilter) {
		return mRfidNewManagerAPI.getIncludedEPCFilter(rfidEpcFilter);
	}
	
	/**
	 * Sets included EPC filter, tags with EPC filter will be added to inventory list
	 * @param rfidEpcFilter the tag will be include in  visible list when scan RFID 
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	 */
	public int setIncludedEPCFilter(RfidEpcFilter rfidEpcFilter) {
		return mRfidNewManagerAPI.setIncludedEPCFilter(rfidEpcFilter);
	}

	/**
	 * Gets excluded EPC filter, the condition can be changed by calling setExcludedEPCFilter method.
	 * @param rfidEpcFilter Tag with matched EPC will be excluded in visible list when scanning RFID
	 * @return If get excluded EPC filter successful, return REQUEST_SUCCESS.
	 */
	public int getExcludedEPCFilter(RfidEpcFilter rfidEpcFilter) {
		return mRfidNewManagerAPI.getExcludedEPCFilter(rfidEpcFilter);
	}
	
	/**
	 *  Sets excluded EPC filter, tags with EPC filter will be removed from visible list
	 * @param rfidEpcFilter Tag with matched EPC will be excluded in visible list when scanning RFID
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	 */
	public int setExcludedEPCFilter(RfidEpcFilter rfidEpcFilter) {
		return mRfidNewManagerAPI.setExcludedEPCFilter(rfidEpcFilter);
	}

	/**
	 * Sets RFID switch status
	 * @deprecated Use {@link #setScanMode(ScanMode)} instead.
	 * @param isTurnOn If this value is turned on, the value is true
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	 */
	@Deprecated
	public int setRFIDSwitchStatus(boolean isTurnOn) {
		return mRfidNewManagerAPI.setRFIDSwitchStatus(isTurnOn);
	}
	
	/**
	 * Gets the current temperature from module
	 * @param buffer A buffer to store the getting temperature
	 * @return If get temperature successful, return REQUEST_SUCCESS.
	 * */
	public int getModuleTemperature(ModuleTemperature buffer){
		return mRfidNewManagerAPI.getModuleTemperature(buffer);
	}
	

	/**
	 * Gets the notification and highlighted LED setting
	 * @param notificationParams setting for triggering duplicated tag during Inventory, silent, vibrator, TAG_FAST.
	 * @return If get notification successful, return REQUEST_SUCCESS.
	 */
	public int getNotification(NotificationParams notificationParams) {
		return mRfidNewManagerAPI.getNotification(notificationParams);
	}

	/**
	 * Sets the notification and highlighted LED setting 
	 * @param notificationParams setting for triggering duplicated tag during Inventory, silent, vibrator, TAG_FAST.
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	 */
	public int setNotification(NotificationParams notificationParams) {
		return mRfidNewManagerAPI.setNotification(notificationParams);
	}
	

	/**
	 * Resets to default.
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	 */
	public int resetToDefault() {
		return mRfidNewManagerAPI.resetToDefault();
	}
	
	/**
	 * Makes Scan Trigger work.
	 * @param isTurnOn Scan in progress if value is true. Stop scanning immediately if value is false.
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	 */
	public int softScanTrigger( boolean isTurnOn ) {
		return mRfidNewManagerAPI.softScanTrigger(isTurnOn);
	}
	

	/**
	 * Gets current work mode
	 * @return  work mode SingleShot/Inventory/BarcodeOnly/RFIDOnly
	 */
	public WorkMode getWorkMode() {
		return mRfidNewManagerAPI.getWorkMode();
	}
	 
	/**
	 * Sets work mode. This function specifies how the module should work when pull trigger.
	 * @param rtMode RTMode_SingleShot = 0,RTMode_Inventory = 1,RTMode_BarCodeOnly = 2,RTMode_RFIDOnly = 3
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	 */
	public int setWorkMode(WorkMode rtMode) {
		return mRfidNewManagerAPI.setWorkMode(rtMode);
	}

	/**
	 * Get current power status
	 * @return  Is in charge getIn_charge =0/getUnder_voltage = 1/getError_voltage = 2
	 */
	public PowerStatus getPowerStatus() {
		return mRfidNewManagerAPI.getPowerStatus();
	}
	 
	/**
	 * Get current scanner connection status
	 * @return  If it's connected,return true,otherwise return false.
	 */
	public boolean getConnectionStatus() {
		return mRfidNewManagerAPI.getConnectionStatus();
	}

	/**
	 * Get RFLink setting
	 * @return RFLink settings.
	 */
	public RFLink getRFLink() {
		return mRfidNewManagerAPI.getRFLink();
	}
	 
	/**
	 * Sets RFLink setting
	 * @param rfLink RFLink setting. 
	 * @return If the RFLink setting is set successfully, return value is REQUEST_SUCCESS.
	  */
	public int setRFLink(RFLink rfLink) {
		return mRfidNewManagerAPI.setRFLink(rfLink);
	}

	/**
	 * Get XPC setting.
	 * @return XPC settings.
	 */
	public int getXPC() {
		return mRfidNewManagerAPI.getXPC();
	}
	 
	/**
	 * Sets XPC setting
	 * @param xpc xpc actions. Default is false
	 * @return  If XPC setting is set successfully, return value is REQUEST_SUCCESS.
	  */
	public int setXPC(boolean xpc) {
		return mRfidNewManagerAPI.setXPC(xpc);
	}

	/**
	 * Get AutoQ setting
	 * @deprecated Use {@link #getAllQValue(AllQValue)} instead.
	 * @return AutoQ settings.
	 */
	@Deprecated
	public AutoQ getAutoQ() {
		return mRfidNewManagerAPI.getAutoQ();
	}
	 
	/**
	 * Sets AutoQ setting
	 * @deprecated Use {@link #setAllQValue(AllQValue)} instead.
	 * @param isAutoQ AutoQ setting. 
	 * @return  If AutoQ setting is set successfully, return value is REQUEST_SUCCESS.
	  */
	@Deprecated
	public int setAutoQ(int isAutoQ) {
		return mRfidNewManagerAPI.setAutoQ(isAutoQ);
	}

	/**
	 * Gets AutoQ and QValue setting.
	 * @param mAllQValue set value 
	 * @return If get value successful, return REQUEST_SUCCESS.
	 */
	public int getAllQValue(AllQValue mAllQValue) {
		return mRfidNewManagerAPI.getAllQValue(mAllQValue);
	}
	
	/**
	 * Sets AutoQ and QValue setting
	 * @param mAllQValue isAutoQ Default is false, If false, it will use the setting of fQvalue.
	 * @return If set value is successfully, return REQUEST_SUCCESS.
	  */
	public int setAllQValue(AllQValue mAllQValue) {
		return mRfidNewManagerAPI.setAllQValue(mAllQValue);
	}
	
	/**
	 * Get all RF link setting
	 * @param mAllRFLink Read the setting of RFLink
	 * @return If get RF link setting successful, return REQUEST_SUCCESS.
	 */
	public int getAllRFLink(AllRFLink mAllRFLink) {
		return mRfidNewManagerAPI.getAllRFLink(mAllRFLink);
	}
	
	/**
	 * Set all RF link setting
	 * @param mAllRFLink Set the setting of RFLink
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	  */
	public int setAllRFLink(AllRFLink mAllRFLink) {
		return mRfidNewManagerAPI.setAllRFLink(mAllRFLink);
	}

	/**
	 * Get AutoQ setting
	 * @deprecated Use {@link #getAllQValue(AllQValue)} instead.
	 * @param mAllAutoQ  
	 * @return If get AutoQ setting successful, return REQUEST_SUCCESS.
	 */
	@Deprecated
	public int getAllAutoQ(AllAutoQ mAllAutoQ) {
		return mRfidNewManagerAPI.getAllAutoQ(mAllAutoQ);
	}
	
	/**
	 * Sets AutoQ setting
	 * @deprecated Use {@link #setAllQValue(AllQValue)} instead.
	 * @param mAllAutoQ  
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	  */
	@Deprecated
	public int setAllAutoQ(AllAutoQ mAllAutoQ) {
		return mRfidNewManagerAPI.setAllAutoQ(mAllAutoQ);
	}
	
	/**
	 * Get Gen2 settings
	 * @param mGen2  
	 * @return If get Gen2 settings successful, return REQUEST_SUCCESS.
	 */
	public int getGen2(Gen2Settings mGen2){
		return mRfidNewManagerAPI.getGen2(mGen2);
	}
	
	/**
	 * Sets Gen2 Setting
	 * @param mGen2  
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	  */
	public int setGen2(Gen2Settings mGen2){
		return mRfidNewManagerAPI.setGen2(mGen2);
	}

	/**
	 * Get All Gen2 settings
	 * @param mAllGen2  
	 * @return If get Gen2 settings successful, return REQUEST_SUCCESS.
	 */
	public int getAllGen2(AllGen2Settings mAllGen2){
		return mRfidNewManagerAPI.getAllGen2(mAllGen2);
	}
	
	/**
	 * Sets All Gen2 Setting
	 * @param mAllGen2  
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	  */
	public int setAllGen2(AllGen2Settings mAllGen2){
		return mRfidNewManagerAPI.setAllGen2(mAllGen2);
	}
	
	public String getAPIVersion() {
		// This version string is fixed in this class and describes this API layer. The service
		// reports its own version separately through getServiceVersion, so the two can differ.
		String apiVersion = "1.4.20";
		return apiVersion;
	}
	
	/**
	 * Get the status of device trigger
	 * @return If is enabled，return beTriggerStatus_Enabled，otherwise return beTriggerStatus_Disable。
	 */
	public int deviceTriggerStatus() {
		return mRfidNewManagerAPI.deviceTriggerStatus();
	}

	/**
	 * Enable/Disable device trigger, trigger is default in enabled status
	 * @param enabled: Default is false, only true status can trigger
	 * @return If set value is successfully，return SUCCESS，otherwise return DISABLED。
	 */
	public int enableDeviceTrigger(boolean enabled) {
		return mRfidNewManagerAPI.enableDeviceTrigger(enabled);
	}
	
	/**
	 * Get RFID encoding scheme
	 * @param triggerScheme Trigger configuration for RFID readerType
	 * @return If is enabled，return beTriggerStatus_Enabled，otherwise return beTriggerStatus_Disable。
	 */
	public int getRecognizedEPCEncoding(EPCEncodingScheme triggerScheme) {
		return mRfidNewManagerAPI.getRecognizedEPCEncoding(triggerScheme);
	}

	/**
	 * Set EPC encoding scheme
	 * @param triggerScheme triggerScheme，default2017 is true.
	 * @return If set value is successfully，return SUCCESS，otherwise return DISABLED。
	 */
	public int setRecognizedEPCEncoding(EPCEncodingScheme triggerScheme) {
		return mRfidNewManagerAPI.setRecognizedEPCEncoding(triggerScheme);
	}

	/**
	 * Get RFID data Output settings
	 * @param settings Get data setting。
	 * @return SUCCESS，otherwise return DISABLED。
	 */
	public int getDataOutputSettings(RfidOutputConfiguration settings) {
		return mRfidNewManagerAPI.getDataOutputSettings(settings);
	}

	/**
	 * Set RFID data Output settings
	 * @param setting setting for data
	 * @return SUCCESS，otherwise return DISABLED。
	 */
	public int setDataOutputSettings(RfidOutputConfiguration setting) {
		return mRfidNewManagerAPI.setDataOutputSettings(setting);
	}

	/**
	 * This function is use for do untraceable Tag operation through EPC、TID、USER and EPC Range
	 *
	 * @param accessPassword  Tag must be authenticated by password before operation.This parameter is a hex string which length is 8 bytes.
	 * @param newEPC New EPC to write. If this operation is for blocking Tag, put an appropriate EPC in correct format based on the Unique Identifier Level.This parameter is a hex string which length is 8 bytes.
	 * @param bitOffset Bit offset to start, either 0 or 8(it's useless now)
	 * @param maskUnique Command parameter as ProtectionBits. The firmware will Internal translation it to the corresponding format, and parse it as the below sample.<br/>
	 * 																<table border="1" >
	 * 																  <tr>
	 * 																    <th colspan="2">0In 'Untraceable' memory region</th>
	 * 																	<th colspan="3">1Unique Identifier</th>
	 * 																	<th colspan="2">2EPC Range Bits</th>
	 * 																  </tr>
	 * 																  <tr>
	 * 																    <td>unique Tag Bit</td>
	 * 																    <td>Untraceable Length</td>
	 * 																    <td>U value</td>
	 * 																    <td>U Bit</td>
	 * 																    <td>User</td>
	 * 																    <td>TID Range</td>
	 * 								 									<td>EPC Range</td>
	 * 															 	  </tr>
	 * 																  <tr align="center">
	 * 															        <td>0</td>
	 * 															    	<td>00011</td>
	 * 															    	<td>00</td>
	 * 															    	<td>1</td>
	 * 															    	<td>1</td>
	 * 															    	<td>01</td>
	 * 															    	<td>00</td>
	 * 															  	  </tr>
	 * 																  <tr align="center">
	 * 															        <td rowspan="2" colspan="5" >3CMD Data</td>
	 * 															        <td>Enable</td>
	 * 															        <td>Disable</td>
	 * 															      </tr>
	 * 																  <tr align="center">
	 * 															        <td>Disable</td>
	 * 															        <td>Disable</td>
	 * 															      </tr>
	 * 																</table>
	 * @param U to specify the UID range and the size of the Untraceable memory to be used
	 * @param numUntraceable to specify the size of the Untraceable memory
	 * @param TIDrange to define the range of TID combined with protocol defined range bit
	 * @param User concealed and shortened 96-bit User memory segment here
	 * @param EPCRange to define the range of EPC combined with protocol defined range bit
	 * @param timeOutMS Timeoutms  Each setting parameter is a byte array which length is from 0 byte to 4 bytes. If value is empty or length is 0, this means don't use this feature
	 * @return Result code of the operation.
	 */
	public int rfidDirectUntraceableTag(
			byte[] accessPassword,
			RFIDMemoryBank rfidMemoryBank,
			int bitOffset,
			byte[] newEPC,
			UntraceableU u,
			int numUntraceable,
			UntraceableTID tidrange,
			UntraceableUser user,
			UntraceableRange epcrange,
			int timeOutMS,
			int bitLength)
	{
		return mRfidNewManagerAPI.rfidDirectUntraceableTag(
				accessPassword,
				rfidMemoryBank,
				bitOffset,
				newEPC,
				u,
				numUntraceable,
				tidrange,
				user,
				epcrange,
				timeOutMS,
				bitLength);
    }

	/**
	 * This function is use for Tag auhenticate operation
	 *
	 * @param accessPassword  Tag must be authenticated by password before operation.This parameter is a hex string which length is 8 bytes.
	 * @param authenticMessage A string delivers message(length should be a multiple of 2).
	 * @param configByte Command parameter, refer to Authenticate command as below sample：<br/>
														<table border="1" >
														  <tr>
														    <th colspan="2">7~6</th>
														    <th colspan="2">5~4</th>
														    <th colspan="2">3~2</th>
														    <th colspan="2">1</th>
														    <th>0</th>
														  </tr>
														  <tr>
														   	<td colspan="2">Message Length</td>
														    <td colspan="2">Reply Length</td>
														    <td colspan="2">Reader RandomNumLength</td>
														    <td colspan="2">Send Reply</td>
														    <td>Indicator</td>
														  </tr>
														</table>
														0Explain for bit7~6 (Message Length)</br>
														00 - 64bits</br>
														01 - 96bits</br>
														10 - 128bits</br>
														11 - 256bits</br>
														1Explain for bit 5~4(Reply Length)</br>
														00 - 16bits</br>
														01 - 32bits</br>
														10 - 48bits</br>
														11 - 128bits</br>
														Explain for bit 3~2(Reader RandomNumLength)</br>
														00 - 0 bit</br>
														01 - 32bit</br>
														10 - 64bit</br>
														11 - WRN</br>
														2Explain for bit1 (Send Reply)</br>
														0 - Tag doesn't send reply</br>
														1 - Tag will send reply</br>
														Explain for bit0 (Indicator)</br>
														0 - Tag will use setting to send reply</br>
														1 - No reply</br>
	@param timeOutMS  Timeoutms Each setting parameter is a byte array which length is from 0 byte to 4 bytes. If value is empty or length is 0,this means don't use this feature
	 */
	public int rfidDirectAuthenticateTag(
		byte[] accessPassword,
		RFIDMemoryBank rfidMemoryBank,
		int bitOffset,
		byte[] authenticMessage,
		AuthenticateSenRep sendRep,
		AuthenticateIncRepLen incRepLen,
		byte[] eSig,
		int timeoutMS, 
		int bitLength) {
		return mRfidNewManagerAPI.rfidDirectAuthenticateTag(
				accessPassword,
				rfidMemoryBank,
				bitOffset,
				authenticMessage,
				sendRep,
				incRepLen,
				eSig,
				timeoutMS,
				bitLength );
	}

	/**
	 * get Japan channel setting
	 * @param mJapanChannel Receives the channel DefaultChannel or JapanChannel.
	 * @return Result code of the operation.
	 */
	public int getJapanChannel(JapanChannel mJapanChannel){
		return mRfidNewManagerAPI.getJapanChannel(mJapanChannel);
	}

	/**
	 * setJapanChannel
	 * @param mJapanChannel  DefaultChannel or JapanChannel.
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	  */
	public int setJapanChannel(JapanChannel mJapanChannel){
		return mRfidNewManagerAPI.setJapanChannel(mJapanChannel);
	}
	
	/**
	 * get Inventory cycle time
	 * @param mContinuousTime  
	 * @return If get inventory cycle time successful, return REQUEST_SUCCESS.
	 */
	public int getContinuousInventoryTime(ContinuousInventoryTime mContinuousTime){
		return mRfidNewManagerAPI.getContinuousInventoryTime(mContinuousTime);
	}
	
	/**
	 * setContinuousInventoryTime
	 * @param mContinuousTime  Time value.
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	  */
	public int setContinuousInventoryTime(ContinuousInventoryTime mContinuousTime){
		return mRfidNewManagerAPI.setContinuousInventoryTime(mContinuousTime);
	}
	
	/**
	 * Get Extend Work Mode
	 * @return PowerMode
	 */
	public PowerMode getPowerMode(){
		return mRfidNewManagerAPI.getPowerMode();
	}
	
	/**
	 * Set Extend Work Mode for hadnle scan trigger event in different way.<br>
	 * @param mWorkMode GeneralMode ,DegreeMode，InstantReply,InstantNoReply
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	  */
	public int setPowerMode(PowerMode mWorkMode)
	{
		return mRfidNewManagerAPI.setPowerMode(mWorkMode); 
	}
	
	/**
	 * GetTemperature Settings
	 * @return Temperatule Settings
	 */
	public int getProtectTemperature(){
		return mRfidNewManagerAPI.getProtectTemperature();
	}
	
	/**
	 * SetTemperature Settings
	 * @param TempValue Temperatule Settings
	 * @return If the value is set successfully, return value is REQUEST_SUCCESS.
	  */
	public int setProtectTemperature(int TempValue) {
		return mRfidNewManagerAPI.setProtectTemperature(TempValue);
	}

	/**
	 * Get TriggerSwitch Mode
	 * @deprecated Use {@link #getSwitchMode()} instead.
	 * @return SingleShot/Inventory/BarcodeOnly/RFIDOnly...
	 */
	@Deprecated
	public TriggerSwitchMode getTriggerSwitchMode() {
		return mRfidNewManagerAPI.getTriggerSwitchMode();
	}
	 
	/**
	 * Set TriggerSwitch Mode， this mode can support use three negative trigger on the side to do RT
	 * @deprecated Use {@link #setSwitchMode(SwitchMode)} instead.
	 * @param enabled Whether to enable TriggerSwitch Mode. Default is false
	 * @return If the TriggerSwitch mode is set successfully, return value is REQUEST_SUCCESS.
	  */
	@Deprecated
	public int setTriggerSwitchMode(boolean enabled) {
		return mRfidNewManagerAPI.setTriggerSwitchMode(enabled);
	}
	
	/**
	 * Get ExtendSwitchMode by calls
	 * @return ExtendSwitchMode type and counts.
	  */
	public SwitchMode getSwitchMode() {
		return mRfidNewManagerAPI.getSwitchMode();
	}
	 
	 /**
	  * Set ExtendSwitchMode
	  * @param extend Extend calls and modes setting.
	   * @return If the ExtendSwitchMode is set successfully, return value is REQUEST_SUCCESS.
	   */
	 public int setSwitchMode(SwitchMode extend){
	    	return mRfidNewManagerAPI.setSwitchMode(extend);
	 }
	 
	 /**
	  * Get SwitchModeTriggerCounts
	  * @return SwitchModeTriggerCounts value .
	   */
	 public int getSwitchModeTriggerCounts(){
	    	return mRfidNewManagerAPI.getSwitchModeTriggerCounts();
	 }
	 
	  
	 /**
	  * Set SwitchModeTriggerCounts value
	  * @param F2Count value setting.
	   * @return If set SwitchModeTriggerCounts value  successfully, return value is REQUEST_SUCCESS.
	   */
	  public int setSwitchModeTriggerCounts(int F2Count){
		  return mRfidNewManagerAPI.setSwitchModeTriggerCounts(F2Count);
	 }
	  
	 /**
	   * Set SwitchModes in Counts
	   * @param listbySwitchModeTriggerCounts value setting.
	    * @return If set SwitchModes successfully, return value is REQUEST_SUCCESS.
	  */
	 public int setSwitchModeByCounts(ArrayList<SwitchMode> listbySwitchModeTriggerCounts) {
		 return mRfidNewManagerAPI.setSwitchModeByCounts( listbySwitchModeTriggerCounts );
	 }
	 
	
	 /**
	  * Get SwitchModes in Counts
	  * @return SwitchModes value setting.
	  */
	public ArrayList<SwitchMode> getSwitchModeByCounts() {
		return mRfidNewManagerAPI.getSwitchModeByCounts();
	}

	 /**
	  * getModuleUniqueID
	  * @return SUCCESS=0 or other.
	  */
	 public int getModuleUniqueID() {
		   return mRfidNewManagerAPI.getModuleUniqueID();
	 }
	 
   /**
	  * getFilterDuplicate
	  * @return SUCCESS=0 or other.
	   */
	 public int getFilterDuplicate() {
		   return mRfidNewManagerAPI.getFilterDuplicate();
	  }

	 /**
	  * setFilterDuplicate
	  * @return SUCCESS=0 or other.
	   */
	 public int setFilterDuplicate(int delayMS) {
		   return mRfidNewManagerAPI.setFilterDuplicate(delayMS);
	  }

	 /**
	  * Clear setFilterDuplicate
	  * @return SUCCESS=0 or other.
	  */
	 public int clearFilterDuplicate() {
		   return mRfidNewManagerAPI.clearFilterDuplicate();
	  }
	 
	 /**
	  * get RFID Reader Type
	  * @return RFID Reader Type
	  */
	public RFIDReaderType getReaderType() {
		return mRfidNewManagerAPI.getReaderType();
	}
	

	/****For FM13DT130/160 Inventory and Operation Command****/
	
	/**
	 * FM13DT160EPC initialization <br/>
	 * @deprecated
	 * */
	@Deprecated
	public int FM13DT160EPCInitialization(int maxInventoryRound) {
		return mRfidNewManagerAPI.FM13DT160EPCInitialization(maxInventoryRound);
	}

	/**
	 * Fetch temperature RTC by FM13DT160 EPC code. <br/>
	 * @deprecated
	 * */
	@Deprecated
	public int FM13DT160DirectReadRealTimeTemperatureByEPC(byte[] selectedEPC, int ms, int retry) {
		return mRfidNewManagerAPI.FM13DT160DirectReadRealTimeTemperatureByEPC(selectedEPC, ms, retry);
	}

	/**
	 * Fetch voltage RTC by FM13DT160 EPC code. <br/>
	 * @deprecated
	 * */
	@Deprecated
	public int FM13DT160DirectReadRealTimeVoltageByEPC(byte[] selectedEPC, int ms, int retry) {
		return mRfidNewManagerAPI.FM13DT160DirectReadRealTimeVoltageByEPC(selectedEPC, ms, retry);
	}

	
	/**
	 * Read temperature data by FM13DT160 EPC code. <br/>
	 * @deprecated
	 * */
	@Deprecated
	public int FM13DT160DirectReadTemperatureByEPC(byte[] selectedEPC, int byteOffset, int ms, int retry, int length) {
		return mRfidNewManagerAPI.FM13DT160DirectReadTemperatureByEPC(selectedEPC, byteOffset, ms, retry, length);
	}

		
	/**
	 * Start to Logging temperature data by FM13DT130/FM13DT160 EPC code. <br/>
	 * @deprecated
	 * */
	@Deprecated
	public int FM13DT160StartLoggingByEPC(byte[] selectedEPC, int byteOffset, int ms, int cycleTime, int highTemperature, int lowTemperature, int delayLaunch, int totalTime) {
		return mRfidNewManagerAPI.FM13DT160StartLoggingByEPC(selectedEPC, byteOffset, ms, cycleTime, highTemperature, lowTemperature, delayLaunch, totalTime);
	}

	/**
	 * Stop Logging temperature data by FM13DT160 EPC code. <br/>
	 * @deprecated
	 * */
	@Deprecated
	public int FM13DT160StopLoggingByEPC(byte[] selectedEPC, int byteOffset, int ms) {
		return mRfidNewManagerAPI.FM13DT160StopLoggingByEPC(selectedEPC, byteOffset, ms);
	}
	
	/**
	 * Read data by FM13DT160 EPC code. <br/>
	 * @deprecated
	 * */
	@Deprecated
	public int FM13DT160DirectReadDataByEPC(byte[] selectedTID, int byteOffset, int ms, int retry, int length) {
		return mRfidNewManagerAPI.FM13DT160DirectReadDataByEPC(selectedTID, byteOffset, ms, retry, length);
	}

	/**
	 * Light On/Off Led on FM13DT160 EPC code. <br/>
	 * @deprecated
	 * */
	@Deprecated
	public int FM13DT160LEDcCtrlByEPC(byte[] selectedEPC, boolean isTurnOn, int ms, int retry) {
		return mRfidNewManagerAPI.FM13DT160LEDcCtrlByEPC(selectedEPC, isTurnOn, ms, retry);
	}

	/**
	 * Write data by FM13DT160 EPC code <br/>
	 * @deprecated
	 * */
	@Deprecated
	public int FM13DT160DirectWriteDataByEPC(byte[] selectedEPC, int ms, int retry, int byteOffset, byte[] data) {
		return mRfidNewManagerAPI.FM13DT160DirectWriteDataByEPC(selectedEPC, ms, retry, byteOffset, data);
	}

	/**
	 * get the log data of FM13DT160 EPC code<br/>
	 * @deprecated
	 * */
	@Deprecated
	public int FM13DT160GetLogDataByEPC(byte[] selectedEPC) {
		return mRfidNewManagerAPI.FM13DT160GetLogDataByEPC(selectedEPC);
	}

	/**
	 * get RTC Logging status of FM13DT160 EPC code
	 * @deprecated
	 * */
	@Deprecated
	public int FM13DT160DirectReadRealTimeLoggerStatusByEPC(byte[] selectedEPC, int ms, int retry) {
		return mRfidNewManagerAPI.FM13DT160DirectReadRealTimeLoggerStatusByEPC(selectedEPC, ms, retry);
	}
	
			
	/**
	 * getAlternate Times Out
	 * @return AlternateTimeOut
	 */
	public AlternateTimeOut getAlternateTimeOut(){
		return mRfidNewManagerAPI.getAlternateTimeOut();
	}
	
	 /**
	 * setAlternate Times Out
	 * @param mAlternateTimeOut Alternate Times Out
	 * @return Result code of the operation.
	  */
	 public int setAlternateTimeOut( AlternateTimeOut mAlternateTimeOut){
		 return mRfidNewManagerAPI.setAlternateTimeOut(mAlternateTimeOut);
	 }
	
	 /**** You also can refer RFIDDirect function with startInventoryRound and stopInventoryRound function. ****/
	 
	/**
	 * Starts inventory round.This function must with function stopInventoryRound.
	 * @param item -
	 * @param isMatchMemoryBank true will match tag with current memory bank, false will ignore memory bank
	 * @param MaxInventoryRound Used for Q value, two kind of parameter: 1. F Value(0 ~ 15), 2.Initial Q value (16~255). 
	 * @return If the function is set successfully, return value is REQUEST_SUCCESS.
	 * **/
	public int startInventoryRound(int item, boolean isMatchMemoryBank,int MaxInventoryRound) {
		return mRfidNewManagerAPI.startInventoryRound(item, isMatchMemoryBank,MaxInventoryRound);
	}
	
	/**
	 * Stops inventory round
	 * @return If the function is set successfully, return value is REQUEST_SUCCESS.
	 */
	public int stopInventoryRound() {
		return mRfidNewManagerAPI.stopInventoryRound();
	}

	
	//********** Event Listener **********//
	//*** TagDataListener ***//
	
	/**
	 * Add a tagSummaryListener.
	 * @param listener the function name is onTagSummaryEvent(TagSummary tagDataSumary) 
	 **/
	public void addTagSummaryListener(TagSummaryListener listener) {
		// The public add and remove methods here use the register and unregister names on the API
		// object; the listener is passed through unchanged.
		mRfidNewManagerAPI.registerTagSummaryListener(listener);
	}

	/**
	 * Removes a TagSummaryListener.
	 * @param listener the function name is onTagSummaryEvent(TagSummary tagDataSumary) 
	 **/
	public void removeTagSummaryListener(TagSummaryListener listener) {
		mRfidNewManagerAPI.unregisterTagSummaryListener(listener);
	}

	/**
	 * Adds tagData listener.
	 * @param listener implement a class which method is onTagDataEvent(TagData[] listTagData)
	 */
	private void addTagDataListener(TagDataListener listener) {
		mRfidNewManagerAPI.addTagDataListener(listener);
	}

	/**
	 * Removes tagData listener.
	 * @param listener implement a class which method is onTagDataEvent(TagData[] listTagData)
	 */
	private void removeTagDataListener(TagDataListener listener) {
		mRfidNewManagerAPI.removeTagDataListener(listener);
	}
	//*** listener ***//
	/**
	 * Adds gun attached listener. When gun is attaching.
	 * @param gunAttachedListener implement a class which method is gunAttached(boolean)
	 */
	public void addGunAttachedListener(GunAttachedListener  gunAttachedListener){
		mRfidNewManagerAPI.addGunAttachedListener(gunAttachedListener);
	}
	
	/**
	 * Removes gun attached listener.
	 * @param gunAttachedListener implement a class which method is gunAttached(boolean)
	 */
	public void removeGunAttachedListener(GunAttachedListener  gunAttachedListener){
		mRfidNewManagerAPI.removeGunAttachedListener(gunAttachedListener);
	}
	
	/**
	 * Adds gun unattached listener. When gun is unattaching.
	 * @param gunUnattachedListener implement a class which method is gunUnattached(boolean)
	 */
	public void addGunUnattachedListener(GunUnattachedListener  gunUnattachedListener){
		mRfidNewManagerAPI.addGunUnattachedListener(gunUnattachedListener);
	}
	
	/**
	 * Removes gun unattached listener.
	 * @param gunUnattachedListener implement a class which method is gunUnattached(boolean)
	 */
	public void removeGunUnattachedListener(GunUnattachedListener  gunUnattachedListener){
		mRfidNewManagerAPI.removeGunUnattachedListener(gunUnattachedListener);
	}
	
	/**
	 * Adds firmware update percent listener. When firmware updates, user will get progress by percentage
	 * @param fwUpdatePercentListener implement a class which method is fwUpdateOnPercent
	 */
	public void addFWUpdatePercentListener(FWUpdatePercentListener  fwUpdatePercentListener){
		mRfidNewManagerAPI.addFWUpdatePercentListener(fwUpdatePercentListener);
	}
	
	/**
	 * Removes firmware update percent listener.
	 * @param fwUpdatePercentListener implement a class which method is fwUpdateOnPercent
	 */
	public void removeFWUpdatePercentListener(FWUpdatePercentListener  fwUpdatePercentListener){
		mRfidNewManagerAPI.removeFWUpdatePercentListener(fwUpdatePercentListener);
	}
	
	/**
	 * Adds firmware update finish listener. When firmware updates, user will get the message when firmware update is finished
	 * @param fwUpdateFinishListener implement a class which method is fwUpdateFinishEvent
	 */
	public void addFWUpdateFinishListener(FWUpdateFinishListener  fwUpdateFinishListener){
		mRfidNewManagerAPI.addFWUpdateFinishListener(fwUpdateFinishListener);
	}
	
	/**
	 * Removes firmware update finish listener.
	 * @param fwUpdateFinishListener implement a class which method is fwUpdateFinishEvent
	 */
	public void removeFWUpdateFinishListener(FWUpdateFinishListener  fwUpdateFinishListener){
		mRfidNewManagerAPI.removeFWUpdateFinishListener(fwUpdateFinishListener);
	}
	/**
	 * Adds firmware update error message listener. When firmware updates, user will get error message when error occur
	 * @param fwUpdateErrorMessageListener implement a class which method is fwUpdateErrorMessage
	 */
	public void addFWUpdateErrorMessageListener(FWUpdateErrorMessageListener  fwUpdateErrorMessageListener){
		mRfidNewManagerAPI.addFWUpdateErrorMessageListener(fwUpdateErrorMessageListener);
	}
	
	/**
	 * Removes firmware update error message listener.
	 * @param fwUpdateErrorMessageListener implement a class which method is fwUpdateErrorMessage
	 */
	public void  removeFWUpdateErrorMessageListener(FWUpdateErrorMessageListener  fwUpdateErrorMessageListener){
		mRfidNewManagerAPI.removeFWUpdateErrorMessageListener(fwUpdateErrorMessageListener);
	}
	

	/**
	 * Adds RFID service connected listener.
	 * @param rfidServiceConnectedListener listener notified when the RFID service is connected
	 */
	public void addRfidServiceConnectedListener(RfidServiceConnectedListener rfidServiceConnectedListener){
		mRfidNewManagerAPI.addRfidServiceConnectedListener(rfidServiceConnectedListener);
	}
	
	/**
	 * Removes RFID service connected listener.
	 * @param rfidServiceConnectedListener listener notified when the RFID service is connected
	 */
	public void  removeRfidServiceConnectedListener(RfidServiceConnectedListener  rfidServiceConnectedListener){
		mRfidNewManagerAPI.removeRfidServiceConnectedListener(rfidServiceConnectedListener);
	}
	
	/**
	 * Adds gun power listener. User will get the message when Power Status on the gun is changed
	 * @param gunPowerListener implement a class which method is onGunPowerEvent
	 */
	public void addGunPowerListener(GunPowerListener  gunPowerListener){
		mRfidNewManagerAPI.addGunPowerListener(gunPowerListener);
	}
	
	/**
	 * Removes gun power listener.
	 * @param gunPowerListener implement a class which method is onGunPowerEvent
	 */
	public void  removeGunPowerListener(GunPowerListener  gunPowerListener){
		mRfidNewManagerAPI.removeGunPowerListener(gunPowerListener);
	}
	
	/**
	 * Unlike the other add and remove listener methods, which return nothing, this passes back the
	 * result code from the API object.
	 */
	public int addOnRFIDEvent(OnRFIDEvent listener) {
		return mRfidNewManagerAPI.addOnRFIDEvent(listener);
	}
	
	/**
	 * Passes back the API object's result code, matching addOnRFIDEvent.
	 */
	public int removeOnRFIDEvent(OnRFIDEvent listener) {
		return mRfidNewManagerAPI.removeOnRFIDEvent(listener);
	}
	

	//*** Rfid Service Connected Status ***//
	/**
	 * Releases RFID Service;
	 */
	
	public void release(){
		// The service is unbound before the instance reference is dropped. mRfidNewManagerAPI
		// itself is not cleared, so the static API object stays in place until the next
		// construction replaces it.
		if( mRfidNewManagerAPI != null ){
			mRfidNewManagerAPI.unbindBRfidService();
		}
		// If release is called a second time, _instance is already null here; the resulting
		// NullPointerException is caught as a Throwable and only printed, so a repeated release
		// does not throw to the caller.
		try {
				// finalize is called directly here, before the static reference is cleared.
				_instance.finalize();
		} catch (Throwable e) {
				e.printStackTrace();
		}
		// Clearing the singleton makes the next initInstance call take the creation branch again,
		// which checks availability and binds the service anew instead of only re-announcing a
		// connection.
		_instance = null;
	}
}
