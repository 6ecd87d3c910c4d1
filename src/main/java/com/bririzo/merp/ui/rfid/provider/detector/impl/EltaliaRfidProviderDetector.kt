/*
 * Returns the shared-connection Eltalia provider when the package in RFID_SERVICE_PACKAGE is
 * installed, and null otherwise. The package lookup runs on the dispatcher passed to the
 * constructor, which defaults to Dispatchers.IO. The lookup is repeated on every call because
 * nothing is cached.
 */
package com.bririzo.merp.ui.rfid.provider.detector.impl

import android.content.Context
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.rfid.provider.RfidHandlerProvider
import com.bririzo.merp.ui.rfid.provider.detector.RfidProviderDetector
import com.bririzo.merp.ui.rfid.provider.impl.EltaliaRfidHandlerProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val RFID_SERVICE_PACKAGE = "com.eltalia.rfidservice"

class EltaliaRfidProviderDetector(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : RfidProviderDetector {

    override suspend fun detect(context: Context): RfidHandlerProvider? =
        if (isRfidServiceInstalled(context)) {
            EltaliaRfidHandlerProvider.withSharedConnection()
        } else null

    private suspend fun isRfidServiceInstalled(context: Context): Boolean =
        withContext(ioDispatcher) {
            Try {
                // getPackageInfo throws when the package is absent, and only a Try.Success result
                // counts as installed. Flags 0 requests no extra package details.
                context.packageManager.getPackageInfo(RFID_SERVICE_PACKAGE, 0)
            }.run { this is Try.Success }
        }

}
