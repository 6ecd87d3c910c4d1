/*
 * Id, message text and display name for one popup dialog.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId

data class PopupDialogData(
    val id: ErpId,

    val messageText: String,
    val displayName: String
)
