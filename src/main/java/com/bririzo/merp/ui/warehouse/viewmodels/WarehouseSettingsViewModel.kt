/*
 * Backs a warehouse settings screen by exposing each field of the current
 * WarehouseSettings.Warehouse value as its own Flow and by writing single-field edits back through
 * updateSettings. Every field Flow is mapped from the inherited warehouseSettings stream and
 * deduplicated, so the screen can bind controls one by one. Reading and writing settings go
 * through two overrides the base class relies on, which pick one of four get/update use case
 * pairs. The choice depends on the zone, whether an operation type was given, whether the VB
 * module is installed and the current useSettingsFromOperationType flag. A companion factory
 * builds the data sources, repositories and all eight use cases from a SharedPreferences instance.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.scan.util.changeUuid
import com.bririzo.merp.ui.scan.util.isWaveZone
import com.bririzo.merp.ui.scan.util.needToLoadSettingsFromOperationType
import com.bririzo.merp.ui.warehouse.domain.GetClusterPickingSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPickingWaveSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseOperationsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWavePickingSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateClusterPickingSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePickingWaveSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateWarehouseOperationsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateWavePickingSettingsUseCase
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

/**
 * The constructor arguments are fixed for the instance's life. A null stockPickingType disables
 * both operation-type branches, so loading and saving then fall back to the zone-specific use
 * cases. The uuid is used unchanged for the wave and cluster loads and rewritten by getNewUuid
 * only for the operation-type load.
 */
