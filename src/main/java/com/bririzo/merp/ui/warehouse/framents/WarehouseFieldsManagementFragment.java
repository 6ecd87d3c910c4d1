/*
 * Builds a settings screen of switch preferences that control which fields a warehouse transfer
 * asks the user to confirm, scan or change. The switches are loaded from the first non-null
 * settings object that the base fragment holds, checked in this order: global, picking wave,
 * cluster picking, wave picking. When the fragment stops, the switch states are copied back into
 * that same object. Which switches appear depends on the zone type, server version checks and the
 * package and owner tracking preferences. Listeners keep dependent switches consistent. On stop,
 * the serialized operationTypeSetting is compared before and after the copy, and the new JSON is
 * stored and sent only when it differs.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.ErpPreference;

/**
 * Each switch is created in code rather than inflated from XML. Each is kept as a field so that
 * the listeners, onViewCreated and onStop can read and change it after onCreatePreferences.
 * packageButton, createPackagesButton, ownerButton, mScreen, mContext, uuid, typeOfWarehouseZone
 * and the settings objects are inherited from BaseWarehouseSettingsFragment.
 */
public class WarehouseFieldsManagementFragment extends BaseWarehouseSettingsFragment {
    private SwitchPreferenceCompat confirmSourcePackage;
    private SwitchPreferenceCompat confirmDestinationLocation;
    private SwitchPreferenceCompat receiveLineAutomatically;
    private SwitchPreferenceCompat allowChangeDestLocation;
    private SwitchPreferenceCompat requireDestPackage;
    private SwitchPreferenceCompat scanDestinationOnce;
    private SwitchPreferenceCompat confirmSourceLocation;
    private SwitchPreferenceCompat changeSourceLocation;
    private SwitchPreferenceCompat suggestNextProduct;
    private SwitchPreferenceCompat confirmProduct;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The subtitle is set only when the host is a WarehouseSettingsActivity. onStop resets it
        // under the same check, so both calls stay paired.
        super.onCreate(savedInstanceState);
        if ((getActivity() instanceof WarehouseSettingsActivity)) {
            ((WarehouseSettingsActivity)getActivity()).setToolBarSubTitle(getString(R.string.fields_management_title));
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The super call must come first, because packageButton, createPackagesButton and
        // ownerButton are used below and must already exist.
        super.onCreatePreferences(savedInstanceState, rootKey);

        // A fresh screen is built on each call, so every switch below is recreated and re-seeded
        // rather than reused.
        mScreen = getPreferenceManager().createPreferenceScreen(mContext);

        confirmSourcePackage = new SwitchPreferenceCompat(mContext);
        // Every key is prefixed with uuid, so values the switches persist in shared preferences
        // under one prefix stay apart from those under another prefix.
        confirmSourcePackage.setKey(uuid + "confirm_source_package_key");
        confirmSourcePackage.setTitle(R.string.source_package_settings_text);
        confirmSourcePackage.setSummary(R.string.source_package_settings_summary);
        confirmSourcePackage.setIconSpaceReserved(false);
        confirmSourcePackage.setLayoutResource(R.layout.widget_preference);
        // This switch has no default value. It is shown only when package tracking is on, and it
        // is added to the screen only on V11 or higher.
        confirmSourcePackage.setVisible(ErpPreference.isTrackingPackage(getActivity()));

        confirmSourceLocation = new SwitchPreferenceCompat(mContext);
        confirmSourceLocation.setKey(uuid + "confirm_source_location_key");
        confirmSourceLocation.setTitle(R.string.source_location_settings_text);
        confirmSourceLocation.setSummary(R.string.source_location_settings_summary);
        confirmSourceLocation.setIconSpaceReserved(false);
        confirmSourceLocation.setDefaultValue(false);
        confirmSourceLocation.setLayoutResource(R.layout.widget_preference);

        changeSourceLocation = new SwitchPreferenceCompat(mContext);
        changeSourceLocation.setKey(uuid + "change_source_location_key");
        changeSourceLocation.setTitle(R.string.change_source_location_settings_text);
        changeSourceLocation.setSummary(R.string.change_source_location_settings_summary);
        changeSourceLocation.setIconSpaceReserved(false);
        changeSourceLocation.setLayoutResource(R.layout.widget_preference);

        // For a two-state preference, the click listener runs after the switch has toggled, so
        // isChecked here is the new state. Turning confirmation off first clears
        // changeSourceLocation, then disables it, so a hidden "true" cannot survive. Turning
        // confirmation on only re-enables it and leaves its value unchanged.
        confirmSourceLocation.setOnPreferenceClickListener(preference -> {
            boolean checked = ((SwitchPreferenceCompat) preference).isChecked();
            if (!checked) {
                changeSourceLocation.setChecked(false);
            }
            changeSourceLocation.setEnabled(checked);
            return true;
        });


        suggestNextProduct = new SwitchPreferenceCompat(mContext);
        suggestNextProduct.setKey(uuid + "suggest_next_product_key");
        suggestNextProduct.setTitle(R.string.suggest_next_pick);
        suggestNextProduct.setSummary(R.string.suggest_next_pick_summary);
        // For example, an INPUT zone gets a default of false, while every other zone type gets
        // true. The default applies only when no value is stored under the key yet.
        boolean notInputZone = !typeOfWarehouseZone.equals(StockPickingZone.INPUT);
        suggestNextProduct.setDefaultValue(notInputZone);
        suggestNextProduct.setIconSpaceReserved(false);
        suggestNextProduct.setLayoutResource(R.layout.widget_preference);

        confirmProduct = new SwitchPreferenceCompat(mContext);
        confirmProduct.setKey(uuid + "confirm_product_key");
        confirmProduct.setTitle(R.string.product_confirm_settings_text);
        confirmProduct.setSummary(R.string.product_confirm_settings_summary);
        confirmProduct.setDefaultValue(false);
        confirmProduct.setIconSpaceReserved(false);
        confirmProduct.setLayoutResource(R.layout.widget_preference);

        confirmDestinationLocation = new SwitchPreferenceCompat(mContext);
        confirmDestinationLocation.setKey(uuid + "confirm_destination_location_key");
        confirmDestinationLocation.setTitle(R.string.destination_location_settings_text);
        confirmDestinationLocation.setSummary(R.string.destination_location_settings_summary);
        confirmDestinationLocation.setIconSpaceReserved(false);
        confirmDestinationLocation.setLayoutResource(R.layout.widget_preference);

        receiveLineAutomatically = new SwitchPreferenceCompat(mContext);
        receiveLineAutomatically.setKey(uuid + "receive_line_automatically");
        receiveLineAutomatically.setDefaultValue(false);
        receiveLineAutomatically.setTitle(R.string.receive_line_automatically_title);
        receiveLineAutomatically.setSummary(R.string.receive_line_automatically_summary);
        receiveLineAutomatically.setIconSpaceReserved(false);
        receiveLineAutomatically.setLayoutResource(R.layout.widget_preference);

        // A change listener sees the new value before it is saved. Returning true lets the change
        // go through. When confirmation is switched off, the auto-receive value is written as
        // false straight into the default shared preferences under its uuid-prefixed key, and the
        // switch is unchecked. This keeps both the store and the UI at false while the switch is
        // disabled.
        confirmDestinationLocation.setOnPreferenceChangeListener((preference, newValue) -> {
            if (newValue instanceof Boolean) {
                receiveLineAutomatically.setEnabled((Boolean) newValue);
                if (!((Boolean) newValue)) {
                    PreferenceManager.getDefaultSharedPreferences(mContext)
                            .edit()
                            .putBoolean(uuid + "receive_line_automatically", false)
                            .apply();
                    receiveLineAutomatically.setChecked(false);
                }
            }
            return true;
        });

        allowChangeDestLocation = new SwitchPreferenceCompat(mContext);
        allowChangeDestLocation.setKey(uuid + "allow_change_destination_key");
        // Defaults to true, unlike most switches here. In cluster picking zones, onViewCreated
        // forces it checked and locks it.
        allowChangeDestLocation.setDefaultValue(true);
        allowChangeDestLocation.setTitle(R.string.allow_change_of_destination);
        allowChangeDestLocation.setSummary(R.string.allow_change_of_destination_summary);
        allowChangeDestLocation.setIconSpaceReserved(false);
        allowChangeDestLocation.setLayoutResource(R.layout.widget_preference);

        requireDestPackage = new SwitchPreferenceCompat(mContext);
        requireDestPackage.setKey(uuid + "require_scan_dest_package");
        requireDestPackage.setDefaultValue(false);
        requireDestPackage.setTitle(R.string.require_destination_package);
        requireDestPackage.setSummary(R.string.require_destination_package_summary);
        requireDestPackage.setIconSpaceReserved(false);
        // Its enablement follows the inherited packageButton. It is synced again in onViewCreated
        // and by the listener below.
        requireDestPackage.setEnabled(packageButton.isChecked());
        requireDestPackage.setVisible(ErpPreference.isTrackingPackage(mContext));
        requireDestPackage.setLayoutResource(R.layout.widget_preference);

        // This replaces any change listener packageButton already had. For example, switching
        // package management off disables and unchecks requireDestPackage, confirmSourcePackage
        // and createPackagesButton. Switching it on only re-enables them, and they stay unchecked
        // until the user turns them on.
        packageButton.setOnPreferenceChangeListener((preference, newValue) -> {
            requireDestPackage.setEnabled((Boolean) newValue);
            confirmSourcePackage.setEnabled((Boolean) newValue);
            createPackagesButton.setEnabled((Boolean) newValue);
            if (!((Boolean) newValue)) {
                requireDestPackage.setChecked(false);
                confirmSourcePackage.setChecked(false);
                createPackagesButton.setChecked(false);
            }
            return true;
        });

        scanDestinationOnce = new SwitchPreferenceCompat(mContext);
        // The stored key name differs from the field name. Any code that reads this value from
        // preferences must use uuid plus "replace_dest_location".
        scanDestinationOnce.setKey(uuid + "replace_dest_location");
        scanDestinationOnce.setDefaultValue(false);
        scanDestinationOnce.setTitle(R.string.scan_destination_once_title);
        scanDestinationOnce.setSummary(R.string.scan_destination_once_summary);
        scanDestinationOnce.setIconSpaceReserved(false);
        scanDestinationOnce.setLayoutResource(R.layout.widget_preference);


        // The order of addPreference calls is the display order on screen.
        mScreen.addPreference(confirmSourceLocation);
        mScreen.addPreference(changeSourceLocation);
        mScreen.addPreference(confirmProduct);
        // suggestNextProduct is left off the screen for PICKING_WAVE, CLUSTER_PICKING and
        // WAVE_PICKING zones. It is still seeded and its state is still written back on stop.
        if (!typeOfWarehouseZone.equals(StockPickingZone.PICKING_WAVE) && !typeOfWarehouseZone.equals(StockPickingZone.CLUSTER_PICKING)
                && !typeOfWarehouseZone.equals(StockPickingZone.WAVE_PICKING)) {
            mScreen.addPreference(suggestNextProduct);
        }
        // This first enablement uses whatever state the switch loaded from storage. It is repeated
        // after seeding below, because seeding can change the checked state.
        changeSourceLocation.setEnabled(confirmSourceLocation.isChecked());
        // confirmDestinationLocation is hidden only when all three hold at once: server V14 or
        // higher, a CLUSTER_PICKING zone, and reusable packages enabled for cluster picking. If
        // any one of them fails, it is shown.
        if (!(ErpService.getInstance().isV14AndHigher() && typeOfWarehouseZone.equals(StockPickingZone.CLUSTER_PICKING)
                && WHTransferSettings.getInstance(mContext, StockPickingZone.CLUSTER_PICKING).isReusablePackagesForClusterEnabled())) {
            mScreen.addPreference(confirmDestinationLocation);
        }
        mScreen.addPreference(allowChangeDestLocation);
        if (!(typeOfWarehouseZone.equals(StockPickingZone.PICKING_WAVE)) && !typeOfWarehouseZone.equals(StockPickingZone.CLUSTER_PICKING)
                && !typeOfWarehouseZone.equals(StockPickingZone.WAVE_PICKING)) {
            mScreen.addPreference(scanDestinationOnce);
        }
        mScreen.addPreference(receiveLineAutomatically);
        // Both package switches need V10 or higher and package tracking. Without both, they stay
        // off-screen but their states are still read in onStop.
        if (ErpService.getInstance().isV10AndHigher() && ErpPreference.isTrackingPackage(mContext)) {
            mScreen.addPreference(packageButton);
            mScreen.addPreference(createPackagesButton);
        }
        // This version check is separate from the one above. On V11 or higher without package
        // tracking, these two switches are added, but their own visibility was already set to
        // false.
        if (ErpService.getInstance().isV11AndHigher()) {
            mScreen.addPreference(confirmSourcePackage);
            mScreen.addPreference(requireDestPackage);
        }
        if (ErpService.getInstance().isV11AndHigher() && ErpPreference.isTrackingOwner(mContext)) {
            mScreen.addPreference(ownerButton);
        }

        // Only the first non-null settings object seeds the switches. If all four are null, each
        // switch keeps its persisted or default value. setChecker applies one stored value per
        // switch.
        if (globalSettings != null) {
            setChecker(confirmSourceLocation, globalSettings.getConfirmSourceLocation());
            setChecker(changeSourceLocation, globalSettings.getChangeSourceLocation());
            setChecker(suggestNextProduct, globalSettings.getShowNextProduct());
            setChecker(confirmProduct, globalSettings.getConfirmProduct());
            setChecker(packageButton, globalSettings.getManagePackages());
            setChecker(createPackagesButton, globalSettings.getAllowCreatingNewPackages());
            setChecker(ownerButton, globalSettings.getManageProductOwner());
            setChecker(confirmDestinationLocation, globalSettings.getConfirmDestinationLocation());
            setChecker(receiveLineAutomatically, globalSettings.getApplyQuantityAutomatically());
            // Setting checked state in code does not fire the listeners above, so the dependent
            // enablement has to be recomputed by hand after seeding. Otherwise auto-receive or
            // change-source could stay enabled while their parent switch is off.
            receiveLineAutomatically.setEnabled(confirmDestinationLocation.isChecked());
            changeSourceLocation.setEnabled(confirmSourceLocation.isChecked());
            setChecker(allowChangeDestLocation, globalSettings.getChangeDestinationLocation());
            setChecker(requireDestPackage, globalSettings.getScanDestinationPackage());
            setChecker(confirmSourcePackage, globalSettings.getConfirmSourcePackage());
            // scanDestinationOnce is seeded only in this global branch. The three zone-specific
            // helpers below leave it at its stored or default value.
            setChecker(scanDestinationOnce, globalSettings.getScanDestinationLocationOnce());
        } else if (pickingWaveSettings != null) {
            setCheckersForPickingWaveSettings();
        } else if (clusterPickingSettings != null) {
            setCheckersForClusterPickingSettings();
        } else if (wavePickingSettings != null) {
            setCheckersForWavePickingSettings();
        }
        // The screen is attached only after every switch is added and seeded.
        setPreferenceScreen(mScreen);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // This runs after onCreatePreferences, so the enablement here overrides what was set
        // there, for example by seeding.
        super.onViewCreated(view, savedInstanceState);
        requireDestPackage.setEnabled(packageButton.isChecked());
        // In cluster picking, changing the destination is always allowed and cannot be turned off
        // here.
        if (typeOfWarehouseZone.equals(StockPickingZone.CLUSTER_PICKING)) {
            allowChangeDestLocation.setEnabled(false);
            allowChangeDestLocation.setChecked(true);
            // With reusable cluster packages on V14 or higher, a destination package scan is
            // forced on and locked. Destination confirmation is forced off, which matches it being
            // left off the screen in onCreatePreferences.
            if (ErpService.getInstance().isV14AndHigher() && typeOfWarehouseZone.equals(StockPickingZone.CLUSTER_PICKING)
                    && WHTransferSettings.getInstance(mContext, StockPickingZone.CLUSTER_PICKING).isReusablePackagesForClusterEnabled()) {
                requireDestPackage.setChecked(true);
                requireDestPackage.setEnabled(false);
                confirmDestinationLocation.setChecked(false);
            }
        }
        // These two follow packageButton, just as its change listener does.
        confirmSourcePackage.setEnabled(packageButton.isChecked());
        createPackagesButton.setEnabled(packageButton.isChecked());
    }

