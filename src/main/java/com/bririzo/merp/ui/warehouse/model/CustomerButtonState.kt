/*
 * Bundles a customer, pack operation and product record with the owner and customer-field enable
 * flags.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord

data class CustomerButtonState(
    val customer: Customer?,
    val packOperation: PackOperation?,
    val productData: ErpRecord?,
    val isOwnerEnable: Boolean,
    val enableCustomerField: Boolean
)
