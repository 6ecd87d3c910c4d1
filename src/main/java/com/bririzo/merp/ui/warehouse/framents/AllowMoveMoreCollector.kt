/*
 * Mirrors every Boolean the collected flow emits onto the checked state of the fragment's
 * allowMoveMore control.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class AllowMoveMoreCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.allowMoveMore.isChecked = value
    }
}
