/*
 * Implementing Serializable lets a log note target be put into a Bundle or Intent.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpId
import java.io.Serializable

data class LogNoteData(
    val modelId: ErpId,
    val modelName: String,
    val subtitle: String
) : Serializable
