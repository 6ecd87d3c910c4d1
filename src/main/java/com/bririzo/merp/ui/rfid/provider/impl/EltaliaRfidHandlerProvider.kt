/*
 * Builds Eltalia RFID handlers that all use the connection given to the constructor, so every
 * handler made by one provider shares it. The companion holds one connection for the whole
 * process, and every provider made by withSharedConnection reuses it, while the public constructor
 * lets a caller supply its own.
 */
package com.bririzo.merp.ui.rfid.provider.impl

import android.content.Context
import com.bririzo.merp.ui.rfid.handler.RfidHandler
import com.bririzo.merp.ui.rfid.handler.RfidListener
import com.bririzo.merp.ui.rfid.handler.impl.eltalia.EltaliaRfidConnection
import com.bririzo.merp.ui.rfid.handler.impl.eltalia.EltaliaRfidHandler
import com.bririzo.merp.ui.rfid.provider.RfidHandlerProvider

/**
 * Provider for Eltalia RFID scanners.
 */
class EltaliaRfidHandlerProvider(
    private val connection: EltaliaRfidConnection
) : RfidHandlerProvider {

    companion object {
        /**
         * Created when the companion is first used and kept for the life of the process.
         */
        private val sharedConnection = EltaliaRfidConnection()

        /**
         * Create a provider using the shared connection instance.
         */
        fun withSharedConnection(): EltaliaRfidHandlerProvider {
            return EltaliaRfidHandlerProvider(sharedConnection)
        }
    }

    /**
     * Nothing needs granting at runtime before a handler is created.
     */
    override fun requiredPermissions(): List<String> = emptyList()

    override fun create(context: Context, listener: RfidListener): RfidHandler {
        // The handler gets the application context, not the caller's context, which may be an
        // activity.
        return EltaliaRfidHandler(
            context = context.applicationContext,
            listener = listener,
            connection = connection
        )
    }
}
