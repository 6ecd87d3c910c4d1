/*
 * Maps one row of the warehouse_settings table to a Java object through ORMLite annotations, and
 * holds the switches that tune each kind of warehouse operation. Three standalone flags cover
 * manual input, manual location entry and UPC mode. The other seventy columns form ten settings,
 * each repeated for pack, pick, out, in, int, picking wave and default: nine are boolean settings
 * and one is a String setting for server calls. ORMLite builds instances through the implicit
 * no-arg constructor and writes column values straight into the annotated private fields, so the
 * field initializers only shape objects created in code before their first save. Every column has
 * exactly one is/get accessor and one set accessor, and each reads or assigns only its own field.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORM entity class for Warehouse settings
 */
@DatabaseTable(tableName = "warehouse_settings")
public class WHSettingsEntity extends BaseEntity {

    public static final String FIELD_AUTO_BACKORDER_DEFAULT = "auto_backorder_default";
    /**
     * The auto backorder in and default names are declared here, apart from the rest of their
     * group. The pack, pick, out, int and picking wave names further down complete the same
     * seven-column set.
     */
    public static final String FIELD_AUTO_BACKORDER_IN = "auto_backorder_in";
    /**
     * These three standalone flags have one column each rather than one per operation kind.
     */
    public static final String FIELD_ALLOW_UPC_MODE = "allow_upc_mode";
    public static final String FIELD_ALLOW_MANUAL_INPUT = "allow_manual_input";
    public static final String FIELD_ALLOW_MANUAL_LOCATION = "allow_manual_location";
    /**
     * From here the names follow one pattern: a setting prefix plus one suffix from pack, pick,
     * out, in, int and default. The picking wave suffixes are gathered at the end, which gives
     * seven columns per setting.
     */
    public static final String FIELD_IS_PRODUCT_REQUIRED_PACK = "is_product_required_pack";
    public static final String FIELD_IS_PRODUCT_REQUIRED_PICK = "is_product_required_pick";
    public static final String FIELD_IS_PRODUCT_REQUIRED_OUT = "is_product_required_out";
    public static final String FIELD_IS_PRODUCT_REQUIRED_IN = "is_product_required_in";
    public static final String FIELD_IS_PRODUCT_REQUIRED_INT = "is_product_required_int";
    public static final String FIELD_IS_PRODUCT_REQUIRED_DEFAULT = "is_product_required_default";
    public static final String FIELD_IS_DESTINATION_LOCATION_REQUIRED_PACK = "is_destination_location_required_pack";
    public static final String FIELD_IS_DESTINATION_LOCATION_REQUIRED_PICK = "is_destination_location_required_pick";
    public static final String FIELD_IS_DESTINATION_LOCATION_REQUIRED_OUT = "is_destination_location_required_out";
    public static final String FIELD_IS_DESTINATION_LOCATION_REQUIRED_IN = "is_destination_location_required_in";
    public static final String FIELD_IS_DESTINATION_LOCATION_REQUIRED_INT = "is_destination_location_required_int";
    public static final String FIELD_IS_DESTINATION_LOCATION_REQUIRED_DEFAULT = "is_destination_location_required_default";
    public static final String FIELD_IS_SOURCE_LOCATION_REQUIRED_PACK = "is_source_location_required_pack";
    public static final String FIELD_IS_SOURCE_LOCATION_REQUIRED_PICK = "is_source_location_required_pick";
    public static final String FIELD_IS_SOURCE_LOCATION_REQUIRED_OUT = "is_source_location_required_out";
    public static final String FIELD_IS_SOURCE_LOCATION_REQUIRED_IN = "is_source_location_required_in";
    public static final String FIELD_IS_SOURCE_LOCATION_REQUIRED_INT = "is_source_location_required_int";
    public static final String FIELD_IS_SOURCE_LOCATION_REQUIRED_DEFAULT = "is_source_location_required_default";
    public static final String FIELD_IS_AVAILABLE_COUNT_VISIBLE_PACK = "is_available_count_visible_pack";
    public static final String FIELD_IS_AVAILABLE_COUNT_VISIBLE_PICK = "is_available_count_visible_pick";
    public static final String FIELD_IS_AVAILABLE_COUNT_VISIBLE_OUT = "is_available_count_visible_out";
    public static final String FIELD_IS_AVAILABLE_COUNT_VISIBLE_IN = "is_available_count_visible_in";
    public static final String FIELD_IS_AVAILABLE_COUNT_VISIBLE_INT = "is_available_count_visible_int";
    public static final String FIELD_IS_AVAILABLE_COUNT_VISIBLE_DEFAULT = "is_available_count_visible_default";
    /**
     * Suggest-next-product, scan-camera, over-limit and auto-pack use the same six suffixes here
     * and take their picking wave names from the block at the end.
     */
    public static final String FIELD_SUGGEST_NEXT_PRODUCT_PACK = "suggest_next_product_pack";
    public static final String FIELD_SUGGEST_NEXT_PRODUCT_PICK = "suggest_next_product_pick";
    public static final String FIELD_SUGGEST_NEXT_PRODUCT_OUT = "suggest_next_product_out";
    public static final String FIELD_SUGGEST_NEXT_PRODUCT_IN = "suggest_next_product_in";
    public static final String FIELD_SUGGEST_NEXT_PRODUCT_INT = "suggest_next_product_int";
    public static final String FIELD_SUGGEST_NEXT_PRODUCT_DEFAULT = "suggest_next_product_default";
    public static final String FIELD_IS_SCAN_CAMERA_REQUIRED_PACK = "is_scan_camera_required_pack";
    public static final String FIELD_IS_SCAN_CAMERA_REQUIRED_PICK = "is_scan_camera_required_pick";
    public static final String FIELD_IS_SCAN_CAMERA_REQUIRED_OUT = "is_scan_camera_required_out";
    public static final String FIELD_IS_SCAN_CAMERA_REQUIRED_IN = "is_scan_camera_required_in";
    public static final String FIELD_IS_SCAN_CAMERA_REQUIRED_INT = "is_scan_camera_required_int";
    public static final String FIELD_IS_SCAN_CAMERA_REQUIRED_DEFAULT = "is_scan_camera_required_default";
    public static final String FIELD_IS_OVER_LIMIT_ENABLED_PACK = "is_over_limit_enabled_pack";
    public static final String FIELD_IS_OVER_LIMIT_ENABLED_PICK = "is_over_limit_enabled_pick";
    public static final String FIELD_IS_OVER_LIMIT_ENABLED_OUT = "is_over_limit_enabled_out";
    public static final String FIELD_IS_OVER_LIMIT_ENABLED_IN = "is_over_limit_enabled_in";
    public static final String FIELD_IS_OVER_LIMIT_ENABLED_INT = "is_over_limit_enabled_int";
    public static final String FIELD_IS_OVER_LIMIT_ENABLED_DEFAULT = "is_over_limit_enabled_default";
    public static final String FIELD_IS_AUTO_PACK_ENABLED_PACK = "is_auto_pack_enabled_pack";
    public static final String FIELD_IS_AUTO_PACK_ENABLED_PICK = "is_auto_pack_enabled_pick";
    public static final String FIELD_IS_AUTO_PACK_ENABLED_OUT = "is_auto_pack_enabled_out";
    public static final String FIELD_IS_AUTO_PACK_ENABLED_IN = "is_auto_pack_enabled_in";
    public static final String FIELD_IS_AUTO_PACK_ENABLED_INT = "is_auto_pack_enabled_int";
    public static final String FIELD_IS_AUTO_PACK_ENABLED_DEFAULT = "is_auto_pack_enabled_default";
    /**
     * Only four auto backorder names appear here, because the in and default variants were
     * declared at the top of the list.
     */
    public static final String FIELD_AUTO_BACKORDER_PACK = "auto_backorder_pack";
    public static final String FIELD_AUTO_BACKORDER_PICK = "auto_backorder_pick";
    public static final String FIELD_AUTO_BACKORDER_OUT = "auto_backorder_out";
    public static final String FIELD_AUTO_BACKORDER_INT = "auto_backorder_int";
    /**
     * Server call columns hold text rather than flags, and they map to the String fields at the
     * end of the field list.
     */
    public static final String FIELD_SERVER_CALL_PACK = "server_call_pack";
    public static final String FIELD_SERVER_CALL_PICK = "server_call_pick";
    public static final String FIELD_SERVER_CALL_OUT = "server_call_out";
    public static final String FIELD_SERVER_CALL_IN = "server_call_in";
    public static final String FIELD_SERVER_CALL_INT = "server_call_int";
    public static final String FIELD_SERVER_CALL_DEFAULT = "server_call_default";
    /**
     * Picking wave names for all ten settings are collected here. Adding a new operation kind
     * takes a constant, an annotated field and a getter and setter pair for each setting, added
     * together.
     */
    public static final String FIELD_AUTO_BACKORDER_PICKING_WAVE = "auto_backorder_picking_wave";
    public static final String FIELD_IS_PRODUCT_REQUIRED_PICKING_WAVE = "is_product_required_picking_wave";
    public static final String FIELD_IS_AVAILABLE_COUNT_VISIBLE_PICKING_WAVE = "is_available_count_visible_picking_wave";
    public static final String FIELD_SERVER_CALL_PICKING_WAVE = "server_call_picking_wave";
    public static final String FIELD_IS_SOURCE_LOCATION_REQUIRED_PICKING_WAVE = "is_source_location_required_picking_wave";
    public static final String FIELD_IS_DESTINATION_LOCATION_REQUIRED_PICKING_WAVE = "is_destination_location_required_picking_wave";
    public static final String FIELD_IS_SCAN_CAMERA_REQUIRED_PICKING_WAVE = "is_scan_camera_required_picking_wave";
    public static final String FIELD_SUGGEST_NEXT_PRODUCT_PICKING_WAVE = "suggest_next_product_picking_wave";
    public static final String FIELD_IS_OVER_LIMIT_ENABLED_PICKING_WAVE = "is_over_limit_enabled_picking_wave";
    public static final String FIELD_IS_AUTO_PACK_ENABLED_PICKING_WAVE = "is_auto_pack_enabled_picking_wave";

