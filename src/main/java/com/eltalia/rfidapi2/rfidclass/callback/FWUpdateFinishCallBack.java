/*
 * Sends an argument-free one-way finish call over a Binder connection. Callers turn an IBinder
 * into this interface with Stub.asInterface, which gives the local Stub subclass in-process or a
 * Proxy otherwise. The Proxy's parcel holds only the interface token, which Stub.onTransact
 * verifies before calling finish; other codes fall through to Binder's own handling. Default
 * ignores the call and returns a null binder.
 */
package com.eltalia.rfidapi2.rfidclass.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FWUpdateFinishCallBack extends IInterface {
	String DESCRIPTOR = "com.eltalia.rfidapi2.rfidclass.callback.FWUpdateFinishCallBack";

	void finish() throws RemoteException;

	abstract class Stub extends Binder implements FWUpdateFinishCallBack {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static FWUpdateFinishCallBack asInterface(IBinder iBinder) {
			if(iBinder == null) {
				return null;
			}
			IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			if((iInterface != null) && (iInterface instanceof FWUpdateFinishCallBack)) {
				return ((FWUpdateFinishCallBack) iInterface);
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
				// The token check guards only user call codes. INTERFACE_TRANSACTION lies outside
				// that range and is answered with the descriptor without one.
				data.enforceInterface(DESCRIPTOR);
			}
			switch(code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_finish:
				this.finish();
				return true;
			}
			return super.onTransact(code, data, reply, mode);
		}

		private static class Proxy implements FWUpdateFinishCallBack {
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
			public void finish() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_finish, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					// The pooled parcel goes back to the pool in finally, so it is returned even
					// when transact throws.
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_finish = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}


	static class Default implements FWUpdateFinishCallBack {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void finish() throws RemoteException {

		}
	}
}