class WarehouseSettingsViewModel(
    private val uuid: String,
    private val stockPickingType: StockPickingType?,
    private val stockPickingZone: StockPickingZone,
    private val isFromBatchList: Boolean,
    private val isVBInstalled: Boolean,
    private val warehouse: Warehouse?,
    private val getWarehouseOperationsSettingsUseCase: GetWarehouseOperationsSettingsUseCase,
    private val getWavePickingSettingsUseCase: GetWavePickingSettingsUseCase,
    private val getPickingWaveSettingsUseCase: GetPickingWaveSettingsUseCase,
    private val getClusterPickingSettingsUseCase: GetClusterPickingSettingsUseCase,
    private val updateWarehouseOperationsSettingsUseCase: UpdateWarehouseOperationsSettingsUseCase,
    private val updateWavePickingSettingsUseCase: UpdateWavePickingSettingsUseCase,
    private val updatePickingWaveSettingsUseCase: UpdatePickingWaveSettingsUseCase,
    private val updateClusterPickingSettingsUseCase: UpdateClusterPickingSettingsUseCase,
) : BaseWarehouseSettingsViewModel<WarehouseSettings.Warehouse>() {

    var initialGroupedLinesValue: Boolean? = null

    /**
     * Starts true and is cleared by the first call to updateUseSettingsFromOperationType. Its
     * current value is copied into every successful operation-type load, so the loaded settings
     * record whether the user has toggled the settings source yet.
     */
    var isFirstLaunch: Boolean = true

    /**
     * Each of these Flows is assigned in init from one field of warehouseSettings. Because
     * distinctUntilChanged is applied, a collector is notified only when its own field changes,
     * not on every edit to another field.
     */
    val applyDefaultLots: Flow<Boolean>
    val enableOverflow: Flow<Boolean>
    val overFlowEnabled: Flow<Boolean>
    val suggestNextProductClusterPicking: Flow<Boolean>
    val enableReusablePackagesCluster: Flow<Boolean>
    val checkShippingInformation: Flow<Boolean>
    val autocompleteQty: Flow<Boolean>
    val showPrintAttachments: Flow<Boolean>
    val addBoxesBeforeCluster: Flow<Boolean>
    val multipleBoxesForOneTransfer: Flow<Boolean>
    val showPutInPack: Flow<Boolean>
    val askBackorder: Flow<String>
    val askSplitOperation: Flow<String>
    val askSplitOperationEnabled: Flow<Boolean>
    val hideQtyToReceive: Flow<Boolean>
    val validatePickingBatch: Flow<Boolean>
    val qualityCheckPerProductLine: Flow<Boolean>

    val openDetailsScreenFirst: Flow<Boolean>
    val allowMoveUnavailableQuantity: Flow<Boolean>
    val showOnlyLotsFromSourceLocation: Flow<Boolean>
    val allowMoveUnavailableQuantityEnable: Flow<Boolean>
    val changeLots: Flow<Boolean>
    val applyDefaultLotsEnabled: Flow<Boolean>

    val addBoxesBeforeClusterEnabled: Flow<Boolean>
    val multipleBoxesForOneTransferEnabled: Flow<Boolean>

    val applyDefaultLotsVisible: Flow<Boolean>
    val showPutInPackVisible: Flow<Boolean>
    val enableReusablePackagesClusterVisible: Flow<Boolean>

    val showProductInformation: Flow<Boolean>

    val groupLines: Flow<Boolean>

    val defaultBatchMenu: Flow<String?>

    val useSettingsFromOperationType: Flow<Boolean>

    init {
        // warehouseSettings belongs to the base class, whose initialisation runs before this init
        // block, so it is already set when these mappings are built.
        applyDefaultLots = warehouseSettings.map { it.applyDefaultLots }.distinctUntilChanged()
        enableOverflow = warehouseSettings.map { it.enableOverflow }.distinctUntilChanged()
        overFlowEnabled = warehouseSettings.map { it.overFlowEnabled }.distinctUntilChanged()
        suggestNextProductClusterPicking = warehouseSettings.map { it.suggestNextProductClusterPicking }.distinctUntilChanged()
        enableReusablePackagesCluster = warehouseSettings.map { it.enableReusablePackagesCluster }.distinctUntilChanged()
        checkShippingInformation = warehouseSettings.map { it.checkShippingInformation }.distinctUntilChanged()
        autocompleteQty = warehouseSettings.map { it.autocompleteQty }.distinctUntilChanged()
        showPrintAttachments = warehouseSettings.map { it.showPrintAttachments }.distinctUntilChanged()
        addBoxesBeforeCluster = warehouseSettings.map { it.addBoxesBeforeCluster }.distinctUntilChanged()
        multipleBoxesForOneTransfer = warehouseSettings.map { it.multipleBoxesForOneTransfer }.distinctUntilChanged()
        showPutInPack = warehouseSettings.map { it.showPutInPack }.distinctUntilChanged()
        askBackorder = warehouseSettings.map { it.askBackorder }.distinctUntilChanged()
        askSplitOperation = warehouseSettings.map { it.askSplitOperation }.distinctUntilChanged()
        askSplitOperationEnabled = warehouseSettings.map { it.askSplitOperationEnabled }.distinctUntilChanged()
        hideQtyToReceive = warehouseSettings.map { it.hideQtyToReceive }.distinctUntilChanged()
        validatePickingBatch = warehouseSettings.map { it.validatePickingBatch }.distinctUntilChanged()
        qualityCheckPerProductLine = warehouseSettings.map { it.qualityCheckPerProductLine }.distinctUntilChanged()
        openDetailsScreenFirst = warehouseSettings.map { it.openDetailsScreenFirst }.distinctUntilChanged()
        allowMoveUnavailableQuantity = warehouseSettings.map { it.allowMoveUnavailableQuantity }.distinctUntilChanged()
        showOnlyLotsFromSourceLocation = warehouseSettings.map { it.showOnlyLotsFromSourceLocation }.distinctUntilChanged()
        allowMoveUnavailableQuantityEnable = warehouseSettings.map { it.allowMoveUnavailableQuantityEnable }.distinctUntilChanged()
        changeLots = warehouseSettings.map { it.changeLots }.distinctUntilChanged()
        // Disabled only when the operation type explicitly forbids creating lots
        applyDefaultLotsEnabled = MutableStateFlow(stockPickingType?.createLotSetting ?: true)
        addBoxesBeforeClusterEnabled = warehouseSettings.map { it.addBoxesBeforeClusterEnabled }.distinctUntilChanged()
        multipleBoxesForOneTransferEnabled =
            warehouseSettings.map { it.multipleBoxesForOneTransferEnabled }
                .distinctUntilChanged()
        // The server version is checked once, at construction. Below v11 the option stays hidden
        // with a constant false, whatever the loaded settings say.
        applyDefaultLotsVisible =
            if (ErpService.getInstance().isV11AndHigher)
                warehouseSettings.map { it.applyDefaultLotsVisible }.distinctUntilChanged()
            else
                MutableStateFlow(false)

        showPutInPackVisible =
            warehouseSettings.map { it.showPutInPackVisible }
                .distinctUntilChanged()
        // Visible only when both conditions hold. For example, a CLUSTER_PICKING zone on a v13
        // server, or any other zone on v14, gets a constant false.
        enableReusablePackagesClusterVisible =
            if (stockPickingZone == StockPickingZone.CLUSTER_PICKING
                && ErpService.getInstance().isV14AndHigher
            )
                warehouseSettings.map { it.enableReusablePackagesClusterVisible }.distinctUntilChanged()
            else
                MutableStateFlow(false)

        showProductInformation = warehouseSettings.map { it.showProductInformation }.distinctUntilChanged()

        groupLines = warehouseSettings.map { it.groupLines }.distinctUntilChanged()

        defaultBatchMenu = warehouseSettings.map { it.defaultBatchMenu }.distinctUntilChanged()

        useSettingsFromOperationType = warehouseSettings.map { it.useSettingsFromOperationType }.distinctUntilChanged()
    }

    /**
     * Every update method below follows the same pattern. It passes a copy of the current settings
     * with one field replaced to the inherited updateSettings, and the matching Flow above then
     * emits the new value.
     */
    fun updateApplyDefaultLots(applyDefaultLots: Boolean) {
        updateSettings {
            it.copy(applyDefaultLots = applyDefaultLots)
        }
    }

    fun updateEnableOverflow(enableOverflow: Boolean) {
        updateSettings {
            it.copy(enableOverflow = enableOverflow)
        }
    }

    fun updateSuggestNextProductClusterPicking(suggestNextProductClusterPicking: Boolean) {
        updateSettings {
            it.copy(suggestNextProductClusterPicking = suggestNextProductClusterPicking)
        }
    }

    fun updateEnableReusablePackagesCluster(enableReusablePackagesCluster: Boolean) {
        updateSettings {
            it.copy(enableReusablePackagesCluster = enableReusablePackagesCluster)
        }
    }

    fun updateCheckShippingInformation(checkShippingInformation: Boolean) {
        updateSettings {
            it.copy(checkShippingInformation = checkShippingInformation)
        }
    }

    fun updateAutocompleteQty(autocompleteQty: Boolean) {
        updateSettings {
            it.copy(autocompleteQty = autocompleteQty)
        }
    }

    fun updateShowPrintAttachments(showPrintAttachments: Boolean) {
        updateSettings {
            it.copy(showPrintAttachments = showPrintAttachments)
        }
    }

    fun updateAddBoxesBeforeCluster(addBoxesBeforeCluster: Boolean) {
        updateSettings {
            it.copy(addBoxesBeforeCluster = addBoxesBeforeCluster)
        }
    }

    fun updateMultipleBoxesForOneTransfer(multipleBoxesForOneTransfer: Boolean) {
        updateSettings {
            it.copy(multipleBoxesForOneTransfer = multipleBoxesForOneTransfer)
        }
    }

    fun updateShowPutInPack(showPutInPack: Boolean) {
        updateSettings {
            it.copy(showPutInPack = showPutInPack)
        }
    }

    /**
     * The choice is stored lowercased, so "Always" and "always" end up as the same stored value
     * and askBackorder emits the lowercase form.
     */
    fun updateAskBackorder(askBackorder: String) {
        updateSettings {
            it.copy(askBackorder = askBackorder.lowercase())
        }
    }

    /**
     * Lowercased for the same reason as askBackorder, so the stored string does not depend on how
     * the caller spelled the option.
     */
    fun updateAskSplitOperation(askSplitOperation: String) {
        updateSettings {
            it.copy(askSplitOperation = askSplitOperation.lowercase())
        }
    }

    fun updateHideQtyToReceive(hideQtyToReceive: Boolean) {
        updateSettings {
            it.copy(hideQtyToReceive = hideQtyToReceive)
        }
    }

    fun updateValidatePickingBatch(validatePickingBatch: Boolean) {
        updateSettings {
            it.copy(validatePickingBatch = validatePickingBatch)
        }
    }

    fun updateQualityCheckPerProductLine(qualityCheckPerProductLine: Boolean) {
        updateSettings {
            it.copy(qualityCheckPerProductLine = qualityCheckPerProductLine)
        }
    }

    fun updateOpenDetailsScreenFirst(openDetailsScreenFirst: Boolean) {
        updateSettings {
            it.copy(openDetailsScreenFirst = openDetailsScreenFirst)
        }
    }

    fun updateAllowMoveUnavailableQuantity(allowMoveUnavailableQuantity: Boolean) {
        updateSettings {
            it.copy(allowMoveUnavailableQuantity = allowMoveUnavailableQuantity)
        }
    }

    fun updateShowProductInformation(showProductInformation: Boolean) {
        updateSettings {
            it.copy(showProductInformation = showProductInformation)
        }
    }

    fun updateShowOnlyLotsFromSourceLocation(showOnlyLotsFromSourceLocation: Boolean) {
        updateSettings {
            it.copy(showOnlyLotsFromSourceLocation = showOnlyLotsFromSourceLocation)
        }
    }

    fun updateChangeLots(changeLots: Boolean) {
        updateSettings {
            it.copy(changeLots = changeLots)
        }
    }

    fun updateGroupLines(groupLines: Boolean) {
        updateSettings {
            it.copy(groupLines = groupLines)
        }
    }

    /**
     * Lowercased like the other string options before it is stored, so defaultBatchMenu emits the
     * lowercase form.
     */
    fun updateDefaultBatchMenu(defaultMenu: String) {
        updateSettings {
            it.copy(defaultBatchMenu = defaultMenu.lowercase())
        }
    }

    /**
     * Marks the screen as no longer on its first launch before doing anything else, so a following
     * operation-type load carries isFirstLaunch false. From a batch list, only the in-memory
     * settings change. Otherwise the change is also saved with the inverse of value as the flag,
     * and loadSettings runs only in the save callback. That order makes the reload read through
     * the branch that the new flag selects, after the save has finished.
     */
    fun updateUseSettingsFromOperationType(value: Boolean) {
        isFirstLaunch = false
        if (isFromBatchList) {
            updateSettings {
                it.copy(useSettingsFromOperationType = value)
            }
        } else {
            updateSettings {
                it.copy(useSettingsFromOperationType = value)
            }
            saveSettingsWithCallback(!value) {
                loadSettings {  }
            }
        }
    }

    /**
     * The branches are tried in order, and the first match wins. Operation-type settings are used
     * only when a type is present, the helper allows it and VB is installed. For example, with a
     * type, VB installed and a CLUSTER_PICKING zone for which the helper returns false, the
     * cluster use case is called with the unchanged uuid. A zone matching none of the branches
     * gets an empty Flow, which emits no state at all.
     */
    override fun loadWarehouseSettings(): Flow<UiState<WarehouseSettings.Warehouse>> {
        return if (stockPickingType != null
            && needToLoadSettingsFromOperationType()
            && isVBInstalled
        ) {
            // This branch uses the key from getNewUuid instead of the raw uuid, so the stored
            // entry depends on the zone name chosen there.
            getWarehouseOperationsSettingsUseCase.invoke(
                uuid = getNewUuid(),
                operationTypeId = stockPickingType.id,
            ).map {
                // Only Success is changed: the loaded data is stamped with this screen's zone and
                // the current isFirstLaunch. Loading and Error are rebuilt unchanged, keeping the
                // error's resource id and arguments.
                when (it) {
                    is UiState.Success -> {
                        val previousData = it.data
                        UiState.Success(
                            previousData.copy(stockPickingZone = stockPickingZone, isFirstLaunch = isFirstLaunch)
                        )
                    }

                    is UiState.Loading -> UiState.Loading
                    is UiState.Error -> UiState.Error(it.resId, it.args)
                }
            }
        } else if (stockPickingZone == StockPickingZone.PICKING_WAVE) {
            getPickingWaveSettingsUseCase.invoke(uuid = uuid)
        } else if (stockPickingZone == StockPickingZone.CLUSTER_PICKING) {
            getClusterPickingSettingsUseCase.invoke(uuid = uuid)
        } else if (stockPickingZone == StockPickingZone.WAVE_PICKING) {
            getWavePickingSettingsUseCase.invoke(uuid = uuid)
        } else {
            emptyFlow()
        }
    }

    /**
     * Chooses the zone name that changeUuid folds into the key. When settings come from the
     * operation type, it uses the zone from WHTransferSettings without VB. With VB, it uses the
     * picking type code, falling back to this screen's zone when the type or its code is null.
     * When that flag is off or no settings are loaded yet, it uses this screen's zone. The chosen
     * name must be non-null, because the !! throws otherwise.
     */
    private fun getNewUuid(): String {
        val zone = WHTransferSettings.getTypeOfWarehouseZone(warehouse, stockPickingType)
        val stockPickingZoneName =
            if (warehouseSettingsValue?.useSettingsFromOperationType == true) {
                if (!isVBInstalled)
                    zone.value
                else
                    stockPickingType?.pickingTypeCode?.value ?: stockPickingZone.value
            } else {
                stockPickingZone.value
            }
        return uuid.changeUuid(
            stockPickingZoneName!!
        )
    }

    /**
     * Saving uses a different test from loading. Any non-null operation type outside a wave zone
     * saves to the operation type, whatever useSettingsFromOperationType says. Otherwise the zone
     * picks the use case, and any other zone gets an empty Flow.
     */
    override fun updateWarehouseSettings(
        settings: WarehouseSettings.Warehouse,
        updateBatchSettings: Boolean
    ): Flow<UiState<WarehouseSettings.Warehouse>> {
        // Null current settings count as false, so a save made before anything has loaded tells
        // the wave and cluster use cases not to use operation-type settings.
        val isEnableUseSotFromOperationType = warehouseSettingsValue?.useSettingsFromOperationType ?: false
        return if (stockPickingType != null && !isWaveZone(stockPickingZone)) {
            updateWarehouseOperationsSettingsUseCase.invoke(stockPickingType.id, settings)
        } else if (stockPickingZone == StockPickingZone.PICKING_WAVE) {
            // The three wave and cluster branches forward the same two flags. updateBatchSettings
            // comes straight from the caller, and useSettingsFromOT comes from the value read
            // above.
            updatePickingWaveSettingsUseCase.invoke(
                settings = settings,
                useSettingsFromOT = isEnableUseSotFromOperationType,
                updateBatchSettings = updateBatchSettings
            )
        } else if (stockPickingZone == StockPickingZone.CLUSTER_PICKING) {
            updateClusterPickingSettingsUseCase.invoke(
                settings = settings,
                useSettingsFromOT = isEnableUseSotFromOperationType,
                updateBatchSettings = updateBatchSettings
            )
        } else if (stockPickingZone == StockPickingZone.WAVE_PICKING) {
            updateWavePickingSettingsUseCase.invoke(
                settings = settings,
                useSettingsFromOT = isEnableUseSotFromOperationType,
                updateBatchSettings = updateBatchSettings
            )
        } else {
            emptyFlow()
        }
    }

    /**
     * Resolves to the imported helper of the same name, because this zero-argument member cannot
     * take the named arguments. It supplies the screen's zone and the current flag, with missing
     * settings counted as false.
     */
    private fun needToLoadSettingsFromOperationType(): Boolean {
        return needToLoadSettingsFromOperationType(
            stockPickingZone = stockPickingZone,
            useSettingsFromOperationType = warehouseSettingsValue?.useSettingsFromOperationType == true
        )
    }

    companion object {
        /**
         * The returned factory builds a new ViewModel, with its own data sources and repositories,
         * each time create is called. create ignores modelClass and casts this ViewModel to the
         * requested type.
         */
        fun getFactory(
            uuid: String,
            stockPickingType: StockPickingType?,
            stockPickingZone: StockPickingZone,
            sharedPreferences: SharedPreferences,
            isFromBatchList: Boolean,
            isVBInstalled: Boolean,
            warehouse: Warehouse?,
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // A single preferences source is shared by both repositories, so
                    // operation-type settings and plain preferences read and write the same
                    // SharedPreferences.
                    val preferencesLocalDataSource = PreferencesLocalDataSource(sharedPreferences)
                    val settingsRepository = OperationTypeSettingsRepositoryImpl(preferencesLocalDataSource, SettingsRemoteDataSource(DataService()))
                    val preferencesRepository = PreferencesRepositoryImpl(preferencesLocalDataSource)
                    // All eight use cases share one settings repository. Only the four get use
                    // cases also receive the preferences repository.
                    return WarehouseSettingsViewModel(
                        uuid = uuid,
                        stockPickingType = stockPickingType,
                        stockPickingZone = stockPickingZone,
                        isFromBatchList = isFromBatchList,
                        isVBInstalled = isVBInstalled,
                        warehouse = warehouse,
                        getWarehouseOperationsSettingsUseCase = GetWarehouseOperationsSettingsUseCase(settingsRepository, preferencesRepository),
                        getWavePickingSettingsUseCase = GetWavePickingSettingsUseCase(settingsRepository, preferencesRepository),
                        getPickingWaveSettingsUseCase = GetPickingWaveSettingsUseCase(settingsRepository, preferencesRepository),
                        getClusterPickingSettingsUseCase = GetClusterPickingSettingsUseCase(settingsRepository, preferencesRepository),
                        updateWarehouseOperationsSettingsUseCase = UpdateWarehouseOperationsSettingsUseCase(settingsRepository),
                        updateWavePickingSettingsUseCase = UpdateWavePickingSettingsUseCase(settingsRepository),
                        updatePickingWaveSettingsUseCase = UpdatePickingWaveSettingsUseCase(settingsRepository),
                        updateClusterPickingSettingsUseCase = UpdateClusterPickingSettingsUseCase(settingsRepository),
                    ) as T
                }
            }
        }
    }
}