    /**
     * Field initializers apply only when the object is built by code. When ORMLite loads a row, it
     * overwrites every annotated field with the stored value, so these defaults matter only for
     * settings objects that have not yet been saved or loaded. Manual input starts as true.
     */
    @DatabaseField(columnName = FIELD_ALLOW_MANUAL_INPUT)
    private boolean mAllowManualInput = true;
    /**
     * Manual location entry starts as false, unlike manual input, which starts as true.
     */
    @DatabaseField(columnName = FIELD_ALLOW_MANUAL_LOCATION)
    private boolean mAllowManualLocation = false;
    /**
     * This field has no initializer, so it takes Java's default of false on a new object.
     */
    @DatabaseField(columnName = FIELD_ALLOW_UPC_MODE)
    private boolean mAllowUPCMode;
    /**
     * All seven product-required flags start as true, so a new settings object reports true for
     * this setting in every operation kind until a setter or a loaded row changes it.
     */
    @DatabaseField(columnName = FIELD_IS_PRODUCT_REQUIRED_PACK)
    private boolean mProductRequiredPack = true;
    @DatabaseField(columnName = FIELD_IS_PRODUCT_REQUIRED_PICK)
    private boolean mProductRequiredPick = true;
    @DatabaseField(columnName = FIELD_IS_PRODUCT_REQUIRED_DEFAULT)
    private boolean mProductRequiredDefault = true;
    @DatabaseField(columnName = FIELD_IS_PRODUCT_REQUIRED_OUT)
    private boolean mProductRequiredOut = true;
    @DatabaseField(columnName = FIELD_IS_PRODUCT_REQUIRED_IN)
    private boolean mProductRequiredIn = true;
    @DatabaseField(columnName = FIELD_IS_PRODUCT_REQUIRED_PICKING_WAVE)
    private boolean mProductRequiredPickingWave = true;
    @DatabaseField(columnName = FIELD_IS_PRODUCT_REQUIRED_INT)
    private boolean mProductRequiredInt = true;
    /**
     * The source and destination location flags have no initializers, so all fourteen start as
     * false on a new object.
     */
    @DatabaseField(columnName = FIELD_IS_SOURCE_LOCATION_REQUIRED_PACK)
    private boolean mSourceLocationRequiredPack;
    @DatabaseField(columnName = FIELD_IS_SOURCE_LOCATION_REQUIRED_PICK)
    private boolean mSourceLocationRequiredPick;
    @DatabaseField(columnName = FIELD_IS_SOURCE_LOCATION_REQUIRED_OUT)
    private boolean mSourceLocationRequiredOut;
    @DatabaseField(columnName = FIELD_IS_SOURCE_LOCATION_REQUIRED_IN)
    private boolean mSourceLocationRequiredIn;
    @DatabaseField(columnName = FIELD_IS_SOURCE_LOCATION_REQUIRED_INT)
    private boolean mSourceLocationRequiredInt;
    @DatabaseField(columnName = FIELD_IS_SOURCE_LOCATION_REQUIRED_DEFAULT)
    private boolean mSourceLocationRequiredDefault;
    @DatabaseField(columnName = FIELD_IS_SOURCE_LOCATION_REQUIRED_PICKING_WAVE)
    private boolean mSourceLocationRequiredPickingWave;
    /**
     * The picking wave variant is declared first in the destination group. Which column a field
     * maps to depends only on its annotation, not on the order in which the fields are declared.
     */
    @DatabaseField(columnName = FIELD_IS_DESTINATION_LOCATION_REQUIRED_PICKING_WAVE)
    private boolean mDestinationLocationRequiredPickingWave;
    @DatabaseField(columnName = FIELD_IS_DESTINATION_LOCATION_REQUIRED_PACK)
    private boolean mDestinationLocationRequiredPack;
    @DatabaseField(columnName = FIELD_IS_DESTINATION_LOCATION_REQUIRED_PICK)
    private boolean mDestinationLocationRequiredPick;
    @DatabaseField(columnName = FIELD_IS_DESTINATION_LOCATION_REQUIRED_OUT)
    private boolean mDestinationLocationRequiredOut;
    @DatabaseField(columnName = FIELD_IS_DESTINATION_LOCATION_REQUIRED_IN)
    private boolean mDestinationLocationRequiredIn;
    @DatabaseField(columnName = FIELD_IS_DESTINATION_LOCATION_REQUIRED_INT)
    private boolean mDestinationLocationRequiredInt;
    @DatabaseField(columnName = FIELD_IS_DESTINATION_LOCATION_REQUIRED_DEFAULT)
    private boolean mDestinationLocationRequiredDefault;
    /**
     * Like the product-required group, every available-count-visible flag starts as true on a new
     * object.
     */
    @DatabaseField(columnName = FIELD_IS_AVAILABLE_COUNT_VISIBLE_PACK)
    private boolean mAvailableCountVisiblePack = true;
    @DatabaseField(columnName = FIELD_IS_AVAILABLE_COUNT_VISIBLE_PICK)
    private boolean mAvailableCountVisiblePick = true;
    @DatabaseField(columnName = FIELD_IS_AVAILABLE_COUNT_VISIBLE_OUT)
    private boolean mAvailableCountVisibleOut = true;
    @DatabaseField(columnName = FIELD_IS_AVAILABLE_COUNT_VISIBLE_IN)
    private boolean mAvailableCountVisibleIn = true;
    @DatabaseField(columnName = FIELD_IS_AVAILABLE_COUNT_VISIBLE_INT)
    private boolean mAvailableCountVisibleInt = true;
    @DatabaseField(columnName = FIELD_IS_AVAILABLE_COUNT_VISIBLE_PICKING_WAVE)
    private boolean mAvailableCountVisiblePickingWave = true;
    @DatabaseField(columnName = FIELD_IS_AVAILABLE_COUNT_VISIBLE_DEFAULT)
    private boolean mAvailableCountVisibleDefault = true;
    /**
     * The suggest-next-product, scan-camera, over-limit, auto-pack and auto-backorder flags are
     * all left at false on a new object.
     */
    @DatabaseField(columnName = FIELD_SUGGEST_NEXT_PRODUCT_PACK)
    private boolean mSuggestNextProductPack;
    @DatabaseField(columnName = FIELD_SUGGEST_NEXT_PRODUCT_PICK)
    private boolean mSuggestNextProductPick;
    @DatabaseField(columnName = FIELD_SUGGEST_NEXT_PRODUCT_OUT)
    private boolean mSuggestNextProductOut;
    @DatabaseField(columnName = FIELD_SUGGEST_NEXT_PRODUCT_IN)
    private boolean mSuggestNextProductIn;
    @DatabaseField(columnName = FIELD_SUGGEST_NEXT_PRODUCT_INT)
    private boolean mSuggestNextProductInt;
    @DatabaseField(columnName = FIELD_SUGGEST_NEXT_PRODUCT_PICKING_WAVE)
    private boolean mSuggestNextProductPickingWave;
    @DatabaseField(columnName = FIELD_SUGGEST_NEXT_PRODUCT_DEFAULT)
    private boolean mSuggestNextProductDefault;
    @DatabaseField(columnName = FIELD_IS_SCAN_CAMERA_REQUIRED_PACK)
    private boolean mScanCameraRequiredPack;
    @DatabaseField(columnName = FIELD_IS_SCAN_CAMERA_REQUIRED_PICK)
    private boolean mScanCameraRequiredPick;
    @DatabaseField(columnName = FIELD_IS_SCAN_CAMERA_REQUIRED_OUT)
    private boolean mScanCameraRequiredOut;
    @DatabaseField(columnName = FIELD_IS_SCAN_CAMERA_REQUIRED_IN)
    private boolean mScanCameraRequiredIn;
    @DatabaseField(columnName = FIELD_IS_SCAN_CAMERA_REQUIRED_INT)
    private boolean mScanCameraRequiredInt;
    @DatabaseField(columnName = FIELD_IS_SCAN_CAMERA_REQUIRED_PICKING_WAVE)
    private boolean mScanCameraRequiredPickingWave;
    @DatabaseField(columnName = FIELD_IS_SCAN_CAMERA_REQUIRED_DEFAULT)
    private boolean mScanCameraRequiredDefault;
    @DatabaseField(columnName = FIELD_IS_OVER_LIMIT_ENABLED_PACK)
    private boolean mOverLimitEnabledPack;
    @DatabaseField(columnName = FIELD_IS_OVER_LIMIT_ENABLED_PICK)
    private boolean mOverLimitEnabledPick;
    @DatabaseField(columnName = FIELD_IS_OVER_LIMIT_ENABLED_OUT)
    private boolean mOverLimitEnabledOut;
    @DatabaseField(columnName = FIELD_IS_OVER_LIMIT_ENABLED_IN)
    private boolean mOverLimitEnabledIn;
    @DatabaseField(columnName = FIELD_IS_OVER_LIMIT_ENABLED_INT)
    private boolean mOverLimitEnabledInt;
    @DatabaseField(columnName = FIELD_IS_OVER_LIMIT_ENABLED_PICKING_WAVE)
    private boolean mOverLimitEnabledPickingWave;
    @DatabaseField(columnName = FIELD_IS_OVER_LIMIT_ENABLED_DEFAULT)
    private boolean mOverLimitEnabledDefault;
    @DatabaseField(columnName = FIELD_IS_AUTO_PACK_ENABLED_PACK)
    private boolean mAutoPackEnabledPack;
    @DatabaseField(columnName = FIELD_IS_AUTO_PACK_ENABLED_PICK)
    private boolean mAutoPackEnabledPick;
    @DatabaseField(columnName = FIELD_IS_AUTO_PACK_ENABLED_OUT)
    private boolean mAutoPackEnabledOut;
    @DatabaseField(columnName = FIELD_IS_AUTO_PACK_ENABLED_IN)
    private boolean mAutoPackEnabledIn;
    // stored under the picking wave column; the picking wave flag uses the int column
    @DatabaseField(columnName = FIELD_IS_AUTO_PACK_ENABLED_PICKING_WAVE)
    private boolean mAutoPackEnabledInt;
    @DatabaseField(columnName = FIELD_IS_AUTO_PACK_ENABLED_INT)
    private boolean mAutoPackEnabledPickingWave;
    @DatabaseField(columnName = FIELD_IS_AUTO_PACK_ENABLED_DEFAULT)
    private boolean mAutoPackEnabledDefault;
    /**
     * The auto backorder fields use constants from two places in the list: pack, pick, out, int
     * and picking wave from the later block, and in and default from the top.
     */
    @DatabaseField(columnName = FIELD_AUTO_BACKORDER_PACK)
    private boolean mAutoBackorderPack;
    @DatabaseField(columnName = FIELD_AUTO_BACKORDER_PICK)
    private boolean mAutoBackorderPick;
    @DatabaseField(columnName = FIELD_AUTO_BACKORDER_OUT)
    private boolean mAutoBackorderOut;
    @DatabaseField(columnName = FIELD_AUTO_BACKORDER_IN)
    private boolean mAutoBackorderIn;
    @DatabaseField(columnName = FIELD_AUTO_BACKORDER_INT)
    private boolean mAutoBackorderInt;
    @DatabaseField(columnName = FIELD_AUTO_BACKORDER_PICKING_WAVE)
    private boolean mAutoBackorderPickingWave;
    @DatabaseField(columnName = FIELD_AUTO_BACKORDER_DEFAULT)
    private boolean mAutoBackorderDefault;
    /**
     * Server call values are Strings. Unlike the boolean fields, they are null on a new object,
     * and ORMLite sets them to null when the stored column is NULL, so callers must handle null
     * before using them.
     */
    @DatabaseField(columnName = FIELD_SERVER_CALL_PACK)
    private String mServerCallPack;
    @DatabaseField(columnName = FIELD_SERVER_CALL_PICK)
    private String mServerCallPick;
    /**
     * The picking wave server call field sits between pick and out. Its annotation, not its
     * position, decides that it is stored in the picking wave column.
     */
    @DatabaseField(columnName = FIELD_SERVER_CALL_PICKING_WAVE)
    private String mServerCallPickingWave;
    @DatabaseField(columnName = FIELD_SERVER_CALL_OUT)
    private String mServerCallOut;
    @DatabaseField(columnName = FIELD_SERVER_CALL_IN)
    private String mServerCallIn;
    @DatabaseField(columnName = FIELD_SERVER_CALL_INT)
    private String mServerCallInt;
    @DatabaseField(columnName = FIELD_SERVER_CALL_DEFAULT)
    private String mServerCallDefault;

