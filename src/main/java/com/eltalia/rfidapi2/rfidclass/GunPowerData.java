/*
 * Carries two booleans, AC power and connection state, through a Parcel as one byte each, with the
 * power flag written first.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  GUN AC Power and connection data
 */
public class GunPowerData implements Parcelable{
    
	public GunPowerData()
	{
	}
	
	/**
	 * GUN_ACPower
	 */
	public boolean dataGUNACPower;
	/**
	 * GUN_Connect
	 */
	public boolean dataGUNConnect;
	
	

	@Override
	public int describeContents() {		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    
		dest.writeByte((byte)(dataGUNACPower ? 1 : 0));			 
        dest.writeByte((byte)(dataGUNConnect ? 1 : 0));			
	}
	
	 
	/**
	 * CREATOR reaches this constructor. Both fields start at the Java default of false, then
	 * readFromParcel overwrites them from the two bytes.
	 */
	protected GunPowerData(Parcel in) {		 
		 readFromParcel(in);
	 }
	  
    public static final Parcelable.Creator<GunPowerData> CREATOR = new Parcelable.Creator<GunPowerData>() {
        public GunPowerData createFromParcel(Parcel in) {
            return new GunPowerData(in);
        }

        public GunPowerData[] newArray(int size) 
        { 
            return new GunPowerData[size];
        }
    };
    
    public void readFromParcel(Parcel in) {
    	// A nonzero byte means true, mirroring the 1 or 0 that writeToParcel writes.
    	dataGUNACPower = in.readByte() != 0;
    	dataGUNConnect = in.readByte() != 0;
        
    }
	
}
