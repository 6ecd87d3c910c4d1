/*
 * Binds to an RFID service that runs in another app and forwards reader commands to it over the
 * AIDL interface IRfidServiceInterface. GetInstance creates the singleton and a HandlerThread, and
 * the constructor starts RfidReadyRunnable, which blocks on mRfidReadySemaphore. bindBRfidService
 * reads a system property to pick the service component. When the connection arrives,
 * onServiceConnected stores mService and wakes that thread, which polls the service until the
 * reader reports ready and then sends a broadcast. The forwarding methods dereference mService
 * directly, so they must run only after the connection, and most of them turn a RemoteException
 * into a printed stack trace plus a fallback value. deinit tears down the threads and clears the
 * singleton.
 */
package com.eltalia.rfidapi;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.eltalia.rfid.AllAutoQ;
import com.eltalia.rfidapi2.rfidclass.AllGen2Settings;
import com.eltalia.rfidapi2.rfidclass.AllQValue;
import com.eltalia.rfidapi2.rfidclass.AllRFLink;
import com.eltalia.rfid.AlternateTimeOut;
import com.eltalia.rfidapi2.rfidclass.AuthenticateIncRepLen;
import com.eltalia.rfidapi2.rfidclass.AuthenticateSenRep;
import com.eltalia.rfid.AutoQ;
import com.eltalia.rfidapi2.rfidclass.ClResult;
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
import com.eltalia.rfidbaseclass.IRfidServiceInterface;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * GetInstance builds this object with new, and every Context use goes through the static context
 * field set there, not through this object's own Application context.
 */
public class RfidManagerAPI extends Application implements Serializable{
	/**
	 * Written to the log on every GetInstance call.
	 */
	public final static String APIVersion = "1.4.20";
	/**
	 * Package and service names for the two service variants; the legacy short-distance pair is
	 * used only when the module type is in the short-distance set.
	 */
	private static final String RFID_SERVICE_PACKAGE_NAME = "com.eltalia.rfidservice";
	private static final String RFID_SERVICE_LEGACY_SHORT_DISTANCE_PACKAGE_NAME = "com.eltalia.srfid";
	private static final String RFID_SERVICE_LEGACY_SHORT_DISTANCE_SERVICE_NAME = "com.eltalia.srfid.ShortDistanceService";
	private static final String RFID_SERVICE_LONG_DISTANCE_SERVICE_NAME = "com.eltalia.rfidservice.MainService";

	/**
	 * System property whose value is matched exactly against the module ids below to choose
	 * between binding, fallback and refusal.
	 */
	private static final String UHF_MODULE_TYPE_PROP = "persist.sys.rfid.rate";
	private static final String UHF_MODULE_ID_R2000 = "R2000";
	private static final String UHF_MODULE_ID_E710 = "E710";
	private static final String UHF_MODULE_ID_E310 = "E310";

	/**
	 * Filled once by the static block below. A module id in neither set means bindBRfidService
	 * binds nothing and isRfidServiceAvailable returns false; for example "R2000" is long distance
	 * and "E310" is short distance.
	 */
	private static final Set<String> RFID_SERVICE_LONG_DISTANCE_MODULE_SET = new HashSet<>();
	private static final Set<String> RFID_SERVICE_SHORT_DISTANCE_MODULE_SET  = new HashSet<>();
	static {
		RFID_SERVICE_LONG_DISTANCE_MODULE_SET.add(UHF_MODULE_ID_R2000);
		RFID_SERVICE_LONG_DISTANCE_MODULE_SET.add(UHF_MODULE_ID_E710);

		RFID_SERVICE_SHORT_DISTANCE_MODULE_SET.add(UHF_MODULE_ID_E310);
	}

	/**
	 * Set to true only by onServiceConnected and cleared by unbindBRfidService, so unbindService
	 * runs only after a connection was delivered.
	 */
	public boolean bindServiceFlag = false;

	/**
	 * Stays null until onServiceConnected, and the forwarding methods dereference it without a
	 * check.
	 */
	private IRfidServiceInterface mService = null;
	private Thread mMyThread = null;
	/**
	 * Monitor shared by Intent_RfidService_Connected, which calls notify on it, and
	 * RfidReadyRunnable, which waits on it.
	 */
	private final Object mRfidReadySemaphore = new Object();
	private RfidReadyRunnable mMyRfidReadyRunnable = null;

