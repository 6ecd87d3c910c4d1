/*
 * Sets the fragment's suggest-next-product checkbox to each Boolean the flow emits, keeping it in
 * step with the stream.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class SuggestNextProductCollector(private val fragment: FieldSettingsFragment) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.suggestNextProduct.isChecked = value
    }
}
