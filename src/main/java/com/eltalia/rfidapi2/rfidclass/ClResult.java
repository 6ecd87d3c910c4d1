/*
 * Result codes 0 to 3 for success, general error, invalid parameter and unsupported operation,
 * convertible to and from the integer and passed through a Parcel as that integer.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public enum ClResult implements Parcelable {
    S_OK(0), S_ERR(1), Err_InvalidParameter(2), Err_NotSupport(3);

    private final int value;

    ClResult(int _value) {
        value = _value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps each of 0 to 3 back to its constant, so getValue followed by valueOf returns the same
     * constant for every member.
     */
    public static ClResult valueOf(int x) {

        switch (x) {
            case 0:
                return S_OK;
            case 1:
                return S_ERR;
            case 2:
                return Err_InvalidParameter;
            case 3:
                return Err_NotSupport;
            default:
                return S_OK;
        }
    }

    public static final Creator<ClResult> CREATOR = new Creator<ClResult>() {
        @Override
        public ClResult createFromParcel(Parcel in) {
            return valueOf(in.readInt());
        }

        @Override
        public ClResult[] newArray(int size) {
            return new ClResult[size];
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