    /**
     * Accessor names keep the field's m prefix, which gives ismX for booleans and getmX for
     * Strings. By default, ORMLite reads and writes the fields directly rather than through these
     * methods, so renaming an accessor does not affect persistence. Any caller that uses the old
     * name would still need updating.
     */
    public boolean ismAllowManualInput() {
        return mAllowManualInput;
    }

    /**
     * Setters change only the in-memory field and accept any value. Nothing in this class writes
     * the change to the table.
     */
    public void setmAllowManualInput(boolean mAllowManualInput) {
        this.mAllowManualInput = mAllowManualInput;
    }

    /**
     * Returns false on a new object, because the initializer sets it that way. After a load, it
     * returns the stored value.
     */
    public boolean ismAllowManualLocation() {
        return mAllowManualLocation;
    }

    public void setmAllowManualLocation(boolean mAllowManualLocation) {
        this.mAllowManualLocation = mAllowManualLocation;
    }

    /**
     * Reads the UPC mode flag, which is false on a new object because the field has no
     * initializer.
     */
    public boolean ismAllowUPCMode() {
        return mAllowUPCMode;
    }

    public void setmAllowUPCMode(boolean mAllowUPCMode) {
        this.mAllowUPCMode = mAllowUPCMode;
    }

    /**
     * The destination location accessors come in the order pack, pick, default, out, in, picking
     * wave, int. This differs from the field order, but each accessor still touches only the field
     * its name matches.
     */
    public boolean ismDestinationLocationRequiredPack() {
        return mDestinationLocationRequiredPack;
    }

