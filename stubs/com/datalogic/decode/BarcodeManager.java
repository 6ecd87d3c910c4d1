/*
 * Stand-in for Datalogic's decode SDK (com.datalogic.decode, a library that only Datalogic devices
 * carry). The app uses it only when com.datalogic.device.info.SYSTEM names a scanner, which it
 * never does here.
 */
package com.datalogic.decode;

public class BarcodeManager {
}
