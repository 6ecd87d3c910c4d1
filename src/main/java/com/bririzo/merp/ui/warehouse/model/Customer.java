/*
 * Wraps a partner record for customer data and exposes its type, address, email, reference and
 * display name. Records come either from a full ErpRecord or from a bare id and name pair, and in
 * the second case only id, name and display_name are filled. Customers order by numeric id.
 * getFields prefers a list registered in FieldsProvider over the static fallback.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class Customer extends ErpRecord implements Comparable {
    public static final String MODEL = "res.partner";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_REFERENCE = "name";
    public static final String FIELD_REF = "ref";
    public static final String FIELD_ADDRESS = "contact_address";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_IS_SUPPLIER = "supplier";
    public static final String FIELD_IS_CUSTOMER = "customer";
    public static final String FIELD_COMPANY = "company_id";
    public static final String FIELD_PAYMENT_TERMS = "property_payment_term_id";
    public static final String FIELD_BARCODE = "barcode";
    public static final String FIELD_EMAIL = "email";

    /**
     * Fallback list. ref is not in it, so getRef has data only when the list registered in
     * FieldsProvider requests that field.
     */
    public static String[] FIELDS = new String[]{"id", FIELD_REFERENCE, FIELD_COMPANY, FIELD_TYPE, FIELD_ADDRESS, FIELD_IS_CUSTOMER, FIELD_DISPLAY_NAME, FIELD_BARCODE, FIELD_PAYMENT_TERMS, FIELD_EMAIL};

    /**
     * Each constant pairs a readable label (name) with the string stored in the type field
     * (value).
     */
    public enum Type {
        CONTACT("Contact", "contact"),
        INVOICE("Invoice address", "invoice"),
        DELIVERY("Delivery address", "delivery"),
        OTHER("Other address", "other"),
        PRIVATE("Private address", "private");

        String name, value;

        Type(String name, String value) {

            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return value;
        }

        /**
         * Linear scan over the constants that returns null when nothing matches. A null argument
         * also yields null, because equals(null) is false for every value.
         */
        public static Type get(String value) {
            for (Type r : Type.values()) {
                if (r.getValue().equals(value)) return r;
            }
            return null;
        }
    }

    public Customer(ErpRecord values) {
        super(values);
    }

    /**
     * Builds a minimal customer from an id and name pair. A null pair leaves the record empty, and
     * otherwise the pair's value is stored as both name and display_name.
     */
    public Customer(ErpIdPair customer) {
        if (customer == null) return;
        put("id", customer.getKey().longValue());
        put(FIELD_REFERENCE, customer.getValue());
        put(FIELD_DISPLAY_NAME, customer.getValue());
    }

    public String getRef() {
        return getStringValue(FIELD_REF);
    }

    public String getAddress() {
        return getStringValue(FIELD_ADDRESS);
    }

    @Override
    public String getDisplayName() {
        return getStringValue(FIELD_DISPLAY_NAME);
    }

    public String getEmail() {
        return getStringValue(FIELD_EMAIL);
    }

    /**
     * Returns null when the type field holds a string that matches no constant.
     */
    public Type getType() {
        return Type.get(getStringValue(FIELD_TYPE));
    }

    /**
     * Compares ids with explicit branches rather than subtraction, which rules out overflow for
     * large longs; for example, ids 5 and 9 give -1. The argument must be a Customer, or the cast
     * throws.
     */
    @Override
    public int compareTo(Object o) {
        Customer customer = (Customer) o;
        long id = this.getId().longValue();
        long otherId = customer.getId().longValue();
        if (id == otherId) return 0;
        return id > otherId ? 1 : -1;
    }

    /**
     * Same lookup order as in the other models: the FieldsProvider list for MODEL first, then
     * FIELDS.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(MODEL))
            return FieldsProvider.getInstance().getFields(MODEL);
        else
            return FIELDS;
    }
}
