package com.bririzo.merp.localnetwork

import android.content.Context
import android.net.ConnectivityManager

import androidx.core.content.ContextCompat

/**
 * Enumerates the subnets the device is directly attached to across **all connected
 * networks**.
 *
 * Used to classify a server address as on the local network when it falls inside
 * one of the subnets the device actually holds.
 */
interface DeviceSubnetsProvider {

    /**
     * May be empty. Then only the fixed address ranges can mark a host as local.
     */
    fun deviceSubnets(): List<Subnet>

    companion object {

        // Returns no subnets, so without the connectivity service only the fixed private, CGNAT,
        // ULA and link-local ranges are used.
        private val NO_OP = object : DeviceSubnetsProvider {
            override fun deviceSubnets(): List<Subnet> = emptyList()
        }

        /**
         * Provider backed by [ConnectivityManager], or a no-op provider when the system
         * connectivity service is unavailable.
         */
        fun create(context: Context): DeviceSubnetsProvider =
            ContextCompat.getSystemService(context, ConnectivityManager::class.java)
                ?.let { DefaultDeviceSubnetsProvider(it) } ?: NO_OP
    }
}
