/*
 * Wraps an activity as a function that returns its default ViewModelProvider factory, read at each
 * call rather than at construction.
 */
package com.bririzo.merp.ui.warehouse

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
