package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord

/**
 * The same record is applied to every id in ids.
 */
data class UpdateModelRequest(
    val ids: Collection<ErpId>,
    val model: String,
    val record: ErpRecord,
) {

    /**
     * Wraps one id in a single-element list.
     */
    constructor(
        modelId: ErpId,
        model: String,
        record: ErpRecord,
    ) : this(
        ids = listOf(modelId),
        model = model,
        record = record,
    )
}
