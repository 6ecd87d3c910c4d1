package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TagSummary Object
 */
public class TagSummary implements Parcelable {
    
    /** read tag's EPC. */
    public String EPC="";
    
    /** read tag's TID. */
    public String TID="";
    
    /** read tag's RSSI. */
    public Double RSSI=0.0;
    
    /** the user bank data of the tag. */
    public String UserBank="";

    /** the reserved bank data of the tag. */
    public String ReservedBank="";

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TagSummary> CREATOR = new Creator<TagSummary>() {
        @Override
        public TagSummary createFromParcel(Parcel in) {
            return new TagSummary(in);
        }

        @Override
        public TagSummary[] newArray(int size) {
            return new TagSummary[size];
        }
    };

    /**
     * Instantiates a new tag summary.
     */
    public TagSummary() {}

    /**
     * Instantiates a new tag summary.
     *
     * @param in the in
     */
    protected TagSummary(Parcel in) {
        readFromParcel(in);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order EPC, TID, RSSI, UserBank, ReservedBank must match readFromParcel.
        dest.writeString(EPC);
        dest.writeString(TID);
        // RSSI is boxed and may be null, so a flag byte comes first: 0 means null with no double
        // after it, 1 means a double follows.
        if (RSSI  == null)
            dest.writeByte((byte)0);
        else{
            dest.writeByte((byte)1);
            dest.writeDouble(RSSI);
        }
        dest.writeString(UserBank);
        dest.writeString(ReservedBank);
    }

    /**
     * Read from parcel.
     *
     * @param in the in
     */
    public void readFromParcel(Parcel in) {
        EPC = in.readString();
        TID = in.readString();
        // Any nonzero flag byte counts as present; the double is read only then, which keeps the
        // later strings aligned.
        if (in.readByte() == 0)
            RSSI  = null;
        else
        RSSI  = in.readDouble();
        UserBank = in.readString();
        ReservedBank = in.readString();
    }

}
