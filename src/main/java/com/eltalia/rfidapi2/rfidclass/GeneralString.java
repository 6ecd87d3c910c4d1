package com.eltalia.rfidapi2.rfidclass;

/**
 * General Strings
 *
 */
public class GeneralString {
	
    public static final String RfidServicePackageName = "com.eltalia.rfidservice";

    public static final String TAG = "RFID_Service";
    
    /**
     * Normal Scan type for response data is barcode.
     */
    public static final int TYPE_NORMAL_SCAN = 0; 
    /**
     * Inventory EPC barcode scanner type for response data is EPC
     */
    public static final int TYPE_INVENTORY_EPC_SCAN = 1;
    /**
     * Inventory EPC with TID barcode scanner type.
     */
    public static final int TYPE_INVENTORY_EPC_TID_SCAN = 2;  
    
    /**
     * RFID read tag scanner type for response data is read tag data.
     */
    public static final int TYPE_READ_TAG_SCAN = 3;  
    
    /**
     * RFID raw data setting scanner type for response data is raw data.
     */
    public static final int TYPE_RAW_DATA = 4;
    
    /**
     * RFID write tag scanner type for response data is write tag result.
     */
    public static final int TYPE_WRITE_TAG = 5;  
    
    /**
     * RFID Lock Tag scanner type for response data is Lock Result.
     */
    public static final int TYPE_LOCK_TAG = 6; 
    /**
     * RFID Kill Tag scanner type for response data is Kill Result.
     */
    public static final int TYPE_KILL_TAG = 7;
    
    /**
     * RFID Authenticate Tag scanner type for response data is Authenticate Result.
     */
    public static final int TYPE_AUTHENTICATE_TAG = 8; 
    
    /**
     * RFID Untraceable Tag scanner type for response data is Untraceable Result.
     */
    public static final int TYPE_UNTRACEABLE_TAG = 9; 
    
    /**
     * FM13DT160D Tag scanner type for response data is Tag EPC/ RTC Data.
     */
    public static final int TYPE_FM13DT160_TAG = 10; 
     
 
    /**
     * Operation finish [ No Data ]
     */
    public static final int RESPONSE_OPERATION_FINISH = 1;
    /**
     * Operation cancel [ No Data ]
     */
    public static final int RESPONSE_OPERATION_CANCEL = 3; 
    /**
     * Operation success [Data]	
     */
    public static final int RESPONSE_OPERATION_SUCCESS = 0;
    /**
     * Operation time out fail [ No Data ]	
     */
    public static final int RESPONSE_OPERATION_TIMEOUT_FAIL = 2;
    /**
     * Operation password fail for Read Tag / Write Tag / Lock Tag / Kill Tag.	
     */
    public static final int RESPONSE_PASSWORD_FAIL = 6;
    /**
     * Operation failure
     */
    public static final int RESPONSE_OPERATION_FAIL = 7;
    /**
     * TAG enter RTC_LOGGER
     */
    public static final int RESPONSE_TAG_ENTER_RTC_LOGGER = 8;
    /**
     * TAG already in RTC_LOGGER
     */
    public static final int RESPONSE_TAG_IN_RTC_LOGGER = 9;
    /**
     * TAG no battery / not support RTC LOGGER
     */
    public static final int RESPONSE_TAG_NO_BATTERY_NOT_SUPPORT_RTC_LOGGER = 10;
    /**
     * Operation device busy	
     */
    public static final int RESPONSE_DEVICE_BUSY = 251;
    
  
    
    
    /**
     * A string that is defining the custom action for service event
     */
    public static final String Intent_RFIDSERVICE_EVENT = "com.eltalia.rfidservice.SERVICE_EVENT";
    /**
     * A string that is defining the custom action for service Tag data
     */
    public static final String Intent_RFIDSERVICE_TAG_DATA = "com.eltalia.rfidservice.SERVICE_TAG_DATA"; 
    /**
     * A string that is defining the custom action for service connected
     */
    public static final String Intent_RFIDSERVICE_CONNECTED = "com.eltalia.rfidservice.SERVICE_CONNECTED"; 
    /**
     * A string that is defining the custom action for service new SDK Rev. 
     */
    public static final String Intent_RFIDSERVICE_NEW_SDK = "com.eltalia.rfidservice.SERVICE_NEW_SDK";
    /**
     * A string that is defining the custom action for service get duplicate max after inventory stop. 
     */
    public static final String Intent_RFIDSERVICE_DUPLICATE_MAX = "com.eltalia.rfidservice.duplicate.max";
	/**
	 * A string that is defining the custom action for service UHF Gun.
	 */
	public static final String Intent_RFIDSERVICE_GUN_SWITCH = "com.eltalia.rfidservice.UHFSWITCH";
    
    
    
    
   /**
    * These extra keys are matched as exact, case-sensitive strings, so sender and receiver must
    * both use these constants. A retyped key with any difference finds no value.
    */
   public static final String EXTRA_SCAN_MODE = "scan_mode";
   public static final String EXTRA_RESPONSE = "response"; 
   public static final String EXTRA_EPC = "EPC";	
   /**
    * Each _LENGTH key is named to pair with the data key above it, e.g. EXTRA_EPC with
    * EXTRA_EPC_LENGTH.
    */
   public static final String EXTRA_EPC_LENGTH = "EPC_length";
   public static final String EXTRA_PC = "PC";	 
   public static final String EXTRA_TID = "TID";	 
   public static final String EXTRA_TID_LENGTH = "TID_length";
   public static final String EXTRA_DATA_TYPE = "type";	
   public static final String EXTRA_DATA_RSSI = "rssi"; 
   public static final String EXTRA_DATA1 = "data1";	
   public static final String EXTRA_DATA1_LENGTH = "length1";	
   public static final String EXTRA_DATA2 = "data2";	
   public static final String EXTRA_DATA2_LENGTH = "length2";	
   public static final String EXTRA_ReadData = "ReadData";	 
   public static final String EXTRA_ReadData_LENGTH= "ReadData_length";	
   public static final String EXTRA_EVENT_MASK = "mask";	
  
