/*
 * Converts a PalletTransfer into a list row, returning null when id is missing or name is null or
 * empty; locations contribute their value.
 */
package com.bririzo.merp.ui.warehouse.adapters

import com.bririzo.merp.ui.warehouse.model.PalletTransfer

fun PalletTransfer.toPalletTransferItem(): PalletTransferItem? {
    return PalletTransferItem(
        id ?: return null,
        name?.takeUnless { it.isEmpty() } ?: return null,
        palletName,
        sourceLocation?.value,
        destinationLocation?.value
    )
}
