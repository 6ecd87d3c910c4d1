package com.bririzo.merp.util

import java.security.MessageDigest

/**
 * Generates a SHA-256 based hex signature.
 * Truncated to 12 characters for compact storage.
 */
fun sha256Hex(value: String): String {
    val md = MessageDigest.getInstance("SHA-256")
    val bytes = md.digest(value.toByteArray(Charsets.UTF_8))
    // Each byte gives two hex digits, so 12 characters keep only the first 6 bytes of the digest.
    return bytes.joinToString("") { "%02x".format(it) }.take(SIGNATURE_LENGTH)
}
const val SIGNATURE_LENGTH = 12
