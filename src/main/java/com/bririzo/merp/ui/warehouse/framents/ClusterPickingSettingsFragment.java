/*
 * Binds the cluster-picking section of the operation type settings to the preference switches
 * inherited from WarehouseSettingsFragment, and writes changes back when the screen stops.
 * onCreatePreferences lets the parent build the preferences, then copies the stored values into
 * them. onStop reloads the stored settings, copies every switch and list choice into the cluster
 * section, and saves only if the serialized JSON changed and user settings are in use. onResume
 * labels the toolbar with the warehouse zone.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.util.ErpPreference;

import java.util.Locale;

public class ClusterPickingSettingsFragment extends WarehouseSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        if (operationTypeSetting != null) {
            clusterPickingSettings = operationTypeSetting.getClusterPickingSettings();
        }

        // Without a stored cluster section, the preferences keep whatever values the parent gave
        // them.
        if (clusterPickingSettings != null) {
            setChecker(enableOverFlow, clusterPickingSettings.getTransferMoreItems());
            setChecker(autocompleteQty, clusterPickingSettings.getAutocompleteTheItemQuantityField());
            setChecker(showPutInPackButton, clusterPickingSettings.getShowPutInPackButton());
            setChecker(showPrintAttachments, clusterPickingSettings.getShowPrintAttachmentButton());
            setChecker(validatePicking, clusterPickingSettings.getValidatePickingBatch());
            setChecker(applyDefaultLof, clusterPickingSettings.getApplyDefaultLots());
            setChecker(addBoxesBeforeCluster, clusterPickingSettings.getAddBoxesBeforeCluster());
            setChecker(suggestNextProductClusterPicking, clusterPickingSettings.getSuggestNextProductClusterPicking());
            setChecker(multipleBoxesForOneTransfer, clusterPickingSettings.getMultipleBoxesForOneTransfer());
            setChecker(enableReusablePackagesCluster, clusterPickingSettings.getUseReusablePackages());
            setChecker(qualityCheckPerProductLine, clusterPickingSettings.getQualityCheckPerProductLine());
            setDefaultValue(askBackorder, clusterPickingSettings.getBehaviorOnBackOrderCreation(), true);
            setDefaultValue(askSplitOperation, clusterPickingSettings.getBehaviorOnSplitOperation(), false);
        }
    }

    @Override
    public void onStop() {
        // Settings are reloaded from ErpPreference rather than reusing the object read at
        // creation, so the diff and the write both work on the latest stored state.
        if (operationTypeSetting != null) {
            operationTypeSetting = ErpPreference.getVentorSetting(mContext);
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // Captured before any setter runs; the setters below change this same object, so
            // comparing it with crtJSON tells whether the screen changed anything.
            String origJSON = gson.toJson(operationTypeSetting);
            Log.d("ClusterPickingSettings", "code = " + origJSON.length());
            // A missing section is created and attached so the values have somewhere to go;
            // assigning the field here also lets the guarded block below run.
            if (operationTypeSetting.getClusterPickingSettings() == null) {
                clusterPickingSettings = new OperationTypeSetting.ClusterPicking();
                operationTypeSetting.setClusterPicking(clusterPickingSettings);
            }
            if (clusterPickingSettings != null) {
                // Rebinds the field to the section inside the freshly loaded object, so the writes
                // land in what gets serialized rather than in the copy read during
                // onCreatePreferences.
                clusterPickingSettings = operationTypeSetting.getClusterPickingSettings();
                clusterPickingSettings.setApplyDefaultLots(applyDefaultLof.isChecked());
                clusterPickingSettings.setTransferMoreItems(enableOverFlow.isChecked());
                clusterPickingSettings.setAutocompleteTheItemQuantityField(autocompleteQty.isChecked());
                clusterPickingSettings.setShowPutInPackButton(showPutInPackButton.isChecked());
                clusterPickingSettings.setShowPrintAttachmentButton(showPrintAttachments.isChecked());
                clusterPickingSettings.setValidatePickingBatch(validatePicking.isChecked());
                // List entries are stored lowercase with spaces turned into underscores, so an
                // entry "Ask User" becomes "ask_user"; Locale.ROOT keeps the lowercasing
                // independent of the device language.
                clusterPickingSettings.setBehaviorOnBackOrderCreation(askBackorder.getEntry().toString().replace(" ", "_").toLowerCase(Locale.ROOT));
                clusterPickingSettings.setBehaviorOnSplitOperation(askSplitOperation.getEntry().toString().replace(" ", "_").toLowerCase(Locale.ROOT));
                clusterPickingSettings.setAddBoxesBeforeCluster(addBoxesBeforeCluster.isChecked());
                clusterPickingSettings.setSuggestNextProductClusterPicking(suggestNextProductClusterPicking.isChecked());
                clusterPickingSettings.setMultipleBoxesForOneTransfer(multipleBoxesForOneTransfer.isChecked());
                clusterPickingSettings.setUseReusablePackages(enableReusablePackagesCluster.isChecked());
                clusterPickingSettings.setQualityCheckPerProductLine(qualityCheckPerProductLine.isChecked());
                Log.d("ClusterPickingSettings", "code2 = " + clusterPickingSettings.toString().length());
            }
            String crtJSON = gson.toJson(operationTypeSetting);
            // Local persistence and updateUserSetting happen only on a real change and only when
            // user-specific settings are enabled; otherwise nothing is written here.
            if (!origJSON.equals(crtJSON) && ErpPreference.isUseVentorUserSettings(mContext)) {
                ErpPreference.setUserVentorSetting(getContext(), crtJSON);
                updateUserSetting(crtJSON);
            }
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = requireActivity();
        // The subtitle is set only when the host is WarehouseSettingsActivity, using the zone's
        // string resource.
        if (activity instanceof WarehouseSettingsActivity) {
            WarehouseSettingsActivity settingsActivity = (WarehouseSettingsActivity) activity;
            settingsActivity.setToolBarSubTitle(getString(typeOfWarehouseZone.getStringResource()));
        }
    }
}
