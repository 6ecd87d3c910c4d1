/*
 * Groups what one order line needs as a single immutable value: product variant, unit of measure,
 * tax and packaging id pairs, price, applied tax ids and the order line.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.OrderLine
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure

data class SoLineData(
    val productVariant: ProductVariant,
    val measure: UnitOfMeasure,
    val taxes: List<ErpIdPair>,
    val productPackagings: List<ErpIdPair>?,
    val price: Float,
    val appliedTaxId: List<Long>?,
    val orderLine: OrderLine,
)
