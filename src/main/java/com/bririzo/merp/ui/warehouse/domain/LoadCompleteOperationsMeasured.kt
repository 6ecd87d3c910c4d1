/*
 * Times one loadCompleteOperations call on the given use case and adds the elapsed milliseconds to
 * a Firebase Performance trace metric, returning the load result unchanged.
 */
package com.bririzo.merp.ui.warehouse.domain

import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem

// Loads the complete operations and records the elapsed time as a trace metric.
internal suspend fun GetPickingWaveOperationItemsUseCase.loadCompleteOperationsMeasured(
    trace: Trace,
    waveId: ErpId,
    isShowEntirePackages: Boolean,
): Try<List<TransferOperationItem>> {
    val start = SystemClock.elapsedRealtime()
    val result = loadCompleteOperations(waveId, isShowEntirePackages)
    // incrementMetric adds to the metric's current value, so reading 1000 then 1250 ms adds 250 to
    // any earlier total.
    trace.incrementMetric("loadCompleteOperations" + "_ms", SystemClock.elapsedRealtime() - start)
    return result
}
