package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import kotlinx.coroutines.CoroutineScope

/**
 * Calls uomsAsync in the receiver scope and returns its Try result without changing it.
 */
internal suspend fun CoroutineScope.uomsProducts(
    uomsAsync: suspend CoroutineScope.() -> Try<List<UnitOfMeasure>>,
) = uomsAsync()
