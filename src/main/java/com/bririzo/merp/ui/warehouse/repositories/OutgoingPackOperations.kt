/*
 * Delegates to loadOutgoingRecords for the given wave id and returns its Try result without
 * changing it.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation

suspend fun CachedBatchTransferRepositoryImpl.outgoingPackOperations(waveId: ErpId): Try<List<PackOperation>> {
    return loadOutgoingRecords(waveId)
}
