/*
 * Models an order record read from the ERP server as a typed view over the generic ErpRecord field
 * map. Each getter reads one server field by its name constant, and FIELDS lists the names to
 * request when loading orders. Subclasses fix the order kind, their own model and line model, and
 * int values for state and colour display. The lock check asks the ErpService singleton for the
 * server version on every call rather than caching it, and orders sort by numeric id.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.SaleOrderState;

import java.util.Date;
import java.util.List;

public abstract class Order extends ErpRecord implements Comparable{

    /**
     * Server field names that the getters below pass to the ErpRecord readers.
     */
    public final static String FIELD_CURRENCY = "currency_id";
    public final static String FIELD_ORDER_DATE = "date_order";
    public final static String FIELD_ORDER_LINES = "order_line";
    public final static String FIELD_PRICE_LIST = "pricelist_id";
    public final static String FIELD_SALES_PERSON = "user_id";
    public final static String FIELD_REFERENCE = "name";
    public final static String FIELD_CUSTOMER = "partner_id";
    public final static String FIELD_TAXES = "amount_tax";
    public final static String FIELD_TOTAL = "amount_total";
    public final static String FIELD_VENDOR_REF = "partner_ref";
    public final static String FIELD_CUSTOMER_REF = "client_order_ref";
    public final static String FIELD_STATE = "state";
    public final static String FIELD_PAYMENT_TERM = "payment_term_id";
    public final static String FIELD_PICKINGS = "picking_ids";
    public final static String FIELD_COMMITMENT_DATE = "commitment_date";
    public final static String FIELD_WAREHOUSE = "warehouse_id";
    public final static String FIELD_PICKING_POLICY = "picking_policy";
    public final static String FIELD_PARTNER_SHIPPING_ID = "partner_shipping_id";
    public final static String FIELD_PARTNER_INVOICE_ID = "partner_invoice_id";
    public final static String FIELD_PLANNED_DATE = "date_planned";
    public final static String FIELD_SHIPPING_NOTES = "shipping_notes";
    public final static String FIELD_QUOTATION_TEMPLATE = "sale_order_template_id";
    public final static String FIELD_EXPIRATION_DATE = "validity_date";
    public final static String FIELD_TAGS = "tag_ids";
    public final static String FIELD_SOURCE_DOCUMENT = "origin";
    public final static String FIELD_COMPANY_ID = "company_id";
    public final static String FIELD_CREATE_DATE = "create_date";
    public final static String FIELD_LOCKED = "locked";
    public static final String FIELD_UNTAXED_AMOUNT = "amount_untaxed";

    /**
     * Field names to request when loading orders. Being a non-final public array, it is shared by
     * all callers, so editing it changes the list for every later use.
     */
    public static String[] FIELDS = {"id",
                FIELD_REFERENCE,
                FIELD_TAXES,
                FIELD_CUSTOMER_REF,
                FIELD_TOTAL,
                FIELD_UNTAXED_AMOUNT,
                FIELD_CUSTOMER,
                FIELD_WAREHOUSE,
                FIELD_COMMITMENT_DATE,
                FIELD_PAYMENT_TERM,
                FIELD_PICKINGS,
                FIELD_ORDER_LINES,
                FIELD_STATE,
                FIELD_COMPANY_ID,
                FIELD_SALES_PERSON,
                FIELD_CREATE_DATE,
                FIELD_PRICE_LIST,
                FIELD_CURRENCY,
                FIELD_PLANNED_DATE,
                FIELD_SOURCE_DOCUMENT,
                FIELD_COMMITMENT_DATE,
                FIELD_LOCKED
        };

    public Order() {}

    /**
     * Wraps the fields of an already fetched record; how they are taken over is left to ErpRecord.
     */
    public Order(ErpRecord record) {
        super(record);
    }

    /**
     * True for the sale order kind, false for the purchase kind.
     */
    public abstract boolean isSalesOrder();

    public String getReference() {return getStringValue(FIELD_REFERENCE);}

    public float getTaxes() {return getFloatValue(FIELD_TAXES);}

    public float getTotal() {return getFloatValue(FIELD_TOTAL);}

    public float getUntaxed() {return getFloatValue(FIELD_UNTAXED_AMOUNT);}

    public ErpIdPair getWarehouse() {return getErpIdPair(FIELD_WAREHOUSE);}

    public ErpIdPair getPaymentTerm() {return getErpIdPair(FIELD_PAYMENT_TERM);}

    public ErpIdPair getCustomer() {return getErpIdPair(FIELD_CUSTOMER);}

    public ErpIdPair getCurrency() {return getErpIdPair(FIELD_CURRENCY);}

    public ErpIdPair getPriceList() {return getErpIdPair(FIELD_PRICE_LIST);}

    public ErpIdPair getSalesPerson() {return getErpIdPair(FIELD_SALES_PERSON);}

    public ErpIdPair getPartnerShippingId() {return getErpIdPair(FIELD_PARTNER_SHIPPING_ID);}

    public ErpIdPair getPartnerInvoiceId() {return getErpIdPair(FIELD_PARTNER_INVOICE_ID);}

    public Date getOrderDate() {return getDateValue(FIELD_ORDER_DATE);}
    public Date getCreateDate() {return getDateValue(FIELD_CREATE_DATE);}

    public List<ErpId> getPickings() {return getToManyData(FIELD_PICKINGS);}

    public List<ErpId> getOrderLinesIds() {return getToManyData(FIELD_ORDER_LINES);}

    public String getState() {return getStringValue(FIELD_STATE);}

    public boolean getLocked() { return getBooleanValue(FIELD_LOCKED); }

    /**
     * An order counts as locked when its state equals the DONE state value, on any server version;
     * the separate locked flag is read only when the server is version 17 or newer. For example, a
     * state other than done with locked true gives true on a 17+ server and false on an older one,
     * because the version check short-circuits before the flag is read.
     */
    public boolean isOrderLocked() {
        return SaleOrderState.DONE.getValue().equals(getState())
            || (ErpService.getInstance().isV17AndHigher() && getLocked());
    }

    public String getCustomerRef() {return getStringValue(FIELD_CUSTOMER_REF);}

    /**
     * Maps the stored picking policy text to a ShippingPolicy, giving null when the text matches
     * no constant.
     */
    public ShippingPolicy getShippingPolicy() {
        return ShippingPolicy.get(getStringValue(FIELD_PICKING_POLICY));
    }

    public Date getScheduledDate() {return getDateValue(FIELD_PLANNED_DATE);}

    public Date getDeliveryDate() {return getDateValue(FIELD_COMMITMENT_DATE);}

    /**
     * Supplies null as the fallback, so callers must handle null when no source document is set.
     */
    public String getSourceDocuments() {return getStringValue(FIELD_SOURCE_DOCUMENT, null);}

    public String getShippingNotes() {return getStringValue(FIELD_SHIPPING_NOTES, null);}

    public ErpIdPair getQuotationTemplate() {return getErpIdPair(FIELD_QUOTATION_TEMPLATE);}

    public Date getExpirationDate() {return getDateValue(FIELD_EXPIRATION_DATE);}

    public List<ErpId> getTagIds() {return getToManyData(FIELD_TAGS);};

    /**
     * Returns the display value of the company pair, or an empty string when the record has no
     * company pair, so callers always get text rather than null. The pair is looked up twice, once
     * to test and once to read.
     */
    public String getCompany() {
        if (getErpIdPair(FIELD_COMPANY_ID) != null) {
            return getErpIdPair(FIELD_COMPANY_ID).getValue();
        } else {
            return "";
        }
    }

    /**
     * Subclasses name the server model of their lines and of themselves.
     */
    public abstract String getLineModel();
    public abstract String getModel();
    public abstract int getResourceState();
    public abstract int getResColor();

    /**
     * Orders compare by numeric id alone: ids 12 and 7 give 1, 7 and 12 give -1, equal ids give 0.
     * Because Comparable is raw here, the argument is cast to Order, and a non-Order throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        Order aObj = (Order) obj;
        if (this.getId().longValue() == aObj.getId().longValue()) {
            return 0;
        } else if (this.getId().longValue() > aObj.getId().longValue()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Each policy pairs the text the server stores with a string resource id for the label shown
     * to the user.
     */
    public enum ShippingPolicy {
        DIRECT("direct", R.string.soon_as_possible),
        ONE("one", R.string.all_products_ready);

        private final String value;
        private final int name;

        ShippingPolicy(String value, int name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public int getName() {
            return name;
        }

        /**
         * Linear search by stored text. An unknown or null text returns null, since equals on a
         * constant's value with null is false.
         */
        public static ShippingPolicy get(String value) {
            for(ShippingPolicy me : values()) {
                if(me.value.equals(value)) return me;
            }
            return null;
        }
    }
}
