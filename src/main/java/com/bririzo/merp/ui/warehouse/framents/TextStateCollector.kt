/*
 * Shows each emitted value, a string resource id, in the batch list's state text view.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class TextStateCollector(
    private val fragment: BatchListFragment
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        fragment.binding.textViewState.setText(value)
    }
}
