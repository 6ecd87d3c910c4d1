/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfidapi2.rfidclass.rfidinterface, not served):
 * a listener told of the reader gun's events.
 */
package com.eltalia.rfidapi2.rfidclass.rfidinterface;

public interface OnRFIDEvent {
    void onGunConnected();

    void onGunDisconnected();

    void onGunPower(boolean acPower, boolean connected);

    void onLowBattery();

    void onOverTemperature();

    void onOverTemperatureValue(boolean overTemperature);
}
