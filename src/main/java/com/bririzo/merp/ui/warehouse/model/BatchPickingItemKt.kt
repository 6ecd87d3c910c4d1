/*
 * Maps a wave to a list item, turning an empty responsible name into null.
 */
@file:JvmName("BatchPickingItemKt")

package com.bririzo.merp.ui.warehouse.model

fun StockPickingWave.toBatchPickingItem() = BatchPickingItem(
    id = id,
    name = name,
    responsible = responsibleString.takeIf { it?.isNotEmpty() == true },
    state = state,
    pickingWaveType = pickingWaveType
)
