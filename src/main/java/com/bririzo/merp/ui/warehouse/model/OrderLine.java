/*
 * Models one line of a sale or purchase order over the generic ErpRecord field map. Several field
 * names are resolved at call time: tax, packaging and packaging quantity fields switch when the
 * ErpService singleton reports a SaaS 18.2-or-newer server. The unit-of-measure field comes from
 * the UomFields schema for the sale or purchase line model chosen by isSalesLine. Lines sort by id
 * and carry a local changed flag kept outside the record fields.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.annimon.stream.Optional;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.schema.UomFields;
import com.bririzo.merp.ui.warehouse.model.schema.UomModel;

import java.util.ArrayList;
import java.util.List;

public abstract class OrderLine extends ErpRecord implements Comparable {

    public final static String FIELD_PRODUCT = "product_id";
    public final static String FIELD_QTY = "product_uom_qty";
    public final static String FIELD_PRODUCT_PACKAGING_ID = "product_packaging_id";
    public final static String FIELD_PRODUCT_PACKAGING_QTY = "product_packaging_qty";
    public final static String FIELD_REFERENCE = "name";
    public final static String FIELD_PRICE_TOTAL = "price_total";
    public final static String FIELD_PRICE_SUBTOTAL = "price_subtotal";
    public final static String FIELD_PRICE_UNIT = "price_unit";
    public final static String FIELD_QTY_TO_DELIVER = "qty_to_deliver";
    public final static String FIELD_ORDER = "order_id";
    public final static String FIELD_TAX_ID_SO = "tax_id";
    public final static String FIELD_TAX_ID_PO = "taxes_id";
    public final static String FIELD_TAX_ID_V19 = "tax_ids";

    public final static String PLANNED_DATE = "date_planned";
    public final static String PRODUCT_QUANTITY = "product_qty";

    /**
     * Local edit marker, false until setChanged is called; it is a plain field, not one of the
     * record's server fields.
     */
    private boolean wasChanged;

    public OrderLine(ErpRecord record) {
        super(record);
    }

    public abstract boolean isSalesLine();

    /**
     * Builds one line per record, all of the same kind chosen by the flag: SaleOrderLine when
     * true, PurchaseOrderLine otherwise. An empty list gives an empty result.
     */
    public static ArrayList<OrderLine> fromRecords(List<ErpRecord> records, boolean isSaleOrder) {
        ArrayList<OrderLine> lines = new ArrayList<>();
        for (ErpRecord record : records) {
            lines.add(isSaleOrder ? new SaleOrderLine(record) : new PurchaseOrderLine(record));
        }
        return lines;
    }

    public String getReference() {return getStringValue(FIELD_REFERENCE);}

    public float getPriceTotal() {return getFloatValue(FIELD_PRICE_TOTAL);}

    public float getPriceSubtotal() {return getFloatValue(FIELD_PRICE_SUBTOTAL);}

    public float getPriceUnit() {return getFloatValue(FIELD_PRICE_UNIT);}

    public float getQuantity() {return getFloatValue(FIELD_QTY);}

    public float getSubtotal() {return getFloatValue(FIELD_PRICE_SUBTOTAL);}

    public float getQtyToDeliver() {return getFloatValue(FIELD_QTY_TO_DELIVER);}

    public ErpIdPair getProduct() {return getErpIdPair(FIELD_PRODUCT);}

    public ErpIdPair getOrder() {return getErpIdPair(FIELD_ORDER);}

    /**
     * Reads the unit of measure through getErpIdPairAny, using the alias names UomFields lists for
     * this line's model.
     */
    public ErpIdPair getProductUOM() {
        return getErpIdPairAny(uomAliases(isSalesLine()));
    }

    /**
     * On 18.2-or-newer servers the packaging field is the unit-of-measure field itself; older
     * servers use product_packaging_id.
     */
    public ErpIdPair getProductPackaging() {
        return getErpIdPair(getPackagingField(isSalesLine()));
    }

    /**
     * On 18.2-or-newer servers this reads product_uom_qty, the same field as getQuantity, so both
     * return the same number.
     */
    public float getPackagingQty() {
        return getFloatValue(getPackagingQtyField());
    }

    /**
     * Reads the tax id list from the field chosen by line kind and server version. A missing or
     * empty list gives Optional.empty; otherwise the list itself is wrapped.
     */
    public Optional<List<Long>> getTaxId() {
        ArrayList<Long> result = (ArrayList<Long>) get(getTaxField());
        if (result != null && !result.isEmpty()) return Optional.of(result);
        else return Optional.empty();
    }

    public String getTaxField() {
        return (isSalesLine() ? getTaxIdSOField() : getTaxIdPOField());
    }

    /**
     * Sale lines use tax_id and purchase lines taxes_id, but 18.2-or-newer servers use tax_ids for
     * both.
     */
    public static String getTaxIdSOField() {
        return ErpService.getInstance().isVSaaS_18_2_AndHigher() ? FIELD_TAX_ID_V19 : FIELD_TAX_ID_SO;
    }

    public static String getTaxIdPOField() {
        return ErpService.getInstance().isVSaaS_18_2_AndHigher() ? FIELD_TAX_ID_V19 : FIELD_TAX_ID_PO;
    }

    public static String getPackagingField(boolean isSaleOrder) {
        return ErpService.getInstance().isVSaaS_18_2_AndHigher() ?
                getProductUomField(isSaleOrder) : FIELD_PRODUCT_PACKAGING_ID;
    }

    public static String getPackagingQtyField() {
        return ErpService.getInstance().isVSaaS_18_2_AndHigher() ? FIELD_QTY : FIELD_PRODUCT_PACKAGING_QTY;
    }

    public static String getProductUomField(boolean isSaleOrder) {
        return UomFields.of(uomModel(isSaleOrder));
    }

    private static String[] uomAliases(boolean isSaleOrder) {
        return UomFields.aliasesOf(uomModel(isSaleOrder));
    }

    private static UomModel uomModel(boolean isSaleOrder) {
        return isSaleOrder ? UomModel.SALE_ORDER_LINE : UomModel.PURCHASE_ORDER_LINE;
    }

    public String getProductUomField() {
        return getProductUomField(isSalesLine());
    }

    /**
     * Same id ordering as Order: equal ids give 0, a larger id gives 1, a smaller one gives -1. A
     * non-OrderLine argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        OrderLine aObj = (OrderLine) obj;
        if (this.getId().longValue() == aObj.getId().longValue()) {
            return 0;
        } else if (this.getId().longValue() > aObj.getId().longValue()) {
            return 1;
        } else {
            return -1;
        }
    }

    public boolean isChanged() {
        return wasChanged;
    }

    public void setChanged(boolean wasChanged) {
        this.wasChanged = wasChanged;
    }
}
