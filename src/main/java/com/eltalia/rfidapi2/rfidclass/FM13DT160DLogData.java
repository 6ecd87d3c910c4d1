package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * FM13DT160D - Temperature Sensor Log detail setting data
 * 	-- GMT,    Year, Month, Date,    Hour, Minute, Second
 * 	-- xxx 	   yyyy   MM     dd        hh      mm    ss
 */
public class FM13DT160DLogData implements Parcelable {
    
    public FM13DT160DLogData()
    {
    	
    }
     
    /**
     * Restores the same values as the field initializers. The temperature bounds reset to -35 and
     * 50, not 0, so an ineffective instance is not all zeros.
     */
    public void SetIneffective() {
    	GMT = 0;
    	Year = 0;
    	Month = 0;
    	Date = 0;
    	Hour = 0;
    	Minute = 0;
    	Second = 0;
    	
    	STDelay = 0;  
    	Interval = 0;
    	MinTemperature = -35; 
    	MaxTemperature = 50;
    	
    	Count = 0; 
    	ValidCount = 0;
    	
    	UpdateStatus = 0;  
	}
     
    /**
     * GMT time zone 
     */
    public int GMT = 0;  
    /**
     * Start logs year
     */
    public int Year = 0;  
    /**
     * Start logs month
     */
    public int Month = 0;  
    /**
     * Start logs date
     */
    public int Date = 0;  
    /**
     * Start logs hour
     */
    public int Hour = 0;  
    /**
     * Start logs minute
     */
    public int Minute = 0;  
    /**
     * Start logs second
     */
    public int Second = 0;  

    /**
     * Start Delay, [Hours]
     */
    public int STDelay = 0;  
    /**
     * Log Interval[minutes]
     */
    public int Interval = 0;
    /**
     * the minimum temperature of logs
     */
    public int MinTemperature = -35;
    /**
     * the maximum temperature of logs
     */
    public int MaxTemperature = 50;
   
    /**
     * the total of All logs   
     */
    public int Count = 0; 
    /**
     * the valid count of logs
     */
    public int ValidCount = 0; 
    /**
     * the update status of logs  
     */
    public int UpdateStatus = 0; 
    
    @Override
	public int describeContents() {		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fourteen ints in a fixed order: seven start-time parts, then delay, interval, the two
		// temperature bounds and the three counters. readFromParcel must take them in exactly this
		// order.
		dest.writeInt(GMT);	 
        dest.writeInt(Year);	
        dest.writeInt(Month);	 
        dest.writeInt(Date);	 
        dest.writeInt(Hour);	 
        dest.writeInt(Minute);	 
        dest.writeInt(Second);	 
    	
    	dest.writeInt(STDelay);	 
        dest.writeInt(Interval);	
        dest.writeInt(MinTemperature);	
        dest.writeInt(MaxTemperature);	
        dest.writeInt(Count);	
        dest.writeInt(ValidCount);	
        dest.writeInt(UpdateStatus);	
     	
	}
	 
    public static final Parcelable.Creator<FM13DT160DLogData> CREATOR = new Parcelable.Creator<FM13DT160DLogData>() {
        public FM13DT160DLogData createFromParcel(Parcel in) {
            return new FM13DT160DLogData(in); 
        }

        public FM13DT160DLogData[] newArray(int size) 
        { 
            return new FM13DT160DLogData[size];
        }
    };
    
    public FM13DT160DLogData(Parcel in) {		 
		 readFromParcel(in);
	}
    
    public void readFromParcel(Parcel in) {
    	// No range check is made. Any int read here is kept, so a month of 13 or an hour of 25
    	// passes through unchanged.
    	GMT = in.readInt(); 	 
    	Year = in.readInt(); 	
    	Month = in.readInt(); 	
    	Date = in.readInt(); 	
    	Hour = in.readInt(); 	
    	Minute = in.readInt(); 	
    	Second = in.readInt(); 	
    	
    	STDelay = in.readInt(); 	
    	Interval = in.readInt(); 	
    	MinTemperature = in.readInt();
    	MaxTemperature = in.readInt();
    	Count = in.readInt(); 	 
    	ValidCount = in.readInt(); 	 
    	UpdateStatus = in.readInt(); 	 
    }
}
