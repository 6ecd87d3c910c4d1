package com.bririzo.merp.util

import kotlin.jvm.JvmStatic

/**
 * Determines the method to be used for printing shipping labels based on the installed module version.
 */
object DirectPrintVersion {

    const val METHOD_PRINT_LAST_SHIPPING_LABEL = "print_last_shipping_label"
    const val METHOD_PRINT_LAST_SHIPPING_LABELS = "print_last_shipping_labels"

    /**
     * The first two dot-separated segments are skipped, e.g. "16.0.2.7.1" gives [2, 7, 1].
     */
    private const val MODULE_PART_INDEX = 2

    private const val DEFAULT_LABELS_SINCE_MAJOR = 2
    private const val DEFAULT_LABELS_SINCE_MINOR = 8
    private const val DEFAULT_LABELS_SINCE_PATCH = 0

    private const val SHIPPING_LABELS_SINCE_MAJOR = 2
    private const val SHIPPING_LABELS_SINCE_MINOR = 7
    private const val SHIPPING_LABELS_SINCE_PATCH = 1

    private val DEFAULT_LABELS_SINCE = listOf(
        DEFAULT_LABELS_SINCE_MAJOR,
        DEFAULT_LABELS_SINCE_MINOR,
        DEFAULT_LABELS_SINCE_PATCH
    )

    private val SHIPPING_LABELS_SINCE = listOf(
        SHIPPING_LABELS_SINCE_MAJOR,
        SHIPPING_LABELS_SINCE_MINOR,
        SHIPPING_LABELS_SINCE_PATCH
    )

    /**
     * Returns true if company default labels should be used (version >= 2.8.0).
     */
    @JvmStatic
    fun usesCompanyDefaultLabels(installedVersion: String?): Boolean {
        // An unparseable version never enables company default labels.
        val version = parseModuleVersion(installedVersion) ?: return false
        return compare(version, DEFAULT_LABELS_SINCE) >= 0
    }

    /**
     * Selects the shipping label method to use for a server call.
     *
     * The method is resolved from the installed version (>= 2.7.1 uses the plural method);
     * when the version cannot be determined, [isOdooV16AndHigher] is used as a fallback.
     */
    @JvmStatic
    fun shippingLabelMethod(installedVersion: String?, isOdooV16AndHigher: Boolean): String {
        val version = parseModuleVersion(installedVersion)

        val useLabels = if (version != null) {
            compare(version, SHIPPING_LABELS_SINCE) >= 0
        } else {
            // The Odoo flag decides only when the version can't be parsed.
            isOdooV16AndHigher
        }

        return if (useLabels) METHOD_PRINT_LAST_SHIPPING_LABELS else METHOD_PRINT_LAST_SHIPPING_LABEL
    }

    /**
     * Extracts the release version from a module version string (third segment onwards).
     *
     * Returns null when the given string can't be parsed (blank, not enough parts or non-numeric release segments)
     */
    private fun parseModuleVersion(installedVersion: String?): List<Int>? {
        if (installedVersion.isNullOrBlank()) return null

        val parts = installedVersion.trim().split(".")
        // At least three segments are needed, so "16.0" gives null.
        if (parts.size <= MODULE_PART_INDEX) return null

        return parts.drop(MODULE_PART_INDEX)
            .map { it.toIntOrNull() ?: return null }
    }

    /**
     * Compares two versions as numeric lists. Missing parts compare as zero,
     * so [2, 8] and [2, 8, 0] are equal.
     *
     * @return negative if [version] < [other], zero if equal, positive if [version] > [other].
     */
    private fun compare(version: List<Int>, other: List<Int>): Int {
        // Shorter lists are padded with zeros, e.g. [2, 7] against [2, 7, 1] compares 0 with 1 and
        // returns negative.
        val size = maxOf(version.size, other.size)
        for (i in 0 until size) {
            val a = version.getOrElse(i) { 0 }
            val b = other.getOrElse(i) { 0 }
            if (a != b) return a.compareTo(b)
        }
        return 0
    }
}
