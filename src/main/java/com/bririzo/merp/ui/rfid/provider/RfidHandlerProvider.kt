/*
 * Contract for building an RFID handler and listing the permissions it needs.
 */
package com.bririzo.merp.ui.rfid.provider

import android.content.Context
import com.bririzo.merp.ui.rfid.handler.RfidHandler
import com.bririzo.merp.ui.rfid.handler.RfidListener

interface RfidHandlerProvider {
    fun requiredPermissions(): List<String>
    fun create(context: Context, listener: RfidListener): RfidHandler
}
