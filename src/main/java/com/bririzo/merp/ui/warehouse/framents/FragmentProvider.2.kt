package com.bririzo.merp.ui.warehouse.framents

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

/**
 * Always returns the same fragment it was built with.
 */
class FragmentProvider(private val fragment: Fragment) :
    Lambda<Fragment>(0), Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
