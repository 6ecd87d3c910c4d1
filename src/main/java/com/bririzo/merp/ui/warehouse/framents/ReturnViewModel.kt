/*
 * Drives a warehouse return screen: it loads a picking's returnable moves, lets the user scan
 * products to raise quantities, and submits a return of one of three kinds. Results reach the
 * screen as one-shot ReturnScreenAction events on a shared flow. Loading progress and the chosen
 * locations are exposed as state flows. getStockPickingReturn should run first, because it
 * supplies the lines and the default return location that domainForReturnLocation waits for and
 * that a simple return sends. The companion factory wires both use cases to one repository.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.adapters.ReturnPickingLine
import com.bririzo.merp.ui.warehouse.domain.CreateReturnsData
import com.bririzo.merp.ui.warehouse.domain.CreateReturnsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingReturnUseCase
import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.repositories.ReturnRepository
import com.bririzo.merp.ui.warehouse.repositories.ReturnRepositoryImpl
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.toOE2ManyCreateOperation
import com.bririzo.merp.util.toReturnPickingLines
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the picking being returned, its picking type, and the version switch that both the line
 * mapping and return creation consult.
 */
class ReturnViewModel(
    val stockPicking: ErpIdPair,
    public val stockPickingType: StockPickingType,
    val versionProvider: OdooVersionProvider,
    private val getStockPickingReturnUseCase: GetStockPickingReturnUseCase,
    private val createReturnsUseCase: CreateReturnsUseCase,
) : ViewModel() {

    /**
     * Shared by the load in getStockPickingReturn and by every return submission, so both report
     * progress through the same state.
     */
    private val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    val loadingState: StateFlow<LoadingState> get() = _loadingState

    /**
     * No replay or buffer is configured, so an action emitted while nothing collects is dropped,
     * and emit suspends until the current collectors take it.
     */
    private val _returnScreenAction = MutableSharedFlow<ReturnScreenAction>()
    public val returnScreenAction: Flow<ReturnScreenAction> get() = _returnScreenAction

    /**
     * Both locations start null. The return location is filled from the loaded picking's original
     * location and may later be replaced by the user.
     */
    private val _locations = MutableStateFlow(ReturnLocations(null, null))
    val locations: StateFlow<ReturnLocations> get() = _locations

    /**
     * Computed once at construction from the picking type passed in. It is true only for the
     * INCOMING and OUTGOING codes.
     */
    val isInOrOutType = setOf(StockPickingCode.INCOMING, StockPickingCode.OUTGOING)
        .contains(stockPickingType.pickingTypeCode)

    fun getStockPickingReturn() {
        viewModelScope.launch {
            // The block runs with the loaded picking: it first hands the mapped lines to the
            // screen, then publishes the locations.
            collectUiState(
                getStockPickingReturnUseCase(stockPicking.key, versionProvider.isV18andHigher),
                _loadingState
            ) { stockPicking ->
                _returnScreenAction.emit(
                    ReturnScreenAction.SetAdapter(
                        stockPicking.moves.toReturnPickingLines(
                            versionProvider.isV18andHigher
                        )
                    )
                )
                // Setting a non-null return location here is what lets domainForReturnLocation
                // emit.
                _locations.value =
                    ReturnLocations(stockPicking.originalLocation, stockPicking.subContractLocation)
            }
        }
    }

    // Domain for the first known return location: the chosen one, any return location, or the subcontract location
    val domainForReturnLocation =
        locations.filter { it.returnLocation != null }
        .take(1)
        .map { locations ->
            buildList {
                // The !! holds because the filter above passes only values with a return location.
                // Because of take(1), a later updateReturnLocation does not produce a new domain.
                add(OEDomain.eq("id", locations.returnLocation!!.key))
                add(OEDomain.eq("return_location", true))
                // The subcontract condition is added only when that location is known, so the
                // or-domain joins two or three conditions.
                locations.subContractLocation?.let {
                    add(OEDomain.eq("id", it.longValue()))
                }
            }.let {
                OEDomain.or(it)
            }
        }

    /**
     * Replaces only the return location and keeps the subcontract location. The new value is what
     * a later simple return sends.
     */
    fun updateReturnLocation(newReturnLocation: ErpIdPair) {
        _locations.update { it.copy(returnLocation = newReturnLocation) }
    }

    /**
     * The three entry points differ only in the ReturnType they hand to executeReturn.
     */
    fun actionReturn(returnPickingLines: List<ReturnPickingLine>) =
        executeReturn(ReturnType.SimpleReturn, returnPickingLines)

    fun actionReturnAll(returnPickingLines: List<ReturnPickingLine>) =
        executeReturn(ReturnType.ReturnAll, returnPickingLines)

    fun actionReturnForExchange(returnPickingLines: List<ReturnPickingLine>) =
        executeReturn(ReturnType.ReturnForExchange, returnPickingLines)

    public fun applyProduct(recordId: ErpId, lines: List<ReturnPickingLine>) {

        // Matches the first line with that product, so a duplicate product further down is never
        // incremented. No match yields -1.
        val idx = lines.indexOfFirst { it.productId == recordId }
        viewModelScope.launch {
            if (idx != -1) {
                val currentLine = lines[idx]
                // Example: a line with doneQuantity 2f is reported at index idx with 3f. The list
                // passed in is not changed here.
                _returnScreenAction.emit(
                    ReturnScreenAction.UpdateLine(
                        currentLine,
                        idx,
                        currentLine.doneQuantity + 1f
                    )
                )
                playPositiveSound()
            } else {
                _returnScreenAction.emit(
                    ReturnScreenAction.ShowSnackBar(R.string.product_not_part_order)
                )
                playWrongSound()
            }
        }
    }

    private fun executeReturn(
        returnType: ReturnType,
        returnPickingLines: List<ReturnPickingLine>
    ) {

        val stockMoveUpdates = returnPickingLines.toOE2ManyCreateOperation()

        val data = CreateReturnsData(
            when (returnType) {
                // Only a simple return carries a location. For ReturnAll, for ReturnForExchange,
                // or when no return location is set yet, this argument is null.
                ReturnType.SimpleReturn -> locations.value.returnLocation?.key
                else -> null
            },
            stockPicking.key,
            stockMoveUpdates
        )

        viewModelScope.launch {
            collectUiState(
                createReturnsUseCase(returnType, data),
                _loadingState
            ) { returnTransferData ->
                val intent = Intent().apply {
                    putExtra(
                        "EXTRA_RETURN_PICKING_DATA",
                        returnTransferData
                    )
                }
                _returnScreenAction.emit(ReturnScreenAction.FinishActivity(intent))
            }
        }
    }

    /**
     * Runs in a new coroutine, so the caller does not suspend. In applyProduct it starts only
     * after the line update or snackbar emit has returned.
     */
    private fun playWrongSound() {
        viewModelScope.launch {
            _returnScreenAction.emit(
                ReturnScreenAction.PlayWrongSound
            )
        }
    }

    private fun playPositiveSound() {
        viewModelScope.launch {
            _returnScreenAction.emit(
                ReturnScreenAction.PlayPositiveSound
            )
        }
    }

    companion object {
        public fun getFactory(
            stockPicking: ErpIdPair,
            stockPickingType: StockPickingType,
            versionProvider: OdooVersionProvider
        ): ViewModelProvider.Factory =

            object : ViewModelProvider.Factory {

                // modelClass is not consulted. Every call builds a fresh repository that both use
                // cases share, and returns a ReturnViewModel cast to T.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val repo: ReturnRepository = ReturnRepositoryImpl()
                    val gspruc = GetStockPickingReturnUseCase(repo)
                    val cruc = CreateReturnsUseCase(repo, versionProvider)

                    return ReturnViewModel(
                        stockPicking,
                        stockPickingType,
                        versionProvider, gspruc, cruc
                    ) as T
                }
            }
    }
}
