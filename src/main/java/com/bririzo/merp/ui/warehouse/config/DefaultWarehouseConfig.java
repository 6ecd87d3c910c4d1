/*
 * Supplies the BarcodeSettings used to look up server records from scanned or typed text. Each
 * setting names the pipe-separated fields to match and, for some, an OEDomain filter. Most getters
 * pick between variants on every call, using the version flags of ErpService's singleton. All
 * fields are built once, when an instance is constructed. The location filters read the
 * external-location preference at that moment, so a later change to the preference only affects
 * instances created afterwards. The getters hand out the stored field objects themselves rather
 * than building new ones, except for getWarehousePackagingTypeSettingsOdoo18SaaS on V11 and
 * higher.
 */
package com.bririzo.merp.ui.warehouse.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.warehouse.util.LocationType;

public class DefaultWarehouseConfig implements IWarehouseConfig{

    /**
     * Field initializers call getLocationTypeForSearch, so ErpService must already hold its
     * Application before any instance is created. V9 servers match on "barcode" and others on
     * "loc_barcode".
     */
    protected BarcodeSettings mInfoLocationV9Settings = new BarcodeSettings("barcode|name", OEDomain.create(getLocationTypeForSearch()));
    protected BarcodeSettings mInfoLocationSettings = new BarcodeSettings( "loc_barcode|name", OEDomain.create(getLocationTypeForSearch()));

    /**
     * The inventory location settings carry no domain, so unlike the info-location settings they
     * are not filtered by location usage.
     */
    protected BarcodeSettings mInventoryLocationSettings = new BarcodeSettings( "loc_barcode|name");
    protected BarcodeSettings mInventoryLocationV9Settings = new BarcodeSettings( "barcode|name");
    /**
     * Owner variants: older servers match "name" only, V11 and higher add barcode and ref, and V13
     * uses name and ref without barcode.
     */
    protected BarcodeSettings mInventoryProductOwnerSettings = new BarcodeSettings( "name");
    protected BarcodeSettings mInventoryProductOwnerSettingsV11 = new BarcodeSettings("barcode|name|ref");
    protected BarcodeSettings mInventoryProductOwnerSettingsV13 = new BarcodeSettings("name|ref");
    protected BarcodeSettings mWarehouseProductSettings = new BarcodeSettings("default_code|ean13|name");
    /**
     * Besides its own getter, this object is returned by
     * getWarehousePackagingTypeSettingsOdoo18SaaS on servers below V11.
     */
    protected BarcodeSettings mWarehouseProductWeightSettings = new BarcodeSettings( "barcode");
    protected BarcodeSettings mWarehouseProductV9Settings = new BarcodeSettings("default_code|barcode|name");
    /**
     * Both multi variants hold the same field list; the last entry is a dotted path that matches
     * the name of records linked through barcode_ids.
     */
    protected BarcodeSettings mWarehouseProductMultiSettings = new BarcodeSettings("default_code|barcode|name|barcode_ids.name");
    protected BarcodeSettings mWarehouseProductMultiV9Settings = new BarcodeSettings("default_code|barcode|name|barcode_ids.name");

    /**
     * Only the V9 source settings get the location-usage domain; the non-V9 source settings and
     * both destination variants are unfiltered.
     */
    protected BarcodeSettings mWarehouseSourceV9Settings = new BarcodeSettings("name|barcode", OEDomain.create(getLocationTypeForSearch()));
    protected BarcodeSettings mWarehouseSourceSettings = new BarcodeSettings("name|loc_barcode");
    protected BarcodeSettings mWarehouseDestinationV9Settings = new BarcodeSettings("name|barcode");
    protected BarcodeSettings mWarehouseDestinationSettings = new BarcodeSettings("name|loc_barcode");
    /**
     * Lot settings also serve as the below-V11 fallback for getWarehousePackagingTypeSettings and
     * getWarehousePackagingTypeOdoo15Settings.
     */
    protected BarcodeSettings mWarehouseLotSettings = new BarcodeSettings( "name");
    /**
     * Packages match if their location passes the usage filter or if they have no location at all.
     * Example: with the preference off, packages in internal locations and packages with
     * location_id false both match.
     */
    protected BarcodeSettings mWarehousePackageSettings = new BarcodeSettings("name", OEDomain.or(getLocationTypeForSearchQuants(), OEDomain.eq("location_id", false)));

