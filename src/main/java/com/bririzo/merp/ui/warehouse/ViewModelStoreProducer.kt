/*
 * Returns the activity's view model store, read each time the function is invoked.
 */
package com.bririzo.merp.ui.warehouse

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
