/*
 * Holds a list of integer Q-setting codes and carries it across Android IPC as a Parcelable.
 * writeToParcel writes the whole list, and the Parcel constructor, used by CREATOR, fills the list
 * through readFromParcel.
 */
package com.eltalia.rfid;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AllAutoQ implements Parcelable{
	
	public ArrayList<Integer> AutoQ_all = new ArrayList<Integer>();
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeList(AutoQ_all);
	}
	
	public AllAutoQ(){
		
	}
	
	public AllAutoQ(Parcel in){
		readFromParcel(in);
	}
	
	public static final Creator<AllAutoQ> CREATOR = new Creator<AllAutoQ>() {

		@Override
		public AllAutoQ createFromParcel(Parcel in) {
			return new AllAutoQ(in);
		}

		@Override
		public AllAutoQ[] newArray(int size) {
			return new AllAutoQ[size];
		}
		
	};
	
	public void readFromParcel(Parcel in){
		// Replaces the field with a new list read from the parcel, so any elements added earlier
		// are dropped.
		this.AutoQ_all= in.readArrayList(AutoQ.class.getClassLoader());
	}

}
