package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.dto.response.model.ErpId

/**
 * Adapts a TransferCacheData transform to an (id, data) update function. The id is ignored, and
 * missing data starts as an empty TransferCacheData.
 */
class UpdateFunction(
    private val function: (TransferCacheData) -> TransferCacheData
) : (ErpId, TransferCacheData?) -> TransferCacheData {

    override fun invoke(id: ErpId, data: TransferCacheData?) = function(data ?: TransferCacheData())

}
