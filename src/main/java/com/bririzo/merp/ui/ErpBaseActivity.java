/*
 * Base activity for the app's screens. onCreate applies the contrast theme, the saved locale,
 * hardware acceleration, a fade transition and the error host. Between onResume and onPause it
 * keeps close and logout receivers registered. onPause adds the time spent on the screen to a
 * per-screen statistic and sends it to analytics. It also wraps runtime permission requests and
 * passes any activity result to the top scanner fragment. A pending GenericIntent is kept across
 * launches for a result and across state saves, and runs once when the launch returns.
 */
package com.bririzo.merp.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.model.action.generic.GenericMerpAction;
import com.bririzo.merp.ui.error.ErrorHostBinder;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.AttachmentsActivity;
import com.bririzo.merp.ui.warehouse.CheckingModeActivity;
import com.bririzo.merp.ui.warehouse.ChooseLocationForInventoryActivity;
import com.bririzo.merp.ui.warehouse.ExternalTransferActivity;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.InternalTransferActivity;
import com.bririzo.merp.ui.warehouse.InventoryAdjustmentsCreationActivity;
import com.bririzo.merp.ui.warehouse.ManufacturingActivity;
import com.bririzo.merp.ui.warehouse.OneLocationInventoriesActivity;
import com.bririzo.merp.ui.warehouse.OneLocationInventoryDetailsActivity;
import com.bririzo.merp.ui.warehouse.PackingActivity;
import com.bririzo.merp.ui.warehouse.PalletTransfersActivity;
import com.bririzo.merp.ui.warehouse.ProcessingRFIDActivity;
import com.bririzo.merp.ui.warehouse.PutawayActivity;
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity;
import com.bririzo.merp.ui.warehouse.WarehouseOperationsActivity;
import com.bririzo.merp.util.AmplitudeAnalytics;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.BroadcastUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.NotificationUtil;
import com.bririzo.merp.util.UntilFirstDrawTracerKt;
import com.bririzo.merp.util.UserStatisticPrefKt;
import com.bririzo.merp.util.analytics.AnalyticsScreen;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ErpBaseActivity extends AppCompatActivity implements AnalyticsScreen {

    /**
     * Request codes passed to requestPermissions for camera and storage.
     */
    private static final int CAMERA_PERMISSIONS_RESULT_CODE = 30;
    private static final int STORAGE_PERMISSIONS_RESULT_CODE = 31;
    private static final String EXTRA_REQUEST_CODE =
            "ErpBaseActivity.EXTRA_REQUEST_CODE";
    private static final String STATE_GENERIC_INTENT =
            "ErpBaseActivity.STATE_GENERIC_INTENT";
    public static final int WORKFLOW_NEW_ACTION_REFRESH = 401;
    /**
     * Elapsed-realtime timestamp set in onResume and read in onPause to measure time on the
     * screen.
     */
    private long startTime = 0;

    public void setActionBarTitle(String title) {
        final ActionBar ab = getSupportActionBar();
        if (ab == null) {
            return;
        }
        ab.setTitle(title);
    }

    public void setActionBarTitle(int titleId) {
        final ActionBar ab = getSupportActionBar();
        if (ab == null) {
            return;
        }
        ab.setTitle(titleId);
    }

    public void setActionBarSubTitle(CharSequence title) {
        final ActionBar ab = getSupportActionBar();
        if (ab == null) {
            return;
        }
        ab.setSubtitle(title);
    }

    protected void setDisplayHomeEnabled(boolean enabled) {
        final ActionBar ab = getSupportActionBar();
        if (ab == null) {
            return;
        }
        ab.setDisplayHomeAsUpEnabled(enabled);
    }

    public void hideKeyboard(View mView) {
        // A null view falls back to the focused view. If neither exists, nothing happens.
        View v = mView == null ? getCurrentFocus() : mView;

        if (v == null) return;

        InputMethodManager imm = (InputMethodManager)(getSystemService(INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar home "button"
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes Home through the back dispatcher, so any registered back callbacks handle
                // it as they would the back key.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UntilFirstDrawTracerKt.traceUntilFirstDraw(this);
        super.onCreate(savedInstanceState);
        if (ErpPreference.isContrastMode(this)){
            // Runs after super.onCreate but before a subclass inflates its layout, so the dark
            // theme still applies to its views.
            setTheme(R.style.BririzoMaterialThemeDark);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
        // Updates the resource locale before subclasses load any strings or layouts.
        loadLocale();
        ErrorHostBinder.attach(this);
    }

    public void checkCamera() {
        checkCamera(R.string.camere_permission_toast_text);
    }

    public void checkCamera(int toastTextResource) {
        String permission = Manifest.permission.CAMERA;
        checkPermissions(permission, CAMERA_PERMISSIONS_RESULT_CODE, toastTextResource);
    }

    public void checkStorage() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        checkPermissions(permission, STORAGE_PERMISSIONS_RESULT_CODE, R.string.storage_permission_toast_text);
    }

    public void checkPermissions(String permission, int result, int toastTextResource) {
        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            //explain the user
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Toast.makeText(this, toastTextResource, Toast.LENGTH_LONG).show();
            } else {
                //enable the user for the permission
                ActivityCompat.requestPermissions(this, new String[]{permission}, result);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsUtil.shared().onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtil.shared().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DialogUtil.setWindowToken(this);
        BroadcastUtil.registerCloseReceiver(this, getCloseReceiver());
        BroadcastUtil.registerLogoutReceiver(this, getLogOutReceiver());
        // Marks the start of visible time. It is reset on every resume, so each resume-pause pair
        // counts separately.
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BroadcastUtil.unRegisterReceiver(this, getCloseReceiver());
        BroadcastUtil.unRegisterReceiver(this, getLogOutReceiver());

        final Map<String,Object> analyticsParams;
        // Resumed at 10000 ms and paused at 70000 ms gives 60000 ms, logged as "60 added".
        long currentSpentTime = SystemClock.elapsedRealtime() - startTime;
        // Screens whose key is empty are not tracked.
        if (!getScreenAnalyticsKey().isEmpty()) {
            UserStatisticPrefKt.incrementTime(this, getScreenAnalyticsKey(), currentSpentTime);
            Logger.d("Analytics time ", currentSpentTime / 1000 + " added to " + getScreenAnalyticsKey());
            analyticsParams = new HashMap<>();
            analyticsParams.put("duration_ms", currentSpentTime);
            analyticsParams.put("screen", getScreenAnalyticsKey());
            AmplitudeAnalytics.INSTANCE.track("menu_time", analyticsParams);
        }
    }

    /**
     * Maps the concrete activity class to a statistic key. The first matching instanceof check
     * wins, several screens share one key, and any other class returns "".
     */
    protected String getScreenAnalyticsKey() {
        if (this instanceof InternalTransferActivity) return "UserStatisticPref.IT_TIME";
        if (this instanceof PackingActivity) return "UserStatisticPref.PM_TIME";
        if (this instanceof WarehouseOperationsActivity || this instanceof StockPickingDetailsActivity) return "UserStatisticPref.WO_TIME";
        if (this instanceof InfoActivity) return "UserStatisticPref.QI_TIME";
        if (this instanceof PalletTransfersActivity) return "UserStatisticPref.PT_TIME";
        if (this instanceof CheckingModeActivity) return "UserStatisticPref.OR_TIME";
        if (this instanceof ManufacturingActivity) return "UserStatisticPref.MO_TIME";
        if (this instanceof InventoryAdjustmentsCreationActivity ||
                this instanceof OneLocationInventoriesActivity ||
                this instanceof OneLocationInventoryDetailsActivity) return "UserStatisticPref.IA_TIME";
        if (this instanceof PutawayActivity) return "UserStatisticPref.PUTAWAY_TIME";
        if (this instanceof ExternalTransferActivity) return "UserStatisticPref.ET_TIME";
        if (this instanceof ProcessingRFIDActivity || this instanceof ChooseLocationForInventoryActivity) return "UserStatisticPref.RFID_TIME";
        return "";
    }

    @Override
    protected void onDestroy() {
        // Cancels notification 5 before teardown. The logout receiver cancels the same id.
        NotificationUtil.cancelNotification(this, 5);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a pending generic action so it survives recreation while another activity is in
        // front.
        if (genericIntent != null) {
            outState.putSerializable(STATE_GENERIC_INTENT, genericIntent);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pending action, or null if none was saved.
        genericIntent = (GenericMerpAction.GenericIntent) savedInstanceState
                .getSerializable(STATE_GENERIC_INTENT);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            // Also passes the request code as an extra, so the launched activity can read it.
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
            super.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            if (this instanceof AttachmentsActivity) {
                Toast.makeText(this, getString(R.string.toast_no_file_chooser), Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(this, "You don't have any browser to open web page", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Set before a launch with GenericMerpAction.REQUEST_CODE and run once when that launch
     * returns OK.
     */
    public GenericMerpAction.GenericIntent genericIntent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("mERP", "Request code: "  + requestCode + " Result: " + resultCode + " Data: " + data + " GenericIntent: " + genericIntent  );

        // On an OK result the returned data is attached and the action runs. The field is then
        // cleared, so a later result cannot run it again.
        if (requestCode == GenericMerpAction.REQUEST_CODE
                && resultCode == RESULT_OK && genericIntent != null) {

            genericIntent.intent = data;
            Logger.d("mERP", "GenericMerpAction.callGenericAction");
            GenericMerpAction.callGenericAction(this, genericIntent);
            genericIntent = null;
        }
        // Only the last fragment in the manager's list gets the result, and only if it is a
        // BaseScannerFragment.
        if (!getSupportFragmentManager().getFragments().isEmpty()) {
            Fragment fragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size()-1);
            if (fragment instanceof BaseScannerFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        //noinspection deprecation
        super.onAttachedToWindow();
        Window window = getWindow();
        // Requests a 32-bit RGBA surface for the window.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    protected void loadLocale() {
        String language = ErpPreference.getAppLocalisation(this);
        setLocale(language);
    }

    protected void setLocale(String language) {
        // The tag from preferences, e.g. "pt-BR", becomes the process default locale and this
        // activity's resource configuration, then is saved back.
        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        ErpPreference.setAppLocalisation(this, language);
    }

    public BroadcastReceiver getCloseReceiver(){
        return mCloseReceiver;
    }

    public BroadcastReceiver getLogOutReceiver(){
        return logOutReceiver;
    }

    /**
     * Finishes the activity on a close broadcast. It is registered only while resumed, so paused
     * activities ignore it. The getters return these same instances, which lets onPause unregister
     * what onResume registered.
     */
    private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * On logout this only cancels notification 5.
     */
    private final BroadcastReceiver logOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationUtil.cancelNotification(context, 5);
        }
    };

    @NonNull
    @Override
    public String getAnalyticsScreenKey() {
        // Returns an empty key here. It is separate from getScreenAnalyticsKey, which drives the
        // time tracking.
        return "";
    }
}
