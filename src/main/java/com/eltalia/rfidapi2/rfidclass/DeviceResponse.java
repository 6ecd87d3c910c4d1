/*
 * Outcome codes 0 to 6 for device operations, among them success, failure, finish, timeout, busy,
 * tag lock and bad parameter, carried through a Parcel as the integer.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public enum DeviceResponse implements Parcelable {
    OperationSuccess(0), OperationFail(1), OperationFinish(2), DeviceTimeOut(3),
    DeviceBusy(4), TagLock(5), IncorrectParameter(6);

    private final int value;

    DeviceResponse(int _value) {
        value = _value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Each member's code decodes back to that member; for example, 5 gives TagLock and 3 gives
     * DeviceTimeOut.
     */
    public static DeviceResponse valueOf(int x) {

        switch (x) {
            case 0:
                return OperationSuccess;
            case 1:
                return OperationFail;
            case 2:
                return OperationFinish;
            case 3:
                return DeviceTimeOut;
            case 4:
                return DeviceBusy;
            case 5:
                return TagLock;
            case 6:
                return IncorrectParameter;
            default:
                return OperationSuccess;
        }
    }

    public static final Creator<DeviceResponse> CREATOR = new Creator<DeviceResponse>() {
        @Override
        public DeviceResponse createFromParcel(Parcel in) {
            // Reads the one int that writeToParcel stores and turns it back into a constant
            // through valueOf.
            return valueOf(in.readInt());
        }

        @Override
        public DeviceResponse[] newArray(int size) {
            return new DeviceResponse[size];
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
