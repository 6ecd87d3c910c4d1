/*
 * Shows the scanner settings screen: it applies the dark theme when contrast mode is on, wires the
 * toolbar's navigation to back handling and places CommonSettingsFragment in the content area. The
 * public constants are the key strings for individual settings.
 */
package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.framents.CommonSettingsFragment;
import com.bririzo.merp.util.ErpPreference;

public class CommonSettingsActivity extends AppCompatActivity {

    /**
     * Public key strings; anything reading or writing these settings must use exactly these
     * values.
     */
    public static final String MANDATORY_ENTERING_PASSWORD_KEY = "MANDATORY_ENTERING_PASSWORD";
    public static final String ACTIVATE_VIBRATION_MODE = "activate_vibration";
    public static final String ACTIVATE_CONTRAST_MODE = "activate_contrast_mode";
    public static final String ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY = "activate_search_in_external_location_key";
    public static final String ACTIVATE_KEYBOARD_SETTING = "activate_keyboard_setting";
    public static final String ACTIVATE_SHOW_IMAGE = "show_image_setting";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, or the inflated views keep the default
        // theme.
        if (ErpPreference.isContrastMode(this)) {
            setTheme(R.style.BririzoMaterialThemeDark);
        }
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Going through the back dispatcher means any registered back callbacks run before the
        // default finish.
        toolbar.setNavigationOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
        toolbar.setTitle(R.string.settings_scanner_configuration);

        // Only on first creation; after a restore the restored fragment is kept. A plain commit
        // works here because state has not been saved yet in onCreate.
        if (savedInstanceState != null) return;
        Fragment fragment = new CommonSettingsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_wrapper, fragment)
                .commit();
    }
}