    public void setmDestinationLocationRequiredPack(boolean mDestinationLocationRequiredPack) {
        this.mDestinationLocationRequiredPack = mDestinationLocationRequiredPack;
    }

    public boolean ismDestinationLocationRequiredPick() {
        return mDestinationLocationRequiredPick;
    }

    public void setmDestinationLocationRequiredPick(boolean mDestinationLocationRequiredPick) {
        this.mDestinationLocationRequiredPick = mDestinationLocationRequiredPick;
    }

    /**
     * The default variant is a column of its own like the others. This class applies no fallback
     * from a specific operation kind to the default, so each getter returns only its own field.
     */
    public boolean ismDestinationLocationRequiredDefault() {
        return mDestinationLocationRequiredDefault;
    }

    public void setmDestinationLocationRequiredDefault(boolean mDestinationLocationRequiredDefault) {
        this.mDestinationLocationRequiredDefault = mDestinationLocationRequiredDefault;
    }

    /**
     * Returns false on a new object. Setting the out variant leaves the in, int and other
     * destination variants unchanged.
     */
    public boolean ismDestinationLocationRequiredOut() {
        return mDestinationLocationRequiredOut;
    }

    public void setmDestinationLocationRequiredOut(boolean mDestinationLocationRequiredOut) {
        this.mDestinationLocationRequiredOut = mDestinationLocationRequiredOut;
    }

