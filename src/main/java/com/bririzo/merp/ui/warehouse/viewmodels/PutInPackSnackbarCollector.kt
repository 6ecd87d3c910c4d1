/*
 * On each collected signal, sends the screen an action that shows the put-in-pack success
 * snackbar.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class PutInPackSnackbarCollector(
    private val model: PickingWaveDetailsViewModel,
    private val activity: AppCompatActivity
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // The snackbar's action reruns put-in-pack on the IO dispatcher in the view model's scope,
        // so the work is not tied to this collector's coroutine.
        val onRetry = {
            model.viewModelScope.launch(Dispatchers.IO) {
                putInPackAction(model, activity)
            }
        }
        model._pickingWaveDetailsScreenAction.emit(
            PickingWaveDetailsScreenAction.ShowUndoSnackbar(
                R.string.put_in_pack_successfully
            ) { onRetry() }
        )
    }
}
