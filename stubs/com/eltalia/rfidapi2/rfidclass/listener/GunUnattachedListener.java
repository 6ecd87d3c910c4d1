/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfidapi2.rfidclass.listener, not served):
 * a listener told that the reader gun was taken off.
 */
package com.eltalia.rfidapi2.rfidclass.listener;

public interface GunUnattachedListener {
    void unAttached();
}