    public boolean ismDestinationLocationRequiredIn() {
        return mDestinationLocationRequiredIn;
    }

    public void setmDestinationLocationRequiredIn(boolean mDestinationLocationRequiredIn) {
        this.mDestinationLocationRequiredIn = mDestinationLocationRequiredIn;
    }

    /**
     * Returns the destination location flag for picking wave. A true value here does not change
     * the pack or pick variants.
     */
    public boolean ismDestinationLocationRequiredPickingWave() {
        return mDestinationLocationRequiredPickingWave;
    }

    public void setmDestinationLocationRequiredPickingWave(boolean mDestinationLocationRequiredPickingWave) {
        this.mDestinationLocationRequiredPickingWave = mDestinationLocationRequiredPickingWave;
    }

    public boolean ismDestinationLocationRequiredInt() {
        return mDestinationLocationRequiredInt;
    }

    public void setmDestinationLocationRequiredInt(boolean mDestinationLocationRequiredInt) {
        this.mDestinationLocationRequiredInt = mDestinationLocationRequiredInt;
    }

    /**
     * The product-required getters return true on a new object, because every field in that group
     * is initialized to true.
     */
    public boolean ismProductRequiredPack() {
        return mProductRequiredPack;
    }

    public void setmProductRequiredPack(boolean mProductRequiredPack) {
        this.mProductRequiredPack = mProductRequiredPack;
    }

    public boolean ismProductRequiredPick() {
        return mProductRequiredPick;
    }

    public void setmProductRequiredPick(boolean mProductRequiredPick) {
        this.mProductRequiredPick = mProductRequiredPick;
    }

    /**
     * Returns the product-required default column, which is true on a new object. No specific
     * variant consults it.
     */
    public boolean ismProductRequiredDefault() {
        return mProductRequiredDefault;
    }

    public void setmProductRequiredDefault(boolean mProductRequiredDefault) {
        this.mProductRequiredDefault = mProductRequiredDefault;
    }

    public boolean ismProductRequiredOut() {
        return mProductRequiredOut;
    }

    public void setmProductRequiredOut(boolean mProductRequiredOut) {
        this.mProductRequiredOut = mProductRequiredOut;
    }

    /**
     * Returns true on a new object. A loaded row that stores false for the in column replaces that
     * value.
     */
    public boolean ismProductRequiredIn() {
        return mProductRequiredIn;
    }

    public void setmProductRequiredIn(boolean mProductRequiredIn) {
        this.mProductRequiredIn = mProductRequiredIn;
    }

    public boolean ismProductRequiredPickingWave() {
        return mProductRequiredPickingWave;
    }

    public void setmProductRequiredPickingWave(boolean mProductRequiredPickingWave) {
        this.mProductRequiredPickingWave = mProductRequiredPickingWave;
    }

    /**
     * Returns the product-required int column, which starts as true like the rest of its group.
     */
    public boolean ismProductRequiredInt() {
        return mProductRequiredInt;
    }

    public void setmProductRequiredInt(boolean mProductRequiredInt) {
        this.mProductRequiredInt = mProductRequiredInt;
    }

    /**
     * The source location getters return false on a new object, because none of those fields is
     * initialized.
     */
    public boolean ismSourceLocationRequiredPack() {
        return mSourceLocationRequiredPack;
    }

    public void setmSourceLocationRequiredPack(boolean mSourceLocationRequiredPack) {
        this.mSourceLocationRequiredPack = mSourceLocationRequiredPack;
    }

    public boolean ismSourceLocationRequiredPick() {
        return mSourceLocationRequiredPick;
    }

