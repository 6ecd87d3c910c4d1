/*
 * Gives haptic feedback for barcode scanning: a 100 ms pulse for an expected code, an 800 ms pulse
 * for a wrong one, and a double pulse for over-scans and focus. Both vibrate overloads do nothing
 * when the vibrator service is absent or the device has no vibrator.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrationUtil {
    /**
     * Android reads these as alternating off and on durations in ms: no delay, buzz 100, pause
     * 100, buzz 100.
     */
    private static final long[] PATTERN_2_SHORT = new long[]{0, 100, 100, 100};

    public static void expectedBarcodeVibration(Context context) {
        vibrate(context, 100);
    }

    public static void wrongBarcodeVibration(Context context) {
        vibrate(context, 800);
    }

    public static void scannedMoreThanPlannedVibration(Context context) {
        vibrate(context, PATTERN_2_SHORT);
    }

    public static void focusVibration(Context context) {
        vibrate(context, PATTERN_2_SHORT);
    }

    public static void vibrate(Context context, long length) {
        Object systemService = context.getSystemService(Context.VIBRATOR_SERVICE);
        if (systemService instanceof Vibrator) {
            Vibrator v = (Vibrator) systemService;
            if (v.hasVibrator()) {
                v.vibrate(length);
            }
        }
    }

    public static void vibrate(Context context, long[] pattern) {
        Object systemService = context.getSystemService(Context.VIBRATOR_SERVICE);
        if (systemService instanceof Vibrator) {
            Vibrator v = (Vibrator) systemService;
            if (v.hasVibrator()) {
                // A repeat index of -1 plays the pattern once.
                v.vibrate(pattern, -1);
            }
        }
    }
}
