/*
 * Reads and writes warehouse packing data on an ERP backend through one DataService. Each method
 * builds a request for a named model such as "stock.picking", "stock.quant" or "delivery.carrier",
 * starts it with an async DataService call, then switches to Dispatchers.IO to await the pending
 * response and turn it into a Try holding model objects or a Boolean. The only state the methods
 * share is the lazily built DataService, and no method depends on another having run first.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.remote.requests.NameSearchRequest
import com.bririzo.merp.remote.requests.UpdateModelRequest
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.ShippingMethods
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PackingRepositoryImpl : PackingRepository {
    /**
     * Built on first use by the lazy delegate and then reused by every request this repository
     * makes.
     */
    private val dataService by lazy { DataService() }

    override suspend fun getStockPickingType(
        domain: Any,
        pageController: ErpPageController,
        fields: Set<String>
    ): Try<List<StockPickingType>> {
        // Only fields that are both requested by the caller and known to StockPickingType are
        // sent. For example, a caller set of {"name", "foo"} shrinks to {"name"} when "foo" is not
        // among the known fields.
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = "stock.picking.type",
                fields = fields.intersect(StockPickingType.fields(StockPickingType.getFields())),
                domain = domain,
                pageController = pageController
            )
        )
        // The request is started before the context switch, so only the await and the mapping run
        // on the IO dispatcher.
        return withContext(Dispatchers.IO) { loadStockPickingTypes(deferred) }
    }

    override suspend fun getStockPickings(domain: Any): Try<List<StockPicking>> {
        // Passed positionally with no page controller, so paging falls to LoadDataRequest's
        // default for its remaining parameters.
        val deferred = dataService.loadDataAsync(
            LoadDataRequest("stock.picking", StockPicking.fields(StockPicking.getFields()), domain)
        )
        return withContext(Dispatchers.IO) { loadStockPickings(deferred) }
    }

    /**
     * A single id is sent, and loadStockPicking maps the response to one StockPicking rather than
     * a list.
     */
    override suspend fun getStockPicking(pickingId: ErpId): Try<StockPicking> {
        // The request loads by id rather than by domain, so no filter or paging applies.
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = "stock.picking",
                ids = listOf(pickingId),
                fields = StockPicking.fields(StockPicking.getFields())
            )
        )
        return withContext(Dispatchers.IO) { loadStockPicking(deferred) }
    }

    override suspend fun getPackOperations(domain: Any): Try<List<PackOperation>> {
        // Unpaged variant; it sends every StockPicking-independent PackOperation field and maps
        // results with awaitPackOperations.
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = PackOperation.getModel(),
                fields = PackOperation.fields(PackOperation.getFields()),
                domain = domain
            )
        )
        return withContext(Dispatchers.IO) { awaitPackOperations(deferred) }
    }

    override suspend fun getPackOperations(
        domain: Any,
        pageController: ErpPageController
    ): Try<List<PackOperation>> {
        // Same request as the unpaged overload plus a page controller, but its results go through
        // getPackOperationsAlt instead of awaitPackOperations.
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = PackOperation.getModel(),
                fields = PackOperation.fields(PackOperation.getFields()),
                domain = domain,
                pageController = pageController
            )
        )
        return withContext(Dispatchers.IO) { getPackOperationsAlt(deferred) }
    }

    override suspend fun getPickingUser(id: ErpId): Try<ErpIdPair> {
        // Narrows StockPicking's field list to "user_id", so the response carries only the
        // picking's responsible user, which becomes the returned ErpIdPair.
        val fields = StockPicking.getIntersectionFields(
            StockPicking.getFields(),
            "user_id"
        )
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                "stock.picking",
                listOf(id),
                StockPicking.fields(fields)
            )
        )
        // The argument is the pending response rather than an ErpId, so this resolves to the
        // mapping overload and does not recurse into this method.
        return withContext(Dispatchers.IO) { getPickingUser(deferred) }
    }

    override suspend fun getProducts(ids: List<ErpId>): Try<List<ProductVariant>> {
        // Products are fetched directly by the given ids with every field ProductVariant knows.
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = "product.product",
                ids = ids,
                fields = ProductVariant.fields(ProductVariant.getFields())
            )
        )
        return withContext(Dispatchers.IO) { products(deferred) }
    }

    override suspend fun getProductAdditionalBarcodes(ids: List<ErpId>): Try<List<ProductBarcodeMulti>> {
        // The ids here are product.barcode.multi record ids, not product ids.
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = "product.barcode.multi",
                ids = ids,
                fields = ProductBarcodeMulti.fields(ProductBarcodeMulti.getFields())
            )
        )
        return withContext(Dispatchers.IO) { getProductAdditionalBarcodes(deferred) }
    }

    override suspend fun getStockQuants(
        domain: Any,
        pageController: ErpPageController,
        fields: Set<String>
    ): Try<List<StockQuantity>> {
        // Unlike getStockPickingType, the caller's fields are sent unfiltered, so any field name
        // the caller passes reaches the server.
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = "stock.quant",
                fields = fields,
                domain = domain,
                pageController = pageController
            )
        )
        // Mapping is done by an extension function on the pending response rather than by a helper
        // that takes it as an argument.
        return withContext(Dispatchers.IO) { deferred.awaitStockQuants() }
    }

    override suspend fun getStockMoves(moveLineIds: List<ErpId>): Try<List<StockMove>> {
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = "stock.move",
                ids = moveLineIds,
                fields = StockMove.fields(StockMove.getFields())
            )
        )
        return withContext(Dispatchers.IO) { loadStockMoves(deferred) }
    }

    override suspend fun getStockPackageLevels(
        domain: Any,
        fields: Set<String>,
        pageController: ErpPageController
    ): Try<List<StockPackageLevel>> {
        // The parameter order here is domain, fields, then page controller, which differs from
        // getStockQuants; named arguments keep the request correct regardless.
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = StockPackageLevel.getModel(),
                fields = fields,
                domain = domain,
                pageController = pageController
            )
        )
        return withContext(Dispatchers.IO) { loadStockPackageLevels(deferred) }
    }

    override suspend fun renamePackage(erpRecord: ErpRecord, packageId: ErpId): Try<Boolean> {
        // The same kind of write that updateStockQuantPackage sends to the same model; only the
        // result mapping differs. What gets renamed depends entirely on the fields in erpRecord.
        val deferred = dataService.updateModelAsync(
            UpdateModelRequest(
                modelId = packageId,
                model = StockQuantPackage.getModel(),
                record = erpRecord
            )
        )
        return withContext(Dispatchers.IO) { deferred.awaitRenamePackage() }
    }

    override suspend fun getDeliveryCarrier(id: ErpId): Try<ShippingMethods> {
        // Uses the ShippingMethods.FIELDS constant where the other loaders call getFields().
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = "delivery.carrier",
                ids = listOf(id),
                fields = ShippingMethods.fields(ShippingMethods.FIELDS)
            )
        )
        return withContext(Dispatchers.IO) { getDeliveryCarrier(deferred) }
    }

    override suspend fun getCarrierPackageTypes(deliveryCarrier: ShippingMethods): Try<List<ErpIdPair>> {
        // The name search returns id and name pairs for packaging records whose
        // package_carrier_type equals the carrier's provider. The domain holds that single
        // equality condition.
        val deferred = dataService.nameSearchAsync(
            NameSearchRequest(
                model = ProductPackaging.getModelForDeliveryPackage(),
                domain = listOf(OEDomain.eq("package_carrier_type", deliveryCarrier.provider))
            )
        )
        return withContext(Dispatchers.IO) { getCarrierPackageTypes(deferred) }
    }

    override suspend fun updateStockPicking(pickingId: ErpId, record: ErpRecord): Try<Boolean> {
        // Writes the fields in record onto the picking with the given id. The Boolean inside the
        // Try reports the outcome of the write.
        val deferred = dataService.updateModelAsync(
            UpdateModelRequest(modelId = pickingId, model = "stock.picking", record = record)
        )
        return withContext(Dispatchers.IO) { deferred.awaitUpdateStockPicking() }
    }

    override suspend fun updatePackOperation(id: ErpId, record: ErpRecord): Try<Boolean> {
        // The model name comes from PackOperation.getModel(), so reads and writes of pack
        // operations always target the same model.
        val deferred = dataService.updateModelAsync(
            UpdateModelRequest(modelId = id, model = PackOperation.getModel(), record = record)
        )
        return withContext(Dispatchers.IO) { deferred.awaitUpdatePackOperation() }
    }

    override suspend fun updateStockQuantPackage(packageId: ErpId, record: ErpRecord): Try<Boolean> {
        // The same request as renamePackage, mapped through awaitUpdateStockQuantPackage instead.
        val deferred = dataService.updateModelAsync(
            UpdateModelRequest(
                modelId = packageId,
                model = StockQuantPackage.getModel(),
                record = record
            )
        )
        return withContext(Dispatchers.IO) { deferred.awaitUpdateStockQuantPackage() }
    }

}
