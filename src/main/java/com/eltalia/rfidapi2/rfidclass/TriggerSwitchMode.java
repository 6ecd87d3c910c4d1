/*
 * Holds whether trigger switching is on and which SwitchMode applies, and carries both across a
 * Parcel. The Parcel layout is one byte for the flag followed by the enum as a Serializable, so
 * the Parcel constructor must read in the same order that writeToParcel writes.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

public class TriggerSwitchMode implements Parcelable {
    /**
     * 非閃U狀態 = false
     * 閃U狀態  = true
     */
    public boolean TriggerSwitchStatus;
    /**閃U狀態下，trigger的模式
     */
    public SwitchMode CurrentSwitchMode;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TriggerSwitchMode> CREATOR = new Creator<TriggerSwitchMode>() {
        @Override
        public TriggerSwitchMode createFromParcel(Parcel in) {
            return new TriggerSwitchMode(in);
        }

        @Override
        public TriggerSwitchMode[] newArray(int size) {
            return new TriggerSwitchMode[size];
        }
    };

    /**
     * Instantiates a new triggerswitchmode.
     */
    public TriggerSwitchMode() {
        // A fresh instance starts in the same state that SetIneffective restores: switching off
        // and mode Err.
        TriggerSwitchStatus = false;
        CurrentSwitchMode = SwitchMode.Err;
    }

    /**
     * Instantiates a new triggerswitchmode.
     *
     * @param in the in
     */
    public TriggerSwitchMode(Parcel in) {
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        TriggerSwitchStatus = in.readByte() != 0;
        CurrentSwitchMode = (SwitchMode) in.readSerializable();
    }

    /**
     * Set the class to initialize
     */
    public void SetIneffective(){
        TriggerSwitchStatus = false;
        CurrentSwitchMode = SwitchMode.Err;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (TriggerSwitchStatus ? 1 : 0));
        dest.writeSerializable(CurrentSwitchMode);
    }
}
