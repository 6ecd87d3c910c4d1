/*
 * Collects the constants that the RFID service and its clients share: the service package name,
 * broadcast intent actions, extra keys for the data those broadcasts carry, response codes and
 * tag-data type codes. Nothing here holds state. Every value is a compile-time constant, so code
 * compiled against an old value keeps that value until it is rebuilt.
 */
package com.eltalia.rfid;

public class GeneralString {
	
	public static final String TAG = "RFID_Service";
	public static final String RfidServicePackageName = "com.eltalia.rfidservice";
	
	public static final String Intent_RFIDSERVICE_EVENT = "com.eltalia.rfidservice.SERVICE_EVENT"; 
	public static final String EXTRA_EVENT_MASK = "mask";
	
	public static final String Intent_RFIDSERVICE_GUN_SWITCH = "com.eltalia.rfidservice.UHFSWITCH";
	
	public static final String Intent_RFIDSERVICE_CONNECTED = "com.eltalia.rfidservice.SERVICE_CONNECTED"; 
	public static final String Intent_RFIDSERVICE_TAG_DATA = "com.eltalia.rfidservice.SERVICE_TAG_DATA";
	
	public static final String Intent_RFIDSERVICE_DUPLICATE_MAX = "com.eltalia.rfidservice.duplicate.max";
	
	/**
	 * Extra keys for a result: its response code, two data buffers with their lengths, the data
	 * type and the RSSI.
	 */
	public static final String EXTRA_RESPONSE = "response";
	public static final String EXTRA_DATA1 = "data1";
	public static final String EXTRA_DATA1_LENGTH = "length1";
	public static final String EXTRA_DATA2 = "data2";
	public static final String EXTRA_DATA2_LENGTH = "length2";
	public static final String EXTRA_DATA_TYPE = "type";
	public static final String EXTRA_DATA_RSSI = "rssi";
	/**
	 * These response codes are plain ints that do not match DeviceResponse. Here finish is 1 and
	 * operation failure is 7, while DeviceResponse uses 2 and 1, so a code must not be passed to
	 * DeviceResponse.valueOf.
	 */
	public static final int RESPONSE_OPERATION_SUCCESS = 0;
	public static final int RESPONSE_OPERATION_FINISH = 1;
	public static final int RESPONSE_OPERATION_TIMEOUT_FAIL = 2;
	public static final int RESPONSE_OPERATION_CANCEL = 3;
	public static final int RESPONSE_PASSWORD_FAIL = 6;
	public static final int RESPONSE_OPERATION_FAIL = 7;   
	public static final int RESPONSE_DEVICE_BUSY = 251;
	
	/**
	 * Keys for per-tag fields; each variable-length field has a matching length key, for example
	 * EPC with EPC_length.
	 */
	public static final String EXTRA_EPC = "EPC";
	public static final String EXTRA_EPC_LENGTH = "EPC_length";
	public static final String EXTRA_TID = "TID";
	public static final String EXTRA_TID_LENGTH = "TID_length";
	public static final String EXTRA_PC = "PC";
	public static final String EXTRA_XPCW1 = "XPCW1";
	public static final String EXTRA_XPCW2 = "XPCW2";
	public static final String EXTRA_ReadData = "ReadData";
	public static final String EXTRA_ReadData_LENGTH = "ReadData_length";
	public static final String EXTRA_FM13DT160_Temperature= "FM13DT160_Temperature";
	public static final String EXTRA_FM13DT160_Temperature_LENGTH= "FM13DT160_Temperature_LENGTH";
	public static final String EXTRA_FM13DT160_LogData= "FM13DT160_LogData";
	public static final String EXTRA_FM13DT160_LogStartTime= "FM13DT160_LogStartTime";
	public static final String EXTRA_FM13DT160_RealTime_Temperature= "FM13DT160_RealTime_Temperature";
	public static final String EXTRA_FM13DT160_RealTime_LoggerStatus= "FM13DT160_RealTimea_LoggerStatus e";
	public static final String EXTRA_FM13DT160_RealTime_Voltage= "FM13DT160_RealTimea_Voltage";
	
	/**
	 * The type codes cover 0 to 10 with no gaps, even though they are declared out of order; 0xa
	 * is 10.
	 */
	public static final int TYPE_INVENTORY_EPC_TID_SCAN = 2;
	public static final int TYPE_RAW_DATA = 4;
	public static final int TYPE_NORMAL_SCAN = 0;
	public static final int TYPE_INVENTORY_EPC_SCAN = 1;
	public static final int TYPE_READ_TAG_SCAN = 3;
	public static final int TYPE_WRITE_TAG = 5;
	public static final int TYPE_LOCK_TAG = 6;
	public static final int TYPE_KILL_TAG = 7;
	public static final int TYPE_AUTHENTICATE_TAG = 8;
	public static final int TYPE_UNTRACEABLE_TAG = 9;
	public static final int TYPE_FM13DT160_TAG = 0xa;
	
	/**
	 * Actions and extra keys for GUN attach, detach and power broadcasts.
	 */
	public static final String Intent_GUN_Attached = "com.eltalia.rfidservice.GUN_Attached";
	public static final String Intent_GUN_Unattached = "com.eltalia.rfidservice.GUN_Unattached";
	public static final String Intent_GUN_Power = "com.eltalia.rfidservice.GUN_Power";
	
	public static final String Data_GUN_Connect = "GUN_Connected";
	public static final String Data_GUN_ACPower = "GUN_ACPower";
	
	public static final String EXTRA_SCAN_MODE = "scan_mode";
	
	/**
	 * FWUpdate broadcasts: actions for progress, error message and finish, with extra keys for the
	 * percentage, the message text and the path.
	 */
	public static final String Intent_FWUpdate = "com.eltalia.rfidservice.fwupdate";
	public static final String FWUpdate_Percent = "FWUpdate_Percent";
	
	public static final String Intent_FWUpdate_ErrorMessage = "com.eltalia.rfidservice.fwupdate_errormessage";
	public static final String FWUpdate_ErrorMessage = "FWUpdate_ErrorMessage";

	public static final String Intent_FWUpdate_Percent = "com.eltalia.rfidservice.fwupdate_percent";
	public static final String Intent_FWUpdate_Finish = "com.eltalia.rfidservice.fwupdate_finish";
	public static final String FWUpdate_path = "FwPath";
	
	/**
	 * These take 8, 9 and 10, values that the earlier RESPONSE_ codes (0 to 3, 6, 7 and 251) leave
	 * free, so the two groups do not collide.
	 */
	public static final int RESPONSE_TAG_ENTER_RTC_LOGGER = 8;
	public static final int RESPONSE_TAG_IN_RTC_LOGGER = 9;
	public static final int RESPONSE_TAG_NO_BATTERY_NOT_SUPPORT_RTC_LOGGER = 10;

}