    public void setmSourceLocationRequiredPick(boolean mSourceLocationRequiredPick) {
        this.mSourceLocationRequiredPick = mSourceLocationRequiredPick;
    }

    /**
     * Returns the source location default column and applies no fallback from the pack or pick
     * variants.
     */
    public boolean ismSourceLocationRequiredDefault() {
        return mSourceLocationRequiredDefault;
    }

    public void setmSourceLocationRequiredDefault(boolean mSourceLocationRequiredDefault) {
        this.mSourceLocationRequiredDefault = mSourceLocationRequiredDefault;
    }

    /**
     * Returns true on a new object. A loaded row replaces this with the stored value.
     */
    public boolean ismAvailableCountVisiblePack() {
        return mAvailableCountVisiblePack;
    }

    public void setmAvailableCountVisiblePack(boolean mAvailableCountVisiblePack) {
        this.mAvailableCountVisiblePack = mAvailableCountVisiblePack;
    }

    public boolean ismAvailableCountVisiblePick() {
        return mAvailableCountVisiblePick;
    }

    public void setmAvailableCountVisiblePick(boolean mAvailableCountVisiblePick) {
        this.mAvailableCountVisiblePick = mAvailableCountVisiblePick;
    }

    /**
     * Returns the available-count-visible default column, which is true on a new object,
     * independently of the six specific variants.
     */
    public boolean ismAvailableCountVisibleDefault() {
        return mAvailableCountVisibleDefault;
    }

    public void setmAvailableCountVisibleDefault(boolean mAvailableCountVisibleDefault) {
        this.mAvailableCountVisibleDefault = mAvailableCountVisibleDefault;
    }

    /**
     * Returns null when no server call has been set or stored for picking wave. There is no
     * default string.
     */
    public String getmServerCallPickingWave() {
        return mServerCallPickingWave;
    }

    public void setmServerCallPickingWave(String mServerCallPickingWave) {
        this.mServerCallPickingWave = mServerCallPickingWave;
    }

    /**
     * Returns false on a new object. The picking wave auto backorder column is independent of the
     * pick column.
     */
    public boolean ismAutoBackorderPickingWave() {
        return mAutoBackorderPickingWave;
    }

    public void setmAutoBackorderPickingWave(boolean mAutoBackorderPickingWave) {
        this.mAutoBackorderPickingWave = mAutoBackorderPickingWave;
    }

    /**
     * Returns the source location picking wave flag, which is false unless it was set or stored.
     */
    public boolean ismSourceLocationRequiredPickingWave() {
        return mSourceLocationRequiredPickingWave;
    }

    public void setmSourceLocationRequiredPickingWave(boolean mSourceLocationRequiredPickingWave) {
        this.mSourceLocationRequiredPickingWave = mSourceLocationRequiredPickingWave;
    }

    /**
     * Returns false on a new object, because no scan-camera field is initialized.
     */
    public boolean ismScanCameraRequiredPickingWave() {
        return mScanCameraRequiredPickingWave;
    }

    public void setmScanCameraRequiredPickingWave(boolean mScanCameraRequiredPickingWave) {
        this.mScanCameraRequiredPickingWave = mScanCameraRequiredPickingWave;
    }

    public boolean ismSuggestNextProductPickingWave() {
        return mSuggestNextProductPickingWave;
    }

    public void setmSuggestNextProductPickingWave(boolean mSuggestNextProductPickingWave) {
        this.mSuggestNextProductPickingWave = mSuggestNextProductPickingWave;
    }

    /**
     * Returns true on a new object, matching the other available-count-visible flags.
     */
    public boolean ismAvailableCountVisiblePickingWave() {
        return mAvailableCountVisiblePickingWave;
    }

    public void setmAvailableCountVisiblePickingWave(boolean mAvailableCountVisiblePickingWave) {
        this.mAvailableCountVisiblePickingWave = mAvailableCountVisiblePickingWave;
    }

    public boolean ismAutoPackEnabledPickingWave() {
        return mAutoPackEnabledPickingWave;
    }

    public void setmAutoPackEnabledPickingWave(boolean mAutoPackEnabledPickingWave) {
        this.mAutoPackEnabledPickingWave = mAutoPackEnabledPickingWave;
    }

    /**
     * Returns the over-limit picking wave flag, which is false on a new object.
     */
    public boolean ismOverLimitEnabledPickingWave() {
        return mOverLimitEnabledPickingWave;
    }

    public void setmOverLimitEnabledPickingWave(boolean mOverLimitEnabledPickingWave) {
        this.mOverLimitEnabledPickingWave = mOverLimitEnabledPickingWave;
    }

    /**
     * Each server call getter returns the stored String exactly as it is, with no trimming or
     * defaulting, so an empty string and null stay distinct.
     */
    public String getmServerCallPack() {
        return mServerCallPack;
    }

    /**
     * Stores the given reference as it is, null included. ORMLite writes a null String as NULL in
     * the column.
     */
    public void setmServerCallPack(String mServerCallPack) {
        this.mServerCallPack = mServerCallPack;
    }

    public String getmServerCallPick() {
        return mServerCallPick;
    }

    public void setmServerCallPick(String mServerCallPick) {
        this.mServerCallPick = mServerCallPick;
    }

    public String getmServerCallOut() {
        return mServerCallOut;
    }

    public void setmServerCallOut(String mServerCallOut) {
        this.mServerCallOut = mServerCallOut;
    }

    public String getmServerCallIn() {
        return mServerCallIn;
    }

    public void setmServerCallIn(String mServerCallIn) {
        this.mServerCallIn = mServerCallIn;
    }

    /**
     * Returns the server call for the int variant, which may be null under the same rules as the
     * other server call fields.
     */
    public String getmServerCallInt() {
        return mServerCallInt;
    }

    public void setmServerCallInt(String mServerCallInt) {
        this.mServerCallInt = mServerCallInt;
    }

