/*
 * Builds everything a warehouse screen needs to add one product as a line of a sale or purchase
 * order, and streams it as UI state. invoke emits Loading, then starts parallel requests for
 * taxes, packagings, the product, an onchange simulation of a new line, reserved stock and the
 * unit of measure. It joins their results into one SoLineData. When any piece yields no value, the
 * whole result becomes UiState.Error. The unit-of-measure request waits on the product request,
 * because it reads the product's unit reference.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig
import com.bririzo.merp.ui.warehouse.model.Order
import com.bririzo.merp.ui.warehouse.model.OrderLine
import com.bririzo.merp.ui.warehouse.model.PurchaseOrderLine
import com.bririzo.merp.ui.warehouse.model.SaleOrderLine
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.ui.warehouse.repositories.SaleOrderRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.text.SimpleDateFormat
import java.util.Locale

internal class GetSoLineDataUseCase(
    private val infoRepository: InfoRepository,
    private val saleOrderRepository: SaleOrderRepository,
) {
    /**
     * The flow emits Loading first, then exactly one final state: Success or Error.
     */
    operator fun invoke(productId: ErpId, order: Order): Flow<UiState<SoLineData>> = flow {
        emit(UiState.Loading)

        // coroutineScope waits for all of its async children before it returns, so an early return
        // of Try.Error still waits for the requests that are still running.
        val data = coroutineScope {
            val taxesDef = async { getTaxes(order.isSalesOrder) }
            val packagingsDef = async {
                // Packagings are fetched only on version 15 and higher and below the SaaS 18.2
                // check. In every other case an empty list stands in, and it is later stored as
                // null.
                if (ErpService.getInstance().isV15AndHigher() && !ErpService.getInstance().isVSaaS_18_2_AndHigher())
                    getPackagings(productId, order.isSalesOrder)
                else
                    Try.Success(listOf())
            }
            val productDef = async { infoRepository.getProduct(productId) }
            val onChangeDef = async { getOnChange(order, productId) }
            val reservedQtyDef = async { getReservedQuantity(productId) }
            val uomDef = async {
                // Awaiting productDef here and again further down is fine, because a Deferred
                // hands the same result to every await.
                val product = productDef.await().bind { it } ?: return@async Try.Error()
                val uomRef = product.getUnitOfMeasureForOrder(order.isSalesOrder) ?: return@async Try.Error()
                // A unit reference with no key, or a getUom call that returns null, both end as
                // Try.Error.
                saleOrderRepository.getUom(uomRef.key ?: return@async Try.Error()) ?: Try.Error()
            }

            // The onchange values are wrapped into an ErpRecord so the line model can read them.
            // If there is no value, the whole result is an error.
            val onChangeValues = onChangeDef.await().bind { it.value }?.let { ErpRecord(it) }
                ?: return@coroutineScope Try.Error()
            // The line is built inside Try.wrap. A wrap without a value ends the whole result as
            // an error.
            val soLine = Try.wrap {
                if (order.isSalesOrder)
                    SaleOrderLine(onChangeValues)
                else
                    PurchaseOrderLine(onChangeValues)
            }.bind { it } ?: return@coroutineScope Try.Error()
            val price = soLine.priceUnit
            val taxIds = getTaxIds(soLine)

            val product = productDef.await().bind { it } ?: return@coroutineScope Try.Error()
            val reservedQty = reservedQtyDef.await().bind { it } ?: return@coroutineScope Try.Error()
            // This changes the fetched product in place. For example, 10 available with quants
            // reserving 2 and 1.5 gives 6.5.
            product.availableQty = product.getQTYAvailable() - reservedQty

            val taxes = taxesDef.await().bind { it } ?: return@coroutineScope Try.Error()
            val packagings = packagingsDef.await().bind { it } ?: return@coroutineScope Try.Error()
            val uom = uomDef.await().bind { it } ?: return@coroutineScope Try.Error()

            val data = Try.wrap {
                SoLineData(
                    productVariant = product,
                    measure = uom,
                    taxes = taxes,
                    productPackagings = packagings.takeIf { it.isNotEmpty() },
                    price = price,
                    appliedTaxId = taxIds,
                    orderLine = soLine,
                )
            }.bind { it } ?: return@coroutineScope Try.Error()

            return@coroutineScope Try.Success(data)
        }
        // Maps the Try result onto the UI state. The error state carries no detail.
        emit(
            if (data is Try.Success) {
                UiState.Success(data.value)
            } else {
                UiState.Error
            }
        )
    }

    /**
     * Reads the line's tax field in one of two formats. On v17, each entry must be a three-element
     * list whose third element is a map with a Long "id", e.g. [a, b, {"id": 7}] gives 7.
     * Otherwise, each entry needs a Long at index 1, e.g. [4, 12] gives 12. Entries that do not
     * match are skipped. If the field is not a list, the method returns null.
     */
    private fun getTaxIds(soLine: OrderLine): List<Long>? = (soLine.get(soLine.taxField) as? List<*>)?.let { ta ->
        ArrayList<Long>().apply {
            if (ErpService.getInstance().isV17) {
                ta.filterNotNull()
                    .forEach {
                        val data = ((it as? List<*>)?.takeIf { it.size == 3 }?.get(2) as? Map<*, *>)
                        val id = data?.get("id") as? Long
                        if (id != null)
                            add(
                                id
                            )
                    }
            } else {
                ta.filterNotNull()
                    .forEach { if (it is List<*> && it.size > 1 && it[1] is Long) add(it[1] as Long) }
            }
        }
    }

    private suspend fun getOnChange(
        order: Order,
        productId: ErpId,
    ): Try<ErpOnChangeResult> {
        // Order header values are sent as the line's order_id. A field is added only when the
        // order has it.
        val orderValues = buildMap<String, Any> {
            order.customer?.key?.let { put("partner_id", it.longValue()) }
            order.createDate?.let {
                // The order date is formatted with the device's default locale.
                put("date_order", SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()
                ).format(it))
            }
            // The pricelist and payment term are sent only for sale orders.
            if (order.isSalesOrder) {
                order.priceList?.key?.let { put("pricelist_id", it.longValue()) }
                order.getIdFromIdPair("payment_term_id")?.let { put("payment_term_id", it) }
            }
            ErpService.getInstance().getSession()?.let {
                put("company_id", it.companyId)
            }
        }
        val taxField =
            if (order.isSalesOrder) OrderLine.getTaxIdSOField() else OrderLine.getTaxIdPOField()

        // This is the seed record for the onchange: the product is set, the prices are zero and
        // the tax field is an empty list.
        val values = ErpRecord()
        values.put("product_id", productId)
        values.put("price_subtotal", 0)
        values.put("price_unit", 0)
        values.put("order_id", orderValues)
        values.put("name", true)
        values.put(taxField, emptyList<Any>())

        // Each requested field in the spec maps to this placeholder value. It is an empty object
        // on v17 and the string "1" otherwise.
        val basePrValue = if (ErpService.getInstance().isV17) Any() else "1"
        val fieldToSpecNames = buildMap {
            put("product_id", basePrValue)
            put("price_unit", basePrValue)
            put("name", basePrValue)
            put("discount", basePrValue)
            put(taxField, basePrValue)
            put(OrderLine.getProductUomField(order.isSalesOrder), basePrValue)
            // Packaging fields are requested only on v15 and higher, and only when the line model
            // actually has them.
            if (ErpService.getInstance().isV15AndHigher()) {
                val line = order.getLineModel()
                val packagingField = OrderLine.getPackagingField(order.isSalesOrder)
                val packagingQtyField = OrderLine.getPackagingQtyField()
                if (FieldsProvider.getInstance().isContainsField(line, packagingField))
                    put(packagingField, basePrValue)
                if (FieldsProvider.getInstance().isContainsField(line, packagingQtyField))
                    put(packagingQtyField, basePrValue)
            }
        }

        // The onchange is triggered by product_id, against the sale line model or the purchase
        // line model.
        return if (order.isSalesOrder) {
            saleOrderRepository.getOnChangeResultSaleOrderLine(values, "product_id", fieldToSpecNames)
        } else {
            saleOrderRepository.getOnChangeResultPurchaseOrderLine(values, "product_id", fieldToSpecNames)
        }
    }

    /**
     * Lists taxes whose use matches the order type and whose company_id equals a fixed value.
     */
    private suspend fun getTaxes(isSaleOrder: Boolean): Try<List<ErpIdPair>> {
        return saleOrderRepository.getAccountTaxPairs(
            listOf(
                OEDomain.eq("type_tax_use", if (isSaleOrder) "sale" else "purchase"),
                OEDomain.eq("company_id", 1)
            )
        )
    }

    private suspend fun getPackagings(productId: ErpId, isSaleOrder: Boolean): Try<List<ErpIdPair>> {
        // Restricts the packagings to the product and to those flagged for sales or for purchase,
        // depending on the order type.
        val domain = buildList {
            add(OEDomain.eq("product_id", productId))
            if (isSaleOrder) {
                add(OEDomain.eq("sales", true))
            } else {
                add(OEDomain.eq("purchase", true))
            }
        }
        return saleOrderRepository.getProductPackagingPairs(domain)
    }

    private suspend fun getReservedQuantity(productId: ErpId): Try<Float> {
        // Loads every quant of the product in the configured location type, with no paging, and
        // fetches only reserved_quantity.
        val quants = infoRepository.getQuants(
            listOf(
                OEDomain.eq("product_id", productId),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
            ),
            ErpPageController.unlimitedUnsorted(),
            setOf("reserved_quantity")
        ).bind { it } ?: return Try.Error()
        // Sums the reserved quantities. With no quants, the sum is 0.
        return Try.wrap { quants.map { it.reservedQuantity }.sum() }
    }
}
