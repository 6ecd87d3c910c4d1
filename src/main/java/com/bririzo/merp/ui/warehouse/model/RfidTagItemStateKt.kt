/*
 * Exposes product and lot IDs from a resolved tag state, returning null while loading or after an
 * error.
 */
@file:JvmName("RfidTagItemStateKt")

package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpId

val RfidTagItemState.productId: ErpId?
    get() = if (this is RfidTagItemState.Success) this.rfidTagItem.productId else null

val RfidTagItemState.lotId: ErpId?
    get() = if (this is RfidTagItemState.Success) this.rfidTagItem.lotId else null
