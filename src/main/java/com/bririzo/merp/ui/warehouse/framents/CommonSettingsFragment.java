/*
 * Builds the warehouse settings screen from the common_preferences XML. Before inflating it,
 * onCreate copies the stored account settings into the default SharedPreferences. After inflating,
 * it shows, hides, defaults or disables individual switches based on server version checks and
 * ErpPreference flags. While the fragment is resumed, it listens for preference changes. Each
 * handled key logs an analytics event, and some keys also write the new value back to the
 * account's WHSettingsEntity, which onSave persists through an ORMLite DAO. Toggling contrast mode
 * relaunches the home activity.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.bririzo.merp.R;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.orm.entity.WHSettingsEntity;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.Logger;

import java.sql.SQLException;

public class CommonSettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These keys have to match the entries in the preference XML looked up with findPreference,
     * and the cases handled in onSharedPreferenceChanged.
     */
    public static final String ACTIVATE_UPC_MODE_KEY = "activate_upc_mode_key";
    public static final String ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY = "activate_search_in_external_location_key";
    public static final String ACTIVATE_BARCODE_SCAN_MODE_KEY = "activate_barcode_scan_mode_key";
    public static final String ACTIVATE_KEYBOARD_SETTING = "activate_keyboard_setting";
    public static final String ACTIVATE_SOUND_MODE = "activate_sound";
    public static final String ACTIVATE_VIBRATION_MODE = "activate_vibration";
    public static final String ACTIVATE_VALIDATE_ALL_TRANSFERS_AUTOMATICALLY = "activate_validate_all_transfers_automatically";
    public static final String PROHIBIT_REASSIGNING_TRANSFERS = "activate_prohibit_reassigning_transfers";
    public static final String INCREMENT_BY_SCANNING_LOT = "increment_by_scanning_lot";
    public static final String ACTIVATE_FOCUS_VIBRATION_MODE = "activate_focus_vibration";
    public static final String ACTIVATE_FOCUS_SOUND_MODE = "activate_focus_sound";
    public static final String ACTIVATE_EXPECTED_BARCODE_VIBRATION_MODE = "activate_expected_barcode_vibration";
    public static final String ACTIVATE_EXPECTED_BARCODE_SOUND_MODE = "activate_expected_barcode_sound";
    public static final String ACTIVATE_SCANNED_MORE_THAN_PLANNED_VIBRATION_MODE = "activate_scanned_more_than_planned_vibration";
    public static final String ACTIVATE_SCANNED_MORE_THAN_PLANNED_SOUND_MODE = "activate_scanned_more_than_planned_sound";
    public static final String ACTIVATE_CONTRAST_MODE = "activate_contrast_mode";
    public static final String ACTIVATE_SHOW_SHORT_LOCATION = "show_short_location";
    public static final String OPEN_TRANSFER_DETAILS = "open_transfer_details";
    public static final String ADD_NEW_ITEM = "add_new_item_setting";



    /**
     * Of these barcode support keys, only INVERTED_BARCODES_SUPPORT is touched in this class: it
     * is hidden unless isV15AndHigher returns true.
     */
    public static final String INVERTED_BARCODES_SUPPORT = "inverted_barcodes_support";
    public static final String EAN_NOMENCLATURE_SUPPORT = "ean_nomenclature_support";
    public static final String PROPRIETARY_NOMENCLATURE_SUPPORT = "proprietary_nomenclature_support";
    public static final String HIBC_SUPPORT = "hibc_support";
    public static final String GS1_SUPPORT = "gs1_support";

    /**
     * The account's warehouse settings, loaded in onCreate and changed and saved by
     * onSharedPreferenceChanged. It stays null when no user account is found.
     */
    private WHSettingsEntity mSettings;
    /**
     * The session's user id, used as a prefix to keep a per-user copy of the external-location
     * flag. For example, user 7 reads and writes "7activate_search_in_external_location_key".
     */
    private Integer userId;
    private AppCompatActivity activity;

    public CommonSettingsFragment() {
        // This runs at construction time, so a session has to be available whenever the fragment
        // is instantiated.
        userId = ErpService.getInstance().getSession().getUserId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        // Without an account the method returns after the toast, before the XML is added. The
        // screen is then left without these preferences and mSettings stays null.
        if (UserService.getUserAccount(getActivity()) == null) {
            Toast.makeText(activity, R.string.relogin_message, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        mSettings = UserService.getUserAccount(getActivity()).getWHSettings();

        //Update values in preference from DB
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // The seeding happens before the XML is inflated so the switches show these values. UPC
        // mode comes from the entity, and the external-location flag comes from the per-user copy,
        // which defaults to false. These writes happen before onResume registers the listener, so
        // they do not trigger onSharedPreferenceChanged.
        sharedPreferences.edit()
                .putBoolean(ACTIVATE_UPC_MODE_KEY, mSettings.ismAllowUPCMode())
                .putBoolean(ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY,
                        sharedPreferences.getBoolean(userId + ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY, false))
                .apply();

        addPreferencesFromResource(R.xml.common_preferences);

        SwitchPreference activateValidateAllSettings = findPreference(ACTIVATE_VALIDATE_ALL_TRANSFERS_AUTOMATICALLY);
        if (activateValidateAllSettings != null)
            activateValidateAllSettings.setDefaultValue(true);

        // The add-new-item switch is visible only when isV12AndHigher is true.
        SwitchPreference addNewItemSettings = findPreference(ADD_NEW_ITEM);
        if (addNewItemSettings != null)
            addNewItemSettings.setVisible(ErpService.getInstance().isV12AndHigher());

        SwitchPreference activateShowShortLocationSettings = findPreference(ACTIVATE_SHOW_SHORT_LOCATION);
        if (activateShowShortLocationSettings != null)
            activateShowShortLocationSettings.setDefaultValue(false);

        SwitchPreference activateOpenTransferDetailsSettings = findPreference(OPEN_TRANSFER_DETAILS);
        if (activateOpenTransferDetailsSettings != null) {
            // This switch is shown only below version 15, the opposite of the prohibit-reassigning
            // switch further down.
            activateOpenTransferDetailsSettings.setVisible(!ErpService.getInstance().isV15AndHigher());
            activateOpenTransferDetailsSettings.setDefaultValue(false);
        }

        PreferenceScreen screen = findPreference("preferenceScreen");
        Preference printNodePref = findPreference("pref_printnode");

        if (printNodePref != null) {
            // When PrintNode is not enabled, the click shows an install hint and returns true to
            // consume it. Otherwise it returns false so the preference's default click handling
            // runs.
            printNodePref.setOnPreferenceClickListener(preference -> {
                if (!ErpPreference.printNodeEnabled(requireContext())) {
                    // setDuration(5000) replaces LENGTH_INDEFINITE, so the snackbar closes after
                    // five seconds. Its OK action only writes a debug log.
                    Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                                    Html.fromHtml(getString(R.string.toast_install_printnode)), Snackbar.LENGTH_INDEFINITE)
                            .setDuration(5000)
                            .setTextColor(Color.WHITE)
                            .setAction(R.string.ok, v -> {
                                Logger.d("mERP", "ok action on confirm");
                            });

                    // The snackbar text is allowed up to five lines, and LinkMovementMethod makes
                    // the links in the HTML string tappable.
                    TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                    textView.setMaxLines(5);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    snackbar.show();
                    return true;
                }
                return false;
            });
        }

        SwitchPreference prohibitReassigningTransfers = findPreference(PROHIBIT_REASSIGNING_TRANSFERS);

        if (prohibitReassigningTransfers != null) {

            boolean isProhibitReassigningTransfers;

            // The checked state comes from one of two stored values in ErpPreference, chosen by
            // the user-settings flag.
            if (ErpPreference.isUseVentorUserSettings(activity)) {
                isProhibitReassigningTransfers = ErpPreference.isProhibitReassigningTransfers(activity);
            } else {
                isProhibitReassigningTransfers = ErpPreference.isMerpProhibitReassigningTransfers(activity);
            }

            prohibitReassigningTransfers.setVisible(ErpService.getInstance().isV15AndHigher());
            // setChecked overwrites whatever value the switch loaded from SharedPreferences.
            prohibitReassigningTransfers.setChecked(isProhibitReassigningTransfers);
            prohibitReassigningTransfers.setDefaultValue(false);
        }

        SwitchPreference invertedBarcodesSwitchPreference = findPreference(INVERTED_BARCODES_SUPPORT);

        if (invertedBarcodesSwitchPreference != null) {
            invertedBarcodesSwitchPreference.setVisible(ErpService.getInstance().isV15AndHigher());
        }


        // When changing settings is not allowed, every direct child of the screen is disabled
        // except the PrintNode, manual input, sound and vibration, and RFID entries. A long toast
        // then explains the restriction.
        if (screen != null)
            if (!ErpPreference.isAllowChangingSetting(activity)) {
                for (int i = 0; i < screen.getPreferenceCount(); i++) {
                    Preference preference = screen.getPreference(i);
                    if (
                            !preference.getKey().equals("pref_printnode")
                            && !preference.getKey().equals("pref_manual_input")
                            && !preference.getKey().equals("pref_sound_and_vibration")
                            && !preference.getKey().equals("pref_rfid")

                    ) {
                        preference.setEnabled(false);
                    }
                }
                Toast.makeText(activity, R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show();
            }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Hides the PrintNode entry when ErpPreference.printNodeEnabled is false. This acts only
        // if the entry is present when the method runs.
        Preference pref = findPreference("pref_printnode");
        if (pref != null)
            pref.setVisible(ErpPreference.printNodeEnabled(requireContext()));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean value;
        // Only the keys listed here react. Any other change is ignored.
        switch (key) {
            // UPC mode is the only value written into mSettings itself before onSave stores the
            // entity.
            case ACTIVATE_UPC_MODE_KEY:
                value = sharedPreferences.getBoolean(ACTIVATE_UPC_MODE_KEY, false);
                mSettings.setmAllowUPCMode(value);
                Events.eventMainSetting(value ? "UCP_mode_on" : "UCP_mode_off");
                onSave();
                break;
            case ACTIVATE_VALIDATE_ALL_TRANSFERS_AUTOMATICALLY:
                // The fallback here is true, the same default set on this switch in onCreate.
                value = sharedPreferences.getBoolean(ACTIVATE_VALIDATE_ALL_TRANSFERS_AUTOMATICALLY, true);
                Events.eventMainSetting(value ? "validate_automatically_on" : "validate_automatically_off");
                break;
            case ACTIVATE_CONTRAST_MODE:
                value = sharedPreferences.getBoolean(ACTIVATE_CONTRAST_MODE, false);
                Events.eventMainSetting(value ? "dark_mode_on" : "dark_mode_off");
                Intent intent = new Intent(getActivity(), WarehouseHomeActivity.class);
                // CLEAR_TOP together with NEW_TASK reopens WarehouseHomeActivity on top of a
                // cleared stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY:
                value = sharedPreferences.getBoolean(ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY, false);
                // This writes the per-user copy that onCreate reads back when seeding the shared
                // key.
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putBoolean(userId + ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY, value).apply();
                Events.eventMainSetting(value ? "external_location_on" : "external_location_off");
                onSave();
                break;
            case ACTIVATE_BARCODE_SCAN_MODE_KEY:
                value = sharedPreferences.getBoolean(ACTIVATE_BARCODE_SCAN_MODE_KEY, false);
                ErpPreference.setBarcodeScanMode(getContext(), value);
                Events.eventMainSetting(value ? "external_barcode_scanner_on" : "external_barcode_scanner_off");
                onSave();
                break;
            case ACTIVATE_KEYBOARD_SETTING:
                value = sharedPreferences.getBoolean(ACTIVATE_KEYBOARD_SETTING, false);
                Events.eventMainSetting(value ? "keyboard_setting_on" : "keyboard_setting_off");
                break;
            case "show_image_setting":
                value = sharedPreferences.getBoolean("show_image_setting", false);
                Events.eventMainSetting(value ? "show_image_on" : "show_image_off");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so changes made while the
        // screen is paused are not handled.
        if (getPreferenceScreen() != null)
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPreferenceScreen() != null)
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Gets the ORMLite helper, creates a DAO for WHSettingsEntity and updates the stored row from
     * mSettings. A SQLException is only printed, so the user sees no sign that saving failed.
     */
    private void onSave() {
        DatabaseHelper helper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            Dao<WHSettingsEntity, String> dao;
            dao = DaoManager.createDao(helper.getConnectionSource(), WHSettingsEntity.class);
            dao.update(mSettings);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
