package com.bririzo.merp.ui.warehouse.teammode.ui

/**
 * At most one unit. For example, available 1 and requested 0 blocks the split, while available 2
 * never does.
 */
private const val SINGLE_UNIT = 1f

/**
 * Whether the Enter-quantity helper's "process remaining qty later" split is blocked for this
 * line: during a live session, on a serial line holding at most a single unit, when less than
 * the available quantity is requested.
 */
internal fun blocksSerialSplit(
    sessionActive: Boolean,
    isSerialLine: Boolean,
    requestedQty: Float,
    availableQty: Float,
): Boolean = sessionActive && isSerialLine && availableQty <= SINGLE_UNIT && requestedQty < availableQty
