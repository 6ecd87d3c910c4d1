/*
 * Reduces a nullable ErpId to null, its long value when numeric, or otherwise its string value.
 */
@file:JvmName("ScanSearchRecordsConfigKt")

package com.bririzo.merp.ui.warehouse.camera

import com.bririzo.merp.remote.dto.response.model.ErpId

internal fun ErpId?.canonicalId(): Any? {
    return when {
        this == null -> null
        isNumber -> longValue()
        else -> stringValue()
    }
}