    protected BarcodeSettings mWarehousePackLotSettings = new BarcodeSettings( "lot_id");
    protected BarcodeSettings mWaveStockPickingByNameSettings = new BarcodeSettings("name");

    protected BarcodeSettings mWaveStockPickingSettings = new BarcodeSettings("origin");
    protected BarcodeSettings mWaveStockPickingByIdSettings = new BarcodeSettings("id");
    protected BarcodeSettings mWaveStockPickingBySaleIdSettings = new BarcodeSettings("sale_id");
    protected BarcodeSettings mPackagingTypeSettings = new BarcodeSettings("name|barcode");
    protected BarcodeSettings mPackagingTypeOdoo15Settings = new BarcodeSettings("name|barcode");
    protected BarcodeSettings mNameCodeSettings = new BarcodeSettings("name|code");

    protected BarcodeSettings mInvoiceSettings = new BarcodeSettings("name|display_name");

    protected BarcodeSettings mWarehouseSaleOrderSettings = new BarcodeSettings("name");

    protected BarcodeSettings mManufacturingOrderSettings = new BarcodeSettings("name");

    protected BarcodeSettings mReturnLocationsSettings = new BarcodeSettings("complete_name|barcode|name|display_name");


    /**
     * The returned factory ignores its Context, and each config call builds a fresh instance,
     * which re-reads the preference in its field initializers.
     */
    public static IWarehouseConfigFactory creator() {
        return new IWarehouseConfigFactory() {
            @Override
            public IWarehouseConfig config(Context context) {
                return new DefaultWarehouseConfig();
            }
        };
    }

    @Override
    public BarcodeSettings getInventoryLocationSettings() {
        // The version check runs on every call, so the result follows whatever server ErpService
        // currently reports.
        if (ErpService.getInstance().isV9Warehouse()) {
            return mInventoryLocationV9Settings;
        } else {
            return mInventoryLocationSettings;
        }
    }

    @Override
    public BarcodeSettings getInventoryProductOwnerSettings() {
        // Order matters here: isV13 is tested before isV11AndHigher, so a server for which both
        // hold gets the V13 fields.
        if (ErpService.getInstance().isV13()) {
            return mInventoryProductOwnerSettingsV13;
        } else if (ErpService.getInstance().isV11AndHigher()) {
            return mInventoryProductOwnerSettingsV11;
        } else {
            return mInventoryProductOwnerSettings;
        }
    }

    @Override
    public BarcodeSettings getWarehouseProductSettings() {
        if (ErpService.getInstance().isV9Warehouse()) {
            return mWarehouseProductV9Settings;
        } else {
            return mWarehouseProductSettings;
        }
    }

    @Override
    public BarcodeSettings getWarehouseProductWeightSettings() {
        return mWarehouseProductWeightSettings;
    }

    @Override
    public BarcodeSettings getWarehouseProductMultiSettings() {
        if (ErpService.getInstance().isV9Warehouse()) {
            return mWarehouseProductMultiV9Settings;
        } else {
            return mWarehouseProductMultiSettings;
        }
    }

    @Override
    public BarcodeSettings getWarehouseSourceSettings() {
        if (ErpService.getInstance().isV9Warehouse()) {
            return mWarehouseSourceV9Settings;
        } else {
            return mWarehouseSourceSettings;
        }
    }

    @Override
    public BarcodeSettings getWarehouseDestinationSettings() {
        if (ErpService.getInstance().isV9Warehouse()) {
            return mWarehouseDestinationV9Settings;
        } else {
            return mWarehouseDestinationSettings;
        }
    }

    @Override
    public BarcodeSettings getWarehousePackagingTypeSettings() {
        // for odoo 11 and higher
        if (ErpService.getInstance().isV11AndHigher()) {
            // Before returning, the condition that product_id is set is added through getDomain()
            // on the field itself, and this happens each time this branch runs.
            mPackagingTypeSettings.getDomain().add(OEDomain.neq("product_id", false));
            return mPackagingTypeSettings;
        }
        // default
        return mWarehouseLotSettings;
    }

