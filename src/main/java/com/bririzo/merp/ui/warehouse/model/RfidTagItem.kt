/*
 * Models the outcome of resolving a scanned RFID tag against the ERP and renders it into a row
 * layout. Every variant keeps the raw tag data. productId and lotId read the ERP keys without the
 * caller checking the variant. bindRfidTagItemState is the entry point: success goes to
 * bindRfidTagItem, an error is drawn as an unknown product, and loading shows a spinner with
 * whatever the tag itself encodes. The binders set visibility explicitly on each field they touch,
 * so a binding reused for another state does not keep that state's labels.
 */
package com.bririzo.merp.ui.warehouse.model

import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.bririzo.merp.R
import com.bririzo.merp.databinding.RfidTagItemBinding
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.util.RfidTagData
import java.io.Serializable


/**
 * Variants differ in how much was resolved: nothing (ProductUnknown), product only, product with
 * optional lot, or product with a definite lot.
 */
sealed interface RfidTagItem: Serializable {
    val rfidTagData: RfidTagData

    data class ProductUnknown(override val rfidTagData: RfidTagData) : RfidTagItem

    /**
     * The optional productBarcode is what this variant shows as the barcode, instead of the GTIN
     * decoded from the tag.
     */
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
     * lot may be null; the binder then falls back to the tag's serial and marks it as unknown.
     */
    data class ProductLot(
        override val rfidTagData: RfidTagData,
        val product: ErpIdPair,
        val lot: ErpIdPair?
    ): RfidTagItem
}

/**
 * Null only for ProductUnknown; every other variant has a resolved product.
 */
val RfidTagItem.productId: ErpId?
    get() {
        return when (this) {
            is RfidTagItem.Product -> product.key
            is RfidTagItem.ProductLot -> product.key
            is RfidTagItem.Lot -> product.key
            is RfidTagItem.ProductUnknown -> null
        }
    }

/**
 * Null for Product and ProductUnknown, and for ProductLot whose lot was not resolved.
 */
val RfidTagItem.lotId: ErpId?
    get() {
        return when (this) {
            is RfidTagItem.Product -> null
            is RfidTagItem.ProductLot -> lot?.key
            is RfidTagItem.Lot -> lot.key
            is RfidTagItem.ProductUnknown -> null
        }
    }

/**
 * Used when the tag has no SGTIN decoding. It shows the unknown-encoding label and hides the
 * barcode and lot rows, leaving the EPC row as the caller set it.
 */
private fun RfidTagItemBinding.hideSgtinFields() {
    unknownEpcEncodingLabel.visibility = View.VISIBLE
    barcodeLabel.visibility = View.GONE
    barcode.visibility = View.GONE
    unknownBarcodeLabel.visibility = View.GONE
    lotLabel.visibility = View.GONE
    lot.visibility = View.GONE
    unknownSnLabel.visibility = View.GONE
}

