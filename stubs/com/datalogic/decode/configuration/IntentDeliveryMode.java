/*
 * Stand-in for Datalogic's intent wedge delivery modes (com.datalogic.decode.configuration): see
 * com.datalogic.decode.BarcodeManager.
 */
package com.datalogic.decode.configuration;

public enum IntentDeliveryMode {
    BROADCAST
}
