/*
 * Groups the session, inventory-status action and SL flag choices into one Parcelable object. Each
 * of the three enum values is written with writeSerializable and read back with readSerializable
 * plus a cast, in the same order. The reader and the writer must stay aligned.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Setting UHF, Gen2_ Settings :  Session & InventoryStatus_Action & SL_Flag Settings
 */
public class Gen2Settings  implements Parcelable {
 
	public Gen2Settings()
	{
		
	}
	
	/**
	 * Restores the defaults that the field initializers also set: S0, STATE_A and All.
	 */
	public void SetIneffective()
	{
		Session = SessionSettings.S0;
		InventoryStatus_Action = InventoryStatusSettings.STATE_A;										  
		SL_Flag = SLFlagSettings.All;
	}
		
	public SessionSettings Session = SessionSettings.S0;
	public InventoryStatusSettings InventoryStatus_Action = InventoryStatusSettings.STATE_A;										  
	public SLFlagSettings SL_Flag = SLFlagSettings.All;
	
	@Override
	public int describeContents() {		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {    	
        dest.writeSerializable(Session);
        dest.writeSerializable(InventoryStatus_Action);	
        dest.writeSerializable(SL_Flag);	
	}
	
	public static final Parcelable.Creator<Gen2Settings> CREATOR = new Parcelable.Creator<Gen2Settings>() {
        public Gen2Settings createFromParcel(Parcel in) {
            return new Gen2Settings(in);
        }

        public Gen2Settings[] newArray(int size) 
        {
            return new Gen2Settings[size];
        }
    };
    
    public Gen2Settings(Parcel in) {		 
		 readFromParcel(in);
	}
    
    public void readFromParcel(Parcel in) {
    	// The order must match writeToParcel. The three fields have different enum types, so
    	// swapping two reads would fail with a ClassCastException at the cast.
    	Session = (SessionSettings)in.readSerializable();
    	InventoryStatus_Action = (InventoryStatusSettings)in.readSerializable();		
    	SL_Flag = (SLFlagSettings)in.readSerializable();										  
    }
}