    @Override
    public void onStop() {
        // Nothing is copied or sent when operationTypeSetting is null. The copy-back below is also
        // skipped in that case, even if a settings object exists.
        if (operationTypeSetting != null) {
            final Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // This is a pretty-printed snapshot taken before the switch states are copied back.
            // Comparing it with the later JSON decides whether anything is stored or sent.
            final String codeOld = gson.toJson(operationTypeSetting);
            // Only the length of the JSON is logged, not its content.
            Log.d("FieldManagementFragment", "code = " + codeOld.length());
            if (globalSettings != null) {
                globalSettings.setManagePackages(packageButton.isChecked());
                globalSettings.setAllowCreatingNewPackages(createPackagesButton.isChecked());
                globalSettings.setManageProductOwner(ownerButton.isChecked());
                globalSettings.setConfirmProduct(confirmProduct.isChecked());
                globalSettings.setConfirmSourceLocation(confirmSourceLocation.isChecked());
                globalSettings.setChangeSourceLocation(changeSourceLocation.isChecked());
                globalSettings.setShowNextProduct(suggestNextProduct.isChecked());
                globalSettings.setConfirmDestinationLocation(confirmDestinationLocation.isChecked());
                globalSettings.setApplyQuantityAutomatically(receiveLineAutomatically.isChecked());
                globalSettings.setChangeDestinationLocation(allowChangeDestLocation.isChecked());
                globalSettings.setScanDestinationPackage(requireDestPackage.isChecked());
                globalSettings.setConfirmSourcePackage(confirmSourcePackage.isChecked());
                // The global object is the only one whose scanDestinationOnce value is written
                // back. The zone helpers do not set it.
                globalSettings.setScanDestinationLocationOnce(scanDestinationOnce.isChecked());
                Log.d("FieldManagementFragment", "code2 = " + globalSettings.toString().length());
            } else if (pickingWaveSettings != null) {
                setPickingWaveSettings();
            } else if (clusterPickingSettings != null) {
                setClusterPickingSettings();
            } else if (wavePickingSettings != null) {
                setWavePickingSettings();
            }
            // Only operationTypeSetting is serialized, so a change counts only if it appears in
            // that object's JSON. For example, toggling confirmProduct off and back on leaves the
            // JSON unchanged, and nothing is written.
            final String code = gson.toJson(operationTypeSetting);
            // Both conditions must hold. The new JSON is saved locally first and then passed to
            // updateUserSetting.
            if (!codeOld.equals(code) && ErpPreference.isUseVentorUserSettings(mContext)) {
                ErpPreference.setUserVentorSetting(getContext(), code);
                updateUserSetting(code);
            }
        }
        // Undoes the subtitle set in onCreate, under the same host check.
        if ((getActivity() instanceof WarehouseSettingsActivity)) {
            ((WarehouseSettingsActivity)getActivity()).resetToolbarSubTitle();
        }
        // The superclass onStop is called last, after the settings have been copied and saved.
        super.onStop();
    }

