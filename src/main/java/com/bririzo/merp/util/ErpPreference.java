/*
 * Reads and writes the app's settings and session data, all in the one default SharedPreferences
 * store. Every accessor goes through the small private helpers, which open the store on each call,
 * write with apply, and turn a null string into removal of its key. Objects are stored as JSON
 * text through one lazily built Gson, and an object whose stored text no longer parses reads back
 * as null after a logged warning. Keys are either prefixed with the class name or are bare keys
 * that preference screens, group flags and the Ventor settings also use, so a key's spelling must
 * match across every writer. The class holds no state besides the cached Gson.
 */
package com.bririzo.merp.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.ui.warehouse.model.BarcodeRule;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.VentorFilterSettings;
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl;
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource;
import com.bririzo.merp.ui.warehouse.views.InventoryFilter;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's settings in the default SharedPreferences. Settings shown on a preference screen use
 * that screen's key; group flags are stored under the group name without its module, as
 * setOdoo15Preferences writes them.
 */
public final class ErpPreference {

    /**
     * Prefixing with the class name keeps these keys apart from the bare preference-screen keys
     * stored in the same file; changing PREFIX would leave every value already saved under the old
     * names unread.
     */
    private static final String PREFIX = "com.bririzo.merp.util.ErpPreference.";
    private static final String SERVER_URL = PREFIX + "SERVER_URL";
    private static final String SESSION = PREFIX + "SESSION";
    private static final String CSRF_TOKEN = PREFIX + "CSRF_TOKEN";
    private static final String VERSION_INFO = PREFIX + "VERSION_INFO";
    private static final String ODOO_VERSION = PREFIX + "ODOO_VERSION";
    private static final String VERSION_CODE = PREFIX + "VERSION_CODE";
    private static final String BASIC_AUTH = PREFIX + "BASIC_AUTH";
    private static final String IGNORE_SSL = PREFIX + "IGNORE_SSL";
    private static final String CUSTOM_BEHAVIOR = PREFIX + "CUSTOM_BEHAVIOR";
    private static final String ACTIVE_USER_HASH = PREFIX + "ACTIVE_USER_HASH";
    private static final String IS_ADMIN = PREFIX + "IS_ADMIN";
    private static final String APP_LOCALISATION = PREFIX + "APP_LOCALISATION";
    private static final String LOGO_NAME = PREFIX + "LOGO_NAME";
    private static final String LOGO_WRITE_DATE = PREFIX + "LOGO_WRITE_DATE";
    private static final String CUSTOMER_ID = PREFIX + "CUSTOMER_ID";
    private static final String LICENSE_ID = PREFIX + "LICENSE_ID";
    private static final String PAYMENT_ID = PREFIX + "PAYMENT_ID";
    private static final String TRIAL_GP_WAS_USED = PREFIX + "TRIAL_GP_WAS_USED";
    private static final String MAIN_MENU = PREFIX + "MAIN_MENU";
    /**
     * Ends with a dot because a model name is appended: for model "stock.picking" the key becomes
     * PREFIX + "ODOO15_ACCESS.stock.picking", one flag per model.
     */
    private static final String ODOO15_ACCESS = PREFIX + "ODOO15_ACCESS.";
    private static final String ACCESS_WRITE_PRODUCT = PREFIX + "ACCESS_WRITE_PRODUCT";
    private static final String VENTOR_BASE_MODULE_VERSION = PREFIX + "VENTOR_BASE_MODULE_VERSION";
    private static final String DIRECT_PRINT_MODULE_VERSION = PREFIX + "DIRECT_PRINT_MODULE_VERSION";
    private static final String HAS_ALLOWED_WAREHOUSE_OPERATIONS = PREFIX + "HAS_ALLOWED_WAREHOUSE_OPERATIONS";
    private static final String IS_QUALITY_CHECKS_AVAILABLE = PREFIX + "IS_QUALITY_CHECKS_AVAILABLE";
    private static final String FAVORITE_FILTER = PREFIX + "FAVORITE_FILTER";
    private static final String FAVORITE_FILTER_MANUFACTURING = PREFIX + "FAVORITE_FILTER_MANUFACTURING";
    private static final String FAVORITE_FILTER_PACKAGING = PREFIX + "FAVORITE_FILTER_PACKAGING";
    private static final String FAVORITE_FILTER_CHECKING_MODE = PREFIX + "FAVORITE_FILTER_CHECKING_MODE";
    private static final String FAVORITE_FILTER_INVENTORY = PREFIX + "FAVORITE_FILTER_INVENTORY";
    private static final String DEFAULT_WORKSTATION = PREFIX + "DEFAULT_WORKSTATION";
    private static final String WORKSTATIONS = PREFIX + "WORKSTATIONS";
    private static final String DEFAULT_PRINTER = PREFIX + "DEFAULT_PRINTER";
    private static final String DEFAULT_PRINTER_NAME = PREFIX + "DEFAULT_PRINTER_NAME";
    private static final String DO_NOT_SHOW_DIALOG = PREFIX + "DO_NOT_SHOW_DIALOG";
    private static final String BARCODE_RULES = PREFIX + "BARCODE_RULES";
    private static final String INACTIVITY_TIMER = PREFIX + "INACTIVITY_TIMER";

