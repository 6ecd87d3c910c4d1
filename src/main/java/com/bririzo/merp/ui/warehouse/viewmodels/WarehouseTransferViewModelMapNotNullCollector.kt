/*
 * Passes each incoming string through parseNoteFromHtml and forwards the result downstream only
 * when it is non-empty, so HTML that parses to blank text is dropped.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.parseNoteFromHtml

import kotlinx.coroutines.flow.FlowCollector

internal class WarehouseTransferViewModelMapNotNullCollector(
    private val collector: FlowCollector<String>
) : kotlinx.coroutines.flow.FlowCollector<String> {
    override suspend fun emit(value: String) {
        val transformed = parseNoteFromHtml(value).takeIf(String::isNotEmpty)
        if (transformed != null) {
            collector.emit(transformed)
        }
    }
}
