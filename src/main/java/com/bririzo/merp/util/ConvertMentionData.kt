/*
 * Bundles converted text with the matched user and channel ErpId lists.
 */
package com.bririzo.merp.util

import com.bririzo.merp.remote.dto.response.model.ErpId

data class ConvertMentionData(
    val convertedText: String,
    val matchedUserIds: List<ErpId>,
    val matchedChannelIds: List<ErpId>
)
