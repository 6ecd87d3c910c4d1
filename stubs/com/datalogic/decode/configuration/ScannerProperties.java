/*
 * Stand-in for Datalogic's scanner settings (com.datalogic.decode.configuration): see
 * com.datalogic.decode.BarcodeManager. The intent wedge settings are only held in memory.
 */
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;

/**
 * Datalogic's edit and store read and write scanner settings; these ignore the manager instead.
 */
public class ScannerProperties {
    public final IntentWedge intentWedge = new IntentWedge();

    public static ScannerProperties edit(BarcodeManager manager) {
        return new ScannerProperties();
    }

    public int store(BarcodeManager manager, boolean save) {
        return 0;
    }

    public static class IntentWedge {
        public final Property<String> action = new Property<>();
        public final Property<String> category = new Property<>();
        public final Property<IntentDeliveryMode> deliveryMode = new Property<>();
    }

    public static class Property<T> {
        private T value;

        public void set(T value) {
            this.value = value;
        }
    }
}
