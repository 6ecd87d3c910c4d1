/*
 * Sends an argument-free one-way attached call over Binder. Stub subclasses receive it: onTransact
 * checks the interface token and calls attached. Stub.asInterface gives callers either that local
 * object or a Proxy whose parcel carries only the token. Default is a do-nothing implementation
 * whose asBinder is null.
 */
package com.eltalia.rfidapi2.rfidclass.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GunAttachedCallBack extends IInterface {
	String DESCRIPTOR = "com.eltalia.rfidapi2.rfidclass.callback.GunAttachedCallBack";

	void attached() throws RemoteException;

	abstract class Stub extends Binder implements GunAttachedCallBack {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static GunAttachedCallBack asInterface(IBinder iBinder) {
			if(iBinder == null) {
				return null;
			}
			IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			// The instanceof test stops a different local interface registered under the same
			// descriptor from being cast; such a binder falls through to a Proxy instead.
			if((iInterface != null) && (iInterface instanceof GunAttachedCallBack)) {
				return ((GunAttachedCallBack) iInterface);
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
			case TRANSACTION_attached:
				this.attached();
				return true;
			}
			return super.onTransact(code, data, reply, mode);
		}

		private static class Proxy implements GunAttachedCallBack {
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
			public void attached() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The parcel carries nothing but the token, so onTransact reads no arguments
					// before calling attached. Adding a parameter means writing it here and
					// reading it there in the same order.
					mRemote.transact(Stub.TRANSACTION_attached, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_attached = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}


	static class Default implements GunAttachedCallBack {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void attached() throws RemoteException {

		}
	}
}
