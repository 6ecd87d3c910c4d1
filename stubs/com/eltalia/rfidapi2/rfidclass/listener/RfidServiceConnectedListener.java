/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfidapi2.rfidclass.listener, not served):
 * a listener told that the RFID service is connected.
 */
package com.eltalia.rfidapi2.rfidclass.listener;

public interface RfidServiceConnectedListener {
    void connected(String description);
}
