/*
 * Works out warehouse screen options for one user, server, database and picking zone by layering
 * three sources: an operation-type setting when one is loaded, then a SharedPreferences entry,
 * then a fixed default. The getInstance factories build a key prefix from the ErpService session
 * user id, the server URL from ErpPreference, the session database and the zone value, so one key
 * suffix holds separate values for each such combination. The single-flag getters check
 * globalSettings, taken once from the stored OperationTypeSetting by operation type id, before the
 * prefixed preference. The get...Settings methods instead read one feature section of
 * ErpPreference.getVentorSetting on every call and put the resolved values into a map, which they
 * wrap in a settings holder. Some results also depend on the package or owner tracking flags from
 * ErpPreference, the ErpService version checks, or the zone itself.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.scan.util.SettingsUtilKt;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Most state is fixed at construction, but getBoolean reads SharedPreferences on every call and
 * the bundle builders fetch OperationTypeSetting on every call, so later preference edits show up
 * without a new instance. Only globalSettings stays as it was when the object was built.
 */
public class WHTransferSettings {
    /**
     * Zone read only by isSuggestNextProduct for its default. Both zone-taking constructors store
     * the same zone here and in stockPickingZone, and the Context-only constructor leaves both
     * null.
     */
    protected StockPickingZone mZone;

    /**
     * Operation type id passed in by the warehouse/type path; it is used only during construction,
     * to choose globalSettings.
     */
    private ErpId typeId;
    /**
     * Operation-type overrides for this instance. This stays null when there is no type id or no
     * stored OperationTypeSetting, and it holds whatever getSettingById returned otherwise. The
     * getters treat a null field inside it as not configured and fall back to the local
     * preference.
     */
    private OperationTypeSetting.Settings globalSettings;

    /**
     * Key suffixes. getBoolean appends them to mPrefixKey to form the stored key, and the bundle
     * builders reuse the same strings as map keys. Changing a value therefore orphans preferences
     * already saved under the old key and also changes the key put into the settings maps.
     */
    public static final String ALLOW_CHANGE_DESTINATION = "allow_change_destination_key";
    public static final String CONFIRM_SOURCE_LOCATION_KEY = "confirm_source_location_key";
    public static final String CONFIRM_SOURCE_PACKAGE_KEY = "confirm_source_package_key";
    public static final String CHANGE_SOURCE_LOCATION_KEY = "change_source_location_key";
    public static final String SCAN_SOURCE_LOCATION_ONCE_KEY = "scan_source_location_once_key";
    public static final String REPLACE_DEST_LOCATION = "replace_dest_location";
    public static final String PACKAGE_BUTTON_KEY = "package_button_key";
    public static final String CREATE_PACKAGE_BUTTON_KEY = "create_package_button_key";
    public static final String OWNER_BUTTON_KEY = "owner_button_key";
    public static final String CONFIRM_PRODUCT_KEY = "confirm_product_key";
    public static final String CONFIRM_DESTINATION_LOCATION_KEY = "confirm_destination_location_key";
    public static final String ALLOW_VALIDATE_LESS = "allow_validate_less";
    public static final String ALLOW_MANUAL_EDITING = "allow_manual_editing";
    public static final String SUGGEST_NEXT_PRODUCT_KEY = "suggest_next_product_key";
    public static final String SUGGEST_NEXT_PRODUCT_CLUSTER_PICKING_KEY = "suggest_next_product_cluster_picking_key";
    public static final String ENABLE_OVER_FLOW_KEY = "enable_over_flow_key";
    public static final String ENABLE_SCAN_CACHE = "enable_scan_cache";
    public static final String ALLOW_MOVE_MORE = "allow_move_more";
    public static final String HOLD_DESTINATION_LOCATION_KEY = "hold_destination_location_key";
    public static final String SET_AUTO_VALIDATE = "set_auto_validate";
    public static final String MOVE_MULTIPLE_PRODUCTS_KEY = "move_multiple_products_key";
    public static final String HOLD_SOURCE_LOCATION_KEY = "hold_source_location_key";
    public static final String APPLY_SOURCE_LOCATION_KEY = "apply_source_location_key";
    public static final String APPLY_DEFAULT_LOTS = "apply_default_lots";
    public static final String AVAILABLE_COUNT_KEY = "available_count_key";

    public static final String USE_DEFAULT_PACKAGE_NAME = "use_default_package_name";
    public static final String PACK_ALL_ITEMS = "pack_all_items";
    public static final String CHECK_SHIPPING_INFORMATION = "check_shipping_information";
    public static final String CONFIRM_ITEMS_BEFORE_PACKING = "confirm_items_before_packing";
    /**
     * These two suffixes carry a class-name prefix inside the stored key. GROUP_LINES feeds only
     * the package management bundle, and GROUP_LINES_BATCH feeds the batch, cluster and wave
     * bundles.
     */
    public static final String GROUP_LINES = "WHTransferSettings.group_lines";
    public static final String GROUP_LINES_BATCH = "WHTransferSettings.group_lines_batch";
    public static final String VENTOR_ENTIRE_PACKAGE = "ventor_entire_package";
    public static final String SHOW_PRINT_ATTACHMENTS = "show_print_attachments_button";
    public static final String SHOW_PUT_IN_PACK = "show_put_in_pack_button";
    public static final String VALIDATE_PICKING_BATCH = "validate_picking_batch";
    public static final String QUALITY_CHECK_PER_PRODUCT_LINE = "quality_check_per_product_line";
    public static final String AUTOCOMPLETE_QTY = "autocomplete_qty";
    public static final String REQUIRE_SCAN_DEST_PACKAGE = "require_scan_dest_package";

    public static final String CONFIRM_LOT = "confirm_lot";
    public static final String BLIND_INVENTORY = "blind_inventory";
    public static final String SET_QTY_TO_ZERO = "set_qty_to_zero";

    public static final String SHOW_INVENTORY_LINE = "show_all_line";
    public static final String APPLY_ALL_LINES_AUTOMATICALLY = "apply_all_lines_automatically";
    public static final String HOLD_INVENTORY_LOCATION_KEY = "hold_inventory_location";
    public static final String AUTO_FILL_LOCATION_KEY = "auto_fill_inventory_location";
    public static final String LOT_FOR_LOCATION = "lot_for_location";
    public static final String START_INVENTORY_WITH_ONE = "start_inventory_with_one";
    public static final String PROHIBITION_ON_UPDATING_INVENTORY = "prohibition_on_updating_inventory";
    public static final String USE_SETTINGS_FROM_OPERATION_TYPE = "use_settings_from_operation_type";
    public static final String ADD_BOXES_BEFORE_CLUSTER = "add_boxes_before_cluster";
    public static final String MULTIPLE_BOXES_FOR_ONE_TRANSFER = "multiple_boxes_for_one_transfer";
    public static final String ENABLE_REUSABLE_PACKAGES_CLUSTER = "enable_reusable_packages_cluster";

    public static final String HIDE_APPLY_BUTTON = "hide_apply_button";
    public static final String FAST_COUNT = "fast_count";
    public static final String START_COUNT_FROM_ZERO = "start_count_from_zero";

    public static final String RECEIVE_LINE_AUTOMATICALLY = "receive_line_automatically";

    public static final String HIDE_PRODUCTS_QUANTITY = "hide_products_quantity";
    public static final String HIDE_QTY_TO_RECEIVE = "hide_qty_to_receive";
    public static final String FAST_PRINTING = "fast_printing";

    public static final String AUTOFILL_ITEM_QUANTITY = "autofill_item_quantity";

    public static final String OPEN_DETAILS_SCREEN_FIRST = "open_details_screen_first";

    /**
     * Zone checked by isAllowChangeOfDestination and isConfirmDestinationLocation. Both compare it
     * with equals, so a null zone simply fails those checks.
     */
    private StockPickingZone stockPickingZone;

    /**
     * The prefix is built first and needs a live ErpService session, because the user id and
     * database come from it. The four parts are joined as plain text with no separator, so user
     * id, URL, database and zone value abut directly in every stored key.
     */
    private WHTransferSettings(Context context, StockPickingZone zone, ErpId typeId) {
        this.stockPickingZone = zone;
        mPrefixKey = getUniquePrefixKeyForUser(context) + stockPickingZone.getValue();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mZone = zone;
        this.typeId = typeId;
        // OperationTypeSetting is read only once here. A setting stored later does not change
        // globalSettings on this instance, though the bundle builders will see it because they
        // read it again.
        OperationTypeSetting typeSetting = ErpPreference.getVentorSetting(context);

        // Both the id and a stored setting are needed. If either is missing, globalSettings stays
        // null and every single-flag getter falls through to local preferences.
        if (this.typeId != null && typeSetting != null) {
            this.globalSettings = typeSetting.getSettingById(this.typeId);
        }
    }

    /**
     * Used by the zone-only factory. It builds the same prefix, but typeId and globalSettings stay
     * null, so no operation-type override reaches the single-flag getters. The bundle builders
     * still consult OperationTypeSetting sections on their own.
     */
    private WHTransferSettings(Context context, StockPickingZone zone) {
        this.stockPickingZone = zone;
        mPrefixKey = getUniquePrefixKeyForUser(context) + stockPickingZone.getValue();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mZone = zone;
    }

    /**
     * The zone comes from whichever warehouse operation type matches. type must not be null here,
     * because getId is called on it as the second argument even though getTypeOfWarehouseZone
     * accepts a null type.
     */
    private WHTransferSettings(Context context, Warehouse warehouse, StockPickingType type) {
        this(context, getTypeOfWarehouseZone(warehouse, type), type.getId());
    }

    /**
     * The app's default preference store, shared by all instances. Isolation between users,
     * servers, databases and zones rests entirely on the prefix added to each key.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Set by the zone-taking constructors and never changed afterwards; getBoolean and the
     * getString calls put it in front of every key suffix.
     */
    private String mPrefixKey;

    /**
     * Sets only the preference store. mPrefixKey, both zone fields, typeId and globalSettings keep
     * their null defaults, so zone checks take their non-matching branches and no operation-type
     * override applies.
     */
    public WHTransferSettings(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The default applies only when nothing is stored under this exact prefixed key. A value saved
     * for the PICK zone is therefore invisible to an instance for the OUTPUT zone of the same
     * user.
     */
    private boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(mPrefixKey + key, defaultValue);
    }

