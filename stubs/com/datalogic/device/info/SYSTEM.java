/*
 * Stand-in for Datalogic's device information (com.datalogic.device.info, only on Datalogic
 * devices): this machine has no Datalogic scanner, so BARCODE_SCANNER_TYPE is null.
 */
package com.datalogic.device.info;

public class SYSTEM {
    public static final Object BARCODE_SCANNER_TYPE = null;
}
