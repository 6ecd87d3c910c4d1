package com.bririzo.merp.ui.scan.gs1

import com.bririzo.merp.ui.scan.ElementStrings
import com.bririzo.merp.ui.scan.util.ItemSearchTask
import kotlinx.coroutines.runBlocking

/**
 * Lets a GS1 barcode scan resolve to a product even when the barcode only
 * matches a `product.packaging` or `product.uom` record instead of a
 * `product.product` record.
 *
 * The product referenced by the packaging/UoM record's `product_id` is loaded
 * through [PackagedProductLoader] and put first in a copy of the
 * [ItemSearchTask.SearchResult], followed by the original GS1 entries.
 */
class PackagingToProductPromoter(
    private val packagedProductLoader: PackagedProductLoader,
) {

    suspend fun promote(
        code: String,
        gs1Result: ItemSearchTask.SearchResult
    ): ItemSearchTask.SearchResult {
        // When the code carries no count element (Gs1Count.of yields null), the scan result is
        // returned untouched.
        val count = Gs1Count.of(ElementStrings.parse(code))
        if (count == null) return gs1Result

        // Nothing to promote when a product.product record already came back.
        if (gs1Result.gs1Results.any { it.modelName == "product.product" }) {
            return gs1Result
        }

        // A packaging or unit-of-measure match points at its product through `product_id`.
        val implicitEntry = gs1Result.gs1Results.firstOrNull {
            it.modelName == "product.packaging" || it.modelName == "product.uom"
        }

        // Only the first record of the first packaging or UoM entry is followed. Any missing link
        // returns the original result.
        val erpId = implicitEntry
            ?.records
            ?.firstOrNull()
            ?.getErpIdPair("product_id")
            ?.key
            ?: return gs1Result

        val productGs1Entry = packagedProductLoader.load(erpId) ?: return gs1Result
        // A fresh result is built, so gs1Result is left unmodified. The loaded product entry is
        // added first, ahead of every original entry.
        val promoted = ItemSearchTask.SearchResult(
            gs1Result.code, gs1Result.modelName, gs1Result.records
        )
        promoted.addGS1Entry(productGs1Entry)
        gs1Result.gs1Results.forEach(promoted::addGS1Entry)
        return promoted
    }

    /**
     * Blocking variant of [promote].
     */
    fun promoteBlocking(
        code: String,
        gs1Result: ItemSearchTask.SearchResult
    ): ItemSearchTask.SearchResult =
        runBlocking { promote(code, gs1Result) }
}
