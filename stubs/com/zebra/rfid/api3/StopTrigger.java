/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * when an operation stops.
 */
package com.zebra.rfid.api3;

public class StopTrigger {
    STOP_TRIGGER_TYPE triggerType = STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE;

    public void setTriggerType(STOP_TRIGGER_TYPE triggerType) {
        this.triggerType = triggerType;
    }
}
