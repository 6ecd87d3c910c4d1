/*
 * Copies the batch-picking controls into the operation type setting when the screen stops, and
 * fills those controls from stored settings when it is created. A change is detected by comparing
 * pretty-printed Gson output before and after the controls are written in. Changed settings are
 * stored and sent only when per-user settings are enabled. Both methods use fields and helpers
 * from WarehouseSettingsFragment.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.util.ErpPreference;

import java.util.Locale;

public class PickingWaveSettingsFragment extends WarehouseSettingsFragment {

    @Override
    public void onStop() {
        if(operationTypeSetting != null){
            // Reloads the settings from preferences, so the comparison starts from the stored copy
            // rather than the one read at creation.
            operationTypeSetting = ErpPreference.getVentorSetting(mContext);

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // Snapshot of the stored settings taken before any control values are copied in.
            String code = gson.toJson(operationTypeSetting);
            Log.d("PickingWaveSettings", "code = " + code.length());
            pickingWaveSettings = operationTypeSetting.getBatchPickingSettings();
            // Adds an empty batch-picking block when none exists, so the control values always
            // have a target.
            if(pickingWaveSettings == null){
                pickingWaveSettings = new OperationTypeSetting.BatchPicking();
                operationTypeSetting.setBatchPicking(pickingWaveSettings);
            }

            if(pickingWaveSettings != null){
                pickingWaveSettings = operationTypeSetting.getBatchPickingSettings();
                pickingWaveSettings.setApplyDefaultLots(applyDefaultLof.isChecked());
                pickingWaveSettings.setTransferMoreItems(enableOverFlow.isChecked());
                pickingWaveSettings.setAutocompleteTheItemQuantityField(autocompleteQty.isChecked());
                pickingWaveSettings.setShowPutInPackButton(showPutInPackButton.isChecked());
                pickingWaveSettings.setShowPrintAttachmentButton(showPrintAttachments.isChecked());
                pickingWaveSettings.setValidatePickingBatch(validatePicking.isChecked());
                // Turns the selected entry text into a key by replacing spaces with underscores
                // and lowercasing, so "Create Backorder" becomes "create_backorder"; Locale.ROOT
                // keeps the result the same in every device language.
                pickingWaveSettings.setBehaviorOnBackOrderCreation(askBackorder.getEntry().toString().replace(" ", "_").toLowerCase(Locale.ROOT));
                pickingWaveSettings.setBehaviorOnSplitOperation(askSplitOperation.getEntry().toString().replace(" ", "_").toLowerCase(Locale.ROOT));
                pickingWaveSettings.setQualityCheckPerProductLine(qualityCheckPerProductLine.isChecked());
                Log.d("PickingWaveSettings", "code2 = " + pickingWaveSettings.toString().length());
            }

            String settingsChanges =  gson.toJson(operationTypeSetting);
            // Changes are saved and pushed only when the JSON differs from the snapshot and
            // per-user settings are on; otherwise they are not written anywhere here.
            if(!code.equals(settingsChanges) && ErpPreference.isUseVentorUserSettings(mContext)){
                ErpPreference.setUserVentorSetting(getContext(), settingsChanges);
                updateUserSetting(settingsChanges);
            }
        }
        super.onStop();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        // Runs after the parent has set up the controls and loaded operationTypeSetting; without a
        // batch-picking block, the controls keep their defaults.
        if(operationTypeSetting != null){
            pickingWaveSettings = operationTypeSetting.getBatchPickingSettings();
        }

        if(pickingWaveSettings != null){
            setChecker(enableOverFlow, pickingWaveSettings.getTransferMoreItems());
            setChecker(autocompleteQty, pickingWaveSettings.getAutocompleteTheItemQuantityField());
            setChecker(showPutInPackButton, pickingWaveSettings.getShowPutInPackButton());
            setChecker(showPrintAttachments, pickingWaveSettings.getShowPrintAttachmentButton());
            setChecker(validatePicking, pickingWaveSettings.getValidatePickingBatch());
            setChecker(applyDefaultLof, pickingWaveSettings.getApplyDefaultLots());
            setChecker(qualityCheckPerProductLine, pickingWaveSettings.getQualityCheckPerProductLine());

            setDefaultValue(askBackorder, pickingWaveSettings.getBehaviorOnBackOrderCreation(), true);
            setDefaultValue(askSplitOperation, pickingWaveSettings.getBehaviorOnSplitOperation(), false);
        }
    }
}
