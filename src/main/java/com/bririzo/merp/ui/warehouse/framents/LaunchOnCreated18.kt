/*
 * Starts coroutines tied to the settings fragment's view lifecycle. One runs onCreate18 while the
 * lifecycle is CREATED. The other opens the picking types list each time openDetailsScreenFirst
 * emits.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bririzo.merp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun BaseWarehouseSettingsFragment.launchOnCreated18(
    settingsFragment: FieldSettingsFragment
) = lifecycleScope.launch {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        onCreate18(settingsFragment)
    }
}

fun CoroutineScope.launchOpenDetailsScreenFirstCollection(
    baseFragment: BaseWarehouseSettingsFragment,
    fragment: WarehouseSettingsFragment
) {
    // This is launched in the view lifecycle's scope rather than the receiver scope, so it ends
    // with the view and the function returns at once.
    baseFragment.viewLifecycleOwner.lifecycleScope.launch {
        baseFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            fragment.viewModel.openDetailsScreenFirst.collect {
                // The emitted value is ignored. Each emission builds a config from the current
                // warehouse id and name.
                val config = PickTypeModel(
                    PickTypeConfig.FROM_WH_CONFIGURATION,
                    WarehouseModel(
                        fragment.viewModel.warehouseId,
                        fragment.viewModel.warehouseName
                    )
                )

                fragment.navigationManager.goToPickingTypesListScreen(toolBarTitle = fragment.getString(R.string.operation_types), config)
            }
        }
    }
}
