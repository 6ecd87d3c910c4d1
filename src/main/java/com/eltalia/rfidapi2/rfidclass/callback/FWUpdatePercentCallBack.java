/*
 * Passes a single int one way across a Binder connection. Stub.asInterface returns the in-process
 * Stub subclass directly or wraps a remote binder in a Proxy. The Proxy writes the interface token
 * and then the int. Stub.onTransact checks the token, reads the int back and calls percent.
 * Default accepts the call and does nothing.
 */
package com.eltalia.rfidapi2.rfidclass.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FWUpdatePercentCallBack extends IInterface {
	String DESCRIPTOR = "com.eltalia.rfidapi2.rfidclass.callback.FWUpdatePercentCallBack";

	void percent(int percent) throws RemoteException;

	abstract class Stub extends Binder implements FWUpdatePercentCallBack {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static FWUpdatePercentCallBack asInterface(IBinder iBinder) {
			if(iBinder == null) {
				return null;
			}
			IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			if((iInterface != null) && (iInterface instanceof FWUpdatePercentCallBack)) {
				return ((FWUpdatePercentCallBack) iInterface);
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
			case TRANSACTION_percent:
				int _arg0;
				// The int is handed on exactly as sent, and neither side clamps it to a range, so
				// a value such as 150 or -1 reaches percent unchanged.
				_arg0 = data.readInt();
				this.percent(_arg0);
				return true;
			}
			return super.onTransact(code, data, reply, mode);
		}

		private static class Proxy implements FWUpdatePercentCallBack {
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
			public void percent(int percent) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(percent);
					// FLAG_ONEWAY makes transact return once the parcel is sent, so the caller
					// does not wait for percent to run on the receiver.
					mRemote.transact(Stub.TRANSACTION_percent, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_percent = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}


	static class Default implements FWUpdatePercentCallBack {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void percent(int percent) throws RemoteException {

		}
	}
}
