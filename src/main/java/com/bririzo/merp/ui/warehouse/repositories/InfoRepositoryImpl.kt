/*
 * Fetches and updates warehouse records (products, locations, packages, lots, quants, warehouses,
 * units of measure, partners and packagings) from the remote ERP through one lazily created
 * DataService, and returns each result wrapped in Try. Each read builds a request that names the
 * remote model, an id list or a domain, and a field set. It starts the request through the
 * service's async call, then awaits and converts the result inside Dispatchers.IO. Single-record
 * getters call the matching list getter with a one-element id list or a limit of 1, then pick the
 * first element, so an empty list becomes an error. The write methods update a product template,
 * create and confirm a quant relocation, and unpack a package.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.remote.requests.CallButtonRequest
import com.bririzo.merp.remote.requests.CreateModelRequest
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.remote.requests.ReadGroupRequest
import com.bririzo.merp.remote.requests.UpdateModelRequest
import com.bririzo.merp.ui.warehouse.model.Currency
import com.bririzo.merp.ui.warehouse.model.Customer
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.ProductUoM
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.model.Warehouse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InfoRepositoryImpl : InfoRepository {

    /**
     * The service is created on the first request and then shared by every method of this
     * instance. It is internal, so other code in the same module can reach the same service.
     */
    internal val dataService: DataService by lazy { DataService() }

    /**
     * Asks for a one-element list and keeps index 0. If the id returns no record, the result is an
     * error with no cause rather than a success.
     */
    override suspend fun getProduct(id: ErpId, fields: Set<String>): Try<ProductVariant> {
        return getProducts(listOf(id), fields).flatMap {
            if (it.isNotEmpty()) Try.Success(it[0]) else Try.Error()
        }
    }

    /**
     * The caller's fields are narrowed to what ProductVariant can parse from the QI field set, so
     * unknown names are never requested.
     */
    override suspend fun getProducts(ids: List<ErpId>, fields: Set<String>): Try<List<ProductVariant>> {
        // The request is started here, on the caller's context; only the awaiting and the
        // conversion run on the IO dispatcher. For example, with fields {"name", "foo"} where only
        // "name" is in the allowed set, just {"name"} is sent; if no name matches, an empty set is
        // sent.
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = "product.product",
                ids = ids,
                fields = fields.intersect(ProductVariant.fields(ProductVariant.getFieldsQI()))
            )
        )
        return withContext(Dispatchers.IO) {
            products(deferred)
        }
    }

    /**
     * Unlike getProducts, this method filters the caller's names against the full getFields() set,
     * not getFieldsQI(). The caller's limit goes into the page controller, and the single-product
     * variant below passes 1.
     */
    override suspend fun getProductsByDomain(domain: Array<Any>, fields: Set<String>, limit: Int): Try<List<ProductVariant>> {
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = "product.product",
                fields = fields.intersect(ProductVariant.fields(ProductVariant.getFields())),
                domain = domain,
                pageController = ErpPageController(0, limit, "")
            )
        )
        return withContext(Dispatchers.IO) {
            productsByDomain(deferred)
        }
    }

    /**
     * Passes limit 1, so at most one match is requested. firstOrNull returns null for an empty
     * list, and the elvis operator turns that into an error with no cause.
     */
    override suspend fun getProductByDomain(domain: Array<Any>, fields: Set<String>): Try<ProductVariant> {
        return getProductsByDomain(domain, fields, 1).flatMap {
            it.firstOrNull()?.let { productVariant ->
                Try.Success(productVariant)
            } ?: Try.Error()
        }
    }

    /**
     * Takes no field argument, so every field Currency declares is requested for the single id.
     */
    override suspend fun getCurrency(id: ErpId): Try<Currency> {
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = Currency.getModel(),
                ids = listOf(id),
                fields = Currency.fields(Currency.getFields())
            )
        )
        return withContext(Dispatchers.IO) {
            // Because the argument is the pending result, this call resolves to a getCurrency
            // function that takes it, not to the method it sits in.
            getCurrency(deferred)
        }
    }

    /**
     * Takes no field argument, so every StockLocation field is requested for the given ids.
     */
    override suspend fun getLocations(ids: List<ErpId>): Try<List<StockLocation>> {
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = "stock.location",
                ids = ids,
                fields = StockLocation.fields(StockLocation.getFields())
            )
        )
        return withContext(Dispatchers.IO) {
            // The argument is the pending result, so this resolves to a getLocations function that
            // takes it, not to either public overload.
            getLocations(deferred)
        }
    }

    /**
     * Wraps the id in a one-element list and keeps index 0. An empty reply becomes an error with
     * no cause.
     */
    override suspend fun getLocation(id: ErpId): Try<StockLocation> {
        return getLocations(listOf(id)).flatMap {locationList ->
            if (locationList.isNotEmpty()) {
                Try.Success(locationList[0])
            } else {
                Try.Error()
            }
        }
    }

    /**
     * Paged variant: the caller supplies the domain and the page controller, and the caller's
     * field names are filtered against StockLocation's field set. Conversion goes through the same
     * deferred-taking getLocations as the id-based overload.
     */
    override suspend fun getLocations(domain: Any, pageController: ErpPageController, fields: Set<String>): Try<List<StockLocation>> {
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = "stock.location",
                fields = fields.intersect(StockLocation.fields(StockLocation.getFields())),
                domain = domain,
                pageController = pageController
            )
        )
        return withContext(Dispatchers.IO) {
            getLocations(deferred)
        }
    }

    override suspend fun getPackages(ids: List<ErpId>): Try<List<StockQuantPackage>> {
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = StockQuantPackage.getModel(),
                ids = ids,
                fields = StockQuantPackage.fields(StockQuantPackage.getFields())
            )
        )
        return withContext(Dispatchers.IO) {
            // Conversion reuses packagesByDomain, even though this lookup is by id.
            packagesByDomain(deferred)
        }
    }

    /**
     * Keeps index 0 of the one-id lookup. An empty list becomes an error with no cause.
     */
    override suspend fun getPackage(id: ErpId): Try<StockQuantPackage> {
        return getPackages(listOf(id)).flatMap { packages ->
            if (packages.isNotEmpty()) {
                Try.Success(packages[0])
            } else {
                Try.Error()
            }
        }
    }

    /**
     * The caller's limit goes into the page controller, and the single-package variant passes 1.
     * Field names outside StockQuantPackage's set are dropped before the request is sent.
     */
    override suspend fun getPackagesByDomain(domain: Array<Any>, fields: Set<String>, limit: Int): Try<List<StockQuantPackage>> {
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = StockQuantPackage.getModel(),
                fields = fields.intersect(StockQuantPackage.fields(StockQuantPackage.getFields())),
                domain = domain,
                pageController = ErpPageController(0, limit, "")
            )
        )
        return withContext(Dispatchers.IO) {
            packagesByDomain(deferred)
        }
    }

    /**
     * Requests one match and returns it, or an error with no cause when nothing matches the
     * domain.
     */
    override suspend fun getPackageByDomain(domain: Array<Any>, fields: Set<String>): Try<StockQuantPackage> {
        return getPackagesByDomain(domain, fields, 1).flatMap { packages ->
            packages.firstOrNull()?.let { product ->
                Try.Success(product)
            } ?: Try.Error()
        }
    }

    override suspend fun getLot(id: ErpId): Try<StockProductionLot> {
        // getLots is called with only the id list, so the field list comes from whatever the
        // one-argument call supplies.
        return getLots(listOf(id)).flatMap {
            try {
                // first() throws NoSuchElementException on an empty list. The catch turns that, or
                // any other throwable, into an error that carries the exception.
                Try.Success(it.first())
            } catch (e: Throwable) {
                Try.Error(e)
            }
        }
    }

    override suspend fun getLots(ids: List<ErpId>, fields: Set<String>): Try<List<StockProductionLot>> {
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = StockProductionLot.getModel(),
                ids = ids,
                fields = fields.intersect(StockProductionLot.fields(StockProductionLot.getFields()))
            )
        )
        return withContext(Dispatchers.IO) {
            // There is no separate helper here: each record returned by the await is wrapped in
            // its own StockProductionLot.
            deferred.await().map { records -> records.map { StockProductionLot(it) } }
        }
    }

    /**
     * Runs a domain search over lots, capped by the caller's limit through the page controller.
     * Records are converted inline, the same way as in getLots.
     */
    override suspend fun getLotsByDomain(domain: Array<Any>, fields: Set<String>, limit: Int): Try<List<StockProductionLot>> {
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = StockProductionLot.getModel(),
                fields = fields.intersect(StockProductionLot.fields(StockProductionLot.getFields())),
                domain = domain,
                pageController = ErpPageController(0, limit, "")
            )
        )
        return withContext(Dispatchers.IO) {
            deferred.await().map { records -> records.map { StockProductionLot(it) } }
        }
    }

    /**
     * Passes limit 1 and keeps the first lot, or returns an error with no cause when the list is
     * empty.
     */
    override suspend fun getLotByDomain(domain: Array<Any>, fields: Set<String>): Try<StockProductionLot> {
        return getLotsByDomain(domain, fields, 1).flatMap {
            it.firstOrNull()?.let { product ->
                Try.Success(product)
            } ?: Try.Error()
        }
    }

    /**
     * Paged quant search. The caller's fields are filtered against StockQuantity's set, and
     * awaitQuants converts the pending result.
     */
    override suspend fun getQuants(domain: Any, pageController: ErpPageController, fields: Set<String>): Try<List<StockQuantity>> {
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = "stock.quant",
                fields = fields.intersect(StockQuantity.fields(StockQuantity.getFields())),
                domain = domain,
                pageController = pageController
            )
        )
        return withContext(Dispatchers.IO) {
            awaitQuants(deferred)
        }
    }

    override suspend fun getQuantsGroupedByProduct(domain: List<Array<Any>>): Try<List<StockQuantity>> {
        // Groups the matching stock.quant records by product_id. Here the domain is a list of
        // condition arrays, and no field list or page controller is sent.
        val deferred = dataService.readGroupAsync(
            ReadGroupRequest(
                model = "stock.quant",
                domain = domain,
                groupBy = "product_id",
            )
        )
        return withContext(Dispatchers.IO) {
            awaitQuantsGroupedByProduct(deferred)
        }
    }

    override suspend fun getPackOperations(domain: Any, pageController: ErpPageController, fields: Set<String>): Try<List<PackOperation>> {
        // Paged search over PackOperation's model. Conversion is done by mapToPackOperations,
        // called on the pending result itself.
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = PackOperation.getModel(),
                fields = fields.intersect(PackOperation.fields(PackOperation.getFields())),
                domain = domain,
                pageController = pageController
            )
        )
        return withContext(Dispatchers.IO) {
            deferred.mapToPackOperations()
        }
    }

    /**
     * The domain may be null and is passed through unchanged. No page controller is set, and every
     * Warehouse field is requested.
     */
    override suspend fun getWarehouses(domain: List<Any>?): Try<List<Warehouse>> {
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = "stock.warehouse",
                fields = Warehouse.fields(Warehouse.getFields()),
                domain = domain
            )
        )
        return withContext(Dispatchers.IO) {
            awaitWarehouses(deferred)
        }
    }

    /**
     * Looks up units of measure by id, requesting only the caller's fields that UnitOfMeasure
     * declares.
     */
    override suspend fun getUoms(ids: List<ErpId>, fields: Set<String>): Try<List<UnitOfMeasure>> {
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = UnitOfMeasure.getModel(),
                ids = ids,
                fields = fields.intersect(UnitOfMeasure.fields(UnitOfMeasure.getFields()))
            )
        )
        return withContext(Dispatchers.IO) {
            awaitUoms(deferred)
        }
    }

    override suspend fun getUom(id: ErpId, fields: Set<String>): Try<UnitOfMeasure> {
        // Like getLot, this relies on first() throwing on an empty list. The catch turns that into
        // an error that holds the exception.
        return getUoms(listOf(id), fields).flatMap {
            try {
                Try.Success(it.first())
            } catch (e: Throwable) {
                Try.Error(e)
            }
        }
    }

    /**
     * Partners are read from res.partner and converted to Customer. The caller's fields are
     * narrowed to Customer's set.
     */
    override suspend fun getCustomers(ids: List<ErpId>, fields: Set<String>): Try<List<Customer>> {
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = "res.partner",
                ids = ids,
                fields = fields.intersect(Customer.fields(Customer.getFields()))
            )
        )
        return withContext(Dispatchers.IO) {
            // The argument is the pending result, so this resolves to a getCustomers function that
            // takes it, not to this method.
            getCustomers(deferred)
        }
    }

    /**
     * Keeps index 0 of the one-id lookup. An empty reply becomes an error with no cause.
     */
    override suspend fun getCustomer(id: ErpId, fields: Set<String>): Try<Customer> {
        return getCustomers(listOf(id), fields).flatMap {
            if (it.isNotEmpty()) Try.Success(it[0]) else Try.Error()
        }
    }

    /**
     * Domain search over res.partner, capped by the caller's limit. The single-customer variant
     * below passes 1.
     */
    override suspend fun getCustomersByDomain(domain: Array<Any>, fields: Set<String>, limit: Int): Try<List<Customer>> {
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = "res.partner",
                fields = fields.intersect(Customer.fields(Customer.getFields())),
                domain = domain,
                pageController = ErpPageController(0, limit, "")
            )
        )
        return withContext(Dispatchers.IO) {
            // Resolves to a getCustomersByDomain function that takes the pending result, not to
            // this method.
            getCustomersByDomain(deferred)
        }
    }

    /**
     * Requests one match and returns it, or an error with no cause when the search finds nothing.
     */
    override suspend fun getCustomerByDomain(domain: Array<Any>, fields: Set<String>): Try<Customer> {
        return getCustomersByDomain(domain, fields, 1).flatMap {
            it.firstOrNull()?.let { customer ->
                Try.Success(customer)
            } ?: Try.Error()
        }
    }

    /**
     * ProductPackaging.getFields is given the model name because the same class also reads
     * stock.package.type records in getPackageTypes. Each model gets its own allowed field set.
     */
    override suspend fun getProductPackagings(ids: List<ErpId>, fields: Set<String>): Try<List<ProductPackaging>> {
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = "product.packaging",
                ids = ids,
                fields = fields.intersect(ProductPackaging.fields(ProductPackaging.getFields("product.packaging")))
            )
        )
        return withContext(Dispatchers.IO) {
            productPackagings(deferred)
        }
    }

    /**
     * Keeps index 0 of the one-id lookup. An empty reply becomes an error with no cause.
     */
    override suspend fun getProductPackaging(id: ErpId, fields: Set<String>): Try<ProductPackaging> {
        return getProductPackagings(listOf(id), fields).flatMap {
            if (it.isNotEmpty()) Try.Success(it[0]) else Try.Error()
        }
    }

    /**
     * Domain search over product.packaging, capped by the caller's limit. The fields are filtered
     * against the product.packaging field set.
     */
    override suspend fun getProductPackagingsByDomain(domain: Array<Any>, fields: Set<String>, limit: Int): Try<List<ProductPackaging>> {
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = "product.packaging",
                fields = fields.intersect(ProductPackaging.fields(ProductPackaging.getFields("product.packaging"))),
                domain = domain,
                pageController = ErpPageController(0, limit, "")
            )
        )
        return withContext(Dispatchers.IO) {
            productPackagingsByDomain(deferred)
        }
    }

    /**
     * Passes limit 1 and returns the first packaging, or an error with no cause when none match.
     */
    override suspend fun getProductPackagingByDomain(domain: Array<Any>, fields: Set<String>): Try<ProductPackaging> {
        return getProductPackagingsByDomain(domain, fields, 1).flatMap {
            it.firstOrNull()?.let { packaging ->
                Try.Success(packaging)
            } ?: Try.Error()
        }
    }

    /**
     * Reads package types into ProductPackaging objects, using the field set chosen for
     * stock.package.type. No page controller is sent, so no limit is applied.
     */
    override suspend fun getPackageTypes(domain: Array<Any>, fields: Set<String>): Try<List<ProductPackaging>> {
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = "stock.package.type",
                fields = fields.intersect(ProductPackaging.fields(ProductPackaging.getFields("stock.package.type"))),
                domain = domain
            )
        )
        return withContext(Dispatchers.IO) {
            // A LoadPackaging is built around the pending result and then invoked with no
            // arguments to produce the list.
            LoadPackaging(deferred)()
        }
    }

    /**
     * Domain search over product.uom, capped by the caller's limit. The allowed names come from
     * ProductUoM's field set for that model.
     */
    override suspend fun getProductUoMs(domain: Array<Any>, fields: Set<String>, limit: Int): Try<List<ProductUoM>> {
        val deferred = dataService.loadDataAsync(
            LoadDataRequest(
                model = "product.uom",
                fields = fields.intersect(ProductUoM.fields(ProductUoM.getFields("product.uom"))),
                domain = domain,
                pageController = ErpPageController(0, limit, "")
            )
        )
        return withContext(Dispatchers.IO) {
            productUoMs(deferred)
        }
    }

    override suspend fun getProductUoM(domain: Array<Any>, fields: Set<String>): Try<ProductUoM> {
        return getProductUoMs(domain, fields, 1)
            .flatMap {
                try {
                    // firstOrNull gives null for an empty list. That null is wrapped in Success
                    // and then handed to notNull for the final result.
                    Try.Success(it.firstOrNull())
                } catch (e: Throwable) {
                    Try.Error(e)
                }
            }.notNull()
    }

    /**
     * Writes the record's values to the product.template with the given id. The service's Boolean
     * result is returned as it comes.
     */
    override suspend fun updateProductTemplate(id: ErpId, record: ErpRecord): Try<Boolean> {
        val deferred = dataService.updateModelAsync(
            UpdateModelRequest(
                modelId = id,
                model = "product.template",
                record = record
            )
        )
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }

    /**
     * Creates a stock.quant.relocate record and returns its new id. That id is what
     * confirmStockQuantRelocate expects, so this call must come first.
     */
    override suspend fun createStockQuantRelocate(record: ErpRecord): Try<ErpId> {
        val deferred = dataService.createModelAsync(
            CreateModelRequest(
                record = record,
                model = "stock.quant.relocate"
            )
        )
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }

    /**
     * Runs action_relocate_quants on the relocation record created by createStockQuantRelocate.
     */
    override suspend fun confirmStockQuantRelocate(stockQuantRelocateId: ErpId): Try<BaseAction> {
        val deferred = dataService.callButtonAsync(
            CallButtonRequest(
                model = "stock.quant.relocate",
                ids = listOf(stockQuantRelocateId),
                method = "action_relocate_quants",
            )
        )
        return withContext(Dispatchers.IO) {
            // The argument is the pending result, so this resolves to a confirmStockQuantRelocate
            // function that takes it. notNull is then applied to what it returns.
            confirmStockQuantRelocate(deferred).notNull()
        }
    }

    /**
     * Runs the unpack method on the package with the given id.
     */
    override suspend fun unpack(packId: ErpId): Try<ErpId> {
        val deferred = dataService.callButtonAsync(
            CallButtonRequest(
                model = StockQuantPackage.getModel(),
                ids = listOf(packId),
                method = "unpack"
            )
        )
        return withContext(Dispatchers.IO) {
            // The button's own result is not used: the flatMap replaces it with the package id
            // passed in.
            deferred.await().flatMap {
                Try.Success(packId)
            }
        }
    }

}
