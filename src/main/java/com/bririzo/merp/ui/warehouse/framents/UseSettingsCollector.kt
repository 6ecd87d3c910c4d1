/*
 * Applies the use-operation-type-settings flag in three steps: it sets that checkbox, may start a
 * settings load, then gives a fixed set of individual preferences the opposite availability.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.preference.Preference

import com.bririzo.merp.ui.warehouse.viewmodels.BaseWarehouseSettingsViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class UseSettingsCollector(private val fragment: WarehouseSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // The checkbox is set first, so it matches the value even if the cast below throws.
        fragment.useSettingsFromOperationType.isChecked = value
        // The load runs only when the flag is true and the view model reports a first launch, so
        // later true emissions skip it. The cast throws ClassCastException if the view model is
        // not a BaseWarehouseSettingsViewModel.
        if (value && fragment.viewModel.isFirstLaunch) {
            (fragment.viewModel as BaseWarehouseSettingsViewModel<*>).loadSettings()
        }
        // Individual preferences are disabled while the operation type settings are used
        fragment.setPreferencesAvailability(
            listOf<Preference>(
                fragment.applyDefaultLots,
                fragment.enableOverflow,
                fragment.checkShippingInformation,
                fragment.showPrintAttachments,
                fragment.autocompleteQty,
                fragment.askBackorder,
                fragment.askSplitOperation,
                fragment.showPutInPack,
                fragment.showProductInformation,
                fragment.hideQtyToReceive,
                fragment.qualityCheckPerProductLine,
                fragment.openDetailsScreenFirst,
                fragment.allowMoveUnavailableQuantity,
                fragment.showOnlyLotsFromSourceLocation,
                fragment.validatePickingBatch,
                fragment.groupLines,
                fragment.addBoxesBeforeCluster,
                fragment.multipleBoxesForOneTransfer,
                fragment.enableReusablePackagesCluster,
                fragment.suggestNextProductClusterPicking,
            ),
            !value,
        )
    }
}
