/*
 * Enumerates three inventory status choices, each tied to a numeric code, and makes them
 * Parcelable by sending only that code. valueOf(int) turns a code back into a constant, and
 * CREATOR relies on it when reading.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Setting UHF, Gen2_Inventory Status Settings 
 */
public enum InventoryStatusSettings implements Parcelable 
{
   /**
    * UHF A
    */
   STATE_A(0),
   /**
    * UHF B
    */
   STATE_B(4),
   /**
    * AB flip
    */
   AB_FLIP(3); 
 
	private final int value; 

	InventoryStatusSettings(int v) {
		value = v;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Maps a code to its constant. Any code other than 0, 4 or 3 falls back to STATE_A, so
	 * valueOf(1) yields STATE_A rather than failing.
	 */
	public static InventoryStatusSettings valueOf(int v) {
		switch (v) {
		case 0:
			return STATE_A;
		case 4:
			return STATE_B;
		case 3:
			return AB_FLIP;
		default:
			return STATE_A;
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
	
	 public static final Creator<InventoryStatusSettings> CREATOR = new Creator<InventoryStatusSettings>() {
	        
	        @Override
	        public InventoryStatusSettings[] newArray(int size) {
	            return new InventoryStatusSettings[size];
	        }
	        
	        @Override
	        public InventoryStatusSettings createFromParcel(Parcel source) {
	        	
	        	return InventoryStatusSettings.valueOf(source.readInt());
	        }
	 };

   
}
