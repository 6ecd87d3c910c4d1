package com.bririzo.merp.ui.rfid.provider.detector

import android.content.Context
import com.bririzo.merp.ui.rfid.provider.RfidHandlerProvider

/**
 * Implementations suspend so that probes of installed packages or files can run off the caller's
 * thread.
 */
interface RfidProviderDetector {
    /**
     * @param context Context of the current activity
     * @return matching [RfidHandlerProvider] or null if no matching found
     */
    suspend fun detect(context: Context): RfidHandlerProvider?
}
