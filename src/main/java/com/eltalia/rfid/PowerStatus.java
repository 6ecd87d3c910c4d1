/*
 * Carries three power integers, a minimum, a default and a maximum, across Android IPC.
 * writeToParcel and the Parcel constructor use the same order, and SetIneffective sets all three
 * to zero.
 */
package com.eltalia.rfid;

import android.os.Parcel;
import android.os.Parcelable;

public class PowerStatus implements Parcelable {
    public int PowerMin = 0;
    public int PowerDefault = 0;
    public int PowerMax = 0;

    public PowerStatus(){

    }

    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PowerMin);
        dest.writeInt(PowerDefault);
        dest.writeInt(PowerMax);
    }

    /**
     * Reads the values in write order (min, default, max); they arrive as sent, and no min ≤
     * default ≤ max ordering is enforced.
     */
    public PowerStatus(Parcel in) {

        PowerMin = in.readInt();
        PowerDefault = in.readInt();
        PowerMax = in.readInt();
    }

    public static final Creator<PowerStatus> CREATOR = new Creator<PowerStatus>() {
        public PowerStatus createFromParcel(Parcel in) {
            return new PowerStatus(in);
        }

        public PowerStatus[] newArray(int size) {
            return new PowerStatus[size];
        }
    };

    public void SetIneffective(){

        PowerMin = 0;
        PowerDefault = 0;
        PowerMax = 0;
    }

}
