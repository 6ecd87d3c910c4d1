/*
 * Battery reading with a percentage, a voltage and a charge status, passed through a Parcel as an
 * int, a double and an int in that order.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceVoltageInfo implements Parcelable {
    /**
     * Codes for ChargeStatus, from 0 for not charged to 3 for a battery fault.
     */
    public static final int NOT_CHARGED = 0;
    public static final int CHARGING = 1;
    public static final int CHARGE_DONE = 2;
    public static final int BATTERY_FAULT = 3;

    public int Percentage;
    public Double Voltage;
    public int ChargeStatus;

    public static final Parcelable.Creator<DeviceVoltageInfo> CREATOR = new Parcelable.Creator<DeviceVoltageInfo>() {
        @Override
        public DeviceVoltageInfo createFromParcel(Parcel in) {
            return new DeviceVoltageInfo(in);
        }

        @Override
        public DeviceVoltageInfo[] newArray(int size) {
            return new DeviceVoltageInfo[size];
        }
    };

    public DeviceVoltageInfo() {
        Percentage = 0;
        Voltage = 0.0;
        ChargeStatus = 0;
    }

    public DeviceVoltageInfo(Parcel source){
        readFromParcel(source);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeInt(Percentage);
        // Voltage is a boxed Double and writeDouble unboxes it, so it must be non-null here or a
        // NullPointerException is thrown.
        dest.writeDouble(Voltage);
        dest.writeInt(ChargeStatus);
    }

    public void SetIneffective() {
        // Resets to the same zero values the constructor gives.
        Percentage = 0;
        Voltage = 0.0;
        ChargeStatus = 0;
    }

    public void readFromParcel(Parcel source) {
        Percentage = source.readInt();
        Voltage = source.readDouble();
        ChargeStatus = source.readInt();
    }
}
