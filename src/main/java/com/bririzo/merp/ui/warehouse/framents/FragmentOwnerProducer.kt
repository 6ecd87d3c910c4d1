/*
 * A no-argument function that returns the wrapped fragment on each call.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(private val fragment: Fragment) : (() -> Fragment) {
    override fun invoke(): Fragment = fragment
}