fun RfidTagItemBinding.bindRfidTagItem(item: RfidTagItem) {
    // Loading turns the spinner on, so a resolved item must turn it off again.
    progressBar.visibility = View.GONE

    epcLabel.isVisible = true
    epc.isVisible = true
    epc.text = item.rfidTagData.tag

    when (item) {
        is RfidTagItem.Product -> {
            stateView.isVisible = true
            stateView.setBackgroundResource(R.color.state_in_progress)

            // Reset because ProductUnknown sets all caps on the same title view.
            title.isAllCaps = false
            title.text = item.product.value

            // For a plain product, the barcode and lot rows show the GTIN and serial decoded from
            // the tag.
            val sgtin = item.rfidTagData.sgtin
            if (sgtin != null) {
                unknownEpcEncodingLabel.isGone = true
                barcodeLabel.isVisible = true
                barcode.isVisible = true
                unknownBarcodeLabel.isGone = true
                barcode.text = sgtin.gtin

                lotLabel.isVisible = true
                lot.isVisible = true
                unknownSnLabel.isGone = true
                lot.text = sgtin.serial
            } else {
                hideSgtinFields()
            }
        }
        is RfidTagItem.ProductLot -> {
            stateView.isVisible = true
            stateView.setBackgroundResource(R.color.state_in_progress)

            title.isAllCaps = false
            title.text = item.product.value

            val sgtin = item.rfidTagData.sgtin
            if (sgtin != null) {
                unknownEpcEncodingLabel.isGone = true
                barcodeLabel.isVisible = true
                barcode.isVisible = true
                unknownBarcodeLabel.isGone = true
                barcode.text = sgtin.gtin

                lotLabel.isVisible = true
                lot.isVisible = true
                // Without a known lot the serial from the tag is shown and marked as unknown
                unknownSnLabel.isVisible = item.lot == null
                // For example, lot = (7, "L-7") shows "L-7" with the unknown marker hidden, while
                // lot = null shows the tag serial with the marker visible.
                lot.text = item.lot?.value ?: sgtin.serial
            } else {
                hideSgtinFields()
            }
        }
        is RfidTagItem.Lot -> {
            stateView.isVisible = true
            stateView.setBackgroundResource(R.color.state_in_progress)

            title.isAllCaps = false
            title.text = item.product.value

            // The barcode here comes from the ERP rather than the tag. An empty string is treated
            // like null and hides the whole barcode row.
            if (!item.productBarcode.isNullOrEmpty()) {
                unknownEpcEncodingLabel.isGone = true
                barcodeLabel.isVisible = true
                barcode.isVisible = true
                unknownBarcodeLabel.isGone = true
                barcode.text = item.productBarcode
            } else {
                barcodeLabel.isGone = true
                barcode.isGone = true
                unknownBarcodeLabel.isGone = true
            }

            // lot is non-null in this variant, so the lot row is always shown.
            lotLabel.isVisible = true
            lot.isVisible = true
            unknownSnLabel.isGone = true
            lot.text = item.lot.value
        }
        is RfidTagItem.ProductUnknown -> {
            stateView.isVisible = true
            stateView.setBackgroundResource(R.color.state_cancel)

            // All caps sets the warning-style title apart from product names.
            title.isAllCaps = true

            val sgtin = item.rfidTagData.sgtin
            // If the tag decodes as an SGTIN, the product was simply not found, so the GTIN is
            // shown flagged as unknown. Otherwise the title says the encoding itself is unknown.
            if (sgtin != null) {
                title.setText(R.string.unknown_product)
                unknownEpcEncodingLabel.isGone = true
                barcodeLabel.isVisible = true
                barcode.isVisible = true
                unknownBarcodeLabel.isVisible = true
                barcode.text = sgtin.gtin

                lotLabel.isVisible = true
                lot.isVisible = true
                unknownSnLabel.isGone = true
                lot.text = sgtin.serial
            } else {
                title.setText(R.string.unknown_epc_encoding)
                hideSgtinFields()
            }
        }
    }
}

fun RfidTagItemBinding.bindRfidTagItemState(state: RfidTagItemState) {
    when (state) {
        is RfidTagItemState.Success -> bindRfidTagItem(state.rfidTagItem)
        is RfidTagItemState.Loading -> {
            // The state colour is hidden while loading; bindRfidTagItem makes it visible again.
            stateView.isGone = true
            title.isAllCaps = false
            title.setText(R.string.progress_loading)
            progressBar.isVisible = true

            epcLabel.isVisible = true
            epc.isVisible = true
            epc.text = state.rfidTagData.tag

            val sgtin = state.rfidTagData.sgtin
            if (sgtin != null) {
                unknownEpcEncodingLabel.isGone = true
                barcodeLabel.isVisible = true
                barcode.isVisible = true
                unknownBarcodeLabel.isGone = true
                barcode.text = sgtin.gtin

                lotLabel.isVisible = true
                lot.isVisible = true
                unknownSnLabel.isGone = true
                lot.text = sgtin.serial
            } else {
                hideSgtinFields()
            }
        }
        is RfidTagItemState.Error -> {
            // Errors reuse the unknown-product rendering, so a failed lookup and an unmatched tag
            // look the same in the row.
            bindRfidTagItem(RfidTagItem.ProductUnknown(state.rfidTagData))
        }
    }
}
