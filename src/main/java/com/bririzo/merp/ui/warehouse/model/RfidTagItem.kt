package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.util.RfidTagData

import java.io.Serializable

/**
 * Sealed, so a when over tag kinds is exhaustive; each subtype's fields must also be Serializable.
 */
sealed interface RfidTagItem: Serializable {
    val rfidTagData: RfidTagData

    data class ProductUnknown(override val rfidTagData: RfidTagData) : RfidTagItem

    data class Lot(
        override val rfidTagData: RfidTagData,
        val product: ErpIdPair,
        val productBarcode: String?,
        val lot: ErpIdPair
    ) : RfidTagItem

    data class Product(
        override val rfidTagData: RfidTagData,
        val product: ErpIdPair
    ): RfidTagItem

    /**
     * Unlike Lot, the lot here may be null and no barcode is kept.
     */
    data class ProductLot(
        override val rfidTagData: RfidTagData,
        val product: ErpIdPair,
        val lot: ErpIdPair?
    ): RfidTagItem
}