   /**
    * The key text does not always equal the constant name, so look these keys up only through the
    * constants.
    */
   public final static String EXTRA_FM13DT160_Temperature = "FM13DT160_Temperature";
   public final static String EXTRA_FM13DT160_Temperature_LENGTH = "FM13DT160_Temperature_LENGTH";		 
   public final static String EXTRA_FM13DT160_LogStartTime = "FM13DT160_LogStartTime";	 
   public final static String EXTRA_FM13DT160_LogData = "FM13DT160_LogData"; 
   public final static String EXTRA_FM13DT160_RealTime_Voltage = "FM13DT160_RealTimea_Voltage";
   public final static String EXTRA_FM13DT160_RealTime_LoggerStatus = "FM13DT160_RealTimea_LoggerStatus e";
   public final static String EXTRA_FM13DT160_RealTime_Temperature = "FM13DT160_RealTime_Temperature";
  

	/**
	 * A string that is defining the custom action for service UHF Gun connect
	 */
	public static final String Intent_GUN_Attached = "com.eltalia.rfidservice.GUN_Attached";
	/**
	 * Attached and unattached are separate actions. A receiver that wants both events must
	 * register both.
	 */
	public static final String Intent_GUN_Unattached = "com.eltalia.rfidservice.GUN_Unattached";
	public static final String Intent_GUN_Power = "com.eltalia.rfidservice.GUN_Power";

	/**
	 * These are extra keys, not actions, and unlike the Intent_ strings above they carry no
	 * package prefix.
	 */
	public static final String Data_GUN_ACPower = "GUN_ACPower";
	public static final String Data_GUN_Connect = "GUN_Connected";


	/**
	 * Progress, finish and error messages arrive as separate actions, so each needs its own filter
	 * entry.
	 */
	public static final String Intent_FWUpdate = "com.eltalia.rfidservice.fwupdate";
	public static final String Intent_FWUpdate_Percent = "com.eltalia.rfidservice.fwupdate_percent";
	public static final String Intent_FWUpdate_Finish = "com.eltalia.rfidservice.fwupdate_finish";
	public static final String Intent_FWUpdate_ErrorMessage = "com.eltalia.rfidservice.fwupdate_errormessage";

	/**
	 * Extra keys for the firmware update actions above. FWUpdate_path uses the key "FwPath", not
	 * the constant's name.
	 */
	public static final String FWUpdate_path = "FwPath";
	public static final String FWUpdate_Percent = "FWUpdate_Percent";
	public static final String FWUpdate_ErrorMessage = "FWUpdate_ErrorMessage";




}
