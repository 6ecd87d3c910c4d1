/*
 * Builds the location inventory settings screen for the inventory adjustments section, adding a
 * zero-quantity default switch only for V13 servers. onCreatePreferences builds its own screen and
 * its per-user, per-zone keys, adds the switches and fills them from the stored section.
 * onBackPressed writes the switch states back and saves the settings JSON when it changed and
 * user-specific settings are in use. The section is also filled by the Odoo 15 inventory screen,
 * and each screen sets only its own fields.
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
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.ErpPreference;

public class LocationInventorySettingsFragment extends BaseWarehouseSettingsFragment {

    private SwitchPreferenceCompat showAllProduct;
    private SwitchPreferenceCompat confirmLotSerial;
    private SwitchPreferenceCompat setQytToZero;
    private SwitchPreferenceCompat blindInventory;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        if (operationTypeSetting != null) {
            inventoryAdjustmentsSettings = operationTypeSetting.getInventoryAdjustmentsSettings();
        }

        // Replaces any context and screen the parent set up, so only the switches below are shown.
        mContext = getPreferenceManager().getContext();
        mScreen = getPreferenceManager().createPreferenceScreen(mContext);

        // The host must be WarehouseSettingsActivity for this cast. Each key is the user prefix,
        // the zone value and the switch name joined with no separator.
        typeOfWarehouseZone = ((WarehouseSettingsActivity) getActivity()).getTypeOfWarehouse();
        uuid = WHTransferSettings.getUniquePrefixKeyForUser(getContext()) + typeOfWarehouseZone.getValue();

        showAllProduct = new SwitchPreferenceCompat(mContext);
        showAllProduct.setKey(uuid + "show_all_line");
        showAllProduct.setTitle(R.string.show_all_product_line);
        // Defaults to on, as does the V13 zero-quantity switch; the other switches default to off.
        showAllProduct.setDefaultValue(true);
        showAllProduct.setIconSpaceReserved(false);
        showAllProduct.setLayoutResource(R.layout.widget_preference_top);
        showAllProduct.setSummary(R.string.show_all_product_line_summary);

        confirmLotSerial = new SwitchPreferenceCompat(mContext);
        confirmLotSerial.setKey(uuid + "confirm_lot");
        confirmLotSerial.setTitle(R.string.confirm_serials_lot);
        confirmLotSerial.setDefaultValue(false);
        confirmLotSerial.setIconSpaceReserved(false);
        confirmLotSerial.setLayoutResource(R.layout.widget_preference);
        confirmLotSerial.setSummary(R.string.confirm_serials_lot_summary);

        blindInventory = new SwitchPreferenceCompat(mContext);
        blindInventory.setKey(uuid + "blind_inventory");
        blindInventory.setTitle(R.string.blind_inventory);
        blindInventory.setDefaultValue(false);
        blindInventory.setIconSpaceReserved(false);
        blindInventory.setLayoutResource(R.layout.widget_preference);
        blindInventory.setSummary(R.string.blind_inventory_description);

        mScreen.addPreference(showAllProduct);
        mScreen.addPreference(confirmLotSerial);
        mScreen.addPreference(blindInventory);

        // setQytToZero stays null unless the server is V13, so it is created, added and read back
        // only under this check.
        if (ErpService.getInstance().isV13()) {
            setQytToZero = new SwitchPreferenceCompat(mContext);
            setQytToZero.setKey(uuid + "set_qty_to_zero");
            setQytToZero.setTitle(R.string.default_to_zero);
            setQytToZero.setDefaultValue(true);
            setQytToZero.setIconSpaceReserved(false);
            setQytToZero.setLayoutResource(R.layout.widget_preference);
            setQytToZero.setSummary(R.string.default_to_zero_summary);
            mScreen.addPreference(setQytToZero);
        }

        // Stored values are applied through setChecker; with no stored section, the switches keep
        // their defaults.
        if (inventoryAdjustmentsSettings != null) {
            setChecker(showAllProduct, inventoryAdjustmentsSettings.getShowAllLine());
            setChecker(confirmLotSerial, inventoryAdjustmentsSettings.getConfirmLot());
            setChecker(blindInventory, inventoryAdjustmentsSettings.getBlindInventory());
            setChecker(setQytToZero, inventoryAdjustmentsSettings.getSetQtyToZero());
        }

        setPreferenceScreen(mScreen);

        // When changing settings is not allowed, the screen is disabled and a long toast explains
        // why.
        if (mScreen != null && !ErpPreference.isAllowChangingSetting(getContext())) {
            mScreen.setEnabled(false);
            Toast.makeText(getContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (operationTypeSetting != null) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // Serialized before any setter runs; the setters change the same object, so a
            // differing crtJSON means the user changed a switch.
            String origJSON = gson.toJson(operationTypeSetting);
            Log.d("InventoryAdjSettings", "code = " + origJSON.length());
            
            // A section missing from the stored settings is created and attached so the values end
            // up in the JSON.
            if (inventoryAdjustmentsSettings == null) {
                inventoryAdjustmentsSettings = new OperationTypeSetting.InventoryAdjustments();
                operationTypeSetting.setInventoryAdjustments(inventoryAdjustmentsSettings);
            }
            if (inventoryAdjustmentsSettings != null) {
                inventoryAdjustmentsSettings.setShowAllLine(showAllProduct.isChecked());
                inventoryAdjustmentsSettings.setConfirmLot(confirmLotSerial.isChecked());
                inventoryAdjustmentsSettings.setBlindInventory(blindInventory.isChecked());
                // Uses the same version check as creation, because setQytToZero exists only on
                // V13.
                if (ErpService.getInstance().isV13()) {
                    inventoryAdjustmentsSettings.setSetQtyToZero(setQytToZero.isChecked());
                }

                Log.d("InventoryAdjSettings", "code2 = " + inventoryAdjustmentsSettings.toString().length());
            }
            String crtJSON = gson.toJson(operationTypeSetting);
            // Saving locally and through updateUserSetting happens only on a real change, and only
            // when user-specific settings are enabled.
            if (!origJSON.equals(crtJSON) && ErpPreference.isUseVentorUserSettings(mContext)) {
                ErpPreference.setUserVentorSetting(getContext(), crtJSON);
                updateUserSetting(crtJSON);
            }
        }

        return super.onBackPressed();
    }
}
