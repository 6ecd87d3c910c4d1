package com.bririzo.merp.localnetwork

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/** Suffix of domain names that resolve only through multicast DNS on the local network. */
private const val MDNS_SUFFIX = ".local"

/**
 * The suffix includes the dot, so "printer.LOCAL" matches but a bare "local" does not.
 */
fun String.isMdnsHost(): Boolean = endsWith(MDNS_SUFFIX, ignoreCase = true)

/**
 * Whether this address is on the local network, either by its own nature — RFC 1918
 * (10/8, 172.16/12, 192.168/16), CGNAT (100.64/10), IPv6 ULA, or link-local — or by
 * falling inside one of the [deviceSubnets] the device is directly attached to.
 * Subnets with a zero prefix length are ignored. Loopback is not included.
 */
fun InetAddress.isLocalNetwork(deviceSubnets: List<Subnet>): Boolean =
    isLocalNetwork() || deviceSubnets.any { it.prefixLength > 0 && it.contains(this) }

fun InetAddress.isLocalNetwork(): Boolean = when (this) {
    is Inet4Address -> isSiteLocalAddress || isLinkLocalAddress || isCarrierGradeNat(this)
    is Inet6Address -> isLinkLocalAddress || isUniqueLocal(this)
    else -> false
}

private fun isCarrierGradeNat(address: Inet4Address): Boolean =
    octet(address, 0) == CGNAT_FIRST_OCTET && octet(address, 1) in CGNAT_SECOND_OCTET_RANGE

/**
 * fc00::/7 covers exactly the first bytes 0xFC and 0xFD.
 */
private fun isUniqueLocal(address: Inet6Address): Boolean =
    octet(address, 0) in UNIQUE_LOCAL_FIRST_OCTET_RANGE

/**
 * Masks the signed byte to 0..255, e.g. byte -64 becomes 192.
 */
private fun octet(address: InetAddress, index: Int): Int =
    address.address[index].toInt() and UNSIGNED_BYTE_MASK

private const val CGNAT_FIRST_OCTET = 100

private val CGNAT_SECOND_OCTET_RANGE = 64..127

private val UNIQUE_LOCAL_FIRST_OCTET_RANGE = 0xFC..0xFD

private const val UNSIGNED_BYTE_MASK = 0xFF
