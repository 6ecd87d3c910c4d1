/*
 * Wraps one Fragment so that every call returns the same instance.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.fragment.app.Fragment

private class FragmentProducer(private val fragment: Fragment): () -> Fragment {
    override fun invoke(): Fragment = fragment
}
