/*
 * Stand-in for the UHF SDK of Newland handhelds (com.elmeno.uhf.lib, not served):
 * one tag of an inventory result, as the SDK broadcasts it.
 */
package com.elmeno.uhf.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class TagInfo implements Parcelable {
    public byte[] EpcId;
    public int RSSI;

    TagInfo(byte[] epcId, int rssi) {
        EpcId = epcId;
        RSSI = rssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(EpcId);
        dest.writeInt(RSSI);
    }

    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel in) {
            return new TagInfo(in.createByteArray(), in.readInt());
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };
}
