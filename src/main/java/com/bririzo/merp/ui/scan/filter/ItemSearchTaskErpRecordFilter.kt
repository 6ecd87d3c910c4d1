/*
 * Narrows ERP records to those matching scanned barcodes for one search profile, using a filter
 * strategy chosen from the registry by the profile's model name. The blocking variant wraps the
 * suspending one in runBlocking, which holds the calling thread until filtering ends.
 */
package com.bririzo.merp.ui.scan.filter

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.scan.filter.strategy.ErpRecordFilterStrategyRegistry
import com.bririzo.merp.ui.scan.util.ItemSearchTask
import kotlinx.coroutines.runBlocking

class ItemSearchTaskErpRecordFilter(
    private val strategyRegistry: ErpRecordFilterStrategyRegistry,
) {

    suspend fun performFilter(
        searchProfile: ItemSearchTask.SearchProfile,
        records: List<ErpRecord>,
        barcodes: Set<String>,
    ): List<ErpRecord> {
        val barcodeFields = searchProfile.scannerSettings?.getBarcodeFields()?.toList()

        // Null scanner settings, no barcode fields, no records or no barcodes all yield an empty
        // list before the registry is consulted.
        if (records.isEmpty() || barcodes.isEmpty() || barcodeFields.isNullOrEmpty()) return emptyList()

        val strategy = strategyRegistry.resolve(searchProfile.modelName)

        return strategy.filter(records, barcodes, barcodeFields)
    }

    fun performFilterBlocking(
        searchProfile: ItemSearchTask.SearchProfile,
        records: List<ErpRecord>,
        barcodes: Set<String>,
    ): List<ErpRecord> = runBlocking {
        performFilter(searchProfile, records, barcodes)
    }
}
