@file:JvmName("TransferToBatchMenuUtilKt")

package com.bririzo.merp.ui.warehouse.util

import android.content.Context
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.PickingWavesDetailActivity

fun transferToBatchMenu(context: Context, batchId: ErpIdPair, listType: ListType) {
    // the listType will be replaced with WAVE type if the batch name starts with "wave"
    val derivedListType = if (batchId.value.startsWith("wave", ignoreCase = true)) {
        ListType.PICKING_WAVE
    } else {
        listType
    }
    context.startActivity(
        PickingWavesDetailActivity.newInstance(context, batchId.key.longValue(), true, derivedListType)
    )
}