    /**
     * The default server call is just another column. A null here says nothing about the specific
     * variants, and a non-null value does not fill them in.
     */
    public String getmServerCallDefault() {
        return mServerCallDefault;
    }

    public void setmServerCallDefault(String mServerCallDefault) {
        this.mServerCallDefault = mServerCallDefault;
    }

    /**
     * Returns false on a new object, because the auto backorder fields have no initializers.
     */
    public boolean ismAutoBackorderOut() {
        return mAutoBackorderOut;
    }

    public void setmAutoBackorderOut(boolean mAutoBackorderOut) {
        this.mAutoBackorderOut = mAutoBackorderOut;
    }

    public boolean ismAutoBackorderIn() {
        return mAutoBackorderIn;
    }

    public void setmAutoBackorderIn(boolean mAutoBackorderIn) {
        this.mAutoBackorderIn = mAutoBackorderIn;
    }

    /**
     * Returns the auto backorder int flag, which is false unless it was set or stored.
     */
    public boolean ismAutoBackorderInt() {
        return mAutoBackorderInt;
    }

    public void setmAutoBackorderInt(boolean mAutoBackorderInt) {
        this.mAutoBackorderInt = mAutoBackorderInt;
    }

    /**
     * Returns the source location out flag, which is false on a new object.
     */
    public boolean ismSourceLocationRequiredOut() {
        return mSourceLocationRequiredOut;
    }

    public void setmSourceLocationRequiredOut(boolean mSourceLocationRequiredOut) {
        this.mSourceLocationRequiredOut = mSourceLocationRequiredOut;
    }

    public boolean ismSourceLocationRequiredIn() {
        return mSourceLocationRequiredIn;
    }

    public void setmSourceLocationRequiredIn(boolean mSourceLocationRequiredIn) {
        this.mSourceLocationRequiredIn = mSourceLocationRequiredIn;
    }

    /**
     * Returns the source location int flag. It is one of the seven separate source location
     * columns.
     */
    public boolean ismSourceLocationRequiredInt() {
        return mSourceLocationRequiredInt;
    }

    public void setmSourceLocationRequiredInt(boolean mSourceLocationRequiredInt) {
        this.mSourceLocationRequiredInt = mSourceLocationRequiredInt;
    }

    /**
     * The scan camera getters return false unless a value was set or loaded from the row.
     */
    public boolean ismScanCameraRequiredPack() {
        return mScanCameraRequiredPack;
    }

    public void setmScanCameraRequiredPack(boolean mScanCameraRequiredPack) {
        this.mScanCameraRequiredPack = mScanCameraRequiredPack;
    }

    public boolean ismScanCameraRequiredPick() {
        return mScanCameraRequiredPick;
    }

    public void setmScanCameraRequiredPick(boolean mScanCameraRequiredPick) {
        this.mScanCameraRequiredPick = mScanCameraRequiredPick;
    }

    public boolean ismScanCameraRequiredOut() {
        return mScanCameraRequiredOut;
    }

    public void setmScanCameraRequiredOut(boolean mScanCameraRequiredOut) {
        this.mScanCameraRequiredOut = mScanCameraRequiredOut;
    }

    public boolean ismScanCameraRequiredIn() {
        return mScanCameraRequiredIn;
    }

    public void setmScanCameraRequiredIn(boolean mScanCameraRequiredIn) {
        this.mScanCameraRequiredIn = mScanCameraRequiredIn;
    }

    public boolean ismScanCameraRequiredInt() {
        return mScanCameraRequiredInt;
    }

    public void setmScanCameraRequiredInt(boolean mScanCameraRequiredInt) {
        this.mScanCameraRequiredInt = mScanCameraRequiredInt;
    }

    /**
     * Returns the scan camera default column, which is independent of the six specific variants
     * and false on a new object.
     */
    public boolean ismScanCameraRequiredDefault() {
        return mScanCameraRequiredDefault;
    }

    public void setmScanCameraRequiredDefault(boolean mScanCameraRequiredDefault) {
        this.mScanCameraRequiredDefault = mScanCameraRequiredDefault;
    }

    /**
     * The suggest-next-product getters return false on a new object, because that group has no
     * initializers.
     */
    public boolean ismSuggestNextProductOut() {
        return mSuggestNextProductOut;
    }

    public void setmSuggestNextProductOut(boolean mSuggestNextProductOut) {
        this.mSuggestNextProductOut = mSuggestNextProductOut;
    }

    public boolean ismSuggestNextProductIn() {
        return mSuggestNextProductIn;
    }

    public void setmSuggestNextProductIn(boolean mSuggestNextProductIn) {
        this.mSuggestNextProductIn = mSuggestNextProductIn;
    }

    /**
     * Returns the suggest-next-product int flag, which is false unless it was set or stored.
     */
    public boolean ismSuggestNextProductInt() {
        return mSuggestNextProductInt;
    }

    public void setmSuggestNextProductInt(boolean mSuggestNextProductInt) {
        this.mSuggestNextProductInt = mSuggestNextProductInt;
    }

    /**
     * Returns true on a new object, like every available-count-visible field.
     */
    public boolean ismAvailableCountVisibleOut() {
        return mAvailableCountVisibleOut;
    }

    public void setmAvailableCountVisibleOut(boolean mAvailableCountVisibleOut) {
        this.mAvailableCountVisibleOut = mAvailableCountVisibleOut;
    }

    public boolean ismAvailableCountVisibleIn() {
        return mAvailableCountVisibleIn;
    }

    public void setmAvailableCountVisibleIn(boolean mAvailableCountVisibleIn) {
        this.mAvailableCountVisibleIn = mAvailableCountVisibleIn;
    }

    public boolean ismAvailableCountVisibleInt() {
        return mAvailableCountVisibleInt;
    }

    public void setmAvailableCountVisibleInt(boolean mAvailableCountVisibleInt) {
        this.mAvailableCountVisibleInt = mAvailableCountVisibleInt;
    }