    /**
     * This mirrors the global seeding branch, including the enablement recompute after the two
     * parent switches are seeded. It has no scanDestinationOnce entry.
     */
    private void setCheckersForPickingWaveSettings() {
        setChecker(confirmSourceLocation, pickingWaveSettings.getConfirmSourceLocation());
        setChecker(changeSourceLocation, pickingWaveSettings.getChangeSourceLocation());
        setChecker(suggestNextProduct, pickingWaveSettings.getShowNextProduct());
        setChecker(confirmProduct, pickingWaveSettings.getConfirmProduct());
        setChecker(packageButton, pickingWaveSettings.getManagePackages());
        setChecker(createPackagesButton, pickingWaveSettings.getAllowCreatingNewPackages());
        setChecker(ownerButton, pickingWaveSettings.getManageProductOwner());
        setChecker(confirmDestinationLocation, pickingWaveSettings.getConfirmDestinationLocation());
        setChecker(receiveLineAutomatically, pickingWaveSettings.getApplyQuantityAutomatically());
        receiveLineAutomatically.setEnabled(confirmDestinationLocation.isChecked());
        changeSourceLocation.setEnabled(confirmSourceLocation.isChecked());
        setChecker(allowChangeDestLocation, pickingWaveSettings.getChangeDestinationLocation());
        setChecker(requireDestPackage, pickingWaveSettings.getScanDestinationPackage());
        setChecker(confirmSourcePackage, pickingWaveSettings.getConfirmSourcePackage());
    }

