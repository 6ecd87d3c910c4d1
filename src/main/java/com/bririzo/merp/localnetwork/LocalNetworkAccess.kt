package com.bririzo.merp.localnetwork

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrNull

import java.net.InetAddress
import java.net.URL
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decides whether local-network access is available and whether the runtime
 * permission must be requested for a given server URL. A Context-bound instance is
 * obtained via [create].
 *
 * From SDK [ANDROID_17_SDK_INT] on, local-network access must be granted at runtime.
 * The server is treated as local if its host is an mDNS name, or if any address the
 * host resolves to ([addressResolver]) is in a private or link-local range or
 * contained in a subnet the device is directly attached to.
 */
class LocalNetworkAccess @VisibleForTesting constructor(
    private val sdkInt: Int,
    private val isPermissionGranted: () -> Boolean,
    private val addressResolver: (String) -> Array<InetAddress> = InetAddress::getAllByName,
    private val deviceSubnetsProvider: DeviceSubnetsProvider,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    /** Whether local-network access is currently satisfied. */
    fun hasAccess(): Boolean = sdkInt < ANDROID_17_SDK_INT || isPermissionGranted()

    /** Whether the runtime permission must be requested for [serverUrl]. */
    suspend fun isPermissionRequired(serverUrl: String): Boolean =
        !hasAccess() && isLocal(serverUrl)

    /**
     * Runs on ioDispatcher because the default resolver, InetAddress.getAllByName, blocks on DNS
     * lookups.
     */
    private suspend fun isLocal(serverUrl: String): Boolean = withContext(ioDispatcher) {
        // A URL that cannot be parsed counts as not local, so no permission request follows.
        val host = Try { URL(serverUrl).host }.getOrNull() ?: return@withContext false
        // Decided by name alone with no lookup, since such names resolve only through multicast
        // DNS.
        if (host.isMdnsHost()) true
        else {
            // Subnets are read once per call and reused for every resolved address.
            val deviceSubnets = deviceSubnetsProvider.deviceSubnets()
            // One local address is enough. An unresolvable host yields no addresses and counts as
            // not local.
            addressesOf(host).any { it.isLocalNetwork(deviceSubnets) }
        }
    }

    // Resolution failures yield no addresses; cancellation is propagated.
    private fun addressesOf(host: String): Array<InetAddress> = try {
        addressResolver(host)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        emptyArray()
    }

    companion object {

        /** The runtime permission gating local-network access. */
        const val PERMISSION = "android.permission.ACCESS_LOCAL_NETWORK"

        /** First SDK where the permission is enforced / requires an explicit grant. */
        private const val ANDROID_17_SDK_INT = 37

        /**
         * Creates a Context-bound instance: the grant is read via
         * [ContextCompat.checkSelfPermission] and the device subnets via
         * [DeviceSubnetsProvider].
         */
        fun create(context: Context): LocalNetworkAccess {
            // The stored lambda keeps only the application context, not a shorter-lived context
            // passed in.
            val applicationContext = context.applicationContext
            // addressResolver and ioDispatcher keep their defaults: system DNS resolution and
            // Dispatchers.IO.
            return LocalNetworkAccess(
                sdkInt = Build.VERSION.SDK_INT,
                isPermissionGranted = {
                    ContextCompat.checkSelfPermission(
                        applicationContext,
                        PERMISSION,
                    ) == PackageManager.PERMISSION_GRANTED
                },
                deviceSubnetsProvider = DeviceSubnetsProvider.create(applicationContext),
            )
        }
    }
}
