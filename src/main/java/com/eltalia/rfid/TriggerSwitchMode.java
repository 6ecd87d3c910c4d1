/*
 * Pairs a trigger-switch flag with the current SwitchMode and moves both across IPC, the flag as
 * one byte and the mode through Java serialization. The Parcel constructor reads them back in that
 * order. The field defaults and SetIneffective both give false and SwitchMode.Err.
 */
package com.eltalia.rfid;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.rfidapi2.rfidclass.SwitchMode;

public class TriggerSwitchMode implements Parcelable {
	public boolean TriggerSwitchStatus = false ;
	public SwitchMode CurrentSwitchMode = SwitchMode.Err;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte)(TriggerSwitchStatus ? 1: 0));
		dest.writeSerializable(CurrentSwitchMode);
			
	}
	
	public TriggerSwitchMode(){
		
	}

	
	public TriggerSwitchMode(Parcel in) {
        
		this.TriggerSwitchStatus = (in.readByte() != 0);
		// The cast relies on the second item being the SwitchMode written by writeToParcel.
		this.CurrentSwitchMode = (SwitchMode)in.readSerializable();
	}

public static final Creator<TriggerSwitchMode> CREATOR = new Creator<TriggerSwitchMode>() {
		
		public TriggerSwitchMode createFromParcel(Parcel in) {
			return new TriggerSwitchMode(in);
		}

		public TriggerSwitchMode[] newArray(int size) {
			return new TriggerSwitchMode[size];
		}
		
	};

public void SetIneffective(){

	TriggerSwitchStatus = false ;
	CurrentSwitchMode = SwitchMode.Err;
}
}
