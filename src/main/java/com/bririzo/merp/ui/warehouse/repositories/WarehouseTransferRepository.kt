/*
 * Declares the suspend contract that warehouse transfer screens use to read and change pickings,
 * pack operations, products, lots, packages and related stock records. Every method wraps its
 * result in Try, so callers unwrap success or failure instead of catching exceptions. Reads take
 * either a picking id with a list of ids or an untyped domain, and several take an optional field
 * set that defaults to the matching model's field list. Updates take an id plus an ErpRecord of
 * changed values and return a Boolean.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.ContainerType
import com.bririzo.merp.ui.warehouse.model.Customer
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure

interface WarehouseTransferRepository {
    /**
     * Default arguments here are evaluated on each call that omits them, and overriding
     * implementations cannot redeclare them, so changing a default changes every caller that
     * relies on it.
     */
    suspend fun getPickings(domain: Any, fields: Set<String> = StockPicking.fields(StockPicking.getFields())): Try<List<StockPicking>>
    suspend fun getPicking(pickingId: ErpId, fields: Set<String> = StockPicking.fields(StockPicking.getFields())): Try<StockPicking>
    suspend fun getCustomer(pickingId: ErpId): Try<Customer>
    suspend fun getUoms(pickingId: ErpId, ids: List<ErpId>): Try<List<UnitOfMeasure>>
    suspend fun getUom(pickingId: ErpId, id: ErpId): Try<UnitOfMeasure>
    suspend fun getUomsByDomain(pickingId: ErpId, domain: Any): Try<List<UnitOfMeasure>>
    suspend fun getProductPackaging(id: ErpId): Try<ProductPackaging>
    suspend fun getProducts(pickingId: ErpId, productIds: List<ErpId>, fields: Set<String> = ProductVariant.fields(ProductVariant.getFieldsWO())): Try<List<ProductVariant>>
    /**
     * Because pickingId comes first and has a default, a caller that leaves it out must pass id by
     * name, as in getProduct(id = x).
     */
    suspend fun getProduct(pickingId: ErpId? = null, id: ErpId, fields: Set<String> = ProductVariant.fields(ProductVariant.getFieldsWO())): Try<ProductVariant>
    suspend fun getLots(pickingId: ErpId, ids: List<ErpId>): Try<List<StockProductionLot>>
    suspend fun getLot(pickingId: ErpId, id: ErpId): Try<StockProductionLot>
    suspend fun createLot(record: ErpRecord, actionContext: Any? = null): Try<ErpId>
    suspend fun updateLot(id: ErpId, record: ErpRecord): Try<Boolean>
    suspend fun getPackOperations(pickingId: ErpId, ids: List<ErpId>): Try<List<PackOperation>>
    /**
     * Has the exact parameter list of the id-list getPackOperations above, so callers can tell the
     * two apart only by name.
     */
    suspend fun loadPackOperations(pickingId: ErpId, ids: List<ErpId>): Try<List<PackOperation>>
    suspend fun getPackOperation(id: ErpId,
                                 fields: Set<String> = PackOperation.fields(PackOperation.getFieldsWO())): Try<PackOperation>

    /**
     * A positional call with an ErpId and a List still resolves to the id-list overload, because
     * the second parameter here must be a Set.
     */
    suspend fun getPackOperations(
        domain: Any,
        fields: Set<String> = PackOperation.fields(PackOperation.getFieldsWO()),
        limit: Int = 0
    ): Try<List<PackOperation>>

    suspend fun updatePackage(id: ErpId, record: ErpRecord): Try<Boolean>
    suspend fun deletePackage(id: ErpId): Try<Boolean>
    suspend fun updatePackOperation(id: ErpId, record: ErpRecord): Try<Boolean>
    suspend fun getDefaultPackageName(): Try<String>
    /**
     * Both arguments are optional, so this can be called with none; getDefaultLotName below adds a
     * third optional ErpIdPair.
     */
    suspend fun getDefaultSerialName(picking: StockPicking? = null,
                                     productId: ErpId? = null): Try<String>

    suspend fun getDefaultLotName(
        picking: StockPicking? = null,
        productId: ErpId? = null,
        lotSequenceId: ErpIdPair? = null
    ): Try<String>

    /**
     * Unlike the other single-record getters, this one also needs a ContainerType alongside the
     * id.
     */
    suspend fun getPackage(id: ErpId, containerType: ContainerType): Try<StockQuantPackage>
    suspend fun getStockPackageLevel(domain: Any): Try<List<StockPackageLevel>>
    suspend fun getStockPutawayRules(domain: Any): Try<List<StockPutawayRule>>
    suspend fun getStockQuantity(domain: Any): Try<List<StockQuantity>>
    suspend fun getStockMove(pickingId: ErpId, id: ErpId): Try<StockMove>
    suspend fun searchPackages(domain: Any): Try<List<StockQuantPackage>>
    /**
     * The two overloads are chosen by argument type: an Array domain with a field set selects this
     * one, and a List of ids selects the next.
     */
    suspend fun getAdditionalBarcodes(domain: Array<Any>, fields: Set<String>, limit: Int = 0): Try<List<ProductBarcodeMulti>>

    suspend fun getAdditionalBarcodes(ids: List<ErpId>): Try<List<ProductBarcodeMulti>>

    /**
     * This and rereservePick return an ErpId inside Try rather than the Boolean the update methods
     * give.
     */
    suspend fun assignPicking(pickingId: ErpId): Try<ErpId>
    suspend fun rereservePick(pickingId: ErpId): Try<ErpId>
    suspend fun updateStockPackageLevel(id: ErpId, record: ErpRecord): Try<Boolean>
    suspend fun updatePickingWave(id: ErpId, record: ErpRecord): Try<Boolean>
    suspend fun updateStockPicking(id: ErpId, record: ErpRecord): Try<Boolean>
    suspend fun updateStockMove(id: ErpId, record: ErpRecord): Try<Boolean>
    suspend fun callActionViewPicking(packId: ErpId): Try<WindowAction>
}
