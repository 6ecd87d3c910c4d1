/*
 * Lists how much of a tag's TID is hidden, with each level tied to an integer code. The code is
 * what crosses a Parcel: writeToParcel writes it and CREATOR turns it back into a constant through
 * valueOf(int).
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public enum UntraceableTID implements Parcelable {
    /**完全顯示TID
     */
    HideNone(0),
    /**隱藏一部份TID
     */
    HideSome(0x1),
    /**隱藏所有TID
     */
    HideAll(0x2);

    public static final Creator<UntraceableTID> CREATOR = new Creator<UntraceableTID>() {
        @Override
        public UntraceableTID createFromParcel(Parcel in) {
            return UntraceableTID.valueOf(in.readInt());
        }

        @Override
        public UntraceableTID[] newArray(int size) {
            return new UntraceableTID[size];
        }
    };

    private final int value;

    UntraceableTID(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code other than 0x1 or 0x2, for example 7, yields HideNone rather than an error, so
     * reading a Parcel never throws here.
     */
    public static UntraceableTID valueOf(int number){
        switch(number){
            case 0x1:
                return HideSome;
            case 0x2:
                return HideAll;
            default:
                return HideNone;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }
}
