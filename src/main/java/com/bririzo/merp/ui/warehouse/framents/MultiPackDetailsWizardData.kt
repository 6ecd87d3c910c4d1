/*
 * Holds one package's details for the multi-pack details step; only id, weight and carrier type
 * must be given.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.remote.dto.response.model.ErpIdPair

data class MultiPackDetailsWizardData(
    val packageId: Long,
    val packageName: String? = null,
    val packageTypeId: ErpIdPair? = null,
    val shippingWeight: Double,
    val weightUomName: String? = null,
    val packageCarrierType: String,
) {
}
