/*
 * Two-way switch, coded as 0 or 1, that selects whether a length is omitted from or included in a
 * reply, with Parcel support for passing it between processes as the integer.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public enum AuthenticateIncRepLen implements Parcelable {
    Omit_Length_From_Reply(0), Included_Length_From_Reply(1);

    private final int value;

    AuthenticateIncRepLen(int _value) {
        value = _value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Decodes a code; anything other than 1 resolves to Omit_Length_From_Reply, so 0, 2 and -1 all
     * give the same constant.
     */
    public static AuthenticateIncRepLen valueOf(int x) {
        switch (x) {
            case 0:
                return Omit_Length_From_Reply;
            case 1:
                return Included_Length_From_Reply;
            default:
                return Omit_Length_From_Reply;
        }
    }

    public static final Creator<AuthenticateIncRepLen> CREATOR = new Creator<AuthenticateIncRepLen>() {
        @Override
        public AuthenticateIncRepLen createFromParcel(Parcel in) {
            return valueOf(in.readInt());
        }

        @Override
        public AuthenticateIncRepLen[] newArray(int size) {
            return new AuthenticateIncRepLen[size];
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
