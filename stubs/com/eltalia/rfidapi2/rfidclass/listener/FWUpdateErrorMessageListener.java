/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfidapi2.rfidclass.listener, not served):
 * a listener told the message of a failed firmware update.
 */
package com.eltalia.rfidapi2.rfidclass.listener;

public interface FWUpdateErrorMessageListener {
    void error(String message);
}
