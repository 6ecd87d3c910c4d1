/*
 * Parses each note as HTML, and a null note is parsed as an empty string, so downstream gets no
 * null.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.parseNoteFromHtml

import kotlinx.coroutines.flow.FlowCollector

class ParseNoteFlowCollector(private val downstream: FlowCollector<String>): FlowCollector<String?> {

    override suspend fun emit(value: String?) {
        downstream.emit(parseNoteFromHtml(value.orEmpty()))

    }
}
