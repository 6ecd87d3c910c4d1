/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * receives the reader's tag read and status events.
 */
package com.zebra.rfid.api3;

public interface RfidEventsListener {
    void eventReadNotify(RfidReadEvents events);

    void eventStatusNotify(RfidStatusEvents events);
}
