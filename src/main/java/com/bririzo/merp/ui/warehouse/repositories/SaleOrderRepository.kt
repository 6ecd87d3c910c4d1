/*
 * Declares suspend lookups for editing order lines, each returning a Try. It fetches a unit of
 * measure, runs onchange for sale or purchase order lines, and lists id pairs for product
 * packagings and account taxes filtered by a domain.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure

interface SaleOrderRepository {
  /**
   * By default, fields is the set UnitOfMeasure builds from its own field list, so callers only
   * pass fields to change what is fetched.
   */
  suspend fun getUom(
    id: ErpId,
    fields: Set<String> = UnitOfMeasure.fields(UnitOfMeasure.getFields())
  ): Try<UnitOfMeasure>

  suspend fun getOnChangeResultSaleOrderLine(
    values: ErpRecord,
    fieldName: String,
    fieldOnChange: Map<String, Any?>
  ): Try<ErpOnChangeResult>

  suspend fun getOnChangeResultPurchaseOrderLine(
    values: ErpRecord,
    fieldName: String,
    fieldOnChange: Map<String, Any?>
  ): Try<ErpOnChangeResult>

  suspend fun getProductPackagingPairs(domain: List<Array<Any>>): Try<List<ErpIdPair>>

  suspend fun getAccountTaxPairs(domain: List<Array<Any>>): Try<List<ErpIdPair>>
}
