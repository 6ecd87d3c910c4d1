/*
 * Suspends, passing each validatePickingBatch value to a collector bound to this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun WarehouseSettingsFragment.collectValidatePickingBatch() {
    viewModel.validatePickingBatch.collect(ValidatePickingBatchCollector(this))
}
