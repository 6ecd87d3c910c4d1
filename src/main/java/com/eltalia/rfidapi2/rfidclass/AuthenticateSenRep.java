/*
 * Choice between storing and sending a reply, coded as 0 and 1 and passed through a Parcel as that
 * integer.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public enum AuthenticateSenRep implements Parcelable {
    Store(0), Send(1);

    private final int value;

    AuthenticateSenRep(int _value) {
        value = _value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code other than 1 yields Store, including out-of-range values such as 5.
     */
    public static AuthenticateSenRep valueOf(int x) {
        switch (x) {
            case 0:
                return Store;
            case 1:
                return Send;
            default:
                return Store;
        }
    }

    public static final Creator<AuthenticateSenRep> CREATOR = new Creator<AuthenticateSenRep>() {
        @Override
        public AuthenticateSenRep createFromParcel(Parcel in) {
            // Reads the single int written by writeToParcel and decodes it through valueOf.
            return valueOf(in.readInt());
        }

        @Override
        public AuthenticateSenRep[] newArray(int size) {
            return new AuthenticateSenRep[size];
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
