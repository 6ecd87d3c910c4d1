/*
 * Models a put-in-pack outcome: Done, or Canceled holding the pack's ErpId.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.dto.response.model.ErpId

sealed interface PutInPackResult {
    data object Done : PutInPackResult

    @JvmInline
    value class Canceled(val packId: ErpId) : PutInPackResult
}
