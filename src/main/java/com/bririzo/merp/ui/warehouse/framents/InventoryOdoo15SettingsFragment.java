/*
 * Builds the inventory adjustments settings screen, with an extra automatic-apply switch when it
 * is opened for RFID. newInstance stores the RFID flag in the arguments. onCreatePreferences reads
 * the flag, builds its own screen, key prefix and switches, and fills them from the stored
 * inventory adjustments section. onBackPressed copies the switch states back and saves the
 * settings JSON when it changed and user-specific settings are in use.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.SwitchPreferenceCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.R;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.ErpPreference;

public class InventoryOdoo15SettingsFragment extends BaseWarehouseSettingsFragment {

    private SwitchPreferenceCompat hideProductsQuantity;
    private SwitchPreferenceCompat hideApplyButton;
    private SwitchPreferenceCompat applyAllLinesAutomatically;

    private static final String ARG_IS_RFID = "ARG_IS_RFID";
    private boolean isRFID = false;

    /**
     * Use this factory instead of the constructor so the RFID flag survives fragment recreation
     * through the arguments bundle.
     */
    public static InventoryOdoo15SettingsFragment newInstance(boolean isRFID) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_RFID, isRFID);
        InventoryOdoo15SettingsFragment fragment = new InventoryOdoo15SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        // Without arguments, the flag keeps its false default and the RFID-only switch is left
        // out.
        if (getArguments() != null) {
            isRFID = getArguments().getBoolean(ARG_IS_RFID);
        }
        if (operationTypeSetting != null) {
            inventoryAdjustmentsSettings = operationTypeSetting.getInventoryAdjustmentsSettings();
        }

        // The context and screen are recreated here, replacing any the parent assigned, so only
        // the switches added below appear.
        mContext = getPreferenceManager().getContext();
        mScreen = getPreferenceManager().createPreferenceScreen(mContext);

        // The cast requires the host to be WarehouseSettingsActivity. The key prefix joins the
        // per-user prefix and the zone value with no separator, so every key below is that prefix
        // followed by the switch name.
        typeOfWarehouseZone = ((WarehouseSettingsActivity) getActivity()).getTypeOfWarehouse();
        uuid = WHTransferSettings.getUniquePrefixKeyForUser(getContext()) + typeOfWarehouseZone.getValue();

        hideProductsQuantity = new SwitchPreferenceCompat(mContext);
        hideProductsQuantity.setKey(uuid + "hide_products_quantity");
        hideProductsQuantity.setTitle(R.string.hide_products_quantity_title);
        hideProductsQuantity.setDefaultValue(false);
        hideProductsQuantity.setIconSpaceReserved(false);
        // Only the first switch uses the top layout resource; the ones after it use the plain one.
        hideProductsQuantity.setLayoutResource(R.layout.widget_preference_top);
        hideProductsQuantity.setSummary(R.string.hide_products_quantity_summary);

        hideApplyButton = new SwitchPreferenceCompat(mContext);
        hideApplyButton.setKey(uuid + "hide_apply_button");
        hideApplyButton.setTitle(R.string.hide_apply_button_title);
        hideApplyButton.setDefaultValue(false);
        hideApplyButton.setIconSpaceReserved(false);
        hideApplyButton.setLayoutResource(R.layout.widget_preference);
        hideApplyButton.setSummary(R.string.hide_apply_button_summary);

        applyAllLinesAutomatically = new SwitchPreferenceCompat(mContext);
        applyAllLinesAutomatically.setKey(uuid + "apply_all_lines_automatically");
        applyAllLinesAutomatically.setTitle(R.string.apply_all_lines_automatically_title);
        applyAllLinesAutomatically.setDefaultValue(false);
        applyAllLinesAutomatically.setIconSpaceReserved(false);
        applyAllLinesAutomatically.setLayoutResource(R.layout.widget_preference);
        applyAllLinesAutomatically.setSummary(R.string.apply_all_lines_automatically_summary);

        mScreen.addPreference(hideProductsQuantity);
        mScreen.addPreference(hideApplyButton);
        // The RFID switch is added, filled and saved only under this same flag, so on a non-RFID
        // screen the stored apply-all value is left untouched.
        if (isRFID) {
            mScreen.addPreference(applyAllLinesAutomatically);
        }

        if (inventoryAdjustmentsSettings != null) {
            setChecker(hideProductsQuantity, inventoryAdjustmentsSettings.getHideProductsQuantity());
            setChecker(hideApplyButton, inventoryAdjustmentsSettings.getHideApplyButton());
            if (isRFID) {
                setChecker(applyAllLinesAutomatically, inventoryAdjustmentsSettings.getApplyAllLinesAutomatically());
            }
        }

        setPreferenceScreen(mScreen);

        // When changing settings is not allowed, the screen is disabled and a toast explains why.
        if (mScreen != null && !ErpPreference.isAllowChangingSetting(getContext())) {
            mScreen.setEnabled(false);
            Toast.makeText(getContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (operationTypeSetting != null) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // Captured before the setters change this same object, so a difference from crtJSON
            // means a switch changed.
            String origJSON = gson.toJson(operationTypeSetting);
            Log.d("InventoryAdjSettings", "code = " + origJSON.length());

            // Creates and attaches the section when the stored settings had none, so the values
            // reach the serialized JSON.
            if (inventoryAdjustmentsSettings == null) {
                inventoryAdjustmentsSettings = new OperationTypeSetting.InventoryAdjustments();
                operationTypeSetting.setInventoryAdjustments(inventoryAdjustmentsSettings);
            }
            if (inventoryAdjustmentsSettings != null) {
                inventoryAdjustmentsSettings.setHideProductsQuantity(hideProductsQuantity.isChecked());
                inventoryAdjustmentsSettings.setHideApplyButton(hideApplyButton.isChecked());
                if (isRFID) {
                    inventoryAdjustmentsSettings.setApplyAllLinesAutomatically(applyAllLinesAutomatically.isChecked());
                }

                Log.d("InventoryAdjSettings", "code2 = " + inventoryAdjustmentsSettings.toString().length());
            }
            String crtJSON = gson.toJson(operationTypeSetting);
            // Writes locally and through updateUserSetting only on a change, and only when
            // user-specific settings are enabled.
            if (!origJSON.equals(crtJSON) && ErpPreference.isUseVentorUserSettings(mContext)) {
                ErpPreference.setUserVentorSetting(getContext(), crtJSON);
                updateUserSetting(crtJSON);
            }
        }

        return super.onBackPressed();
    }
}
