/*
 * Records which of six named channel flags are selected and transfers that selection through a
 * Parcel. All six start false, SetIneffective clears them again, and the parcel form is six bytes
 * in field order.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Japan Channel Setting 
 */
public class JapanChannel implements Parcelable  {
    
	
	public JapanChannel()
	{
		
	}
	
	/**
	 * Clears every channel to match the initializer state, so an object reused after reading a
	 * parcel has no channel selected.
	 */
	public void SetIneffective()
	{
		JP_916_8Mhz  = false;
		JP_918_0Mhz  = false;
		JP_919_2Mhz  = false;
		JP_920_4Mhz  = false;
		JP_920_6Mhz  = false;
		JP_920_8Mhz  = false;	
	}
		
	public boolean JP_916_8Mhz = false;   
	public boolean JP_918_0Mhz = false; 
	public boolean JP_919_2Mhz = false; 
	public boolean JP_920_4Mhz = false; 
	public boolean JP_920_6Mhz = false; 
	public boolean JP_920_8Mhz = false; 
    
    
	@Override
	public int describeContents() {		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	
		// Writes one byte per channel, 1 or 0, in the same order that readFromParcel consumes
		// them.
		dest.writeByte((byte)(JP_916_8Mhz ? 1 : 0));			 
        dest.writeByte((byte)(JP_918_0Mhz ? 1 : 0));			
        dest.writeByte((byte)(JP_919_2Mhz ? 1 : 0));			
        dest.writeByte((byte)(JP_920_4Mhz ? 1 : 0));			
        dest.writeByte((byte)(JP_920_6Mhz ? 1 : 0));			
        dest.writeByte((byte)(JP_920_8Mhz ? 1 : 0));			    
	}
	
	 public static final Parcelable.Creator<JapanChannel> CREATOR = new Parcelable.Creator<JapanChannel>() {
	        public JapanChannel createFromParcel(Parcel in) {
	            return new JapanChannel(in);
	        }

	        public JapanChannel[] newArray(int size) 
	        { 
	            return new JapanChannel[size];
	        }
	 };
	  
	 /**
	  * CREATOR calls this constructor, and readFromParcel then replaces all six default flags.
	  */
	 public JapanChannel(Parcel in) {		 
			 readFromParcel(in);
	 }
	    
	 public void readFromParcel(Parcel in) {
		        	
	    	 JP_916_8Mhz  = in.readByte() != 0;
	    	 JP_918_0Mhz  = in.readByte() != 0;
	    	 JP_919_2Mhz  = in.readByte() != 0;
	    	 JP_920_4Mhz  = in.readByte() != 0;
	    	 JP_920_6Mhz  = in.readByte() != 0;
	    	 JP_920_8Mhz  = in.readByte() != 0;	    	     
	 }
}
