/*
 * Holds one on/off flag per EPC encoding scheme name and carries the whole set across Android
 * process boundaries as a Parcelable. Every flag starts true, and SetIneffective puts each one
 * back to true, so a fresh or reset object has all twenty schemes switched on. writeToParcel emits
 * one byte per flag and readFromParcel consumes the bytes in the same fixed order. That shared
 * order is the only thing tying a byte to its field.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Encoding scheme (GID96 / SGTIN96 / GDTI96 / SSCC96 / SGLN96 / GRAI96 / SGTIN198 / GIAI202 / GIAI96)
 */
public class EPCEncodingScheme implements Parcelable {

	public boolean GDTI96 = true;
	public boolean GSRN96 = true;
	public boolean GSRNP = true;
	public boolean USDoD96 = true;
	public boolean SGTIN96 = true;
	public boolean SSCC96 = true;
	public boolean SGLN96 = true;
	public boolean GRAI96 = true;
	public boolean GIAI96 = true;
	public boolean GID96 = true;

	public boolean SGTIN198 = true;
	public boolean GRAI170 = true;
	public boolean GIAI202 = true;
	public boolean SGLN195 = true;
	public boolean GDTI113 = true;
	public boolean ADI = true;
	public boolean CPI96 = true;
	public boolean CPI = true;
	public boolean GDTI174 = true;
	public boolean SGCN96 = true;
	
	public EPCEncodingScheme() {
		
	}
	
	/**
	 * Resets every flag to true, the same state the field initializers give, so a reused object
	 * ends up identical to a newly constructed one.
	 */
	public void SetIneffective()
	{
		GDTI96 = true;
		GSRN96 = true;
		GSRNP = true;
		USDoD96 = true;
		SGTIN96 = true;
		SSCC96 = true;
		SGLN96 = true;
		GRAI96 = true;
		GIAI96 = true;
		GID96 = true;

		SGTIN198 = true;
		GRAI170 = true;
		GIAI202 = true;
		SGLN195 = true;
		GDTI113 = true;
		ADI = true;
		CPI96 = true;
		CPI = true;
		GDTI174 = true;
		SGCN96 = true;
	}
	 
	@Override
	public int describeContents() {		
		return 0;
	}
	 
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each flag becomes one byte, 1 for true and 0 for false, and twenty bytes are written in
		// total. A new flag has to go at the same position here and in readFromParcel.
		dest.writeByte((byte)(GDTI96 ? 1 : 0));
		dest.writeByte((byte)(GSRN96 ? 1 : 0));
		dest.writeByte((byte)(GSRNP ? 1 : 0));
		dest.writeByte((byte)(USDoD96 ? 1 : 0));
		dest.writeByte((byte)(SGTIN96 ? 1 : 0));
		dest.writeByte((byte)(SSCC96 ? 1 : 0));
		dest.writeByte((byte)(SGLN96 ? 1 : 0));
		dest.writeByte((byte)(GRAI96 ? 1 : 0));
		dest.writeByte((byte)(GIAI96 ? 1 : 0));
		dest.writeByte((byte)(GID96 ? 1 : 0));
		dest.writeByte((byte)(SGTIN198 ? 1 : 0));
		dest.writeByte((byte)(GRAI170 ? 1 : 0));
		
		dest.writeByte((byte)(GIAI202 ? 1 : 0));
		dest.writeByte((byte)(SGLN195 ? 1 : 0));
		dest.writeByte((byte)(GDTI113 ? 1 : 0));
		dest.writeByte((byte)(ADI ? 1 : 0));
		dest.writeByte((byte)(CPI96 ? 1 : 0));
		dest.writeByte((byte)(CPI ? 1 : 0));
		dest.writeByte((byte)(GDTI174 ? 1 : 0));
		
		dest.writeByte((byte)(SGCN96 ? 1 : 0));
	} 
	 
	 
	public static final Parcelable.Creator<EPCEncodingScheme> CREATOR = new Parcelable.Creator<EPCEncodingScheme>() {
	    @Override
	    public EPCEncodingScheme createFromParcel(Parcel source) {
	    	return new EPCEncodingScheme (source);  
	    }
		@Override
		public EPCEncodingScheme[] newArray(int size) {		
			return new EPCEncodingScheme[size];
		}
	 };
	 
	 
	 /**
	  * CREATOR builds instances through this constructor. The field initializers run first, then
	  * readFromParcel overwrites all twenty flags.
	  */
	 public EPCEncodingScheme(Parcel in) {		 
		 readFromParcel(in);
	 }
	 
    public void readFromParcel(Parcel in) {
    	// Any nonzero byte reads as true, so a stream from writeToParcel comes back exactly.
    	// Reading in a different order would shift every later flag onto the wrong field.
    	GDTI96 = in.readByte() != 0;
    	GSRN96 = in.readByte() != 0;
    	GSRNP = in.readByte() != 0;
    	USDoD96 = in.readByte() != 0;
    	SGTIN96 = in.readByte() != 0;
    	SSCC96 = in.readByte() != 0;
    	SGLN96 = in.readByte() != 0;
    	GRAI96 = in.readByte() != 0;
    	GIAI96 = in.readByte() != 0;
    	GID96 = in.readByte() != 0;
    	SGTIN198 = in.readByte() != 0;
    	GRAI170 = in.readByte() != 0;
    	
    	GIAI202 = in.readByte() != 0;
    	SGLN195 = in.readByte() != 0;
    	GDTI113 = in.readByte() != 0;
    	ADI = in.readByte() != 0;
    	CPI96 = in.readByte() != 0;
    	CPI = in.readByte() != 0;
    	GDTI174 = in.readByte() != 0;		
		
    	SGCN96 = in.readByte() != 0;
    }
    
}
