/*
 * Delivers an error string one way across a Binder connection. Stub.asInterface returns the local
 * object when the binder is in the same process. Otherwise it wraps the binder in a Proxy, which
 * packs the interface token and the string into a pooled Parcel and sends them without waiting. On
 * the receiving side, Stub.onTransact checks the token, reads the string in the same order and
 * calls error on the subclass. Default ignores the call and has no binder.
 */
package com.eltalia.rfidapi2.rfidclass.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FWUpdateErrorMessageCallBack extends IInterface {
	String DESCRIPTOR = "com.eltalia.rfidapi2.rfidclass.callback.FWUpdateErrorMessageCallBack";

	void error(String value) throws RemoteException;

	abstract class Stub extends Binder implements FWUpdateErrorMessageCallBack {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static FWUpdateErrorMessageCallBack asInterface(IBinder iBinder) {
			if(iBinder == null) {
				return null;
			}
			// queryLocalInterface finds the object attached by the Stub constructor only within
			// its own process; across processes it yields null and the Proxy path is taken.
			IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			if((iInterface != null) && (iInterface instanceof FWUpdateErrorMessageCallBack)) {
				return ((FWUpdateErrorMessageCallBack) iInterface);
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
			case TRANSACTION_error:
				String _arg0;
				_arg0 = data.readString();
				this.error(_arg0);
				return true;
			}
			return super.onTransact(code, data, reply, mode);
		}

		private static class Proxy implements FWUpdateErrorMessageCallBack {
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
			public void error(String value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(value);
					// With FLAG_ONEWAY no reply parcel is used and the call returns once sent, so
					// nothing error does on the far side is reported back here.
					mRemote.transact(Stub.TRANSACTION_error, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_error = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}


	static class Default implements FWUpdateErrorMessageCallBack {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void error(String value) throws RemoteException {

		}
	}
}
