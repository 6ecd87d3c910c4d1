/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the start and stop triggers of an operation.
 */
package com.zebra.rfid.api3;

public class TriggerInfo {
    public StartTrigger StartTrigger = new StartTrigger();
    public StopTrigger StopTrigger = new StopTrigger();
}
