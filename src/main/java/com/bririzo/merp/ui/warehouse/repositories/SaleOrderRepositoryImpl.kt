/*
 * Serves warehouse order screens with ERP lookups: packaging and tax name-search pairs,
 * unit-of-measure records, and onchange results for sale and purchase order lines. Packaging, tax
 * and unit lookups first check SaleOrdersCacheService, keyed by the domain or the id. On a miss
 * they send a request through the lazily created DataService, await the deferred reply on the IO
 * dispatcher, and cache only successful results. Onchange calls skip the cache and pass the
 * session user context from ErpService.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.domain.OEDomainWrapper
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.CallOnChangeRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.remote.requests.NameSearchRequest
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.remote.cache.SaleOrdersCacheService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaleOrderRepositoryImpl : SaleOrderRepository {

  /**
   * Created on first use and shared by every method of this instance.
   */
  private val dataService: DataService by lazy {
    DataService()
  }

  override suspend fun getProductPackagingPairs(domain: List<Array<Any>>): Try<List<ErpIdPair>> {

    val wrapper = OEDomainWrapper(domain)
    val cached = SaleOrdersCacheService.getPackagings(wrapper)

    // An empty cached list counts as a miss, so a domain whose search really returns nothing is
    // requested again on each call.
    if (cached.isNotEmpty()) {
      return Try.Success(cached)
    }

    val request = NameSearchRequest(model = "product.packaging", domain = domain)
    val deferred = dataService.nameSearchAsync(request)

    val result = withContext(Dispatchers.IO) {
      val records = deferred.await()
      // Failures are returned but not cached, so the next call with the same domain retries the
      // request.
      if (records is Try.Success) {
        // Store resolve results
        SaleOrdersCacheService.cachePackagings(wrapper, records.value)
      }
      records
    }

    return result
  }

  override suspend fun getAccountTaxPairs(domain: List<Array<Any>>): Try<List<ErpIdPair>> {

    val wrapper = OEDomainWrapper(domain)
    val cached = SaleOrdersCacheService.getTaxes(wrapper)

    if (cached.isNotEmpty()) {
      return Try.Success(cached)
    }

    val request = NameSearchRequest(model = "account.tax", domain = domain)
    val deferred = dataService.nameSearchAsync(request)

    val result = withContext(Dispatchers.IO) {
      val records = deferred.await()
      if (records is Try.Success) {
        // Store resolve results
        SaleOrdersCacheService.cacheTaxes(wrapper, records.value)
      }
      records
    }

    return result
  }

  override suspend fun getUom(id: ErpId, fields: Set<String>): Try<UnitOfMeasure> {

    // Only requested fields that also appear in UnitOfMeasure's own field list are checked or
    // loaded; if just one of two requested fields is in that list, only that one is used.
    val fieldsToLook = fields.intersect(UnitOfMeasure.fields(UnitOfMeasure.getFields()))
    val uom = SaleOrdersCacheService.getUom(id)

    // A cached unit is reused only when it already holds every wanted field; a null key set counts
    // as holding none and forces a reload.
    if ((uom != null) && fieldsToLook.all { (uom.keys() ?: emptySet()).contains(it) }) {
      return Try.Success(uom)
    }

    val request = LoadModelDataRequest(model = UnitOfMeasure.getModel(), listOf(id), fields = fieldsToLook)
    val deferred = dataService.loadModelDataAsync(request)

    val result = withContext(Dispatchers.IO) {
      // Builds the unit from the first loaded record; an empty result or a failing constructor
      // becomes a Try failure through ofCatching instead of escaping as an exception.
      val loaded = deferred.await().compose { Try.ofCatching { UnitOfMeasure(it.first()) } }
      if (loaded is Try.Success) {
        // Store resolve result
        SaleOrdersCacheService.cacheUom(loaded.value)
      }
      loaded
    }

    return result
  }

  override suspend fun getOnChangeResultSaleOrderLine(
    values: ErpRecord,
    fieldName: String,
    fieldOnChange: Map<String, Any?>
  ): Try<ErpOnChangeResult> {
    // fieldName is wrapped in a one-element list, so each call reports exactly one changed field.
    val onChangeRequest = CallOnChangeRequest(
      model = "sale.order.line",
      values = values,
      fieldName = listOf(fieldName),
      fieldOnChange = fieldOnChange,
      context = ErpService.getInstance().session.userContext,
    )
    val deferred = dataService.callOnChangeAsync(onChangeRequest)

    return withContext(Dispatchers.IO) {
      deferred.await()
    }
  }

  /**
   * Mirrors the sale line call but targets the purchase order line model; as there, results are
   * never cached.
   */
  override suspend fun getOnChangeResultPurchaseOrderLine(
    values: ErpRecord,
    fieldName: String,
    fieldOnChange: Map<String, Any?>
  ): Try<ErpOnChangeResult> {
    val onChangeRequest = CallOnChangeRequest(
      model = "purchase.order.line",
      values = values,
      fieldName = listOf(fieldName),
      fieldOnChange = fieldOnChange,
      context = ErpService.getInstance().session.userContext,
    )
    val deferred = dataService.callOnChangeAsync(onChangeRequest)

    return withContext(Dispatchers.IO) {
      deferred.await()
    }
  }
}
