/*
 * Backs the screen that edits field settings for warehouse scanning: it picks the get and update
 * use cases from the operation type, the picking zone and two flags, and splits the loaded
 * settings into one flow per boolean toggle. Every toggle reads warehouseSettings and writes
 * through updateSettings with a copy that changes one field. Derived flows tell the screen which
 * switches are enabled and which fields are visible, based on combinations of flags. A save also
 * reports its progress through status, and resetState clears it. Instances come from getFactory,
 * which wires the use cases by hand.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.scan.util.changeUuid
import com.bririzo.merp.ui.scan.util.isWaveZone
import com.bririzo.merp.ui.scan.util.needToLoadSettingsFromOperationType
import com.bririzo.merp.ui.warehouse.domain.GetClusterPickingFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPickingWaveFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseOperationsFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWavePickingFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateClusterPickingFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePickingWaveFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateWarehouseOperationsFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateWavePickingFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.framents.FieldsSettingVisibility
import com.bririzo.merp.ui.warehouse.framents.UiStatus
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Constructor arguments are fixed for the instance's life, so the load and save routes chosen from
 * operationType, stockPickingZone and the two flags never change after creation; a different zone
 * or type needs a new instance.
 */
class FieldSettingsViewModel(
    private val uuid: String,
    private val operationType: StockPickingType?,
    internal val stockPickingZone: StockPickingZone,
    private val useSettingsFromOperationType: Boolean,
    private val isVBInstalled: Boolean,
    private val getWarehouseOperationsFieldsSettingsUseCase: GetWarehouseOperationsFieldsSettingsUseCase,
    private val getWavePickingFieldsSettingsUseCase: GetWavePickingFieldsSettingsUseCase,
    private val getPickingWaveFieldsSettingsUseCase: GetPickingWaveFieldsSettingsUseCase,
    private val getClusterPickingFieldsSettingsUseCase: GetClusterPickingFieldsSettingsUseCase,
    private val updateWarehouseOperationsFieldsSettingsUseCase: UpdateWarehouseOperationsFieldsSettingsUseCase,
    private val updateWavePickingFieldsSettingsUseCase: UpdateWavePickingFieldsSettingsUseCase,
    private val updatePickingWaveFieldsSettingsUseCase: UpdatePickingWaveFieldsSettingsUseCase,
    private val updateClusterPickingFieldsSettingsUseCase: UpdateClusterPickingFieldsSettingsUseCase
) : BaseWarehouseSettingsViewModel<WarehouseSettings.Fields>() {


    /**
     * Branches are tried in order, so the operation-type route wins whenever all three of its
     * conditions hold, whatever the zone; otherwise the zone alone picks the use case. An
     * unmatched zone yields emptyFlow, which completes without emitting any state.
     */
    override fun loadWarehouseSettings(): Flow<UiState<WarehouseSettings.Fields>> = when {
        operationType != null && needToLoadSettingsFromOperationType() && isVBInstalled -> {
            // The zone's own value is used unless settings come from the operation type; then the
            // type's pickingTypeCode wins and the zone value is only the fallback. Example: with
            // useSettingsFromOperationType true and a null pickingTypeCode value, the zone's value
            // is used. The result must be non-null for the !! below.
            val pickingCode =
                if (!useSettingsFromOperationType) {
                    stockPickingZone.value
                } else operationType.pickingTypeCode.value ?: stockPickingZone.value
            // Passes uuid.changeUuid(pickingCode) together with the operation type's id, where the
            // zone branches below pass the raw uuid.
            getWarehouseOperationsFieldsSettingsUseCase(uuid.changeUuid(pickingCode!!), operationType.id)
        }
        stockPickingZone == StockPickingZone.PICKING_WAVE -> {
            getPickingWaveFieldsSettingsUseCase(uuid)
        }
        stockPickingZone == StockPickingZone.CLUSTER_PICKING -> {
            getClusterPickingFieldsSettingsUseCase(uuid)
        }
        stockPickingZone == StockPickingZone.WAVE_PICKING -> {
            getWavePickingFieldsSettingsUseCase(uuid)
        }
        else -> emptyFlow()
    }


    /**
     * Null while no save has run or after resetState; replayed to each new collector.
     */
    private val _status = MutableStateFlow<UiStatus?>(null)
    /**
     * filterNotNull hides the cleared state, so collectors see only real statuses; a StateFlow
     * skips a value equal to its current one, so two saves ending in Success in a row emit Success
     * once unless resetState runs between them.
     */
    val status: Flow<UiStatus> = _status.filterNotNull()

    /**
     * Clearing to null makes the next status a fresh emission and keeps a late collector from
     * receiving the previous save's outcome.
     */
    fun resetState() {
        _status.value = null
    }

    /**
     * Each state of a save is also reported as the screen's status.
     */
    override fun updateWarehouseSettings(
        settings: WarehouseSettings.Fields,
        updateBatchSettings: Boolean
    ): Flow<UiState<WarehouseSettings.Fields>> = writeWarehouseSettings(settings).onEach { state ->
        _status.value = when (state) {
            is UiState.Loading -> UiStatus.Progress
            is UiState.Success -> UiStatus.Success
            is UiState.Error -> UiStatus.Error
        }
    }

    /**
     * Save routing differs from loading: the operation-type route needs only a non-null
     * operationType outside a wave zone, with no check of isVBInstalled, and the zone routes run
     * only when useSettingsFromOperationType is false. Example: CLUSTER_PICKING with a null
     * operationType and useSettingsFromOperationType true falls to emptyFlow, so nothing is
     * written and status keeps its last value.
     */
    private fun writeWarehouseSettings(
        settings: WarehouseSettings.Fields,
    ): Flow<UiState<WarehouseSettings.Fields>> = when {
        // Saved by operation type id and the settings only; no uuid takes part in this write.
        operationType != null && !isWaveZone(stockPickingZone) -> {
            updateWarehouseOperationsFieldsSettingsUseCase(operationType.id, settings)
        }
        stockPickingZone == StockPickingZone.PICKING_WAVE && !useSettingsFromOperationType ->
            updatePickingWaveFieldsSettingsUseCase(settings)
        stockPickingZone == StockPickingZone.CLUSTER_PICKING && !useSettingsFromOperationType ->
            updateClusterPickingFieldsSettingsUseCase(settings)
        stockPickingZone == StockPickingZone.WAVE_PICKING && !useSettingsFromOperationType ->
            updateWavePickingFieldsSettingsUseCase(settings)
        else -> emptyFlow()
    }


    /**
     * Each toggle pairs a read flow with an updater: map picks one field and distinctUntilChanged
     * drops repeats, so a switch re-renders only when its own field changes, not on every change
     * to the settings.
     */
    val confirmSourcePackage = warehouseSettings.map {it.confirmSourcePackage}.distinctUntilChanged()
    fun updateConfirmSourcePackage(confirmSourcePackage: Boolean) =
        updateSettings { it.copy(confirmSourcePackage = confirmSourcePackage) }

    val confirmSourceLocation = warehouseSettings.map {it.confirmSourceLocation}.distinctUntilChanged()
    // Turning source location confirmation off also turns off the options that depend on it
    fun updateConfirmSourceLocation(confirmSourceLocation: Boolean) = updateSettings {
        // Example: calling with false on settings where all three flags are true leaves all three
        // false; calling with true sets only confirmSourceLocation and leaves the other two as
        // they were.
        if (!confirmSourceLocation)
            it.copy(confirmSourceLocation = false, changeSourceLocation = false, scanSourceLocationOnce = false)
        else it.copy(confirmSourceLocation = true)
    }

    val changeSourceLocation = warehouseSettings.map {it.changeSourceLocation}.distinctUntilChanged()
    /**
     * Turning this off does not clear scanSourceLocationOnce; only scanSourceLocationOnceEnabled
     * follows it.
     */
    fun updateChangeSourceLocation(changeSourceLocation: Boolean) =
        updateSettings { it.copy(changeSourceLocation = changeSourceLocation) }

    val scanSourceLocationOnce = warehouseSettings.map {it.scanSourceLocationOnce}.distinctUntilChanged()
    fun updateScanSourceLocationOnce(scanSourceLocationOnce: Boolean) =
        updateSettings { it.copy(scanSourceLocationOnce = scanSourceLocationOnce) }

    val suggestNextProduct = warehouseSettings.map {it.suggestNextProduct}.distinctUntilChanged()
    fun updateSuggestNextProduct(suggestNextProduct: Boolean) =
        updateSettings { it.copy(suggestNextProduct = suggestNextProduct) }

    val confirmProduct = warehouseSettings.map {it.confirmProduct}.distinctUntilChanged()
    fun updateConfirmProduct(confirmProduct: Boolean) =
        updateSettings { it.copy(confirmProduct = confirmProduct) }

    val confirmDestinationLocation = warehouseSettings.map {it.confirmDestinationLocation}.distinctUntilChanged()
    fun updateConfirmDestinationLocation(confirmDestinationLocation: Boolean) =
        updateSettings { it.copy(confirmDestinationLocation = confirmDestinationLocation) }

    val receiveLineAutomatically = warehouseSettings.map {it.receiveLineAutomatically}.distinctUntilChanged()
    fun updateReceiveLineAutomatically(receiveLineAutomatically: Boolean) =
        updateSettings { it.copy(receiveLineAutomatically = receiveLineAutomatically) }

    val allowChangeDestination = warehouseSettings.map {it.allowChangeDestination}.distinctUntilChanged()
    fun updateAllowChangeDestination(allowChangeDestination: Boolean) =
        updateSettings { it.copy(allowChangeDestination = allowChangeDestination) }

    val requireDestPackage = warehouseSettings.map {it.requireDestPackage}.distinctUntilChanged()
    fun updateRequireDestPackage(requireDestPackage: Boolean) =
        updateSettings { it.copy(requireDestPackage = requireDestPackage) }

    val replaceDestLocation = warehouseSettings.map {it.replaceDestLocation}.distinctUntilChanged()
    fun updateReplaceDestLocation(replaceDestLocation: Boolean) =
        updateSettings { it.copy(replaceDestLocation = replaceDestLocation) }

    val managePackages = warehouseSettings.map {it.managePackages}.distinctUntilChanged()
    fun updateManagePackages(managePackages: Boolean) =
        updateSettings { it.copy(managePackages = managePackages) }

    val ventorEntirePackage = warehouseSettings.map {it.ventorEntirePackage}.distinctUntilChanged()
    fun updateVentorEntirePackage(ventorEntirePackage: Boolean) =
        updateSettings { it.copy(ventorEntirePackage = ventorEntirePackage) }

    val manageProductOwner = warehouseSettings.map {it.manageProductOwner}.distinctUntilChanged()
    fun updateManageProductOwner(manageProductOwner: Boolean) =
        updateSettings { it.copy(manageProductOwner = manageProductOwner) }

    val allowCreatingNewPackages = warehouseSettings.map {it.allowCreatingNewPackages}.distinctUntilChanged()
    fun updateAllowCreatingNewPackages(allowCreatingNewPackages: Boolean) =
        updateSettings { it.copy(allowCreatingNewPackages = allowCreatingNewPackages) }


    /**
     * Enabled flows decide which switches the screen can toggle; they never change stored values,
     * so a disabled switch keeps whatever value it had. Both package switches, this one and
     * allowCreatingNewPackages, depend on managePackages alone.
     */
    val confirmSourcePackageEnabled = warehouseSettings
        .map {it.managePackages}.distinctUntilChanged()
    /**
     * Enabling follows the source-location chain: changeSourceLocation needs
     * confirmSourceLocation, and scanSourceLocationOnce needs changeSourceLocation.
     */
    val changeSourceLocationEnabled = warehouseSettings
        .map {it.confirmSourceLocation}.distinctUntilChanged()
    val scanSourceLocationOnceEnabled = warehouseSettings
        .map {it.changeSourceLocation}.distinctUntilChanged()
    /**
     * receiveLineAutomatically and requireDestPackage lock each other: with
     * receiveLineAutomatically true, requireDestPackageEnabled is false, and with
     * requireDestPackage true, this one is false. Example: managePackages true disables both.
     */
    val receiveLineAutomaticallyEnabled = warehouseSettings
        .map {!it.requireDestPackage && !it.managePackages}.distinctUntilChanged()
    val requireDestPackageEnabled = warehouseSettings
        .map {
            // Enabled only when all four flags are false; any one of them set to true disables
            // requireDestPackage.
            !it.receiveLineAutomatically && !it.managePackages && !it.manageProductOwner && !it.allowChangeDestination
        }.distinctUntilChanged()
    val allowCreatingNewPackagesEnabled = warehouseSettings
        .map {it.managePackages}.distinctUntilChanged()

    /**
     * The call inside resolves to the imported two-argument function, because this member takes no
     * arguments and so is not a candidate for it.
     */
    private fun needToLoadSettingsFromOperationType() =
        needToLoadSettingsFromOperationType(stockPickingZone, useSettingsFromOperationType)

    /**
     * Owner and package visibility come from isTrackingOwner and isTrackingPackage, which no
     * updater here changes. Confirm-destination shows under the same four-flag rule as
     * requireDestPackageEnabled, with requireDestPackage in place of receiveLineAutomatically.
     * Example: allowChangeDestination true hides it. distinctUntilChanged compares with
     * FieldsSettingVisibility's equals.
     */
    val fieldsSettingVisibility = warehouseSettings
        .map {
            FieldsSettingVisibility(
                ownerVisible = it.isTrackingOwner,
                packageVisible = it.isTrackingPackage,
                confirmDestinationLocationVisible = !it.requireDestPackage && !it.managePackages &&
                        !it.manageProductOwner && !it.allowChangeDestination
            )
        }
        .distinctUntilChanged()

    /**
     * The switches of the settings screen read the toggles under these names.
     */
    val confirmSourcePackageSetting: Flow<Boolean> get() = confirmSourcePackage
    /**
     * Each getter returns the flow already built above, so every read yields the same flow object
     * rather than a new map pipeline.
     */
    val confirmSourceLocationSetting: Flow<Boolean> get() = confirmSourceLocation
    val changeSourceLocationSetting: Flow<Boolean> get() = changeSourceLocation
    val scanSourceLocationOnceSetting: Flow<Boolean> get() = scanSourceLocationOnce
    /**
     * This name reads the suggestNextProduct flag.
     */
    val suggestNextPickSetting: Flow<Boolean> get() = suggestNextProduct
    val confirmProductSetting: Flow<Boolean> get() = confirmProduct
    val confirmDestinationLocationSetting: Flow<Boolean> get() = confirmDestinationLocation
    val receiveLineAutomaticallySetting: Flow<Boolean> get() = receiveLineAutomatically
    val allowChangeDestinationSetting: Flow<Boolean> get() = allowChangeDestination
    val requireDestPackageSetting: Flow<Boolean> get() = requireDestPackage
    val replaceDestLocationSetting: Flow<Boolean> get() = replaceDestLocation
    val allowCreatingNewPackagesSetting: Flow<Boolean> get() = allowCreatingNewPackages
    val managePackagesSetting: Flow<Boolean> get() = managePackages
    val ventorEntirePackageSetting: Flow<Boolean> get() = ventorEntirePackage
    val manageProductOwnerSetting: Flow<Boolean> get() = manageProductOwner

    /**
     * The settings as loaded, and again after each change.
     */
    val receivedSettings: Flow<WarehouseSettings.Fields>
        get() = warehouseSettings

    /**
     * False only where saving writes nothing: a wave zone that takes its settings from the
     * operation type.
     */
    val isTypeBasedSettingsAvailable: Flow<Boolean> =
        flowOf(!isWaveZone(stockPickingZone) || !useSettingsFromOperationType)


    companion object {
        // All eight use cases are built on the same repositories over one SharedPreferences
        // instance, so reads see what updates wrote.
        fun getFactory(
            uuid: String,
            stockPickingType: StockPickingType?,
            stockPickingZone: StockPickingZone,
            preference: SharedPreferences,
            useSettingsFromOperationType: Boolean,
            isVentorBaseModuleInstalled: Boolean
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // modelClass is never checked; the cast is unchecked under erasure, so asking for
            // another ViewModel type fails only where the caller uses the result.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Built anew on each create call, so every view model gets its own data sources,
                // repositories and DataService over the preferences passed in.
                val localDataSource = PreferencesLocalDataSource(sharedPreferences = preference)
                val preferencesRepository = PreferencesRepositoryImpl(localDataSource)
                // The settings repository combines the local preferences source with a remote
                // source; the get use cases also receive preferencesRepository, the update ones do
                // not.
                val settingsRepository = OperationTypeSettingsRepositoryImpl(
                    localDataSource,
                    SettingsRemoteDataSource(dataService = DataService())
                )
                // Arguments are positional and must follow the constructor's order; the two
                // Boolean flags sit next to each other, so swapping them would still compile.
                return FieldSettingsViewModel(
                    uuid,
                    stockPickingType,
                    stockPickingZone,
                    useSettingsFromOperationType,
                    isVentorBaseModuleInstalled,
                    GetWarehouseOperationsFieldsSettingsUseCase(settingsRepository, preferencesRepository),
                    GetWavePickingFieldsSettingsUseCase(settingsRepository, preferencesRepository),
                    GetPickingWaveFieldsSettingsUseCase(settingsRepository, preferencesRepository),
                    GetClusterPickingFieldsSettingsUseCase(settingsRepository, preferencesRepository),
                    UpdateWarehouseOperationsFieldsSettingsUseCase(settingsRepository),
                    UpdateWavePickingFieldsSettingsUseCase(settingsRepository),
                    UpdatePickingWaveFieldsSettingsUseCase(settingsRepository),
                    UpdateClusterPickingFieldsSettingsUseCase(settingsRepository)
                ) as T
            }
        }
    }
}
