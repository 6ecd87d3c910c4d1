/*
 * Pairs a product id with a lot name as one value-equal key.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId

private data class LotKey(
    val productId: ErpId,
    val name: String
)
