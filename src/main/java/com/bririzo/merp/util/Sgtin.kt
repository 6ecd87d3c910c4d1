package com.bririzo.merp.util

import java.io.Serializable

/**
 * GS1 Serialized Global Trade Item Number (SGTIN) representation.
 */
data class Sgtin(
    val gtin: String, // 14 digit GTIN (indicator digit + 13 digit GTIN)
    val serial: String // Variable Length Alphanumeric string
) : Serializable
