/*
 * Gathers the quick info screen's flags into one immutable value. The grouping, scrap,
 * hide-quantity, fast-printing and relocate-button settings come from the INFO-zone transfer
 * settings. The short-name, update-quantity, instant-inventory and internal-transfer menu flags
 * come from app preferences. The relocate flag combines the server version, a zone setting and the
 * warehouse role.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.content.Context
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.util.ErpPreference

/**
 * Quick info screen settings, read from the info zone settings and app preferences.
 */
data class QuickInfoSettingsData(
    val isGroupingQuants: Boolean,
    val isShowScrapButton: Boolean,
    val isHideProductsQty: Boolean,
    val showShortLocationName: Boolean,
    val isAllowUpdateQtyOnHand: Boolean,
    val isInstantInventoryMenuEnabled: Boolean,
    val isInternalTransferMenuEnabled: Boolean,
    val isRelocateEnabled: Boolean,
    val fastPrinting: Boolean,
) {
    companion object {
        /**
         * Creates a QuickInfoSettingsData instance from the given context.
         */
        fun fromContext(context: Context): QuickInfoSettingsData {
            // Info settings are fetched once through the INFO-zone instance, so every zone-derived
            // flag below comes from the same settings object.
            val settings = WHTransferSettings.getInstance(
                context, StockPickingZone.INFO
            ).getInfoSettings(context)

            // Values are read at call time and stored as plain booleans, so the result does not
            // follow later preference changes; call fromContext again to refresh. For relocation,
            // the && chain short-circuits, so a non-v17 server skips the other checks. The role
            // must match the string exactly; any other role yields false.
            return QuickInfoSettingsData(
                isGroupingQuants = settings.isGroupingQuants,
                isShowScrapButton = settings.isShowScrapButton,
                isHideProductsQty = settings.isHideProductsQuantity,
                showShortLocationName = ErpPreference.showShortLocationName(context),
                isAllowUpdateQtyOnHand = ErpPreference.isAllowUpdateQtyOnHand(context),
                isInstantInventoryMenuEnabled = ErpPreference.isInstantInventoryMenuEnabled(context),
                isInternalTransferMenuEnabled = ErpPreference.isInternalTransfersMenuEnabled(
                    context
                ),
                // Relocation is offered only on v17 servers to stock managers
                isRelocateEnabled = ErpService.getInstance()
                    .isV17
                        && settings.isShowRelocateButton
                        && ErpPreference.getWarehouseRole(context) == "group_stock_manager",
                fastPrinting = settings.isFastPrinting,
            )
        }
    }
}
