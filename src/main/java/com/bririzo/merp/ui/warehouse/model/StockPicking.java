/*
 * Models a warehouse transfer record of the ERP "stock.picking" model as a typed view over a
 * generic ErpRecord, with field-name constants, per-server-version field lists and accessors that
 * read the underlying values. Static helpers such as getFields, getLinesIDField and
 * getScheduledDate ask the ErpService singleton which server version is connected and pick the
 * field or action names that version uses, so callers request data with getFields and then read it
 * through the instance getters. The team-mode fields are only requested when TeamModeFeature is
 * enabled, and a field list registered in FieldsProvider for this model replaces the built-in
 * lists.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.teammode.TeamModeFeature;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.util.ValueHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StockPicking extends ErpRecord implements Comparable{

    /**
     * Model name used both for server requests and as the lookup key into FieldsProvider.
     */
    public static final String MODEL = "stock.picking";

    public static final String FIELD_PRODUCTS_AVAILABILITY = "products_availability";
    public static final String FIELD_PICKING_TYPE = "picking_type_id";
    public static final String FIELD_PICKING_TYPE_CODE = "picking_type_code";
    public static final String FIELD_BACK_ORDER = "backorder_id";
    public static final String FIELD_REFERENCE = "name";
    public static final String FIELD_PACK_OPERATIONS = "pack_operation_ids";
    public static final String FIELD_MOVE_LINES = "move_lines";
    public static final String FIELD_LOCATION = "location_id";
    public static final String FIELD_DESTINATION = "location_dest_id";
    public static final String FIELD_WAVE_ID = "wave_id";
    public static final String FIELD_SHOW_CHECK_AVAILABILITY = "show_check_availability";
    public static final String FIELD_SHOW_MARK_AS_TODO = "show_mark_as_todo";
    public static final String FIELD_CHECK_TODO = "check_todo";
    public static final String FIELD_QUALITY_CHECK_TODO = "quality_check_todo";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_PACK_OPERATION_EXIST = "pack_operation_exist";
    public static final String FIELD_MOVE_LINES_EXIST = "move_line_exist";
    public static final String FIELD_ORIGIN = "origin";
    public static final String FIELD_SALE_ORDER = "sale_id";
    public static final String FIELD_PURCHASE_ORDER = "purchase_id";
    public static final String FIELD_PROCUREMENTS_GROUP = "group_id";
    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_PARTNER = "partner_id";
    public static final String FIELD_RECOMPUTE_PACK_OPERATIONS = "recompute_pack_op";
    public static final String FIELD_LINES_ID = "move_line_ids";
    public static final String FIELD_PACKAGE_LEVEL_IDS = "package_level_ids";
    public static final String FIELD_PACK_OPERATION_PACK_IDS = "pack_operation_pack_ids";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_SHOW_VALIDATE = "show_validate";
    public static final String FIELD_OPERATIONS_TO_PICK = "operations_to_pick";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_WEIGHT = "weight";
    public static final String FIELD_WEIGHT_UOM = "weight_uom_id";
    public static final String FIELD_CARRIER_ID = "carrier_id";
    public static final String FIELD_BATCH_ID = "batch_id";
    public static final String FIELD_PACKAGE_IDS = "package_ids";
    public static final String FIELD_WEIGHT_UOM_NAME = "weight_uom_name";
    public static final String FIELD_PRIORITY = "priority";
    public static final String FIELD_USER = "user_id";
    /**
     * Private, so the owner field is only reachable through getAssignOwner and the field lists
     * below.
     */
    private static final String FIELD_ASSIGN_OWNER = "owner_id";
    public static final String FIELD_NOTE = "note";
    public static final String FIELD_CARRIER_TRACKING_REF = "carrier_tracking_ref";
    public static final String FIELD_SHIPPING_WEIGHT = "shipping_weight";
    public static final String FIELD_RECIPIENT_NAME = "x_studio_recipient_name";
    public static final String FIELD_ORDER_NUMBER = "x_studio_order_nr";
    public static final String FIELD_COLLI_DETAILS_IDS = "x_aa_ol_packaging_line";
    public static final String FIELD_MOVE_IDS = "move_ids";
    public static final String FIELD_MOVE_IDS_WITHOUT_PACKAGE = "move_ids_without_package";
    public static final String FIELD_SIGNATURE = "signature";
    public static final String FIELD_CREATE_DATE = "create_date";
    public static final String FIELD_IMMEDIATE_TRANSFER = "immediate_transfer";
    public static final String FIELD_LINES_ID_WITHOUT_PACKAGE = "move_line_ids_without_package";
    public static final String FIELD_ENTIRE_PACKAGE_ODOO11 = "entire_package_ids";
    public static final String FIELD_OPERATIONS_TO_PICK_V11 = "operations_to_pick";
    public static final String FIELD_HAS_DEADLINE_ISSUE = "has_deadline_issue";
    public static final String FIELD_TEAMWORK_SESSION_ACTIVE = "teamwork_session_active";
    public static final String FIELD_TEAMWORK_SESSION_ID = "teamwork_session_id";
    public static final String FIELD_TEAMWORK_INITIATOR_NAME = "teamwork_initiator_name";
    public static final String FIELD_TEAMWORK_JOINED_BY_ME = "teamwork_joined_by_me";

    public static final String FIELD_ROUTING_MODULE_VERSION = "routing_module_version";

    /**
     * The deadline field has the same name on every version; getDeadlineField returns it
     * unchanged.
     */
    private static final String FIELD_DEADLINE = "date_deadline";
    private static final String SCHEDULED_DATE_V11 = "scheduled_date";
    private static final String SCHEDULED_DATE = "min_date";

    /**
     * Full field list requested from V11-and-higher servers when no FieldsProvider override
     * exists; getDeadlineField is called while the class is being initialized and always yields
     * date_deadline.
     */
    public static String[] FIELDS_V11 = new String[]{
            FIELD_ID,
            FIELD_REFERENCE,
            FIELD_ASSIGN_OWNER,
            getDeadlineField(),
            FIELD_PARTNER,
            FIELD_ROUTING_MODULE_VERSION,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_LINES_ID,
            FIELD_PACK_OPERATIONS,
            FIELD_LOCATION,
            FIELD_BACK_ORDER,
            FIELD_MOVE_LINES,
            FIELD_STATE,
            FIELD_RECOMPUTE_PACK_OPERATIONS,
            FIELD_WAVE_ID,
            FIELD_MOVE_LINES_EXIST,
            FIELD_PACK_OPERATION_EXIST,
            FIELD_ORIGIN,
            FIELD_SALE_ORDER,
            FIELD_PURCHASE_ORDER,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_CHECK_TODO,
            FIELD_QUALITY_CHECK_TODO,
            FIELD_ENTIRE_PACKAGE_ODOO11,
            SCHEDULED_DATE_V11,
            FIELD_OPERATIONS_TO_PICK,
            FIELD_SHOW_VALIDATE,
            FIELD_DATE,
            FIELD_DISPLAY_NAME,
            FIELD_REFERENCE,
            FIELD_COMPANY_ID,
            FIELD_PACKAGE_LEVEL_IDS,
            FIELD_WEIGHT,
            FIELD_WEIGHT_UOM,
            FIELD_SHOW_CHECK_AVAILABILITY,
            FIELD_SHOW_MARK_AS_TODO,
            FIELD_BATCH_ID,
            FIELD_CARRIER_ID,
            FIELD_PACKAGE_IDS,
            FIELD_WEIGHT_UOM_NAME,
            FIELD_PRIORITY,
            FIELD_USER,
            FIELD_NOTE,
            FIELD_CARRIER_TRACKING_REF,
            FIELD_SHIPPING_WEIGHT,
            FIELD_RECIPIENT_NAME,
            FIELD_ORDER_NUMBER,
            FIELD_COLLI_DETAILS_IDS,
            FIELD_MOVE_IDS,
            FIELD_IMMEDIATE_TRANSFER,
            FIELD_LINES_ID_WITHOUT_PACKAGE,
            FIELD_HAS_DEADLINE_ISSUE,
            FIELD_CREATE_DATE,
            FIELD_TEAMWORK_SESSION_ACTIVE,
            FIELD_TEAMWORK_SESSION_ID,
            FIELD_TEAMWORK_INITIATOR_NAME,
            FIELD_TEAMWORK_JOINED_BY_ME
    };

    /**
     * List passed to getIntersectionFields together with the version-specific getFields result in
     * getFieldsWO.
     */
    public static String[] FIELDS_WO = new String[]{
            FIELD_ID,
            FIELD_REFERENCE,
            FIELD_ASSIGN_OWNER,
            getDeadlineField(),
            FIELD_PARTNER,
            FIELD_ROUTING_MODULE_VERSION,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_PACK_OPERATIONS,
            FIELD_LOCATION,
            FIELD_BACK_ORDER,
            FIELD_STATE,
            FIELD_RECOMPUTE_PACK_OPERATIONS,
            FIELD_WAVE_ID,
            FIELD_MOVE_LINES_EXIST,
            FIELD_PACK_OPERATION_EXIST,
            FIELD_ORIGIN,
            FIELD_SALE_ORDER,
            FIELD_PURCHASE_ORDER,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_CHECK_TODO,
            FIELD_QUALITY_CHECK_TODO,
            FIELD_ENTIRE_PACKAGE_ODOO11,
            SCHEDULED_DATE_V11,
            FIELD_OPERATIONS_TO_PICK,
            FIELD_SHOW_VALIDATE,
            FIELD_DATE,
            FIELD_DISPLAY_NAME,
            FIELD_REFERENCE,
            FIELD_COMPANY_ID,
            FIELD_WEIGHT,
            FIELD_WEIGHT_UOM,
            FIELD_SHOW_CHECK_AVAILABILITY,
            FIELD_SHOW_MARK_AS_TODO,
            FIELD_BATCH_ID,
            FIELD_CARRIER_ID,
            FIELD_WEIGHT_UOM_NAME,
            FIELD_PRIORITY,
            FIELD_USER,
            FIELD_NOTE,
            FIELD_CARRIER_TRACKING_REF,
            FIELD_SHIPPING_WEIGHT,
            FIELD_PRODUCTS_AVAILABILITY,
            FIELD_RECIPIENT_NAME,
            FIELD_ORDER_NUMBER,
            FIELD_COLLI_DETAILS_IDS,
            FIELD_MOVE_IDS,
            FIELD_IMMEDIATE_TRANSFER,
            FIELD_LINES_ID_WITHOUT_PACKAGE,
            FIELD_TEAMWORK_SESSION_ACTIVE,
            FIELD_TEAMWORK_SESSION_ID,
            FIELD_TEAMWORK_INITIATOR_NAME,
            FIELD_TEAMWORK_JOINED_BY_ME
    };

    /**
     * Names removed from every getFields result by withoutTeamModeFields while TeamModeFeature is
     * disabled.
     */
    private static final Set<String> TEAM_MODE_FIELDS = new HashSet<>(Arrays.asList(
            FIELD_TEAMWORK_SESSION_ACTIVE,
            FIELD_TEAMWORK_SESSION_ID,
            FIELD_TEAMWORK_INITIATOR_NAME,
            FIELD_TEAMWORK_JOINED_BY_ME
    ));

    /**
     * Short list for batch views, combined with getFields() in getFieldsBatch.
     */
    public static String[] FIELDS_BATCH = new String[]{
            FIELD_ID,
            FIELD_PICKING_TYPE,
            FIELD_STATE,
            FIELD_ORIGIN,
            FIELD_REFERENCE,
            FIELD_DISPLAY_NAME,
            FIELD_NOTE,
            FIELD_BATCH_ID,
            FIELD_WAVE_ID,
            FIELD_DESTINATION,
            FIELD_COMPANY_ID
    };

    /**
     * Lighter list for search on V11-and-higher servers; getFields(true) combines it with
     * FIELDS_V11 through getIntersectionFields before team-mode filtering.
     */
    public static String[] FIELDS_V11_SEARCH = new String[]{
            FIELD_ID,
            FIELD_REFERENCE,
            FIELD_ASSIGN_OWNER,
            getDeadlineField(),
            FIELD_PARTNER,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_LOCATION,
            FIELD_BACK_ORDER,
            FIELD_MOVE_LINES,
            FIELD_STATE,
            FIELD_MOVE_LINES_EXIST,
            FIELD_ORIGIN,
            SCHEDULED_DATE_V11,
            FIELD_DISPLAY_NAME,
            FIELD_REFERENCE,
            FIELD_BATCH_ID,
            FIELD_PRIORITY,
            FIELD_USER,
            FIELD_LINES_ID_WITHOUT_PACKAGE,
            FIELD_HAS_DEADLINE_ISSUE,
            FIELD_TEAMWORK_SESSION_ACTIVE,
            FIELD_TEAMWORK_SESSION_ID,
            FIELD_TEAMWORK_INITIATOR_NAME,
            FIELD_TEAMWORK_JOINED_BY_ME
    };



    /**
     * List for servers below V11; getFieldsPackageIds and getScheduledDate run once during class
     * initialization, so the entries they add reflect the version ErpService reports at the moment
     * this class is first loaded.
     */
    public static final String[] FIELDS = new String[]{
            FIELD_ID,
            FIELD_REFERENCE,
            FIELD_ASSIGN_OWNER,
            FIELD_DEADLINE,
            FIELD_PARTNER,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_LINES_ID,
            "pack_operation_ids",
            FIELD_LOCATION,
            FIELD_BACK_ORDER,
            FIELD_MOVE_LINES,
            FIELD_STATE,
            FIELD_RECOMPUTE_PACK_OPERATIONS,
            FIELD_MOVE_LINES_EXIST,
            FIELD_PACK_OPERATION_EXIST,
            FIELD_ORIGIN,
            FIELD_SALE_ORDER,
            FIELD_PURCHASE_ORDER,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_CHECK_TODO,
            FIELD_QUALITY_CHECK_TODO,
            "package_level_ids",
            SCHEDULED_DATE,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_QUALITY_CHECK_TODO,
            getFieldsPackageIds(),
            FIELD_DISPLAY_NAME,
            FIELD_REFERENCE,
            FIELD_SHOW_CHECK_AVAILABILITY,
            FIELD_SHOW_MARK_AS_TODO,
            FIELD_WAVE_ID,
            getScheduledDate(),
            FIELD_OPERATIONS_TO_PICK,
            FIELD_SHOW_VALIDATE,
            FIELD_DATE,
            FIELD_WEIGHT,
            FIELD_WEIGHT_UOM,
            FIELD_CARRIER_ID,
            FIELD_WEIGHT_UOM_NAME,
            FIELD_LINES_ID_WITHOUT_PACKAGE,
            FIELD_HAS_DEADLINE_ISSUE,
    };

    /**
     * Same as getFields(false): the full list rather than the search list.
     */
    public static String[] getFields(){
        return getFields(false);
    }

    /**
     * Picks the source in a fixed order: a FieldsProvider entry for this model wins even when
     * v11Search is true; next, V11-and-higher servers use FIELDS_V11_SEARCH (through
     * getIntersectionFields) or FIELDS_V11; any other server gets FIELDS.
     */
    public static String[] getFields(boolean v11Search) {
        String[] fields;
        if(FieldsProvider.getInstance().isContains(StockPicking.MODEL)){
            fields = FieldsProvider.getInstance().getFields(StockPicking.MODEL);
        } else if (ErpService.getInstance().isV11AndHigher()) {
            if (v11Search) {
                // Returns straight away so the search list is not overwritten by the FIELDS_V11
                // assignment below; it still goes through team-mode filtering.
                return withoutTeamModeFields(getIntersectionFields(FIELDS_V11_SEARCH, FIELDS_V11));
            }
            fields = FIELDS_V11;
        } else {
            fields = FIELDS;
        }
        // The provider list and the static arrays are all passed through the same team-mode
        // filter.
        return withoutTeamModeFields(fields);
    }

    /**
     * The v11Search flag only changes which getFields list is handed to getIntersectionFields
     * alongside FIELDS_WO.
     */
    public static String[] getFieldsWO(boolean v11Search) {
        return getIntersectionFields(FIELDS_WO, getFields(v11Search));
    }

    /**
     * When team mode is enabled the given array is returned as is; otherwise a new array is built
     * without the four TEAM_MODE_FIELDS names, keeping the order of the rest.
     */
    private static String[] withoutTeamModeFields(String[] fields) {
        if (TeamModeFeature.INSTANCE.isEnabled()) {
            return fields;
        }
        return Arrays.stream(fields)
                .filter(field -> !TEAM_MODE_FIELDS.contains(field))
                .toArray(String[]::new);
    }

    /**
     * Uses the non-search getFields result as the second argument to getIntersectionFields.
     */
    public static String[] getFieldsBatch() {
        return getIntersectionFields(FIELDS_BATCH, getFields());
    }

    /**
     * Returns the name of the server action that puts items in a pack; V8 is tested first, then
     * V14 and higher, and every other version falls through to put_in_pack.
     */
    public static String getActionPutInPack() {
        if(ErpService.getInstance().isV8()){
            return "action_pack";
        }
        else if(ErpService.getInstance().isV14AndHigher()) {
            return "action_put_in_pack";
        }
        return "put_in_pack";
    }

    public ErpIdPair getAssignOwner() {
        return getErpIdPair(FIELD_ASSIGN_OWNER);
    }

    public String getReference() {
        return getStringValue(FIELD_REFERENCE);
    }

    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }

    public ErpIdPair getDestination() {
        return getErpIdPair(FIELD_DESTINATION);
    }

    public ErpIdPair getBackOrder() {
        return getErpIdPair(FIELD_BACK_ORDER);
    }

    public ErpIdPair getPartner() {
        return getErpIdPair(FIELD_PARTNER);
    }
    public ErpIdPair getCarrier() {
        return getErpIdPair(FIELD_CARRIER_ID);
    }

    public boolean isTeamModeSessionActive() {
        return getBooleanValue(FIELD_TEAMWORK_SESSION_ACTIVE);
    }

    public String getTeamModeInitiatorName() {
        return getStringValue(FIELD_TEAMWORK_INITIATOR_NAME);
    }

    public boolean isTeamModeJoinedByMe() {
        return getBooleanValue(FIELD_TEAMWORK_JOINED_BY_ME);
    }

    /**
     * Reads the session as an id pair and reduces it to its key; a missing pair or an empty key
     * gives 0, so callers can treat 0 as no session.
     */
    public long getTeamModeSessionId() {
        ErpIdPair teamSessionIdPair = getErpIdPair(FIELD_TEAMWORK_SESSION_ID);
        ErpId teamSessionId = teamSessionIdPair == null ? null : teamSessionIdPair.getKey();
        return ValueHelper.isEmpty(teamSessionId) ? 0 : teamSessionId.longValue();
    }

    public float getWeight() {
        return getFloatValue(FIELD_WEIGHT);
    }

    public float getShippingWeight() {
        return getFloatValue(FIELD_SHIPPING_WEIGHT);
    }

    public ErpIdPair getWeightUom() {
        return getErpIdPair(FIELD_WEIGHT_UOM);
    }

    /**
     * The unit is looked up first, but a record that lacks the weight field returns null;
     * otherwise the result is the formatted weight, a space and the unit, so with unit "kg" it
     * ends in " kg", and with no unit the string ends in the space.
     */
    public String getWeightWithUom() {
        String weightUom = getWeightUomString();
        if(!contains(FIELD_WEIGHT)) {
            return null;
        }

        return ValueHelper.floatToString(getWeight()) + " "
                    + (ValueHelper.isEmpty(weightUom) ? "" : weightUom);
    }

    /**
     * Same shape as getWeightWithUom but keyed on shipping_weight, sharing the unit from
     * getWeightUomString.
     */
    public String getShippingWeightWithUom() {
        String weightUom = getWeightUomString();
        if(!contains(FIELD_SHIPPING_WEIGHT)) {
            return null;
        }

        return ValueHelper.floatToString(getShippingWeight()) + " "
                + (ValueHelper.isEmpty(weightUom) ? "" : weightUom);
    }

    /**
     * V13 servers supply the unit name as a plain string field; every other version reads the
     * display value of the weight_uom_id pair, or an empty string when that pair is missing.
     */
    private String getWeightUomString(){
        if(ErpService.getInstance().isV13()){
            return getStringValue(FIELD_WEIGHT_UOM_NAME);
        }
        else{
            return getWeightUom() != null ? getWeightUom().getValue() : "";
        }
    }

    public ErpIdPair getPickingType() {
        return getErpIdPair(FIELD_PICKING_TYPE);
    }

    public ErpIdPair getProductId(){
        return getErpIdPair(FIELD_PRODUCT_ID);
    }

    public ErpIdPair getResponsibleUser(){
        return getErpIdPair(FIELD_USER);
    }

    /**
     * Converts the raw priority string through the static getPriority lookup, so unmatched or
     * missing values give Priority.UNKNOWN.
     */
    public Priority getPriority(){
        return getPriority(getStringValue(FIELD_PRIORITY));
    }

    public ErpIdPair getCompanyId(){
        return getErpIdPair(FIELD_COMPANY_ID);
    }

    public String getSourceDocument(){
        return getStringValue(FIELD_ORIGIN);
    }

    public String getTrackingRef(){
        return getStringValue(FIELD_CARRIER_TRACKING_REF);
    }

    /**
     * Reads whichever to-many field getLinesIDField names for the connected version: move_line_ids
     * on V11 and higher, pack_operation_ids below.
     */
    public List<ErpId> getPackOperations() {
        return getToManyData(getLinesIDField());
    }

    /**
     * Reads the field named by getOperationsToPickField.
     */
    public List<ErpId> getOperationsToPick() {
        return getToManyData(getOperationsToPickField());
    }

    /**
     * Reads move_ids on V16 and higher, move_lines below, through getMoveIdsField.
     */
    public List<ErpId> getMoveLinesIds() {
        return getToManyData(getMoveIdsField());
    }

    /**
     * Reads move_line_ids on V19 and higher, move_line_ids_without_package below, through
     * getMoveLineIdsField.
     */
    public List<ErpId> getLineIdsWithoutPackage() {
        return getToManyData(getMoveLineIdsField());
    }

    /**
     * True when either the plain check flag or the quality-check flag is set on the record.
     */
    public boolean isCheckTodo(){
        return getBooleanValue(FIELD_CHECK_TODO) || getBooleanValue(FIELD_QUALITY_CHECK_TODO);
    }

    public ErpIdPair getProcurements(){
        return getErpIdPair(FIELD_PROCUREMENTS_GROUP);
    }

    /**
     * Reads move_line_exist on V11 and higher and pack_operation_exist below, through
     * getLinesExistField.
     */
    public boolean packOperationExist(){
        return getBooleanValue(getLinesExistField());
    }

    public boolean isShowCheckAvailibility() {
        return getBooleanValue(FIELD_SHOW_CHECK_AVAILABILITY);
    }

    public boolean isShowMarkAsTodo() {
        return getBooleanValue(FIELD_SHOW_MARK_AS_TODO);
    }

    /**
     * The raw code and state strings are mapped through the StockPickingCode and StockPickingState
     * lookups.
     */
    public StockPickingCode getPickingCode(){
        return StockPickingCode.get(getStringValue(FIELD_PICKING_TYPE_CODE));
    }

    public StockPickingState getState() {
        return StockPickingState.get(getStringValue(FIELD_STATE));
    }

    public static String getLinesExistField(){
        return ErpService.getInstance().isV11AndHigher() ? FIELD_MOVE_LINES_EXIST :  FIELD_PACK_OPERATION_EXIST;
    }

    /**
     * Both branches of the version check yield operations_to_pick, so the name is the same on
     * every version.
     */
    public static String getOperationsToPickField(){
        return ErpService.getInstance().isV11AndHigher() ? FIELD_OPERATIONS_TO_PICK : FIELD_OPERATIONS_TO_PICK;
    }

    public static String getLinesIDField(){
        return ErpService.getInstance().isV11AndHigher() ? FIELD_LINES_ID : FIELD_PACK_OPERATIONS;
    }

    public static String getMoveLineIdsField(){
        if(ErpService.getInstance().isV19andHigher()){
            return FIELD_LINES_ID;
        }
        return FIELD_LINES_ID_WITHOUT_PACKAGE;
    }

    public static String getMoveIdsField(){
        if(ErpService.getInstance().isV16AndHigher()){
            return FIELD_MOVE_IDS;
        }
        return FIELD_MOVE_LINES;
    }

    /**
     * On V19 and higher this returns the same move_ids name that getMoveIdsField gives from V16
     * on.
     */
    public static String getMoveIdsWithoutPackageField(){
        if(ErpService.getInstance().isV19andHigher()){
            return FIELD_MOVE_IDS;
        }
        return FIELD_MOVE_IDS_WITHOUT_PACKAGE;
    }

    /**
     * V11-and-higher servers other than V17 supply their own show_validate flag; V17 and older
     * servers fall through to state checks, where a V9 warehouse also allows DRAFT and everything
     * else allows only ASSIGNED or PARTIALLY_AVAILABLE.
     */
    public boolean isShowValidate() {
        if(ErpService.getInstance().isV11AndHigher() && !ErpService.getInstance().isV17()) {
            return getBooleanValue(FIELD_SHOW_VALIDATE);
        }
        else if (ErpService.getInstance().isV9Warehouse()){
            return getState().equals(StockPickingState.ASSIGNED)
                    || getState().equals(StockPickingState.PARTIALLY_AVAILABLE)
                    || getState().equals(StockPickingState.DRAFT);
        }
        else{
            return getState().equals(StockPickingState.ASSIGNED)
                    || getState().equals(StockPickingState.PARTIALLY_AVAILABLE);
        }
    }

    /**
     * The field name comes from getScheduledDate, so V11 and higher read scheduled_date and older
     * servers read min_date.
     */
    public Date getScheduledDatePicking() {
        return getDateValue(getScheduledDate());
    }

    public Date getDeadlineDate() {
        return getDateValue(getDeadlineField());
    }

    /**
     * V11 alone uses entire_package_ids, V12 and higher use package_level_ids, and older servers
     * use pack_operation_pack_ids.
     */
    public static String getFieldsPackageIds() {
        if(ErpService.getInstance().isV11Only()){
            return FIELD_ENTIRE_PACKAGE_ODOO11;
        }
        else if(ErpService.getInstance().isV12AndHigher()){
            return FIELD_PACKAGE_LEVEL_IDS;
        }
        return FIELD_PACK_OPERATION_PACK_IDS;
    }

    /**
     * Unlike getFieldsPackageIds, every version other than V11 reads package_level_ids here,
     * including servers below V11.
     */
    public List<ErpId> getPackageLevelIds() {
        if(ErpService.getInstance().isV11Only()){
            return getToManyData(FIELD_ENTIRE_PACKAGE_ODOO11);
        }
        return getToManyData(FIELD_PACKAGE_LEVEL_IDS);
    }
    /**
     * V19 and higher take the creation date; older versions read the date field.
     */
    public Date getDatePicking(){
        if (ErpService.getInstance().isV19andHigher()) {
            return getDateValue(FIELD_CREATE_DATE);
        }
        return getDateValue(FIELD_DATE);
    }
    public static String getScheduledDate() {
        if(ErpService.getInstance().isV11AndHigher()) {
            return SCHEDULED_DATE_V11;
        }

        return SCHEDULED_DATE;
    }
    public static String getDeadlineField() {
        return FIELD_DEADLINE;
    }

    /**
     * V11 and higher group pickings by batch_id, older servers by wave_id; getBatchId reads
     * through this name.
     */
    public static String getBatchField() {
        return ErpService.getInstance().isV11AndHigher() ? FIELD_BATCH_ID :  FIELD_WAVE_ID;
    }

    public StockPicking(ErpRecord record) {
        super(record);
    }

    public ErpIdPair getBatchId() {
        return getErpIdPair(getBatchField());
    }

    /**
     * Static form of the readiness test: a picking is ready when its state is ASSIGNED or
     * PARTIALLY_AVAILABLE.
     */
    public static boolean isReady(StockPicking rec) {
        return rec.getState().equals(StockPickingState.ASSIGNED)
                || rec.getState().equals(StockPickingState.PARTIALLY_AVAILABLE);
    }
    /**
     * Orders pickings by ascending numeric id, comparing the longValue of both ids; the argument
     * is cast to StockPicking, so any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        StockPicking anotherPicking = (StockPicking)another;
        if(getId().longValue() == anotherPicking.getId().longValue()){
            return 0;
        }

        return getId().longValue() > anotherPicking.getId().longValue() ? 1 : -1;
    }

    /**
     * Each call returns a new converter that wraps a generic record into a StockPicking, for use
     * with ValueHelper record conversions.
     */
    public static ValueHelper.ErpRecordConverter<StockPicking> converter() {
        return new ValueHelper.ErpRecordConverter<StockPicking>(){

            @Override
            public StockPicking convert(ErpRecord record) {
                return new StockPicking(record);
            }
        };
    }

    public String getNote() {
        return getStringValue(FIELD_NOTE);
    }

    public boolean isDone() {
        return getState().equals(StockPickingState.DONE);
    }

    public boolean isCanceled() {
        return getState().equals(StockPickingState.CANCELLED);
    }

    public boolean isWaiting() {
        return getState().equals(StockPickingState.CONFIRMED);
    }

    /**
     * Matches the server value against each constant's code ignoring case, so "2" gives URGENT; a
     * null value matches nothing and an unknown code falls through, both ending at UNKNOWN.
     */
    public static Priority getPriority(String value){
        for(Priority priority : Priority.values()){
            if(priority.mValue.equalsIgnoreCase(value)){
                return priority;
            }
        }
        return Priority.UNKNOWN;
    }

    /**
     * Any non-null version string counts as installed, including an empty one.
     */
    public boolean isNewRoutingModuleInstalled(){
        return getStringValue(FIELD_ROUTING_MODULE_VERSION) != null;
    }

    /**
     * Only V14-and-higher servers reporting exactly "1.2.0" count as optimized; an empty version
     * or an older server gives false.
     */
    public boolean isRoutingModuleOptimized(){
        String version = getStringValue(FIELD_ROUTING_MODULE_VERSION);
        if (ValueHelper.isEmpty(version)) {
            return false;
        }
        if(ErpService.getInstance().isV14AndHigher()){
            return "1.2.0".equals(version);
        }
        return false;
    }

    public boolean isImmediateTransfer() {
        return getBooleanValue(FIELD_IMMEDIATE_TRANSFER);
    }

    /**
     * Each constant pairs the server priority code with a string resource; UNKNOWN has an empty
     * code and resource 0.
     */
    public enum Priority{
        NOT_URGENT("0", R.string.not_urgent),
        NORMAL("1", R.string.normal),
        URGENT("2", R.string.urgent),
        VERY_URGENT("3", R.string.very_urgent),
        UNKNOWN("", 0);

        private final String mValue;
        private final int mRes;

        Priority(String value, int res){
            mValue = value;
            mRes = res;
        }

        /**
         * Code "1" is labeled urgent on V14 and higher and normal on older servers; every other
         * constant returns its own resource, so UNKNOWN yields 0.
         */
        public int getResource(){

            if(mValue.equals("1")){
                if(ErpService.getInstance().isV14AndHigher()){
                    return R.string.urgent;
                }else{
                    return R.string.normal;
                }
            }

            return mRes;
        }
    }

    /**
     * Builds a SaleOrder only when sale_id holds a nested map of values; a missing value or any
     * other shape returns null.
     */
    public SaleOrder getSaleOrder() {
        if (get(FIELD_SALE_ORDER) instanceof Map) {
            return new SaleOrder(new ErpRecord((Map<String, Object>) get(FIELD_SALE_ORDER)));
        }
        return null;
    }

}
