/*
 * Sends a string together with a TagData object, or null, one way across a Binder connection. The
 * Proxy writes the interface token, the string, and then the TagData through _Parcel, which
 * prefixes a 1 or 0 marker for present or null. Stub.onTransact checks the token and reads the two
 * values back in that same order before calling result. Stub.asInterface returns the local object
 * in-process or a Proxy otherwise. Default discards the call.
 */
package com.eltalia.rfidapi2.rfidclass.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.eltalia.rfidapi2.rfidclass.TagData;

public interface TagDataCallBack extends IInterface {
	String DESCRIPTOR = "com.eltalia.rfidapi2.rfidclass.callback.TagDataCallBack";

	void result(String value, TagData tag) throws RemoteException;

	abstract class Stub extends Binder implements TagDataCallBack {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static TagDataCallBack asInterface(IBinder iBinder) {
			if(iBinder == null) {
				return null;
			}
			IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			if((iInterface != null) && (iInterface instanceof TagDataCallBack)) {
				return ((TagDataCallBack) iInterface);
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
			case TRANSACTION_result:
				String _arg0;
				TagData _arg1;
				// The string is read before the TagData because the Proxy writes it first.
				// Swapping the order on only one side would make the marker int be read as part of
				// the string.
				_arg0 = data.readString();
				_arg1 = _Parcel.readTypedObject(data, TagData.CREATOR);
				this.result(_arg0, _arg1);
				return true;
			}
			return super.onTransact(code, data, reply, mode);
		}

		private static class Proxy implements TagDataCallBack {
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
			public void result(String value, TagData tag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(value);
					_Parcel.writeTypedObject(_data, tag, 0);
					// FLAG_ONEWAY means result runs on the receiver after this returns, and
					// nothing comes back to this caller.
					mRemote.transact(Stub.TRANSACTION_result, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_result = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}


	static class Default implements TagDataCallBack {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void result(String value, TagData tag) throws RemoteException {

		}
	}


	static class _Parcel {
		/**
		 * A marker of 0 gives null without calling the creator; any other value lets
		 * TagData.CREATOR build the object from the data that follows.
		 */
		private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
			if(parcel.readInt() != 0) {
				return creator.createFromParcel(parcel);
			}
			return null;
		}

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
