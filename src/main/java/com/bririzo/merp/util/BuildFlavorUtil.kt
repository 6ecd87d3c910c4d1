@file:JvmName("BuildFlavorUtil")

package com.bririzo.merp.util

// This build belongs to none of the customer flavors.

fun isScaleway() = false

/**
 * Each check returns a fixed false, so no flavor-specific branch is taken.
 */
fun isVipstore() = false

fun isKooijmans() = false

fun isDropp() = false

fun isIntervlag() = false

fun isSantkam() = false

fun isAmtech() = false

fun isFreshfoods() = false

fun isSunday() = false
