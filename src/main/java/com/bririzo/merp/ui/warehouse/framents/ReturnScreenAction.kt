/*
 * Closed set of one-off commands for the return screen, so a when over them must handle every
 * case.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.content.Intent
import com.bririzo.merp.ui.warehouse.adapters.ReturnPickingLine

sealed interface ReturnScreenAction {
    data object PlayPositiveSound : ReturnScreenAction
    data object PlayWrongSound : ReturnScreenAction
    @JvmInline
    value class FinishActivity(val intent: Intent) : ReturnScreenAction
    @JvmInline
    value class ShowSnackBar(val messageRes: Int) : ReturnScreenAction
    @JvmInline
    value class SetAdapter(
        val productReturnMoves: List<ReturnPickingLine>
    ) : ReturnScreenAction

    /**
     * Carries the line, its index and the new quantity, so one row can be redrawn without
     * replacing the whole adapter list.
     */
    data class UpdateLine(
        val line: ReturnPickingLine,
        val position: Int,
        val quantity: Float,
    ) : ReturnScreenAction
}
