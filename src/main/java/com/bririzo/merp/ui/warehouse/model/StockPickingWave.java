/*
 * Wraps batch/wave transfer records. Their model name depends on the server version:
 * "stock.picking.batch" when isV11AndHigher() holds, otherwise "stock.picking.wave". getModel()
 * supplies that name to the FieldsProvider lookup in getFields(), and getActionDone() likewise
 * returns the version-specific name of the completion action. Instance getters expose the linked
 * pickings, move lines, operations and pack operations as id lists, along with the state enum,
 * responsible user, type, scheduled date and the installed routing-module version.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.List;

public class StockPickingWave extends ErpRecord {
    public static final String MODEL = "stock.picking.wave";
    public static final String MODEL_V11 = "stock.picking.batch";

    /**
     * Looks up the provider by getModel(), not by MODEL, so on V11 and later a list registered
     * under the batch model name is the one found.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(getModel())) {
            return FieldsProvider.getInstance().getFields(getModel());
        } else {
            return FIELDS;
        }
    }

    public static final String FIELD_PICKING_WAVE_NAME = "name";
    public static final String FIELD_PICKINGS = "picking_ids";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_RESPONSIBLE = "user_id";
    public static final String FIELD_OPERATIONS_TO_PICK = "operations_to_pick";
    public static final String FIELD_PICKING_WAVE_TYPE = "picking_wave_type";
    public static final String FIELD_MOVE_LINE_IDS = "move_line_ids";
    public static final String FIELD_SHOW_CHECK_AVAILABILITY = "show_check_availability";
    public static final String FIELD_IS_WAVE = "is_wave";
    public static final String FIELD_ROUTING_MODULE_VERSION = "routing_module_version";
    public static final String FIELD_PICKING_TYPE_ID = "picking_type_id";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_SCHEDULED_DATE = "scheduled_date";
    public static final String FIELD_RELATED_PACK_OPERATIONS = "related_pack_operations";
    public static final String FIELD_QUALITY_CHECK_TODO = "quality_check_todo";

    /**
     * Fallback list. FIELD_IS_WAVE and FIELD_COMPANY_ID are absent, so those columns arrive only
     * through a provider list that contains them.
     */
    public static String[] FIELDS = new String[] {ERP_ID, ERP_NAME, FIELD_PICKINGS, FIELD_STATE, FIELD_RESPONSIBLE,
            FIELD_OPERATIONS_TO_PICK, FIELD_PICKING_WAVE_TYPE, FIELD_MOVE_LINE_IDS, FIELD_SHOW_CHECK_AVAILABILITY,
            FIELD_ROUTING_MODULE_VERSION, FIELD_PICKING_TYPE_ID, FIELD_SCHEDULED_DATE, FIELD_RELATED_PACK_OPERATIONS,
            FIELD_QUALITY_CHECK_TODO};

    public StockPickingWave(ErpRecord delegate) {
        super(delegate);
    }

    public String getPickingWaveName() {
        return getStringValue(FIELD_PICKING_WAVE_NAME);
    }

    /**
     * Returns the ids of the linked pickings as parsed by getToManyData; the other List<ErpId>
     * getters below read their fields the same way.
     */
    public List<ErpId> getFieldPickings() {
        return getToManyData(FIELD_PICKINGS);
    }

    public ErpIdPair getResponsible() {
        return getErpIdPair(FIELD_RESPONSIBLE);
    }

    /**
     * Yields an empty string instead of null when no responsible user is set, so the result can go
     * straight into display text.
     */
    public String getResponsibleString() {
        if (getResponsible() != null) {
            return getResponsible().getValue();
        } else {
            return "";
        }
    }

    public static String getModel(){
        if (ErpService.getInstance().isV11AndHigher()) {
             return MODEL_V11;
        } else {
            return MODEL;
        }
    }


    /**
     * Returns "action_done" only when isV14() is true; any other server gets "done".
     */
    public static String getActionDone() {
        if (ErpService.getInstance().isV14()) {
            return "action_done";
        } else {
            return "done";
        }
    }

    /**
     * Converts the raw state string into the StockPickingWaveState enum via
     * StockPickingWaveState.get.
     */
    public StockPickingWaveState getState() {
        return StockPickingWaveState.get(getStringValue(FIELD_STATE));
    }

    public ErpIdPair getPickingWaveType() {
        return getErpIdPair(FIELD_PICKING_WAVE_TYPE);
    }
    public ErpIdPair getPickingTypeId() {
        return getErpIdPair(FIELD_PICKING_TYPE_ID);
    }
    public Date getScheduledDate(){
        return getDateValue(FIELD_SCHEDULED_DATE);
    }


    public boolean isShowCheckAvailability() {
        return getBooleanValue(FIELD_SHOW_CHECK_AVAILABILITY);
    }

    public List<ErpId> getOperationsToPick() {
        return getToManyData(FIELD_OPERATIONS_TO_PICK);
    }

    public List<ErpId> getMoveLines() {
        return getToManyData(FIELD_MOVE_LINE_IDS);
    }

    public List<ErpId> getRelatedPackOperations(){ return getToManyData(FIELD_RELATED_PACK_OPERATIONS); }

    public boolean getQualityCheckTodo(){return getBooleanValue(FIELD_QUALITY_CHECK_TODO);}

    /**
     * Counts the module as installed whenever the version field yields any non-null string. Unlike
     * isRoutingModuleOptimized, it does not reject empty values.
     */
    public boolean isNewRoutingModuleInstalled() {
        return getStringValue(FIELD_ROUTING_MODULE_VERSION) != null;
    }

    /**
     * Each server generation expects one exact module version. For example, a V16 server reporting
     * "1.2.0" gives true, while the same server reporting "1.1.3" gives false. Empty or missing
     * versions give false first.
     */
    public boolean isRoutingModuleOptimized(){
        String version = getStringValue(FIELD_ROUTING_MODULE_VERSION);
        if (ValueHelper.isEmpty(version)) {
            return false;
        }
        // V17 is tested before the broader V16-and-higher branch so that it gets its own expected
        // version.
        if (ErpService.getInstance().isV17()) {
            return "1.0.0".equals(version);
        } else if (ErpService.getInstance().isV16AndHigher()) {
            return "1.2.0".equals(version);
        } else {
            return "1.1.3".equals(version);
        }
    }
}
