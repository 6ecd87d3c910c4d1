/*
 * Wraps a bound call to the view model's boolean setter as a one-argument function object,
 * carrying its name and JVM signature ((Z)V: boolean in, void out) for reflection.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.viewmodels.PackingSettingsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateConfirmItemsBeforePackingReference(viewModel: PackingSettingsViewModel) :
    FunctionReferenceImpl(
        1,
        viewModel,
        PackingSettingsViewModel::class.java,
        "updateConfirmItemsBeforePacking",
        "updateConfirmItemsBeforePacking(Z)V",
        0
    ), Function1<Boolean, Any?> {
    /**
     * Casts the stored receiver back to the view model and forwards the flag.
     */
    override fun invoke(enabled: Boolean) {
        (this.receiver as PackingSettingsViewModel).updateConfirmItemsBeforePacking(enabled)
    }
}
