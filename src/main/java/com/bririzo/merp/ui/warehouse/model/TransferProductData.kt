/*
 * Holds the values gathered for one product in a transfer: the product record, source and
 * destination locations, packages and containers, the current lot, collected serial-number
 * operations and a processed-serials count.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord

/**
 * Every field has a default (null, or 0 for the count), so an empty instance can be built and
 * later changed through copy. Equality compares all twelve fields.
 */
data class TransferProductData(
    val productData: ErpRecord? = null,
    val sourceLocation: ErpRecord? = null,
    val destinationLocation: ErpRecord? = null,
    val sourcePackage: StockQuantPackage? = null,
    val destinationPackage: StockQuantPackage? = null,
    val currentLot: StockProductionLot? = null,
    val collectedSerialNumber: List<PackOperation>? = null,
    val processedSerialsCount: Int = 0,
    val erpLotPair: ErpIdPair? = null,
    val transferData: TransferData? = null,
    val destinationContainer: StockQuantPackage? = null,
    val sourceContainer: StockQuantPackage? = null
)
