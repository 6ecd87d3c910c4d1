/*
 * A function object that returns the same fragment it was built with.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.fragment.app.Fragment

class FragmentSelfProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