	/**
	 * Singleton cleared by deinit, after which GetExistInstance returns null.
	 */
	private static RfidManagerAPI _instance = null;
	/**
	 * Overwritten on each GetInstance call, so the Context from the most recent caller is the one
	 * used for binding and broadcasting.
	 */
	private static Context context;
	/**
	 * These three are created together in GetInstance when handler is null and cleared together in
	 * deinit.
	 */
	private static Handler handler = null;
	private static  HandlerThread handlerThread = null;
	private static Looper looper = null;
	public static RfidManagerAPI GetInstance(Context context)
	{	
		// Assigned even when the instance already exists, replacing any earlier Context.
		RfidManagerAPI.context = context;
		if(_instance == null)
		{
			// Constructing the instance also starts the readiness thread, so the first GetInstance
			// call starts that thread.
			_instance = new RfidManagerAPI();
		}
		Log.i("RFID_Service","API Version : " + APIVersion);

		// Checked apart from _instance. After deinit nulls both, the next GetInstance call
		// recreates the instance and the HandlerThread.
		if(handler == null) 
		{
			handlerThread = new HandlerThread("MyNewThread");
			handlerThread.start();
			looper = handlerThread.getLooper();
			handler = new Handler(looper);
		}
		return _instance;
	}
	/**
	 * Returns null before the first GetInstance call and after deinit.
	 */
	public static RfidManagerAPI GetExistInstance ()
	{
		return _instance;
	}

	/**
	 * In a freshly constructed object mMyRfidReadyRunnable is null, so each construction starts a
	 * new thread that blocks until a connection notify or an interrupt.
	 */
	public RfidManagerAPI() 
	{    
		if(mMyRfidReadyRunnable == null)
		{
			mMyRfidReadyRunnable = new RfidReadyRunnable();
			mMyThread = new Thread(mMyRfidReadyRunnable);
			mMyThread.start();
		}
	}
	/**
	 * The threads are torn down only when both context and handler are set. _instance is cleared
	 * in every case, so a later GetInstance call builds a new instance that starts another
	 * readiness thread.
	 */
	public void deinit() throws  SecurityException, IOException, InvalidParameterException{
		if(context != null && handler != null){
			// quitSafely lets messages already due in the queue finish before the looper stops.
			looper.quitSafely();
			handlerThread.quitSafely();
			looper = null;
			handlerThread = null;
			handler = null;
			// The flag is cleared before the interrupt. The interrupted wait() then takes the
			// continue branch in run, the loop condition sees false, and the thread ends.
			if(mMyRfidReadyRunnable != null) mMyRfidReadyRunnable.stopThread();
			if(mMyThread != null) {
				mMyThread.interrupt();
				mMyThread = null;
			}
		}
		_instance = null;
	}
	/**
	 * Chooses the service from the module-type property. An unknown or missing type logs a warning
	 * and binds nothing. A short-distance type tries the legacy component first, and a
	 * long-distance type goes straight to the long-distance service. Both attempts use the same
	 * conn, and the result of the second bindService call is not checked, because bindServiceFlag
	 * is set only when a connection is actually delivered.
	 */
	public void bindBRfidService()
	{
		final String moduleType = SystemUtils.GetSystemProperty(UHF_MODULE_TYPE_PROP);
		// Computed once and used both for the refusal test and for choosing the legacy attempt.
		// For "E310" the legacy component is tried, while for "E710" isBindShortDistance stays
		// false and only the long-distance component is bound.
		final boolean isShortDistanceModuleSku = isShortDistanceModule(moduleType);
		if (!isLongDistanceModule(moduleType) && !isShortDistanceModuleSku) {
			Log.w("RFID_Service", "Can't bind RFID Service, moduleType = " + moduleType);
			return;
		}
		Log.i("RFID_Service", "Bind RFID Service, moduleType = " + moduleType);
		final Intent mIntent_BRfidService = new Intent();
		boolean isBindShortDistance = false;
		if (isShortDistanceModuleSku) {
			mIntent_BRfidService.setComponent(new ComponentName(
					RFID_SERVICE_LEGACY_SHORT_DISTANCE_PACKAGE_NAME,
					RFID_SERVICE_LEGACY_SHORT_DISTANCE_SERVICE_NAME));
			// bindService returns false when the component cannot be bound, which is what triggers
			// the fallback below. It needs context to have been set by GetInstance.
			isBindShortDistance = context.bindService(mIntent_BRfidService, conn, Context.BIND_AUTO_CREATE);
		}
		// Fall back to the long distance service when the short distance one could not be bound.
		if (!isBindShortDistance) {
			mIntent_BRfidService.setComponent(new ComponentName(
					RFID_SERVICE_PACKAGE_NAME, RFID_SERVICE_LONG_DISTANCE_SERVICE_NAME));
			context.bindService(mIntent_BRfidService, conn, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * For either known module type, availability comes down to whether the package named by
	 * RFID_SERVICE_PACKAGE_NAME is installed. An unrecognised type yields false without looking at
	 * packages.
	 */
	public static boolean isRfidServiceAvailable(Context context) {
		final String moduleType = SystemUtils.GetSystemProperty(UHF_MODULE_TYPE_PROP);
		if (isLongDistanceModule(moduleType) || isShortDistanceModule(moduleType)) {
			return SystemUtils.isPackageExisted(context, RFID_SERVICE_PACKAGE_NAME);
		}
		return false;
	}

	/**
	 * HashSet.contains accepts null, so an unset property gives false here and in
	 * isShortDistanceModule instead of throwing.
	 */
	private static boolean isLongDistanceModule(String moduleType) {
		return RFID_SERVICE_LONG_DISTANCE_MODULE_SET.contains(moduleType);
	}

	private static boolean isShortDistanceModule(String moduleType) {
		return RFID_SERVICE_SHORT_DISTANCE_MODULE_SET.contains(moduleType);
	}

	/**
	 * Compares dotted versions as numbers, part by part, and returns -1, 0 or 1. A part missing
	 * from the shorter string counts as 0. For example, "1.0.9" against "1.0.10" compares 9 with
	 * 10 and returns -1, where a plain string compare would put it after; "1.0" against "1.0.0"
	 * returns 0.
	 */
	private static int compareVersions(String a, String b) {
		final String[] pa = a.split("\\.");
		final String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			final long x = i < pa.length ? versionPart(pa[i]) : 0;
			final long y = i < pb.length ? versionPart(pb[i]) : 0;
			if (x != y) return x < y ? -1 : 1;
		}
		return 0;
	}

	/**
	 * Reads only the leading digits of a part and stops after 18 of them, so Long.parseLong can
	 * never overflow. A part that starts with a non-digit or is empty gives 0, so "10-beta" gives
	 * 10 and "rc1" gives 0.
	 */
	private static long versionPart(String part) {
		int end = 0;
		while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) end++;
		return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
	}

	/**
	 * Unbinds only when a connection was delivered, then clears the flag so a repeated call does
	 * nothing.
	 */
	public  void unbindBRfidService()
	{
		if(bindServiceFlag)
		{
			context.unbindService(conn);
			bindServiceFlag = false;
		}
	}	 
	/**
	 * Public connection object passed to both bindService attempts and to unbindService.
	 */
	public ServiceConnection conn = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// mService is assigned before the notify below, so the woken readiness thread sees a
			// non-null service.
			mService = IRfidServiceInterface.Stub.asInterface(service);
			bindServiceFlag = true;

			// Connect complete.
			Intent_RfidService_Connected();
		}

