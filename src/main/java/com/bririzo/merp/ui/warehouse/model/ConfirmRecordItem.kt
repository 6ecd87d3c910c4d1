/*
 * Pairs an ERP record id and its display name with a confirmed flag.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpId

data class ConfirmRecordItem(
    val recordId: ErpId,
    val name: String,
    val confirmed: Boolean
)
