/*
 * Enumerates ten timeout choices, each tied to an integer code from 0 to 9, and sends them across
 * IPC as that code. writeToParcel writes only the integer, and CREATOR turns it back into a
 * constant through valueOf(int), so the code, not the ordinal or the name, is what crosses the
 * process boundary.
 */
package com.eltalia.rfid;

import android.os.Parcel;
import android.os.Parcelable;

public enum AlternateTimeOut implements Parcelable{
	OneMin(0), TwoMins(1), ThreeMins(2), FourMins(3), FiveMins(4), SixMins(5), SevenMins(6), EightMins(7), NineMins(8), TenMins(9);
	
	private final int value;
	
	private AlternateTimeOut(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	/**
	 * Maps a code back to its constant; any code outside 0 to 9, such as -1 or 10, falls back to
	 * OneMin instead of throwing or returning null.
	 */
	public static AlternateTimeOut valueOf(int value){
		switch(value){
		case 0:
			return AlternateTimeOut.OneMin;
		case 1:
			return AlternateTimeOut.TwoMins;
		case 2:
			return AlternateTimeOut.ThreeMins;
		case 3:
			return AlternateTimeOut.FourMins;
		case 4:
			return AlternateTimeOut.FiveMins;
		case 5:
			return AlternateTimeOut.SixMins;
		case 6:
			return AlternateTimeOut.SevenMins;
		case 7:
			return AlternateTimeOut.EightMins;
		case 8:
			return AlternateTimeOut.NineMins;
		case 9:
			return AlternateTimeOut.TenMins;
		default:
			return AlternateTimeOut.OneMin;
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
	
	public static final Parcelable.Creator<AlternateTimeOut> CREATOR = new Parcelable.Creator<AlternateTimeOut>() {

		@Override
		public AlternateTimeOut createFromParcel(Parcel in) {
				return AlternateTimeOut.valueOf(in.readInt());
		}

		@Override
		public AlternateTimeOut[] newArray(int size) {
			return new AlternateTimeOut[size];
		}
		
	};
}
