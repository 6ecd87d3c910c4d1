/*
 * Copies the wave-picking switches and choice lists into the operation-type settings when the
 * screen stops, and loads them from those settings when the preferences are created.
 * onCreatePreferences takes wavePickingSettings from operationTypeSetting and pushes each value
 * into its matching preference control. onStop reloads the stored settings, copies each control's
 * current state into the wave-picking block, and saves only when the JSON form of the settings has
 * changed. Both methods work through fields shared with WarehouseSettingsFragment.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.util.ErpPreference;

import java.util.Locale;

public class WavePickingSettingsFragment extends WarehouseSettingsFragment {

    @Override
    public void onStop() {
        if (operationTypeSetting != null) {
            // Reloads the stored setting so that code1 below is the JSON of what is saved, not of
            // the in-memory copy; the later comparison then reacts only to edits made on this
            // screen.
            operationTypeSetting = ErpPreference.getVentorSetting(mContext);
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String code1 = gson.toJson(operationTypeSetting);
            Log.d("WavePickingSettings", "code = " + code1.length());
            wavePickingSettings = operationTypeSetting.getPickingWaveSettings();
            // A setting with no wave-picking block gets an empty one attached, so the control
            // values below have a block to go into.
            if (wavePickingSettings == null) {
                wavePickingSettings = new OperationTypeSetting.WavePicking();
                operationTypeSetting.setPickingWave(wavePickingSettings);
            }
            if (wavePickingSettings != null) {
                wavePickingSettings = operationTypeSetting.getPickingWaveSettings();
                if (wavePickingSettings != null) {
                    wavePickingSettings.setApplyDefaultLots(applyDefaultLof.isChecked());
                    wavePickingSettings.setTransferMoreItems(enableOverFlow.isChecked());
                    wavePickingSettings.setAutocompleteTheItemQuantityField(autocompleteQty.isChecked());
                    wavePickingSettings.setShowPutInPackButton(showPutInPackButton.isChecked());
                    wavePickingSettings.setShowPrintAttachmentButton(showPrintAttachments.isChecked());
                    wavePickingSettings.setValidatePickingBatch(validatePicking.isChecked());
                    // The chosen entry's text becomes the stored key by turning spaces into
                    // underscores and lowering case in Locale.ROOT, so an entry shown as "Ask Me"
                    // is saved as "ask_me".
                    wavePickingSettings.setBehaviorOnBackOrderCreation(askBackorder.getEntry().toString().replace(" ", "_").toLowerCase(Locale.ROOT));
                    wavePickingSettings.setBehaviorOnSplitOperation(askSplitOperation.getEntry().toString().replace(" ", "_").toLowerCase(Locale.ROOT));
                    wavePickingSettings.setQualityCheckPerProductLine(qualityCheckPerProductLine.isChecked());
                    Log.d("WavePickingSettings", "code2 = " + wavePickingSettings.toString().length());
                }
            }
            String code2 = gson.toJson(operationTypeSetting);
            // Nothing is written unless the edits changed the JSON and user-specific settings are
            // enabled.
            if (!code1.equals(code2) && ErpPreference.isUseVentorUserSettings(mContext)) {
                ErpPreference.setUserVentorSetting(getContext(), code2);
                updateUserSetting(code2);
            }
        }
        // The base onStop runs only after the values have been read from the preference controls.
        super.onStop();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        if (operationTypeSetting != null) {
            wavePickingSettings = operationTypeSetting.getPickingWaveSettings();
        }
        // If operationTypeSetting is null, the field keeps its earlier value, and if that is null
        // too the controls are left as they are.
        if (wavePickingSettings != null) {
            setChecker(enableOverFlow, wavePickingSettings.getTransferMoreItems());
            setChecker(autocompleteQty, wavePickingSettings.getAutocompleteTheItemQuantityField());
            setChecker(showPutInPackButton, wavePickingSettings.getShowPutInPackButton());
            setChecker(showPrintAttachments, wavePickingSettings.getShowPrintAttachmentButton());
            setChecker(validatePicking, wavePickingSettings.getValidatePickingBatch());
            setChecker(applyDefaultLof, wavePickingSettings.getApplyDefaultLots());
            setChecker(qualityCheckPerProductLine, wavePickingSettings.getQualityCheckPerProductLine());

            setDefaultValue(askBackorder, wavePickingSettings.getBehaviorOnBackOrderCreation(), true);
            setDefaultValue(askSplitOperation, wavePickingSettings.getBehaviorOnSplitOperation(), false);
        }
    }
}
