/*
 * Maps each nullable note from source to parsed text, collecting source again on each collect.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ParseNoteFlow(private val source: Flow<String?>): Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(ParseNoteFlowCollector(collector))
    }
}
