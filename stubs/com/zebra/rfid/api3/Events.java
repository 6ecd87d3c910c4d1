/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the reader's event switches and listeners. The stand-in reader raises tag read events only.
 */
package com.zebra.rfid.api3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds listeners and the tag read switch; the other switches do nothing here, unlike the SDK,
 * where they turn those reader events on or off.
 */
public class Events {
    private final List<RfidEventsListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean tagReadEvent;

    public void setBatchModeEvent(boolean enabled) {
    }

    public void setReaderDisconnectEvent(boolean enabled) {
    }

    public void setInventoryStartEvent(boolean enabled) {
    }

    public void setInventoryStopEvent(boolean enabled) {
    }

    public void setHandheldEvent(boolean enabled) {
    }

    public void setTagReadEvent(boolean enabled) {
        tagReadEvent = enabled;
    }

    public void addEventsListener(RfidEventsListener listener) {
        listeners.add(listener);
    }

    public void removeEventsListener(RfidEventsListener listener) {
        listeners.remove(listener);
    }

    void notifyRead() {
        if (!tagReadEvent) return;
        for (RfidEventsListener listener : listeners) {
            listener.eventReadNotify(new RfidReadEvents());
        }
    }
}
