/*
 * Enumerates operation results with codes 0 to 6 and moves them across IPC as that integer,
 * rebuilding the constant on the receiving side through valueOf(int).
 */
package com.eltalia.rfid;

import android.os.Parcel;
import android.os.Parcelable;

/**Operation Type
 * <li>OperationSuccess = 0x0</li>
 * <li>OperationFail = 0x1</li>
 * <li>OperationFinish = 0x2</li>
 * <li>DeviceTimeOut = 0x3</li>
 * <li>DeviceBusy = 0x4</li>
 * <li>TagLock = 0x5</li>
 * <li>IncorrectParameter = 0x6</li>
 */
public enum DeviceResponse implements Parcelable{
	OperationSuccess(0), OperationFail(1), OperationFinish(2), DeviceTimeOut(3), DeviceBusy(4),TagLock(5),IncorrectParameter(6);
	
	private final int value;
	
	private DeviceResponse(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	/**
	 * Decodes a code to its constant; any code outside 0 to 6, such as 7 or -1, returns
	 * OperationSuccess.
	 */
	public static DeviceResponse valueOf(int value){
		switch(value){
		case 0:
			return DeviceResponse.OperationSuccess;
		case 1:
			return DeviceResponse.OperationFail;
		case 2:
			return DeviceResponse.OperationFinish;
		case 3:
			return DeviceResponse.DeviceTimeOut;
		case 4:
			return DeviceResponse.DeviceBusy;
		case 5:
			return DeviceResponse.TagLock;
		case 6:
			return DeviceResponse.IncorrectParameter;
		default:
			return DeviceResponse.OperationSuccess;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the explicit code that createFromParcel reads back, so changing a constant's code
		// changes what the receiving side decodes.
		dest.writeInt(value);
	}
	
	public static final Parcelable.Creator<DeviceResponse> CREATOR = new Parcelable.Creator<DeviceResponse>() {

		@Override
		public DeviceResponse createFromParcel(Parcel in) {
				return DeviceResponse.valueOf(in.readInt());
		}

		@Override
		public DeviceResponse[] newArray(int size) {
			return new DeviceResponse[size];
		}
		
	};
}
