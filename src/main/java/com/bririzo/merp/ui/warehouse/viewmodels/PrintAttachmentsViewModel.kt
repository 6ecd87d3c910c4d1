/*
 * Holds the state of a screen that steps through print-node attachment lines one at a time,
 * pairing each line with a quantity and tracking a selected printer and a per-attachment quantity
 * flag. The attachment list and the selected position are two state flows, and selectedAttachment,
 * attachments and scrollButtonsState are built from them by mapping or combining. updateQty and
 * deleteCurrentItem both act on the current position, so the position must be set before they are
 * called.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.framents.ScrollButtonsState
import com.bririzo.merp.ui.warehouse.model.ErpRecordWithQty
import com.bririzo.merp.ui.warehouse.model.PrintNodeAttachLine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class PrintAttachmentsViewModel(
    attachments: List<PrintNodeAttachLine>,
    defaultPrinter: ErpIdPair?
) : ViewModel() {

    companion object {
        /**
         * Builds a factory that passes the constructor arguments through; create ignores
         * modelClass and returns this class cast to T, whatever class is requested.
         */
        fun getFactory(
            attachments: List<PrintNodeAttachLine>,
            defaultPrinter: ErpIdPair?
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T: ViewModel> create(modelClass: Class<T>): T {
                return PrintAttachmentsViewModel(attachments, defaultPrinter) as T
            }
        }
    }

    private val _selectedPrinter = MutableStateFlow(defaultPrinter)
    val selectedPrinter: StateFlow<ErpIdPair?> get() = _selectedPrinter

    private val _customQtyForEachAttachment = MutableStateFlow(false)
    val customQtyForEachAttachment: StateFlow<Boolean> get() = _customQtyForEachAttachment

    /**
     * Index into _attachmentsWithQty; the setter does no range check, and an index outside the
     * list makes selectedAttachment emit nothing.
     */
    private val _selectedItemPosition = MutableStateFlow(0)
    var selectedItemPosition: Int
        get() = _selectedItemPosition.value
        set(position) {
            _selectedItemPosition.value = position
        }

    private val _attachmentsWithQty = MutableStateFlow(attachments.map {
        ErpRecordWithQty(it)
    })
    /**
     * Emits the entry at the current position whenever the position or the list changes;
     * filterNotNull drops out-of-range positions, and the replay of one gives late subscribers the
     * latest entry.
     */
    val selectedAttachment: SharedFlow<ErpRecordWithQty<PrintNodeAttachLine>>
        get() = _selectedItemPosition.combine(_attachmentsWithQty) { index, list ->
            list.getOrNull(index)
        }.filterNotNull().shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)

    val attachments: StateFlow<List<PrintNodeAttachLine>>
        get() = _attachmentsWithQty.map { it.map { l -> l.record } }.stateIn(
            viewModelScope, SharingStarted.WhileSubscribed(), emptyList()
        )

    /**
     * With three attachments at position 2, back is enabled because 2 > 0, and forward is disabled
     * because 2 < 2 is false.
     */
    val scrollButtonsState: Flow<ScrollButtonsState>
        get() = attachments.combine(_selectedItemPosition) { attachments, position ->
            ScrollButtonsState(
                backEnabled = position > 0 && attachments.isNotEmpty(),
                forwardEnabled = position < attachments.size - 1 && attachments.isNotEmpty()
            )
        }

    fun getCurrentAttachmentsWithQty() = _attachmentsWithQty.value

    fun applyPrinter(printer: ErpIdPair) {
        _selectedPrinter.value = printer
    }

    fun setCustomQtyForEachAttachment(customQtyForEachAttachment: Boolean) {
        _customQtyForEachAttachment.value = customQtyForEachAttachment
    }

    /**
     * Replaces only the entry at the current position with a copy that holds the new quantity,
     * leaving the other entries as they were.
     */
    fun updateQty(qty: Float) {
        val position = _selectedItemPosition.value
        _attachmentsWithQty.update { oldList ->
            oldList.mapIndexed { index, erpRecordWithQty ->
                if (index == position) {
                    erpRecordWithQty.copy(qty = qty)
                } else erpRecordWithQty
            }
        }
    }

    fun deleteCurrentItem() {
        val position = _selectedItemPosition.value
        // When the last item is removed, step the position back so it stays within the shrunk list
        if (position == _attachmentsWithQty.value.size - 1) {
            _selectedItemPosition.value = position - 1
        }
        // With a single item at position 0, the position has already become -1 and the list
        // becomes empty; a position with no entry leaves the list unchanged.
        _attachmentsWithQty.update { list ->
            list.getOrNull(position)?.let { l -> list - l } ?: list
        }
    }

}
