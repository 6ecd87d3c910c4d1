package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a flow of settings data to a flow of Boolean values.
 *
 * @param T the type of settings data emitted by the source flow
 */
class SettingsFlow<T>(
    private val source: Flow<T>,
): Flow<Boolean> {
    /**
     * Cold: every collector starts its own collection of source, running in the collector's
     * coroutine.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(SettingsCollector(collector))
    }
}
