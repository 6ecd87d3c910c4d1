/*
 * Wraps one record of the server's mail.message model, exposing its author, body and date. The
 * fields to fetch come from getFields, which uses a list held by FieldsProvider for this model and
 * falls back to the static FIELDS. The record model and record id fields are requested, so a
 * message can be matched to the record it belongs to.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class MailMessage extends ErpRecord {

    public static final String MODEL = "mail.message";
    public static final String FIELD_MESSAGE_TYPE = "message_type";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_MESSAGE_SUBTYPE = "subtype_id";
    public static final String FIELD_BODY = "body";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_AUTHOR = "author_id";
    public static final String FIELD_RES_MODEL = "model";
    public static final String FIELD_RES_ID = "res_id";

    public static final String[] FIELDS = new String[]{
            "id", FIELD_DESCRIPTION, FIELD_MESSAGE_TYPE, FIELD_BODY, FIELD_DATE, FIELD_AUTHOR, FIELD_RES_MODEL, FIELD_RES_ID
    };

    public static String[] getFields() {
        // A list held by FieldsProvider for MODEL takes priority over the static FIELDS.
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else
            return FIELDS;
    }

    public MailMessage(ErpRecord record) {
        super(record);
    }

    public ErpIdPair getAuthorId() {
        return getErpIdPair(FIELD_AUTHOR);
    }

    public String getBody() {
        return getStringValue(FIELD_BODY);
    }

    public String getDate() {
        // The date is returned as the raw string value, not parsed into a Date.
        return getStringValue(FIELD_DATE);
    }
}
