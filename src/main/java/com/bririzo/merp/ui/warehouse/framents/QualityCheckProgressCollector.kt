/*
 * Shows progress in the dialog by writing the pair's first and second numbers, as strings, into
 * the format_done_todo string resource.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.R
import kotlinx.coroutines.flow.FlowCollector

class QualityCheckProgressCollector(
    private val dialog: QualityCheckDialog
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        // For example, the pair (3, 5) passes "3" and "5" as the two format arguments.
        dialog.binding.progress.text = dialog.getString(
            R.string.format_done_todo,
            value.first.toString(),
            value.second.toString()
        )
    }
}
