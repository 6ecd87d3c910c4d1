/*
 * Bit mask that Enable sets, Disable clears and IsAllow tests.
 */
package com.eltalia.rfidapi2.rfidclass;

public class DeviceEvent2 {
    public static final int SwitchModeChanged = 1;

    private int value;

    public DeviceEvent2(int _value) {
        value = _value;
    }

    public void Enable(int val) {
        value |= val;
    }

    public void Disable(int val) {
        value &= ~val;
    }

    public boolean IsAllow(int val) {

        // True only when every bit of val is set, so a val of 0 always passes.
        if ((value & val) == val)
            return true;
        return false;
    }
}
