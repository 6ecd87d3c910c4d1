/*
 * Chooses whether the User data field is shown or hidden, with codes 0 and 0x1. The code is the
 * only thing writeToParcel writes, and CREATOR maps it back through valueOf(int).
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public enum UntraceableUser implements Parcelable {

    /**顯示User data field的內容
     */
    View(0),
    /**隱藏User data field的內容
     */
    Hide(0x1);


    public static final Creator<UntraceableUser> CREATOR = new Creator<UntraceableUser>() {
        @Override
        public UntraceableUser createFromParcel(Parcel in) {
            return UntraceableUser.valueOf(in.readInt());
        }

        @Override
        public UntraceableUser[] newArray(int size) {
            return new UntraceableUser[size];
        }
    };

    private final int value;

    UntraceableUser(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only 0x1 maps to Hide; any other code, for example 2 or -1, defaults to View instead of
     * failing.
     */
    public static UntraceableUser valueOf(int number){
        switch(number){
            case 0x1:
                return Hide;
            default:
                return View;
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
