/*
 * Stand-in for the UHF SDK of Newland handhelds (com.elmeno.uhf.lib, not served):
 * tells whether the app runs on a Newland handheld.
 */
package com.elmeno.uhf.lib;

import android.os.Build;

public class UHFConstants {

    public static boolean isNewlandPDA() {
        return "Newland".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