    /**
     * Joins the session user id, server URL and database name into one string. getBoolean and the
     * getString calls never use this alone: the constructors append the zone value to it to form
     * mPrefixKey.
     */
    public static String getUniquePrefixKeyForUser(Context context) {
        return ErpService.getInstance().getSession().getUserId() +
                ErpPreference.getServerUrl(context) +
                ErpService.getInstance().getSession().getDb();
    }

    /**
     * Compares the type id with the warehouse's pick, output, internal, input and pack type ids in
     * that order, and the first match wins. An id set as both the pick and the output type
     * therefore yields PICK. A null warehouse, a null type or no match yields ALL.
     */
    public static StockPickingZone getTypeOfWarehouseZone(Warehouse warehouse, StockPickingType type) {
        if(warehouse == null || type == null) {
            return StockPickingZone.ALL;
        }
        // We need to check type on all warehouse types.
        ErpId id = type.getId();
        if (ValueHelper.eq(warehouse.getPickType(), id)) {
            return StockPickingZone.PICK;
        } else if (ValueHelper.eq(warehouse.getOutputType(), id)) {
            return StockPickingZone.OUTPUT;
        } else if (ValueHelper.eq(warehouse.getInternalType(), id)) {
            return StockPickingZone.INTERNAL;
        } else if (ValueHelper.eq(warehouse.getInputType(), id)) {
            return StockPickingZone.INPUT;
        } else if (ValueHelper.eq(warehouse.getPackType(), id)) {
            return StockPickingZone.PACK;
        }
        return StockPickingZone.ALL;
    }

    /**
     * Instances from this factory have no operation type, so globalSettings is null and each
     * single-flag getter reads only the prefixed preference.
     */
    public static WHTransferSettings getInstance(Context context, StockPickingZone zone) {
        return new WHTransferSettings(context, zone);
    }

    /**
     * Instances from this factory get the zone from the warehouse role of the type and
     * globalSettings from the stored entry for the type id, when such an entry exists.
     */
    public static WHTransferSettings getInstance(Context context, Warehouse warehouse, StockPickingType type) {
        return new WHTransferSettings(context, warehouse, type);
    }

    /**
     * Reads only the local preference, which defaults to true when nothing is stored.
     */
    public boolean isShowAvailableCount() {
        return getBoolean(AVAILABLE_COUNT_KEY, true);
    }

    /**
     * Reads only the local preference, default true. getPutawaySettings uses it as the fallback
     * for SET_AUTO_VALIDATE.
     */
    public boolean isAutoValidate() {
        return getBoolean(SET_AUTO_VALIDATE, true);
    }

    /**
     * A non-null operation-type value wins even when it is false: override false with local true
     * gives false. Only a missing override reaches the preference, whose default is false.
     */
    public boolean isApplyDefaultLots() {
        if (globalSettings != null) {
            if (globalSettings.getApplyDefaultLots() != null) {
                return globalSettings.getApplyDefaultLots();
            }
        }

        return getBoolean(APPLY_DEFAULT_LOTS, false);
    }

    /**
     * The cluster picking zone returns true before any override or preference is read. For other
     * zones the override comes first and then the preference, default true. For example, zone ALL
     * with override false gives false.
     */
    public boolean isAllowChangeOfDestination() {
        if (stockPickingZone != null) {
            if (stockPickingZone.equals(StockPickingZone.CLUSTER_PICKING)) {
                return true;
            }
        }

        if (globalSettings != null) {
            if (globalSettings.getChangeDestinationLocation() != null) {
                return globalSettings.getChangeDestinationLocation();
            }
        }

        return getBoolean(ALLOW_CHANGE_DESTINATION, true);
    }

    /**
     * Reads only the local preference. The package management bundle reads the same key directly
     * instead of calling this method.
     */
    public boolean isCheckShippingInformation() {
        return getBoolean(CHECK_SHIPPING_INFORMATION, false);
    }

    /**
     * The override field is getAutocompleteTheItemQuantityField. The local default is false.
     */
    public boolean isAutocompleteQty() {
        if (globalSettings != null) {
            if (globalSettings.getAutocompleteTheItemQuantityField() != null) {
                return globalSettings.getAutocompleteTheItemQuantityField();
            }
        }
        return getBoolean(AUTOCOMPLETE_QTY, false);
    }

    /**
     * The override comes from getApplyQuantityAutomatically, while the local value is stored under
     * RECEIVE_LINE_AUTOMATICALLY with default false.
     */
    public boolean isAutomaticallyReceiveLine() {
        if (globalSettings != null) {
            if (globalSettings.getApplyQuantityAutomatically() != null) {
                return globalSettings.getApplyQuantityAutomatically();
            }
        }

        return getBoolean(RECEIVE_LINE_AUTOMATICALLY, false);
    }

    /**
     * Override first, then the local preference with default false. The package management bundle
     * takes this key from its own section and does not call this method.
     */
    public boolean isConfirmSourcePackage() {
        if (globalSettings != null) {
            if (globalSettings.getConfirmSourcePackage() != null) {
                return globalSettings.getConfirmSourcePackage();
            }
        }

        return getBoolean(CONFIRM_SOURCE_PACKAGE_KEY, false);
    }

    public boolean isConfirmSourceLocation() {
        if (globalSettings != null) {
            if (globalSettings.getConfirmSourceLocation() != null) {
                return globalSettings.getConfirmSourceLocation();
            }
        }

        return getBoolean(CONFIRM_SOURCE_LOCATION_KEY, false);
    }

    /**
     * Override first, then the local preference with default false.
     */
    public boolean isChangeSourceLocation() {
        if (globalSettings != null) {
            if (globalSettings.getChangeSourceLocation() != null) {
                return globalSettings.getChangeSourceLocation();
            }
        }

        return getBoolean(CHANGE_SOURCE_LOCATION_KEY, false);
    }

    public boolean isScanSourceLocationOnce() {
        if (globalSettings != null) {
            if (globalSettings.getScanSourceLocationOnce() != null) {
                return globalSettings.getScanSourceLocationOnce();
            }
        }

        return getBoolean(SCAN_SOURCE_LOCATION_ONCE_KEY, false);
    }

    /**
     * The picking wave zone always gets false, even when the override or the preference says true.
     * getPickingWaveSettings builds its own value for this key and does not pass through this
     * guard.
     */
    public boolean isConfirmDestinationLocation() {
        if (StockPickingZone.PICKING_WAVE.equals(stockPickingZone)) {
            return false;
        }

        if (globalSettings != null) {
            if (globalSettings.getConfirmDestinationLocation() != null) {
                return globalSettings.getConfirmDestinationLocation();
            }
        }

        return getBoolean(CONFIRM_DESTINATION_LOCATION_KEY, false);
    }

    public boolean isConfirmProduct() {
        if (globalSettings != null) {
            if (globalSettings.getConfirmProduct() != null) {
                return globalSettings.getConfirmProduct();
            }
        }

        return getBoolean(CONFIRM_PRODUCT_KEY, false);
    }

    /**
     * The literal matches VENTOR_ENTIRE_PACKAGE, so this getter and the bundles read the same
     * stored preference.
     */
    public boolean isVentorEntirePackage() {
        if (globalSettings != null) {
            if (globalSettings.getVentorEntirePackage() != null) {
                return globalSettings.getVentorEntirePackage();
            }
        }

        return getBoolean("ventor_entire_package", false);
    }

    /**
     * Reads only the local preference, default true. The batch, cluster and wave bundles use the
     * same default when they read this key themselves.
     */
    public boolean isValidateInBatch() {
        return getBoolean(VALIDATE_PICKING_BATCH, true);
    }

    /**
     * Reads only the local preference, default false.
     */
    public boolean isScanCacheEnabled() {
        return getBoolean(ENABLE_SCAN_CACHE, false);
    }

    /**
     * The operation-type field that drives this flag is getTransferMoreItems. The local default is
     * false.
     */
    public boolean isEnableOverFlow() {
        if (globalSettings != null) {
            if (globalSettings.getTransferMoreItems() != null) {
                return globalSettings.getTransferMoreItems();
            }
        }

        return getBoolean(ENABLE_OVER_FLOW_KEY, false);
    }

    /**
     * With no override and nothing stored, the default depends on mZone: true for any non-null
     * zone other than INPUT, false for INPUT or a null zone. For example, a PICK instance with an
     * empty store gives true.
     */
    public boolean isSuggestNextProduct() {
        if (globalSettings != null) {
            if (globalSettings.getShowNextProduct() != null) {
                return globalSettings.getShowNextProduct();
            }
        }
        return getBoolean(SUGGEST_NEXT_PRODUCT_KEY, mZone != null && !mZone.equals(StockPickingZone.INPUT));
    }

    /**
     * Reads only the local preference. The cluster bundle computes its own value from the cluster
     * section.
     */
    public boolean isSuggestNextProductForCluster() {
        return getBoolean(SUGGEST_NEXT_PRODUCT_CLUSTER_PICKING_KEY, false);
    }

    public boolean isReusablePackagesForClusterEnabled() {
        return getBoolean(ENABLE_REUSABLE_PACKAGES_CLUSTER, false);
    }

    /**
     * Reads only the local preference, default true, and the package management bundle uses the
     * same default.
     */
    public boolean getUseDefaultPackageName() {
        return getBoolean(USE_DEFAULT_PACKAGE_NAME, true);
    }

    public boolean isAllowValidateLess() {
        return getBoolean(ALLOW_VALIDATE_LESS, true);
    }

