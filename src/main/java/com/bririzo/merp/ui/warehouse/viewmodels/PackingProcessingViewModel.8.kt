package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter
import com.bririzo.merp.ui.warehouse.domain.UpdatePackOperationPackingUseCase
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.ui.warehouse.util.set
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.LoadingState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PackingProcessingViewModel(
	private val packingRepository: PackingRepository,
	private val updatePackOperationPackingUseCase: UpdatePackOperationPackingUseCase,
) : ViewModel() {
	private val _loadingState: MutableStateFlow<LoadingState> = MutableStateFlow(LoadingState.Idle)
	private var packingItems = emptyList<PackingLineRecyclerAdapter.PackingItem>()
	private var packingLineItems = emptyList<PackingLineItem>()
	private var stockPackageLevels: List<StockPackageLevel>? = null

	fun unpackPackage(context: Context, packageIds: List<Label>) {
		// Package levels must be loaded first; until then this does nothing, while an empty loaded
		// list still lets lines be unpacked one by one.
		val stockPackageLevels = stockPackageLevels ?: return

		val packageNames = packageIds.mapTo(HashSet()) { label -> label.asString(context) }
		val linesWithPackages = packingLineItems
			.filterIsInstance<PackingLineItem.PackingLineCard>()
			.filter { lineCard -> lineCard.packOperation.destinationPackage?.value in packageNames }
		val operations = buildList {
			// Only the first matching card decides whether every card is expanded into its grouped
			// operations.
			if (linesWithPackages.isNotEmpty() && linesWithPackages.first().isGroup) {
				linesWithPackages.forEach { lineCard ->
					addAll(lineCard.packOperation.getPackOperationsOdoo11())
				}
			} else {
				addAll(linesWithPackages.map { lineCard -> lineCard.packOperation })
			}
		}
		val levelsToRemove = if (stockPackageLevels.isNotEmpty()) {
			val levelIds = HashSet<ErpId>()
			// An operation matches a level by level id or by package id, first match only; the set
			// keeps each level id once.
			operations.forEach { packOperation ->
				val level = stockPackageLevels.firstOrNull { packageLevel ->
					packageLevel.id == packOperation.packageLevel?.key ||
						packageLevel.`package`?.key == packOperation.destinationPackage?.key
				}
				level?.id?.let { levelId -> levelIds.add(levelId) }
			}
			levelIds
		} else {
			emptySet()
		}
		if (levelsToRemove.isNotEmpty()) {
			val levelOperations = levelsToRemove.map { packageLevelId ->
				OE2ManyDeleteOperation(packageLevelId)
			}
			// Levels are deleted first, and remaining lines are cleared only after that succeeds.
			updateStockPicking(ErpRecord("package_level_ids_details", levelOperations), onSuccess = {
				// Lines not covered by a removed package level still have to be unpacked one by one
				if (
					operations.size == 1 ||
					operations.all { operation -> operation.packageLevel?.key in levelsToRemove }
				) {
					reloadPicking()
				} else {
					unpackLinesWithoutPackageLevel(operations)
				}
			})
		} else {
			unpackLinesWithoutPackageLevel(operations)
		}
	}

	private fun unpackLinesWithoutPackageLevel(operations: List<PackOperation>) {
		val request = ErpRecord()
		val operations2Many = operations.map { operation ->
			OE2ManyUpdateOperation(
				operation.id,
				ErpRecord().apply {
					// Sending false clears the result package on the line.
					put("result_package_id", false)
				},
			)
		}
		request.set(StockPicking.getLinesIDField(), operations2Many)
		updateStockPicking(request, onSuccess = { reloadPicking(false) })
	}

	fun updatePackOperationQty(id: ErpId, qty: Float) {
		viewModelScope.launch {
			// The decrement in finally keeps the count right even if the call throws or the
			// coroutine is cancelled.
			activeRequestCount++
			try {
				updatePackOperationPackingUseCase(id, qty).collectUiState(_loadingState) {
					reloadPicking()
				}
			} finally {
				activeRequestCount--
			}
		}
	}

	fun updateStockPicking(record: ErpRecord, onError: () -> Unit = {}, onSuccess: (() -> Unit)? = null) {
		viewModelScope.launch {
			activeRequestCount++
			try {
				val result = packingRepository.updateStockPicking(stockPicking.id, record)
				if (result is Try.Success) {
					onSuccess?.invoke()
				}
				if (result is Try.Error) {
					onError()
				}
			} finally {
				activeRequestCount--
			}
		}
	}

	/**
	 * Returns the first operation's package with that name, or null if none matches.
	 */
	fun getPackageIdByName(name: String, packOperations: List<PackOperation>): ErpIdPair? {
		packOperations.forEach { packOperation ->
			if (packOperation.destinationPackage?.value == name) {
				return packOperation.destinationPackage
			}
		}
		return null
	}

	private fun updateStockMoveLine(onSuccess: () -> Unit) {
		updateStockMoveLine(false, onSuccess)
	}

	private fun updateStockMoveLine(actionPutInPack: Boolean = false, onSuccess: () -> Unit) {
		if (actionPutInPack) {
			showPackProgress()
		}

		val areAllLeftItemsNotProcessed = areAllLeftItemsNotProcessed()
		val operations = packingItems
			.filterNot { item -> item.isHeader || item.isPackage }
			.map { packingItem ->
				val record = ErpRecord()
				val packOperation = packingItem.packOperation
				// This return leaves the whole method from inside the map lambda, so on v17 and
				// higher no request is sent and onSuccess runs once. With no line items the lambda
				// never runs and an empty update is still sent.
				if (ErpService.getInstance().isV17AndHigher) {
					if (!actionPutInPack || !areAllLeftItemsNotProcessed) {
						onSuccess()
						return
					}
					// Without a qty_done field the line is marked picked instead of given a done
					// quantity.
					if (FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), "qty_done")) {
						record.put(PackOperation.getFieldDoneQty(), packOperation?.productQTY)
					} else {
						record.put("picked", true)
					}
				} else {
					// A missing done quantity is sent as 0.
					record.set(PackOperation.getFieldDoneQty(), packOperation?.doneQTY ?: 0)
				}
				OE2ManyUpdateOperation(packOperation?.id, record)
			}
		val request = ErpRecord().apply {
			set(StockPicking.getLinesIDField(), operations)
		}
		// Only the put-in-pack path releases the pack gate on error.
		updateStockPicking(request, onError = { if (actionPutInPack) releasePackGate() }, onSuccess = onSuccess)
	}

}
