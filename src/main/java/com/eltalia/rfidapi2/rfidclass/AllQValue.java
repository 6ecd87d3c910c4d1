/*
 * Parcelable holder for a list of QValue objects, flattened with writeList and restored by
 * readFromParcel, which CREATOR reaches through the Parcel constructor.
 */
package com.eltalia.rfidapi2.rfidclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.rfid.QValue;

import java.util.ArrayList;

public class AllQValue implements Parcelable {

    public ArrayList<QValue> Q_all = new ArrayList<QValue>();

    public static final Parcelable.Creator<AllQValue> CREATOR = new Parcelable.Creator<AllQValue>() {
        @Override
        public AllQValue createFromParcel(Parcel in) {
            return new AllQValue(in);
        }

        @Override
        public AllQValue[] newArray(int size) {
            return new AllQValue[size];
        }
    };

    public AllQValue() {

    }

    public AllQValue(Parcel source){
        readFromParcel(source);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // Only the list is written, so readFromParcel must read back exactly one list; a null
        // Q_all goes out as a null list.
        dest.writeList(Q_all);
    }

    public void readFromParcel(Parcel source) {
        Q_all = source.readArrayList(QValue.class.getClassLoader());
    }
}
