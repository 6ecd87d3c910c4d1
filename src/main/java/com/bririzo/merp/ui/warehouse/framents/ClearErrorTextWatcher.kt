/*
 * Clears a TextInputLayout's error message after each text change, so an error shown for a field
 * disappears once it is edited.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.text.Editable

import com.google.android.material.textfield.TextInputLayout
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher

class ClearErrorTextWatcher(
    private val inputLayout: TextInputLayout
) : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable?) {
        super.afterTextChanged(s)
        // Setting null hides the error text.
        inputLayout.error = null
    }

}
