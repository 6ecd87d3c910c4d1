package com.bririzo.merp.util

import java.util.Locale

/**
 * Byte counts as text for the user, e.g. 1536 gives "1.5 KB".
 */
object FileSizeFormatter {

    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

    fun formatFileSize(bytes: Long): String {
        var size = bytes.toDouble()
        var unit = 0
        while (size >= 1024 && unit < UNITS.size - 1) {
            size /= 1024
            unit++
        }
        return if (unit == 0) "$bytes B" else String.format(Locale.getDefault(), "%.1f %s", size, UNITS[unit])
    }
}
