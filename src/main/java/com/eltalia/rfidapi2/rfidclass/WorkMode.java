/*
 * Names the reader's work modes, each bound to an integer code: three fixed modes, five
 * user-defined slots and an Err state. writeToParcel writes only the code and CREATOR restores the
 * constant through valueOf(int), so the codes in the constructor calls and the switch cases must
 * stay in step.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public enum WorkMode implements Parcelable {

    /**ready to inventory
     */
    ComprehensiveMode(0),

    /**ready to inventory
     */
    MultiTagMode(0x1),

    /**ready to inventory
     */
    SingleTagMode(0x2),

    /**ready to inventory 1
     */
    UserDefine1(0x3),

    /**ready to inventory 2
     */
    UserDefine2(0x4),

    /**ready to inventory 3
     */
    UserDefine3(0x5),

    /**ready to inventory 4
     */
    UserDefine4(0x6),

    /**ready to inventory 5
     */
    UserDefine5(0x7),

    /**狀態異常
     */
    Err(0x63);

    /**
     * Reading never throws on a bad code, because valueOf(int) returns a constant for every int.
     */
    public static final Creator<WorkMode> CREATOR = new Creator<WorkMode>() {
        @Override
        public WorkMode createFromParcel(Parcel in) {
            return WorkMode.valueOf(in.readInt());
        }

        @Override
        public WorkMode[] newArray(int size) {
            return new WorkMode[size];
        }
    };

    private final int value;

    WorkMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes 0x1 through 0x7 map one-to-one onto MultiTagMode through UserDefine5, and 0x63 maps to
     * Err. Anything else, such as 0x8, becomes ComprehensiveMode, not Err.
     */
    public static WorkMode valueOf(int number){
        switch(number){
            case 0x1:
                return MultiTagMode;
            case 0x2:
                return SingleTagMode;
            case 0x3:
                return UserDefine1;
            case 0x4:
                return UserDefine2;
            case 0x5:
                return UserDefine3;
            case 0x6:
                return UserDefine4;
            case 0x7:
                return UserDefine5;
            case 0x63:
                return Err;
            default:
                return ComprehensiveMode;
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
