package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter
import com.bririzo.merp.ui.warehouse.domain.PackOperationDetailItem
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.StockPickingEvent
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Matches a looked-up scan result to the first operation in operationsToPick; no match plays the
 * wrong sound and reports the scanned code.
 */
internal class OpenItemByCodeCollector(
    private val model: StockPickingDetailsViewModel,
    private val operationsToPick: List<StockMoveAdapter.ListItem>,
    private val stockPickingItemsData: StockPickingItemsData,
    private val code: String,
) : FlowCollector<UiState<PackOperationDetailItem>> {

    override suspend fun emit(value: UiState<PackOperationDetailItem>) {
        when (value) {
            is UiState.Error -> {
                // The wrong sound plays only for errors that carry a message resource; the loading
                // state becomes an error either way.
                if (value.resId != null) {
                    model._stockPickingEvent.emit(StockPickingEvent.PlayWrongSound())
                }
                model._loadingState.update { LoadingState.Error(value.resId, value.args) }
            }

            is UiState.Loading -> model._loadingState.update { LoadingState.Loading(value.value) }

            is UiState.Success -> {
                // Every branch keeps only the first match in list order, so later duplicates are
                // never opened.
                val operationListItem = when (val packDetail = value.value) {
                    is PackOperationDetailItem.Package ->
                        operationsToPick.find { item ->
                            item.packOperation?.sourcePackage?.key == packDetail.value
                                    || item.packOperation?.destinationPackage?.key == packDetail.value
                                    || item.packageLevel?.`package`?.key == packDetail.value
                        }

                    is PackOperationDetailItem.Lot ->
                        operationsToPick.find { item ->
                            // Lots may also be set on the nested Odoo 11 pack operations
                            item.packOperation?.packOperationsOdoo11?.filterNotNull()
                                ?.any { it.lot?.key == packDetail.value } == true
                                    || item.packOperation?.lot?.key == packDetail.value
                        }

                    is PackOperationDetailItem.Owner ->
                        operationsToPick.find { item ->
                            item.packOperation?.owner?.key == packDetail.value
                        }

                    is PackOperationDetailItem.Product -> {
                        operationsToPick.find { item ->
                            item.packOperation?.product?.key == packDetail.value
                        }
                    }

                    is PackOperationDetailItem.Packaging -> {
                        // Takes the move line ids of the first stock move whose packaging key
                        // matches; moves with null or empty move line ids are skipped.
                        val moveLinesIds = stockPickingItemsData.stockMoves.firstNotNullOfOrNull { move ->
                            move
                                .takeUnless {
                                    val ids = it.moveLinesIds
                                    ids.isNullOrEmpty() || it.productPackagingId?.key != packDetail.value
                                }
                                ?.moveLinesIds
                                ?.toSet()
                        }

                        // Null here means no move matched, so the result stays null and the
                        // not-found branch runs.
                        moveLinesIds?.let { ids ->
                            operationsToPick.find { item ->
                                item.packOperation?.let { ids.contains(it.id) } ?: false
                            }
                        }
                    }
                }
                if (operationListItem != null) {
                    model._loadingState.update { LoadingState.NotLoading }
                    // This coroutine is started but not awaited, so openItem runs without waiting
                    // for it.
                    model.viewModelScope.launch(
                        block = openItemByCodeLaunch(model)
                    )

                    model.openItem(operationListItem)
                } else {
                    model._stockPickingEvent.emit(StockPickingEvent.PlayWrongSound())

                    model._loadingState.update {
                        LoadingState.Error(
                            resId = R.string.toast_format_no_items_found_for_barcode,
                            args = listOf(code),
                        )
                    }
                }
            }
        }
    }
}
