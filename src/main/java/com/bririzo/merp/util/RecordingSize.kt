/*
 * Holds a recording's pixel width and height plus screen density in dpi.
 */
package com.bririzo.merp.util

data class RecordingSize(val width: Int, val height: Int, val densityDpi: Int)
