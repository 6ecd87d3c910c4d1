/*
 * Carries one product's id, name, tracking flag, barcodes and lot names as a Serializable value.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpId
import java.io.Serializable

data class WriteRfidProductData(
    val productId: ErpId,
    val productName: String,
    val tracking: Boolean,
    val barcodes: List<String>,
    val lotNames: Set<String>
) : Serializable
