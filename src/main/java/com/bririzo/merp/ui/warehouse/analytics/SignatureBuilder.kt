package com.bririzo.merp.ui.warehouse.analytics

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.util.sha256Hex

/**
 * Builds the opaque, stable `quant_signature`: a deterministic hash over the quant-key fields in
 * fixed order, namespaced with a stable `"ia|"` prefix.
 *
 * `null` key fields are encoded with a fixed token so the digest is defined for every field
 * combination.
 */
class SignatureBuilder {

    fun build(quant: StockQuantity): String {
        // Field order, prefix and separator all feed the hash; changing any of them changes every
        // signature. Example: product 5 with everything else null gives
        // "ia|5|null|null|null|null".
        val canonical = PREFIX +
            idOrNull(quant.product) + SEPARATOR +
            idOrNull(quant.location) + SEPARATOR +
            idOrNull(quant.lot) + SEPARATOR +
            idOrNull(quant.`package`) + SEPARATOR +
            idOrNull(quant.owner)
        return sha256Hex(canonical)
    }

    /**
     * A pair without a key encodes the same way as a null pair.
     */
    private fun idOrNull(pair: ErpIdPair?): String = pair?.key?.longValue()?.toString() ?: NULL_TOKEN

    companion object {
        private const val PREFIX = "ia|"
        private const val SEPARATOR = "|"
        private const val NULL_TOKEN = "null"
    }
}
