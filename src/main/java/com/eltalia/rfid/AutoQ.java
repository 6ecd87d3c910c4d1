/*
 * Enumerates the Disable, Enable and Error states with codes 0, 1 and 99, parcelled as that
 * integer code and rebuilt through valueOf(int).
 */
package com.eltalia.rfid;

import android.os.Parcel;
import android.os.Parcelable;

public enum AutoQ implements Parcelable{
	Disable(0),Enable(1),Error(99);
	
	private final int value;
	
	private AutoQ(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	/**
	 * Unknown codes, for example 2, decode as Disable, so decoding never yields null.
	 */
	public static AutoQ valueOf(int value){
		switch(value){
		case 0:
			return AutoQ.Disable;
		case 1:
			return AutoQ.Enable;
		case 99:
			return AutoQ.Error;
		default:
			return AutoQ.Disable;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(value);
	}
	
	public static final Parcelable.Creator<AutoQ> CREATOR = new Parcelable.Creator<AutoQ>() {

		@Override
		public AutoQ createFromParcel(Parcel in) {
				return AutoQ.valueOf(in.readInt());
		}

		@Override
		public AutoQ[] newArray(int size) {
			return new AutoQ[size];
		}
		
	};
}