    /**
     * Same sequence as the picking wave loader, reading from wavePickingSettings. The two must be
     * changed together to keep the zones consistent.
     */
    private void setCheckersForWavePickingSettings() {
        setChecker(confirmSourceLocation, wavePickingSettings.getConfirmSourceLocation());
        setChecker(changeSourceLocation, wavePickingSettings.getChangeSourceLocation());
        setChecker(suggestNextProduct, wavePickingSettings.getShowNextProduct());
        setChecker(confirmProduct, wavePickingSettings.getConfirmProduct());
        setChecker(packageButton, wavePickingSettings.getManagePackages());
        setChecker(createPackagesButton, wavePickingSettings.getAllowCreatingNewPackages());
        setChecker(ownerButton, wavePickingSettings.getManageProductOwner());
        setChecker(confirmDestinationLocation, wavePickingSettings.getConfirmDestinationLocation());
        setChecker(receiveLineAutomatically, wavePickingSettings.getApplyQuantityAutomatically());
        receiveLineAutomatically.setEnabled(confirmDestinationLocation.isChecked());
        changeSourceLocation.setEnabled(confirmSourceLocation.isChecked());
        setChecker(allowChangeDestLocation, wavePickingSettings.getChangeDestinationLocation());
        setChecker(requireDestPackage, wavePickingSettings.getScanDestinationPackage());
        setChecker(confirmSourcePackage, wavePickingSettings.getConfirmSourcePackage());
    }

