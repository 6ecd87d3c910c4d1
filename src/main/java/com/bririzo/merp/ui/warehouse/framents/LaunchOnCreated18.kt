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
    // Runs only while the view exists: cancelled when the view is destroyed, restarted for a new
    // view.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        onCreate18(settingsFragment)
    }
}

fun CoroutineScope.launchOnCreated18(
    thisRef: BaseWarehouseSettingsFragment,
    this0: WarehouseSettingsFragment
) {
    thisRef.viewLifecycleOwner.lifecycleScope.launch {
        thisRef.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            this0.viewModel.openDetailsScreenFirst.collect {
                // warehouseId and warehouseName are read when each value arrives, so the screen
                // opens with the warehouse current at that moment, not at launch.
                val config = PickTypeModel(
                    PickTypeConfig.FROM_WH_CONFIGURATION,
                    WarehouseModel(
                        this0.viewModel.warehouseId,
                        this0.viewModel.warehouseName
                    )
                )

                // Every emitted value navigates again. Nothing here filters out repeats.
                this0.navigationManager.goToPickingTypesListScreen(toolBarTitle = this0.getString(R.string.operation_types), config)
            }
        }
    }
}
