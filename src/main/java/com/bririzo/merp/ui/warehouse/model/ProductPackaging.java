/*
 * Wraps an ErpRecord for product packaging and picks model names and field lists by server
 * version. getModelForDeliveryPackage() returns stock.package.type on v15 and higher and
 * product.packaging otherwise. getFields(modelName) gives FieldsProvider's list for that model if
 * it has one, else the matching built-in list. getProduct() likewise switches between product_id
 * and product_tmpl_id by version. The other getters read single fields by key, and isPackageType
 * is a local flag that never comes from the record.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class ProductPackaging extends ErpRecord {

    public static final String MODEL = "product.packaging";
    public static final String MODEL_V15 = "stock.package.type";
    public static final String FIELD_PRODUCT = "product_tmpl_id";
    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_PRODUCT_UOM = "product_uom_id";
    public static final String FIELD_QUANTITY_BY_PACKAGE = "qty";
    public static final String FIELD_BARCODE = "barcode";
    public static final String FIELD_PACKAGE_CARRIER_TYPE = "package_carrier_type";
    public static final String FIELD_SHIPPER_PACKAGE_CODE = "shipper_package_code";
    public static final String FIELD_SALES = "sales";
    public static final String FIELD_PURCHASE = "purchase";
    public static final String FIELD_LENGTH = "length";
    public static final String FIELD_HEIGHT = "height";
    public static final String FIELD_WIDTH = "width";
    public static final String FIELD_MAX_WEIGHT = "max_weight";

    /**
     * This is the field list for the older product.packaging model, including the product,
     * quantity and unit-of-measure fields.
     */
    public static String[] FIELDS = {"id", "name", FIELD_PRODUCT, FIELD_QUANTITY_BY_PACKAGE, FIELD_PRODUCT_ID, FIELD_DISPLAY_NAME, FIELD_PRODUCT_UOM, FIELD_BARCODE, FIELD_PACKAGE_CARRIER_TYPE};

    /**
     * The v15 package-type list keeps only the identity, name, barcode and carrier fields; it has
     * no product, quantity or unit fields.
     */
    public static String[] FIELDS_V15 = {"id", "name", FIELD_DISPLAY_NAME, FIELD_BARCODE, FIELD_PACKAGE_CARRIER_TYPE};

    /**
     * A provider entry for modelName wins; otherwise FIELDS_V15 is returned for the v15 model and
     * the older FIELDS list for any other.
     */
    public static String[] getFields(String modelName) {
        if (FieldsProvider.getInstance().isContains(modelName)) {
            return FieldsProvider.getInstance().getFields(modelName);
        }

        if (MODEL_V15.equals(modelName)) {
            return FIELDS_V15;
        }

        return FIELDS;
    }

    /**
     * Both this and getProduct() ask ErpService for the server version on each call, so the result
     * follows whichever server that singleton currently reports.
     */
    public static String getModelForDeliveryPackage() {
        if (ErpService.getInstance().isV15AndHigher()) {
            return ProductPackaging.MODEL_V15;
        } else {
            return ProductPackaging.MODEL;
        }
    }

    public ProductPackaging(ErpRecord other) {
        super(other);
    }

    /**
     * The value is set only through setIsPackageType and starts as false; no record field feeds
     * it.
     */
    public boolean isPackageType() {
        return isPackageType;
    }

    public void setIsPackageType(boolean value) {
        this.isPackageType = value;
    }

    private boolean isPackageType = false;

    public ErpIdPair getProduct() {
        // For example, on a v11 or later server this reads product_id, while older servers read
        // product_tmpl_id.
        String productField = ErpService.getInstance().isV11AndHigher() ? FIELD_PRODUCT_ID : FIELD_PRODUCT;
        return getErpIdPair(productField);
    }

    public float getQuantityByPackage() {
        return getFloatValue(FIELD_QUANTITY_BY_PACKAGE);
    }

    public String getFieldBarcode() {
        return getStringValue(FIELD_BARCODE);
    }

    public String getFieldPackageCarrierType() {
        return getStringValue(FIELD_PACKAGE_CARRIER_TYPE);
    }

    public String getFieldShipperPackageCode() {
        return getStringValue(FIELD_SHIPPER_PACKAGE_CODE);
    }

    public float getHeight() {
        return getFloatValue(FIELD_HEIGHT);
    }

    public float getWidth() {
        return getFloatValue(FIELD_WIDTH);
    }

    public float getLength() {
        return getFloatValue(FIELD_LENGTH);
    }

    public float getMaxWeight(){
        return getFloatValue(FIELD_MAX_WEIGHT);
    }
    public ErpIdPair getUoM() {
        return getErpIdPair(FIELD_PRODUCT_UOM);
    }
}
