/*
 * Enables or disables the fragment's btnWriteTags button to match each Boolean it receives from a
 * flow.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class WriteEnabledCollector(
    private val fragment: WriteRfidTagsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.binding.btnWriteTags.isEnabled = value
    }
}
