/*
 * Exposes a source flow as a Flow<Boolean> by collecting it through a Transform8Collector wrapped
 * around the downstream collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TransformedFlow8<T>(private val source: Flow<T>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        source.collect(Transform8Collector<T>(collector))
}
