/*
 * Lists range settings, each paired with an integer code. writeToParcel sends the code as one int
 * and CREATOR turns it back into a constant through valueOf(int), so a round trip loses nothing.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public enum UntraceableRange implements Parcelable {

    Normal(0),

    ToggleTemporarily(0x1),


    Reduced(0x2);


    public static final Creator<UntraceableRange> CREATOR = new Creator<UntraceableRange>() {
        @Override
        public UntraceableRange createFromParcel(Parcel in) {
            return UntraceableRange.valueOf(in.readInt());
        }

        @Override
        public UntraceableRange[] newArray(int size) {
            return new UntraceableRange[size];
        }
    };

    private final int value;

    UntraceableRange(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes 0x1 and 0x2 select their constants; every other code, such as 3 or -1, falls back to
     * Normal.
     */
    public static UntraceableRange valueOf(int number){
        switch(number){
            case 0x1:
                return ToggleTemporarily;
            case 0x2:
                return Reduced;
            default:
                return Normal;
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
