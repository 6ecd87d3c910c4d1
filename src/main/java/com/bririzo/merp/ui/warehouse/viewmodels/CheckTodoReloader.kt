/*
 * Refreshes only the check flags of the picking held by a StockPickingDetailsViewModel: reload
 * fetches the picking again by id, asking for the check_todo and quality_check_todo fields, and
 * writes the result into a copy of the model's current picking.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.StockPicking

class CheckTodoReloader(private val model: StockPickingDetailsViewModel, private val picking: StockPicking) {
    suspend fun reload() {
        val refreshedPicking = model.stockPickingDetailsRepository.loadPicking(picking.id, setOf("check_todo", "quality_check_todo"))
        // A failed load leaves the current picking unchanged and reports no error.
        if (refreshedPicking is Try.Success) {
            val checkTodoExist = refreshedPicking.unbox().isCheckTodo
            model.updatePicking {

                StockPicking(it).apply {
                    // Both keys take the single isCheckTodo value from the reloaded picking.
                    put("check_todo", checkTodoExist)
                    put("quality_check_todo", checkTodoExist)
                }
            }
        }
    }
}
