/*
 * Represents an IP network as an address and a prefix length, and tests whether an address is
 * inside it by comparing leading bits.
 */
package com.bririzo.merp.localnetwork

import java.net.InetAddress
import java.net.UnknownHostException

class Subnet(val address: InetAddress, val prefixLength: Int) {
    operator fun contains(other: InetAddress): Boolean {
        val n = address.address
        val o = other.address
        if (n.size != o.size) return false
        for (bit in 0 until prefixLength) {
            if (bit(n, bit) != bit(o, bit)) return false
        }
        return true
    }

    /**
     * Index 0 is the top bit of byte 0. Index 9 reads byte 1 shifted right by 6.
     */
    private fun bit(bytes: ByteArray, index: Int): Int =
        (bytes[index / 8].toInt() shr (7 - index % 8)) and 0x01

    companion object {
        @Throws(UnknownHostException::class)
        fun parse(cidr: String): Subnet {
            // Input without '/' makes split[1] throw, and a prefix that is not a number throws
            // NumberFormatException.
            val split = cidr.split('/')
            val address = InetAddress.getByName(split[0]) // convert to IP address
            val prefixLen = split[1].toInt() // convert to Int
            return Subnet(address, prefixLen)
        }
    }
}
