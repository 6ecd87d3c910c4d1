/*
 * Tracks which records from a fixed list have been confirmed, keeping their ids as a set in saved
 * state under one key. Both confirmRecord overloads add an id to that set, and the flow read from
 * the same key turns every record into an item with its confirmed flag.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.ConfirmRecordItem
import com.bririzo.merp.util.saved
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

private const val CONFIRMED_RECORDS = "confirmed_records"

class ConfirmRecordsViewModel(
    savedStateHandle: SavedStateHandle,
    private val records: List<ErpIdPair>
) : ViewModel() {

    private val recordsById = records.associateBy { it.key }

    /**
     * A duplicate name keeps only the last record, and a record with a null name is never matched,
     * since lookups take a non-null code.
     */
    private val recordsByName = records.associateBy { it.value }

    private var _confirmedRecords by savedStateHandle.saved(CONFIRMED_RECORDS, emptySet<ErpId>())

    private val confirmedRecordsFlow = savedStateHandle.getStateFlow(CONFIRMED_RECORDS, emptySet<ErpId>())

    /**
     * Items keep the records' order and show a null name as empty; the list is empty until first
     * collected and stops updating 5 seconds after the last collector leaves.
     */
    val confirmRecordItems : StateFlow<List<ConfirmRecordItem>> = confirmedRecordsFlow.map { confirmed ->
        records.map { item ->
            ConfirmRecordItem(item.key, item.value ?: "", confirmed.contains(item.key))
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun confirmRecord(id: ErpId) {
        // Unknown ids are ignored, and confirming an id again leaves the set unchanged.
        if (recordsById.keys.contains(id)) {
            _confirmedRecords = _confirmedRecords + id
        }
    }

    fun confirmRecord(code: String) {
        // A code that matches no record name confirms nothing.
        val record = recordsByName[code]
        record?.key?.let {
            _confirmedRecords = _confirmedRecords + it
        }
    }

    companion object {
        fun getFactory(records: List<ErpIdPair>): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                ConfirmRecordsViewModel(
                    savedStateHandle = createSavedStateHandle(),
                    records = records
                )
            }
        }
    }
}
