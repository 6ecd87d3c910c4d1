/*
 * Turns the address and prefix length of every link address on each network the connectivity
 * manager lists into a subnet.
 */
package com.bririzo.merp.localnetwork

import android.net.ConnectivityManager

internal class DefaultDeviceSubnetsProvider(
    private val connectivityManager: ConnectivityManager,
) : DeviceSubnetsProvider {

    /**
     * A network whose link properties are null adds no subnets, so the result may be empty.
     */
    override fun deviceSubnets(): List<Subnet> = connectivityManager.allNetworks
        .flatMap { connectivityManager.getLinkProperties(it)?.linkAddresses ?: emptyList() }
        .map { Subnet(it.address, it.prefixLength) }
}
