/*
 * Holds an enable state and two integers and sends them across IPC. The state goes through Java
 * serialization while the integers are written raw, and the Parcel constructor reads them back in
 * that same order.
 */
package com.eltalia.rfid;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.rfidapi2.rfidclass.Enable_State;

public class EPCDuplicate implements Parcelable {
	
	public Enable_State State = Enable_State.FALSE;
	public int Value = 0;
	public int Max = 0;
	
   public EPCDuplicate(){
		
	}
	   
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(State);
		dest.writeInt(Value);
		dest.writeInt(Max);
				
	}
	
	public EPCDuplicate(Parcel in) {
		// The cast holds only because writeToParcel writes the Enable_State first; reading a
		// parcel written in a different order would throw ClassCastException.
		this.State = (Enable_State)in.readSerializable();
		this.Value = in.readInt();
		this.Max = in.readInt();
	}
	
	public static final Creator<EPCDuplicate> CREATOR = new Creator<EPCDuplicate>() {
		public EPCDuplicate createFromParcel(Parcel in) {
			return new EPCDuplicate(in);
		}

		public EPCDuplicate[] newArray(int size) {
			return new EPCDuplicate[size];
		}
	};
	
	public void SetIneffective(){
		
		State = Enable_State.FALSE;
		Value = 0;
		Max = 0;
	}
}