    /**
     * Package tracking must be on in both paths. An override of true with tracking off gives
     * false. No override, tracking on and no stored value gives true, from the default.
     */
    public boolean isPackageEnable(Context context) {
        if (globalSettings != null) {
            if (globalSettings.getManagePackages() != null) {
                return globalSettings.getManagePackages() && ErpPreference.isTrackingPackage(context);
            }
        }
        return ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true);
    }

    /**
     * Gated by package tracking just like isPackageEnable, but the local default is false, so
     * creating packages is off until it is stored or overridden.
     */
    public boolean isAllowCreatingPackages(Context context) {
        if (globalSettings != null) {
            if (globalSettings.getAllowCreatingNewPackages() != null) {
                return globalSettings.getAllowCreatingNewPackages() && ErpPreference.isTrackingPackage(context);
            }
        }
        return ErpPreference.isTrackingPackage(context) && getBoolean(CREATE_PACKAGE_BUTTON_KEY, false);
    }

    /**
     * This and the next three getters read only local preferences. getInventoryAdjustmnetsSettings
     * uses them as fallbacks when ErpService does not report version 15 or later.
     */
    public boolean isShowProductLine() {
        return getBoolean(SHOW_INVENTORY_LINE, true);
    }

    public boolean isSetQtyToZero() {
        return getBoolean(SET_QTY_TO_ZERO, true);
    }

    public boolean isConfirmInventoryLot() {
        return getBoolean(CONFIRM_LOT, false);
    }

    public boolean isBlindInventory() {
        return getBoolean(BLIND_INVENTORY, false);
    }
    /**
     * Reads only the local preference. It serves as the hide-quantity fallback in the inventory,
     * adjustment, RFID and quick info bundles.
     */
    public boolean isHideProductQuantity(){
        return getBoolean(HIDE_PRODUCTS_QUANTITY, false);
    }
    /**
     * The literal matches FAST_PRINTING. Only getInfoSettings calls this, as its fallback.
     */
    public boolean isFastPrinting(){
        return getBoolean("fast_printing", false);
    }

    /**
     * Reads only the local preference, default false. The adjustment and RFID bundles use it as
     * their fallback.
     */
    public boolean isHideApplyButton() {
        return getBoolean(HIDE_APPLY_BUTTON, false);
    }

    public boolean isFastCount() {
        return getBoolean(FAST_COUNT, false);
    }

    /**
     * Reads only the local preference, default false. The adjustment bundle ORs it with
     * isHideProductQuantity.
     */
    public boolean isStartCountFromZero() {
        return getBoolean(START_COUNT_FROM_ZERO, false);
    }

    /**
     * Uses the same override-then-preference order through a nullable local. A missing
     * globalSettings or a null field leaves value null, and the preference with default true
     * decides.
     */
    public boolean isQualityCheckPerProductLine() {
    	Boolean value = null;
        if (globalSettings != null) {
            value = globalSettings.getQualityCheckPerProductLine();
        }
        return value != null ? value : getBoolean(QUALITY_CHECK_PER_PRODUCT_LINE, true);
    }

    /**
     * Reads only the local preference. It is the RFID bundle's fallback for automatic line
     * application.
     */
    public boolean isApplyAllLinesAutomatically() {
        return getBoolean(APPLY_ALL_LINES_AUTOMATICALLY, false);
    }

    /**
     * Reads only the local preference, default true. getBathOrClusterSettings reads the same key
     * with default false, so the two can disagree when nothing is stored.
     */
    public boolean isAddBoxesBeforeCluster() {
        return getBoolean(ADD_BOXES_BEFORE_CLUSTER, true);
    }

    public boolean isMultipleBoxesForOneTransfer() {
        return getBoolean(MULTIPLE_BOXES_FOR_ONE_TRANSFER, false);
    }

    /**
     * Owner tracking gates every path. When tracking is off, the outer if is skipped and the final
     * && returns false whatever is stored. When it is on, a non-null override decides, otherwise
     * the preference with default true.
     */
    public boolean isOwnerEnable(Context context) {
        if (ErpPreference.isTrackingOwner(context)) {
            if (globalSettings != null) {
                if (globalSettings.getManageProductOwner() != null) {
                    return globalSettings.getManageProductOwner() && ErpPreference.isTrackingOwner(context);
                }
            }
        }
        return ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true);
    }

    /**
     * Override from getShowPutInPackButton first, then the local preference with default true.
     */
    public boolean isShowPutInPackInToolbar() {
        if (globalSettings != null) {
            if (globalSettings.getShowPutInPackButton() != null) {
                return globalSettings.getShowPutInPackButton();
            }
        }

        return getBoolean(SHOW_PUT_IN_PACK, true);
    }

    /**
     * The override field is getHideQtyToReceive. The literal matches HIDE_QTY_TO_RECEIVE, so this
     * reads the same stored key.
     */
    public boolean isBlindReception() {
        if (globalSettings != null) {
            if (globalSettings.getHideQtyToReceive() != null) {
                return globalSettings.getHideQtyToReceive();
            }
        }

        return getBoolean("hide_qty_to_receive", false);
    }

    /**
     * Same nullable-local pattern as isQualityCheckPerProductLine, with default false.
     */
    public boolean openDetailsScreenFirst() {
        Boolean value = null;
        if (globalSettings != null) {
            value = globalSettings.getOpenDetailsScreenFirst();
        }
        return value != null ? value : getBoolean(OPEN_DETAILS_SCREEN_FIRST, false);
    }

    /**
     * Override from getShowPrintAttachmentButton first, then the local preference with default
     * true.
     */
    public boolean isShowPrintAttachmentsInToolbar() {
        if (globalSettings != null) {
            if (globalSettings.getShowPrintAttachmentButton() != null) {
                return globalSettings.getShowPrintAttachmentButton();
            }
        }

        return getBoolean(SHOW_PRINT_ATTACHMENTS, true);
    }

    /**
     * These keys hold string choices rather than flags, so they are read with getString instead of
     * getBoolean.
     */
    public static final String ASK_BACKORDER = "asr_backorder";
    public static final String ASK_SPLIT_OPERATION = "ask_split_operation";
    public static final String ASK_SAVE_INTERNAL_TRANSFER = "ask_save_internal_transfer";

    /**
     * Returns the stored text as is, with no check against a known set of choices, and defaults to
     * "ask". The batch, cluster and wave bundles call it as their fallback, so their order is
     * section value, then this override, then the local value.
     */
    public String askBackorder() {
        if (globalSettings != null) {
            if (globalSettings.getBehaviorOnBackOrderCreation() != null) {
                return globalSettings.getBehaviorOnBackOrderCreation();
            }
        }

        return mSharedPreferences.getString(mPrefixKey + ASK_BACKORDER, "ask");
    }

    /**
     * Same chain as askBackorder: override, then the prefixed string, then "ask".
     */
    public String askSplitOperation() {
        if (globalSettings != null) {
            if (globalSettings.getBehaviorOnSplitOperation() != null) {
                return globalSettings.getBehaviorOnSplitOperation();
            }
        }

        return mSharedPreferences.getString(mPrefixKey + ASK_SPLIT_OPERATION, "ask");
    }

    /**
     * SHOW_PRODUCT_INFORMATION is declared further down, which Java allows for a static constant
     * used in an instance method. The default is true.
     */
    public boolean showProductInformation() {
        if (globalSettings != null) {
            if (globalSettings.getShowProductInformation() != null) {
                return globalSettings.getShowProductInformation();
            }
        }

        return mSharedPreferences.getBoolean(mPrefixKey + SHOW_PRODUCT_INFORMATION, true);
    }

    public static final String SHOW_ONLY_LOTS_FROM_SOURCE_LOCATION = "show_only_lots_from_source_location";

    /**
     * Override first, then the local preference with default false.
     */
    public boolean isShowOnlyLotsFromSourceLocation() {
        if (globalSettings != null) {
            if (globalSettings.getShowOnlyLotsFromSourceLocation() != null) {
                return globalSettings.getShowOnlyLotsFromSourceLocation();
            }
        }

        return getBoolean(SHOW_ONLY_LOTS_FROM_SOURCE_LOCATION, false);
    }

    public static final String CHANGE_LOTS = "change_lots";

    /**
     * Same nullable-local pattern, with a local default of true.
     */
    public boolean isChangeLots() {
        Boolean value = null;
        if (globalSettings != null) {
            value = globalSettings.getChangeLots();
        }

        return value != null ? value : getBoolean(CHANGE_LOTS, true);
    }

    public static final String SHOW_PRODUCT_INFORMATION = "show_product_information";

    /**
     * Has no operation-type override. The default is the phrase "Ask me every time", not a keyword
     * like "ask". getInternalTransferSettings uses it only when no internal transfer section
     * exists.
     */
    public String askSaveInternalTransfer() {
        return mSharedPreferences.getString(mPrefixKey + ASK_SAVE_INTERNAL_TRANSFER, "Ask me every time");
    }


    /**
     * The override field is getScanDestinationPackage, and the local value lives under
     * REQUIRE_SCAN_DEST_PACKAGE with default false. The bundle builders use the same key for their
     * own fallback.
     */
    public boolean isConfirmDestinationPackage() {
        if (globalSettings != null) {
            if (globalSettings.getScanDestinationPackage() != null) {
                return globalSettings.getScanDestinationPackage();
            }
        }

        return mSharedPreferences.getBoolean(mPrefixKey + REQUIRE_SCAN_DEST_PACKAGE, false);
    }

    public static final String GROUPING_QUANTS = "grouping_quants";

    /**
     * Reads only the local preference, default true. It is the quick info bundle's fallback.
     */
    public boolean isGroupingQuants() {
        return getBoolean(GROUPING_QUANTS, true);
    }

    public static final String SHOW_SCRAP_BUTTON = "show_scrap_button";

    /**
     * Returns false unless ErpService reports version 15 or later, whatever is stored. When the
     * version check passes, the stored value decides, with default false.
     */
    public boolean isShowScrapButton() {
        return ErpService.getInstance().isV15AndHigher() && getBoolean(SHOW_SCRAP_BUTTON, false);
    }

    public static final String SHOW_RELOCATE_BUTTON = "show_relocate_button";

    /**
     * Returns false unless ErpService.isV17 is true. Otherwise the stored value decides, with
     * default true.
     */
    public boolean isShowRelocateButton() {
        return ErpService.getInstance().isV17() && getBoolean(SHOW_RELOCATE_BUTTON, true);
    }

    public static final String PO_SO_SHOW_QTY_DIALOG = "po_so_show_qty_dialog";

    /**
     * Reads only the local preference, default false. The sales and purchase order bundles share
     * this key, so without their sections they get the same value.
     */
    public boolean isShowQtyDialogFirst() {
        return getBoolean(PO_SO_SHOW_QTY_DIALOG, false);
    }

    public static final String ALLOW_MOVE_UNAVAILABLE_QUANTITY = "move_reserved_quantities";

    /**
     * Override first, then the local preference with default false.
     */
    public boolean isAllowMoveUnavailableQuantity() {
        if (globalSettings != null) {
            if (globalSettings.getAllowMoveUnavailableQuantity() != null) {
                return globalSettings.getAllowMoveUnavailableQuantity();
            }
        }

        return getBoolean(ALLOW_MOVE_UNAVAILABLE_QUANTITY, false);
    }

    public static final String BLIND_ORDER_RECHECK = "blind_order_recheck";

    /**
     * Reads only the local preference, default false. It is the order recheck bundle's fallback.
     */
    public boolean isBlindOrderRecheck() {
        return getBoolean(BLIND_ORDER_RECHECK, false);
    }

    public static final String DEFAULT_BATCH_MENU = "WHTransferSettings.default_batch_menu";

    /**
     * Returns a string choice: the override, then the prefixed stored string, then "batch".
     */
    public String getDefaultBatchMenu() {
        if (globalSettings != null) {
            if (globalSettings.getDefaultBatchMenu() != null) {
                return globalSettings.getDefaultBatchMenu();
            }
        }

        return mSharedPreferences.getString(mPrefixKey + DEFAULT_BATCH_MENU, "batch");
    }

    /**
     * Reads OperationTypeSetting afresh rather than globalSettings, so the result ignores this
     * instance's operation type; only the local fallback depends on the prefix. The sales orders
     * value is stored as isShowQtyDialogFirstSO returns it.
     */
    public SaleOrderSettings getSaleOrderSettings(Context context) {
        Map<String, Boolean> settings = new HashMap<>();

        OperationTypeSetting setting = ErpPreference.getVentorSetting(context);

        if (setting != null) {
            if (setting.getSalesOrders() != null) {
                settings.put(PO_SO_SHOW_QTY_DIALOG, setting.getSalesOrders().isShowQtyDialogFirstSO());
            } else {
                settings.put(PO_SO_SHOW_QTY_DIALOG, isShowQtyDialogFirst());
            }
        } else {
            settings.put(PO_SO_SHOW_QTY_DIALOG, isShowQtyDialogFirst());
        }

        return new SaleOrderSettings(settings);
    }

    /**
     * Mirrors getSaleOrderSettings for the purchase orders section and shares the same key and
     * local fallback.
     */
    public PurchaseOrderSettings getPurchaseOrderSettings(Context context) {
        Map<String, Boolean> settings = new HashMap<>();

        OperationTypeSetting setting = ErpPreference.getVentorSetting(context);

        if (setting != null) {
            if (setting.getPurchaseOrders() != null) {
                settings.put(PO_SO_SHOW_QTY_DIALOG, setting.getPurchaseOrders().isShowQtyDialogFirstPO());
            } else {
                settings.put(PO_SO_SHOW_QTY_DIALOG, isShowQtyDialogFirst());
            }
        } else {
            settings.put(PO_SO_SHOW_QTY_DIALOG, isShowQtyDialogFirst());
        }

        return new PurchaseOrderSettings(settings);
    }

    /**
     * The override field is getScanDestinationLocationOnce, and the local value lives under
     * REPLACE_DEST_LOCATION with default false.
     */
    public boolean isScanDestinationOnce() {
        if (globalSettings != null) {
            if (globalSettings.getScanDestinationLocationOnce() != null) {
                return globalSettings.getScanDestinationLocationOnce();
            }
        }

        return getBoolean(REPLACE_DEST_LOCATION, false);
    }

    /**
     * When the instant inventory section exists, its values are copied as returned, without the
     * package and owner tracking checks the local path applies. Only hide-quantity falls back
     * field by field. Without the section, or without any stored setting, every key comes from
     * local preferences.
     */
    @SuppressWarnings("unchecked")
    public InventorySettings getInventorySettings(Context context) {
        Map<String, Boolean> settings = new HashMap<>();
        OperationTypeSetting setting = ErpPreference.getVentorSetting(context);

        if (setting != null) {
            if (setting.getInstantInventorySettings() != null) {
                OperationTypeSetting.InstantInventory inventory = setting.getInstantInventorySettings();

                settings.put(HOLD_INVENTORY_LOCATION_KEY, inventory.getHoldInventoryLocation());
                settings.put(AUTO_FILL_LOCATION_KEY, inventory.getAutoFillInventoryLocation());
                settings.put(PACKAGE_BUTTON_KEY, inventory.getManagePackages());
                settings.put(CREATE_PACKAGE_BUTTON_KEY, inventory.getAllowCreatingNewPackages());
                settings.put(OWNER_BUTTON_KEY, inventory.getManageProductOwner());
                settings.put(LOT_FOR_LOCATION, inventory.getLotForLocation());
                settings.put(START_INVENTORY_WITH_ONE, inventory.getStartInventoryWithOne());
                settings.put(PROHIBITION_ON_UPDATING_INVENTORY, inventory.getProhibitionOnUpdatingInventory());


                // This is the only key in this section with a per-field fallback. A null section
                // value here still yields the local hide-quantity flag.
                if (inventory.getHideProductsQuantity() != null) {
                    settings.put(HIDE_PRODUCTS_QUANTITY, inventory.getHideProductsQuantity());
                } else {
                    settings.put(HIDE_PRODUCTS_QUANTITY, isHideProductQuantity());
                }
            } else {
                // This branch and the no-setting branch below are copies of each other. Editing
                // only one makes the result depend on whether any OperationTypeSetting is stored.
                settings.put(HOLD_INVENTORY_LOCATION_KEY, getBoolean(HOLD_INVENTORY_LOCATION_KEY, false));
                settings.put(AUTO_FILL_LOCATION_KEY, getBoolean(AUTO_FILL_LOCATION_KEY, false));
                // Package flags need tracking too. Tracking on with nothing stored gives true for
                // PACKAGE_BUTTON_KEY and false for CREATE_PACKAGE_BUTTON_KEY. Tracking off gives
                // false for both.
                settings.put(PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
                settings.put(CREATE_PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(CREATE_PACKAGE_BUTTON_KEY, false));
                settings.put(OWNER_BUTTON_KEY, ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true));
                settings.put(LOT_FOR_LOCATION, getBoolean(LOT_FOR_LOCATION, false));
                settings.put(START_INVENTORY_WITH_ONE, getBoolean(START_INVENTORY_WITH_ONE, false));
                settings.put(PROHIBITION_ON_UPDATING_INVENTORY, getBoolean(PROHIBITION_ON_UPDATING_INVENTORY, false));
                settings.put(HIDE_PRODUCTS_QUANTITY, isHideProductQuantity());
            }
        } else {
            settings.put(HOLD_INVENTORY_LOCATION_KEY, getBoolean(HOLD_INVENTORY_LOCATION_KEY, false));
            settings.put(AUTO_FILL_LOCATION_KEY, getBoolean(AUTO_FILL_LOCATION_KEY, false));
            settings.put(PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
            settings.put(CREATE_PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(CREATE_PACKAGE_BUTTON_KEY, false));
            settings.put(OWNER_BUTTON_KEY, ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true));
            settings.put(LOT_FOR_LOCATION, getBoolean(LOT_FOR_LOCATION, false));
            settings.put(START_INVENTORY_WITH_ONE, getBoolean(START_INVENTORY_WITH_ONE, false));
            settings.put(PROHIBITION_ON_UPDATING_INVENTORY, getBoolean(PROHIBITION_ON_UPDATING_INVENTORY, false));
            settings.put(HIDE_PRODUCTS_QUANTITY, isHideProductQuantity());
        }

        return new InventorySettings(settings, context);
    }

    /**
     * The map holds Object because ASK_SAVE_INTERNAL_TRANSFER carries a String beside the
     * booleans. Section values are copied with no per-field fallback. LOT_FOR_LOCATION has local
     * default true here, while the inventory bundle reads the same prefixed key with default
     * false.
     */
    @SuppressWarnings("unchecked")
    public InternalTransferSettings getInternalTransferSettings(Context context) {
        Map<String, Object> settings = new HashMap<>();
        OperationTypeSetting setting = ErpPreference.getVentorSetting(context);

        if (setting != null) {
            if (setting.getInternalTransfersSettings() != null) {
                OperationTypeSetting.InternalTransfers transfers = setting.getInternalTransfersSettings();

                settings.put(MOVE_MULTIPLE_PRODUCTS_KEY, transfers.getMoveMultipleProducts());
                settings.put(HOLD_SOURCE_LOCATION_KEY, transfers.getHoldSourceLocation());
                settings.put(HOLD_DESTINATION_LOCATION_KEY, transfers.getHoldDestinationLocation());
                settings.put(APPLY_SOURCE_LOCATION_KEY, transfers.getApplySourceLocation());
                settings.put(ALLOW_MOVE_MORE, transfers.getAllowMoveMore());
                settings.put(LOT_FOR_LOCATION, transfers.getLotForLocation());
                settings.put(OWNER_BUTTON_KEY, transfers.getManageProductOwner());
                settings.put(PACKAGE_BUTTON_KEY, transfers.getManagePackages());
                // The string choice comes from getSaveTransferAfterExit. It is copied as returned,
                // like the flags around it.
                settings.put(ASK_SAVE_INTERNAL_TRANSFER, transfers.getSaveTransferAfterExit());
                settings.put(CREATE_PACKAGE_BUTTON_KEY, transfers.getAllowCreatingNewPackages());
                settings.put(AUTOFILL_ITEM_QUANTITY, transfers.getAutofillItemQuantity());
            } else {
                // This local branch and the one below are copies. Both apply tracking to the owner
                // and package keys and take the string from askSaveInternalTransfer.
                settings.put(MOVE_MULTIPLE_PRODUCTS_KEY, getBoolean(MOVE_MULTIPLE_PRODUCTS_KEY, false));
                settings.put(HOLD_SOURCE_LOCATION_KEY, getBoolean(HOLD_SOURCE_LOCATION_KEY, false));
                settings.put(HOLD_DESTINATION_LOCATION_KEY, getBoolean(HOLD_DESTINATION_LOCATION_KEY, false));
                settings.put(APPLY_SOURCE_LOCATION_KEY, getBoolean(APPLY_SOURCE_LOCATION_KEY, false));
                settings.put(ALLOW_MOVE_MORE, getBoolean(ALLOW_MOVE_MORE, false));
                settings.put(LOT_FOR_LOCATION, getBoolean(LOT_FOR_LOCATION, true));
                settings.put(OWNER_BUTTON_KEY, ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true));
                settings.put(PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
                settings.put(CREATE_PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(CREATE_PACKAGE_BUTTON_KEY, false));
                settings.put(ASK_SAVE_INTERNAL_TRANSFER, askSaveInternalTransfer());
                settings.put(AUTOFILL_ITEM_QUANTITY, getBoolean(AUTOFILL_ITEM_QUANTITY, false));
            }
        } else {
            settings.put(MOVE_MULTIPLE_PRODUCTS_KEY, getBoolean(MOVE_MULTIPLE_PRODUCTS_KEY, false));
            settings.put(HOLD_SOURCE_LOCATION_KEY, getBoolean(HOLD_SOURCE_LOCATION_KEY, false));
            settings.put(HOLD_DESTINATION_LOCATION_KEY, getBoolean(HOLD_DESTINATION_LOCATION_KEY, false));
            settings.put(APPLY_SOURCE_LOCATION_KEY, getBoolean(APPLY_SOURCE_LOCATION_KEY, false));
            settings.put(ALLOW_MOVE_MORE, getBoolean(ALLOW_MOVE_MORE, false));
            settings.put(LOT_FOR_LOCATION, getBoolean(LOT_FOR_LOCATION, true));
            settings.put(OWNER_BUTTON_KEY, ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true));
            settings.put(PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
            settings.put(CREATE_PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(CREATE_PACKAGE_BUTTON_KEY, false));
            settings.put(ASK_SAVE_INTERNAL_TRANSFER, askSaveInternalTransfer());
            settings.put(AUTOFILL_ITEM_QUANTITY, getBoolean(AUTOFILL_ITEM_QUANTITY, false));
        }

        return new InternalTransferSettings(settings, context);
    }

    /**
     * The ErpService version decides which four keys the map holds. Version 15 or later gets
     * HIDE_PRODUCTS_QUANTITY, HIDE_APPLY_BUTTON, START_COUNT_FROM_ZERO and FAST_COUNT. Older
     * versions get BLIND_INVENTORY, CONFIRM_LOT, SET_QTY_TO_ZERO and SHOW_INVENTORY_LINE. The
     * other group's keys are absent, not false.
     */
    public InventoryAdjustmnetsSettings getInventoryAdjustmnetsSettings(Context context) {
        Map<String, Boolean> settings = new HashMap<>();
        OperationTypeSetting setting = ErpPreference.getVentorSetting(context);

        if (ErpService.getInstance().isV15AndHigher()) {
            if (setting != null) {
                if (setting.getInventoryAdjustmentsSettings() != null) {
                    OperationTypeSetting.InventoryAdjustments adjustments = setting.getInventoryAdjustmentsSettings();

                    settings.put(HIDE_PRODUCTS_QUANTITY, adjustments.getHideProductsQuantity());
                    settings.put(HIDE_APPLY_BUTTON, adjustments.getHideApplyButton());
                    // This value is computed by SettingsUtilKt.isStartFromZero from the whole
                    // adjustments section rather than copied from one field.
                    settings.put(START_COUNT_FROM_ZERO, SettingsUtilKt.isStartFromZero(adjustments));
                    settings.put(FAST_COUNT, adjustments.getFastCount());
                } else {
                    settings.put(HIDE_PRODUCTS_QUANTITY, isHideProductQuantity());
                    settings.put(HIDE_APPLY_BUTTON, isHideApplyButton());
                    // Hiding quantities forces start-from-zero on. Hide true with start false
                    // gives true, and only both false gives false.
                    settings.put(START_COUNT_FROM_ZERO, isHideProductQuantity() || isStartCountFromZero());
                    settings.put(FAST_COUNT, isFastCount());
                }
            } else {
                settings.put(HIDE_PRODUCTS_QUANTITY, isHideProductQuantity());
                settings.put(HIDE_APPLY_BUTTON, isHideApplyButton());
                settings.put(START_COUNT_FROM_ZERO, isHideProductQuantity() || isStartCountFromZero());
                settings.put(FAST_COUNT, isFastCount());
            }
        } else {
            if (setting != null) {
                if (setting.getInventoryAdjustmentsSettings() != null) {
                    OperationTypeSetting.InventoryAdjustments adjustments = setting.getInventoryAdjustmentsSettings();

                    // On older versions, section values are copied as returned, with no per-field
                    // fallback.
                    settings.put(BLIND_INVENTORY, adjustments.getBlindInventory());
                    settings.put(CONFIRM_LOT, adjustments.getConfirmLot());
                    settings.put(SET_QTY_TO_ZERO, adjustments.getSetQtyToZero());
                    settings.put(SHOW_INVENTORY_LINE, adjustments.getShowAllLine());
                } else {
                    settings.put(BLIND_INVENTORY, isBlindInventory());
                    settings.put(CONFIRM_LOT, isConfirmInventoryLot());
                    settings.put(SET_QTY_TO_ZERO, isSetQtyToZero());
                    settings.put(SHOW_INVENTORY_LINE, isShowProductLine());
                }
            } else {
                settings.put(BLIND_INVENTORY, isBlindInventory());
                settings.put(CONFIRM_LOT, isConfirmInventoryLot());
                settings.put(SET_QTY_TO_ZERO, isSetQtyToZero());
                settings.put(SHOW_INVENTORY_LINE, isShowProductLine());
            }
        }

        return new InventoryAdjustmnetsSettings(settings);
    }

    /**
     * Each of the three keys falls back on its own. For example, an RFID section with only
     * hideApplyButton set takes that value and reads the hide-quantity and apply-all flags from
     * local preferences.
     */
    public RFIDInventoryAdjustmentsSettings getRfidInventoryAdjustmentsSettings(Context context) {
        Map<String, Boolean> settings = new HashMap<>();
        OperationTypeSetting setting = ErpPreference.getVentorSetting(context);

        if (setting != null) {
            if (setting.getRfid() != null) {
                OperationTypeSetting.RFID rfid = setting.getRfid();
                if (rfid.getHideProductsQuantity() != null) {
                    settings.put(HIDE_PRODUCTS_QUANTITY, rfid.getHideProductsQuantity());
                } else {
                    settings.put(HIDE_PRODUCTS_QUANTITY, isHideProductQuantity());
                }

                if (rfid.getHideApplyButton() != null) {
                    settings.put(HIDE_APPLY_BUTTON, rfid.getHideApplyButton());
                } else {
                    settings.put(HIDE_APPLY_BUTTON, isHideApplyButton());
                }

                if (rfid.getApplyAllLinesAutomatically() != null) {
                    settings.put(APPLY_ALL_LINES_AUTOMATICALLY, rfid.getApplyAllLinesAutomatically());
                } else {
                    settings.put(APPLY_ALL_LINES_AUTOMATICALLY, isApplyAllLinesAutomatically());
                }
            } else {
                settings.put(HIDE_PRODUCTS_QUANTITY, isHideProductQuantity());
                settings.put(HIDE_APPLY_BUTTON, isHideApplyButton());
                settings.put(APPLY_ALL_LINES_AUTOMATICALLY, isApplyAllLinesAutomatically());
            }
        } else {
            settings.put(HIDE_PRODUCTS_QUANTITY, isHideProductQuantity());
            settings.put(HIDE_APPLY_BUTTON, isHideApplyButton());
            settings.put(APPLY_ALL_LINES_AUTOMATICALLY, isApplyAllLinesAutomatically());
        }

        return new RFIDInventoryAdjustmentsSettings(settings);
    }

    /**
     * Grouping and scrap values come straight from the quick info section when it exists, so the
     * version 15 check in isShowScrapButton applies only on the local path. Hide-quantity, fast
     * printing and relocate fall back field by field.
     */
    public InfoSettings getInfoSettings(Context context) {
        Map<String, Boolean> settings = new HashMap<>();

        OperationTypeSetting setting = ErpPreference.getVentorSetting(context);

        if (setting != null) {
            if (setting.getQuickInfoSettings() != null) {
                OperationTypeSetting.QuickInfo quickInfo = setting.getQuickInfoSettings();

                settings.put(GROUPING_QUANTS, quickInfo.getGroupingQuants());
                settings.put(SHOW_SCRAP_BUTTON, quickInfo.getShowScrapButton());

                if (quickInfo.getHideProductsQuantity() != null) {
                    settings.put(HIDE_PRODUCTS_QUANTITY, quickInfo.getHideProductsQuantity());
                } else {
                    settings.put(HIDE_PRODUCTS_QUANTITY, isHideProductQuantity());
                }

                if (quickInfo.getFastPrinting() != null) {
                    // The literal matches FAST_PRINTING, the same key isFastPrinting reads.
                    settings.put("fast_printing", quickInfo.getFastPrinting());
                } else {
                    settings.put("fast_printing", isFastPrinting());
                }

                if (quickInfo.getShowRelocateButton() != null) {
                    settings.put(SHOW_RELOCATE_BUTTON, quickInfo.getShowRelocateButton());
                } else {
                    // The local fallback still carries the isV17 check from isShowRelocateButton.
                    settings.put(SHOW_RELOCATE_BUTTON, isShowRelocateButton());
                }
            } else {
                settings.put(GROUPING_QUANTS, isGroupingQuants());
                settings.put(SHOW_SCRAP_BUTTON, isShowScrapButton());
                settings.put(HIDE_PRODUCTS_QUANTITY, isHideProductQuantity());
                settings.put("fast_printing", isFastPrinting());
                settings.put(SHOW_RELOCATE_BUTTON, isShowRelocateButton());
            }
        } else {
            settings.put(GROUPING_QUANTS, isGroupingQuants());
            settings.put(SHOW_SCRAP_BUTTON, isShowScrapButton());
            settings.put(HIDE_PRODUCTS_QUANTITY, isHideProductQuantity());
            settings.put("fast_printing", isFastPrinting());
            settings.put(SHOW_RELOCATE_BUTTON, isShowRelocateButton());
        }

        return new InfoSettings(settings);
    }

    /**
     * When the putaway section exists, both values are copied as returned. On the local path, the
     * package flag also needs package tracking.
     */
    public PutawaySettings getPutawaySettings(Context context) {
        Map<String, Boolean> settings = new HashMap<>();

        OperationTypeSetting setting = ErpPreference.getVentorSetting(context);

        if (setting != null) {
            if (setting.getPutawaySettings() != null) {
                OperationTypeSetting.Putaway putaway = setting.getPutawaySettings();

                settings.put(PACKAGE_BUTTON_KEY, putaway.getManagePackages());
                settings.put(SET_AUTO_VALIDATE, putaway.getSetAutoValidate());
            } else {
                settings.put(PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
                settings.put(SET_AUTO_VALIDATE, isAutoValidate());
            }
        } else {
            settings.put(PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
            settings.put(SET_AUTO_VALIDATE, isAutoValidate());
        }

        return new PutawaySettings(settings);
    }

    /**
     * GROUP_LINES is put only when isV17AndHigher and CONFIRM_SOURCE_PACKAGE_KEY only when
     * isV16AndHigher, so on older versions those keys are missing from the map. Section values are
     * copied as is, except GROUP_LINES, which falls back field by field to a default of true.
     */
    public PackageManagementSettings getPackageManagementSettings(Context context) {
        Map<String, Boolean> settings = new HashMap<>();

        OperationTypeSetting setting = ErpPreference.getVentorSetting(context);

        if (setting != null) {
            if (setting.getPackageManagementSettings() != null) {
                OperationTypeSetting.PackageManagement management = setting.getPackageManagementSettings();

                settings.put(ENABLE_OVER_FLOW_KEY, management.getEnableOverFlow());
                settings.put(ALLOW_VALIDATE_LESS, management.getAllowValidateLess());
                settings.put(ALLOW_MANUAL_EDITING, management.getAllowManualEditing());
                settings.put(USE_DEFAULT_PACKAGE_NAME, management.getUseDefaultPackageName());
                settings.put(PACK_ALL_ITEMS, management.getPackAllItems());
                settings.put(CHECK_SHIPPING_INFORMATION, management.getCheckShippingInformation());
                settings.put(CONFIRM_ITEMS_BEFORE_PACKING, management.getConfirmItemsBeforePacking());

                if (ErpService.getInstance().isV17AndHigher()) {
                    settings.put(GROUP_LINES, management.getGroupLines() != null ? management.getGroupLines() : getBoolean(GROUP_LINES, true));
                }
                if (ErpService.getInstance().isV16AndHigher()) {
                    // Taken from the package management section, not from globalSettings, so
                    // isConfirmSourcePackage can return a different value for the same key.
                    settings.put(CONFIRM_SOURCE_PACKAGE_KEY, management.getConfirmSourcePackage());
                }
            } else {
                // Local defaults here: validate-less, manual editing and default package name
                // start true, and the other four start false.
                settings.put(ENABLE_OVER_FLOW_KEY, getBoolean(ENABLE_OVER_FLOW_KEY, false));
                settings.put(ALLOW_VALIDATE_LESS, getBoolean(ALLOW_VALIDATE_LESS, true));
                settings.put(ALLOW_MANUAL_EDITING, getBoolean(ALLOW_MANUAL_EDITING, true));
                settings.put(USE_DEFAULT_PACKAGE_NAME, getBoolean(USE_DEFAULT_PACKAGE_NAME, true));
                settings.put(PACK_ALL_ITEMS, getBoolean(PACK_ALL_ITEMS, false));
                settings.put(CHECK_SHIPPING_INFORMATION, getBoolean(CHECK_SHIPPING_INFORMATION, false));
                settings.put(CONFIRM_ITEMS_BEFORE_PACKING, getBoolean(CONFIRM_ITEMS_BEFORE_PACKING, false));

                if (ErpService.getInstance().isV17AndHigher()) {
                    settings.put(GROUP_LINES, getBoolean(GROUP_LINES, true));
                }
                if (ErpService.getInstance().isV16AndHigher()) {
                    settings.put(CONFIRM_SOURCE_PACKAGE_KEY, getBoolean(CONFIRM_SOURCE_PACKAGE_KEY, false));
                }
            }
        } else {
            settings.put(ENABLE_OVER_FLOW_KEY, getBoolean(ENABLE_OVER_FLOW_KEY, false));
            settings.put(ALLOW_VALIDATE_LESS, getBoolean(ALLOW_VALIDATE_LESS, true));
            settings.put(ALLOW_MANUAL_EDITING, getBoolean(ALLOW_MANUAL_EDITING, true));
            settings.put(USE_DEFAULT_PACKAGE_NAME, getBoolean(USE_DEFAULT_PACKAGE_NAME, true));
            settings.put(PACK_ALL_ITEMS, getBoolean(PACK_ALL_ITEMS, false));
            settings.put(CHECK_SHIPPING_INFORMATION, getBoolean(CHECK_SHIPPING_INFORMATION, false));
            settings.put(CONFIRM_ITEMS_BEFORE_PACKING, getBoolean(CONFIRM_ITEMS_BEFORE_PACKING, false));

            if (ErpService.getInstance().isV17AndHigher()) {
                settings.put(GROUP_LINES, getBoolean(GROUP_LINES, true));
            }
            if (ErpService.getInstance().isV16AndHigher()) {
                settings.put(CONFIRM_SOURCE_PACKAGE_KEY, getBoolean(CONFIRM_SOURCE_PACKAGE_KEY, false));
            }
        }

        return new PackageManagementSettings(settings);
    }

    /**
     * The shared builder runs with isCluster false, and its map is copied into a fresh HashMap
     * before being wrapped. The result has no cluster-only keys.
     */
    public BatchPickingSettings getBatchPickingSettings(Context context) {

        Map<String, Object> resultTmp = getBathOrClusterSettings(context, false);
        Map<String, Object> result = new HashMap<>(resultTmp);

        return new BatchPickingSettings(context, result);
    }

    /**
     * Same builder with isCluster true, so the map also holds the four cluster-only keys added at
     * the end of the builder.
     */
    public ClusterPickingSettings getClusterPickingSettings(Context context) {
        Map<String, Object> resultTmp = getBathOrClusterSettings(context, true);
        Map<String, Object> result = new HashMap<>(resultTmp);

        return new ClusterPickingSettings(context, result);
    }

    /**
     * A wave section value wins only when both the section and that field are non-null. Because &&
     * binds tighter than ?:, each condition covers both null checks before choosing. The wave
     * section fills the same 27 keys, with the same local defaults, as the batch builder and
     * returns the same holder type.
     */
    public BatchPickingSettings getPickingWaveSettings(Context context) {
        Map<String, Object> settings = new HashMap<>();
        OperationTypeSetting setting = ErpPreference.getVentorSetting(context);

        // Without a stored setting, picking is null and every key below takes its local fallback.
        OperationTypeSetting.WavePicking picking = setting != null ? setting.getPickingWaveSettings() : null;

        settings.put(APPLY_DEFAULT_LOTS, picking != null &&
                picking.getApplyDefaultLots() != null ? picking.getApplyDefaultLots() : getBoolean(
                APPLY_DEFAULT_LOTS, false));
        settings.put(RECEIVE_LINE_AUTOMATICALLY, picking != null &&
                picking.getApplyQuantityAutomatically() != null ? picking.getApplyQuantityAutomatically() : getBoolean(
                RECEIVE_LINE_AUTOMATICALLY, false));
        settings.put(AUTOCOMPLETE_QTY, picking != null &&
                picking.getAutocompleteTheItemQuantityField() != null ? picking.getAutocompleteTheItemQuantityField() : getBoolean(AUTOCOMPLETE_QTY,false));
        // String keys: if the wave section has no value, askBackorder and askSplitOperation still
        // try the operation-type override before the local string.
        settings.put(ASK_BACKORDER, picking != null &&
                picking.getBehaviorOnBackOrderCreation() != null ? picking.getBehaviorOnBackOrderCreation() : askBackorder());
        settings.put(ASK_SPLIT_OPERATION, picking != null &&
                picking.getBehaviorOnSplitOperation() != null ? picking.getBehaviorOnSplitOperation() : askSplitOperation());
        settings.put(SHOW_PRODUCT_INFORMATION, picking != null &&
                picking.getShowProductInformation() != null ? picking.getShowProductInformation() : showProductInformation());
        // The local default is false here, unlike isAllowChangeOfDestination's true, and no zone
        // check applies.
        settings.put(ALLOW_CHANGE_DESTINATION, picking != null &&
                picking.getChangeDestinationLocation() != null ? picking.getChangeDestinationLocation() : getBoolean(ALLOW_CHANGE_DESTINATION, false));
        settings.put(CHANGE_SOURCE_LOCATION_KEY, picking != null &&
                picking.getChangeSourceLocation() != null ? picking.getChangeSourceLocation() : getBoolean(CHANGE_SOURCE_LOCATION_KEY, false));
        settings.put(SCAN_SOURCE_LOCATION_ONCE_KEY, picking != null &&
                picking.getScanSourceLocationOnce() != null ? picking.getScanSourceLocationOnce() : getBoolean(SCAN_SOURCE_LOCATION_ONCE_KEY, false));
        settings.put(CONFIRM_DESTINATION_LOCATION_KEY, picking != null &&
                picking.getConfirmDestinationLocation() != null ? picking.getConfirmDestinationLocation() : getBoolean(CONFIRM_DESTINATION_LOCATION_KEY, false));
        settings.put(CONFIRM_PRODUCT_KEY, picking != null &&
                picking.getConfirmProduct() != null ? picking.getConfirmProduct() : getBoolean(CONFIRM_PRODUCT_KEY, false));
        settings.put(CONFIRM_SOURCE_LOCATION_KEY, picking != null &&
                picking.getConfirmSourceLocation() != null ? picking.getConfirmSourceLocation() : getBoolean(CONFIRM_SOURCE_LOCATION_KEY, false));
        settings.put(CONFIRM_SOURCE_PACKAGE_KEY, picking != null &&
                picking.getConfirmSourcePackage() != null ? picking.getConfirmSourcePackage() : getBoolean(CONFIRM_SOURCE_PACKAGE_KEY, false));
        // A section value is used without the package tracking check. Only the local path requires
        // tracking to be on.
        settings.put(PACKAGE_BUTTON_KEY, picking != null &&
                picking.getManagePackages() != null ? picking.getManagePackages() : ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
        settings.put(CREATE_PACKAGE_BUTTON_KEY, picking != null &&
                picking.getAllowCreatingNewPackages() != null ? picking.getAllowCreatingNewPackages() : ErpPreference.isTrackingPackage(context) && getBoolean(CREATE_PACKAGE_BUTTON_KEY, false));
        settings.put(OWNER_BUTTON_KEY, picking != null &&
                picking.getManageProductOwner() != null ? picking.getManageProductOwner() : ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true));
        settings.put(REQUIRE_SCAN_DEST_PACKAGE, picking != null &&
                picking.getScanDestinationPackage() != null ? picking.getScanDestinationPackage() : getBoolean(REQUIRE_SCAN_DEST_PACKAGE, false));
        settings.put(SUGGEST_NEXT_PRODUCT_KEY, picking != null &&
                picking.getShowNextProduct() != null ? picking.getShowNextProduct() : getBoolean(SUGGEST_NEXT_PRODUCT_KEY, true));
        settings.put(SHOW_PRINT_ATTACHMENTS, picking != null &&
                picking.getShowPrintAttachmentButton() != null ? picking.getShowPrintAttachmentButton() : getBoolean(SHOW_PRINT_ATTACHMENTS, true));
        settings.put(SHOW_PUT_IN_PACK, picking != null &&
                picking.getShowPutInPackButton() != null ? picking.getShowPutInPackButton() : getBoolean(SHOW_PUT_IN_PACK, true));
        settings.put(ENABLE_OVER_FLOW_KEY, picking != null &&
                picking.getTransferMoreItems() != null ? picking.getTransferMoreItems() : getBoolean(ENABLE_OVER_FLOW_KEY, false));
        settings.put(VALIDATE_PICKING_BATCH, picking != null &&
                picking.getValidatePickingBatch() != null ? picking.getValidatePickingBatch() : getBoolean(VALIDATE_PICKING_BATCH, true));
        settings.put(QUALITY_CHECK_PER_PRODUCT_LINE, picking != null &&
                picking.getQualityCheckPerProductLine() != null ? picking.getQualityCheckPerProductLine() : getBoolean(QUALITY_CHECK_PER_PRODUCT_LINE, true));
        settings.put(SHOW_ONLY_LOTS_FROM_SOURCE_LOCATION, picking != null &&
                picking.getShowOnlyLotsFromSourceLocation() != null ? picking.getShowOnlyLotsFromSourceLocation() : getBoolean(SHOW_ONLY_LOTS_FROM_SOURCE_LOCATION, false));
        settings.put(GROUP_LINES_BATCH, picking != null &&
                picking.getGroupLines() != null ? picking.getGroupLines() : getBoolean(GROUP_LINES_BATCH, false));
        settings.put(VENTOR_ENTIRE_PACKAGE, picking != null &&
                picking.getVentorEntirePackage() != null ? picking.getVentorEntirePackage() : getBoolean(VENTOR_ENTIRE_PACKAGE, false));
        settings.put(USE_SETTINGS_FROM_OPERATION_TYPE, picking != null &&
                picking.getUseSettingsFromOperationType() != null ? picking.getUseSettingsFromOperationType() : getBoolean(USE_SETTINGS_FROM_OPERATION_TYPE, false));

        return new BatchPickingSettings(context, settings);
    }

    /**
     * Each key uses nested ternaries. In batch mode only the batch section is read, in cluster
     * mode only the cluster section, and either one falls back locally. isCluster is a boxed
     * Boolean unboxed in every condition, so it must be non-null. For example, in cluster mode
     * with cluster confirmProduct true and batch false, the result is true.
     */
    @SuppressWarnings("ConstantConditions")
    private Map<String, Object> getBathOrClusterSettings(Context context, Boolean isCluster) {
        Map<String, Object> settings = new HashMap<>();

        OperationTypeSetting setting = ErpPreference.getVentorSetting(context);
        OperationTypeSetting.BatchPicking batchPicking = null;
        OperationTypeSetting.ClusterPicking clusterPicking = null;

        // Both sections are fetched whenever a setting exists, even though each mode reads only
        // one of them.
        if (setting != null) {
            batchPicking = setting.getBatchPickingSettings();
            clusterPicking = setting.getClusterPickingSettings();
        }

        // Trace for batch mode with no batch section: the first condition fails at batchPicking !=
        // null, the second fails at isCluster, so the local preference with default false decides.
        settings.put(APPLY_DEFAULT_LOTS, !isCluster && batchPicking != null &&
                batchPicking.getApplyDefaultLots() != null ? batchPicking.getApplyDefaultLots() :
                isCluster && clusterPicking != null && clusterPicking.getApplyDefaultLots() != null ?
                        clusterPicking.getApplyDefaultLots() : getBoolean(APPLY_DEFAULT_LOTS, false));
        settings.put(RECEIVE_LINE_AUTOMATICALLY, !isCluster && batchPicking != null &&
                batchPicking.getApplyQuantityAutomatically() != null ?
                batchPicking.getApplyQuantityAutomatically() : isCluster && clusterPicking != null &&
                clusterPicking.getApplyQuantityAutomatically() != null ?
                clusterPicking.getApplyQuantityAutomatically() : getBoolean(RECEIVE_LINE_AUTOMATICALLY, false));
        settings.put(AUTOCOMPLETE_QTY, !isCluster && batchPicking != null &&
                batchPicking.getAutocompleteTheItemQuantityField() != null ?
                batchPicking.getAutocompleteTheItemQuantityField() : isCluster && clusterPicking != null &&
                clusterPicking.getAutocompleteTheItemQuantityField() != null ?
                clusterPicking.getAutocompleteTheItemQuantityField() : getBoolean(AUTOCOMPLETE_QTY, false));
        // The fallback calls askBackorder, which consults globalSettings before the prefixed
        // string and "ask". The chain is therefore section value, operation-type value, local
        // value.
        settings.put(ASK_BACKORDER, !isCluster && batchPicking != null &&
                batchPicking.getBehaviorOnBackOrderCreation() != null ?
                batchPicking.getBehaviorOnBackOrderCreation() : isCluster && clusterPicking != null &&
                clusterPicking.getBehaviorOnBackOrderCreation() != null ?
                clusterPicking.getBehaviorOnBackOrderCreation() : askBackorder());
        settings.put(ASK_SPLIT_OPERATION, !isCluster && batchPicking != null &&
                batchPicking.getBehaviorOnSplitOperation() != null ?
                batchPicking.getBehaviorOnSplitOperation() : isCluster && clusterPicking != null &&
                clusterPicking.getBehaviorOnSplitOperation() != null ?
                clusterPicking.getBehaviorOnSplitOperation() : askSplitOperation());
        settings.put(SHOW_PRODUCT_INFORMATION, !isCluster && batchPicking != null &&
                batchPicking.getShowProductInformation() != null ?
                batchPicking.getShowProductInformation() : isCluster && clusterPicking != null &&
                clusterPicking.getShowProductInformation() != null ?
                clusterPicking.getShowProductInformation() : showProductInformation());
        settings.put(ALLOW_CHANGE_DESTINATION, !isCluster && batchPicking != null &&
                batchPicking.getChangeDestinationLocation() != null ?
                batchPicking.getChangeDestinationLocation() : isCluster && clusterPicking != null &&
                clusterPicking.getChangeDestinationLocation() != null ?
                clusterPicking.getChangeDestinationLocation() : getBoolean(ALLOW_CHANGE_DESTINATION, false));
        settings.put(CHANGE_SOURCE_LOCATION_KEY, !isCluster && batchPicking != null &&
                batchPicking.getChangeSourceLocation() != null ?
                batchPicking.getChangeSourceLocation() : isCluster && clusterPicking != null &&
                clusterPicking.getChangeSourceLocation() != null ?
                clusterPicking.getChangeSourceLocation() : getBoolean(CHANGE_SOURCE_LOCATION_KEY, false));
        settings.put(SCAN_SOURCE_LOCATION_ONCE_KEY, !isCluster && batchPicking != null &&
                batchPicking.getScanSourceLocationOnce() != null ?
                batchPicking.getScanSourceLocationOnce() : isCluster && clusterPicking != null &&
                clusterPicking.getScanSourceLocationOnce() != null ?
                clusterPicking.getScanSourceLocationOnce() : getBoolean(SCAN_SOURCE_LOCATION_ONCE_KEY, false));
        settings.put(CONFIRM_DESTINATION_LOCATION_KEY, !isCluster && batchPicking != null &&
                batchPicking.getConfirmDestinationLocation() != null ?
                batchPicking.getConfirmDestinationLocation() : isCluster && clusterPicking != null
                && clusterPicking.getConfirmDestinationLocation() != null ?
                clusterPicking.getConfirmDestinationLocation() : getBoolean(CONFIRM_DESTINATION_LOCATION_KEY, false));
        settings.put(CONFIRM_PRODUCT_KEY, !isCluster && batchPicking != null &&
                batchPicking.getConfirmProduct() != null ? batchPicking.getConfirmProduct() :
                isCluster && clusterPicking != null && clusterPicking.getConfirmProduct() != null ?
                        clusterPicking.getConfirmProduct() : getBoolean(CONFIRM_PRODUCT_KEY, false));
        settings.put(CONFIRM_SOURCE_LOCATION_KEY, !isCluster && batchPicking != null &&
                batchPicking.getConfirmSourceLocation() != null ?
                batchPicking.getConfirmSourceLocation() : isCluster && clusterPicking != null &&
                clusterPicking.getConfirmSourceLocation() != null ?
                clusterPicking.getConfirmSourceLocation() : getBoolean(CONFIRM_SOURCE_LOCATION_KEY, false));
        settings.put(CONFIRM_SOURCE_PACKAGE_KEY, !isCluster && batchPicking != null &&
                batchPicking.getConfirmSourcePackage() != null ?
                batchPicking.getConfirmSourcePackage() : isCluster && clusterPicking != null &&
                clusterPicking.getConfirmSourcePackage() != null ?
                clusterPicking.getConfirmSourcePackage() : getBoolean(CONFIRM_SOURCE_PACKAGE_KEY, false));
        // Section values pass through as they are. Only the local fallback ANDs in package
        // tracking, and owner tracking for OWNER_BUTTON_KEY below.
        settings.put(PACKAGE_BUTTON_KEY, !isCluster && batchPicking != null &&
                batchPicking.getManagePackages() != null ? batchPicking.getManagePackages() :
                isCluster && clusterPicking != null &&
                        clusterPicking.getManagePackages() != null ? clusterPicking.getManagePackages() :
                        ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
        settings.put(CREATE_PACKAGE_BUTTON_KEY, !isCluster && batchPicking != null &&
                batchPicking.getAllowCreatingNewPackages() != null ?
                batchPicking.getAllowCreatingNewPackages() : isCluster && clusterPicking != null &&
                clusterPicking.getAllowCreatingNewPackages() != null ?
                clusterPicking.getAllowCreatingNewPackages() : ErpPreference.isTrackingPackage(context) &&
                getBoolean(CREATE_PACKAGE_BUTTON_KEY, false));
        settings.put(OWNER_BUTTON_KEY, !isCluster && batchPicking != null &&
                batchPicking.getManageProductOwner() != null ? batchPicking.getManageProductOwner() :
                isCluster && clusterPicking != null &&
                        clusterPicking.getManageProductOwner() != null ? clusterPicking.getManageProductOwner() :
                        ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true));
        settings.put(REQUIRE_SCAN_DEST_PACKAGE, !isCluster && batchPicking != null &&
                batchPicking.getScanDestinationPackage() != null ?
                batchPicking.getScanDestinationPackage() : isCluster && clusterPicking != null && clusterPicking.getScanDestinationPackage() != null ?
                clusterPicking.getScanDestinationPackage() : getBoolean(REQUIRE_SCAN_DEST_PACKAGE,
                false));
        // The local default is true here, whatever the zone, unlike isSuggestNextProduct, whose
        // default depends on mZone.
        settings.put(SUGGEST_NEXT_PRODUCT_KEY, !isCluster && batchPicking != null &&
                batchPicking.getShowNextProduct() != null ? batchPicking.getShowNextProduct() :
                isCluster && clusterPicking != null &&
                        clusterPicking.getShowNextProduct() != null ? clusterPicking.getShowNextProduct() :
                        getBoolean(SUGGEST_NEXT_PRODUCT_KEY, true));
        settings.put(SHOW_PRINT_ATTACHMENTS, !isCluster && batchPicking != null &&
                batchPicking.getShowPrintAttachmentButton() != null ?
                batchPicking.getShowPrintAttachmentButton() : isCluster && clusterPicking != null &&
                clusterPicking.getShowPrintAttachmentButton() != null ?
                clusterPicking.getShowPrintAttachmentButton() : getBoolean(SHOW_PRINT_ATTACHMENTS,
                true));
        settings.put(SHOW_PUT_IN_PACK, !isCluster && batchPicking != null &&
                batchPicking.getShowPutInPackButton() != null ?
                batchPicking.getShowPutInPackButton() : isCluster && clusterPicking != null &&
                clusterPicking.getShowPutInPackButton() != null ?
                clusterPicking.getShowPutInPackButton() : getBoolean(SHOW_PUT_IN_PACK, true));
        settings.put(ENABLE_OVER_FLOW_KEY, !isCluster && batchPicking != null &&
                batchPicking.getTransferMoreItems() != null ? batchPicking.getTransferMoreItems() :
                isCluster && clusterPicking != null &&
                        clusterPicking.getTransferMoreItems() != null ? clusterPicking.getTransferMoreItems() :
                        getBoolean(ENABLE_OVER_FLOW_KEY, false));
        settings.put(VALIDATE_PICKING_BATCH, !isCluster && batchPicking != null &&
                batchPicking.getValidatePickingBatch() != null ?
                batchPicking.getValidatePickingBatch() : isCluster && clusterPicking != null &&
                clusterPicking.getValidatePickingBatch() != null ?
                clusterPicking.getValidatePickingBatch() : getBoolean(VALIDATE_PICKING_BATCH, true));
        settings.put(QUALITY_CHECK_PER_PRODUCT_LINE, !isCluster && batchPicking != null &&
                batchPicking.getQualityCheckPerProductLine() != null ?
                batchPicking.getQualityCheckPerProductLine() : isCluster && clusterPicking != null &&
                clusterPicking.getQualityCheckPerProductLine() != null ?
                clusterPicking.getQualityCheckPerProductLine() : getBoolean(QUALITY_CHECK_PER_PRODUCT_LINE,
                true));
        settings.put(SHOW_ONLY_LOTS_FROM_SOURCE_LOCATION, !isCluster && batchPicking != null &&
                batchPicking.getShowOnlyLotsFromSourceLocation() != null ?
                batchPicking.getShowOnlyLotsFromSourceLocation() : isCluster && clusterPicking
                != null && clusterPicking.getShowOnlyLotsFromSourceLocation() != null ?
                clusterPicking.getShowOnlyLotsFromSourceLocation() : getBoolean(SHOW_ONLY_LOTS_FROM_SOURCE_LOCATION,
                false));
        settings.put(GROUP_LINES_BATCH, !isCluster && batchPicking != null && batchPicking.getGroupLines() != null ?
                batchPicking.getGroupLines() : isCluster && clusterPicking != null && clusterPicking.getGroupLines() != null ?
                clusterPicking.getGroupLines() : getBoolean(GROUP_LINES_BATCH, false));
        settings.put(VENTOR_ENTIRE_PACKAGE, !isCluster && batchPicking != null &&
                batchPicking.getVentorEntirePackage() != null ? batchPicking.getVentorEntirePackage() :
                isCluster && clusterPicking != null &&
                        clusterPicking.getVentorEntirePackage() != null ? clusterPicking.getVentorEntirePackage() :
                        getBoolean(VENTOR_ENTIRE_PACKAGE, false));
        settings.put(USE_SETTINGS_FROM_OPERATION_TYPE, !isCluster && batchPicking != null &&
                batchPicking.getUseSettingsFromOperationType() != null ?
                batchPicking.getUseSettingsFromOperationType() : isCluster && clusterPicking != null &&
                clusterPicking.getUseSettingsFromOperationType() != null ?
                clusterPicking.getUseSettingsFromOperationType() : getBoolean(USE_SETTINGS_FROM_OPERATION_TYPE, false));

        // These keys exist only in cluster mode. They read the cluster section field by field, and
        // the batch section plays no part.
        if (isCluster) {
            settings.put(SUGGEST_NEXT_PRODUCT_CLUSTER_PICKING_KEY, clusterPicking != null &&
                    clusterPicking.getSuggestNextProductClusterPicking() != null ?
                    clusterPicking.getSuggestNextProductClusterPicking() : getBoolean(SUGGEST_NEXT_PRODUCT_CLUSTER_PICKING_KEY,
                    false));
            settings.put(MULTIPLE_BOXES_FOR_ONE_TRANSFER, clusterPicking != null &&
                    clusterPicking.getMultipleBoxesForOneTransfer() != null ?
                    clusterPicking.getMultipleBoxesForOneTransfer() : getBoolean(MULTIPLE_BOXES_FOR_ONE_TRANSFER,
                    false));
            // The local default is false here, while isAddBoxesBeforeCluster defaults the same key
            // to true.
            settings.put(ADD_BOXES_BEFORE_CLUSTER, clusterPicking != null &&
                    clusterPicking.getAddBoxesBeforeCluster() != null ?
                    clusterPicking.getAddBoxesBeforeCluster() : getBoolean(ADD_BOXES_BEFORE_CLUSTER, false));


            // A cluster section value wins even when package tracking is off. The local path needs
            // both tracking and the stored flag: no section value, tracking on and stored true
            // give true, and tracking off gives false.
            boolean enableReusablePackages = false;
            if (clusterPicking != null && clusterPicking.getUseReusablePackages() != null) {
                enableReusablePackages = clusterPicking.getUseReusablePackages();
            } else if (ErpPreference.isTrackingPackage(context) && getBoolean(ENABLE_REUSABLE_PACKAGES_CLUSTER, false)) {
                enableReusablePackages = true;
            }

            settings.put(ENABLE_REUSABLE_PACKAGES_CLUSTER, enableReusablePackages);
        }

        return settings;
    }

    /**
     * When the scrap section exists, owner and package values are copied as returned. On the local
     * path, each needs its tracking flag from ErpPreference.
     */
    public ScrapManagementSettings getScrapManagementSettings(Context context) {
        Map<String, Boolean> settings = new HashMap<>();
        OperationTypeSetting setting = ErpPreference.getVentorSetting(context);

        if (setting != null) {
            if (setting.getScrapManagementSettings() != null) {
                OperationTypeSetting.ScrapManagement management = setting.getScrapManagementSettings();

                settings.put(OWNER_BUTTON_KEY, management.getManageProductOwner());
                settings.put(PACKAGE_BUTTON_KEY, management.getManagePackages());
            } else {
                settings.put(OWNER_BUTTON_KEY, ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true));
                settings.put(PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
            }
        } else {
            settings.put(OWNER_BUTTON_KEY, ErpPreference.isTrackingOwner(context) && getBoolean(OWNER_BUTTON_KEY, true));
            settings.put(PACKAGE_BUTTON_KEY, ErpPreference.isTrackingPackage(context) && getBoolean(PACKAGE_BUTTON_KEY, true));
        }

        return new ScrapManagementSettings(settings, context);
    }

    /**
     * A recheck section whose isBlindRecheck is null still falls back to isBlindOrderRecheck. Only
     * a non-null section value overrides the local flag, whose default is false.
     */
    public OrderRecheckSettings getOrderRecheckSettings(Context context) {
        Map<String, Boolean> settings = new HashMap<>();
        OperationTypeSetting setting = ErpPreference.getVentorSetting(context);

        if (setting != null) {
            if (setting.getOrderRecheck() != null) {
                OperationTypeSetting.OrderRecheck orderRecheck = setting.getOrderRecheck();

                settings.put(BLIND_ORDER_RECHECK, orderRecheck.isBlindRecheck() != null ?
                        orderRecheck.isBlindRecheck() : isBlindOrderRecheck());
            } else {
                settings.put(BLIND_ORDER_RECHECK, isBlindOrderRecheck());
            }
        } else {
            settings.put(BLIND_ORDER_RECHECK, isBlindOrderRecheck());
        }

        return new OrderRecheckSettings(settings);
    }
}
