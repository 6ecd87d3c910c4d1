/*
 * Turns any base action into an AdditionalActionResult. Only a WindowAction can need a prompt, and
 * only when its own check returns a non-null AdditionalAction. That prompt is then paired with the
 * same window action. Every other action type yields AdditionalActionNone.
 */
package com.bririzo.merp.util

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.util.AdditionalActionResult.AdditionalActionNone
import com.bririzo.merp.util.AdditionalActionResult.AdditionalActionRequired

internal fun BaseAction.checkAdditionalAction(): AdditionalActionResult {
    return when (this) {
        is WindowAction -> {
            // This call is WindowAction's own extension, not recursion into this one. A null result
            // means no prompt.
            val additionalAction = this.checkAdditionalAction()
            if (additionalAction != null) {
                AdditionalActionRequired(
                    windowAction = this,
                    additionalAction = additionalAction,
                )
            } else {
                AdditionalActionNone
            }
        }

        else -> {
            AdditionalActionNone
        }
    }
}
