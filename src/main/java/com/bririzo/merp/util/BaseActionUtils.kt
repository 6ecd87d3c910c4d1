package com.bririzo.merp.util

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.util.AdditionalActionResult.AdditionalActionNone
import com.bririzo.merp.util.AdditionalActionResult.AdditionalActionRequired

/**
 * Only window actions can require a prompt. Every other action type yields AdditionalActionNone.
 */
internal fun BaseAction.checkAdditionalAction(): AdditionalActionResult {
    return when (this) {
        is WindowAction -> {
            // This one-argument call is a separate function, not recursion into this extension. A
            // null result means no prompt.
            val additionalAction = checkAdditionalAction(this)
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
