/*
 * Wraps records of the packaging.details model and reads a package count and four size and weight
 * values from custom fields. Count is read as an Integer, while length, width, height and weight
 * come back as strings. FIELDS lists what to fetch, and instances sort by record id.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class PackagingDetails  extends ErpRecord implements Comparable<PackagingDetails> {
    public static final String MODEL = "packaging.details";
    public static final String FIELD_COLLI = "x_aa_ol_colli";
    public static final String FIELD_COLLI_LENGTH = "x_aa_ol_length";
    public static final String FIELD_COLLI_WIDTH = "x_aa_ol_width";
    public static final String FIELD_COLLI_HEIGHT = "x_aa_ol_height";
    public static final String FIELD_COLLI_WEIGHT = "x_aa_ol_weight";

    public static final String FIELD_PACKAGE_ID = "x_aa_ol_package_id";
    /**
     * Fields to fetch. FIELD_PACKAGE_ID is declared above but is not in this list.
     */
    public static final String[] FIELDS = new String[]{KEY_ID, FIELD_COLLI, FIELD_COLLI_LENGTH,
            FIELD_COLLI_WIDTH, FIELD_COLLI_HEIGHT, FIELD_COLLI_WEIGHT};

    public PackagingDetails(ErpRecord record) {
        super(record);
    }

    public PackagingDetails () { }

    public Integer getColli() {
        return getIntegerValue(FIELD_COLLI);
    }

    public String getColliLength() {
        return getStringValue(FIELD_COLLI_LENGTH);
    }

    public String getColliWidth() {
        return getStringValue(FIELD_COLLI_WIDTH);
    }

    public String getColliHeight() {
        return getStringValue(FIELD_COLLI_HEIGHT);
    }

    public String getColliWeight() {
        return getStringValue(FIELD_COLLI_WEIGHT);
    }

    /**
     * Ascending by record id; both records need a non-null id.
     */
    @Override
    public int compareTo(PackagingDetails packagingDetails) {
        return this.getId().compareTo(packagingDetails.getId());
    }
}
