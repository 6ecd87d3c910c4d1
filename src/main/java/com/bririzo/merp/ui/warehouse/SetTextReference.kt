/*
 * Invoking it sets the EditText's text to the argument and returns Unit; a receiver that is not an
 * EditText throws ClassCastException at invoke time.
 */
package com.bririzo.merp.ui.warehouse

import android.widget.EditText

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EditText.setText(CharSequence) on the given receiver.
class SetTextReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    EditText::class.java,
    "setText",
    "setText(Ljava/lang/CharSequence;)V",
    0
), Function1<CharSequence?, Any?> {
    override fun invoke(sequence: CharSequence?) {
        (receiver as EditText).setText(sequence)
    }
}
