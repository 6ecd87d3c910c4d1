/*
 * Wraps a downstream collector, passing each received string through parseNoteFromHtml and
 * forwarding only non-empty results to it.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.parseNoteFromHtml

import kotlinx.coroutines.flow.FlowCollector

internal class MapNotNullCollector(private val collector: FlowCollector<String>) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        parseNoteFromHtml(value).takeIf { it.isNotEmpty() }?.let { collector.emit(it) }
    }
}
