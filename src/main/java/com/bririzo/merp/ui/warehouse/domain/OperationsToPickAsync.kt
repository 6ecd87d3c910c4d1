/*
 * Times the picking-wave operation load and adds the elapsed milliseconds to the given Firebase
 * trace, returning the load result unchanged.
 */
package com.bririzo.merp.ui.warehouse.domain

import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem

suspend fun GetPickingWaveOperationItemsUseCase.operationsToPickAsync(
    trace: Trace,
    waveId: ErpId,
    isRoutingModuleOptimized: Boolean
): Try<List<TransferOperationItem>> {
    val name = "loadOperationsToPick"
    // Records how long the load took as a "<name>_ms" metric on the trace
    val start = SystemClock.elapsedRealtime()
    val result = loadOperationsToPick(waveId, isRoutingModuleOptimized)
    // incrementMetric adds rather than sets, so repeated calls on one trace sum their durations.
    trace.incrementMetric(name + "_ms", SystemClock.elapsedRealtime() - start)
    return result
}
