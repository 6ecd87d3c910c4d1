/*
 * Parcelable container for a list of Gen2Settings, so a whole set travels in a Parcel as one
 * object; CREATOR and the Parcel constructor both route through readFromParcel.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AllGen2Settings implements Parcelable {
    public ArrayList<Gen2Settings> Gen2_all = new ArrayList<Gen2Settings>();

    public static final Parcelable.Creator<AllGen2Settings> CREATOR = new Parcelable.Creator<AllGen2Settings>() {
        @Override
        public AllGen2Settings createFromParcel(Parcel in) {
            return new AllGen2Settings(in);
        }

        @Override
        public AllGen2Settings[] newArray(int size) {
            return new AllGen2Settings[size];
        }
    };

    public AllGen2Settings() {

    }

    public AllGen2Settings(Parcel source){
        readFromParcel(source);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeList(Gen2_all);
    }

    public void readFromParcel(Parcel source) {
        // The Gen2Settings class loader is what readArrayList uses to rebuild the elements, and
        // the field is replaced by the new list, not merged with the old one.
        Gen2_all = source.readArrayList(Gen2Settings.class.getClassLoader());
    }
}
