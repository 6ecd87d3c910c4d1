package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.scan.ApplicationIdentifier
import com.bririzo.merp.ui.scan.ElementStrings
import com.bririzo.merp.ui.warehouse.domain.UpdateStockQuantPackageUseCase
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.util.ValueHelper
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

class PackingProcessingViewModel(
    private val updateStockQuantPackageUseCase: UpdateStockQuantPackageUseCase,
) : ViewModel() {

    private var packaging: ProductPackaging? = null
    private val isPackInProgress = AtomicBoolean(false)

    fun createPackage(needToSkipDialog: Boolean) {
	if (isConfirmItemsBeforePacking() && areAllLeftItemsNotProcessed() && !isUpdatePending()) {
	    showToast(R.string.scan_items_before_packing)
	    sendInvalidateMenu()
	    return
	}

	// A put-in-pack request is still in flight. Its finish callback decrements this count and
	// reopens the gate.
	if (activeRequestCount > 0) {
	    sendInvalidateMenu()
	    return
	}

	// This gate lets only one pack flow run at a time. Every exit path (dialog dismissal, errors,
	// finish) must call releasePackGate, or packing stays blocked.
	if (!isPackInProgress.compareAndSet(false, true)) return

	dispatchPackAction(needToSkipDialog)
    }

    private fun dispatchPackAction(needToSkipDialog: Boolean) {
	val onPassConstraints = Runnable {
	    if (isUseDefaultPackage()) {
		updateStockMoveLine(true) { putInPack(needToSkipDialog) }
	    } else {
		showCreatePackageDialog(needToSkipDialog)
	    }
	}

	when {
	    isGroupLines() -> packGroupedLines(onPassConstraints)
	    // With no grouped lines and no items there is nothing to pack, so the gate is released at
	    // once.
	    ValueHelper.isEmpty(packingItems).not() -> packLooseLines(onPassConstraints)
	    else -> releasePackGate()
	}
    }

    private fun packGroupedLines(proceed: Runnable) {
	if (isUpdatePending()) {
	    showPackProgress()
	    saveChanges(
		onError = { releasePackGate() },
		callback = {
		    reloadPicking(onError = Runnable { releasePackGate() }, finishAction = proceed)
		})
	} else {
	    proceed.run()
	}
    }

    private fun packLooseLines(proceed: Runnable) {
	val operations = packingItems
	    .filter { !it.isHeader() }
	    .mapNotNull { it.packOperation }

	// This is null when there are no operations or any line still has zero done quantity. In that
	// case the user-assignment path runs.
	val allOperationsWithDoneQty = operations.takeIf {
	    it.isNotEmpty() && it.all { operation -> operation.doneQTY != 0f }
	}

	val scannedMoreProducts = allOperationsWithDoneQty?.any { it.doneQTY != it.productQTY }

	// Every line has been started and at least one is not complete: pack without assigning the user
	if (scannedMoreProducts == true) {
	    proceed.run()
	} else {
	    assignUserIfNeed(
		stockPicking, proceed,
		Runnable { releasePackGate() },
		Runnable { releasePackGate() }
	    )
	}
    }

    private fun showCreatePackageDialog(needToSkipDialog: Boolean) {
	viewModelScope.launch {
	    _packingProcessingScreenAction.emit(
		PackingProcessingScreenAction.ShowCreatePackageDialog(
		    title = R.string.package_name,
		    onSuccessCreatePackage = { name, isGS1Barcode ->
			createNewPackage(name, isGS1Barcode, needToSkipDialog)
		    },
		    onDismissDialog = { releasePackGate() }
		)
	    )
	}
    }

    private fun createNewPackage(name: String, isGS1Barcode: Boolean, needToSkipDialog: Boolean) {
	@Suppress("NAME_SHADOWING") var name = name

	// A blank name packs without setting newNameForPackage.
	if (name.isBlank()) {
	    updateStockMoveLine(true) { putInPack(needToSkipDialog) }
	    return
	}

	if (isGS1Barcode) {
	    val elements = ElementStrings.parse(name)
	    if (elements.contains(ApplicationIdentifier.SSCC)) {
		// The SSCC element replaces the full GS1 string as the package name. The contains check
		// precedes this lookup.
		name = elements.getString(ApplicationIdentifier.SSCC)!!
	    }
	}

	newNameForPackage = name

	updateStockMoveLine(true) { putInPack(needToSkipDialog) }
    }

    private fun putInPack(needToSkipDialog: Boolean) {
	viewModelScope.launch {
	    val picking = stockPicking

	    // It is decremented exactly once, in onPutInPackFinish, on success, logical error or
	    // network error.
	    ++activeRequestCount
	    // This snapshot keeps the success callback tied to the packaging chosen when the request
	    // started.
	    val packaging = packaging

	    _packingProcessingScreenAction.emit(
		PackingProcessingScreenAction.ActionPutInPack(
		    data = PutInPackData(
			needToSkipDialog = needToSkipDialog,
			stockPicking = picking,
			packaging = packaging,
			isPutInPackUpdate = picking.state != StockPickingState.DONE
		    ),
		    onSuccessPutInPack = { onSuccessPutInPack(packaging) },
		    onLogicalError = { onPutInPackFinish() },
		    onNetworkError = { onPutInPackFinish() },
		)
	    )
	}
    }

    private fun onPutInPackFinish() {
	--activeRequestCount
	releasePackGate()
    }

    private fun onSuccessPutInPack(packaging: ProductPackaging?) {
	// These ids are captured before the reload, so that the set difference afterwards yields only
	// packages created by this put-in-pack.
	val packageIds = getPackageIds()

	reloadPicking(
	    checkAssign = true,
	    onError = { onPutInPackFinish() },
	    finishAction = {
			val updatePackageFlow: Flow<Any?> = if (packaging != null && ErpService.getInstance().isV15AndHigher()) {
			    // For example, {1, 2} before and {1, 2, 7} after gives {7}. Only package 7 gets
			    // the package type.
			    val addedPackageIds = getPackageIds() - packageIds
			    if (addedPackageIds.isNotEmpty()) {
				val record = ErpRecord("package_type_id", packaging.id)
				updateStockQuantPackageUseCase(
				    addedPackageIds.associateWith { record }
				)
			    } else {
				emptyFlow()
			    }
			} else {
			    emptyFlow()
			}

			viewModelScope.launch {
			    // An empty flow completes immediately, so the finish step still runs when no
			    // package type update is needed.
			    updatePackageFlow.collect()
			    onPutInPackFinish()
			}
	    }
	)
    }

    private fun getPackageIds(): HashSet<ErpId> =
	packingItems.mapNotNullTo(HashSet()) { it.packOperation?.destinationPackage?.key ?: it.pack?.`package`?.key }

    fun tryValidate(context: Context): Boolean {
	if (isAutoValidate(context) && isAllItemsPacked()
	    && (checkAllIsProcessed() || !isScannedMoreProducts() || isMoveMore())
	) {
	    // This returns true only when auto-validation is actually started.
	    if (checkAllIsProcessed()) {
		// AUTO validate
		updateStockMoveLine { checkingValidate(false) }
		return true
	    }
	}
	return false
    }

    fun setListVisibility(isVisible: Boolean) {
	viewModelScope.launch { _listVisibilityState.emit(isVisible) }
    }

    fun setAdapter(packOperations: List<PackOperation>) {
	var _packOperations = packOperations
	if (isGroupLines()) {
	    _packOperations = groupPackOperations(_packOperations)
	}

	viewModelScope.launch {
	    val items = when {
		isGroupLines() -> preparePackingLineItemsOdoo17(_packOperations)
		else -> preparePackingLineItems(_packOperations)
	    }

	    packingLineItems = items.toMutableList()
	    _packingProcessingScreenAction.emit(PackingProcessingScreenAction.SetAdapter(items))
	}
    }
}
