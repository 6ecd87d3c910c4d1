/*
 * Returns true when it consumed a back press, false otherwise.
 */
package com.bririzo.merp.ui.util

fun interface BackPressHandler {
    fun handle(): Boolean
}