		// Leaves mService and bindServiceFlag unchanged when the service process goes away.
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}    	
	};
	/**
	 * Most methods from here on share one pattern: return the service's answer, or print the
	 * RemoteException and return a fallback, which here is null. The readiness thread also calls
	 * this method to choose how it detects readiness.
	 */
	public String GetServiceVersion(){
		try {
			return mService.GetServiceVersion();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}    
	public String GetLastError(){
		try {
			return mService.GetLastError();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}    
	public DeviceInfo GetDeviceInfo(){
		try {
			return mService.GetDeviceInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The fallback is the ordinal of S_ERR, meaning its position in ClResult, so changing the
	 * order of ClResult changes the error code callers see.
	 */
	public int GetDevicePowerSavingState(){
		try {
			return mService.GetDevicePowerSavingState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetDevicePowerSavingState(int state){
		try {
			return mService.SetDevicePowerSavingState(state);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public void KeepDeviceAlive(){
		try {
			mService.KeepDeviceAlive();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The service fills a fresh DeviceVoltageInfo, and its three fields are copied into the
	 * caller's dvi only after the call returns without an exception. On a RemoteException dvi is
	 * left untouched and 0 is returned. dvi must not be null.
	 */
	public int GetBatteryLifePercent(DeviceVoltageInfo dvi){
		DeviceVoltageInfo dvi_internal = new DeviceVoltageInfo();
		int retValue = 0;
		try {
			retValue = mService.GetBatteryLifePercent(dvi_internal);

			dvi.Percentage = dvi_internal.Percentage;
			dvi.Voltage = dvi_internal.Voltage;
			dvi.ChargeStatus = dvi_internal.ChargeStatus;

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return retValue;
	}
	@Deprecated
	public int LoadFactoryDefaultSettings(){
		try {
			return mService.LoadFactoryDefaultSettings();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int FirmwareUpdate(String fwPath){
		try {
			return mService.FirmwareUpdate(fwPath);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}
	@Deprecated
	public int LoadUserSettings(){
		try {
			return mService.LoadUserSettings();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	@Deprecated
	public int SaveUserSettings(){
		try {
			return mService.SaveUserSettings();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int ShutdownDevice() {
		try {
			return mService.ShutdownDevice();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}
	/**
	 * The fallback here is -1, not a ClResult ordinal.
	 */
	public int GetRFIDSwitchStatus(){
		try {
			return mService.GetRFIDSwitchStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * The fallback is the ScanMode.Err constant rather than null.
	 */
	public ScanMode GetScanMode(){
		try {
			return mService.GetScanMode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ScanMode.Err ;
	}
	public int SetScanMode(ScanMode ScanMode){
		try {
			return mService.SetScanMode(ScanMode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}
	/**
	 * Returns null on a RemoteException, so callers must check before using the mode.
	 */
	public RFIDMode GetRFIDMode(){
		try {
			return mService.GetRFIDMode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	public int SetRFIDMode(RFIDMode rfidMode){

		try {
			return mService.SetRFIDMode(rfidMode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}
	public RFIDMemoryBank GetSelectedMemoryBank(){
		try{
			return mService.GetSelectedMemoryBank();
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return RFIDMemoryBank.Err;
	}
	@Deprecated
	public int SelectMemoryBank(RFIDMemoryBank SelectedMemoryBank){
		return ClResult.S_OK.ordinal();
	}
	public QValue GetQValue(){
		try {
			return mService.GetQValue();
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return null;
	}   
	public int SetQValue(QValue QValue){
		try {
			return mService.SetQValue(QValue);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	} 
	public int GetTxPower() {
		try {
			return mService.GetTxPower();
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetTxPower(int TxPower) {
		try {
			return mService.SetTxPower(TxPower);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}
	/**
	 * inventoryType and dwellTime are passed through unchanged, and the result is whatever status
	 * code the service reports.
	 */
	public int RFIDDirectStartInventoryRound(InventoryType inventoryType, int dwellTime) {
		try {
			return mService.RFIDDirectStartInventoryRound(inventoryType, dwellTime);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}              

	public int RFIDDirectCancelInventoryRound()	{
		try {
			return mService.RFIDDirectCancelInventoryRound();
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}  	                                                 

	/**
	 * Forwards the EPC filter bytes, bank and word range as given, with no local check of lengths
	 * or ranges.
	 */
	public int RFIDReadTagMassive(byte[] epcFilterData, RFIDMemoryBank memBank,
			int wordAddr, int wordCount) {
		try {
			return mService.RFIDReadTagMassive(epcFilterData, memBank, wordAddr, wordCount);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();

	}

	public int RFIDWriteTagMassive (byte[] epcFilterData, RFIDMemoryBank memBank,
			byte[] writeData, int wordAddr, int wordCount)	{
		try {
			return mService.RFIDWriteTagMassive(epcFilterData, memBank, writeData, wordAddr, wordCount);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int RFIDDirectReadTagByEPC (byte[] tagEPC, byte[] password, RFIDMemoryBank memoryBank, int wordAddr, int wordCount, int dwellTime) {
		try {
			return mService.RFIDDirectReadTagByEPC (tagEPC, password, memoryBank, wordAddr, wordCount, dwellTime);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	/**
	 * Tag write, kill and lock calls return DeviceResponse.OperationFail when the call cannot
	 * reach the service.
	 */
	public DeviceResponse RFIDDirectWriteTagByEPC (byte[] tagEPC, byte[] password,
			RFIDMemoryBank memoryBank, int wordAddr,
			int wordCount, byte[] writeDAta) {
		try {
			return mService.RFIDDirectWriteTagByEPC(tagEPC, password, memoryBank, wordAddr, wordCount, writeDAta);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return DeviceResponse.OperationFail;
	}

	public int RFIDDirectReadTagByTID (byte[] tagTID, byte[] password, RFIDMemoryBank memoryBank, int wordAddr, int wordCount, int dwellTime) {
		try {
			return mService.RFIDDirectReadTagByTID (tagTID, password, memoryBank, wordAddr, wordCount, dwellTime);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public DeviceResponse RFIDDirectWriteTagByTID (byte[] tagTID, byte[] password,
			RFIDMemoryBank memoryBank, int wordAddr,
			int wordCount, byte[] writeDAta) {
		try {
			return mService.RFIDDirectWriteTagByTID(tagTID, password, memoryBank, wordAddr, wordCount, writeDAta);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return DeviceResponse.OperationFail;
	}

	public DeviceResponse RFIDDirectKillTag (byte[] tagEPC, byte[] password) {
		try {
			return mService.RFIDDirectKillTag(tagEPC, password);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return DeviceResponse.OperationFail;
	}

	public DeviceResponse RFIDDirectUnlockTag (byte[] tagTID, byte[] password, LockTarget target) {
		try {
			return mService.RFIDDirectUnlockTag(tagTID, password, target);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return DeviceResponse.OperationFail;
	}

	public DeviceResponse RFIDDirectLockTag (byte[] tagTID, byte[] password, LockTarget target) {
		try {
			return mService.RFIDDirectLockTag(tagTID, password, target);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return DeviceResponse.OperationFail;
	}

	public DeviceResponse RFIDDirectPermanentLockTag (byte[] tagTID, byte[] password, LockTarget target) {
		try {
			return mService.RFIDDirectPermanentLockTag(tagTID, password, target);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return DeviceResponse.OperationFail;
	}

	/**
	 * The int result is the service's status code; the filter object is handed to the service as
	 * is.
	 */
	public int GetIncludedEPCFilter(RfidEpcFilter filter) {
		try
		{
			return mService.GetIncludedEPCFilter(filter);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetIncludedEPCFilter(RfidEpcFilter filter) {
		try
		{
			return mService.SetIncludedEPCFilter(filter);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int GetExcludedEPCFilter(RfidEpcFilter filter) {
		try
		{
			return mService.GetExcludedEPCFilter(filter);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetExcludedEPCFilter(RfidEpcFilter filter) {
		try
		{
			return mService.SetExcludedEPCFilter(filter);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetRFIDSwitchStatus(boolean status) {
		try
		{
			return mService.SetRFIDSwitchStatus(status);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	/**
	 * The fallback here is -1.
	 */
	public int GetModuleTemperature(ModuleTemperature param) {
		try
		{
			return mService.GetModuleTemperature(param);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int GetNotification(NotificationParams params) {
		try
		{
			return mService.GetNotification(params);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetNotification(NotificationParams params) {
		try
		{
			return mService.SetNotification(params);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int ResetToDefault() {
		try
		{
			return mService.ResetToDefault();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SoftScanTrigger(boolean trigger) {
		try
		{
			return mService.SoftScanTrigger(trigger);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public WorkMode GetWorkMode() {
		try
		{
			return mService.GetWorkMode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return WorkMode.Err;
	}

	public int SetWorkMode(WorkMode workMpde){
		try
		{
			return mService.SetWorkMode(workMpde);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public boolean GetConnectionStatus(){
		try
		{
			return mService.GetConnectionStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public RFLink GetRFLink() {
		try {
			return mService.GetRFLink();
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return RFLink.Err;
	}

	public int SetRFLink(RFLink RFLink) {
		try{
			return mService.SetRFLink(RFLink);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	/**
	 * Protected. The fallback is -1 here, while SetXPC below falls back to 1.
	 */
	protected int GetXPC() {
		try
		{
			return mService.GetXPC();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	protected int SetXPC(boolean flag) {
		try
		{
			return mService.SetXPC(flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 1;
	}
	@Deprecated
	public AutoQ GetAutoQ()
	{
		return AutoQ.Disable;
	}
	@Deprecated
	public int SetAutoQ(int maxQ)
	{
		return ClResult.S_OK.ordinal();
	}	
	/**
	 * The fallback is 0, so a failed call looks the same as a reported value of 0.
	 */
	public int GetProtectTemperature(){
		try {
			return mService.GetProtectTemperature();
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return 0;
	}  
	public int SetProtectTemperature(int temperature){
		try {
			return mService.SetProtectTemperature(temperature);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}
	//----------------------- All Settings----------------------//
	public int GetAllQValue(AllQValue allQValue){
		try {
			return mService.GetAllQValue(allQValue);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetAllQValue(AllQValue allQValue){
		try {
			return mService.SetAllQValue(allQValue);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int GetAllRFLink(AllRFLink allRFLink){
		try {
			return mService.GetAllRFLink(allRFLink);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetAllRFLink(AllRFLink allRFLink){
		try {
			return mService.SetAllRFLink(allRFLink);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}
	@Deprecated
	public int GetAllAutoQ(AllAutoQ allAutoQ){
		return ClResult.S_OK.ordinal();
	}
	@Deprecated
	public int SetAllAutoQ(AllAutoQ allAutoQ){
		return ClResult.S_OK.ordinal();
	}

	public int GetGen2(Gen2Settings gen2){
		try {
			return mService.GetGen2(gen2);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetGen2(Gen2Settings gen2){
		try {
			return mService.SetGen2(gen2);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int GetAllGen2(AllGen2Settings allGen2){
		try {
			return mService.GetAllGen2(allGen2);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetAllGen2(AllGen2Settings allGen2){
		try {
			return mService.SetAllGen2(allGen2);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}
	public int DeviceTriggerStatus(){
		try {
			return mService.DeviceTriggerStatus();
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}
	public int EnableDeviceTrigger(boolean isEnable){
		try {
			return mService.EnableDeviceTrigger(isEnable);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int GetRecognizedEPCEncoding (EPCEncodingScheme EPCEncoding){
		try {
			return mService.GetRecognizedEPCEncoding(EPCEncoding);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetRecognizedEPCEncoding (EPCEncodingScheme EPCEncoding){
		try {
			return mService.SetRecognizedEPCEncoding(EPCEncoding);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int GetDataOutputSettings(RfidOutputConfiguration dataOutputSettings){
		try {
			return mService.GetDataOutputSettings(dataOutputSettings);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetDataOutputSettings(RfidOutputConfiguration dataOutputSettings){
		try {
			return mService.SetDataOutputSettings(dataOutputSettings);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	/**
	 * All ten arguments are forwarded to the service in the same order.
	 */
	public DeviceResponse RFIDDirectUntraceableTag(byte[] tagEPC, RFIDMemoryBank memoryBank, int wordAddr, byte[] password,
			UntraceableU uAttribute, int uLength, UntraceableTID tid, UntraceableUser user, UntraceableRange range, int dwellTime){
		try {
			return mService.RFIDDirectUntraceableTag(tagEPC, memoryBank, wordAddr, password,
					uAttribute, uLength, tid, user, range, dwellTime);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return DeviceResponse.OperationFail;
	}

	/**
	 * messageToTag and csiAndModes are passed through as raw bytes, with no local validation.
	 */
	public DeviceResponse RFIDDirectAuthenticateTag(byte[] tagEPC, RFIDMemoryBank memoryBank, int ptr, byte[] messageToTag,
			AuthenticateSenRep senRep, AuthenticateIncRepLen incRepLen, byte[] csiAndModes, int tagEPCReplyLen){
		try {
			return mService.RFIDDirectAuthenticateTag(tagEPC, memoryBank, ptr, messageToTag,
					senRep, incRepLen, csiAndModes, tagEPCReplyLen);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return DeviceResponse.OperationFail;
	}

	public int GetJapanChannel(JapanChannel japanChannel){
		try {
			return mService.GetJapanChannel(japanChannel);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetJapanChannel(JapanChannel japanChannel){
		try {
			return mService.SetJapanChannel(japanChannel);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int GetContinuousInventoryTime(ContinuousInventoryTime dwellTime){
		try {
			return mService.GetContinuousInventoryTime(dwellTime);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetContinuousInventoryTime(ContinuousInventoryTime dwellTime){
		try {
			return mService.SetContinuousInventoryTime(dwellTime);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public PowerMode GetPowerMode(){
		try {
			return mService.GetPowerMode();
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return PowerMode.Err;
	}

	public int SetPowerMode(PowerMode powerMode){
		try {
			return mService.SetPowerMode(powerMode);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	/**
	 * Returns null on a RemoteException, unlike GetSwitchMode, which returns an Err constant.
	 */
	public TriggerSwitchMode GetTriggerSwitchMode(){
		try {
			return mService.GetTriggerSwitchMode();
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return null;
	}

	public int SetTriggerSwitchMode(boolean isEnable){
		try {
			return mService.SetTriggerSwitchMode(isEnable);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public SwitchMode GetSwitchMode(){
		try {
			return mService.GetSwitchMode();
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return SwitchMode.Err;
	}

	public int SetSwitchMode(SwitchMode switchMode){
		try {
			return mService.SetSwitchMode(switchMode);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetSwitchModeByCounts(ArrayList<SwitchMode> switchModes){
		try {
			return mService.SetSwitchModeByCounts(switchModes);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	/**
	 * The cast assumes the list the service returns is an ArrayList. A RemoteException yields
	 * null.
	 */
	public ArrayList<SwitchMode> GetSwitchModeByCounts(){
		try {
			return (ArrayList<SwitchMode>) mService.GetSwitchModeByCounts();
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The fallback is -1.
	 */
	public int GetModuleUniqueID(){
		try {
			return mService.GetModuleUniqueID();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Falls back to -1, while the setter and the clear call below fall back to the S_ERR ordinal.
	 */
	public int GetFilterDuplicate() {
		try {
			return mService.GetFilterDuplicate();
		}
		catch (RemoteException e){
			e.printStackTrace();
		}
		return -1;
	}

	public int SetFilterDuplicate(int value) {
		try {
			return mService.SetFilterDuplicate(value);
		}
		catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int ClearFilterDuplicate(){
		try {
			return mService.ClearFilterDuplicate();
		}
		catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	/**
	 * FM13DT160
	 */

	public int FM13DT160EPCInitialization(int LiveTime) {
		try{
			return mService.FM13DT160EPCInitialization(LiveTime);
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int FM13DT160DirectReadRealTimeTemperatureByEPC(byte[] epc, int Range, int Accuracy) {
		try{
			return mService.FM13DT160DirectReadRealTimeTemperatureByEPC(epc,Range,Accuracy);
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int FM13DT160DirectReadRealTimeVoltageByEPC(byte[] epc, int Range, int Accuracy) {
		try{
			return mService.FM13DT160DirectReadRealTimeVoltageByEPC(epc,Range,Accuracy);
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int FM13DT160DirectReadTemperatureByEPC(byte[] epc, int time, int temperature_min, int temperature_max, int block_count) {
		try{
			return mService.FM13DT160DirectReadTemperatureByEPC(epc,time,temperature_min,temperature_max,block_count);
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	/**
	 * All eight logging parameters go to the service in the order given, and none is range-checked
	 * here.
	 */
	public int FM13DT160StartLoggingByEPC(byte[] epcBuffer, int Delaytime, int T_min, int T_max, int Interval, int Rtc_start_time, int Offset, int Loop) {
		try{
			return mService.FM13DT160StartLoggingByEPC(epcBuffer,Delaytime,T_min,T_max,Interval,Rtc_start_time,Offset,Loop);
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int FM13DT160StopLoggingByEPC(byte[] epcBuffer, int log_offset, int log_page_count) {
		try{
			return mService.FM13DT160StopLoggingByEPC(epcBuffer,log_offset,log_page_count);
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int FM13DT160DirectReadDataByEPC(byte[] epcBuffer, int Address, int step_count, int start_word_addr, int read_word_count) {
		try{
			return mService.FM13DT160DirectReadDataByEPC(epcBuffer,Address,step_count,start_word_addr,read_word_count);
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int FM13DT160LEDcCtrlByEPC(byte[] epcBuffer, boolean T_three, int Address, int offset) {
		try{
			return mService.FM13DT160LEDcCtrlByEPC(epcBuffer,T_three,Address,offset);
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int FM13DT160DirectWriteDataByEPC(byte[] epcBuffer, int Address, int step_count, int start_word_addr,byte[] writedata) {
		try{
			return mService.FM13DT160DirectWriteDataByEPC(epcBuffer,Address,step_count,start_word_addr,writedata);
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int FM13DT160GetLogDataByEPC(byte[] epcBuffer){
		try {
			return mService.FM13DT160GetLogDataByEPC(epcBuffer);
		}
		catch (RemoteException e){
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}
	public int FM13DT160DirectReadRealTimeLoggerStatusByEPC(byte[] epcbuffer, int status, int live_time){
		try {
			return mService.FM13DT160DirectReadRealTimeLoggerStatusByEPC(epcbuffer, status, live_time);
		}catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}



	/**
	 * Returns null on a RemoteException.
	 */
	public PowerStatus GetPowerStatus(){
		try{
			return mService.GetPowerStatus();
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int GetSwitchModeTriggerCounts(){
		try{
			return mService.GetSwitchModeTriggerCounts();
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	public int SetSwitchModeTriggerCounts(int triggerCounts){
		try{
			return mService.SetSwitchModeTriggerCounts(triggerCounts);
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	/**
	 * The service reports the type as a name that valueOf maps to a constant. Only RemoteException
	 * is caught, so a name matching no constant throws IllegalArgumentException, a null name
	 * throws NullPointerException, and None is returned only on a RemoteException.
	 */
	public RFIDReaderType GetReaderType() {
		try {
			return RFIDReaderType.valueOf(mService.GetReaderType());
		}
		catch (RemoteException e){
			e.printStackTrace();
		}
		return RFIDReaderType.None;
	}
	/**
	 * The fallback is OneMin, so a failed call cannot be told apart from a real one-minute
	 * setting.
	 */
	public AlternateTimeOut GetAlternateTimeOut(){
		try{
			return mService.GetAlternateTimeOut();
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return AlternateTimeOut.OneMin;
	}
	public int SetAlternateTimeOut(AlternateTimeOut alternateTimeOut){
		try{
			return mService.SetAlternateTimeOut(alternateTimeOut);
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return ClResult.S_ERR.ordinal();
	}

	/**
	 * notify wakes one thread waiting on the monitor. If the readiness thread is not waiting at
	 * that moment, the signal is not stored, and that connection triggers no readiness broadcast.
	 */
	public void Intent_RfidService_Connected() {
		synchronized (mRfidReadySemaphore) {
			mRfidReadySemaphore.notify();
		}
	}

	// Waits for the service connection, then polls until the reader is ready and broadcasts it.
	private class RfidReadyRunnable implements Runnable {
		/**
		 * Read by run on each outer pass and cleared by stopThread.
		 */
		boolean isRunning = true;
		@Override
		public void run() {
			// Each pass handles one connection notification: wait, then poll for readiness.
			while (isRunning == true) {
				// Reset on every pass, so each connection gets a new round of polling.
				boolean detectDone = false;
				synchronized(mRfidReadySemaphore) {
					try {
						// wait() gives up the monitor while blocked, and
						// Intent_RfidService_Connected needs that monitor to call notify(). The
						// thread wakes on that notify or on the interrupt from deinit.
						mRfidReadySemaphore.wait();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						// An interrupt comes from deinit, not from a service connection
						continue;
					}
					// When mService is still null after a wake, nothing is broadcast and the loop
					// goes back to waiting. The polling below runs while holding the monitor, so a
					// concurrent Intent_RfidService_Connected blocks until this pass ends.
					if (mService != null) {
						int delayCount = 0;
						// Fetched once per connection. It is null if the call failed, which makes
						// the loop below poll DetectRfidReady.
						final String serviceVersion = GetServiceVersion();
						while (!detectDone) {
							// The version is compared numerically, part by part. Services whose
							// version is older than "1.0.10" are treated as ready at once, without
							// calling DetectRfidReady. An unknown version polls DetectRfidReady.
							if (serviceVersion != null && compareVersions(serviceVersion, "1.0.10") < 0) {
								detectDone = true;
							}
							else {
								try {
									// A RemoteException leaves detectDone false, so the loop
									// sleeps and tries again.
									detectDone = mService.DetectRfidReady();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
							if (detectDone) {
								Log.i("RFID_Service", "Broadcast "
										+ "Intent_RFIDSERVICE_CONNECTED"
										+ " to package " + context.getPackageName());
								Intent intentRfidServiceConnected = new Intent("com.eltalia.rfidservice.SERVICE_CONNECTED");
								intentRfidServiceConnected.setFlags(0x0000004);
								// Receivers can read the binding app's package name from the
								// PackageName extra.
								intentRfidServiceConnected.putExtra("PackageName", context.getPackageName());
								context.sendBroadcast(intentRfidServiceConnected);
							}
							else {
								try {
									// Waits 500 ms between readiness polls. An interrupt here is
									// only printed, and polling carries on.
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Counts every attempt, including a successful one. If the reader
							// never reports ready, there are 10 attempts, each followed by a 500
							// ms sleep, about 5 s in all, and then polling stops without any
							// broadcast.
							++delayCount;
							if (delayCount == 10) {
								detectDone = true;
							}
						}
					}
				}
			}
		}

		/**
		 * Clears only the flag. deinit pairs it with an interrupt, because a thread blocked in
		 * wait() would not otherwise check the flag again.
		 */
		public void stopThread() { isRunning = false; }
	}

}
