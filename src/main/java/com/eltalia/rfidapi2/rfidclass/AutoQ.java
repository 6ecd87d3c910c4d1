/*
 * Enable, disable or error state, coded as 0, 1 or 99 and passed through a Parcel as that integer.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public enum AutoQ implements Parcelable {
    /**
     * Error sits at 99 rather than 2, so the codes are not contiguous and valueOf matches each one
     * explicitly.
     */
    Disable(0),Enable(1),Error(99);

    private final int value;

    AutoQ(int _value) {
        value = _value;
    }

    public int getValue() {
        return value;
    }

    public static AutoQ valueOf(int x) {
        switch (x) {
            case 0:
                return Disable;
            case 1:
                return Enable;
            case 99:
                return Error;
            default:
                // Unmatched codes, for example 2, decode to Disable rather than Error.
                return Disable;
        }
    }

    public static final Creator<AutoQ> CREATOR = new Creator<AutoQ>() {
        @Override
        public AutoQ createFromParcel(Parcel in) {
            return valueOf(in.readInt());
        }

        @Override
        public AutoQ[] newArray(int size) {
            return new AutoQ[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }
}
