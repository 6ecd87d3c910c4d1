/*
 * Parcelable wrapper that carries the integer list AutoQ_all in a Parcel, writing it with
 * writeList and rebuilding it through CREATOR on the receiving side.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AllAutoQ implements Parcelable {
    public ArrayList<Integer> AutoQ_all = new ArrayList<Integer>();

    public static final Parcelable.Creator<AllAutoQ> CREATOR = new Parcelable.Creator<AllAutoQ>() {
        @Override
        public AllAutoQ createFromParcel(Parcel in) {
            return new AllAutoQ(in);
        }

        @Override
        public AllAutoQ[] newArray(int size) {
            return new AllAutoQ[size];
        }
    };

    public AllAutoQ() {

    }

    public AllAutoQ(Parcel source){
        readFromParcel(source);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeList(AutoQ_all);
    }

    public void readFromParcel(Parcel source) {
        // Replaces the field with a newly read list rather than filling the existing one, so it
        // must mirror the single writeList in writeToParcel.
        AutoQ_all = source.readArrayList(AutoQ.class.getClassLoader());
    }
}