    /**
     * The auto-pack accessors follow the same plain read and write pattern as the rest. The column
     * each one persists to is fixed by its field's annotation.
     */
    public boolean ismAutoPackEnabledPack() {
        return mAutoPackEnabledPack;
    }

    public void setmAutoPackEnabledPack(boolean mAutoPackEnabledPack) {
        this.mAutoPackEnabledPack = mAutoPackEnabledPack;
    }

    public boolean ismAutoPackEnabledPick() {
        return mAutoPackEnabledPick;
    }

    public void setmAutoPackEnabledPick(boolean mAutoPackEnabledPick) {
        this.mAutoPackEnabledPick = mAutoPackEnabledPick;
    }

    public boolean ismAutoPackEnabledOut() {
        return mAutoPackEnabledOut;
    }

    public void setmAutoPackEnabledOut(boolean mAutoPackEnabledOut) {
        this.mAutoPackEnabledOut = mAutoPackEnabledOut;
    }

    public boolean ismAutoPackEnabledIn() {
        return mAutoPackEnabledIn;
    }

    public void setmAutoPackEnabledIn(boolean mAutoPackEnabledIn) {
        this.mAutoPackEnabledIn = mAutoPackEnabledIn;
    }

    public boolean ismAutoPackEnabledInt() {
        return mAutoPackEnabledInt;
    }

    public void setmAutoPackEnabledInt(boolean mAutoPackEnabledInt) {
        this.mAutoPackEnabledInt = mAutoPackEnabledInt;
    }

    /**
     * Returns the auto-pack default column, which is false on a new object and independent of the
     * specific variants.
     */
    public boolean ismAutoPackEnabledDefault() {
        return mAutoPackEnabledDefault;
    }

    public void setmAutoPackEnabledDefault(boolean mAutoPackEnabledDefault) {
        this.mAutoPackEnabledDefault = mAutoPackEnabledDefault;
    }

    /**
     * The over-limit getters return false on a new object, because none of those fields is
     * initialized.
     */
    public boolean ismOverLimitEnabledOut() {
        return mOverLimitEnabledOut;
    }

    public void setmOverLimitEnabledOut(boolean mOverLimitEnabledOut) {
        this.mOverLimitEnabledOut = mOverLimitEnabledOut;
    }

    public boolean ismOverLimitEnabledIn() {
        return mOverLimitEnabledIn;
    }

    public void setmOverLimitEnabledIn(boolean mOverLimitEnabledIn) {
        this.mOverLimitEnabledIn = mOverLimitEnabledIn;
    }

    public boolean ismOverLimitEnabledInt() {
        return mOverLimitEnabledInt;
    }

    public void setmOverLimitEnabledInt(boolean mOverLimitEnabledInt) {
        this.mOverLimitEnabledInt = mOverLimitEnabledInt;
    }

    /**
     * Returns the over-limit default column. No other accessor reads it.
     */
    public boolean ismOverLimitEnabledDefault() {
        return mOverLimitEnabledDefault;
    }

    public void setmOverLimitEnabledDefault(boolean mOverLimitEnabledDefault) {
        this.mOverLimitEnabledDefault = mOverLimitEnabledDefault;
    }

    /**
     * The pack and pick over-limit accessors come after the default one here, but each still maps
     * only to its own field.
     */
    public boolean ismOverLimitEnabledPack() {
        return mOverLimitEnabledPack;
    }

    public void setmOverLimitEnabledPack(boolean mOverLimitEnabledPack) {
        this.mOverLimitEnabledPack = mOverLimitEnabledPack;
    }

    public boolean ismOverLimitEnabledPick() {
        return mOverLimitEnabledPick;
    }

    public void setmOverLimitEnabledPick(boolean mOverLimitEnabledPick) {
        this.mOverLimitEnabledPick = mOverLimitEnabledPick;
    }

    /**
     * Returns the suggest-next-product default column, which is false on a new object.
     */
    public boolean ismSuggestNextProductDefault() {
        return mSuggestNextProductDefault;
    }

    public void setmSuggestNextProductDefault(boolean mSuggestNextProductDefault) {
        this.mSuggestNextProductDefault = mSuggestNextProductDefault;
    }

    /**
     * Returns the suggest-next-product pick flag. Changing it leaves the pack and picking wave
     * variants unchanged.
     */
    public boolean ismSuggestNextProductPick() {
        return mSuggestNextProductPick;
    }

    public void setmSuggestNextProductPick(boolean mSuggestNextProductPick) {
        this.mSuggestNextProductPick = mSuggestNextProductPick;
    }

    public boolean ismSuggestNextProductPack() {
        return mSuggestNextProductPack;
    }

    public void setmSuggestNextProductPack(boolean mSuggestNextProductPack) {
        this.mSuggestNextProductPack = mSuggestNextProductPack;
    }

    /**
     * The auto backorder getters return false on a new object. The pack, pick and default
     * accessors are the last in the class.
     */
    public boolean ismAutoBackorderPack() {
        return mAutoBackorderPack;
    }

    public void setmAutoBackorderPack(boolean mAutoBackorderPack) {
        this.mAutoBackorderPack = mAutoBackorderPack;
    }

    public boolean ismAutoBackorderPick() {
        return mAutoBackorderPick;
    }

    public void setmAutoBackorderPick(boolean mAutoBackorderPick) {
        this.mAutoBackorderPick = mAutoBackorderPick;
    }

    /**
     * Returns the auto backorder default column, which maps to the constant declared second at the
     * top of the class.
     */
    public boolean ismAutoBackorderDefault() {
        return mAutoBackorderDefault;
    }

    /**
     * The last setter in the class. Like the others, it accepts any boolean and does no
     * consistency check against the other variants of the same setting.
     */
    public void setmAutoBackorderDefault(boolean mAutoBackorderDefault) {
        this.mAutoBackorderDefault = mAutoBackorderDefault;
    }

}
