/*
 * Builds Newland UHF RFID handlers around the connection passed in. Handlers from one provider
 * share that connection, and every provider from withSharedConnection uses the single connection
 * held by the companion. A caller can also supply a separate connection through the constructor.
 */
package com.bririzo.merp.ui.rfid.provider.impl

import android.content.Context
import com.bririzo.merp.ui.rfid.handler.RfidHandler
import com.bririzo.merp.ui.rfid.handler.RfidListener
import com.bririzo.merp.ui.rfid.handler.impl.newland.NewlandRfidHandler
import com.bririzo.merp.ui.rfid.handler.impl.newland.NewlandUhfManagerConnection
import com.bririzo.merp.ui.rfid.provider.RfidHandlerProvider

/**
 * Provider for Newland devices with UHF RFID.
 */
class NewlandRfidHandlerProvider(
    private val connection: NewlandUhfManagerConnection
) : RfidHandlerProvider {

    companion object {
        /**
         * One instance per process, created when the companion is first used.
         */
        private val sharedConnection = NewlandUhfManagerConnection()

        /**
         * Create a provider using the shared connection instance.
         */
        fun withSharedConnection(): NewlandRfidHandlerProvider {
            return NewlandRfidHandlerProvider(sharedConnection)
        }
    }

    /**
     * No runtime permissions are asked for before create.
     */
    override fun requiredPermissions(): List<String> = emptyList()

    override fun create(context: Context, listener: RfidListener): RfidHandler {
        // Passes the application context so the handler does not keep the caller's own context.
        return NewlandRfidHandler(
            context = context.applicationContext,
            listener = listener,
            connection = connection
        )
    }
}
