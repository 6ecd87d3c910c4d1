/*
 * Thrown when a date string's length doesn't match its format.
 */
package com.bririzo.merp.ui.scan.util

class InvalidDateException() : IndexOutOfBoundsException() {
    override val message: String
        get() = "Invalid date format"
}
