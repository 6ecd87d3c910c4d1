/*
 * Row model for the pallet transfer list; the adapter diffs rows by id and shows the other fields
 * as text.
 */
package com.bririzo.merp.ui.warehouse.adapters

import com.bririzo.merp.remote.dto.response.model.ErpId

data class PalletTransferItem(
    val id: ErpId,
    val transferName: String,
    val palletName: String?,
    val sourceLocation: String?,
    val destinationLocation: String?
)
