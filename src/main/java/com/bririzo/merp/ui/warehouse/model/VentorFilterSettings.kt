package com.bririzo.merp.ui.warehouse.model

import com.google.gson.GsonBuilder
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.ListType.BATCH_PICKING
import com.bririzo.merp.ui.warehouse.util.ListType.CLUSTER_PICKING
import com.bririzo.merp.ui.warehouse.util.ListType.PICKING_WAVE

import java.util.TreeMap

fun VentorFilterSettings.toJson(): String = GsonBuilder()
    .setPrettyPrinting()
    .create()
    .toJson(this)

/**
 * A null receiver yields new settings holding only this filter. Other list types return null,
 * which drops the receiver.
 */
fun VentorFilterSettings?.applyStockPickingWaveFilter(
    listType: ListType,
    stockPickingWaveFilter: VentorFilterSettings.StockPickingWaveFilter,
): VentorFilterSettings? = when (listType) {
    PICKING_WAVE -> this?.copy(wavePickingFilter = stockPickingWaveFilter)
        ?: VentorFilterSettings(wavePickingFilter = stockPickingWaveFilter)

    BATCH_PICKING -> this?.copy(batchPickingFilter = stockPickingWaveFilter)
        ?: VentorFilterSettings(batchPickingFilter = stockPickingWaveFilter)

    CLUSTER_PICKING -> this?.copy(clusterPickingFilter = stockPickingWaveFilter)
        ?: VentorFilterSettings(clusterPickingFilter = stockPickingWaveFilter)

    else -> null
}

fun VentorFilterSettings.stockPickingWaveFilterByListType(
    listType: ListType,
) = when (listType) {
    PICKING_WAVE -> wavePickingFilter
    BATCH_PICKING -> batchPickingFilter
    CLUSTER_PICKING -> clusterPickingFilter
    else -> null
}

/**
 * TreeMap sorts ids as strings, so "10" comes before "9". Items with a null key, id or name are
 * skipped, and a repeated id keeps the last name.
 */
internal fun List<ErpIdPair?>.toSortedIdNameMap(): Map<String, String> {
    return fold(TreeMap()) { acc: MutableMap<String, String>, item: ErpIdPair? ->
        val key = item?.key
        if (key != null) {
            val id = key.stringValue()
            if (id != null) {
                val name = item?.value
                if (name != null) {
                    acc[id] = name
                }
            }
        }
        acc
    }
}

/**
 * Returns null unless the key reads as a Long and the value is present.
 */
internal fun ErpIdPair.toKtPair(): Pair<Long, String>? {
    val key = key?.longValue()
    val value = value
    return if (key != null && value != null) {
        key to value
    } else {
        null
    }
}
