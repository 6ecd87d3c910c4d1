/*
 * Returns the same Fragment it was built with on every call, as a no-argument function.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.fragment.app.Fragment

class FragmentProvider(private val viewModelsFragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return viewModelsFragment
    }
}
