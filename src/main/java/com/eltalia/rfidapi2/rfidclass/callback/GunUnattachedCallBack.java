/*
 * Delivers an argument-free one-way unAttached call over Binder. Stub.asInterface returns the
 * local object when in-process and a Proxy otherwise. The Proxy sends only the interface token
 * with code TRANSACTION_unAttached. Stub.onTransact checks that token and calls unAttached,
 * passing other codes to Binder. Default ignores the call.
 */
package com.eltalia.rfidapi2.rfidclass.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GunUnattachedCallBack extends IInterface {
	String DESCRIPTOR = "com.eltalia.rfidapi2.rfidclass.callback.GunUnattachedCallBack";

	void unAttached() throws RemoteException;

	abstract class Stub extends Binder implements GunUnattachedCallBack {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static GunUnattachedCallBack asInterface(IBinder iBinder) {
			// A null binder yields null rather than a Proxy, so callers get null back and must
			// check it before calling unAttached.
			if(iBinder == null) {
				return null;
			}
			IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			if((iInterface != null) && (iInterface instanceof GunUnattachedCallBack)) {
				return ((GunUnattachedCallBack) iInterface);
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
			case TRANSACTION_unAttached:
				this.unAttached();
				return true;
			}
			// Codes not matched above go to Binder's own handler, which covers system requests and
			// reports unknown ones as unhandled.
			return super.onTransact(code, data, reply, mode);
		}

		private static class Proxy implements GunUnattachedCallBack {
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
			public void unAttached() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_unAttached, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		/**
		 * As the only method, unAttached uses the first user call code. Proxy and Stub share this
		 * constant; if the Proxy sent any other code, the call would fall through to Binder's
		 * default handling.
		 */
		static final int TRANSACTION_unAttached = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}


	static class Default implements GunUnattachedCallBack {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void unAttached() throws RemoteException {

		}
	}
}
