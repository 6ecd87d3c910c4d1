/*
 * Wraps a replenishment ErpRecord whose model name and field keys depend on the server version
 * reported by ErpService. On v11 and higher the model is product.replenish, and make.procurement
 * below that. On v10 the quantity key is qty rather than quantity. The route key is route_id on
 * v17 and route_ids on other versions. The unit-of-measure key comes from UomFields for the
 * version's UomModel. getDefaultFields() builds its list from these helpers, so it is rebuilt on
 * each call. Beyond plain getters, the class parses allowed unit ids from nested lists, parses the
 * planned date from several string formats, and keeps a routes list that the caller sets.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.schema.UomFields;
import com.bririzo.merp.ui.warehouse.model.schema.UomModel;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

import java.util.TimeZone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProductReplenish extends ErpRecord {

    public static final String MODEL = "product.replenish";
    public static final String MODEL_V10 = "make.procurement";

    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_PRODUCT = "product_id";

    public static final String FIELD_PRODUCT_TMPL = "product_tmpl_id";
    public static final String FIELD_PRODUCT_UOM_CATEGORY = "product_uom_category_id";
    public static final String FIELD_QTY = "quantity";
    public static final String FIELD_QTY_v10 = "qty";
    public static final String FIELD_DATE_PLANNED = "date_planned";

    public static final String FIELD_WAREHOUSE_ID = "warehouse_id";

    public static final String FIELD_ROUTE_IDS = "route_ids";
    public static final String FIELD_ROUTE_ID = "route_id";
    public static final String FIELD_PRODUCT_HAS_VARIANTS = "product_has_variants";
    public static final String FIELD_ALLOWED_UOM_IDS = "allowed_uom_ids";

    /**
     * The version-dependent entries are resolved when this is called, so the same call can give
     * different arrays on different servers.
     */
    public static String[] getDefaultFields() {
        return new String[]{
                FIELD_COMPANY_ID,
                FIELD_PRODUCT,
                FIELD_PRODUCT_TMPL,
                getProductUomField(),
                geFieldQty(),
                FIELD_PRODUCT_UOM_CATEGORY,
                FIELD_WAREHOUSE_ID,
                getRouteIdField(),
                FIELD_DATE_PLANNED,
                FIELD_PRODUCT_HAS_VARIANTS,
                FIELD_ALLOWED_UOM_IDS
        };
    }

    public static String getModel() {
        return ErpService.getInstance().isV11AndHigher() ? MODEL : MODEL_V10;
    }

    /**
     * For example, on a v10 server getQty() reads qty, and on any other server it reads quantity.
     */
    public static String geFieldQty() {
        return ErpService.getInstance().isV10() ? FIELD_QTY_v10 : FIELD_QTY;
    }

    public static String getProductUomField() {
        return UomFields.of(uomModel());
    }

    private static UomModel uomModel() {
        return ErpService.getInstance().isV10() ? UomModel.MAKE_PROCUREMENT : UomModel.PRODUCT_REPLENISH;
    }

    /**
     * The provider lookup always uses the key MODEL, even when getModel() returns
     * make.procurement.
     */
    public static String[] getFields() {
        return FieldsProvider.getInstance().isContains(MODEL)
                ? FieldsProvider.getInstance().getFields(MODEL)
                : getDefaultFields();
    }

    public ProductReplenish(ErpRecord other) {
        super(other);
    }

    public List<Long> getUomIds() {
        return extractIds(FIELD_ALLOWED_UOM_IDS);
    }

    /**
     * It walks a list of lists and takes the numeric "id" from a map in the third slot of each
     * inner list. Example: [[4, 0, {"id": 7}], [5]] gives [7], because the second entry has fewer
     * than three elements. A missing or non-list value gives an empty list. Inner entries that are
     * not lists, or whose third element is not a map with a Number id, are skipped without error.
     */
    @SuppressWarnings("unchecked")
    private List<Long> extractIds(String field) {
        List<Long> ids = new ArrayList<>();

        Object value = get(field);
        if (!(value instanceof List)) return ids;

        for (Object item : (List<?>) value) {
            if (!(item instanceof List)) continue;

            List<?> ids_N_list = (List<?>) item;

            if (ids_N_list.size() >= 3) {
                Object third = ids_N_list.get(2);
                if (third instanceof Map) {
                    Object idObj = ((Map<?, ?>) third).get("id");
                    if (idObj instanceof Number) {
                        ids.add(((Number) idObj).longValue());
                    }
                }
            }
        }
        return ids;
    }


    /**
     * A Date value is returned as is. A String is tried against the formats in order, and the
     * first one that parses wins. Any other type, a missing value or a string no format accepts
     * gives null.
     */
    public Date getDate() {
        Object dateValue = get(FIELD_DATE_PLANNED);

        if (dateValue instanceof Date) {
            return (Date) dateValue;
        }

        if (dateValue instanceof String) {
            // The format with the time comes before the date-only one.
            // SimpleDateFormat.parse(String) need not consume the whole text, so trying
            // "yyyy-MM-dd" first would accept a value that has a time and silently drop the time.
            String[] formats = {
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd",
                    "MM/dd/yyyy HH:mm:ss",
                    "yyyy/MM/dd"
            };

            for (String format : formats) {
                try {
                    // Each attempt builds a fresh SimpleDateFormat set to UTC, so the date-only
                    // form gives midnight UTC, and no shared formatter instance is reused across
                    // calls.
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return sdf.parse((String) dateValue);
                } catch (ParseException ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Routes are never read from the record; they stay null until setRoutes is called.
     */
    private List<ErpIdPair> routes;

    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public ErpIdPair getProductUom() {
        // This tries the alias field names that UomFields gives for the same version-dependent
        // model that getProductUomField() uses.
        return getErpIdPairAny(UomFields.aliasesOf(uomModel()));
    }

    public ErpIdPair getWarehouse() {
        return getErpIdPair(FIELD_WAREHOUSE_ID);
    }

    public ErpIdPair getCompany() {
        return getErpIdPair(FIELD_COMPANY_ID);
    }

    public ErpIdPair getProductUomCategory() {
        return getErpIdPair(FIELD_PRODUCT_UOM_CATEGORY);
    }

    public float getQty() {
        return getFloatValue(ProductReplenish.geFieldQty());
    }

    public static String getRouteIdField() {
        // On v17 the key is the single route_id field; every other version uses route_ids.
        return ErpService.getInstance().isV17() ? ProductReplenish.FIELD_ROUTE_ID : ProductReplenish.FIELD_ROUTE_IDS;
    }

    public List<ErpIdPair> getRoutes() {
        return routes;
    }

    public void setRoutes(List<ErpIdPair> routes) {
        this.routes = routes;
    }
}
