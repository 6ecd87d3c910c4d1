/*
 * Six text fields describing a device, including a serial number, a region and several version
 * strings, passed through a Parcel as six strings.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {

    public String SerialNumber;
    public String Region;
    public String KernelVersion;
    public String UserVersion;
    public String RFIDModuleVersion;
    public String ModuleType;

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public DeviceInfo() {
        // Every field starts as an empty string, the same state that SetIneffective restores.
        SerialNumber = "";
        Region = "";
        KernelVersion = "";
        UserVersion = "";
        RFIDModuleVersion = "";
        ModuleType = "";
    }

    public DeviceInfo(Parcel source){
        readFromParcel(source);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // Written in a fixed order that readFromParcel reads back one to one; a field added in
        // only one of the two methods shifts every later field.
        dest.writeString(SerialNumber);
        dest.writeString(Region);
        dest.writeString(KernelVersion);
        dest.writeString(UserVersion);
        dest.writeString(RFIDModuleVersion);
        dest.writeString(ModuleType);
    }

    public void SetIneffective() {
        SerialNumber = "";
        Region = "";
        KernelVersion = "";
        UserVersion = "";
        RFIDModuleVersion = "";
        ModuleType = "";
    }

    public void readFromParcel(Parcel source) {
        // readString returns null where a null string was written, so fields read here can be null
        // even though the no-argument constructor uses empty strings.
        SerialNumber = source.readString();
        Region = source.readString();
        KernelVersion = source.readString();
        UserVersion = source.readString();
        RFIDModuleVersion = source.readString();
        ModuleType = source.readString();
    }
}
