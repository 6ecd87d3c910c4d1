/*
 * Represents one line of a produce wizard, either read from the server or built locally from a
 * PackOperation. The local constructor copies the operation's values under the same keys, so the
 * getters read both kinds of line alike. Only that constructor keeps the source operation, which
 * getPackOperation and getInitialDemandOfMove depend on. isFocus and isDone are plain Java fields
 * for per-line state and are not written into the record values.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class MrpProductProduceLine extends ErpRecord implements Comparable {

    public static final String MODEL = "mrp.product.produce.line";
    public static final String FIELD_REFERENCE = "name";
    public static final String FIELD_PRODUCT_TRACKING = "product_tracking";
    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_LOT_ID = "lot_id";
    public static final String FIELD_QTY_TO_CONSUME = "qty_to_consume";
    public static final String FIELD_QTY_DONE = "qty_done";
    public static final String FIELD_QTY_RESERVED = "qty_reserved";
    public static final String FIELD_MOVE_ID = "move_id";
    public static final String FIELD_PRODUCT_UOM_ID = "product_uom_id";
    private boolean isFocus = false;
    private boolean isDone = false;


    public static final String[] FIELDS = {"id", FIELD_REFERENCE, FIELD_LOT_ID, FIELD_QTY_DONE, FIELD_MOVE_ID, FIELD_PRODUCT_ID,
            FIELD_PRODUCT_UOM_ID, FIELD_QTY_TO_CONSUME, FIELD_PRODUCT_TRACKING, FIELD_QTY_RESERVED};

    public MrpProductProduceLine(ErpRecord param) {
        super(param);
    }

    /**
     * Stays null for lines built from an ErpRecord.
     */
    private PackOperation packOperation;

    public PackOperation getPackOperation() {
        return packOperation;
    }

    /**
     * This constructor puts no name and no product_uom_id. getReference and getProductOum
     * therefore read keys it never sets.
     */
    public MrpProductProduceLine(final PackOperation packOperation) {
        put("id", packOperation.getId());
        put(FIELD_PRODUCT_TRACKING, packOperation.getTracking());
        put(FIELD_PRODUCT_ID, packOperation.getProduct());
        put(FIELD_LOT_ID, packOperation.getLot());
        // Without a qty_done field on the move line, only picked lines count as done
        if(ErpService.getInstance().isV17() && !FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), "qty_done")){
            put(FIELD_QTY_DONE, packOperation.isPicked() ? packOperation.getDoneQTY() : 0.0F);
        }else {
            put(FIELD_QTY_DONE, packOperation.getDoneQTY());
        }
        // Reserved and to-consume quantities both come from getProductUomQTY, so they are equal on
        // a locally built line.
        put(FIELD_QTY_RESERVED, packOperation.getProductUomQTY());
        put(FIELD_QTY_TO_CONSUME, packOperation.getProductUomQTY());
        put(FIELD_MOVE_ID, packOperation.getMoveId());
        this.packOperation = packOperation;
    }

    public ErpIdPair getProduct(){
        return getErpIdPair(FIELD_PRODUCT_ID);
    }

    public ErpIdPair getLot(){
        return getErpIdPair(FIELD_LOT_ID);
    }

    public ErpIdPair getMoveId(){
        return getErpIdPair(FIELD_MOVE_ID);
    }

    public ErpIdPair getProductOum(){
        return getErpIdPair(FIELD_PRODUCT_UOM_ID);
    }

    public String getReference(){
        return getStringValue(FIELD_REFERENCE);
    }

    public String getProductTracking(){
        return getTrackingValue(FIELD_PRODUCT_TRACKING);
    }

    public float getQtyDone(){
        return getFloatValue(FIELD_QTY_DONE);
    }

    public float getQtyReserved(){
        return getFloatValue(FIELD_QTY_RESERVED);
    }

    public float getQtyToConsume(){
        return getFloatValue(FIELD_QTY_TO_CONSUME);
    }

    /**
     * Ascending id order. For a line built from a PackOperation, the id is the operation's id.
     */
    @Override
    public int compareTo(Object o) {
        MrpProductProduceLine temp = (MrpProductProduceLine) o;
        if(getId().longValue() == temp.getId().longValue()) {
            return 0;
        } else if(getId().longValue() > temp.getId().longValue()) {
            return 1;
        }
        return -1;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }
    /**
     * Lines built from an ErpRecord have no PackOperation, so this gives null rather than a
     * quantity; callers must handle that.
     */
    public Float getInitialDemandOfMove(){

        if(packOperation == null){
            return null;
        }

        return packOperation.getInitialDemandOfMove();
    }
}
