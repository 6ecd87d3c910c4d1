package com.bririzo.merp.ui.warehouse.framents

import androidx.fragment.app.Fragment

/**
 * Returns the same fragment instance it was built with on every call.
 */
class FragmentProducer(private val producer: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = producer
}
