/*
 * Sealed set of actions for the quick-info screen, each carrying the data needed to act on it;
 * because the interface is sealed, a when over it can cover every case without an else branch.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.annotation.StringRes
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import kotlin.jvm.JvmInline

sealed interface QuickInfoScreenAction {

    /**
     * quant defaults to null, so this action can be built from a product alone.
     */
    data class OpenGeneralInfoScreen(
        val product: ProductVariant,
        val quant: StockQuantity? = null
    ): QuickInfoScreenAction

    data class OpenGeneralInfoScreenForLot(
        val product: ProductVariant,
        val lot: StockProductionLot
    ): QuickInfoScreenAction

    /**
     * Wraps a single string resource id; it is boxed whenever handled as the interface type.
     */
    @JvmInline
    value class ShowConfirmSnackbar(
        @StringRes val stringResId: Int
    ): QuickInfoScreenAction

    /**
     * isPutawayInLocations is true unless the caller passes false.
     */
    data class OpenPutawayProductsInLocationScreen(
        val products: List<ErpIdPair>,
        val isPutawayInLocations: Boolean = true,
    ): QuickInfoScreenAction

    data class LoadViewAndPrint(
        val model: String,
        val id: Long,
    ): QuickInfoScreenAction
}
