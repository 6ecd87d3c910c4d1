/*
 * Parcelable wrapper for a list of integer codes in RFLink_all, sent as one writeList entry and
 * restored by readFromParcel when CREATOR builds an instance.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.rfid.RFLink;

import java.util.ArrayList;

public class AllRFLink implements Parcelable {
    public ArrayList<Integer> RFLink_all = new ArrayList<Integer>();

    public static final Parcelable.Creator<AllRFLink> CREATOR = new Parcelable.Creator<AllRFLink>() {
        @Override
        public AllRFLink createFromParcel(Parcel in) {
            return new AllRFLink(in);
        }

        @Override
        public AllRFLink[] newArray(int size) {
            return new AllRFLink[size];
        }
    };

    public AllRFLink() {

    }

    public AllRFLink(Parcel source){
        readFromParcel(source);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeList(RFLink_all);
    }

    public void readFromParcel(Parcel source) {
        // Assigns a new list read from the Parcel, so any list a caller held before is no longer
        // the object's field.
        RFLink_all = source.readArrayList(RFLink.class.getClassLoader());
    }
}
