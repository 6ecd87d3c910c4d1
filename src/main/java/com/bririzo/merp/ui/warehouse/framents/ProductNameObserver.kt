/*
 * Feeds the view model's product name into the toolbar subtitle through a
 * ToolbarSubtitleCollector.
 */
package com.bririzo.merp.ui.warehouse.framents

class ProductNameObserver(
    private val fragment: WriteRfidTagsFragment,
) {
    suspend fun observe() {
        fragment.viewModel.productName.collect(ToolbarSubtitleCollector(fragment))
    }
}
