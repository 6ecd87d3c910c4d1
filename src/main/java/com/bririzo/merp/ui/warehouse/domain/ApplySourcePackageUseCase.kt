/*
 * Turns a scanned package into one of three results for a warehouse transfer screen: process one
 * pending move line, apply a whole package level, or just replace the source package. `invoke`
 * emits Loading, loads the package with its container data, then branches on whether a pack
 * operation is selected or entire-package mode is off. In entire-package mode it looks for a
 * package level, grouping move lines on servers reporting v19 or higher and querying package
 * levels directly on older ones. Most server failures become null through `getOrNull`, so a failed
 * lookup falls back to a simpler result rather than to an error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.ContainerType
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.groupTransferOperationItemsToEntirePackagesOdoo19
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ApplySourcePackageUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
    private val batchTransferRepository: BatchTransferRepository,
) {
    /**
     * Cold flow that emits Loading and then one terminal Success or Error, or only Loading if an
     * uncaught exception escapes; nothing runs until it is collected, and each collection repeats
     * every server call.
     */
    operator fun invoke(
        pack: ErpRecord,
        packOperation: PackOperation?,
        sourcePackage: StockQuantPackage?,
        pickingId: ErpId?,
        waveId: ErpId?,
        isAddNewItem: Boolean,
        isConfirmDestinationLocation: Boolean,
        isConfirmSourcePackage: Boolean,
        showEntirePackages: Boolean,
    ): Flow<UiState<ApplySourcePackageResult>> = flow {
        emit(UiState.Loading())

        // Never fails: any missing id, unsupported container or failed read degrades to a plain
        // wrapper around `pack`.
        val sourcePackageResult = readWithContainer(pack)

        when {
            // Entire-package handling only applies when nothing is selected and
            // `showEntirePackages` is true. For example, `packOperation` = null with
            // `showEntirePackages` = true goes to the else branch, while any selected operation
            // stays here.
            packOperation != null || !showEntirePackages -> {
                // Auto-selection needs a picking to search in. With no picking, or with an
                // operation already chosen, the code falls through to the plain package
                // replacement below.
                if (packOperation == null && pickingId != null) {
                    // Pick the first unfinished operation of this package in the transfer
                    val todoPackOperation =
                        getOrNull(searchTodoPackOperations(pack.id, pickingId))?.firstOrNull()
                    // The product is fetched only when the chosen line has a product key.
                    // `getProduct` may itself return null, which is handled the same way as a
                    // failed read.
                    val productVariant = todoPackOperation?.product?.key?.let { productId ->
                        warehouseTransferRepository.getProduct(pickingId, productId)?.let { getOrNull(it) }
                    }

                    if (todoPackOperation != null && productVariant != null) {
                        emit(
                            UiState.Success(
                                data = ApplySourcePackageResult.ProcessPackOperation(
                                    todoPackOperation,
                                    sourcePackageResult,
                                    productVariant,
                                ),
                            ),
                        )
                    } else {
                        // No unfinished line, or a product that could not be loaded, both end here
                        // as the generic error.
                        emit(UiState.error)
                    }
                    return@flow
                }

                // When the source package must be confirmed, the scan must match the package
                // already expected. A different package is rejected instead of silently replacing
                // it.
                if (isConfirmSourcePackage && !ValueHelper.eq(sourcePackage, pack)) {
                    emit(UiState.Error(R.string.toast_invalid_package))
                    return@flow
                }

                emit(
                    UiState.Success(
                        data = ApplySourcePackageResult.UpdateSourcePackage(
                            sourcePackage = sourcePackageResult,
                        ),
                    ),
                )
            }

            else -> {
                // Adding a new item never reuses an existing package level, so it always takes the
                // plain source-package path.
                val stockPackageLevel = if (isAddNewItem) {
                    null
                } else {
                    searchStockPackageLevel(pack.id, pickingId, waveId)
                }

                if (stockPackageLevel != null) {
                    when {
                        // A level that is already done has nothing left to move, so it is rejected
                        // rather than reopened.
                        stockPackageLevel.isDone -> {
                            emit(UiState.Error(R.string.no_operations_error_message))
                            return@flow
                        }

                        else -> {
                            // The destination is filled only when the user is not asked to confirm
                            // it. The picking is fetched only inside a wave, so stockPicking stays
                            // null for a single transfer.
                            emit(
                                UiState.Success(
                                    data = ApplySourcePackageResult.SetPackageLevel(
                                        packageLevel = stockPackageLevel,
                                        sourcePackage = sourcePackageResult,
                                        sourceLocation = ErpRecord(stockPackageLevel.location),
                                        destinationLocation = stockPackageLevel.destination
                                            ?.takeIf { !isConfirmDestinationLocation }
                                            ?.let { ErpRecord(it) },
                                        stockPicking = stockPackageLevel.picking?.key?.let { levelPickingId ->
                                            waveId?.let { batchTransferId ->
                                                getOrNull(
                                                    batchTransferRepository.getStockPicking(
                                                        batchTransferId,
                                                        levelPickingId,
                                                    ),
                                                )
                                            }
                                        },
                                    ),
                                ),
                            )
                        }
                    }
                } else {
                    // Same confirmation rule as the non-entire-package branch. It applies when no
                    // level was found, or when the lookup failed and returned null.
                    if (isConfirmSourcePackage && !ValueHelper.eq(sourcePackage, pack)) {
                        emit(UiState.Error(R.string.toast_invalid_package))
                        return@flow
                    }

                    emit(
                        UiState.Success(
                            data = ApplySourcePackageResult.UpdateSourcePackage(
                                sourcePackage = sourcePackageResult,
                            ),
                        ),
                    )
                }
            }
        }
    }.withTraceUiState("ApplySourcePackageUseCase.invoke")

    /**
     * Returns a package that the screen can always use. A record without an id, or a server
     * without container support, is wrapped as is. Otherwise the package is read as a source
     * container, and a failed or empty read falls back to the wrapper.
     */
    private suspend fun readWithContainer(pack: ErpRecord): StockQuantPackage {
        val packageId = pack.id ?: return StockQuantPackage(pack)
        return when {
            !PackOperation.isContainerSupported() -> StockQuantPackage(pack)

            else -> {
                val stockQuantPackage = getOrNull(
                    warehouseTransferRepository.getPackage(packageId, ContainerType.SOURCE_CONTAINER),
                )

                stockQuantPackage ?: StockQuantPackage(pack)
            }
        }
    }

    /**
     * Builds the filter `package_id = package AND (picking_id = picking OR picking_id.batch_id =
     * wave)` and returns the first match, or null. Servers reporting v19 and higher use the
     * move-line grouping instead.
     */
    private suspend fun searchStockPackageLevel(
        packageId: ErpId?,
        pickingId: ErpId?,
        batchTransferId: ErpId?,
    ): StockPackageLevel? {
        return when {
            ErpService.getInstance().isV19andHigher -> {
                searchStockPackageLevelOdoo19(packageId, pickingId, batchTransferId)
            }

            else -> {
                val domain = mutableListOf<Any>()

                domain.add(OEDomain.eq("package_id", packageId))
                // The batch condition is added only when the `stock.picking` field set includes
                // `batch_id`, so servers without that field are filtered by picking alone.
                domain.addAll(
                    OEDomain.or(
                        listOfNotNull(
                            pickingId?.let { OEDomain.eq("picking_id", it) },
                            batchTransferId
                                ?.takeIf {
                                    FieldsProvider.getInstance().getFieldsSet("stock.picking")
                                        ?.contains("batch_id") == true
                                }
                                ?.let { OEDomain.eq("picking_id.batch_id", it) },
                        ),
                    ),
                )

                val packageLevelResult = warehouseTransferRepository.getStockPackageLevel(domain)

                // A failed query is treated the same as no match, which sends the caller to the
                // plain package replacement.
                if (packageLevelResult is Try.Success) {
                    packageLevelResult.value.firstOrNull()
                } else {
                    null
                }
            }
        }
    }

    /**
     * Derives a package level from move lines. It keeps lines whose source and result package are
     * both this package, in the given picking or batch, and drops picked or processed lines. It
     * then groups them into entire packages and takes the first level found.
     */
    private suspend fun searchStockPackageLevelOdoo19(
        packageId: ErpId?,
        pickingId: ErpId?,
        batchTransferId: ErpId?,
    ): StockPackageLevel? {
        val domain = mutableListOf<Any>()

        domain.addAll(
            OEDomain.or(
                listOfNotNull(
                    pickingId?.let { OEDomain.eq("picking_id", it) },
                    batchTransferId
                        ?.takeIf {
                            FieldsProvider.getInstance().getFieldsSet("stock.picking")
                                ?.contains("batch_id") == true
                        }
                        ?.let { OEDomain.eq("picking_id.batch_id", it) },
                ),
            ),
        )

        domain.add(OEDomain.eq("package_id", packageId))
        // Requiring both fields to equal the package keeps only lines that move the package whole,
        // not lines that unpack it into another package.
        domain.add(OEDomain.eq("result_package_id", packageId))
        // The `picked` filter is added only if the move-line model has that field.
        FieldsProvider.getInstance().getFieldsSet(PackOperation.getModel())?.let {
            if (it.contains("picked")) {
                domain.add(OEDomain.eq("picked", false))
            }
        }

        return getOrNull(
            warehouseTransferRepository.getPackOperations(domain)
                .mapCatching {
                    // Processed lines are dropped on the client as well as by the server filter,
                    // before grouping, so finished lines cannot form a package level.
                    it.filter { !it.isProcessed }
                        .map { TransferOperationItem.PackOperationItem(it) }
                }
                .mapCatching { items ->
                    items.groupTransferOperationItemsToEntirePackagesOdoo19()
                        .filterIsInstance<TransferOperationItem.PackageLevelItem>()
                        .mapNotNull { it.packageLevel }
                        .firstOrNull()
                },
        )
    }

    /**
     * Lists a package's unfinished move lines in one picking. Servers reporting v17 or higher
     * without `qty_done` track progress by the `picked` flag; other servers compare quantities.
     */
    private suspend fun searchTodoPackOperations(
        sourcePackageId: ErpId,
        pickingId: ErpId,
    ): Try<List<PackOperation>> {
        // Without qty_done the progress of a line is tracked by the "picked" flag
        val isReadyByDefault =
            ErpService.getInstance().isV17AndHigher &&
                !FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), "qty_done")

        val domain = if (isReadyByDefault) {
            listOf(
                OEDomain.eq("package_id", sourcePackageId),
                OEDomain.eq("picking_id", pickingId),
                OEDomain.eq("picked", false),
            )
        } else {
            listOf(
                OEDomain.eq("package_id", sourcePackageId),
                OEDomain.eq("picking_id", pickingId),
            )
        }

        val packOperationsResult = warehouseTransferRepository.getPackOperations(domain)

        // The server result is filtered again on the client, which applies the quantity rule the
        // server domain cannot express.
        return packOperationsResult.mapCatching { packOperations ->
            packOperations.filter { packOperation ->
                if (isReadyByDefault) {
                    !packOperation.isPicked
                } else {
                    // A line stays open until its done quantity reaches the demand. Done 3 of 5 is
                    // kept; done 5 of 5 is dropped.
                    packOperation.doneQTY < packOperation.productUomQTY
                }
            }
        }
    }
}
