/*
 * Carries six device identity and version strings across Android IPC. writeToParcel and
 * readFromParcel handle the fields in the same fixed order, and the Parcel constructor, called by
 * CREATOR, delegates to readFromParcel. SetIneffective resets every field to an empty string.
 */
package com.eltalia.rfid;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {
	
	
	public String SerialNumber = "";
	public String Region = "";
	public String KernelVersion = "";
	public String UserVersion = "";
	public String RFIDModuleVersion = "";
	public String ModuleType = "";
	
	public DeviceInfo(){
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(SerialNumber);
		dest.writeString(Region);
		dest.writeString(KernelVersion);
		dest.writeString(UserVersion);
		dest.writeString(RFIDModuleVersion);
		dest.writeString(ModuleType);
		
	}
	
	public DeviceInfo(Parcel in) {
        
        readFromParcel(in);
	}
	
	public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
		public DeviceInfo createFromParcel(Parcel in) {
			return new DeviceInfo(in);
		}

		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};
	
	public void SetIneffective(){

		SerialNumber = "";
		Region = "";
		KernelVersion = "";
		UserVersion = "";
		RFIDModuleVersion = "";
		ModuleType = "";
	}

	public void readFromParcel(Parcel in) {
		SerialNumber = in.readString();
		Region = in.readString();
		KernelVersion = in.readString();
		UserVersion = in.readString();
		RFIDModuleVersion = in.readString();
		ModuleType = in.readString();
	}


}
