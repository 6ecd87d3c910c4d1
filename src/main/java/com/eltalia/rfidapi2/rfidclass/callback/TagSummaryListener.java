/*
 * Defines a binder interface with one call, result, which carries a TagSummary and a flag between
 * processes using the usual Stub and Proxy pair. The sending side holds a Proxy. It writes the
 * interface token, a presence int followed by the summary, and the flag as 0 or 1, then sends a
 * one-way transaction. The receiving side subclasses Stub, whose onTransact reads the same fields
 * in the same order and calls result. asInterface chooses between the local object and a new
 * Proxy, Default is a no-op implementation, and _Parcel holds null-aware parcel helpers.
 */
package com.eltalia.rfidapi2.rfidclass.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.eltalia.rfidapi2.rfidclass.TagSummary;

public interface TagSummaryListener extends IInterface {
    String DESCRIPTOR = "com.eltalia.rfidapi2.rfidclass.callback.TagSummaryListener";

    void result(TagSummary summary, boolean isContinuous) throws RemoteException;

    abstract class Stub extends Binder implements TagSummaryListener {

        /**
         * Transaction code for result; the Proxy sends it and onTransact switches on it, so both
         * sides must use the same value.
         */
        static final int TRANSACTION_result = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder lives in this process,
         * queryLocalInterface yields the Stub itself and calls skip parceling; otherwise the
         * binder is wrapped in a Proxy.
         */
        public static TagSummaryListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof TagSummaryListener))) {
                return ((TagSummaryListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // Codes in the user call range must begin with the token written by
            // writeInterfaceToken; enforceInterface throws if the token names another interface.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION asks which interface this binder implements and is answered
            // with the descriptor.
            if ((code == INTERFACE_TRANSACTION)) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_result: {
                    TagSummary tag_summary;
                    // A leading 0 means the sender passed a null summary, and a nonzero value
                    // means a TagSummary follows. The reads must keep the Proxy's write order:
                    // presence, summary, flag.
                    tag_summary = (data.readInt() != 0) ? TagSummary.CREATOR.createFromParcel(data) : null;
                    boolean isContinuous = (0 != data.readInt());
                    result(tag_summary, isContinuous);
                    // Nothing is written to reply, because the Proxy sends this call one-way
                    // without a reply parcel.
                    return true;
                }
                default: {
                    break;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements TagSummaryListener {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void result(TagSummary summary, boolean isContinuous) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, summary, 0);
                    _data.writeInt(isContinuous ? 1 : 0);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver to run
                    // result.
                    mRemote.transact(Stub.TRANSACTION_result, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel came from the pool through obtain, so it is recycled in finally
                    // even when transact throws.
                    _data.recycle();
                }
            }
        }

    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    class Default implements TagSummaryListener {

        @Override
        public void result(TagSummary summary, boolean isContinuous) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }

    }

    class _Parcel {

        private static <T> T readTypedObject(final Parcel parcel, final Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(final Parcel parcel, final T value, final int parcelableFlags) {
            // Writes 1 before the object, or a lone 0 for null, which is the format onTransact
            // decodes.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