    /**
     * Unprefixed keys; the Ventor settings are read and written here as
     * OperationTypeSettingsRepositoryImpl does, so their spelling has to stay as it is for both
     * sides to find the same entries.
     */
    private static final String VENTOR_USER_SETTINGS = "ventor_user_settings";
    private static final String VENTOR_GLOBAL_SETTINGS = "ventor_global_settings";
    private static final String USE_LOCAL_USER_DEVICE_SETTINGS = "merp_menu_use_local_user_device_settings";
    /**
     * The two sync flags that resetSyncConfig clears together; setSyncInProgress writes whatever
     * key it is given, so these names matter for the reset.
     */
    private static final String SYNC_CALENDAR_IN_PROGRESS = "SYNC_CALENDAR_IN_PROGRESS";
    private static final String SYNC_CONTACTS_IN_PROGRESS = "SYNC_CONTACTS_IN_PROGRESS";

    /**
     * Built on first use by gson() and kept for the life of the process; the helpers below reach
     * it through that synchronized method, not through this field.
     */
    private static Gson gson;

    /**
     * Only static members, so no instance is ever made.
     */
    private ErpPreference() {
    }

    /**
     * Opened on every call rather than cached; Android hands back the same instance for the same
     * file, so repeated calls are cheap and all helpers see the same in-memory values.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The default is returned only when the key is absent; a key holding a non-boolean makes
     * SharedPreferences throw ClassCastException.
     */
    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a read
     * right after sees the new value, but a process crash before the write can lose it.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The default comes back only when the key is absent; a stored empty string is returned as is.
     */
    private static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    private static void putString(Context context, String key, String value) {
        // Removing instead of storing means a later read returns that read's default, so any
        // setter given null resets its setting.
        if (value == null) {
            remove(context, key);
        } else {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    private static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * The shared Gson of GsonHelper, writing an ErpIdPair as [id, name], the form its reader takes.
     */
    private static synchronized Gson gson() {
        // Synchronized so two threads cannot each build a Gson on first use. newBuilder starts
        // from GsonHelper's configuration and only a serializer is added, so a pair with id 7 and
        // name "WH" is written as [7,"WH"], while reading still relies on GsonHelper's settings.
        if (gson == null) {
            gson = GsonHelper.getGson().newBuilder()
                    .registerTypeAdapter(ErpIdPair.class,
                            (JsonSerializer<ErpIdPair>) (src, type, context) -> context.serialize(src.toArray()))
                    .create();
        }
        return gson;
    }

    /**
     * A null value goes through putString's removal, so clearing an object setting and deleting
     * its key are the same step.
     */
    private static void putObject(Context context, String key, Object value) {
        putString(context, key, value == null ? null : gson().toJson(value));
    }

    private static <T> T getObject(Context context, String key, Type type) {
        // A missing key and empty text both give null before Gson is called.
        String json = getString(context, key, null);
        if (ValueHelper.isEmpty(json)) {
            return null;
        }
        // Any parse failure is logged with the key's name and read as null; the unreadable text
        // stays stored until a setter overwrites it or a reset removes it.
        try {
            return gson().fromJson(json, type);
        } catch (Exception e) {
            Logger.w("mERP", "Stored value of " + key + " is unreadable", e);
            return null;
        }
    }

    // Server and session

    public static String getServerUrl(Context context) {
        return getString(context, SERVER_URL, null);
    }

    public static void setServerUrl(String url, Context context) {
        putString(context, SERVER_URL, url);
    }

    public static boolean isConnectedToOdoo(Context context) {
        // Decided only by the stored URL text; no connection is attempted.
        return !ValueHelper.isEmpty(getServerUrl(context));
    }

    public static ErpSession getSession(Context context) {
        // Read through the shared Gson; null both when nothing is stored and when the stored JSON
        // no longer parses as ErpSession, so callers cannot tell the two apart.
        return getObject(context, SESSION, ErpSession.class);
    }

    public static void persistSession(ErpSession session, Context context) {
        // A null session removes the stored one.
        putObject(context, SESSION, session);
    }

    public static String getCSRFToken(Context context) {
        return getString(context, CSRF_TOKEN, null);
    }

    public static void persistCSRF(String token, Context context) {
        putString(context, CSRF_TOKEN, token);
    }

    public static ErpVersionInfo getVersionInfo(Context context) {
        return getObject(context, VERSION_INFO, ErpVersionInfo.class);
    }

    public static void persistVersionInfo(ErpVersionInfo versionInfo, Context context) {
        putObject(context, VERSION_INFO, versionInfo);
    }

    public static String getOdooVersion(Context context) {
        // Empty string, not null, when no version was stored, so callers can compare without a
        // null check.
        return getString(context, ODOO_VERSION, "");
    }

    public static void storeOdooVersion(Context context, String serverSerie) {
        putString(context, ODOO_VERSION, serverSerie);
    }

    public static void storeVersionCode(Context context, int versionCode) {
        // Stored as an int, so reading this key with getString or getBoolean would throw
        // ClassCastException.
        prefs(context).edit().putInt(VERSION_CODE, versionCode).apply();
    }

    /**
     * Stored as "url : login : password", the form ErpService and AuthTask split.
     */
    public static String getBasicAuth(Context context) {
        return getString(context, BASIC_AUTH, null);
    }

    public static void setBasicAuth(Context context, String url, String login, String password) {
        putString(context, BASIC_AUTH, url + " : " + login + " : " + password);
    }

    /**
     * Removes the stored basic auth only when it belongs to the given server.
     */
    public static void resetBasicAuth(Context context, String serverUrl) {
        String basicAuth = getBasicAuth(context);
        if (basicAuth != null && basicAuth.split(" : ")[0].equals(serverUrl)) {
            remove(context, BASIC_AUTH);
        }
    }

    public static boolean getIgnoreSSL(Context context) {
        return getBoolean(context, IGNORE_SSL, false);
    }

    public static void setIgnoreSSL(Context context, boolean ignore) {
        putBoolean(context, IGNORE_SSL, ignore);
    }

    public static String getCustomBehavior(Context context) {
        return getString(context, CUSTOM_BEHAVIOR, null);
    }

    /**
     * Also handed to ErpService, which keeps the behavior it has read.
     */
    public static void setCustomBehavior(String customBehavior, Context context) {
        // Stored first, then pushed into the ErpService singleton so the saved value and the
        // running service change together; null removes the key and is handed on to the service as
        // null.
        putString(context, CUSTOM_BEHAVIOR, customBehavior);
        ErpService.getInstance().setCustomBehavior(customBehavior);
    }

    public static void resetCustomBehavior(Context context) {
        // Both steps are needed: removing only the key would leave ErpService using the behavior
        // it already holds.
        remove(context, CUSTOM_BEHAVIOR);
        ErpService.getInstance().resetCustomBehavior();
    }

    // User and device

    public static String getActiveUserHash(Context context) {
        return getString(context, ACTIVE_USER_HASH, null);
    }

    public static void setActiveUserHash(Context context, String hash) {
        putString(context, ACTIVE_USER_HASH, hash);
    }

    public static boolean isAdmin(Context context) {
        return getBoolean(context, IS_ADMIN, false);
    }

    public static void setIsAdmin(Context context, boolean admin) {
        putBoolean(context, IS_ADMIN, admin);
    }

    /**
     * The device language until one is chosen.
     */
    public static String getAppLocalisation(Context context) {
        // The default is taken from the current default locale on each call and is not saved, so
        // on a device set to German this returns "de" until setAppLocalisation stores a choice.
        return getString(context, APP_LOCALISATION, Locale.getDefault().getLanguage());
    }

    public static void setAppLocalisation(Context context, String language) {
        putString(context, APP_LOCALISATION, language);
    }

    public static String getLogoName(Context context) {
        return getString(context, LOGO_NAME, null);
    }

    public static void setLogoName(Context context, String logoName) {
        putString(context, LOGO_NAME, logoName);
    }

    public static String getLogoWriteDate(Context context) {
        return getString(context, LOGO_WRITE_DATE, null);
    }

    public static void setLogoWriteDate(Context context, String writeDate) {
        putString(context, LOGO_WRITE_DATE, writeDate);
    }

    public static String getCustomerId(Context context) {
        // Empty-string default, so a missing id reads as "" rather than null; the license and
        // payment ids below follow the same rule.
        return getString(context, CUSTOMER_ID, "");
    }

    public static void setCustomerId(Context context, String customerId) {
        putString(context, CUSTOMER_ID, customerId);
    }

    public static String getLicenseId(Context context) {
        return getString(context, LICENSE_ID, "");
    }

    public static void setLicenseId(Context context, String licenseId) {
        putString(context, LICENSE_ID, licenseId);
    }

    public static String getPaymentId(Context context) {
        return getString(context, PAYMENT_ID, "");
    }

    public static void setPaymentId(Context context, String paymentId) {
        putString(context, PAYMENT_ID, paymentId);
    }

    public static boolean isTrialGPWasUsed(Context context) {
        return getBoolean(context, TRIAL_GP_WAS_USED, false);
    }

    public static void setTrialGpWasUsed(Context context, boolean used) {
        putBoolean(context, TRIAL_GP_WAS_USED, used);
    }

    public static String getDeviceNote(Context context) {
        // A bare key, so this reads whatever a preference screen stored under "device_note".
        return getString(context, "device_note", "");
    }

    public static void setSyncInProgress(Context context, String key, boolean inProgress) {
        // Any key can be passed; only the two sync keys above are cleared by resetSyncConfig.
        putBoolean(context, key, inProgress);
    }

    public static void resetSyncConfig(Context context) {
        // Both removals share one editor, so they are applied together.
        prefs(context).edit().remove(SYNC_CALENDAR_IN_PROGRESS).remove(SYNC_CONTACTS_IN_PROGRESS).apply();
    }

    public static void saveMainMenu(Context context, List<?> menuItems) {
        // Written through the shared Gson; a null list removes the stored menu.
        putObject(context, MAIN_MENU, menuItems);
    }

    /**
     * The items saveMainMenu stored last, in their order; null when none are stored.
     */
    public static <T> List<T> getMainMenu(Context context, Class<T> itemType) {
        // getParameterized builds the run-time type List of itemType, so Gson creates itemType
        // objects rather than generic maps; a stored menu that no longer fits itemType is logged
        // and read as null.
        return getObject(context, MAIN_MENU, TypeToken.getParameterized(List.class, itemType).getType());
    }

    // Access rights and user groups

    public static void setOdoo15Preferences(Context context, Map<String, Boolean> groups) {
        // One editor for all groups, so every flag lands in a single apply.
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, Boolean> group : groups.entrySet()) {
            // A null flag is skipped, so the value stored earlier for that group stays. Keys are
            // written exactly as given, so they must already lack the module name for
            // getOdoo15Preferences and removeOdoo15Preference to find them.
            if (group.getValue() != null) {
                editor.putBoolean(group.getKey(), group.getValue());
            }
        }
        editor.apply();
    }

    /**
     * The stored flags of the given groups; groups never stored are left out.
     */
    public static Map<String, Boolean> getOdoo15Preferences(Context context, String[] groups) {
        SharedPreferences preferences = prefs(context);
        Map<String, Boolean> result = new HashMap<>();
        for (String group : groups) {
            // The result is keyed by the name removeModuleName returns, not by the name passed in,
            // so callers must look results up under the stripped name.
            String key = ValueHelper.removeModuleName(group);
            if (preferences.contains(key)) {
                result.put(key, preferences.getBoolean(key, false));
            }
        }
        return result;
    }

    public static void removeOdoo15Preference(Context context, String group) {
        // Strips the module name the same way, so it removes the key getOdoo15Preferences reads.
        remove(context, ValueHelper.removeModuleName(group));
    }

    public static boolean hasOdoo15Access(Context context, String model) {
        // False for any model never stored.
        return getBoolean(context, ODOO15_ACCESS + model, false);
    }

    public static void setOdoo15Access(Context context, String model, boolean access) {
        putBoolean(context, ODOO15_ACCESS + model, access);
    }

    public static boolean getAccessWriteProduct(Context context) {
        return getBoolean(context, ACCESS_WRITE_PRODUCT, false);
    }

    public static void setAccessWriteProduct(Context context, boolean access) {
        putBoolean(context, ACCESS_WRITE_PRODUCT, access);
    }

    public static boolean isTrackingPackage(Context context) {
        return getBoolean(context, "group_tracking_lot", false);
    }

    public static boolean isTrackingOwner(Context context) {
        return getBoolean(context, "group_tracking_owner", false);
    }

    public static boolean isTrackingLot(Context context) {
        return getBoolean(context, "group_production_lot", false);
    }

    public static boolean allowMultiplePackages(Context context) {
        // Reads the same flag as isTrackingPackage, so the two answers never differ.
        return isTrackingPackage(context);
    }

    public static boolean isProductExpirationAvailable(Context context) {
        return getBoolean(context, "group_expiry_date_on_delivery_slip", false);
    }

    public static boolean isDeliverySignEnabled(Context context) {
        return getBoolean(context, "group_stock_sign_delivery", false);
    }

    public static boolean hasAccessToSaleOrders(Context context) {
        return getBoolean(context, "group_sale_salesman", false);
    }

    /**
     * "group_stock_manager", "group_stock_user" or "" when the user is in neither group.
     */
    public static String getWarehouseRole(Context context) {
        // The manager group is checked first, so a user flagged in both groups gets
        // "group_stock_manager".
        if (getBoolean(context, "group_stock_manager", false)) {
            return "group_stock_manager";
        }
        if (getBoolean(context, "group_stock_user", false)) {
            return "group_stock_user";
        }
        return "";
    }

    public static boolean isAllowChangingSetting(Context context) {
        // This and the menu flags below default to true, so each feature stays allowed until a
        // false value is stored under its key.
        return getBoolean(context, "merp_menu_allow_changing_settings", true);
    }

    public static boolean isAllowUpdateQtyOnHand(Context context) {
        return getBoolean(context, "merp_menu_allow_update_product_on_hand", true);
    }

    public static boolean isInstantInventoryMenuEnabled(Context context) {
        return getBoolean(context, "merp_menu_instant_inventory", true);
    }

    public static boolean isInternalTransfersMenuEnabled(Context context) {
        return getBoolean(context, "merp_menu_instant_move", true);
    }

    public static boolean isExternalTransfersMenuEnabled(Context context) {
        return getBoolean(context, "merp_external_management", true);
    }

    public static boolean isAllowCloseBatchPicking(Context context) {
        return getBoolean(context, "merp_picking_wave_allow_done", true);
    }

    public static boolean isUseVentorUserSettings(Context context) {
        // Defaults to true, so getVentorSetting prefers the user's settings unless this key holds
        // false.
        return getBoolean(context, USE_LOCAL_USER_DEVICE_SETTINGS, true);
    }

    // Server modules

    public static String getVentorBaseModuleVersion(Context context) {
        return getString(context, VENTOR_BASE_MODULE_VERSION, "");
    }

    public static void setVentorBaseModuleVersion(Context context, String version) {
        putString(context, VENTOR_BASE_MODULE_VERSION, version);
    }

    public static boolean getIsVentorBaseModuleInstalled(Context context) {
        // Depends only on the version text set by setVentorBaseModuleVersion; setting it to null
        // removes the key and the getter falls back to its empty default.
        return !ValueHelper.isEmpty(getVentorBaseModuleVersion(context));
    }

    public static String getDirectPrintModuleVersion(Context context) {
        return getString(context, DIRECT_PRINT_MODULE_VERSION, "");
    }

    public static void setDirectPrintModuleVersion(Context context, String version) {
        putString(context, DIRECT_PRINT_MODULE_VERSION, version);
    }

    /**
     * An empty direct print module version means the module is not installed.
     */
    public static boolean printNodeEnabled(Context context) {
        return !ValueHelper.isEmpty(getDirectPrintModuleVersion(context));
    }

    public static boolean getHasAllowedWarehouseOperations(Context context) {
        // Defaults to true, so operations count as allowed until a false value is stored.
        return getBoolean(context, HAS_ALLOWED_WAREHOUSE_OPERATIONS, true);
    }

    public static void setHasAllowedWarehouseOperations(Context context, boolean allowed) {
        putBoolean(context, HAS_ALLOWED_WAREHOUSE_OPERATIONS, allowed);
    }

    public static boolean getIsQualityChecksAvailable(Context context) {
        return getBoolean(context, IS_QUALITY_CHECKS_AVAILABLE, false);
    }

    // Ventor settings, read and written as OperationTypeSettingsRepositoryImpl does

    /**
     * The user's own settings while local user settings are in use, else the global ones.
     */
    public static OperationTypeSetting getVentorSetting(Context context) {
        // When local user settings are on but the user JSON is missing or blank,
        // parseVentorSetting gives null and the global settings are used instead; the result is
        // null when neither is stored.
        if (isUseVentorUserSettings(context)) {
            OperationTypeSetting userSetting = parseVentorSetting(getString(context, VENTOR_USER_SETTINGS, ""));
            if (userSetting != null) {
                return userSetting;
            }
        }
        return getGlobalVentorSetting(context);
    }

    public static OperationTypeSetting getGlobalVentorSetting(Context context) {
        return parseVentorSetting(getString(context, VENTOR_GLOBAL_SETTINGS, ""));
    }

    private static OperationTypeSetting parseVentorSetting(String json) {
        // Null and whitespace-only text count as no settings, so a stored "  " behaves like a
        // missing key.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        // A plain Gson, not the shared one, so GsonHelper's configuration and the ErpIdPair
        // serializer do not apply here; unlike getObject, a parse failure is not caught and
        // reaches the caller.
        return new Gson().fromJson(json, OperationTypeSetting.class);
    }

    public static void setUserVentorSetting(Context context, String json) {
        // The JSON text is stored as given without parsing; it is only parsed when
        // getVentorSetting reads it, and null removes the key.
        putString(context, VENTOR_USER_SETTINGS, json);
    }

    public static void setGlobalVentorSetting(Context context, String json) {
        putString(context, VENTOR_GLOBAL_SETTINGS, json);
    }

    public static void resetVentorSetting(Context context) {
        // Removes both in one edit, after which getVentorSetting and getGlobalVentorSetting return
        // null.
        prefs(context).edit().remove(VENTOR_USER_SETTINGS).remove(VENTOR_GLOBAL_SETTINGS).apply();
    }

    private static PreferencesRepositoryImpl preferencesRepository(Context context) {
        // A new repository around the default preferences is built on each call.
        return new PreferencesRepositoryImpl(new PreferencesLocalDataSource(prefs(context)));
    }

    public static VentorFilterSettings getVentorFilterSettings(Context context, List<StockPickingType> pickingTypes) {
        return preferencesRepository(context).getVentorFilterSettings(pickingTypes);
    }

    public static void setVentorFilterSettings(Context context, String json) {
        preferencesRepository(context).setVentorFilterSettings(json);
    }

    /**
     * An empty value reads back as no settings.
     */
    public static void resetVentorFilterSettings(Context context) {
        preferencesRepository(context).setVentorFilterSettings("");
    }

    // Favorite filters

    public static StockPickingFilter getFavoriteFilter(Context context) {
        // Null when no favorite is stored, after a reset, or when the stored JSON no longer parses
        // as StockPickingFilter.
        return getObject(context, FAVORITE_FILTER, StockPickingFilter.class);
    }

    public static void setFavoriteFilter(Context context, StockPickingFilter filter) {
        putObject(context, FAVORITE_FILTER, filter);
    }

    public static void setBatchFavoriteFilter(Context context, StockPickingFilter filter) {
        putObject(context, FAVORITE_FILTER, filter);
    }

    public static void resetFavoriteFilter(Context context) {
        // Removing the key makes getFavoriteFilter return null; the reset methods below work the
        // same way for their own keys.
        remove(context, FAVORITE_FILTER);
    }

    public static StockPickingFilter getFavoriteFilterManufacturing(Context context) {
        return getObject(context, FAVORITE_FILTER_MANUFACTURING, StockPickingFilter.class);
    }

    public static void setFavoriteFilterManufacturing(Context context, StockPickingFilter filter) {
        putObject(context, FAVORITE_FILTER_MANUFACTURING, filter);
    }

    public static void resetFavoriteFilterManufacturing(Context context) {
        remove(context, FAVORITE_FILTER_MANUFACTURING);
    }

    public static StockPickingFilter getFavoriteFilterPackaging(Context context) {
        return getObject(context, FAVORITE_FILTER_PACKAGING, StockPickingFilter.class);
    }

    public static void setFavoriteFilterPackaging(Context context, StockPickingFilter filter) {
        putObject(context, FAVORITE_FILTER_PACKAGING, filter);
    }

    public static void resetFavoriteFilterPackaging(Context context) {
        remove(context, FAVORITE_FILTER_PACKAGING);
    }

    public static StockPickingFilter getFavoriteFilterCheckingMode(Context context) {
        return getObject(context, FAVORITE_FILTER_CHECKING_MODE, StockPickingFilter.class);
    }

    public static void setFavoriteFilterCheckingMode(Context context, StockPickingFilter filter) {
        putObject(context, FAVORITE_FILTER_CHECKING_MODE, filter);
    }

    public static void resetFavoriteFilterCheckingMode(Context context) {
        remove(context, FAVORITE_FILTER_CHECKING_MODE);
    }

    public static InventoryFilter getFavoriteFilterInventory(Context context) {
        return getObject(context, FAVORITE_FILTER_INVENTORY, InventoryFilter.class);
    }

    public static void setFavoriteFilterInventory(Context context, InventoryFilter filter) {
        putObject(context, FAVORITE_FILTER_INVENTORY, filter);
    }

    public static void resetFavoriteFilterInventory(Context context) {
        remove(context, FAVORITE_FILTER_INVENTORY);
    }

    // Printing and scanning

    public static ErpIdPair getDefaultWorkstation(Context context) {
        // Written as [id, name] by the shared Gson's serializer; reading it back relies on
        // GsonHelper's configuration for ErpIdPair.
        return getObject(context, DEFAULT_WORKSTATION, ErpIdPair.class);
    }

    public static void setDefaultWorkstation(Context context, ErpIdPair workstation) {
        putObject(context, DEFAULT_WORKSTATION, workstation);
    }

    public static List<ErpIdPair> getWorkstations(Context context) {
        // The anonymous TypeToken subclass keeps the element type at run time, so Gson builds
        // ErpIdPair elements rather than generic values.
        List<ErpIdPair> workstations = getObject(context, WORKSTATIONS, new TypeToken<List<ErpIdPair>>() {
        }.getType());
        // Missing or unreadable data gives a new empty ArrayList instead of null, so callers can
        // iterate the result directly.
        return workstations == null ? new ArrayList<>() : workstations;
    }

    public static void setWorkstations(Context context, List<ErpIdPair> workstations) {
        putObject(context, WORKSTATIONS, workstations);
    }

    public static void resetWorkstations(Context context) {
        remove(context, WORKSTATIONS);
    }

    public static String getDefaultPrinter(Context context) {
        return getString(context, DEFAULT_PRINTER, null);
    }

    public static void setDefaultPrinter(Context context, String address) {
        // The address is stored apart from the name; null removes only the address.
        putString(context, DEFAULT_PRINTER, address);
    }

    public static void setDefaultPrinterName(Context context, String name) {
        putString(context, DEFAULT_PRINTER_NAME, name);
    }

    public static void resetDefaultPrinter(Context context) {
        // Address and name are removed in one edit, so neither is left without the other.
        prefs(context).edit().remove(DEFAULT_PRINTER).remove(DEFAULT_PRINTER_NAME).apply();
    }

    public static boolean doNotShowDialogChecked(Context context) {
        return getBoolean(context, DO_NOT_SHOW_DIALOG, false);
    }

    public static void setDoNotShowDialogChecked(Context context, boolean checked) {
        putBoolean(context, DO_NOT_SHOW_DIALOG, checked);
    }

    /**
     * Read back as records, because GsonHelper turns each record into a plain ErpRecord.
     */
    public static List<BarcodeRule> getBarcodeRules(Context context) {
        List<ErpRecord> records = getObject(context, BARCODE_RULES, new TypeToken<List<ErpRecord>>() {
        }.getType());
        // Missing or unreadable data gives an empty list; otherwise each record is turned into a
        // BarcodeRule by its converter.
        return records == null ? new ArrayList<>() : ValueHelper.convertRecords(records, BarcodeRule.converter());
    }

    public static void setBarcodeRules(Context context, List<BarcodeRule> rules) {
        putObject(context, BARCODE_RULES, rules);
    }

    // Settings screens

    public static boolean getBarcodeScanMode(Context context) {
        // Keys from here on are bare preference-screen keys, so changing one here would read a
        // different entry than the screen writes; each default applies only until a value is
        // stored.
        return getBoolean(context, "activate_barcode_scan_mode_key", false);
    }

    public static void setBarcodeScanMode(Context context, boolean enabled) {
        putBoolean(context, "activate_barcode_scan_mode_key", enabled);
    }

    public static boolean isKeyboardSetting(Context context) {
        return getBoolean(context, "activate_keyboard_setting", false);
    }

    public static boolean getAutoValidate(Context context) {
        // Read through AndroidPreferenceHelper, so its key and default are kept in that helper
        // rather than here.
        return new AndroidPreferenceHelper(context).getAutoValidate();
    }

    public static boolean isProhibitReassigningTransfers(Context context) {
        // Returns the same flag as isMerpProhibitReassigningTransfers.
        return isMerpProhibitReassigningTransfers(context);
    }

    public static boolean isMerpProhibitReassigningTransfers(Context context) {
        return getBoolean(context, "activate_prohibit_reassigning_transfers", false);
    }

    public static boolean isIncrementByScanningLot(Context context) {
        return getBoolean(context, "increment_by_scanning_lot", false);
    }

    public static boolean isContrastMode(Context context) {
        return getBoolean(context, "activate_contrast_mode", false);
    }

    public static boolean showShortLocationName(Context context) {
        return getBoolean(context, "show_short_location", false);
    }

    public static boolean isOpenDetails(Context context) {
        return getBoolean(context, "open_transfer_details", false);
    }

    public static boolean isAllowAddNewItem(Context context) {
        return getBoolean(context, "add_new_item_setting", false);
    }

    public static boolean isInvertedBarcodesEnable(Context context) {
        return getBoolean(context, "inverted_barcodes_support", false);
    }

    public static boolean isEanNomenclatureSupport(Context context) {
        // Unlike the other barcode format flags here, this defaults to true, so EAN nomenclature
        // is supported until turned off.
        return getBoolean(context, "ean_nomenclature_support", true);
    }

    public static boolean isProprietaryNomenclatureSupport(Context context) {
        return getBoolean(context, "proprietary_nomenclature_support", false);
    }

    public static boolean isHIBCEnable(Context context) {
        return getBoolean(context, "hibc_support", false);
    }

    public static boolean isGS1Enable(Context context) {
        return getBoolean(context, "gs1_support", false);
    }

    public static boolean isShowImageSetting(Context context) {
        return getBoolean(context, "show_image_setting", false);
    }

    public static boolean getManualInput(Context context) {
        // Manual entry of products, and of lots below, defaults to true and stays allowed until
        // false is stored.
        return getBoolean(context, "manual_input", true);
    }

    public static boolean getManualInputLot(Context context) {
        return getBoolean(context, "manual_input_lot", true);
    }

    public static boolean isUpdateApp(Context context) {
        return getBoolean(context, "UPDATE_APP", true);
    }

    public static boolean isMandatoryPassword(Context context) {
        return getBoolean(context, "MANDATORY_ENTERING_PASSWORD", false);
    }

    public static boolean isNotificationsEnabled(Context context) {
        return getBoolean(context, "ENABLE_NOTIFIC", false);
    }

    /**
     * Milliseconds of inactivity before logout; 0 turns the timer off.
     */
    public static int getInactivityTimer(Context context) {
        // Read as an int; a value stored under this key with another type would make getInt throw
        // ClassCastException.
        return prefs(context).getInt(INACTIVITY_TIMER, 0);
    }

    public static void setInactivityTimer(Context context, int timer) {
        // Written as an int, the only type getInactivityTimer can read back.
        prefs(context).edit().putInt(INACTIVITY_TIMER, timer).apply();
    }

    public static boolean getAutoLogoutAfterLeavingApp(Context context) {
        return getBoolean(context, "AUTO_LOGOUT_AFTER_LEAVING_APP", false);
    }

    public static boolean getAutoLogoutWhenLockDevice(Context context) {
        return getBoolean(context, "AUTO_LOGOUT_WHEN_LOCK_DEVICE", false);
    }

    public static boolean isHexadecimalData(Context context) {
        return getBoolean(context, "hexadecimal_data", false);
    }

    public static boolean isMultipeBarcodes(Context context) {
        return getBoolean(context, "multiple_barcodes", false);
    }

    public static boolean expireDateEnable(Context context) {
        // Defaults to true, so expiry dates stay enabled until false is stored.
        return getBoolean(context, "expire_date_enable", true);
    }

    public static boolean isAllowApplyingAllQtyOfProductSetting(Context context) {
        // Defaults to true, so applying a product's whole quantity stays allowed until false is
        // stored.
        return getBoolean(context, "allow_applying_all_qty_of_product", true);
    }
}
