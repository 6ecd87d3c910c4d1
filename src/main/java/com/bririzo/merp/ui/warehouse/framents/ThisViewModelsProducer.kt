/*
 * Acts as a zero-argument function that returns the fragment it was given, every time it is
 * called.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.fragment.app.Fragment

private class ThisViewModelsProducer internal constructor(
    private val thisViewModels: Fragment
) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return thisViewModels
    }
}
