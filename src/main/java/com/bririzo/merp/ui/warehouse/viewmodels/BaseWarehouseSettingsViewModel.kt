/*
 * Loads a settings object of a type chosen by each subclass, keeps an editable copy in memory and
 * saves it back, while reporting loading progress and when the screen should close. loadSettings
 * stores each loaded value and feeds the loading state through collectUiState. Subclasses change
 * the held copy with updateSettings. The save methods send that copy to updateWarehouseSettings.
 * Until a load has stored a value, warehouseSettings emits nothing and the save methods have
 * nothing to send.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.ui.warehouse.framents.WarehouseSettingsScreenAction
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState
import com.bririzo.merp.util.collectUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

abstract class BaseWarehouseSettingsViewModel<S : WarehouseSettings> : ViewModel() {

    /**
     * With no replay or buffer, a Finish emitted while nothing collects is dropped.
     */
    private val _screenAction = MutableSharedFlow<WarehouseSettingsScreenAction>()
    val screenAction: SharedFlow<WarehouseSettingsScreenAction> = _screenAction

    /**
     * Each read of loadingState builds a new StateFlow. A Loading followed by NotLoading within
     * 350 ms is never seen by collectors.
     */
    private val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    // Only the Loading state is delayed; other states pass through immediately
    val loadingState: StateFlow<LoadingState>
        get() = _loadingState
            .debounce { if (it is LoadingState.Loading) 350L else 0L }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), LoadingState.NotLoading)

    /**
     * Null means no load has finished yet.
     */
    private val _warehouseSettings = MutableStateFlow<S?>(null)
    val warehouseSettings: Flow<S>
        get() = _warehouseSettings.filterNotNull()

    /**
     * Reads the value synchronously and gives null before the first load.
     */
    val warehouseSettingsValue: S? get() = _warehouseSettings.value

    /**
     * onUpdate runs after every settings value is stored, not only the first.
     */
    fun loadSettings(onUpdate: (() -> Unit)? = null) {
        viewModelScope.launch {
            loadWarehouseSettings().collectUiState(
                loadingState = _loadingState,
                collector = { settings ->
                    _warehouseSettings.update { settings }
                    onUpdate?.invoke()
                }
            )
        }
    }

    fun saveSettings() {
        // Captured before launching, so edits made after this call are not saved.
        val settings = _warehouseSettings.value
        viewModelScope.launch {
            // Finish is emitted when there are no settings, when the subclass returns null, or
            // when the update flow completes without emitting.
            settings?.let { updateWarehouseSettings(it) }
                ?.onEmpty { _screenAction.emit(WarehouseSettingsScreenAction.Finish) }
                ?.collect {
                    _loadingState.update { currentState -> it.asLoadingState() }
                    // Loading states keep the screen open.
                    if (it is UiState.Success || it is UiState.Error) {
                        _screenAction.emit(WarehouseSettingsScreenAction.Finish)
                    }
                } ?: _screenAction.emit(WarehouseSettingsScreenAction.Finish)
        }
    }

    /**
     * Unlike saveSettings, this leaves the loading state and screen actions untouched and calls
     * back only on Success.
     */
    fun saveSettingsWithCallback(updateBatchSettings: Boolean = false, callback: (() -> Unit)? = null) {
        val settings = _warehouseSettings.value
        viewModelScope.launch {
            settings?.let { updateWarehouseSettings(it, updateBatchSettings) }
                ?.collect {
                    if (it is UiState.Success) {
                        callback?.invoke()
                    }
                }
        }
    }

    protected abstract fun loadWarehouseSettings() : Flow<UiState<S>>

    /**
     * The default of null makes saveSettings finish at once without saving.
     */
    protected open fun updateWarehouseSettings(settings: S, updateBatchSettings: Boolean = false): Flow<UiState<S>>? = null

    /**
     * Does nothing before settings are loaded.
     */
    protected fun updateSettings(function: (S) -> S) {
        _warehouseSettings.update { it?.let(function) }
    }
}
