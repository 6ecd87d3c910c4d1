/*
 * Defines the rows of a warehouse quick-info list in three sections: product, lot and location.
 * Each section has header rows built from an ERP record and quantity rows that wrap a shared
 * QuantData, and TypeLabel rows sit alongside them. The companion factories copy the source record
 * into flat fields, reducing id/name pairs to just the name or just the id. Every list item also
 * carries the QuickInfoSettingsData passed in when it was built. The nested sealed interfaces let
 * a `when` over an item be exhaustive, both per section and across header and quantity kinds.
 */
package com.bririzo.merp.ui.warehouse.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.framents.QuickInfoSettingsData
import com.bririzo.merp.ui.warehouse.util.LocationType
import com.bririzo.merp.ui.warehouse.util.ProductType
import java.util.Date

/**
 * Root of every list row. Each implementation must override quickInfoSettingsData, so each item
 * keeps the settings it was created with and needs no outside state.
 */
sealed interface QuickInfoListItem {
    val quickInfoSettingsData: QuickInfoSettingsData

    sealed interface  InfoProductItem : QuickInfoListItem {
        /**
         * Snapshot of a ProductVariant. Price, weight, volume and both quantities are non-null
         * Floats, while the other fields may be absent on the variant and stay nullable.
         */
        data class ProductHeader(
            val id: ErpId,
            val displayName: String,
            val productCategory: String?,
            val productCategoryId: ErpId?,
            val company: String?,
            val type: ProductType?,
            val ean13: String?,
            val price: Float,
            val cost: Float?,
            val currencySymbol: String?,
            val productWeight: Float,
            val productWeightUnits: String?,
            val productVolume: Float,
            val productVolumeUnits: String?,
            val unitOfMeasure: String?,
            val qtyAvailable: Float,
            val qtyVirtualAvailable: Float,
            val imageMedium: String?,
            val imageLarge: String?,
            val barcode: String?,
            val customMinisch: String?,
            override val quickInfoSettingsData: QuickInfoSettingsData
        ) : InfoProductItem {
            companion object {
                /**
                 * The category pair is split into its name (value) and its id (key). Unit of
                 * measure and company keep only their value. Cost is filled only when the variant
                 * contains "standard_price", so a missing cost stays null instead of looking like
                 * zero. The quantities come from the getQTY methods rather than from plain fields.
                 */
                fun fromProductVariant(
                    product: ProductVariant,
                    quickInfoSettingsData: QuickInfoSettingsData
                ): ProductHeader {
                    // id and displayName are passed by position and must stay the first two
                    // constructor parameters. The remaining arguments are named.
                    return ProductHeader(
                        product.id,
                        product.displayName,
                        productCategory = product.productCategoryId?.value,
                        productCategoryId = product.productCategoryId?.key,
                        company = product.company?.value,
                        type = product.type,
                        ean13 = product.ean13,
                        price = product.price,
                        cost = if (product.contains("standard_price")) product.standardPrice else null,
                        currencySymbol = product.currencySymbol,
                        productWeight = product.productWeight,
                        productWeightUnits = product.productWeightUnits,
                        productVolume = product.productVolume,
                        productVolumeUnits = product.productVolumeUnits,
                        unitOfMeasure = product.unitOfMeasure?.value,
                        qtyAvailable = product.getQTYAvailable(),
                        qtyVirtualAvailable = product.getQTYVirtualAvailable(),
                        imageMedium = product.imageMedium,
                        imageLarge = product.imageLarge,
                        barcode = product.barcode,
                        customMinisch = product.customMinisch,
                        quickInfoSettingsData = quickInfoSettingsData
                    )
                }
            }
        }

        /**
         * One stock quant row listed under a ProductHeader.
         */
        data class ProductQuantityItem(
            val quantData: QuantData,
            override val quickInfoSettingsData: QuickInfoSettingsData
        ) : InfoProductItem
    }

    sealed interface  InfoLotItem : QuickInfoListItem {
        /**
         * Snapshot of a StockProductionLot. The four optional dates are copied unchanged, and the
         * product is kept as its full id/name pair.
         */
        data class LotHeader(
            val id: ErpId,
            val name: String,
            val product: ErpIdPair?,
            val quantity: Float,
            val uom: String?,
            val bestBeforeDate: Date?,
            val removalDate: Date?,
            val alertDate: Date?,
            val lifeDate: Date?,
            val company: String?,
            override val quickInfoSettingsData: QuickInfoSettingsData
        ) : InfoLotItem {
            companion object {
                /**
                 * A null lot name becomes an empty string because name is non-null here. Uom and
                 * company keep only their value, the display name.
                 */
                fun fromStockProductionLot(
                    stockProductionLot: StockProductionLot,
                    quickInfoSettingsData: QuickInfoSettingsData
                ): LotHeader {
                    return LotHeader(
                        id = stockProductionLot.id,
                        name = stockProductionLot.name.orEmpty(),
                        product = stockProductionLot.product,
                        quantity = stockProductionLot.quantity,
                        uom = stockProductionLot.uom?.value,
                        bestBeforeDate = stockProductionLot.bestBeforeDate,
                        removalDate = stockProductionLot.removalDate,
                        alertDate = stockProductionLot.alertDate,
                        lifeDate = stockProductionLot.lifeDate,
                        company = stockProductionLot.companyId?.value,
                        quickInfoSettingsData = quickInfoSettingsData
                    )
                }
            }
        }

