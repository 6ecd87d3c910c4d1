/*
 * Combines a GS1 count with the quantity per packaging taken from earlier packaging scans to give
 * a total item quantity. The of method reads the count first, then looks for a packaging record
 * linked to the scanned product, and total multiplies the two.
 */
package com.bririzo.merp.ui.scan.gs1

import com.bririzo.merp.ui.scan.ApplicationIdentifier
import com.bririzo.merp.ui.scan.ElementStrings
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.util.ValueHelper

/**
 * Number of decimal places kept in total.
 */
private const val SCALE = 3

data class Gs1PackagedProductCount(
    val ai: ApplicationIdentifier,
    val count: String,
    val perPackaging: Float
) {

    /**
     * Computed on each access; for example, count "12" and perPackaging 6.0 give 72.0, scaled to
     * three decimals.
     */
    val total: Float
        get() = ValueHelper.scale(
            ValueHelper.dataToDouble(count) * perPackaging,
            SCALE
        )

    companion object {

        @JvmStatic
        fun of(
            parseResult: ElementStrings.ParseResult,
            product: BaseScannerFragment.GS1BarcodeResult?,
            gs1Results: Iterable<BaseScannerFragment.GS1BarcodeResult>
        ): Gs1PackagedProductCount? {
            // With no count AI there is no packaging lookup and the result is null.
            val count = Gs1Count.of(parseResult) ?: return null
            val perPackagingQty = extractPerPackagingQty(
                targetGs1 = product,
                gs1Results = gs1Results
            )
            return Gs1PackagedProductCount(
                ai = count.ai,
                count = count.value,
                perPackaging = perPackagingQty
            )
        }

        private fun extractPerPackagingQty(
            targetGs1: BaseScannerFragment.GS1BarcodeResult?,
            gs1Results: Iterable<BaseScannerFragment.GS1BarcodeResult>
        ): Float {
            // With no product or no product record the multiplier is 1, so total equals the count.
            val targetErpId = targetGs1?.record?.id ?: return 1.0f
            // Only packaging scans whose product_id matches the product are used. Quantities of
            // zero or less are skipped, the first positive one wins, and the fallback is 1.
            return gs1Results.asSequence()
                // packaging lookup results
                .filter { result -> result.requestCode == BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE }
                .mapNotNull { result -> result.record }
                .filter { record -> record.getErpIdPair("product_id")?.key == targetErpId }
                .map { record -> record.getFloatValue("qty") }
                .firstOrNull { qty -> qty > 0.0f }
                ?: 1.0f
        }
    }
}
