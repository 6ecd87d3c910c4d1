/*
 * Stand-in for Zebra's printer SDK connection (com.zebra.sdk.comm, not served): see
 * BluetoothConnectionInsecure.
 */
package com.zebra.sdk.comm;

public interface Connection {
    void setMaxTimeoutForRead(int maxTimeoutForRead);

    void open();

    void write(byte[] data);

    void close();
}
