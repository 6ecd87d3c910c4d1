/*
 * Offers the shared Newland provider only when UHFConstants.isNewlandPDA() is true and an XML
 * modules file lists exactly one supported type, SERIAL. The file comes from the first of three
 * fixed directories that holds it. The answer is computed once and kept in a volatile companion
 * field, so later calls from any instance skip the file read.
 */
package com.bririzo.merp.ui.rfid.provider.detector.impl

import android.content.Context
import com.elmeno.uhf.lib.UHFConstants
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.rfid.provider.RfidHandlerProvider
import com.bririzo.merp.ui.rfid.provider.detector.RfidProviderDetector
import com.bririzo.merp.ui.rfid.provider.impl.NewlandRfidHandlerProvider
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.w3c.dom.Element

class NewlandRfidProviderDetector : RfidProviderDetector {

    override suspend fun detect(context: Context): RfidHandlerProvider? =
        if (isRfidAvailable()) {
            NewlandRfidHandlerProvider.withSharedConnection()
        } else {
            null
        }

    /**
     * Checks if RFID support is available for the device.
     * Caches the first result and returns it for any consequential calls
     * to avoid redundant checks
     */
    private suspend fun isRfidAvailable(): Boolean {
        isRfidAvailable?.let { return it }
        // A false result is cached too, so a missing or unreadable file is never read again while
        // the companion value lives.
        return checkRfidAvailable().also { isRfidAvailable = it }
    }

    private suspend fun checkRfidAvailable() =
        (UHFConstants.isNewlandPDA() && loadSupportedDeviceTypes().let {
            // A file listing SERIAL and USB gives size 2 and so false. A file with SERIAL alone
            // gives true.
            it != null && it.size == 1 && it[0] == "SERIAL"
        })

    private suspend fun loadSupportedDeviceTypes(): ArrayList<String>? =
        withContext(Dispatchers.IO) {
            // Any I/O or parse failure caught by Try becomes null and is treated as unavailable.
            Try { readSupportedDeviceTypes() }.getOrNull()
        }

    private fun readSupportedDeviceTypes() = "uhf_support_modules.xml"
        .run {
            // The directories are checked in this order and the first existing file wins. If none
            // exists, the chain yields null and no stream is opened.
            File("/unrecoverable/uhf", this).takeIf { it.exists() }
                ?: File("/newland/usr/uhf", this).takeIf { it.exists() }
                ?: File("/system/usr/uhf", this).takeIf { it.exists() }
        }?.run {
            FileInputStream(this).use { parseSupportedDeviceTypes(it) }
        }

    private fun parseSupportedDeviceTypes(stream: InputStream) =
        DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(stream)?.documentElement?.let { root ->
                root.getElementsByTagName("support-module-type").run {
                    // Only the first support-module-type element is used. Its type children are
                    // collected in document order, skipping any without text, and an absent or
                    // empty list gives null.
                    if (this != null && length > 0) item(0) as? Element else null
                }?.getElementsByTagName("type").run {
                    if (this != null && length > 0) {
                        ArrayList<String>(length).apply {
                            repeat(length) {
                                item(it).firstChild?.nodeValue?.let {
                                    if (!it.isNullOrEmpty()) add(it)
                                }
                            }
                        }
                    } else null
                }
            }

    companion object {
        @Volatile
        private var isRfidAvailable: Boolean? = null
    }
}
