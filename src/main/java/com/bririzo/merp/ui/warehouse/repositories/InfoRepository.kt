/*
 * Declares the suspend operations the warehouse screens use to read ERP records (products, units
 * of measure, warehouses, locations, quants, customers, packagings, lots and packages) and to make
 * a few changes. Every method suspends and wraps its result or failure in Try, so callers must
 * unwrap it rather than catch exceptions. Most lookups come in pairs: by ErpId or id list, and by
 * a domain filter. Field sets default to what each model's companion builds, so callers can ask
 * for fewer fields. Relocation is two steps: the ErpId that createStockQuantRelocate returns has
 * the type confirmStockQuantRelocate expects.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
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

interface InfoRepository {

    /**
     * By default the id lookups fetch the getFieldsQI set, while the domain lookups below default
     * to getFields, so the two paths can fill different fields of ProductVariant.
     */
    suspend fun getProduct(
        id: ErpId,
        fields: Set<String> = ProductVariant.fields(ProductVariant.getFieldsQI()),
    ): Try<ProductVariant>

    suspend fun getProductByDomain(
        domain: Array<Any>,
        fields: Set<String> = ProductVariant.fields(ProductVariant.getFields()),
    ): Try<ProductVariant>

    /**
     * The single-result UoM lookup passes the model name "product.uom" to getFields when building
     * its default field set, as the list variant below does.
     */
    suspend fun getProductUoM(
        domain: Array<Any>,
        fields: Set<String> = ProductUoM.fields(ProductUoM.getFields("product.uom")),
    ): Try<ProductUoM>

    /**
     * The limit defaults to 0; what that value means is up to the implementation.
     */
    suspend fun getProductUoMs(
        domain: Array<Any>,
        fields: Set<String> = ProductUoM.fields(ProductUoM.getFields("product.uom")),
        limit: Int = 0,
    ): Try<List<ProductUoM>>

    suspend fun getProducts(
        ids: List<ErpId>,
        fields: Set<String> = ProductVariant.fields(ProductVariant.getFieldsQI()),
    ): Try<List<ProductVariant>>

    suspend fun getProductsByDomain(
        domain: Array<Any>,
        fields: Set<String> = ProductVariant.fields(ProductVariant.getFields()),
        limit: Int = 0,
    ): Try<List<ProductVariant>>

    /**
     * Unlike the other domain lookups, this one takes a nullable List rather than an Array, and
     * null is the default.
     */
    suspend fun getWarehouses(domain: List<Any>? = null): Try<List<Warehouse>>

    suspend fun getLocation(id: ErpId): Try<StockLocation>

    suspend fun getLocations(ids: List<ErpId>): Try<List<StockLocation>>

    /**
     * This overload differs from getLocations(ids) by its domain of type Any and a required
     * ErpPageController, so paging is set by the caller.
     */
    suspend fun getLocations(domain: Any, pageController: ErpPageController, fields: Set<String> = StockLocation.fields(StockLocation.getFields())): Try<List<StockLocation>>

    /**
     * When no pageController is passed, the one from ErpPageController.unlimitedUnsorted() is
     * used.
     */
    suspend fun getPackOperations(
        domain: Any,
        pageController: ErpPageController = ErpPageController.unlimitedUnsorted(),
        fields: Set<String> = PackOperation.fields(PackOperation.getFields()),
    ): Try<List<PackOperation>>

    suspend fun getQuants(
        domain: Any,
        pageController: ErpPageController,
        fields: Set<String> = StockQuantity.fields(StockQuantity.getFields()),
    ): Try<List<StockQuantity>>

    /**
     * Takes its domain as a list of arrays and has no fields or paging parameters.
     */
    suspend  fun getQuantsGroupedByProduct(domain: List<Array<Any>>): Try<List<StockQuantity>>

    suspend fun getUom(id: ErpId, fields: Set<String> = UnitOfMeasure.fields(UnitOfMeasure.getFields())): Try<UnitOfMeasure>
    suspend fun getUoms(ids: List<ErpId>, fields: Set<String> = UnitOfMeasure.fields(UnitOfMeasure.getFields())): Try<List<UnitOfMeasure>>

    suspend fun getCurrency(id: ErpId): Try<Currency>

    suspend fun getCustomer(id: ErpId, fields: Set<String> = Customer.fields(Customer.getFields())): Try<Customer>

    suspend fun getCustomers(ids: List<ErpId>, fields: Set<String> = Customer.fields(Customer.getFields())): Try<List<Customer>>

    suspend fun getCustomerByDomain(
        domain: Array<Any>,
        fields: Set<String> = Customer.fields(Customer.getFields()),
    ): Try<Customer>

    suspend fun getCustomersByDomain(
        domain: Array<Any>,
        fields: Set<String> = Customer.fields(Customer.getFields()),
        limit: Int = 0
    ): Try<List<Customer>>

    /**
     * Returns a Boolean from the write instead of a record.
     */
    suspend fun updateProductTemplate(id: ErpId, record: ErpRecord): Try<Boolean>

    suspend fun getProductPackagings(ids: List<ErpId>, fields: Set<String> = ProductPackaging.fields(ProductPackaging.getFields("product.packaging"))): Try<List<ProductPackaging>>
    suspend fun getProductPackagingsByDomain(domain: Array<Any>, fields: Set<String> = ProductPackaging.fields(ProductPackaging.getFields("product.packaging")), limit: Int = 0,): Try<List<ProductPackaging>>
    suspend fun getProductPackaging(id: ErpId, fields: Set<String> = ProductPackaging.fields(ProductPackaging.getFields("product.packaging"))): Try<ProductPackaging>
    suspend fun getProductPackagingByDomain(domain: Array<Any>, fields: Set<String> = ProductPackaging.fields(ProductPackaging.getFields("product.packaging"))): Try<ProductPackaging>
    /**
     * Package types are read into ProductPackaging, but with the field set built for
     * "stock.package.type" rather than "product.packaging".
     */
    suspend fun getPackageTypes(domain: Array<Any>, fields: Set<String> = ProductPackaging.fields(ProductPackaging.getFields("stock.package.type"))): Try<List<ProductPackaging>>

    /**
     * getLot has no fields parameter, so the implementation alone decides which lot fields are
     * loaded.
     */
    suspend fun getLot(id: ErpId): Try<StockProductionLot>
    suspend fun getLots(ids: List<ErpId>, fields: Set<String> = StockProductionLot.fields(StockProductionLot.getFields())) : Try<List<StockProductionLot>>
    suspend fun getLotsByDomain(domain: Array<Any>, fields: Set<String> = StockProductionLot.fields(StockProductionLot.getFields()), limit: Int = 0) : Try<List<StockProductionLot>>
    suspend fun getLotByDomain(domain: Array<Any>, fields: Set<String> = StockProductionLot.fields(StockProductionLot.getFields())) : Try<StockProductionLot>

    /**
     * Like getLot, the single and list package lookups by id take no fields parameter.
     */
    suspend fun getPackage(id: ErpId): Try<StockQuantPackage>
    suspend fun getPackageByDomain(domain: Array<Any>, fields: Set<String> = StockQuantPackage.fields(StockQuantPackage.getFields())) : Try<StockQuantPackage>
    suspend fun getPackages(ids: List<ErpId>): Try<List<StockQuantPackage>>
    suspend fun getPackagesByDomain(domain: Array<Any>, fields: Set<String> = StockQuantPackage.fields(StockQuantPackage.getFields()), limit: Int = 0): Try<List<StockQuantPackage>>
    /**
     * Returns an ErpId for the given package id.
     */
    suspend fun unpack(packId: ErpId): Try<ErpId>

    /**
     * The record passed in holds the fields of the new relocation, and the ErpId returned is what
     * the confirm step takes.
     */
    suspend fun createStockQuantRelocate(record: ErpRecord): Try<ErpId>
    /**
     * Confirming returns a BaseAction rather than a plain flag, so the caller may have a follow-up
     * action to handle.
     */
    suspend fun confirmStockQuantRelocate(stockQuantRelocateId: ErpId) : Try<BaseAction>
}
