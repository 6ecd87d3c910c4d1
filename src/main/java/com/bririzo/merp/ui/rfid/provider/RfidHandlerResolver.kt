/*
 * Chooses an RFID handler provider by asking each detector in list order and returning the first
 * non-null result, else the fallback provider.
 */
package com.bririzo.merp.ui.rfid.provider

import android.content.Context
import com.bririzo.merp.ui.rfid.provider.detector.RfidProviderDetector
import com.bririzo.merp.ui.rfid.provider.detector.impl.EltaliaRfidProviderDetector
import com.bririzo.merp.ui.rfid.provider.detector.impl.NewlandRfidProviderDetector
import com.bririzo.merp.ui.rfid.provider.impl.ZebraRfidHandlerProvider

class RfidHandlerResolver(
    private val detectors: List<RfidProviderDetector>,
    private val fallbackProvider: RfidHandlerProvider
) {
    /**
     * Detectors run one after another, so each runs only if every earlier one returned null; an
     * empty list returns the fallback at once.
     */
    suspend fun resolve(context: Context): RfidHandlerProvider {
        for (detector in detectors) {
            val provider = detector.detect(context)
            if (provider != null) {
                return provider
            }
        }
        return fallbackProvider
    }

    companion object {
        /**
         * Newland is probed before Eltalia; devices matching neither get the Zebra provider.
         */
        fun default(): RfidHandlerResolver = RfidHandlerResolver(
            detectors = listOf(
                NewlandRfidProviderDetector(),
                EltaliaRfidProviderDetector()
            ),
            fallbackProvider = ZebraRfidHandlerProvider()
        )
    }
}
