package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig
import com.bririzo.merp.ui.warehouse.domain.RenamePackageUseCase
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.collectUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PackingProcessingViewModel : ViewModel() {
    private val packingRepository: PackingRepository

    private var stockPicking: StockPicking? = null
    private var packingItems: MutableList<PackingLineRecyclerAdapter.PackingItem>? = null

    private var additionalBarcodes: List<ProductBarcodeMulti?>? = null

    private val renamePackageUseCase: RenamePackageUseCase

    private val _loadingState = MutableStateFlow(LoadingState(false))

    var newNameForPackage: String = ""

    /**
     * Load the full Product records. The basic product details such
     * as product name and barcode is not available on with stock
     * operation.
     *
     *
     * Only once this call is complete wea should update the adapter
     */
    private fun loadProducts(
        productIds: List<ErpId>,
        packOperations: List<PackOperation>,
        onError: Runnable?,
        finishAction: Runnable?
    ) {
        viewModelScope.launch {
            // Each request raises the active count and lowers it in finally, so the count returns
            // to its prior value even if the call throws or the coroutine is cancelled.
            setActiveRequestCount(getActiveRequestCount() + 1)
            try {
                val productsTry = packingRepository.getProducts(productIds)
                if (productsTry is Try.Success) {
                    // Match product query with operations
                    val products = productsTry.value
                    matchOperationsWithProduct(products, packOperations)

                    // Additional barcodes are loaded only when their model has fields configured
                    var fields: Array<String>? = FieldsProvider.getInstance().getFields(
                        ProductBarcodeMulti.model
                    )
                    if (fields != null && !fields.isEmpty()) {
                        val barcodeIds: MutableList<ErpId> = ArrayList<ErpId>()
                        for (variant in products) {
                            barcodeIds.addAll(variant.fieldBarcodeIds)
                        }
                        // Barcodes load in a separate coroutine that nobody waits for, so
                        // additionalBarcodes can still be null when the adapter is set.
                        loadAdditionalBarcodes(barcodeIds)
                    }

                    // loadQuants launches its own coroutine and returns at once, so the adapter is
                    // set before quants arrive; available quantities are written later onto the
                    // same operation objects.
                    loadQuants(packOperations, products, onError, finishAction)
                    setAdapter(packOperations)
                }
                if (productsTry is Try.Error) {
                    // On failure the adapter still gets the operations, unmatched with products,
                    // so the list is shown before onError runs.
                    setAdapter(packOperations)
                    if (onError != null) {
                        onError.run()
                    }
                }
            } finally {
                setActiveRequestCount(getActiveRequestCount() - 1)
            }
        }
    }

    private fun loadAdditionalBarcodes(barcodeIds: List<ErpId>) {
        viewModelScope.launch {
            setActiveRequestCount(getActiveRequestCount() + 1)
            try {
                val barcodesTry =
                    packingRepository.getProductAdditionalBarcodes(barcodeIds)
                if (barcodesTry is Try.Success) {
                    additionalBarcodes = barcodesTry.value
                }
            } finally {
                setActiveRequestCount(getActiveRequestCount() - 1)
            }
        }
    }

    /**
     * Update available quantities for the operations.
     */
    private fun loadQuants(
        operations: List<PackOperation>,
        products: List<ProductVariant>,
        onError: Runnable?,
        finishAction: Runnable?
    ) {
        val domain = buildQuantsDomain(products)
        viewModelScope.launch {
            setActiveRequestCount(getActiveRequestCount() + 1)
            try {
                val quantsTry =
                    packingRepository.getStockQuants(domain!!)

                if (quantsTry is Try.Success) {
                    applyAvailableQty(operations, products, quantsTry.value)
                    viewModelScope.launch { loadQuantsUpdate(this@PackingProcessingViewModel) }
                    // A pending package rename runs only when a name was given, and only after
                    // available quantities are applied.
                    if (newNameForPackage.isNotEmpty()) renamePackage()
                    if (finishAction != null) {
                        finishAction.run()
                    }
                }
                if (quantsTry is Try.Error) {
                    if (onError != null) {
                        onError.run()
                    }
                }
            } finally {
                setActiveRequestCount(getActiveRequestCount() - 1)
            }
        }
    }

    private fun renamePackage() {
        // The picking is captured now, so the rename uses the picking current at this call even if
        // stockPicking changes before the coroutine runs.
        val picking = stockPicking
        viewModelScope.launch {
            setActiveRequestCount(getActiveRequestCount() + 1)
            try {
                renamePackageUseCase.invoke(picking, getPackingItems(), newNameForPackage).collectUiState(_loadingState, RenamePackageCollector(this@PackingProcessingViewModel))
            } finally {
                setActiveRequestCount(getActiveRequestCount() - 1)
            }
        }
    }

    /**
     * For products with ids 5 and 7 this gives the location filter joined with (product_id = 5 OR
     * product_id = 7).
     */
    private fun buildQuantsDomain(products: List<ProductVariant>): Array<Any?>? {
        val domain = OEDomain.create(DefaultWarehouseConfig.locationTypeForSearchQuants)
        val operators = ArrayList<Any?>()
        for (variant in products) {
            operators.add(OEDomain.eq("product_id", variant.id))
        }

        return OEDomain.join(domain, OEDomain.or(operators))
    }

    /**
     * Sets the available quantity of each operation to its on-hand quantity
     * minus the quantity reserved for its product.
     */
    private fun applyAvailableQty(
        operations: List<PackOperation>,
        products: List<ProductVariant>,
        quants: List<StockQuantity>
    ) {
        // Example: on hand 10, matching quants reserving 3 and 2 gives available 5; on hand 4
        // gives -1, so negative values are kept.
        for (variant in products) {
            var reservedQtyAtLocation = 0.0

            // Calculate the total reserved quanties for a given product
            // only from the location group
            val groupQuants = quants.filter { stockQuant ->
                ValueHelper.eq(stockQuant.product, variant) && stockQuant.reservedQuantity > 0
            }

            for (stockQuant in groupQuants) {
                reservedQtyAtLocation += stockQuant.reservedQuantity.toDouble()
            }

            // We consider current stock of product at location to find out the
            // actual stock available
            // This can have negative qty
            val filteredOperations = operations.filter { operation ->
                ValueHelper.eq(operation.product, variant)
            }
            for (operation in filteredOperations) {
                // Reserved is summed as Double and narrowed to Float only here.
                operation.setAvailableQty(operation.qtyProductOnHand - reservedQtyAtLocation.toFloat())
            }
        }
    }

    fun addPackage(packageId: ErpId) {
        // With no packing items there is nothing to put into a package.
        if (ValueHelper.isEmpty(packingItems)) {
            return
        }

        val updateRunnable = Runnable {
            updateStockMoveLine(packageId) {
                // The picking is reloaded after the move lines are updated so the lines show the
                // new package.
                reloadPicking()
            }
        }
        if (isGroupLines()) {
            // With grouped lines and unsaved edits, the changes are saved and the picking reloaded
            // before anything else.
            if (isUpdatePending()) {
                saveChanges(onDone = { reloadPicking(onError = updateRunnable) })
            } else {
                updateRunnable.run()
            }
        } else {
            // Ungrouped lines hand the update to assignUserIfNeed instead of running it directly.
            assignUserIfNeed(stockPicking, updateRunnable)
        }
    }
}
