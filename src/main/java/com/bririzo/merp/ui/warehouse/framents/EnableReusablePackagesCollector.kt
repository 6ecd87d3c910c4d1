/*
 * Copies each emitted Boolean onto the fragment's enableReusablePackagesCluster checkbox, so its
 * checked state follows the flow.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class EnableReusablePackagesCollector(private val fragment: WarehouseSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.enableReusablePackagesCluster.isChecked = value
    }
}
