/*
 * Answers the warehouse transfer settings queries for batch picking from a server-provided map of
 * keys to values, overriding the parent's answers. Boolean queries go through getOrDefault, which
 * gives false for a null map, a missing key or a null value. The two ask-style queries go through
 * getValue, which returns a value from the matching string-array resource, or "ask". Package and
 * owner queries also require the matching tracking preference. The map is a public field that
 * every getter reads on each call, so replacing it changes later answers at once.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.util.ErpPreference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BatchPickingSettings extends WHTransferSettings {
    private final Context mContext;

    public Map<String, Object> settings;

    public BatchPickingSettings(Context context, Map<String, Object> settings) {
        super(context);
        mContext = context;
        this.settings = settings;
    }

    @Override
    public boolean isApplyDefaultLots() {
        return getOrDefault("apply_default_lots");
    }

    @Override
    public boolean isAutomaticallyReceiveLine() {
        return getOrDefault("receive_line_automatically");
    }

    @Override
    public boolean isAutocompleteQty() {
        return getOrDefault("autocomplete_qty");
    }

    @Override
    public String askBackorder() {
        // The key is spelled asr_backorder, and getValue compares against exactly this spelling to
        // choose the backorder arrays; any other spelling makes it use the split-operation arrays.
        return getValue("asr_backorder");
    }

    @Override
    public String askSplitOperation() {
        return getValue("ask_split_operation");
    }

    @Override
    public boolean showProductInformation() {
        return getOrDefault("show_product_information");
    }

    @Override
    public boolean isAllowChangeOfDestination() {
        return getOrDefault("allow_change_destination_key");
    }

    @Override
    public boolean isChangeSourceLocation() {
        return getOrDefault("change_source_location_key");
    }

    @Override
    public boolean isScanSourceLocationOnce() {
        return getOrDefault("scan_source_location_once_key");
    }

    @Override
    public boolean isConfirmDestinationLocation() {
        return getOrDefault("confirm_destination_location_key");
    }

    @Override
    public boolean isConfirmProduct() {
        return getOrDefault("confirm_product_key");
    }

    @Override
    public boolean isConfirmSourceLocation() {
        return getOrDefault("confirm_source_location_key");
    }

    @Override
    public boolean isConfirmSourcePackage() {
        return getOrDefault("confirm_source_package_key");
    }

    @Override
    public boolean isPackageEnable(Context context) {
        // False whenever package tracking is off in the preferences, whatever package_button_key
        // holds.
        return ErpPreference.isTrackingPackage(context) && getOrDefault("package_button_key");
    }

    @Override
    public boolean isAllowCreatingPackages(Context context) {
        // Chains through isPackageEnable, so creating packages needs tracking on,
        // package_button_key true and create_package_button_key true.
        return isPackageEnable(context) && getOrDefault("create_package_button_key");
    }

    @Override
    public boolean isOwnerEnable(Context context) {
        return ErpPreference.isTrackingOwner(context) && getOrDefault("owner_button_key");
    }

    @Override
    public boolean isConfirmDestinationPackage() {
        return getOrDefault("require_scan_dest_package");
    }

    @Override
    public boolean isShowPrintAttachmentsInToolbar() {
        return getOrDefault("show_print_attachments_button");
    }

    @Override
    public boolean isShowPutInPackInToolbar() {
        return getOrDefault("show_put_in_pack_button");
    }

    @Override
    public boolean isEnableOverFlow() {
        return getOrDefault("enable_over_flow_key");
    }

    @Override
    public boolean isValidateInBatch() {
        return getOrDefault("validate_picking_batch");
    }

    @Override
    public boolean isQualityCheckPerProductLine() {
        return getOrDefault("quality_check_per_product_line");
    }

    @Override
    public boolean isShowOnlyLotsFromSourceLocation() {
        return getOrDefault("show_only_lots_from_source_location");
    }

    public boolean isGroupLines() {
        // Unlike the other keys read here, this key carries the WHTransferSettings. prefix, so the
        // map must hold this exact string.
        return getOrDefault("WHTransferSettings.group_lines_batch");
    }

    @Override
    public boolean isVentorEntirePackage() {
        return getOrDefault("ventor_entire_package");
    }

    public boolean useSettingsFromOperationType() {
        return getOrDefault("use_settings_from_operation_type");
    }

    @Override
    public boolean isSuggestNextProduct() {
        // The map decides only outside the cluster picking zone and on servers of version 16 or
        // later; in every other case the parent's answer is returned.
        if (mZone != StockPickingZone.CLUSTER_PICKING) {
            if (ErpService.getInstance().isV16AndHigher()) {
                return getOrDefault("suggest_next_product_key");
            }
        }
        return super.isSuggestNextProduct();
    }

    /**
     * Values under boolean keys must be Boolean or null, because any other type makes the cast
     * throw ClassCastException.
     */
    protected boolean getOrDefault(String key) {
        boolean defaultValue = false;

        Boolean val = settings != null ? (Boolean) settings.get(key) : null;

        if (settings != null && settings.containsKey(key) && val != null) {
            return val;
        }

        return defaultValue;
    }

    protected String getValue(String key) {
        String defaultValue = "ask";
        String val = (String) settings.get(key);
        // Uses the backorder value array for asr_backorder, compared case-insensitively, and the
        // split-operation array for every other key.
        List<String> values = Arrays.asList(mContext.getResources().getStringArray(key.equalsIgnoreCase("asr_backorder") ? R.array.ask_backorder_values : R.array.ask_split_operations_values));

        // A stored value that already equals one of the allowed values is returned unchanged.
        if (val != null && values.contains(val)) {
            return val;
        }

        // stored value may be a display name instead of a value: map names to values
        List<String> names = Arrays.asList(mContext.getResources().getStringArray(key.equalsIgnoreCase("asr_backorder") ? R.array.ask_backorder_names : R.array.ask_split_operations_names));
        HashMap<String, String> keysMap = new HashMap<>();

        // Names and values are paired by index, so the two arrays must have the same length and
        // order; names are lowercased so matching ignores case.
        for (int i = 0; i < names.size(); i++) {
            keysMap.put(names.get(i).toLowerCase(Locale.ROOT), values.get(i));
        }

        if (settings != null && settings.containsKey(key) && val != null) {
            // Example: a stored Some_Option becomes some option, matches a name Some Option, and
            // returns the value at that name's index.
            String value = val.replace("_", " ").toLowerCase(Locale.ROOT);

            if (keysMap.containsKey(value)) {
                return keysMap.get(value);
            }
        }

        // Values that are missing or that match neither an allowed value nor a name fall back to
        // ask.
        return defaultValue;
    }
}
