/*
 * Bundles the settings of one EPC filter (an int enable value, a starting bit, a FilterMethod and
 * three pattern strings) and moves them through a Parcel. Fields are written in declaration order
 * and read back in that same order.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Setting UHF, Gen2_EPC Filter 
 */
public class EPCFilter  implements Parcelable{
    
    public EPCFilter()
    {
    	
    }
    
    /**
     * Puts every field back to its initializer value: zero for the ints, Partition1 for the method
     * and empty strings for the patterns.
     */
    public void SetIneffective()
    {
    	Enabled = 0;
    	StartBit = 0;
    	FilterMethod_2 = FilterMethod.Partition1;
    	Part1Value = "";
    	Part2FromValue = "";
		Part2ToValue = "";
    }
     
	public int Enabled = 0;  
	public int StartBit = 0;  
	public FilterMethod FilterMethod_2 = FilterMethod.Partition1;		
	public String Part1Value = "";	
	public String Part2FromValue = ""; 
	public String Part2ToValue = ""; 
	
	@Override
	public int describeContents() {		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(Enabled);
        dest.writeInt(StartBit);
        // The enum is written as a Serializable, so readFromParcel has to cast the result of
        // readSerializable back to FilterMethod.
        dest.writeSerializable(FilterMethod_2);
    	dest.writeString(Part1Value);
        dest.writeString(Part2FromValue);
        dest.writeString(Part2ToValue);
	}
	
	public static final Parcelable.Creator<EPCFilter> CREATOR = new Parcelable.Creator<EPCFilter>() {
        public EPCFilter createFromParcel(Parcel in) {
            return new EPCFilter(in);
        }

        public EPCFilter[] newArray(int size) 
        {
            return new EPCFilter[size];
        }
    };
    
    public EPCFilter(Parcel in) {		 
		 readFromParcel(in);
	}
    
    public void readFromParcel(Parcel in) {
    	Enabled = in.readInt(); 
    	StartBit = in.readInt(); 
        FilterMethod_2 = (FilterMethod)in.readSerializable();	
		Part1Value = in.readString();
		Part2FromValue = in.readString(); 
		Part2ToValue = in.readString(); 
    }
}
