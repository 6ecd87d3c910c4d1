/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served): finds readers. On every
 * transport it finds the one stand-in reader; placeTag, which no app code calls, puts tags in that
 * reader's field for a run.
 */
package com.zebra.rfid.api3;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;

public class Readers {
    private static final ReaderDevice READER = new ReaderDevice("RFID stand-in", new RFIDReader("RFID stand-in"));
    private static RFIDReaderEventHandler eventHandler;

    protected Context m_scontext;
    protected ENUM_TRANSPORT m_senum_transport;
    protected Readers mReaders;
    protected boolean mScannerStatusReceived;

    /**
     * Puts a tag in the stand-in reader's field: its EPC and its reserved memory (kill and access
     * password, 16 hex digits), seen with the given signal strength in dBm. A null EPC empties the
     * field.
     */
    public static void placeTag(String epc, String reserved, short rssi) {
        READER.getRFIDReader().place(epc, reserved, rssi);
    }

    public static void attach(RFIDReaderEventHandler handler) {
        eventHandler = handler;
    }

    public ArrayList<ReaderDevice> GetAvailableRFIDReaderList() throws InvalidUsageException {
        ArrayList<ReaderDevice> readers = new ArrayList<>();
        readers.add(READER);
        return readers;
    }

    public void setTransport(ENUM_TRANSPORT transport) {
        m_senum_transport = transport;
    }

    public void Dispose() {
        mReaders = null;
    }

    private void bluetoothDevicePaired(BluetoothDevice device) {
        if (eventHandler != null) eventHandler.RFIDReaderAppeared(new ReaderDevice(device.getName(), null));
    }

    private void bluetoothDeviceUnPaired(BluetoothDevice device) {
        if (eventHandler != null) eventHandler.RFIDReaderDisappeared(new ReaderDevice(device.getName(), null));
    }

    public interface RFIDReaderEventHandler {
        void RFIDReaderAppeared(ReaderDevice device);

        void RFIDReaderDisappeared(ReaderDevice device);
    }
}
