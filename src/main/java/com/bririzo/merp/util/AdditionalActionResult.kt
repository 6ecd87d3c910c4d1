/*
 * The outcome of an additional-action check: either nothing to ask, or the window action paired
 * with the prompt it needs.
 */
package com.bririzo.merp.util

import com.bririzo.merp.model.action.window.WindowAction

sealed interface AdditionalActionResult {
    data object AdditionalActionNone : AdditionalActionResult
    data class AdditionalActionRequired(
        val windowAction: WindowAction,
        val additionalAction: AdditionalAction
    ) : AdditionalActionResult
}
