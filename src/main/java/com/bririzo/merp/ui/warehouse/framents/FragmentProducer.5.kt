package com.bririzo.merp.ui.warehouse.framents

import androidx.fragment.app.Fragment

/**
 * Returns the same fragment instance on every call, never a new one.
 */
class FragmentProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
