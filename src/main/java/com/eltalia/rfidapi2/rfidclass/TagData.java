package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * TagData Object
 */
public class TagData implements Parcelable {
    
    /** retrieve event mask value after get Event field check event mask value. */
    public String extraEventMask;
    
    /** retrieve the data type of multiple data or single data. */
    public int extraDataType;
    
    /** retrieve the length of the first data. */
    public String extraData1Length;
    
    /** retrieve the first data. */
    public String extraData1;

    /** retrieve the length of the data. */
    public int extraData2Length;
    
    /** retrieve the data of the tag. */
    public String extraData2;
    
    /** retrieve the RSSI data of the tag. */
    public double extraDataRSSI;
    
    /** retrieve the Gen2 tag response type. */
    public int extraResponse;
    
    /** Error Code extraReceive. */
    public String extraReceive;
    
    /** start scan mode. */
    public String extraScanMode;
    
    /** read tag's PC. */
    public String extraPC;
    
    /** read tag's EPC. */
    public String extraEPC;
    
    /** the length of the EPC. */
    public int extraEPCLength;
    
    /** read tag's XPC_W1. */
    public String extraXPCW1;
    
    /** read tag's XPC_W2. */
    public String extraXPCW2;
    
    /** read tag's TID. */
    public String extraTID;
    
    /** the length of the read tag's TID. */
    public int extraTIDLength;
    
    /** read tag's data. */
    public String extraReadData;
    
    /** read tag's data length. */
    public int extraReadDataLength;
    

    /**The SRA160 temperature*/
    public double extraFM13DT160RealTimeTemperature;
    /**The SRA160 voltage*/
    public int extraFM13DT160RealTimeVoltage;
    /**The SRA160 status*/
    public int extraFM13DT160RealTimeLoggerStatus;
    /** SRA160 log data */
    public double[] extraFM13DT160Temperature;
    /** SRA160 log tag count */
    public int extraFM13DT160TemperatureLength;
    /**The SRA160 log data*/
    public FM13DT160DLogData extraFM13DT160LogData;
    /**The log start time of SRA160*/
    public Calendar extraFM13DT160LogStartTime;

    /** E310 trigger value. */
    public int E310IntentTrigger;

    public static final Creator<TagData> CREATOR = new Creator<TagData>() {
        @Override
        public TagData createFromParcel(Parcel in) {
            return new TagData(in);
        }

        @Override
        public TagData[] newArray(int size) {
            return new TagData[size];
        }
    };

    /**
     * Instantiates a new tag data.
     */
    public TagData() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Instantiates a new tag data.
     *
     * @param in the in
     */
    protected TagData(Parcel in) {
        readFromParcel(in);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel fields carry no names, so this write sequence must match readFromParcel one for
        // one in order and type; a mismatch shifts every later value.
        dest.writeString(extraEventMask);
        dest.writeInt(extraDataType);
        // extraData1Length is written as a String while extraData2Length is an int; the read side
        // uses the same types.
        dest.writeString(extraData1Length);
        dest.writeString(extraData1);
        dest.writeInt(extraData2Length);
        dest.writeString(extraData2);
        dest.writeDouble(extraDataRSSI);
        dest.writeInt(extraResponse);
        dest.writeString(extraReceive);
        dest.writeString(extraScanMode);
        dest.writeString(extraPC);
        // The XPC words go before the EPC here, not in declaration order, and readFromParcel
        // follows this order.
        dest.writeString(extraXPCW1);
        dest.writeString(extraXPCW2);
        dest.writeString(extraEPC);
        dest.writeInt(extraEPCLength);
        dest.writeString(extraTID);
        dest.writeInt(extraTIDLength);
        dest.writeString(extraReadData);
        dest.writeInt(extraReadDataLength);

        dest.writeDouble(extraFM13DT160RealTimeTemperature);
        dest.writeInt(extraFM13DT160RealTimeVoltage);
        dest.writeInt(extraFM13DT160RealTimeLoggerStatus);
        // A null array is written with a length marker and comes back as null from
        // createDoubleArray; extraFM13DT160TemperatureLength travels separately and is not checked
        // against the array length.
        dest.writeDoubleArray(extraFM13DT160Temperature);
        dest.writeInt(extraFM13DT160TemperatureLength);
        // The log data writes its own layout here and is rebuilt with its own class's loader on
        // the read side.
        dest.writeParcelable(extraFM13DT160LogData,flags);
        dest.writeInt(E310IntentTrigger);
        // Start time is written field by field; -1 marks a missing value
        if(extraFM13DT160LogStartTime !=null){
            dest.writeInt(extraFM13DT160LogStartTime.get(Calendar.YEAR));
            dest.writeInt(extraFM13DT160LogStartTime.get(Calendar.MONTH));
            dest.writeInt(extraFM13DT160LogStartTime.get(Calendar.DAY_OF_MONTH));
            dest.writeInt(extraFM13DT160LogStartTime.get(Calendar.HOUR_OF_DAY));
            dest.writeInt(extraFM13DT160LogStartTime.get(Calendar.MINUTE));
            dest.writeInt(extraFM13DT160LogStartTime.get(Calendar.SECOND));
        }else{
            dest.writeInt(-1);
        }


    }

    /**
     * Read from parcel.
     *
     * @param in the in
     */
    public void readFromParcel(Parcel in) {
        extraEventMask = in.readString();
        extraDataType = in.readInt();
        extraData1Length = in.readString();
        extraData1 = in.readString();
        extraData2Length = in.readInt();
        extraData2 = in.readString();
        extraDataRSSI = in.readDouble();
        extraResponse = in.readInt();
        extraReceive = in.readString();
        extraScanMode = in.readString();
        extraPC = in.readString();
        extraXPCW1 = in.readString();
        extraXPCW2 = in.readString();
        extraEPC = in.readString();
        extraEPCLength = in.readInt();
        extraTID = in.readString();
        extraTIDLength = in.readInt();
        extraReadData = in.readString();
        extraReadDataLength = in.readInt();

        extraFM13DT160RealTimeTemperature = in.readDouble();
        extraFM13DT160RealTimeVoltage = in.readInt();
        extraFM13DT160RealTimeLoggerStatus = in.readInt();
        extraFM13DT160Temperature =  in.createDoubleArray();
        extraFM13DT160TemperatureLength = in.readInt();
        extraFM13DT160LogData = (FM13DT160DLogData) in.readParcelable(FM13DT160DLogData.class.getClassLoader());
        E310IntentTrigger = in.readInt();
        // Must stay last: -1 means no start time and nothing more follows; any other value is the
        // year, followed by five more ints.
        int year = in.readInt();
        if(year!=-1){
            int month = in.readInt();
            int day = in.readInt();
            int hour = in.readInt();
            int minute = in.readInt();
            int second = in.readInt();
            extraFM13DT160LogStartTime = Calendar.getInstance();
            // MONTH was written zero-based and is passed back unchanged. set() leaves MILLISECOND
            // at the current time's value, and the zone is the device default.
            extraFM13DT160LogStartTime.set(year,month,day,hour,minute,second);

        }else{
            extraFM13DT160LogStartTime = null;
        }

    }

}
