/*
 * Device event codes, each a single bit value such as 16 or 8192, converted from an integer by
 * valueOf; this enum is not Parcelable.
 */
package com.eltalia.rfidapi2.rfidclass;

public enum DeviceEvent {
    UnKnown(0), PowerSavingMode(1), LowBattery(16), ScannerFailure(64), BatteryLose(8192), OverTemperature(16384), Battery_Re_Plug(32768);

    private final int value;

    DeviceEvent(int _value) {
        value = _value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Matches exact values only, so a combined value such as 17, which is 16 plus 1, returns
     * UnKnown.
     */
    public static DeviceEvent valueOf(int x) {

        switch (x) {
            case 0:
                return UnKnown;
            case 1:
                return PowerSavingMode;
            case 16:
                return LowBattery;
            case 64:
                return ScannerFailure;
            case 8192:
                return BatteryLose;
            case 16384:
                return OverTemperature;
            case 32768:
                return Battery_Re_Plug;
            default:
                return UnKnown;
        }
    }
}
