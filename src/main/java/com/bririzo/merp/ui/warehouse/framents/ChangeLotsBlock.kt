/*
 * Feeds every changeLots value from the view model into a ChangeLotsCollector built for the
 * fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun changeLotsBlock(fragment: WarehouseSettingsFragment) =
    fragment.viewModel.changeLots.collect(ChangeLotsCollector(fragment))
