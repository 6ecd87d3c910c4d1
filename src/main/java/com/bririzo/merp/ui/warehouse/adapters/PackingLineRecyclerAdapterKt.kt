/*
 * Picks the first card that fits qty; with allowOverflow, falls back to the first
 * non-serial-tracked card, otherwise null.
 */
package com.bririzo.merp.ui.warehouse.adapters

fun Iterable<PackingLineItem.PackingLineCard>.lineToIncrement(
    qty: Float,
    allowOverflow: Boolean
): PackingLineItem.PackingLineCard? {
    firstOrNull { it.fits(qty) }?.let { return it }
    if (allowOverflow) {
        return firstOrNull { !it.packOperation.isSerialTracking }
    }
    return null
}
