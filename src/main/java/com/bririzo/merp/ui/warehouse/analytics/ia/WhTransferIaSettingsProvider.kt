/*
 * Builds an inventory adjustment settings snapshot, choosing the RFID or the plain settings by the
 * flag and marking whether they match that mode's defaults.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

import android.content.Context

import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings

class WhTransferIaSettingsProvider(
    private val context: Context
) : IaSettingsProvider {

    override fun snapshot(isRFID: Boolean): IaSettingsSnapshot {
        // Both zones' settings are loaded on every call, though only one feeds the snapshot.
        val iaSettings = WHTransferSettings.getInstance(context, StockPickingZone.INVENTORY_ADJUSTMENT)
            .getInventoryAdjustmnetsSettings(context)
        val rfidSettings = WHTransferSettings.getInstance(context, StockPickingZone.RFID_INVENTORY_ADJUSTMENT)
            .getRfidInventoryAdjustmentsSettings(context)

        val activeSettings = if (isRFID) rfidSettings.settings else iaSettings.settings
        val defaults = if (isRFID) IaSettingsSnapshot.DEFAULT_RFID_IA_SETTINGS
                       else IaSettingsSnapshot.DEFAULT_IA_SETTINGS

        return IaSettingsSnapshot(
            activeSettings,
            activeSettings == defaults
        )
    }
}
