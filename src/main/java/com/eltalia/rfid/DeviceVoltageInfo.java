/*
 * Carries battery percentage, voltage and a charge-status code across Android IPC. It writes and
 * reads the three fields in the same order, and SetIneffective restores the zero defaults.
 */
package com.eltalia.rfid;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceVoltageInfo implements Parcelable {
	
	public static final int NOT_CHARGED = 0;          //not in charge
	public static final int CHARGING = 1;               //in charging
	public static final int CHARGE_DONE = 2;          //charge done
	public static final int BATTERY_FAULT = 3;        //battery fault

	public int Percentage = 0;
	public Double Voltage = 0.0;
	/**
	 * Meant to hold one of the four status constants above; nothing here checks the range, and the
	 * value 0 after a reset reads as NOT_CHARGED.
	 */
	public int ChargeStatus = 0;
	
	public DeviceVoltageInfo(){
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Percentage);
		// Voltage is a boxed Double, so it is unboxed here, and a null value would throw
		// NullPointerException before anything is written.
		dest.writeDouble(Voltage);
		dest.writeInt(ChargeStatus);
				
	}
	
	public DeviceVoltageInfo(Parcel in) {
        
        readFromParcel(in);
	}
	
	public static final Creator<DeviceVoltageInfo> CREATOR = new Creator<DeviceVoltageInfo>() {
		public DeviceVoltageInfo createFromParcel(Parcel in) {
			return new DeviceVoltageInfo(in);
		}

		public DeviceVoltageInfo[] newArray(int size) {
			return new DeviceVoltageInfo[size];
		}
	};
	
	public void SetIneffective(){

		Percentage = 0;
		Voltage = 0.0;
		ChargeStatus = 0;
	}

	
	public void readFromParcel(Parcel in) {
		Percentage = in.readInt();
		Voltage = in.readDouble();
		ChargeStatus = in.readInt();
		
	}


}
