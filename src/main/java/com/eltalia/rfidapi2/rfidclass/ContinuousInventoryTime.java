/*
 * Pair of integers, InventoryTime and DelayTime, passed through a Parcel as two ints in that
 * order.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public class ContinuousInventoryTime implements Parcelable {

    public int InventoryTime;
    public int DelayTime;

    public static final Parcelable.Creator<ContinuousInventoryTime> CREATOR = new Parcelable.Creator<ContinuousInventoryTime>() {
        @Override
        public ContinuousInventoryTime createFromParcel(Parcel in) {
            return new ContinuousInventoryTime(in);
        }

        @Override
        public ContinuousInventoryTime[] newArray(int size) {
            return new ContinuousInventoryTime[size];
        }
    };

    public ContinuousInventoryTime() {
        // A new object holds -1 in both fields, which is distinct from the 0 that SetIneffective
        // sets.
        InventoryTime = -1;
        DelayTime = -1;
    }

    public ContinuousInventoryTime(Parcel source){
        readFromParcel(source);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // This field order must match readFromParcel, since a Parcel carries no field names;
        // swapping the two writes would exchange the two times.
        dest.writeInt(InventoryTime);
        dest.writeInt(DelayTime);
    }

    public void SetIneffective() {
        InventoryTime = 0;
        DelayTime = 0;
    }

    public void readFromParcel(Parcel source) {
        InventoryTime = source.readInt();
        DelayTime = source.readInt();
    }
}
