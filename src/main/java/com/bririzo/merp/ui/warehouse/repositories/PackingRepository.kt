/*
 * Declares suspend ERP access for packing work. It reads pickings, picking types, quants,
 * products, extra barcodes, carriers, pack operations, stock moves and package levels, and writes
 * changes to pickings, quant packages and pack operations. Each call returns a Try, so callers
 * handle success and error explicitly. Domains are typed Any here, where PackOperationsRepository
 * uses Array<Any>?.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.ShippingMethods
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockQuantity

interface PackingRepository {
    suspend fun getStockPickings(domain: Any): Try<List<StockPicking>>

    suspend fun getStockPicking(pickingId: ErpId): Try<StockPicking>

    /**
     * The page controller has no default here, unlike getStockQuants.
     */
    suspend fun getStockPickingType(
        domain: Any,
        pageController: ErpPageController,
        fields: Set<String> = StockPickingType.fields(StockPickingType.getFields()),
    ): Try<List<StockPickingType>>

    suspend fun getProductAdditionalBarcodes(ids: List<ErpId>): Try<List<ProductBarcodeMulti>>

    suspend fun getStockQuants(
        domain: Any,
        pageController: ErpPageController = ErpPageController.unlimitedUnsorted(),
        fields: Set<String> = StockQuantity.fields(StockQuantity.getFields()),
    ): Try<List<StockQuantity>>

    suspend fun getPickingUser(id: ErpId): Try<ErpIdPair>

    /**
     * Update methods take an ErpRecord of values to write and return the Boolean carried in the
     * Try.
     */
    suspend fun updateStockPicking(pickingId: ErpId, record: ErpRecord): Try<Boolean>

    suspend fun updateStockQuantPackage(packageId: ErpId, record: ErpRecord): Try<Boolean>

    suspend fun updatePackOperation(id: ErpId, record: ErpRecord): Try<Boolean>

    suspend fun getProducts(ids: List<ErpId>): Try<List<ProductVariant>>

    /**
     * Takes the whole ShippingMethods model rather than its id.
     */
    suspend fun getCarrierPackageTypes(deliveryCarrier: ShippingMethods): Try<List<ErpIdPair>>

    suspend fun getDeliveryCarrier(id: ErpId): Try<ShippingMethods>

    suspend fun getPackOperations(domain: Any): Try<List<PackOperation>>

    /**
     * Overload that adds paging; the one-argument form takes no page controller.
     */
    suspend fun getPackOperations(domain: Any, pageController: ErpPageController): Try<List<PackOperation>>

    /**
     * The argument order is record first, then id, the reverse of the update methods above.
     */
    suspend fun renamePackage(erpRecord: ErpRecord, packageId: ErpId): Try<Boolean>

    suspend fun getStockMoves(moveLineIds: List<ErpId>): Try<List<StockMove>>

    /**
     * Unlike the package-level loader in PackOperationsRepository, fields has no default and must
     * be supplied.
     */
    suspend fun getStockPackageLevels(
        domain: Any,
        fields: Set<String>,
        pageController: ErpPageController = ErpPageController.unlimitedUnsorted(),
    ): Try<List<StockPackageLevel>>
}
