/*
 * Keeps the shared reference holding the latest full text of the watched field, updated on every
 * change; a null sequence is stored as the string "null".
 */
package com.bririzo.merp.ui.warehouse

import android.text.Editable
import android.text.TextWatcher

import kotlin.jvm.internal.Ref

class TrackingTextWatcher(
    private val trackingRef: Ref.ObjectRef<String?> ) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        trackingRef.element = s.toString()
    }

    override fun afterTextChanged(s: Editable?) {}
}
