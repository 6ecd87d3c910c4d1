/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfidapi2.rfidclass.listener, not served):
 * a listener told that a firmware update has finished.
 */
package com.eltalia.rfidapi2.rfidclass.listener;

public interface FWUpdateFinishListener {
    void finish();
}
