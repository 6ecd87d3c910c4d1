/*
 * Emits an IncrementCount screen action that carries the shared increment holder's current value
 * as a Float. The holder is only read here and is not changed.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlin.jvm.internal.Ref

suspend fun emitIncrementCount(
    model: WarehouseTransferViewModel,
    increment: Ref.IntRef,
) {
    model._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.IncrementCount(
        count = increment.element.toFloat()
    ))
}
