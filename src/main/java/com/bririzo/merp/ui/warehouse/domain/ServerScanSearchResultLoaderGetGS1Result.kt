/*
 * Looks up the records behind the parts of one parsed GS1 scan and merges the ones it finds into a
 * single barcode-keyed map. Product, packaging, package and owner lookups run concurrently. The
 * lots lookup starts only after product and packaging finish, because it takes their product keys.
 * Failed lookups become null and are skipped, so a partial result still succeeds.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.scan.ElementStrings
import com.bririzo.merp.ui.scan.gs1.Gs1Count
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult
import com.bririzo.merp.ui.warehouse.model.ScanSearchResult

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun ServerScanSearchResultLoader.getGS1Result(
    productBarcode: String?,
    packageBarcode: String?,
    ownerBarcode: String?,
    lotBarcodes: List<String>?,
    parseResult: ElementStrings.ParseResult?,
    config: ScanSearchRecordsConfig
): Try<ScanSearchResult.GS1> = coroutineScope {
    // A lookup is launched only for a non-null barcode, and product and packaging both use
    // productBarcode.
    val productAsync = productBarcode?.let { async { fetchGs1Product(it)?.records } }
    val packagingAsync = productBarcode?.let { async { getPackaging(it).getOrNull()?.record } }
    val packageAsync = packageBarcode?.let { async { getPackage(it).getOrNull()?.record } }
    val ownerAsync = ownerBarcode?.let { async { getOwner(it).getOrNull()?.record } }

    val product = productAsync?.await()
    val packaging = packagingAsync?.await()
    // Lots are filtered by the found product keys plus the packaging's product key, so this lookup
    // has to wait for both awaits above.
    val lotsAsync =
        lotBarcodes?.let { async { fetchGs1Lots(config, lotBarcodes, product?.keys.orEmpty() + listOfNotNull(packaging?.product?.key)) } }
    // Look up the packaging's product when no product was found but the GS1 data carries a count
    val fallbackProduct = packaging.takeIf { product == null && Gs1Count.of(parseResult!!) != null }
        ?.let { getPackagingProduct(it).getOrNull()?.records }
    val resultProduct = product ?: fallbackProduct

    val lots = lotsAsync?.await()
    val parcel = packageAsync?.await()
    val customer = ownerAsync?.await()
    val result: MutableMap<String?, ScanRecordResult> = mutableMapOf()

    resultProduct?.let {
        result.set(productBarcode, ScanRecordResult.Product(it))
    }

    packaging?.let {
        // When the fallback product already holds productBarcode as its key, packaging goes under
        // a suffixed key so that neither entry overwrites the other, e.g. 123 and 123#packaging.
        val key = if (fallbackProduct != null) "$productBarcode#packaging" else productBarcode
        result.set(key, ScanRecordResult.Packaging(it))
    }

    lots?.let {
        result.putAll(lots)
    }

    parcel?.let {
        result.set(packageBarcode, ScanRecordResult.Package(it))
    }

    customer?.let {
        result.set(ownerBarcode, ScanRecordResult.Owner(it))
    }

    // Error is returned only when no lookup produced any record.
    if (result.isNotEmpty()) Try.Success(ScanSearchResult.GS1(parseResult!!, result.toMap() as Map<String, ScanRecordResult>))
    else Try.Error()
}