    /**
     * Same sequence, reading from clusterPickingSettings. onViewCreated may afterwards override
     * allowChangeDestLocation, requireDestPackage and confirmDestinationLocation for cluster
     * zones.
     */
    private void setCheckersForClusterPickingSettings() {
        setChecker(confirmSourceLocation, clusterPickingSettings.getConfirmSourceLocation());
        setChecker(changeSourceLocation, clusterPickingSettings.getChangeSourceLocation());
        setChecker(suggestNextProduct, clusterPickingSettings.getShowNextProduct());
        setChecker(confirmProduct, clusterPickingSettings.getConfirmProduct());
        setChecker(packageButton, clusterPickingSettings.getManagePackages());
        setChecker(createPackagesButton, clusterPickingSettings.getAllowCreatingNewPackages());
        setChecker(ownerButton, clusterPickingSettings.getManageProductOwner());
        setChecker(confirmDestinationLocation, clusterPickingSettings.getConfirmDestinationLocation());
        setChecker(receiveLineAutomatically, clusterPickingSettings.getApplyQuantityAutomatically());
        receiveLineAutomatically.setEnabled(confirmDestinationLocation.isChecked());
        changeSourceLocation.setEnabled(confirmSourceLocation.isChecked());
        setChecker(allowChangeDestLocation, clusterPickingSettings.getChangeDestinationLocation());
        setChecker(requireDestPackage, clusterPickingSettings.getScanDestinationPackage());
        setChecker(confirmSourcePackage, clusterPickingSettings.getConfirmSourcePackage());
    }

