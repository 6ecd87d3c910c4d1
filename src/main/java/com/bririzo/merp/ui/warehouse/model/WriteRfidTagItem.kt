/*
 * Pairs an RfidTagItemState with an optional new serial that defaults to null.
 */
package com.bririzo.merp.ui.warehouse.model

data class WriteRfidTagItem(
    val rfidTagItemState: RfidTagItemState,
    val newSerial: String? = null
)
