/*
 * Awaits a pending wave update and maps its outcome to the wave's id, passing errors through.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId

import kotlinx.coroutines.Deferred

internal class UpdateWaveTask(
    private val resultAsync: Deferred<Try<Boolean>>,
    private val waveId: ErpId,
) {
    suspend fun run(): Try<ErpId> = when(val result = resultAsync.await()) {
        is Try.Success -> {
            // A successful update yields the id of the updated wave
            Try {
                result.value
                // The Boolean is not checked: true or false both yield waveId.
                waveId
            }
        }
        is Try.Error -> result
    }
}
