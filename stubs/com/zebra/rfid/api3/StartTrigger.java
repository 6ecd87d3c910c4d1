/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * when an operation starts.
 */
package com.zebra.rfid.api3;

public class StartTrigger {
    START_TRIGGER_TYPE triggerType = START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE;

    public void setTriggerType(START_TRIGGER_TYPE triggerType) {
        this.triggerType = triggerType;
    }
}
