package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.domain.GetAllowedCompaniesUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingTypesUseCase
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilterPreset
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepository
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepositoryImpl
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState
import com.bririzo.merp.ui.warehouse.views.FilterItem
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState
import java.util.Date
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * @param batchPickingFilter Initial filter; when null the filter of [batchPickingFilterPreset] is used.
 * @param batchPickingFilterPreset Preset whose filter is used as the default and on reset.
 */
class BatchPickingFilterViewModel(
    batchPickingFilter: BatchPickingFilter? = null,
    val batchPickingFilterPreset: BatchPickingFilterPreset,
    private val getStockPickingTypesUseCase: GetStockPickingTypesUseCase,
    private val getAllowedCompaniesUseCase: GetAllowedCompaniesUseCase
) : ViewModel() {

    /**
     * Seeds the flow that every derived flow reads, with the explicit filter taking priority over
     * the preset.
     */
    private val _batchPickingFilter = MutableStateFlow(
        batchPickingFilter ?: batchPickingFilterPreset.batchPickingFilter
    )

    /**
     * System flow created to be able to pass SharingFlow<Unit> to State components
     * to reset filter checked states.
     */
    private val _resetTrigger = MutableSharedFlow<Unit>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    ).apply { tryEmit(Unit) } // Emit initial reset for first subscription

    /**
     * Set of currently applied [StockPickingWaveState] emitted only when new filter is applied.
     */
    private val stockPickingWaveStates = _batchPickingFilter
        .map { it.states }
        .distinctUntilChanged()

    /**
     * Flow of [StockPickingWaveState] filters list that needed for UI components to display filter context.
     */
    val stateFilterItems = combine(
        stockPickingWaveStates,
        _resetTrigger
    ) { currentFilterWaveStates, _ ->
        StockPickingWaveState.entries.map {
            // Every enum entry is listed in declaration order, whether or not it is in the filter.
            // The third value marks the states the filter holds, and a null set marks none.
            Triple(
                it,
                it.resource,
                currentFilterWaveStates?.contains(it) ?: false
            )
        }
    }

    /**
     * Flow of currently applied [BatchPickingFilter.responsible] emitted only when new filter is applied.
     */
    val responsible = _batchPickingFilter
        .map { it.responsible }
        .distinctUntilChanged()

    /**
     * Flow of currently applied [BatchPickingFilter.scheduledDate] emitted only when new filter is applied.
     */
    val scheduledDate = _batchPickingFilter
        .map { it.scheduledDate }
        .distinctUntilChanged()

    /**
     * Flow of currently applied [BatchPickingFilter.operationTypes] emitted only when new filter is applied.
     */
    private val operationTypes = _batchPickingFilter
        .map { it.operationTypes }
        .distinctUntilChanged()

    /**
     * Flow of currently applied [BatchPickingFilter.companies] emitted only when new filter is applied.
     */
    private val companies = _batchPickingFilter
        .map { it.companies }
        .distinctUntilChanged()

    /**
     * StockPickingType StateFlow with UiState used to update data
     * for operation type filters list in the user interface.
     */
    private val stockPickingTypes = getStockPickingTypesUseCase(false)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = UiState.Loading
        )

    /**
     * Flow created to provide UI with data. Only successfully loaded data
     * passes on; other states are skipped.
     */
    val operationTypeFilterItems = combine(
        stockPickingTypes.mapNotNull { (it as? UiState.Success)?.data },
        operationTypes,
        _resetTrigger
    ) { currentStockPickingTypes, currentFilterOpTypes, _ ->

        currentStockPickingTypes.map { type ->
            FilterItem(
                type.name,
                listOf(type.id)
            ).apply {
                // A null operation type set in the filter leaves every item unchecked.
                isChecked = currentFilterOpTypes?.contains(type.id) ?: false
            }
        }
    }

    /**
     * AllowedCompanies StateFlow with UiState
     * used to update data for currently passed company list.
     */
    private val allowedCompanies = getAllowedCompaniesUseCase()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = UiState.Loading
        )

    /**
     * Flow created to provide UI with data. Only successfully loaded data
     * passes on; other states are skipped.
     */
    val companyFilterItems = combine(
        allowedCompanies.mapNotNull { (it as? UiState.Success)?.data },
        companies,
        _resetTrigger
    ) { currentAllowedCompanies, currentFilterCompanies, _ ->
        currentAllowedCompanies.map { company ->
            FilterItem(
                company.name,
                ErpIdPair(company.id, company.name)
            ).apply {
                // A null company set in the filter leaves every company unchecked.
                isChecked = currentFilterCompanies?.contains(company.id) ?: false
                // Each rebuild creates new items, so the analytics listener is attached again to
                // each fresh item.
                setOnCheckChangeListener {
                    if (it) {
                        Events.eventBatchFilter("company_checked")
                    } else {
                        Events.eventBatchFilter("company_unchecked")
                    }
                }
            }
        }
    }

    /**
     * Flow of combined flows that accumulates several loading states:
     * requested stock picking types and allowed companies.
     */
    val loadingState = CombinedLoadingStateFlow(arrayOf(
        stockPickingTypes,
        allowedCompanies
    ))
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), LoadingState.NotLoading)

    /**
     * Applies [BatchPickingFilter.responsible] to current [BatchPickingFilter].
     */
    fun applyResponsible(responsible: ErpIdPair) {
        // Only the responsible field changes, so of the derived flows only the responsible flow
        // emits again.
        _batchPickingFilter.update { it.copy(responsible = responsible) }
    }

    /**
     * Clears [BatchPickingFilter.responsible] for current [BatchPickingFilter].
     */
    fun clearResponsible() {
        _batchPickingFilter.update { it.copy(responsible = null) }
    }

    /**
     * Applies [BatchPickingFilter.scheduledDate] to current [BatchPickingFilter].
     */
    fun applyScheduledDate(scheduledDate: Date) {
        // Only the scheduled date changes, so of the derived flows only the scheduled date flow
        // emits again.
        _batchPickingFilter.update { it.copy(scheduledDate = scheduledDate) }
    }

    /**
     * Clears [BatchPickingFilter.scheduledDate] for current [BatchPickingFilter].
     */
    fun clearScheduledDate() {
        _batchPickingFilter.update { it.copy(scheduledDate = null) }
    }

    /**
     * Resets all filter data, returns filters to their default state,
     * emits reset trigger to clear checked states.
     */
    fun resetFilters() {
        // Assigning the preset alone emits nothing when the current filter already equals it,
        // because StateFlow skips equal values. The reset trigger below forces every item list to
        // be rebuilt, so checks the user toggled but never applied are cleared too.
        _batchPickingFilter.value = batchPickingFilterPreset.batchPickingFilter
        // emit is a suspending call, so it needs a coroutine. With replay 1 and DROP_OLDEST it
        // does not wait for collectors.
        viewModelScope.launch {
            _resetTrigger.emit(Unit)
        }
    }

    /**
     * Extracts checked filters from FilterItems into a copy of the current BatchPickingFilter.
     */
    fun syncFilters(
        stateFilterItems: List<FilterItem>,
        operationTypeFilterItems: List<FilterItem>,
        companyFilterItems: List<FilterItem>
    ): BatchPickingFilter {
        // Convert FilterItems to BatchPickingFilter:
        val stateWaveFilters = stateFilterItems
            .filter { it.isChecked }
            .mapNotNull { it.stockPickingWaveState }
            .toSet()
            .takeIf { it.isNotEmpty() }
        // One item can carry several type ids, so they are flattened, nulls dropped and duplicates
        // merged. Like the other two sets, an empty selection becomes null, not an empty set.
        val operationTypes = operationTypeFilterItems
            .filter { it.isChecked }
            .flatMap { it.stockPickingTypeIds.orEmpty() }
            .filterNotNull()
            .toSet()
            .takeIf { it.isNotEmpty() }
        // Only the id key of each pair is kept, matching how the companies flow checks membership
        // by company id.
        val companies = companyFilterItems
            .filter { it.isChecked }
            .mapNotNull { it.erpIdPair?.key }
            .toSet()
            .takeIf { it.isNotEmpty() }

        // Only the three checkbox-driven sets are replaced. Responsible and scheduled date stay as
        // they are in the current filter. This returns the new filter without storing it in the
        // flow.
        return _batchPickingFilter.value.copy(
            states = stateWaveFilters,
            operationTypes = operationTypes,
            companies = companies
        )
    }

    companion object {
        /**
         * @see BatchPickingFilterViewModel
         */
        fun getFactory(
            batchPickingFilterPreset: BatchPickingFilterPreset,
            batchPickingFilter: BatchPickingFilter?,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The factory ignores modelClass and always builds this view model, so the cast only
            // holds when it is requested for this class.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Each create call makes its own repository, shared by both use cases.
                val repository: WarehouseRepository = WarehouseRepositoryImpl()

                return BatchPickingFilterViewModel(
                    batchPickingFilter = batchPickingFilter,
                    batchPickingFilterPreset = batchPickingFilterPreset,
                    getStockPickingTypesUseCase = GetStockPickingTypesUseCase(repository),
                    getAllowedCompaniesUseCase = GetAllowedCompaniesUseCase(repository)
                ) as T
            }
        }
    }

}
