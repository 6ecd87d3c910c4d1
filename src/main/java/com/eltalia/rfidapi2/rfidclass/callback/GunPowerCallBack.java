/*
 * Sends one GunPowerData object, or null, one way across a Binder connection. The Proxy writes the
 * interface token, then the object through _Parcel, which prefixes a 1 or 0 marker so that null
 * survives the trip. Stub.onTransact checks the token, reads the marker and object back through
 * the same helper and calls powerData. Stub.asInterface picks the in-process object or a Proxy.
 * Default ignores the data.
 */
package com.eltalia.rfidapi2.rfidclass.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.eltalia.rfidapi2.rfidclass.GunPowerData;

public interface GunPowerCallBack extends IInterface {
	String DESCRIPTOR = "com.eltalia.rfidapi2.rfidclass.callback.GunPowerCallBack";

	void powerData(GunPowerData value) throws RemoteException;

	abstract class Stub extends Binder implements GunPowerCallBack {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static GunPowerCallBack asInterface(IBinder iBinder) {
			if(iBinder == null) {
				return null;
			}
			IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			if((iInterface != null) && (iInterface instanceof GunPowerCallBack)) {
				return ((GunPowerCallBack) iInterface);
			}
			return new Proxy(iBinder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int mode) throws RemoteException {
			if((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch(code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_powerData:
				GunPowerData _arg0;
				// When the sender passed null, the marker is 0 and powerData receives null, so
				// implementations can be handed null here.
				_arg0 = _Parcel.readTypedObject(data, GunPowerData.CREATOR);
				this.powerData(_arg0);
				return true;
			}
			return super.onTransact(code, data, reply, mode);
		}

		private static class Proxy implements GunPowerCallBack {
			private IBinder mRemote;

			Proxy(IBinder iBinder) {
				mRemote = iBinder;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void powerData(GunPowerData value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedObject(_data, value, 0);
					mRemote.transact(Stub.TRANSACTION_powerData, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_powerData = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}


	static class Default implements GunPowerCallBack {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void powerData(GunPowerData value) throws RemoteException {

		}
	}


	static class _Parcel {
		/**
		 * Reads the int marker first. Any nonzero value means an object follows, which the creator
		 * builds from the rest of the parcel, while zero returns null without touching the
		 * creator.
		 */
		private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
			if(parcel.readInt() != 0) {
				return creator.createFromParcel(parcel);
			}
			return null;
		}

		/**
		 * A null value writes only the int 0, while a present one writes 1 and then its own fields
		 * with the given flags; readTypedObject undoes exactly this layout.
		 */
		private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int flags) {
			if(value != null) {
				parcel.writeInt(1);
				value.writeToParcel(parcel, flags);
			}
			else {
				parcel.writeInt(0);
			}
		}
	}
}