        /**
         * One stock quant row listed under a LotHeader.
         */
        data class LotQuantityItem(
            val quantData: QuantData,
            override val quickInfoSettingsData: QuickInfoSettingsData,
        ): InfoLotItem
    }

    sealed interface  InfoLocationItem : QuickInfoListItem {
        /**
         * Groups the location and package headers, so one branch can match either kind of header
         * in the location section.
         */
        sealed interface Header : InfoLocationItem {
            data class LocationHeader(
                val id: ErpId,
                val name: String,
                val locationType: LocationType?,
                val locationBarcode: String?,
                val parentLocation: String?,
                val companyId: ErpId?,
                val hasPositiveQuants: Boolean,
                override val quickInfoSettingsData: QuickInfoSettingsData
            ): InfoLocationItem.Header {
                companion object {
                    /**
                     * hasPositiveQuants comes from the caller and is not derived from
                     * stockLocation. The parent location keeps its value (the name), but the
                     * company keeps its key (the id), unlike ProductHeader, which keeps the
                     * company name.
                     */
                    fun fromStockLocation(
                        stockLocation: StockLocation,
                        quickInfoSettingsData: QuickInfoSettingsData,
                        hasPositiveQuants: Boolean
                    ): LocationHeader {
                        // Arguments are positional. locationBarcode and parentLocation are both
                        // String?, so swapping them would still compile and silently mix up the
                        // fields.
                        return LocationHeader(
                            stockLocation.id,
                            stockLocation.name.orEmpty(),
                            stockLocation.locationType,
                            stockLocation.locationBarcode,
                            stockLocation.parentLocation?.value,
                            stockLocation.company?.key,
                            hasPositiveQuants,
                            quickInfoSettingsData
                        )
                    }
                }
            }

            /**
             * Snapshot of a StockQuantPackage shown as a header in the location section.
             */
            data class PackageHeader(
                val id: ErpId,
                val name: String,
                val location: ErpIdPair?,
                val packageType: ErpIdPair?,
                val shippingWeight: Float,
                override val quickInfoSettingsData: QuickInfoSettingsData
            ): InfoLocationItem.Header {
                companion object {
                    /**
                     * A null package name becomes an empty string. Location and package type are
                     * kept as their full id/name pairs.
                     */
                    fun fromStockQuantPackage(
                        stockQuantPackage: StockQuantPackage,
                        quickInfoSettingsData: QuickInfoSettingsData
                    ): PackageHeader {
                        return PackageHeader(
                            id = stockQuantPackage.id,
                            name = stockQuantPackage.name.orEmpty(),
                            location = stockQuantPackage.location,
                            packageType = stockQuantPackage.packageType,
                            shippingWeight = stockQuantPackage.shippingWeight,
                            quickInfoSettingsData = quickInfoSettingsData
                        )
                    }
                }
            }

        }

        /**
         * Quant row in the location section. isPackage tells whether the row sits under a package
         * header. The parent location and company ids default to null, so callers that lack them
         * can leave them out.
         */
        data class LocationQuantityItem(
            val quantData: QuantData,
            override val quickInfoSettingsData: QuickInfoSettingsData,
            val isPackage: Boolean,
            val parentLocationId: ErpId? = null,
            val parentLocationCompanyId: ErpId? = null
        ): InfoLocationItem
    }

    /**
     * Plain copy of one StockQuantity, shared by all three quantity row types. Every field except
     * the two Float quantities is nullable.
     */
    data class QuantData(
        val id: ErpId?,
        val product: ErpIdPair?,
        val location: ErpIdPair?,
        val lot: ErpIdPair?,
        val pack: ErpIdPair?,
        val owner: ErpIdPair?,
        val quantity: Float,
        val reservedQuantity: Float,
        val productUom: String?,
        val tracking: String?,
        val incomingDate: Date?,
        val expirationDate: Date?,
        val companyId: ErpId?
    ) {
        companion object {
            /**
             * The `package` property needs backticks because package is a Kotlin keyword. tracking
             * is read by key and cast with as?, so a missing or non-String value gives null
             * instead of throwing. productUom keeps the name, while companyId keeps the id.
             */
            fun fromStockQuantity(stockQuantity: StockQuantity) = QuantData(
                id = stockQuantity.id,
                product = stockQuantity.product,
                location = stockQuantity.location,
                lot = stockQuantity.lot,
                pack = stockQuantity.`package`,
                owner = stockQuantity.owner,
                quantity = stockQuantity.quantity,
                reservedQuantity = stockQuantity.reservedQuantity,
                productUom = stockQuantity.productUomId?.value,
                tracking = stockQuantity.get("tracking") as? String,
                incomingDate = stockQuantity.incomingDate,
                expirationDate = stockQuantity.expirationDate,
                companyId = stockQuantity.company?.key
            )
        }
    }

    /**
     * Row holding a string resource id and a drawable resource id. The annotations let lint flag a
     * value passed from the wrong resource type.
     */
    data class TypeLabel(
        @StringRes
        val label: Int,
        @DrawableRes
        val drawable: Int,
        override val quickInfoSettingsData: QuickInfoSettingsData
    ) : QuickInfoListItem
}