    /**
     * Servers at V11 and higher get a barcode search with the product_id condition; older
     * servers get the weight settings object.
     */
    @Override
    public BarcodeSettings getWarehousePackagingTypeSettingsOdoo18SaaS() {
        // for odoo 11 and higher
        if (ErpService.getInstance().isV11AndHigher()) {
            // A separate object is built so the weight settings keep their own domain.
            return new BarcodeSettings("barcode", OEDomain.create(OEDomain.neq("product_id", false)));
        }
        // default
        return mWarehouseProductWeightSettings;
    }

    /**
     * On V11 and higher this returns name|barcode settings without the product_id condition that
     * getWarehousePackagingTypeSettings adds.
     */
    @Override
    public BarcodeSettings getWarehousePackagingTypeOdoo15Settings() {
        // for odoo 11 and higher
        if (ErpService.getInstance().isV11AndHigher()) {
            return mPackagingTypeOdoo15Settings;
        }
        // default
        return mWarehouseLotSettings;
    }

    /**
     * Returns the same object as the V11 branch of getWarehousePackagingTypeSettings, with no
     * version check, so it carries whatever that object's domain holds.
     */
    @Override
    public BarcodeSettings getPackagingType() {
        return mPackagingTypeSettings;
    }

    @Override
    public BarcodeSettings getNameCodeSettings() {
        return mNameCodeSettings;
    }

    @Override
    public BarcodeSettings getInfoLocationSettings() {
        if (ErpService.getInstance().isV9Warehouse()) {
            return mInfoLocationV9Settings;
        } else {
            return mInfoLocationSettings;
        }
    }

    @Override
    public BarcodeSettings getWaveStockPickingSettings() {
        return mWaveStockPickingSettings;
    }

    @Override
    public BarcodeSettings getWaveStockPickingByNameSettings() {
        return mWaveStockPickingByNameSettings;
    }

    @Override
    public BarcodeSettings getWaveStockPickingByIdSettings() {
        return mWaveStockPickingByIdSettings;
    }

    @Override
    public BarcodeSettings getWaveStockPickingBySaleIdSettings() {
        return mWaveStockPickingBySaleIdSettings;
    }

    @Override
    public BarcodeSettings getLotSettings() {
        return mWarehouseLotSettings;
    }

    @Override
    public BarcodeSettings getPackageSettings() {
        return mWarehousePackageSettings;
    }

    @Override
    public BarcodeSettings getInvoiceSettings() {
        return mInvoiceSettings;
    }

    @Override
    public BarcodeSettings getPackLotSettings() {
        return mWarehousePackLotSettings;
    }

    @Override
    public BarcodeSettings getWarehouseSaleOrderSettings() {
        return mWarehouseSaleOrderSettings;
    }

    @Override
    public BarcodeSettings getManufacturingOrderSettings() {
        return mManufacturingOrderSettings;
    }

    @Override
    public BarcodeSettings getReturnLocationsSettings() {return mReturnLocationsSettings;}

    /**
     * Filters on location_id.usage, so it applies to records that point at a location, such as the
     * packages above. With the preference on (default off), any usage except view passes; with it
     * off, only internal passes.
     */
    public static Object[] getLocationTypeForSearchQuants() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ErpService.getInstance().getApplication());
        if (sharedPref.getBoolean("activate_search_in_external_location_key", false)) {
            return OEDomain.neq("location_id.usage", LocationType.VIEW.getValue());
        }
        return OEDomain.eq("location_id.usage", LocationType.INTERNAL.getValue());
    }

    /**
     * Applies the same preference rule as getLocationTypeForSearchQuants, but to the record's own
     * usage field, for searches run directly on location records.
     */
    private static Object[] getLocationTypeForSearch() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ErpService.getInstance().getApplication());
        boolean canSearchInExternalLocation = sharedPref.getBoolean("activate_search_in_external_location_key", false);
        if (canSearchInExternalLocation) {
            return OEDomain.neq("usage", LocationType.VIEW.getValue());
        }
        return OEDomain.eq("usage", LocationType.INTERNAL.getValue());
    }
}
