/*
 * Maps a timeout of one to ten minutes to an integer code and back, and sends it through a Parcel
 * as that code.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public enum AlternateTimeOut implements Parcelable {
    /**
     * Each code is the minute count minus one, so FiveMins carries 4.
     */
    OneMin(0), TwoMins(1), ThreeMins(2), FourMins(3), FiveMins(4),
    SixMins(5), SevenMins(6), EightMins(7), NineMins(8), TenMins(9);

    private final int value;

    AlternateTimeOut(int _value) {
        value = _value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Overloads the generated valueOf(String) by taking the code; any value outside 0 to 9, such
     * as 10 or -1, falls back to OneMin.
     */
    public static AlternateTimeOut valueOf(int x) {

        switch (x) {
            case 0:
                return OneMin;
            case 1:
                return TwoMins;
            case 2:
                return ThreeMins;
            case 3:
                return FourMins;
            case 4:
                return FiveMins;
            case 5:
                return SixMins;
            case 6:
                return SevenMins;
            case 7:
                return EightMins;
            case 8:
                return NineMins;
            case 9:
                return TenMins;
            default:
                return OneMin;
        }
    }

    public static final Creator<AlternateTimeOut> CREATOR = new Creator<AlternateTimeOut>() {
        @Override
        public AlternateTimeOut createFromParcel(Parcel in) {
            return valueOf(in.readInt());
        }

        @Override
        public AlternateTimeOut[] newArray(int size) {
            return new AlternateTimeOut[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the code is written, and CREATOR turns it back with valueOf, so a write followed by
        // a read returns the same constant.
        dest.writeInt(value);
    }
}
