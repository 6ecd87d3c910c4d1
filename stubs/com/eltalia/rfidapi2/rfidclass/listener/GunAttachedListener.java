/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfidapi2.rfidclass.listener, not served):
 * a listener told that the reader gun was attached.
 */
package com.eltalia.rfidapi2.rfidclass.listener;

public interface GunAttachedListener {
    void attached();
}
