/*
 * On each emission, writes the note passed to the constructor, not the emitted string, into the
 * current picking in place and keeps the same object.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.update

internal class WarehouseTransferViewModelUpdateStockNoteCollector(
    private val model: WarehouseTransferViewModel,
    private val note: String
) : kotlinx.coroutines.flow.FlowCollector<String> {
    override suspend fun emit(value: String) {
        model._picking.update {
            it?.put("note", note)
            it
        }
    }
}
