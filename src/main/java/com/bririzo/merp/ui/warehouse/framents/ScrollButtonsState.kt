/*
 * Holds whether the back and forward scroll buttons are enabled, both off by default.
 */
package com.bririzo.merp.ui.warehouse.framents

data class ScrollButtonsState(val backEnabled: Boolean = false, val forwardEnabled: Boolean = false)
