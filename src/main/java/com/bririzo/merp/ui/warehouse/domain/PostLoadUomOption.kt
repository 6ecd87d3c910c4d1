/*
 * Closed hierarchy of options for what follows once units of measure have loaded, so callers can
 * match it exhaustively with when. One sealed branch carries an optional reserved quantity and a
 * few of its cases add a starting num-pad value. The other case also carries the raw product
 * record.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductVariant

sealed class PostLoadUomOption(val productVariant: ProductVariant? = null) {
    sealed class NotTodoModeOrNotConfirmProduct(
        productVariant: ProductVariant? = null,
        val reservedQty: Float? = null
    ) : PostLoadUomOption(productVariant) {
        /**
         * Carries only the shared fields, both optional.
         */
        class None(
            productVariant: ProductVariant? = null,
            reservedQty: Float? = null
        ) : NotTodoModeOrNotConfirmProduct(productVariant = productVariant, reservedQty = reservedQty)

        /**
         * reservedQty has no default, so it must be passed even when null; initialNumPadValue is
         * required.
         */
        class IsConfirmProductAndNotIsSerialTracking(
            productVariant: ProductVariant? = null,
            reservedQty: Float?,
            val initialNumPadValue: Float
        ) : NotTodoModeOrNotConfirmProduct(productVariant = productVariant, reservedQty = reservedQty)

        /**
         * Neither argument has a default, so both must be given, though either may be null.
         */
        class IsSerialTracking(
            productVariant: ProductVariant?,
            reservedQty: Float?
        ) : NotTodoModeOrNotConfirmProduct(productVariant = productVariant, reservedQty = reservedQty)

        class IsProductNotIncrementedByPackage(
            productVariant: ProductVariant? = null,
            reservedQty: Float?,
            val initialNumPadValue: Float
        ) : NotTodoModeOrNotConfirmProduct(productVariant = productVariant, reservedQty = reservedQty)
    }

    /**
     * Declares its own reservedQty instead of inheriting one, so it is read only after matching
     * this exact subtype.
     */
    class TodoModeAndNotConfirmProduct(
        val productData: ErpRecord,
        productVariant: ProductVariant,
        val reservedQty: Float?
    ): PostLoadUomOption(productVariant)
}
