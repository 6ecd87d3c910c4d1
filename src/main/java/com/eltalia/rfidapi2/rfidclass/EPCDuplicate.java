/*
 * Holds an Enable_State together with two integers, Value and Max, and passes them through a
 * Parcel; the Parcel constructor reads the fields directly, not through a readFromParcel method.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public class EPCDuplicate implements Parcelable {
    public Enable_State State;
    public int Value;
    public int Max;

    public static final Parcelable.Creator<EPCDuplicate> CREATOR = new Parcelable.Creator<EPCDuplicate>() {
        @Override
        public EPCDuplicate createFromParcel(Parcel in) {
            return new EPCDuplicate(in);
        }

        @Override
        public EPCDuplicate[] newArray(int size) {
            return new EPCDuplicate[size];
        }
    };

    public EPCDuplicate() {
        State = Enable_State.FALSE;
        Value = 0;
        Max = 0;
    }

    public EPCDuplicate(Parcel source){
        // State is sent through Java serialization and cast back on read, followed by the two ints
        // in the same order that writeToParcel uses.
        State = (Enable_State)source.readSerializable();
        Value = source.readInt();
        Max = source.readInt();
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeSerializable(State);
        dest.writeInt(Value);
        dest.writeInt(Max);
    }

    /**
     * Restores the constructor's defaults: FALSE, with both counts at 0.
     */
    public void SetIneffective() {
        State = Enable_State.FALSE;
        Value = 0;
        Max = 0;
    }
}
