/*
 * Passes each emitted product name, null included, straight to the fragment's toolbar subtitle.
 */
package com.bririzo.merp.ui.warehouse.framents

class ToolbarSubtitleCollector(
    private val fragment: WriteRfidTagsFragment,
) : kotlinx.coroutines.flow.FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        fragment.setToolbarSubtitle(value)
    }
}
