/*
 * Presents an untyped flow as a Boolean flow: collecting hands the downstream collector, wrapped
 * in `FieldSettingsViewModel$special$$inlined$map$18$2`, to the upstream flow.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InlinedMap18Flow(private val flow: Flow<Any?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(`FieldSettingsViewModel$special$$inlined$map$18$2`<Any?>(collector))
    }
}
