/*
 * Enumerates the reader's trigger modes, each tied to an integer code that crosses a Parcel as a
 * single int. writeToParcel writes the code and CREATOR reads it back through valueOf(int), so a
 * round trip returns the same constant.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public enum SwitchMode implements Parcelable
{
    /**最初是RFID
     */
    UHFRFIDReader(0),
    /**最初是BarCode
     */
    BarcodeReader(0x1),
    /**使用UHFRFID+BarCode模式，RFID trigger下UHFRFID，Scan trigger下BarCode
     */
    UHFRFIDBarcodeReader(0x2),
    /**無效狀態
     */
    Err(0x63);

    public static final Creator<SwitchMode> CREATOR = new Creator<SwitchMode>() {
        @Override
        public SwitchMode createFromParcel(Parcel in) {
            return SwitchMode.valueOf(in.readInt());
        }

        @Override
        public SwitchMode[] newArray(int size) {
            return new SwitchMode[size];
        }
    };

    private final int value;

    SwitchMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps a code to its constant. Any code other than 0x1, 0x2 or 0x63 (for example 5 or -1)
     * yields UHFRFIDReader rather than Err.
     */
    public static SwitchMode valueOf(int number){
        switch(number){
            case 0x1:
                return BarcodeReader;
            case 0x2:
                return UHFRFIDBarcodeReader;
            case 0x63:
                return Err;
            default:
                return UHFRFIDReader;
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
