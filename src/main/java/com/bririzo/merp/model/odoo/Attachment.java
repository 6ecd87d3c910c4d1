/*
 * Typed view of an ir.attachment record: it wraps an ErpRecord and reads the url, type, mimetype
 * and res_id fields by their keys. FIELDS lists the columns to request so those getters find
 * values, and converter() lets generic loaders turn plain records into Attachment objects. Two
 * nested enums classify attachments: one by the storage type string, one by MIME type paired with
 * a drawable icon.
 */
package com.bririzo.merp.model.odoo;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

public class Attachment extends ErpRecord {

    public static final String MODEL = "ir.attachment";
    public static final String[] FIELDS = new String[]{"id", "name", "display_name", "url", "type", "res_model", "mimetype", "res_id"};

    public static final String FIELD_URL = "url";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_RES_ID = "res_id";
    public static final String FIELD_RES_MODEL = "res_model";
    public static final String FIELD_MIMETYPE = "mimetype";

    public Attachment() {
        super();
    }

    public Attachment(ErpRecord record) {
        super(record);
    }

    public String getUrl() {
        return getStringValue(FIELD_URL);
    }

    public String getType() { return getStringValue(FIELD_TYPE); }

    /**
     * Maps the raw type string through AttachmentType.get, so unexpected values become UNKNOWN
     * instead of failing.
     */
    public AttachmentType getAttachmentType() { return AttachmentType.get(getType()); }

    public String getFileType() {
        return getStringValue(FIELD_MIMETYPE);
    }

    public ErpId getResId() { return getErpIdValue(FIELD_RES_ID); }

    public static ValueHelper.ErpRecordConverter<Attachment> converter() {
        return new ValueHelper.ErpRecordConverter<Attachment>() {
            @Override
            public Attachment convert(ErpRecord value) {
                return new Attachment(value);
            }
        };
    }

    public enum AttachmentMimeType {
        TEXT(R.drawable.ic_type_doc, "text"),
        PDF(R.drawable.ic_type_pdf, "pdf"),
        WEB(R.drawable.ic_type_web, "xml", "html"),
        UNKNOWN(R.drawable.ic_type_unknown, "json");

        private final int resId;
        private final String[] value;

        AttachmentMimeType(int resId, String... value) {
            this.resId = resId;
            this.value = value;
        }

        public int getResId() {
            return resId;
        }

        public String[] getValue() {
            return value;
        }

        /**
         * Checks run in order and the first match wins. An Office or Word MIME type is tested
         * before xml, so application/vnd.openxmlformats-officedocument.wordprocessingml.document
         * becomes TEXT, not WEB. text/html hits html before text and becomes WEB. application/json
         * matches nothing and falls to UNKNOWN. mime must not be null.
         */
        public static AttachmentMimeType getType(String mime) {
            if (mime.contains("officedocument") || mime.contains("application/msword")) {
                return TEXT;
            } else if (mime.contains("xml") || mime.contains("html")) {
                return WEB;
            } else if (mime.contains("text")) {
                return TEXT;
            } else if (mime.contains("pdf")) {
                return PDF;
            }
            return UNKNOWN;
        }
    }

    public enum AttachmentType {
        BINARY("binary"),
        URL("url"),
        UNKNOWN("");

        private final String mValue;

        AttachmentType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        /**
         * A linear scan comparing exact strings; a value that matches no constant, null included,
         * returns UNKNOWN.
         */
        public static AttachmentType get(String value) {
            for (AttachmentType type : values()) {
                if (type.getValue().equals(value)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
