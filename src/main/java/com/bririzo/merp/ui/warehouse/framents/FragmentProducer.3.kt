package com.bririzo.merp.ui.warehouse.framents

import androidx.fragment.app.Fragment

/**
 * Wraps a fixed fragment as a function; every call returns it.
 */
class FragmentProducer(
    private val fragment: Fragment
) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
