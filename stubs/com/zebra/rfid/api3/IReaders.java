/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the SDK's process-wide hook to which a Readers instance hands itself.
 */
package com.zebra.rfid.api3;

import android.content.Context;

public class IReaders {
    private static IReaders instance;
    private Readers readers;

    private IReaders() {
    }

    private static synchronized IReaders getInstance(Context context) {
        if (instance == null) {
            instance = new IReaders();
        }
        return instance;
    }

    public void setreaderinterface(Readers readers) {
        this.readers = readers;
    }
}
