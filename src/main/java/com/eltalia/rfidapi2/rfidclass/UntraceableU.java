/*
 * Names the two settings of the U flag, asserted or deasserted, with codes 0x1 and 0. The code
 * crosses a Parcel as one int through writeToParcel and CREATOR.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public enum UntraceableU implements Parcelable {
    /**解除U flag
     */
    DeassertU(0),
    /**設定U flag
     */
    AssertU(0x1);

    public static final Creator<UntraceableU> CREATOR = new Creator<UntraceableU>() {
        @Override
        public UntraceableU createFromParcel(Parcel in) {
            return UntraceableU.valueOf(in.readInt());
        }

        @Override
        public UntraceableU[] newArray(int size) {
            return new UntraceableU[size];
        }
    };

    private final int value;

    UntraceableU(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only 0x1 gives AssertU; every other code, including 0 and out-of-range values like 2, gives
     * DeassertU.
     */
    public static UntraceableU valueOf(int number){
        switch(number){
            case 0x1:
                return AssertU;
            default:
                return DeassertU;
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
