/*
 * Holds the state of a quality-check screen that walks through a batch of checks one at a time.
 * Checks are loaded once at construction and kept in a map sorted by numeric id. The current check
 * is always the first unprocessed one in that order. Each pass/fail, picture, instructions or
 * measure action sends the current check's id plus all loaded ids to a use case. It feeds the
 * returned check back through updateQualityCheck, which either advances to the next check or emits
 * Finish once nothing is left unprocessed.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.domain.ConfirmMeasureQualityCheckUseCase
import com.bririzo.merp.ui.warehouse.domain.CorrectMeasureQualityCheckUseCase
import com.bririzo.merp.ui.warehouse.domain.GetQualityCheckDataUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidateInstructionsQualityCheckUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidateMeasureQualityCheckUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidatePassFailQualityCheckUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidatePictureQualityCheckUseCase
import com.bririzo.merp.ui.warehouse.framents.QualityCheckScreenAction
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import com.bririzo.merp.ui.warehouse.repositories.QualityChecksRepositoryImpl
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.mapState
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class QualityCheckViewModel(
    pickingIds: List<ErpId>,
    productIds: List<ErpId>?,
    batchId: ErpId?,
    allowChecksWithoutProducts: Boolean,
    private val getQualityCheckDataUseCase: GetQualityCheckDataUseCase,
    private val validatePassFailQualityCheckUseCase: ValidatePassFailQualityCheckUseCase,
    private val validatePictureQualityCheckUseCase: ValidatePictureQualityCheckUseCase,
    private val validateInstructionsQualityCheckUseCase: ValidateInstructionsQualityCheckUseCase,
    private val validateMeasureQualityCheckUseCase: ValidateMeasureQualityCheckUseCase,
    internal val confirmMeasureQualityCheckUseCase: ConfirmMeasureQualityCheckUseCase,
    internal val correctMeasureQualityCheckUseCase: CorrectMeasureQualityCheckUseCase
) : ViewModel() {

    /**
     * Replay of 1 with DROP_OLDEST means tryEmit never fails, and a late collector always gets the
     * latest state, starting with NotLoading.
     */
    internal val _loadingState = MutableSharedFlow<LoadingState>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
        .apply {
            tryEmit(LoadingState.NotLoading)
        }
    /**
     * Has no replay or buffer, so emit suspends until a collector takes the action.
     */
    internal val _screenAction = MutableSharedFlow<QualityCheckScreenAction>()
    /**
     * Keys are ordered by their long value, with a null id sorting as 0, and this order decides
     * which check is current. Keys that compare equal share one entry.
     */
    internal val _qualityChecks = MutableStateFlow<Map<ErpId, QualityCheckData>>(
        sortedMapOf(
            compareBy<ErpId> { id -> id?.longValue() ?: 0L }
        )
    )
    /**
     * Built from qualityCheckData, which is a getter, so it reads the _qualityChecks field already
     * initialised above.
     */
    val qualityCheckTypeSupported: Flow<Pair<ErpId, Boolean>> = QualityCheckSupportedFlow(qualityCheckData)
        .distinctUntilChanged()
    internal val _pickedPicture =  MutableStateFlow<Bitmap?>(null)

    init {
        loadQualityCheckData(pickingIds, productIds, batchId, allowChecksWithoutProducts)
    }

    /**
     * Consecutive equal states are dropped except errors. NotLoading, NotLoading yields one
     * emission, while the same Error twice is delivered twice so the message can show again.
     */
    val loadingState: Flow<LoadingState>
        get() = _loadingState.distinctUntilChanged { old, new -> old == new && old !is LoadingState.Error }
    val screenAction: SharedFlow<QualityCheckScreenAction>
        get() = _screenAction
    /**
     * When every check is processed, mapNotNull emits nothing, so collectors keep seeing the last
     * check.
     */
    val qualityCheckData: Flow<QualityCheckData>
        get() = _qualityChecks
            .mapNotNull { checks -> checks.values.firstOrNull { !it.processed } }
            .distinctUntilChanged()
    /**
     * Yields a 1-based position and the total. With three checks where only the first is
     * processed, indexOfFirst is 1, giving (2, 3). If all are processed, indexOfFirst is -1,
     * giving (0, 3).
     */
    val currentWithAll: Flow<Pair<Int, Int>>
        get() = _qualityChecks.map { checks ->
            (checks.values.indexOfFirst { !it.processed } + 1) to checks.size
        }

    /**
     * Combining with qualityCheckData re-emits the picked picture whenever the current check
     * changes. The comparator treats bitmaps with the same size, config and pixels as equal. A
     * previous null never counts as equal.
     */
    val qualityCheckPicture: StateFlow<Bitmap?>
        get() = qualityCheckData.combine(_pickedPicture) { _, picture -> picture }
            .distinctUntilChanged {
                old, new -> old?.sameAs(new) == true
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    fun setPicture(bitmap: Bitmap) {
        _pickedPicture.update { bitmap }
    }

    fun clearPicture() {
        _pickedPicture.update { null }
    }

    /**
     * Merges every successful emission into the existing map rather than replacing it. Error
     * states carry their resource id and args to _loadingState. Any other state is reported as
     * Loading.
     */
    private fun loadQualityCheckData(
        pickingIds: List<ErpId>,
        productIds: List<ErpId>?,
        batchId: ErpId?,
        allowChecksWithoutProducts: Boolean
    ) {
        viewModelScope.launch {
            getQualityCheckDataUseCase.invoke(pickingIds, productIds, batchId, allowChecksWithoutProducts)
                .mapState { checks -> checks.associateBy { it.id } }
                .collect { state ->
                    when (state) {
                        is UiState.Success -> {
                            // In it + state.data, entries from the new data win for the same key.
                            // Re-sorting is needed because Map.plus returns an insertion-ordered
                            // map, not a sorted one.
                            _qualityChecks.update {
                                (it + state.data).toSortedMap(compareBy<ErpId> { id -> id?.longValue() ?: 0L })
                            }
                            _loadingState.emit(LoadingState.NotLoading)
                        }
                        is UiState.Error -> _loadingState.emit(LoadingState.Error(state.resId, state.args))
                        else -> _loadingState.emit(LoadingState.Loading())
                    }
                }
        }
    }

    fun pass(additionalNote: String?) {
        passFailQualityCheck(true, additionalNote)
    }

    fun fail(additionalNote: String?) {
        passFailQualityCheck(false, additionalNote)
    }

    /**
     * Reads a snapshot of the map, so the ids sent are those loaded at call time. With no
     * unprocessed check left, it returns without doing anything.
     */
    private fun passFailQualityCheck(pass: Boolean, additionalNote: String?) {
        val data = _qualityChecks.value.values
        val current = data.firstOrNull{ !it.processed } ?: return
        viewModelScope.launch {
            // collectUiState gets _loadingState and a handler that passes the check returned by
            // the use case to updateQualityCheck.
            validatePassFailQualityCheckUseCase.invoke(current.id, data.map(QualityCheckData::id), pass, additionalNote)
                .collectUiState(_loadingState) { updatedCheck -> updateQualityCheck(updatedCheck) }
        }
    }

    fun validatePictureQualityCheck(additionalNote: String?) {
        val picture = _pickedPicture.value
        // Without a picked bitmap, the use case is never called and only a warning error is
        // emitted. The emit runs in a coroutine because it is a suspend call.
        if (picture == null) {
            viewModelScope.launch { 
                _loadingState.emit(LoadingState.Error(R.string.warning_provide_picture))
            }
            return
        }
        val data = _qualityChecks.value.values
        val current = data.firstOrNull{ !it.processed } ?: return
        viewModelScope.launch {
            validatePictureQualityCheckUseCase.invoke(
                current.id,
                data.map(QualityCheckData::id),
                picture,
                additionalNote
            ).collectUiState(_loadingState) { updatedCheck -> updateQualityCheck(updatedCheck) }
        }
    }

    fun validateInstructionsQualityCheck(additionalNote: String?) {
        val data = _qualityChecks.value.values
        val current = data.firstOrNull{ !it.processed } ?: return
        viewModelScope.launch {
            validateInstructionsQualityCheckUseCase.invoke(current.id, data.map(QualityCheckData::id), additionalNote)
                .collectUiState(_loadingState) { updatedCheck -> updateQualityCheck(updatedCheck) }
        }
    }

    fun validateMeasureQualityCheck(measure: Float, additionalNote: String?) {
        val data = _qualityChecks.value.values
        val current = data.firstOrNull{ !it.processed } ?: return
        viewModelScope.launch {
            // Measure results go to MeasureResultCollector together with the check that was
            // current when the call started, instead of the plain updateQualityCheck handler.
            validateMeasureQualityCheckUseCase.invoke(current.id, data.map(QualityCheckData::id), measure, additionalNote)
                .collectUiState(_loadingState, MeasureResultCollector(this@QualityCheckViewModel, current))
        }
    }

    internal fun updateQualityCheck(qualityCheckData: QualityCheckData) {
        // Map.plus keeps the sorted iteration order for an existing key, so replacing a check does
        // not change its position.
        val updatedChecks = _qualityChecks.value + (qualityCheckData.id to qualityCheckData)
        // The map is only published while some check is still unprocessed. In the last case it is
        // left as is, so the screen keeps showing the final check while Finish is delivered.
        if (updatedChecks.values.any { !it.processed }) {
            _qualityChecks.update { updatedChecks }
            return
        }
        // Every check is processed, so the screen can be closed
        viewModelScope.launch {
            _screenAction.emit(QualityCheckScreenAction.Finish)
        }
    }

    companion object {
        fun getFactory(
            pickingIds: List<ErpId>,
            productIds: List<ErpId>?,
            batchId: ErpId?,
            allowChecksWithoutProducts: Boolean
        ): ViewModelProvider.Factory {
            // Builds every use case on one shared repository instance. The requested modelClass is
            // not checked, so this factory always returns a QualityCheckViewModel cast to T.
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val qualityChecksRepository = QualityChecksRepositoryImpl()
                    return QualityCheckViewModel(
                        pickingIds,
                        productIds,
                        batchId,
                        allowChecksWithoutProducts,
                        GetQualityCheckDataUseCase(qualityChecksRepository),
                        ValidatePassFailQualityCheckUseCase(qualityChecksRepository),
                        ValidatePictureQualityCheckUseCase(qualityChecksRepository),
                        ValidateInstructionsQualityCheckUseCase(qualityChecksRepository),
                        ValidateMeasureQualityCheckUseCase(qualityChecksRepository),
                        ConfirmMeasureQualityCheckUseCase(qualityChecksRepository),
                        CorrectMeasureQualityCheckUseCase(qualityChecksRepository)
                    ) as T
                }
            }
        }
    }
}
