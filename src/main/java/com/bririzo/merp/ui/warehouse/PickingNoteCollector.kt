/*
 * Shows or hides the activity's picking note section as note data arrives from a flow.
 */
package com.bririzo.merp.ui.warehouse

import android.view.View
import com.bririzo.merp.ui.warehouse.model.PickingNoteUiData
import kotlinx.coroutines.flow.FlowCollector

class PickingNoteCollector(
    private val activity: StockPickingDetailsActivity
) : FlowCollector<PickingNoteUiData> {

    override suspend fun emit(noteData: PickingNoteUiData) {
        val note = noteData.component1()
        val isVisible = noteData.component2()

        // When the note is hidden, only the layout is set to GONE and the old note text stays in
        // place.
        if (isVisible) {
            activity.binding.noteLayout.visibility = View.VISIBLE
            activity.binding.tvPickingNote.text = note
        } else {
            activity.binding.noteLayout.visibility = View.GONE
        }
    }
}
