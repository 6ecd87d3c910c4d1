package com.bririzo.merp.ui.warehouse.framents

import androidx.fragment.app.Fragment

/**
 * Producer lambda that always returns the fragment instance given at construction.
 */
class FragmentProducer<out F: Fragment>(private val fragment: F): () -> F {
    override operator fun invoke(): F = fragment
}
