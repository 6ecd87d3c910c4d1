/*
 * Sets the fragment's moveMultipleItems check state to each Boolean its flow emits.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class MoveMultipleItemsCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.moveMultipleItems.isChecked = value
    }

}
