package com.bririzo.merp.ui.warehouse.teammode.ui

/**
 * Whether the Enter-quantity dialog asks "How to process less qty?": only for a visible quantity
 * field, and never while a Team Mode session is live.
 */
internal fun asksHowToProcessLessQty(sessionActive: Boolean, moveLineVisible: Boolean): Boolean =
    moveLineVisible && !sessionActive
