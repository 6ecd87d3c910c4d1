/*
 * Stand-in for Zebra's insecure Bluetooth printer connection (com.zebra.sdk.comm, not served): no
 * printer is reached; the bytes written (the labels' ZPL) are kept per printer address, so a print
 * job can be read back with bytesWritten.
 */
package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class BluetoothConnectionInsecure implements Connection {
    private static final Map<String, ByteArrayOutputStream> WRITTEN = new HashMap<>();

    private final String macAddress;
    private int maxTimeoutForRead;
    private boolean open;

    public BluetoothConnectionInsecure(String macAddress) {
        this.macAddress = macAddress;
    }

    /** Everything written so far to the printer at macAddress. */
    public static byte[] bytesWritten(String macAddress) {
        synchronized (WRITTEN) {
            ByteArrayOutputStream bytes = WRITTEN.get(macAddress);
            return bytes == null ? new byte[0] : bytes.toByteArray();
        }
    }

    @Override
    public void setMaxTimeoutForRead(int maxTimeoutForRead) {
        this.maxTimeoutForRead = maxTimeoutForRead;
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public void write(byte[] data) {
        if (!open) {
            throw new IllegalStateException("The connection is not open");
        }
        synchronized (WRITTEN) {
            WRITTEN.computeIfAbsent(macAddress, address -> new ByteArrayOutputStream()).write(data, 0, data.length);
        }
    }

    @Override
    public void close() {
        open = false;
    }
}
