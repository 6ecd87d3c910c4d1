/*
 * Turns a scanned barcode into ERP search results, either as parsed GS1 element strings or as a
 * map of record matches by kind. fetch tries GS1 first when allowed and falls back to querying
 * products, locations, lots, packages, owners, packagings and, on newer servers, package types in
 * parallel. Each record lookup follows the same pattern: build a domain, query InfoRepository,
 * keep only exact matches locally, and report "nothing found" as Try.Error. Field availability
 * from FieldsProvider and the ErpService version flags decide which fields and queries are used.
 * The loader keeps no mutable state of its own between calls.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.ui.scan.ApplicationIdentifier
import com.bririzo.merp.ui.scan.ElementStrings
import com.bririzo.merp.ui.scan.capabilities.ProductScanCapabilities
import com.bririzo.merp.ui.scan.filter.strategy.ErpRecordFilterStrategy
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult
import com.bririzo.merp.ui.warehouse.model.ScanSearchResult
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

private const val GS1_MIN_BARCODE_LENGTH = 15

private const val SELLER_PRODUCT_CODE_PATH = "seller_ids.product_code"

/** Product fields matched against a scanned barcode. */
internal val PRODUCT_BARCODE_FIELDS = listOf("name", "default_code", "barcode", "manufacturer_pref")

/**
 * productFilter is used only for product exact matching, and fieldsProvider defaults to the shared
 * FieldsProvider instance.
 */
