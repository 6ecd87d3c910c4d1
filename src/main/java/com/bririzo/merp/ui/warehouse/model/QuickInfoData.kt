/*
 * Turns a scanned warehouse entity (a product variant, a stock location, a lot or a package) into
 * the flat list of quick-info rows that goes with its stock quantities. Each variant of the sealed
 * interface holds the entity, its quants and the shared settings, and its default `items` value
 * comes from its companion's `createItems`. Every `createItems` builds the same shape: one type
 * label row, one header row built from the entity, then one quantity row per quant in input order.
 * `items` is computed once, when the object is constructed. Calling `copy()` with new quants but
 * no explicit `items` carries the old list over unchanged.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.framents.QuickInfoSettingsData

/**
 * Sealed, so a `when` over a `QuickInfoData` can cover all four variants without an else branch.
 */
sealed interface QuickInfoData {

    /**
     * Every row built by `createItems` gets this same settings object, so the list and its rows
     * agree on display settings.
     */
    val quickInfoSettingsData: QuickInfoSettingsData
    /**
     * Rows in display order: label first, header second, then quantity rows; callers may also pass
     * their own list instead of the computed one.
     */
    val items: List<QuickInfoListItem>


    /**
     * Quick info for a product variant, with one quantity row per stock quant of that product.
     */
    data class ProductData(
        val product: ProductVariant,
        val quants: List<StockQuantity>,
        override val quickInfoSettingsData: QuickInfoSettingsData,
        override val items: List<QuickInfoListItem> = createItems(
            product = product,
            quants = quants,
            quickInfoSettingsData = quickInfoSettingsData
        )
    ) : QuickInfoData {
        companion object {
            fun createItems(
                product: ProductVariant,
                quants: List<StockQuantity>,
                quickInfoSettingsData: QuickInfoSettingsData
            ): List<QuickInfoListItem> {
                // Capacity is the label and header plus one row per quant, e.g. 3 quants give 5
                // rows, so the list never has to grow.
                val resultList = ArrayList<QuickInfoListItem>(quants.size + 2)
                resultList.add(
                    QuickInfoListItem.TypeLabel(
                        label = R.string.label_product,
                        drawable = R.drawable.ic_products,
                        quickInfoSettingsData = quickInfoSettingsData
                    )
                )
                resultList.add(
                    QuickInfoListItem.InfoProductItem.ProductHeader.fromProductVariant(
                        product = product,
                        quickInfoSettingsData = quickInfoSettingsData
                    )
                )
                // Keeps the order of `quants`; an empty list leaves only the label and header
                // rows.
                quants.forEach { quantity ->
                    resultList.add(
                        QuickInfoListItem.InfoProductItem.ProductQuantityItem(
                            quantData = QuickInfoListItem.QuantData.fromStockQuantity(quantity),
                            quickInfoSettingsData = quickInfoSettingsData
                        )
                    )
                }
                return resultList
            }
        }
    }

    /**
     * Quick info for a stock location, listing the quants stored there.
     */
    data class LocationData(
        val location: StockLocation,
        val quants: List<StockQuantity>,
        override val quickInfoSettingsData: QuickInfoSettingsData,
        override val items: List<QuickInfoListItem> = createItems(
            location = location,
            quants = quants,
            quickInfoSettingsData = quickInfoSettingsData
        )
    ) : QuickInfoData {
        companion object {
            fun createItems(
                location: StockLocation,
                quants: List<StockQuantity>,
                quickInfoSettingsData: QuickInfoSettingsData
            ): List<QuickInfoListItem> {
                val resultList = ArrayList<QuickInfoListItem>(quants.size + 2)
                resultList.add(
                    QuickInfoListItem.TypeLabel(
                        label = R.string.label_location,
                        drawable = R.drawable.ic_location_state,
                        quickInfoSettingsData = quickInfoSettingsData
                    )
                )
                // `hasPositiveQuants` is true only if at least one quant is strictly above zero;
                // an empty list, or quants that are all zero or negative, give false.
                resultList.add(
                    QuickInfoListItem.InfoLocationItem.Header.LocationHeader.fromStockLocation(
                        stockLocation = location,
                        quickInfoSettingsData = quickInfoSettingsData,
                        hasPositiveQuants = quants.any { it.quantity > 0f }
                    )
                )
                // Each location row is marked as not a package and gets the location id and
                // company key as positional arguments; a null company passes a null key.
                quants.forEach { quantity ->
                    resultList.add(
                        QuickInfoListItem.InfoLocationItem.LocationQuantityItem(
                            quantData = QuickInfoListItem.QuantData.fromStockQuantity(quantity),
                            quickInfoSettingsData = quickInfoSettingsData,
                            isPackage = false,
                            location.id,
                            location.company?.key
                        )
                    )
                }
                return resultList
            }
        }
    }

