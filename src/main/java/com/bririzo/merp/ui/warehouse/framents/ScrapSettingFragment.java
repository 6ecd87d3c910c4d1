/*
 * Shows and saves the scrap-related warehouse settings: a package-management switch and a
 * product-owner switch. When the preferences are built, it reads the scrap block from the shared
 * operationTypeSetting and checks the switches from it. On back press it copies the switch states
 * into that block. It compares JSON snapshots from before and after the copy, and stores and
 * uploads the result only if they differ.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.R;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.util.ErpPreference;

public class ScrapSettingFragment extends BaseWarehouseSettingsFragment {

    @Override
    public boolean onBackPressed() {
        // Without a loaded setting there is nothing to compare or save, so back handling goes
        // straight to the base class.
        if (operationTypeSetting != null) {
            Gson gson = new GsonBuilder().
                            setPrettyPrinting().create();
            // This snapshot must be taken before the switch states are copied in, or code1 and
            // code2 would always match.
            String code1 =  gson.toJson(operationTypeSetting);
            Log.d("ScrapManagementSetting","code = "+code1.length());
            if (scrapManagementSettings == null) {
                // The new block is attached to operationTypeSetting so the switch values reach the
                // serialized JSON.
                scrapManagementSettings = new OperationTypeSetting.ScrapManagement();
                operationTypeSetting.setScrapManagementSettings(scrapManagementSettings);
            }
            if (scrapManagementSettings!=null) {
                scrapManagementSettings.setManagePackages(packageButton.isChecked());
                scrapManagementSettings.setManageProductOwner(ownerButton.isChecked());
                Log.d("ScrapManagementSetting","code2 = "+scrapManagementSettings.toString().length());
            }
            // Save and upload the settings only when something actually changed
            String code2 =  gson.toJson(operationTypeSetting);
            // An unchanged screen gives equal JSON and skips saving, even when the user-setting
            // preference is on.
            if (!code1.equals(code2) && ErpPreference.isUseVentorUserSettings(mContext)) {
                ErpPreference.setUserVentorSetting(getContext(), code2);
                updateUserSetting(code2);
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        if (operationTypeSetting != null) {
            scrapManagementSettings = operationTypeSetting.getScrapManagementSettings();
        }
        if (packageButton != null)
            packageButton.setSummary(R.string.manage_packages_description_setting_inventory);
        if (ownerButton != null)
            ownerButton.setSummary(R.string.manage_product_owner_description_inventory);

        // Package and owner switches are added only when the server reports version 11 or newer
        // and the matching tracking preference is enabled.
        if (ErpService.getInstance().isV11AndHigher()) {
            if (ErpPreference.isTrackingPackage(getActivity()))
                mScreen.addPreference(packageButton);
            if (ErpPreference.isTrackingOwner(getActivity()))
                mScreen.addPreference(ownerButton);
        }
        if (scrapManagementSettings != null) {
            setChecker(packageButton, scrapManagementSettings.getManagePackages());
            setChecker(ownerButton, scrapManagementSettings.getManageProductOwner());
        }
        setPreferenceScreen(mScreen);
    }
}
