/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfidapi2.rfidclass.listener, not served):
 * a listener told the reader gun's power state.
 */
package com.eltalia.rfidapi2.rfidclass.listener;

import com.eltalia.rfidapi2.rfidclass.GunPowerData;

public interface GunPowerListener {
    void powerData(GunPowerData data);
}