    /**
     * Quick info for a lot or serial number, with its quants listed below the lot header.
     */
    data class LotData(
        val lot: StockProductionLot,
        val quants: List<StockQuantity>,
        override val quickInfoSettingsData: QuickInfoSettingsData,
        override val items: List<QuickInfoListItem> = createItems(
            lot = lot,
            quants = quants,
            quickInfoSettingsData = quickInfoSettingsData
        )
    ) : QuickInfoData {
        companion object {
            fun createItems(
                lot: StockProductionLot,
                quants: List<StockQuantity>,
                quickInfoSettingsData: QuickInfoSettingsData
            ): List<QuickInfoListItem> {
                val resultList = ArrayList<QuickInfoListItem>(quants.size + 2)
                // The lot label reuses the product icon rather than having its own drawable.
                resultList.add(
                    QuickInfoListItem.TypeLabel(
                        label = R.string.lot_serial_number_label,
                        drawable = R.drawable.ic_products,
                        quickInfoSettingsData = quickInfoSettingsData
                    )
                )
                resultList.add(
                    QuickInfoListItem.InfoLotItem.LotHeader.fromStockProductionLot(
                        stockProductionLot = lot,
                        quickInfoSettingsData = quickInfoSettingsData
                    )
                )
                quants.forEach { quantity ->
                    resultList.add(
                        QuickInfoListItem.InfoLotItem.LotQuantityItem(
                            quantData = QuickInfoListItem.QuantData.fromStockQuantity(quantity),
                            quickInfoSettingsData = quickInfoSettingsData
                        )
                    )
                }
                return resultList
            }
        }
    }

    /**
     * Quick info for a package; it reuses the location row types instead of defining
     * package-specific ones.
     */
    data class PackageData(
        val pack: StockQuantPackage,
        val quants: List<StockQuantity>,
        override val quickInfoSettingsData: QuickInfoSettingsData,
        override val items: List<QuickInfoListItem> = createItems(
            pack = pack,
            quants = quants,
            quickInfoSettingsData = quickInfoSettingsData
        )
    ) : QuickInfoData {
        companion object {
            fun createItems(
                pack: StockQuantPackage,
                quants: List<StockQuantity>,
                quickInfoSettingsData: QuickInfoSettingsData
            ): List<QuickInfoListItem> {
                val resultList = ArrayList<QuickInfoListItem>(quants.size + 2)
                resultList.add(
                    QuickInfoListItem.TypeLabel(
                        label = R.string.package_qty,
                        drawable = R.drawable.ic_packages,
                        quickInfoSettingsData = quickInfoSettingsData
                    )
                )
                // The package header sits in the same `InfoLocationItem.Header` family as the
                // location header, so code that handles location headers also receives package
                // headers.
                resultList.add(
                    QuickInfoListItem.InfoLocationItem.Header.PackageHeader.fromStockQuantPackage(
                        stockQuantPackage = pack,
                        quickInfoSettingsData = quickInfoSettingsData
                    )
                )
                // Package rows set `isPackage` to true and pass no location id or company key, so
                // those parameters keep the defaults declared by `LocationQuantityItem`.
                quants.forEach { quantity ->
                    resultList.add(
                        QuickInfoListItem.InfoLocationItem.LocationQuantityItem(
                            quantData = QuickInfoListItem.QuantData.fromStockQuantity(quantity),
                            quickInfoSettingsData = quickInfoSettingsData,
                            isPackage = true
                        )
                    )
                }
                return resultList
            }
        }
    }
}