    /**
     * This is the write-back counterpart of setCheckersForPickingWaveSettings and covers the same
     * twelve switches. It stores the state of switches that are off-screen or hidden as well.
     */
    private void setPickingWaveSettings() {
        pickingWaveSettings.setManagePackages(packageButton.isChecked());
        pickingWaveSettings.setAllowCreatingNewPackages(createPackagesButton.isChecked());
        pickingWaveSettings.setManageProductOwner(ownerButton.isChecked());
        pickingWaveSettings.setConfirmProduct(confirmProduct.isChecked());
        pickingWaveSettings.setConfirmSourceLocation(confirmSourceLocation.isChecked());
        pickingWaveSettings.setChangeSourceLocation(changeSourceLocation.isChecked());
        pickingWaveSettings.setShowNextProduct(suggestNextProduct.isChecked());
        pickingWaveSettings.setConfirmDestinationLocation(confirmDestinationLocation.isChecked());
        pickingWaveSettings.setApplyQuantityAutomatically(receiveLineAutomatically.isChecked());
        pickingWaveSettings.setChangeDestinationLocation(allowChangeDestLocation.isChecked());
        pickingWaveSettings.setScanDestinationPackage(requireDestPackage.isChecked());
        pickingWaveSettings.setConfirmSourcePackage(confirmSourcePackage.isChecked());
        // Only the length of the toString result is logged, for debugging.
        Log.d("FieldManagementFragment", "code2 = " + pickingWaveSettings.toString().length());
    }

