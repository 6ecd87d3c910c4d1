/*
 * Lists the two inventory result types, each with a numeric code, and parcels a constant as that
 * int code alone.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Setting UHF, Gen2_Inventory Type 
 */
public enum InventoryType implements Parcelable 
{
   /**
    * EPC
    */
   EPC(0),
   /**
    * EPC + TID
    */
   EPC_AND_TID(1); 
 
	private final int value; 

	InventoryType(int v) {
		value = v;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Works as the inverse of getValue: 0 gives EPC, 1 gives EPC_AND_TID, and any other code, such
	 * as 7, also gives EPC.
	 */
	public static InventoryType valueOf(int v) {
		switch (v) {
		case 0:
			return EPC;
		case 1:
			return EPC_AND_TID;
		default:
			return EPC;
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
	
	 public static final Creator<InventoryType> CREATOR = new Creator<InventoryType>() {
	        
	        @Override
	        public InventoryType[] newArray(int size) {
	            return new InventoryType[size];
	        }
	        
	        @Override
	        public InventoryType createFromParcel(Parcel source) {
	        	
	        	// Reads the int written by writeToParcel and maps it back through valueOf.
	        	return InventoryType.valueOf(source.readInt());
	        }
	 };

   
}
