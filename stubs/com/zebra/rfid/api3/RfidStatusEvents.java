/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * a status event of the reader. The stand-in reader has no trigger, so it raises none.
 */
package com.zebra.rfid.api3;

public class RfidStatusEvents {
    public StatusEventData StatusEventData;

    public static class StatusEventData {
        public HandheldTriggerEventData HandheldTriggerEventData;
        private STATUS_EVENT_TYPE statusEventType;

        public STATUS_EVENT_TYPE getStatusEventType() {
            return statusEventType;
        }
    }

    public static class HandheldTriggerEventData {
        private HANDHELD_TRIGGER_EVENT_TYPE handheldEvent;

        public HANDHELD_TRIGGER_EVENT_TYPE getHandheldEvent() {
            return handheldEvent;
        }
    }
}
