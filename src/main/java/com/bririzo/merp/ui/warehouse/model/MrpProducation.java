/*
 * Wraps one manufacturing-order record from the ERP server and turns its raw fields into typed
 * values and into yes/no decisions about which actions to offer. Which key a getter reads, and
 * which rule a predicate applies, depends on the version ErpService reports at the moment of the
 * call. So the same record can answer differently against different servers. getFields lets
 * FieldsProvider replace the default field list for MODEL, and converter wraps generic ErpRecord
 * results as instances of this class.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.MrpMaterialState;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MrpProducation extends ErpRecord implements Comparable {

    public static final String MODEL                    = "mrp.production";
    public static final String FIELD_REFERENCE          = "name";
    public static final String FIELD_PRODUCT_QTY        = "product_qty";
    public static final String FIELD_CHECK_TO_DONE      = "check_to_done";
    public static final String FIELD_CONSUMED_LESS_THAN_PLANNED = "consumed_less_than_planned";
    public static final String FIELD_RESERVE_VISIBLE    = "reserve_visible";
    public static final String FIELD_DESTINATION        = "location_dest_id";
    public static final String FIELD_PICKING_TYPE       = "picking_type_id";
    public static final String FIELD_PICKING_TYPE_CODE       = "picking_type_code";
    public static final String FIELD_PRODUCT_UOM_QTY    = "product_uom_qty";
    public static final String FIELD_DATE_PLANNED_START = "date_planned_start";
    public static final String FIELD_LOT_PRODUCING_ID   = "lot_producing_id";
    public static final String FIELD_MOVE_LINES         = "move_lines";
    public static final String FIELD_STATE              = "state";
    public static final String FIELD_ORIGIN             = "origin";
    public static final String FIELD_PRODUCT_ID         = "product_id";
    public static final String FIELD_LOCATION_SRC_ID    = "location_src_id";
    public static final String FIELD_AVAILABILITY       = "availability";
    public static final String FIELD_ROUTING_ID         = "routing_id";
    public static final String FIELD_LOCKED             = "is_locked";
    public static final String FIELD_PRODUCT_TRACKING   = "product_tracking";
    public static final String FIELD_BOM_ID             = "bom_id";
    public static final String FIELD_MOVE_RAW_IDS       = "move_raw_ids";
    public static final String FIELD_FINISHED_MOVE_LINE_IDS  = "finished_move_line_ids";
    public static final String FIELD_WORKORDER_IDS      = "workorder_ids";
    public static final String FIELD_WORKORDER_COUNT    = "workorder_count";
    public static final String FIELD_WORKORDER_DONE_COUNT    = "workorder_done_count";
    public static final String FIELD_QTY_PRODUCED       = "qty_produced";
    public static final String FIELD_RESERVATION_STATE  = "reservation_state";
    public static final String FIELD_COMPONENTS_STATUS  = "components_availability";
    public static final String FIELD_RESPONSIBLE        = "user_id";
    public static final String FIELD_DEADLINE           = "date_deadline";
    public static final String FIELD_COMPANY            = "company_id";
    public static final String FIELD_PRIORITY           = "priority";
    public static final String FIELD_QTY_PRODUCING      = "qty_producing";
    public static final String FIELD_DATE_START = "date_start";
    /**
     * Default request list, used by getFields only when FieldsProvider has nothing for MODEL. It
     * names both variants of several version-dependent fields: availability and reservation_state,
     * move_lines and move_raw_ids, and date_planned_start and date_start. Whichever key a branch
     * below picks is therefore requested.
     */
    public static String[] FIELDS = {"id", FIELD_REFERENCE, FIELD_PRODUCT_QTY, FIELD_CHECK_TO_DONE,
            FIELD_CONSUMED_LESS_THAN_PLANNED, FIELD_RESERVE_VISIBLE, FIELD_DESTINATION,FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,FIELD_PRODUCT_UOM_QTY,FIELD_DATE_PLANNED_START,FIELD_LOT_PRODUCING_ID,
            FIELD_MOVE_LINES,FIELD_STATE,FIELD_ORIGIN,FIELD_PRODUCT_ID,FIELD_LOCATION_SRC_ID ,FIELD_AVAILABILITY,
            FIELD_ROUTING_ID ,FIELD_LOCKED,FIELD_PRODUCT_TRACKING,FIELD_BOM_ID ,FIELD_MOVE_RAW_IDS,
            FIELD_FINISHED_MOVE_LINE_IDS,FIELD_WORKORDER_IDS, FIELD_WORKORDER_COUNT, FIELD_WORKORDER_DONE_COUNT, FIELD_QTY_PRODUCED, FIELD_RESERVATION_STATE,
            FIELD_COMPONENTS_STATUS, FIELD_MOVE_LINES, FIELD_RESPONSIBLE, FIELD_DEADLINE, FIELD_COMPANY, FIELD_PRIORITY,
            FIELD_QTY_PRODUCING, FIELD_DATE_START};

    public MrpProducation(ErpRecord record) {
        super(record);
    }

    public String getReference(){
        return getStringValue(FIELD_REFERENCE);
    }
    public ErpIdPair getLocation(){
        return getErpIdPair(FIELD_LOCATION_SRC_ID);
    }

    public ErpIdPair getDestination(){
        return getErpIdPair(FIELD_DESTINATION);
    }

    public ErpIdPair getProductId(){
        return getErpIdPair(FIELD_PRODUCT_ID);
    }

    public ErpIdPair getRoutingId() {
        return getErpIdPair(FIELD_ROUTING_ID);
    }



    /**
     * Goes through getDateStartField, so V17 reads date_start and every other version reads
     * date_planned_start.
     */
    public Date getDatePlanned(){
        return  getDateValue(getDateStartField());
    }

    public float getProductQty() {
        return getFloatValue(FIELD_PRODUCT_QTY);
    }

    public float getQtyProduced() {
        return getFloatValue(FIELD_QTY_PRODUCED);
    }

    public float getQtyProducing() {
        return getFloatValue(FIELD_QTY_PRODUCING);
    }

    /**
     * When ErpService reports V8 the moves come from move_lines; on all other versions they come
     * from move_raw_ids.
     */
    public List<ErpId> getMoveId() {
        if(ErpService.getInstance().isV8()){
            return getToManyData(FIELD_MOVE_LINES);
        } else {
            return getToManyData(FIELD_MOVE_RAW_IDS);
        }
    }

    /**
     * A record fetched without workorder_done_count yields 0 instead of a read of a missing key;
     * getWorkorderCount uses the same guard.
     */
    public int getWorkorderDoneCount() {
        if (contains(FIELD_WORKORDER_DONE_COUNT)) {
            return getIntegerValue(FIELD_WORKORDER_DONE_COUNT);
        } else {
            return 0;
        }
    }

    public int getWorkorderCount() {
        if (contains(FIELD_WORKORDER_COUNT)) {
            return getIntegerValue(FIELD_WORKORDER_COUNT);
        } else {
            return 0;
        }
    }

    public List<ErpId> getWorkOrders(){
        return getToManyData(FIELD_WORKORDER_IDS);
    }

    public boolean isCheckToDone() {
        return getBooleanValue(FIELD_CHECK_TO_DONE);
    }

    public boolean isCheckConsumedLessThanPlanned() {
        return getBooleanValue(FIELD_CONSUMED_LESS_THAN_PLANNED);
    }

    public boolean isLocked() {
        return getBooleanValue(FIELD_LOCKED);
    }

    /**
     * The predicates below call equals directly on this result.
     */
    public MrpProductionState getState() {
        String state = getStringValue(FIELD_STATE);
        return MrpProductionState.get(state);
    }
    /**
     * V13 maps reservation_state through MrpProductionState, and other versions map availability.
     * getMaterialAvailabity13 instead maps reservation_state through MrpMaterialState on every
     * version.
     */
    public MrpProductionState getMaterialAvailabity() {
        if(ErpService.getInstance().isV13()){
            String state = getStringValue(FIELD_RESERVATION_STATE);
            return MrpProductionState.get(state);
        }else{
            String state = getStringValue(FIELD_AVAILABILITY);
            return MrpProductionState.get(state);
        }
    }
    public MrpMaterialState getMaterialAvailabity13() {
            String state = getStringValue(FIELD_RESERVATION_STATE);
            return MrpMaterialState.get(state);

    }
    /**
     * Picks the same source field as getMaterialAvailabity but returns the int from getResource of
     * the matched state. It uses MrpMaterialState on V13 and MrpProductionState elsewhere.
     */
    public int getMaterialAvailabityRes(){
        if(ErpService.getInstance().isV13()){
            return MrpMaterialState.get(getStringValue(FIELD_RESERVATION_STATE)).getResource();
        }else{
            return MrpProductionState.get(getStringValue(FIELD_AVAILABILITY)).getResource();
        }
    }

    /**
     * Orders by ascending id, and equal ids give 0. Any argument that is not an MrpProducation
     * fails the cast with ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        MrpProducation temp = (MrpProducation) o;
        if(getId().longValue() == temp.getId().longValue()) {
            return 0;
        } else if(getId().longValue() > temp.getId().longValue()) {
            return 1;
        }
        return -1;
    }

    /**
     * V14 and later always return false. V13 is tested before isV11AndHigher, so a server for
     * which both hold takes the V13 rule: not TO_CLOSE, reservation ASSINGNED, no routing, and
     * locked. The V11+ rule needs CONFIRMED or PROGRESS, material ASSINGNED or PART_AVAILABLE, no
     * routing, locked, and check_to_done cleared. The last branch repeats that rule without the
     * lock check.
     */
    public boolean isButtonProduce(){
        if(ErpService.getInstance().isV14AndHigher()){
            return false;
        }
        if(ErpService.getInstance().isV13()){
            return !getState().equals(MrpProductionState.TO_CLOSE)
                    && getMaterialAvailabity13().equals(MrpMaterialState.ASSINGNED)
                    && getRoutingId() == null && isLocked();

        } else if (ErpService.getInstance().isV11AndHigher()) {
            return (getState().equals(MrpProductionState.CONFIRMED)
                    || getState().equals(MrpProductionState.PROGRESS))
                    && (getMaterialAvailabity().equals(MrpProductionState.ASSINGNED)
                    || getMaterialAvailabity().equals(MrpProductionState.PART_AVAILABLE))
                    && getRoutingId() == null && isLocked() && !isCheckToDone();
        } else if (ErpService.getInstance().isV8()) {
            return getState().equals(MrpProductionState.READY)
                    || getState().equals(MrpProductionState.IN_PRODUCTION);
        } else {
            return !isCheckToDone()
                    && (getMaterialAvailabity().equals(MrpProductionState.ASSINGNED)
                    || getMaterialAvailabity().equals(MrpProductionState.PART_AVAILABLE))
                    && (getState().equals(MrpProductionState.CONFIRMED)
                        || getState().equals(MrpProductionState.PROGRESS))
                    && getRoutingId() == null;
        }
    }
    /**
     * V14 needs reserve_visible and a state other than DRAFT, DONE or CANCELLED. V13 needs a
     * locked order whose reservation is not ASSINGNED, and excludes the same states. Every other
     * version needs a locked order whose material is WAITING or PART_AVAILABLE.
     */
    public boolean isCheckAvailability(){
        if(ErpService.getInstance().isV14()) {
            return isReserveVisible() && !getState().equals(MrpProductionState.DRAFT)
                    && !getState().equals(MrpProductionState.DONE)
                    && !getState().equals(MrpProductionState.CANCELLED);
        } else if(ErpService.getInstance().isV13()) {
            return  isLocked()
                    && !(getMaterialAvailabity13().equals(MrpMaterialState.ASSINGNED))
                    && !getState().equals(MrpProductionState.DRAFT)
                    && !getState().equals(MrpProductionState.DONE)
                    && !getState().equals(MrpProductionState.CANCELLED);
        }
        return isLocked()
                && (getMaterialAvailabity().equals(MrpProductionState.WAITING)
            || getMaterialAvailabity().equals(MrpProductionState.PART_AVAILABLE));
    }

    /**
     * On V14, a CONFIRMED order with qty_producing 0 gives false, the same order with
     * qty_producing 2 gives true, and TO_CLOSE gives true at any quantity. V13 checks only
     * TO_CLOSE. Other versions need check_to_done set and consumed_less_than_planned cleared.
     */
    public boolean isMarkAsDone(){

        if( ErpService.getInstance().isV14() ){
            return (getQtyProducing() > 0
                    && (getState().equals(MrpProductionState.CONFIRMED)
                    || getState().equals(MrpProductionState.PROGRESS)))
                    || getState().equals(MrpProductionState.TO_CLOSE);
        } else if(ErpService.getInstance().isV13()) {
            return getState().equals(MrpProductionState.TO_CLOSE);
        }
        return isCheckToDone() && !isCheckConsumedLessThanPlanned();
    }

    /**
     * getValue gives the code "0" for NORMAL and "1" for URGENT, while toString gives a display
     * label.
     */
    public enum MRPPriority {
        NORMAL("0"),
        URGENT("1");

        private final String value;

        MRPPriority(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            String temp = super.toString();
            // Keeps the first letter and lowercases the rest, so URGENT becomes "U" plus "rgent",
            // giving "Urgent". Locale.ROOT keeps the result independent of the device locale, for
            // example Turkish dotless i.
            return temp.substring(0, 1).concat(temp.substring(1).toLowerCase(Locale.ROOT));
        }
    }

    public ErpIdPair getLot(){
        return getErpIdPair(FIELD_LOT_PRODUCING_ID);
    }

    public String getProductTracking(){
        return getTrackingValue(FIELD_PRODUCT_TRACKING);
    }

    public boolean isReserveVisible(){
        return getBooleanValue(FIELD_RESERVE_VISIBLE);
    }

    public ErpIdPair getBom(){
        return getErpIdPair(FIELD_BOM_ID);
    }

    /**
     * Only V11 and later also require a locked order. On all versions, a cancelled order that also
     * has check_to_done set gives false.
     */
    public boolean isButtonCancel(){
        if(ErpService.getInstance().isV11AndHigher()){
            return isLocked() && !getState().equals(MrpProductionState.DONE)
                    && !(getState().equals(MrpProductionState.CANCELLED) && isCheckToDone());
        }
        return !getState().equals(MrpProductionState.DONE) && !(getState().equals(MrpProductionState.CANCELLED) && isCheckToDone());
    }

    /**
     * An entry for MODEL in FieldsProvider replaces FIELDS entirely, so a field added to FIELDS is
     * not requested while that entry exists.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else {
            return FIELDS;
        }
    }

    public String getComponentsStatus() {
        return getStringValue(FIELD_COMPONENTS_STATUS);
    }

    public static ValueHelper.ErpRecordConverter<MrpProducation> converter() {
        return (value) -> new MrpProducation(value);
    }

    public ErpIdPair getCompany() {
        return getErpIdPair(FIELD_COMPANY);
    }

    public String getPriority() {
        return getStringValue(FIELD_PRIORITY);
    }

    /**
     * Static so callers can get the key without an instance.
     */
    public static String getDateStartField() {
        if (ErpService.getInstance().isV17()) {
            return FIELD_DATE_START;
        }
        return FIELD_DATE_PLANNED_START;
    }


}
