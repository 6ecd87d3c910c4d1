package com.bririzo.merp.ui.rfid.handler

import java.security.SecureRandom
import kotlin.random.Random
import kotlin.random.asKotlinRandom

/**
 * Keeps only the low 32 bits of a Long, e.g. -1 becomes 0xFFFFFFFF.
 */
private const val UINT32_MASK = 0xFFFFFFFFL

/**
 * Resolves the kill password to use for a tag and ensures the tag has a non-zero kill password.
 *
 * [RfidTagAccess.readKillPassword] returns the current kill password; if that is 0 we set one on the tag first.
 */
class KillPasswordResolver(
    private val random: Random = SecureRandom().asKotlinRandom(),
) {

    /**
     * The non-zero kill password for the tag, or `null` if it could not be read or programmed.
     */
    suspend fun resolve(access: RfidTagAccess): Long? {
        val current = access.readKillPassword() ?: return null
        // A zero kill password counts as unset, so a random one is programmed instead.
        if (current != 0L) return current

        val generated = generateKillPassword()
        // Returns null on a failed write, so callers never get a password the tag lacks.
        return if (access.writeKillPassword(generated)) generated else null
    }

    private fun generateKillPassword(): Long {
        // Kill password is a 32-bit word value — generate a non-zero value in [1, 2^32 - 1]
        var value: Long
        do {
            value = random.nextLong() and UINT32_MASK
        } while (value == 0L)
        return value
    }
}