    /**
     * Write-back counterpart of setCheckersForWavePickingSettings. A switch added to one method
     * needs adding to the other.
     */
    private void setWavePickingSettings() {
        wavePickingSettings.setManagePackages(packageButton.isChecked());
        wavePickingSettings.setAllowCreatingNewPackages(createPackagesButton.isChecked());
        wavePickingSettings.setManageProductOwner(ownerButton.isChecked());
        wavePickingSettings.setConfirmProduct(confirmProduct.isChecked());
        wavePickingSettings.setConfirmSourceLocation(confirmSourceLocation.isChecked());
        wavePickingSettings.setChangeSourceLocation(changeSourceLocation.isChecked());
        wavePickingSettings.setShowNextProduct(suggestNextProduct.isChecked());
        wavePickingSettings.setConfirmDestinationLocation(confirmDestinationLocation.isChecked());
        wavePickingSettings.setApplyQuantityAutomatically(receiveLineAutomatically.isChecked());
        wavePickingSettings.setChangeDestinationLocation(allowChangeDestLocation.isChecked());
        wavePickingSettings.setScanDestinationPackage(requireDestPackage.isChecked());
        wavePickingSettings.setConfirmSourcePackage(confirmSourcePackage.isChecked());
        Log.d("FieldManagementFragment", "code2 = " + wavePickingSettings.toString().length());
    }

    /**
     * Write-back counterpart of setCheckersForClusterPickingSettings. It saves the forced cluster
     * values that onViewCreated applied if the user did not change them.
     */
    private void setClusterPickingSettings() {
        clusterPickingSettings.setManagePackages(packageButton.isChecked());
        clusterPickingSettings.setAllowCreatingNewPackages(createPackagesButton.isChecked());
        clusterPickingSettings.setManageProductOwner(ownerButton.isChecked());
        clusterPickingSettings.setConfirmProduct(confirmProduct.isChecked());
        clusterPickingSettings.setConfirmSourceLocation(confirmSourceLocation.isChecked());
        clusterPickingSettings.setChangeSourceLocation(changeSourceLocation.isChecked());
        clusterPickingSettings.setShowNextProduct(suggestNextProduct.isChecked());
        clusterPickingSettings.setConfirmDestinationLocation(confirmDestinationLocation.isChecked());
        clusterPickingSettings.setApplyQuantityAutomatically(receiveLineAutomatically.isChecked());
        clusterPickingSettings.setChangeDestinationLocation(allowChangeDestLocation.isChecked());
        clusterPickingSettings.setScanDestinationPackage(requireDestPackage.isChecked());
        clusterPickingSettings.setConfirmSourcePackage(confirmSourcePackage.isChecked());
        Log.d("FieldManagementFragment", "code2 = " + clusterPickingSettings.toString().length());

    }
}
