/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfidapi2.rfidclass.listener, not served):
 * a listener told how far a firmware update has come.
 */
package com.eltalia.rfidapi2.rfidclass.listener;

public interface FWUpdatePercentListener {
    void percent(int percent);
}
