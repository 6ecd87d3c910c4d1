/*
 * Builds a two-switch preference screen for the quick-info section of the operation type settings,
 * and writes the switch states back when the user navigates back. The parent's onCreatePreferences
 * supplies the shared context, screen, key prefix and settings object. This class adds its
 * switches and applies the stored values. On back press it saves a changed, serialized copy only
 * when user-specific settings are in use.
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
import com.bririzo.merp.util.ErpPreference;

public class InfoSettingsFragment extends BaseWarehouseSettingsFragment {

    private SwitchPreferenceCompat groupQuants;
    private SwitchPreferenceCompat showScrapButton;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        if (operationTypeSetting != null) {
            quickInfoSettings = operationTypeSetting.getQuickInfoSettings();
        }

        groupQuants = new SwitchPreferenceCompat(mContext);
        // Keys carry the uuid prefix from the parent, so each switch's stored value is kept apart
        // per prefix.
        groupQuants.setKey(uuid + "grouping_quants");
        groupQuants.setTitle(R.string.quants_grouping);
        groupQuants.setDefaultValue(true);
        groupQuants.setIconSpaceReserved(false);
        groupQuants.setLayoutResource(R.layout.widget_preference_corner_rounded_2);
        groupQuants.setSummary(R.string.quants_grouping_summary);

        showScrapButton = new SwitchPreferenceCompat(mContext);
        showScrapButton.setKey(uuid + "show_scrap_button");
        showScrapButton.setTitle(R.string.show_scrap_button);
        showScrapButton.setSummary(R.string.show_scrap_button_summary);
        showScrapButton.setDefaultValue(false);
        showScrapButton.setIconSpaceReserved(false);
        showScrapButton.setLayoutResource(R.layout.widget_preference_corner_rounded_2);

        mScreen.addPreference(groupQuants);
        // The scrap switch is placed on the screen only when the server reports V15 or higher.
        if (ErpService.getInstance().isV15AndHigher()) {
            mScreen.addPreference(showScrapButton);
        }

        if (quickInfoSettings != null) {
            setChecker(groupQuants, quickInfoSettings.getGroupingQuants());
            setChecker(showScrapButton, quickInfoSettings.getShowScrapButton());
        }

        setPreferenceScreen(mScreen);

        // When changing settings is not allowed, the whole screen is disabled and a long toast
        // tells the user why; the values stay visible but cannot be edited.
        if (mScreen != null && !ErpPreference.isAllowChangingSetting(getContext())) {
            mScreen.setEnabled(false);
            Toast.makeText(getContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (operationTypeSetting != null) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // Serialized before the setters run; since they change operationTypeSetting in place,
            // crtJSON differs only if a switch changed.
            String origJSON = gson.toJson(operationTypeSetting);
            Log.d("QuickInfoSettings", "code = " + origJSON.length());
            // A missing quick-info section is created and attached so the switch values have a
            // place in the serialized settings.
            if (quickInfoSettings == null) {
                quickInfoSettings = new OperationTypeSetting.QuickInfo();
                operationTypeSetting.setQuickInfo(quickInfoSettings);
            }
            if (quickInfoSettings != null) {
                quickInfoSettings.setGroupingQuants(groupQuants.isChecked());
                quickInfoSettings.setShowScrapButton(showScrapButton.isChecked());
                Log.d("QuickInfoSettings", "code2 = " + quickInfoSettings.toString().length());
            }
            String crtJSON = gson.toJson(operationTypeSetting);
            if (!origJSON.equals(crtJSON) && ErpPreference.isUseVentorUserSettings(mContext)) {
                ErpPreference.setUserVentorSetting(getContext(), crtJSON);
                updateUserSetting(crtJSON);
            }
        }

        return super.onBackPressed();
    }
}
