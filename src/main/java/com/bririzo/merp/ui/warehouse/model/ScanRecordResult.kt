package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord

/**
 * Sealed interface to wrap different entities used in search by scan result
 */
sealed interface ScanRecordResult {

    // To identify which entity this holds
    val key: Key<*>
    // To display this entity or null if cannot display single value
    val displayValue: String?

    // Marker to identify the kind of result
    interface Key<R : ScanRecordResult>

    /**
     * Holder for single product or multiple similar products
     */
    @JvmInline
    value class Product(val records: Map<ErpId, ProductVariant>) : ScanRecordResult {

        // Returns the companion, one object per kind shared by all instances, so comparing keys
        // tells kinds apart, not records.
        override val key: ScanRecordResult.Key<*>
            get() = Key

        // Null unless exactly one record is held: an empty map or two or more similar products
        // both give null, so callers must show them another way.
        override val displayValue: String?
            get() = records.takeIf { it.size == 1 }
                ?.values
                ?.firstOrNull()
                ?.displayName

        companion object Key : ScanRecordResult.Key<Product>
    }

    /**
     * Holder for single package
     */
    @JvmInline
    value class Package(val record: StockQuantPackage) : ScanRecordResult {

        override val key: ScanRecordResult.Key<*>
            get() = Key

        override val displayValue: String
            get() = record.name

        companion object Key : ScanRecordResult.Key<Package>
    }

    /**
     * Holder for single package type or multiple similar package types
     */
    @JvmInline
    value class PackageType(val records: Map<ErpId, ProductPackaging>) : ScanRecordResult {

        override val key: ScanRecordResult.Key<*>
            get() = Key

        /**
         * Null for zero or several packagings, as with Product.
         */
        override val displayValue: String?
            get() = records.takeIf { it.size == 1 }
                ?.values
                ?.firstOrNull()
                ?.name

        companion object Key : ScanRecordResult.Key<PackageType>
    }

    /**
     * Holder for single product packaging (barcode)
     */
    @JvmInline
    value class Packaging(val record: ProductPackaging) : ScanRecordResult {

        override val key: ScanRecordResult.Key<*>
            get() = Key

        override val displayValue: String
            get() {
                // An empty product code counts as absent, so the result never starts with a blank
                // line.
                val productCode = record.product?.value?.takeIf { it.isNotEmpty() }
                // For example, code "A1" and name "Box" give "A1\nBox", shown on two lines.
                return if (productCode != null) {
                    "$productCode\n${record.name ?: record.displayName}"
                } else {
                    // The name wins, and displayName is used only when name is null.
                    record.name ?: record.displayName
                }
            }

        companion object Key : ScanRecordResult.Key<Packaging>
    }

    /**
     * Holder for single or multiple similar locations
     */
    @JvmInline
    value class Location(val records: Map<ErpId, StockLocation>) : ScanRecordResult {

        override val key: ScanRecordResult.Key<*>
            get() = Key

        /**
         * Null for zero or several locations, so an ambiguous scan has no single label.
         */
        override val displayValue: String?
            get() = records.takeIf { it.size == 1 }
                ?.values
                ?.firstOrNull()
                ?.displayName

        companion object Key : ScanRecordResult.Key<Location>
    }

    /**
     * Holder for single lot or multiple similar lots
     */
    @JvmInline
    value class Lot(val records: Map<ErpId, StockProductionLot>) : ScanRecordResult {

        override val key: ScanRecordResult.Key<*>
            get() = Key

        /**
         * Null for zero or several lots, as with Product.
         */
        override val displayValue: String?
            get() = records.takeIf { it.size == 1 }
                ?.values
                ?.firstOrNull()
                ?.name

        companion object Key : ScanRecordResult.Key<Lot>
    }

    /**
     * Holder for customer used as package owner
     */
    @JvmInline
    value class Owner(val record: Customer) : ScanRecordResult {

        override val key: ScanRecordResult.Key<*>
            get() = Key

        override val displayValue: String
            get() = record.name

        companion object Key : ScanRecordResult.Key<Owner>
    }

    /**
     * These factories key records by id. Duplicate ids collapse, and the later record in iteration
     * order replaces the earlier one. An empty collection gives an empty map, so displayValue is
     * null.
     */
    companion object {

        // Helper function to create product records from collection
        fun Product(records: Collection<ProductVariant>): Product = Product(
            associateRecords(records)
        )

        // Helper function to create location records from collection
        fun Location(records: Collection<StockLocation>): Location = Location(
            associateRecords(records)
        )

        // Helper function to create lot records from collection
        fun Lot(records: Collection<StockProductionLot>): Lot = Lot(
            associateRecords(records)
        )

        // Helper function to create package type records from collection
        fun PackageType(records: Collection<ProductPackaging>): PackageType = PackageType(
            associateRecords(records)
        )

        // Helper function to map collection of erp records by their id into map
        private fun<T: ErpRecord> associateRecords(records: Collection<T>): HashMap<ErpId, T> = records
            .associateByTo(
                destination = HashMap(),
                keySelector = { it.id },
                valueTransform = { it }
            )

    }

}
