/*
 * Converts HTML note markup into plain text on the default dispatcher, off the calling thread, and
 * returns an empty string when the input or the converted text is blank.
 */
@file:JvmName("PickingNoteUiDataKt")

package com.bririzo.merp.ui.warehouse.model

import androidx.core.text.HtmlCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun parseNoteFromHtml(html: String): String  = withContext(Dispatchers.Default){
    html.takeIf { it.isNotBlank() }
        ?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT).toString() }
        ?.takeIf { it.isNotBlank() }
        ?.trimEnd('\n')
        ?: ""
}
