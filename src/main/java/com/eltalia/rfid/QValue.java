/*
 * Describes a Q setting: a dynamic flag, a current value and a min/max range that defaults to 0 to
 * 15. The fields are parcelled in declaration order, with the boolean written as one byte.
 */
package com.eltalia.rfid;

import android.os.Parcel;
import android.os.Parcelable;

public class QValue implements Parcelable {
	
	public boolean Dynamic = true;
	public int value = 0;
	public int Min = 0;
	public int Max = 15;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte)(Dynamic ? 1: 0));
		dest.writeInt(value);
		dest.writeInt(Min);
		dest.writeInt(Max);
				
	}
	
	public QValue(Parcel in) {
        
		// Any nonzero byte reads as true, while writeToParcel only ever writes 1 or 0.
		Dynamic = (in.readByte() != 0);
	    value = in.readInt();
	    Min = in.readInt();
	    Max = in.readInt();
	}
	
	public QValue(){
			
	}
	
	public static final Creator<QValue> CREATOR = new Creator<QValue>() {
		public QValue createFromParcel(Parcel in) {
			return new QValue(in);
		}

		public QValue[] newArray(int size) {
			return new QValue[size];
		}
	};
	
	/**
	 * Restores the same defaults that the field initializers give.
	 */
	public void SetIneffective(){

		Dynamic = true;
		value = 0;
		Min = 0;
		Max = 15;
	}

}
