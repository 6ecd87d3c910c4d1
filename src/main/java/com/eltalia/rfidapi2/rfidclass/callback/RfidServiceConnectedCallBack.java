/*
 * Carries a one-way connected call with a single string across a Binder connection.
 * Stub.asInterface yields the in-process Stub subclass or a Proxy around a remote binder. The
 * Proxy writes the interface token and the string into a pooled Parcel. Stub.onTransact verifies
 * the token, reads the string in that order and calls connected. Default does nothing.
 */
package com.eltalia.rfidapi2.rfidclass.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RfidServiceConnectedCallBack extends IInterface {
	String DESCRIPTOR = "com.eltalia.rfidapi2.rfidclass.callback.RfidServiceConnectedCallBack";

	void connected(String value) throws RemoteException;

	abstract class Stub extends Binder implements RfidServiceConnectedCallBack {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static RfidServiceConnectedCallBack asInterface(IBinder iBinder) {
			if(iBinder == null) {
				return null;
			}
			// queryLocalInterface returns the Stub only when caller and object share a process.
			// That path skips parceling entirely, and connected gets the caller's own String
			// object.
			IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			if((iInterface != null) && (iInterface instanceof RfidServiceConnectedCallBack)) {
				return ((RfidServiceConnectedCallBack) iInterface);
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
			case TRANSACTION_connected:
				String _arg0;
				// readString returns null when the sender wrote null, so connected may see null as
				// well as any text.
				_arg0 = data.readString();
				this.connected(_arg0);
				return true;
			}
			return super.onTransact(code, data, reply, mode);
		}

		private static class Proxy implements RfidServiceConnectedCallBack {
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
			public void connected(String value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(value);
					mRemote.transact(Stub.TRANSACTION_connected, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					// recycle in finally returns the pooled parcel even if transact throws
					// RemoteException.
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_connected = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}


	static class Default implements RfidServiceConnectedCallBack {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void connected(String value) throws RemoteException {

		}
	}
}