class ServerScanSearchResultLoader(
    private val infoRepository: InfoRepository,
    private val productFilter: ErpRecordFilterStrategy,
    private val fieldsProvider: FieldsProvider = FieldsProvider.getInstance()
) : ScanSearchResultLoader {

    // A GS1 result, even a Try.Error, is returned as is; the record search runs only when GS1 is
    // disallowed or getGS1Result returns null.
    override suspend fun fetch(
        barcode: String,
        gs1Allowed: Boolean,
        config: ScanSearchRecordsConfig
    ): Try<ScanSearchResult> {
        if (gs1Allowed) {
            val gs1 = getGS1Result(barcode, config)
            if (gs1 != null) {
                return gs1
            }
        }
        return getScanRecordResult(barcode, config)
    }

    // Returns null, never an Error, when the barcode cannot be GS1, so that fetch can fall back to
    // the record search.
    private suspend fun getGS1Result(
        barcode: String,
        config: ScanSearchRecordsConfig
    ): Try<ScanSearchResult.GS1>? {
        // A 13-digit EAN, for example, stops here and is never parsed as element strings.
        if (barcode.length < 15) return null // Too short to be GS1
        val elements = ElementStrings.parse(barcode)
        val gtin = elements.getString(ApplicationIdentifier.GTIN)
            ?: elements.getString(ApplicationIdentifier.CONTAINED_GTIN)
        // Holds the lot and the serial when present, in that order, and becomes null when neither
        // application identifier occurs, so it counts in anyFound only if at least one exists.
        val lotOrSerial = listOfNotNull(
            elements.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER),
            elements.getString(ApplicationIdentifier.SERIAL_NUMBER)
        ).ifEmpty {
            null
        }
        val sscc = elements.getString(ApplicationIdentifier.SSCC)
        val consignmentNumber = elements.getString(ApplicationIdentifier.CONSIGNMENT_NUMBER)
        // True when at least one of GTIN, lot/serial, SSCC or consignment number was parsed;
        // otherwise the barcode is treated as a plain code.
        val anyFound = listOfNotNull(gtin, lotOrSerial, sscc, consignmentNumber).isNotEmpty()
        if (!anyFound) return null // No valid GS1 codes found

        // coroutineScope makes any coroutines started by the overload complete, or fail together,
        // before this function returns.
        return coroutineScope {
            getGS1Result(gtin, sscc, consignmentNumber, lotOrSerial, elements, config)
        }
    }

    // Runs every record lookup concurrently and keeps only successful ones, keyed by their result
    // key.
    private suspend fun getScanRecordResult(
        barcode: String,
        config: ScanSearchRecordsConfig
    ): Try<ScanSearchResult.RecordResults> = coroutineScope {
        val deferredResults = buildList {
            add(async { getProduct(barcode) })
            add(async { getLocation(config.locationConfig, barcode) })
            add(async { getLot(config.lotConfig, barcode) })
            add(async { getPackage(barcode) })
            add(async { getOwner(barcode) })
            add(async { getPackaging(barcode) })
            // Package types are queried only on servers reporting version 15 or higher, so six or
            // seven lookups run.
            if (ErpService.getInstance().isV15AndHigher) {
                add(async { getPackageType(barcode) })
            }
        }
        val results = deferredResults.awaitAll()
        // Each success is stored under its own key; if two results shared a key, the later one in
        // the list would overwrite the earlier one.
        val map = HashMap<ScanRecordResult.Key<*>, ScanRecordResult>(deferredResults.size)
        for (result in results) {
            if (result is Try.Success) {
                val data = result.value
                map[data.key] = data
            }
        }
        // Since every lookup reports "no exact match" as Try.Error, an empty map means nothing
        // matched anywhere, and the whole search fails.
        if (map.isNotEmpty()) {
            Try.Success(ScanSearchResult.RecordResults(map))
        } else {
            Try.Error()
        }
    }

    // region getProduct

    /**
     * Searches for products that match [code].
     */
    internal suspend fun getProduct(code: String): Try<ScanRecordResult.Product> {
        // fetch all records that match potential barcode fields
        val orDomain = productDomain(code)
        // Repository errors are returned unchanged without running the filter.
        val records = when (val result = infoRepository.getProductsByDomain(orDomain)) {
            is Try.Error -> return result
            is Try.Success -> result.value
        }
        // filter records to only include exact matches
        val filteredRecords = Try.catching {
            // The server query is broad, so productFilter keeps only records where code matches
            // one of PRODUCT_BARCODE_FIELDS; the filter runs inside Try.catching, and an Error
            // from it is passed back as is.
            productFilter.filter(records, setOf(code), PRODUCT_BARCODE_FIELDS)
        }
        // pick best match from filtered records
        return when (filteredRecords) {
            is Try.Error -> filteredRecords
            is Try.Success -> {
                val variants = filteredRecords.value
                // All exact matches are returned as variants; an empty list becomes Try.Error so
                // that getScanRecordResult drops the product kind.
                if (variants.isNotEmpty()) {
                    val productVariants = variants.map { ProductVariant(it) }
                    Try.Success(ScanRecordResult.Product(productVariants))
                } else {
                    Try.Error()
                }
            }
        }
    }

    // Builds one OR domain over default_code, barcode and name, plus barcode_ids,
    // manufacturer_pref and seller_ids.product_code only when the capabilities derived from
    // fieldsProvider report them. With no capabilities it ORs three terms, with all of them six.
    internal fun productDomain(code: String): Array<Any> {
        val capabilities = ProductScanCapabilities.from(fieldsProvider)

        val orDomain = mutableListOf<Any>()
        orDomain.add(OEDomain.eq("default_code", code))
        orDomain.add(OEDomain.eq("barcode", code))
        orDomain.add(OEDomain.eq("name", code))
        // Gating on capabilities keeps the query from naming fields the connected server was not
        // reported to have.
        if (capabilities.additionalBarcodes) {
            orDomain.add(OEDomain.eq("barcode_ids", code))
        }
        if (capabilities.manufacturerPref) {
            orDomain.add(OEDomain.eq("manufacturer_pref", code))
        }
        if (capabilities.vendorCode) {
            orDomain.add(OEDomain.eq("seller_ids.product_code", code))
        }
        return OEDomain.or(orDomain)
    }

    // endregion getProduct

    // region getLocation

    /**
     * Searches for locations that match [code].
     */
    internal suspend fun getLocation(
        recordConfig: ScanSearchRecordsConfig.LocationConfig,
        code: String
    ): Try<ScanRecordResult.Location> {
        // fetch all locations that match potential locations fields
        val orDomain = locationSearchDomain(recordConfig.warehouseId, code)
        val pageController = ErpPageController.unlimitedUnsorted()
        val locations = when (val result = infoRepository.getLocations(orDomain, pageController)) {
            is Try.Error -> return result
            is Try.Success -> Try.catching {
                // filter locations to only include exact matches
                filterLocations(result.value, code = code)
            }
        }

        // pick best match from locations
        return when (locations) {
            is Try.Error -> locations
            is Try.Success -> {
                // Every exact match is returned, so a code equal to both one location's name and
                // another's barcode yields both.
                if (locations.value.isNotEmpty()) {
                    Try.Success(ScanRecordResult.Location(locations.value))
                } else {
                    Try.Error()
                }
            }
        }
    }

    // Top-level domain terms are ANDed. For warehouseId 7 and code "A1", locations must lie in
    // warehouse 7 and have name or barcode "A1"; with a null warehouseId only the OR part remains.
    internal fun locationSearchDomain(warehouseId: ErpId?, code: String): List<Any> {
        val domain = mutableListOf<Any>()
        // add a filter for warehouse_id if one was provided
        if (warehouseId != null) {
            domain.add(OEDomain.eq("warehouse_id", warehouseId))
        }
        val orDomain = OEDomain.or(arrayOf(
            OEDomain.eq("name", code),
            OEDomain.eq("barcode", code)
        ))
        // addAll splices the OR expression's elements flat into the list instead of nesting it as
        // a single element.
        domain.addAll(orDomain)
        return domain
    }

    // Plain string equality, so matching is case-sensitive and a null barcode never matches.
    private fun filterLocations(locations: List<StockLocation>, code: String): List<StockLocation> {
        return locations.filter { location ->
            location.name == code || location.locationBarcode == code
        }
    }

    // endregion getLocation

    // region getLot(s)

    /**
     * Searches for lots that match [code].
     */
    internal suspend fun getLots(
        lotConfig: ScanSearchRecordsConfig.LotConfig,
        codes: List<String>,
        productIds: List<ErpId>? = null,
    ): Try<Map<String, ScanRecordResult.Lot>> {
        // An empty code list fails before any request, and keeps the repeat count below from going
        // negative.
        if (codes.isEmpty()) {
            return Try.Error()
        }
        // fetch all lots that match the provided codes
        val orDomain = buildList {
            // prefix OR operators: one fewer than the number of codes
            repeat(codes.size - 1) { add("|") }
            // For codes ["A", "B", "C"] this yields "|", "|", name = A, name = B, name = C.
            codes.forEach { add(OEDomain.eq("name", it)) }
            // Added only when a company is configured and the lot model has company_id; it accepts
            // lots of that company or lots with no company, ANDed with the name terms.
            if (lotConfig.companyId != null) {
                val lotFields = fieldsProvider.getFieldsSet(StockProductionLot.getModel())
                if (lotFields?.contains("company_id") == true) {
                    add("|")
                    add(OEDomain.eq("company_id", lotConfig.companyId))
                    add(OEDomain.eq("company_id", false))
                }
            }
            // A null or empty productIds adds nothing, so lots of any product match.
            if (productIds != null && productIds.isNotEmpty()) {
                add(OEDomain.`in`("product_id", productIds))
            }
        }
        val lots = when (val result = infoRepository.getLotsByDomain(orDomain.toTypedArray())) {
            is Try.Error -> return result
            is Try.Success -> Try.catching {
                // filter results to only include exact matches
                filterLots(result.value, codes = codes.toHashSet())
            }
        }

        // pick best match from lots
        return when (lots) {
            is Try.Error -> lots
            is Try.Success -> {
                if (lots.value.isNotEmpty()) {
                    // Lots are grouped by name, so two lots named "L1" for different products
                    // become one "L1" entry holding both; codes without an exact match are absent
                    // from the map.
                    val lotMap = lots.value.groupBy { it.name }.mapValues { ScanRecordResult.Lot(it.value) }
                    Try.Success(lotMap)
                } else {
                    Try.Error()
                }
            }
        }
    }

    /**
     * Searches for the lot that matches [code].
     */
    internal suspend fun getLot(
        lotConfig: ScanSearchRecordsConfig.LotConfig,
        code: String
    ): Try<ScanRecordResult.Lot> {
        // With a single code the map holds at most one entry, so firstOrNull returns that code's
        // lots or falls back to Try.Error.
        return when (val lots = getLots(lotConfig, listOf(code))) {
            is Try.Success -> {
                lots.value.values.firstOrNull()
                    ?.let { Try.Success(it) }
                    ?: Try.Error()
            }

            is Try.Error -> lots
        }
    }

    // Lots with a null name are dropped even though the server matched them.
    private fun filterLots(lots: List<StockProductionLot>, codes: Set<String>): List<StockProductionLot> {
        // filter out lots that don't match the provided codes
        return lots.filter { it.name != null && it.name in codes }
    }

    // endregion getLot(s)

    // region getPackage

    /**
     * Searches for the package that matches [code].
     */
    internal suspend fun getPackage(code: String): Try<ScanRecordResult.Package> {
        // fetch package that matches package name
        val orDomain = arrayOf<Any>(OEDomain.eq("name", code))
        // Only the first package whose name equals code exactly is kept; when none does, pack
        // holds null inside a Success.
        val pack = when (val result = infoRepository.getPackagesByDomain(orDomain)) {
            is Try.Error -> return result
            is Try.Success -> Try.catching {
                // filter results to only include exact matches
                result.value.firstOrNull { it.name == code }
            }
        }
        // pick best match from packages
        return when (val packResult = notNull(pack)) {
            is Try.Error -> packResult
            is Try.Success -> Try.catching {
                ScanRecordResult.Package(packResult.value)
            }
        }
    }

    // endregion getPackage

    // region getOwner

    internal suspend fun getOwner(code: String): Try<ScanRecordResult.Owner> {
        // fetch partners that match the name (or, on v13, the reference)
        val orDomain = if (ErpService.getInstance().isV13) {
            // On v13 the partner reference is searched too; on other servers only the name is
            // queried, although the local match below accepts either field in both cases.
            OEDomain.or(arrayOf(OEDomain.eq("name", code), OEDomain.eq("ref", code)))
        } else {
            arrayOf<Any>(OEDomain.eq("name", code))
        }
        // find keeps only the first exact match, so several partners with the same name still
        // yield one owner.
        val owner = when (val result = infoRepository.getCustomersByDomain(orDomain)) {
            is Try.Error -> return result
            is Try.Success -> Try.catching {
                // filter owners to only include exact matches
                result.value.find { it.name == code || it.ref == code }
            }
        }

        // pick best match from owners
        return when (val ownerResult = notNull(owner)) {
            is Try.Error -> ownerResult
            is Try.Success -> Try.catching {
                ScanRecordResult.Owner(ownerResult.value)
            }
        }
    }

    // endregion getOwner

    // region getPackaging

    internal suspend fun getPackaging(code: String): Try<ScanRecordResult.Packaging> {
        // Servers reporting SaaS 18.2 or higher take the product-UoM path below instead of the
        // packaging model.
        if (ErpService.getInstance().isVSaaS_18_2_AndHigher) {
            return getPackagingOdoo19(code)
        }

        // fetch packaging that matches packaging name or barcode
        val orDomain = OEDomain.or(arrayOf(
            OEDomain.eq("name", code),
            OEDomain.eq("barcode", code)
        ))
        // The first record whose name or fieldBarcode equals code exactly is used.
        val packaging = when (val result = infoRepository.getProductPackagingsByDomain(orDomain)) {
            is Try.Error -> return result
            is Try.Success -> Try.catching {
                // filter results to only include exact matches
                result.value.find { packaging ->
                    packaging.name == code || packaging.fieldBarcode == code
                }
            }
        }

        // pick best match from packaging
        return when (val packagingResult = notNull(packaging)) {
            is Try.Error -> packagingResult
            is Try.Success -> Try.catching {
                ScanRecordResult.Packaging(packagingResult.value)
            }
        }
    }

    // On these servers a packaging is read from a product UoM record whose barcode matches, then
    // enriched with its quantity.
    private suspend fun getPackagingOdoo19(code: String): Try<ScanRecordResult.Packaging> {
        // Two top-level terms, ANDed: the record must have a product and its barcode must equal
        // code.
        val orDomain = arrayOf<Any>(
            OEDomain.neq("product_id", false),
            OEDomain.eq("barcode", code)
        )
        val packaging = when (val result = infoRepository.getProductUoM(orDomain)) {
            is Try.Error -> return result
            is Try.Success -> result.value
        }

        // If the record carries a UoM key, its relative factor is fetched and a failure there ends
        // the lookup; without a key the record is used with no qty.
        val uomUid = packaging.uoMid?.key
        val packagingWithQty = if (uomUid != null) {
            val quantity = getUnitOfMeasureRelativeFactor(uomUid)
            when (quantity) {
                is Try.Error -> return quantity
                is Try.Success -> Try.catching {
                    // The factor is written under the "qty" key of the fetched record, which
                    // ProductPackaging is then built from.
                    packaging.put("qty", quantity.value)
                    packaging
                }
            }
        } else {
            Try.Success(packaging)
        }

        // pick best match from packaging
        return when (packagingWithQty) {
            is Try.Error -> packagingWithQty
            is Try.Success -> Try.catching {
                ScanRecordResult.Packaging(ProductPackaging(packagingWithQty.value))
            }
        }
    }

    private suspend fun getUnitOfMeasureRelativeFactor(uomId: ErpId): Try<Float> {
        // Only relative_factor is requested, and reading it runs inside Try.catching so that a
        // failure becomes a Try result.
        val uom = when (val result = infoRepository.getUom(uomId, setOf("relative_factor"))) {
            is Try.Error -> return result
            is Try.Success -> result.value
        }
        return Try.catching { uom.relativeFactor }
    }

    // endregion getPackaging

    // region getPackageType

    internal suspend fun getPackageType(code: String): Try<ScanRecordResult.PackageType> {
        // Returns Try.Error without any query when fieldsProvider knows no fields for
        // stock.package.type.
        val fields = fieldsProvider.getFields("stock.package.type")
        if (fields.isNullOrEmpty()) {
            return Try.Error() // no fields known for the package type model
        }
        // fetch package types that match package type name or barcode
        val orDomain = OEDomain.or(arrayOf(
            OEDomain.eq("name", code),
            OEDomain.eq("barcode", code)
        ))
        val matchingPackages = when (val result = infoRepository.getPackageTypes(orDomain)) {
            is Try.Error -> return result
            is Try.Success -> Try.catching {
                // filter results to only include exact matches
                result.value.filter { packageType ->
                    packageType.name == code || packageType.fieldBarcode == code
                }
            }
        }

        // pick best match from packages
        return when (matchingPackages) {
            is Try.Error -> matchingPackages
            is Try.Success -> {
                // Unlike the packaging lookup, every exact match is kept as a list.
                if (matchingPackages.value.isNotEmpty()) {
                    Try.Success(ScanRecordResult.PackageType(matchingPackages.value))
                } else {
                    Try.Error()
                }
            }
        }
    }

    // endregion getPackageType

    // region getPackagingProduct

    internal suspend fun getPackagingProduct(packaging: ProductPackaging): Try<ScanRecordResult.Product> {
        // A packaging without a product key fails here before any request is made.
        val productKey = when (val productUID = notNull(packaging.product?.key)) {
            is Try.Error -> return productUID
            is Try.Success -> productUID.value
        }
        // get packaging product
        val product = when (val result = infoRepository.getProductByDomain(arrayOf(OEDomain.eq("id", productKey)))) {
            is Try.Error -> return result
            is Try.Success -> Try.catching { result.value }
        }
        // The single product found by id is wrapped in a one-element list to match the Product
        // result shape.
        return when (product) {
            is Try.Error -> product
            is Try.Success -> Try.catching {
                ScanRecordResult.Product(listOf(product.value))
            }
        }
    }

    // endregion getPackagingProduct
}
