/*
 * Declares suspending operations to list pallet transfers and to create one from a raw ErpRecord,
 * with each result wrapped in Try.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PalletTransfer

interface PalletTransfersRepository {
    /**
     * The fields to fetch default to PalletTransfer.FIELDS unless the caller passes another array.
     */
    suspend fun getPalletTransfers(fields: Array<String> = PalletTransfer.FIELDS): Try<List<PalletTransfer>>
    suspend fun createPalletTransfer(record: ErpRecord): Try<ErpId>
}
