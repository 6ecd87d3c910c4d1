/*
 * Wraps lot/serial-number records. The model name switches to "stock.lot" when isV16AndHigher()
 * holds and is "stock.production.lot" otherwise. getFields() picks the columns from one of four
 * sources: the provider's list for the current model, the ALTERTECNIA custom list, the V16 list or
 * the default list. Each of the three built-in lists takes its unit-of-measure column name from
 * UomFields. The expiry date is read from a version-dependent field, and instances can be built
 * either from a full record or from a lot id pair, optionally tagged with a product.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.schema.UomFields;
import com.bririzo.merp.ui.warehouse.model.schema.UomModel;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;

public class StockProductionLot extends ErpRecord {
    public static final String MODEL = "stock.production.lot";
    public static final String MODEL_V16 = "stock.lot";

    public static final String FIELD_REF = "ref";
    public static final String FIELD_COMPANY_ID = "company_id";

    public final static String FIELD_PRODUCT = "product_id";
    /**
     * FIELD_BEST_BEFORE_DATE and FIELD_USE_DATE name the same server field, so getBestBeforeDate
     * reads use_date.
     */
    public static final String FIELD_BEST_BEFORE_DATE = "use_date";
    public static final String FIELD_USE_DATE = "use_date";
    public static final String FIELD_QUANTITY = "product_qty";
    public static final String FIELD_EXPIRATION_DATE = "expiration_date";
    public static final String FIELD_LIFE_DATE = "life_date";
    public static final String FIELD_REMOVAL_DATE = "removal_date";
    public static final String FIELD_ALERT_DATE = "alert_date";
    public static final String FIELD_PACK_OPERATION_ID = "pack_operation_id";
    public static final String FIELD_TODO_QTY = "todo_qty";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_REAL_WEIGHT = "real_weight";
    public static final String FIELD_REAL_LENGTH = "real_length";
    public static final String FIELD_IP = "ip";
    /**
     * Work-order subset. getFieldsWO intersects it with the current field list, so only columns
     * present in that list are requested.
     */
    public static String[] FIELDS_WO = new String[] { ERP_ID, FIELD_PRODUCT, FIELD_QUANTITY, FIELD_DISPLAY_NAME,
            ERP_NAME, FIELD_PACK_OPERATION_ID, FIELD_BEST_BEFORE_DATE, FIELD_EXPIRATION_DATE, FIELD_LIFE_DATE};

    /**
     * Combines the default, V16 and ALTERTECNIA lists through getUnionFields, giving one list that
     * covers every field any of the variants may use.
     */
    public static String[] getProbeFields() {
        return getUnionFields(getDefaultFields(), getV16Fields(), getAltertecniaFields());
    }

    public static String[] getAltertecniaFields() {
        // Has no date fields, but adds real_length, real_weight and ip, which back getRealLength,
        // getRealWeight and isIp.
        return new String[] { ERP_ID, ERP_NAME, FIELD_PRODUCT, FIELD_QUANTITY, FIELD_DISPLAY_NAME, FIELD_COMPANY_ID, getProductUomField(),
                FIELD_REAL_LENGTH, FIELD_REAL_WEIGHT, FIELD_IP};
    }

    public static String[] getDefaultFields() {
        return new String[] { ERP_ID, ERP_NAME, FIELD_PRODUCT, FIELD_QUANTITY, FIELD_DISPLAY_NAME,
                FIELD_EXPIRATION_DATE, FIELD_LIFE_DATE, FIELD_BEST_BEFORE_DATE, FIELD_REMOVAL_DATE,
                FIELD_ALERT_DATE, FIELD_COMPANY_ID, getProductUomField(), FIELD_REF};
    }
    /**
     * Same as the default list without life_date and ref.
     */
    public static String[] getV16Fields() {
        return new String[] { ERP_ID, ERP_NAME, FIELD_PRODUCT, FIELD_QUANTITY, FIELD_DISPLAY_NAME,
                FIELD_EXPIRATION_DATE, FIELD_BEST_BEFORE_DATE, FIELD_REMOVAL_DATE, FIELD_ALERT_DATE,
                FIELD_COMPANY_ID, getProductUomField()};
    }
    /**
     * Order of choice: a provider list comes first. When ALTERTECNIA behaviour is on, that list is
     * narrowed to the ALTERTECNIA columns. Without a provider list, ALTERTECNIA behaviour beats
     * the V16 list, and the default list is the last resort. For example, an ALTERTECNIA server
     * with no provider list gets getAltertecniaFields() even when it is V16 or later.
     */
    public static String[] getFields() {
        FieldsProvider fieldsProvider = FieldsProvider.getInstance();
        boolean isAltertecnia = ErpService.getInstance().isCustomBehavior(CustomBehavior.ALTERTECNIA);
        if (fieldsProvider.isContains(getModel())) {
            String[] serverFields = fieldsProvider.getFields(getModel());
            return isAltertecnia ? getIntersectionFields(getAltertecniaFields(), serverFields) : serverFields;
        } else if (isAltertecnia) {
            return getAltertecniaFields();
        } else if (ErpService.getInstance().isV16AndHigher()) {
            return getV16Fields();
        } else {
            return getDefaultFields();
        }
    }

    public static String getModel(){
        if (ErpService.getInstance().isV16AndHigher()){
            return MODEL_V16;
        }else{
            return MODEL;
        }
    }

    /**
     * Starts from FIELDS_WO and keeps only the columns present in getFields(), so the version and
     * custom-behaviour choices still apply.
     */
    public static String[] getFieldsWO() {
        return getIntersectionFields(FIELDS_WO, getFields());
    }

    /**
     * V14 and every later version (isV14 includes V15 and up) use expiration_date. Earlier
     * versions use life_date.
     */
    public static String getLifeExpirationDateField() {
        if (ErpService.getInstance().isV14() || ErpService.getInstance().isV16AndHigher()) {
            return FIELD_EXPIRATION_DATE;
        } else {
            return FIELD_LIFE_DATE;
        }
    }

    /**
     * The UoM column name comes from UomFields for the STOCK_LOT model, keeping all three field
     * lists in step. getUom reads through the aliases from UomFields.aliasesOf instead of this
     * single name.
     */
    public static String getProductUomField() {
        return UomFields.of(UomModel.STOCK_LOT);
    }

    /**
     * Anonymous-class form of the same delegate-constructor wrapping that the other models return
     * as a constructor reference.
     */
    public static ValueHelper.ErpRecordConverter<StockProductionLot> converter(){
        return new ValueHelper.ErpRecordConverter<StockProductionLot>() {
            @Override
            public StockProductionLot convert(ErpRecord from) {
                return new StockProductionLot(from);
            }
        };
    }
    public StockProductionLot(ErpRecord delegate) {
        super(delegate);
    }

    /**
     * Builds the record from the lot id pair. The product is stored as an id pair only when one is
     * given, so a null product leaves product_id unset.
     */
    public StockProductionLot(ErpIdPair lotNumber, ErpRecord product) {
        super(lotNumber);
        if(product != null) {
            put(FIELD_PRODUCT, new ErpIdPair(product));
        }
    }
    public StockProductionLot(ErpIdPair lotNumber) {
        super(lotNumber);
    }


    public ErpIdPair getProduct() {
        return this.getErpIdPair(FIELD_PRODUCT);
    }

    public ErpIdPair getUom() {
        return getErpIdPairAny(UomFields.aliasesOf(UomModel.STOCK_LOT));
    }

    public float getQuantity() {
        return this.getFloatValue(FIELD_QUANTITY);
    }

    public float getToDoQty() {
        return this.getFloatValue(FIELD_TODO_QTY);
    }

    public float getRealLength() {
        return this.getFloatValue(FIELD_REAL_LENGTH);
    }

    public float getRealWeight() {
        return this.getFloatValue(FIELD_REAL_WEIGHT);
    }

    public boolean isIp() {
        return this.getBooleanValue(FIELD_IP);
    }

    public String getRef() {
        return this.getStringValue(FIELD_REF);
    }

    public ErpIdPair getCompanyId() {
        return this.getErpIdPair(FIELD_COMPANY_ID);
    }

    public Date getBestBeforeDate() {
        return this.getDateValue(FIELD_BEST_BEFORE_DATE);
    }

    /**
     * Reads whichever field getLifeExpirationDateField picks for the connected server version.
     */
    public Date getLifeDate() {
        return this.getDateValue(getLifeExpirationDateField());
    }

    public Date getRemovalDate() {
        return this.getDateValue(FIELD_REMOVAL_DATE);
    }

    public Date getAlertDate() {
        return this.getDateValue(FIELD_ALERT_DATE);
    }

    /**
     * Writes into the record map, so later getQuantity calls return the new value.
     */
    public void setQuantity(float quantity) {
        this.put(FIELD_QUANTITY, quantity);
    }

}
