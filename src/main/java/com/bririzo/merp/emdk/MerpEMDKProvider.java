package com.bririzo.merp.emdk;

import java.io.File;

/**
 * Tells whether this device carries Zebra's EMDK. The manifest asks for the com.symbol.emdk
 * library as optional, so the app also runs where it is missing; on an EMDK device the system
 * installs it as a shared library in /system/framework.
 */
public class MerpEMDKProvider {

    private static final File EMDK_LIBRARY = new File("/system/framework/com.symbol.emdk.jar");
    private static Boolean sSupported;

    public static boolean isEMDKSupported() {
        if (sSupported == null) {
            sSupported = EMDK_LIBRARY.isFile();
        }
        return sSupported;
    }
}
