/*
 * Gives typed access to a claim record held in an ErpRecord, reading each value by one of the
 * field-name constants. FIELDS collects those names plus name and display_name. The simple getters
 * return strings, id pairs or id lists, and getClaimLines unpacks line records embedded in the
 * claim_line_ids value into ClaimLine wrappers.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Claim extends ErpRecord {
    public static final String MODEL = "crm.claim";

    public static final String FIELD_CODE = "code";
    public static final String FIELD_WAREHOUSE = "warehouse_id";
    public static final String FIELD_CLAIM_TYPE = "claim_type";
    public static final String FIELD_PARTNER = "partner_id";
    public static final String FIELD_PHONE = "partner_phone";
    public static final String FIELD_EMAIL = "email_from";
    public static final String FIELD_PARTNER_DELIVERY = "delivery_address_id";
    public static final String FIELD_CLAIM_LINE_IDS = "claim_line_ids";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_RESPONSIBLE = "user_id";
    public static final String FIELD_INVOICE = "invoice_id";
    public static final String FIELD_STAGE_ID = "stage_id";
    public static final String FIELD_PICKING_IDS = "picking_ids";
    /**
     * FIELDS is a public static array that is not final, so any code can replace it or change its
     * entries, and every later reader sees the change.
     */
    public static String[] FIELDS = new String[] {
        "name", "display_name",
        FIELD_WAREHOUSE, FIELD_CLAIM_TYPE, FIELD_PARTNER,
        FIELD_PHONE, FIELD_EMAIL, FIELD_PARTNER_DELIVERY,
        FIELD_CLAIM_LINE_IDS, FIELD_DATE, FIELD_CODE,
        FIELD_RESPONSIBLE, FIELD_INVOICE, FIELD_STAGE_ID,
        FIELD_PICKING_IDS
    };

    public Claim(ErpRecord decorate) {
        super(decorate);
    }

    public String getCode() {
        return getStringValue(FIELD_CODE);
    }

    public ErpIdPair getWarehouse() {
        return getErpIdPair(FIELD_WAREHOUSE);
    }

    public ErpIdPair getPartner() {
        return getErpIdPair(FIELD_PARTNER);
    }

    public ErpIdPair getAddress() {
        return getErpIdPair(FIELD_PARTNER_DELIVERY);
    }

    public String getEmail() {
        return getStringValue(FIELD_EMAIL);
    }

    public String getPhone() {
        return getStringValue(FIELD_PHONE);
    }

    public ErpIdPair getResponsible() {
        return getErpIdPair(FIELD_RESPONSIBLE);
    }

    public ErpIdPair getInvoiceId() {
        return getErpIdPair(FIELD_INVOICE);
    }

    public List<ErpId> getClaimLineIds() { return getToManyData(FIELD_CLAIM_LINE_IDS); }

    public ErpIdPair getStage() {
        return getErpIdPair(FIELD_STAGE_ID);
    }

    /**
     * Builds a new list on each call, empty when the value is missing, is not a list, or holds no
     * embedded records; getClaimLineIds reads the same key as plain ids.
     */
    public List<ClaimLine> getClaimLines() {
        Object lines = get(FIELD_CLAIM_LINE_IDS);
        List<ClaimLine> result = new ArrayList<>();
        if (lines instanceof List) {
            List linesList = (List) lines;
            if (!linesList.isEmpty()) {
                for (Object elem: linesList) {
                    // Embedded lines arrive as [command, id, values] triples
                    if (elem instanceof List) {
                        List list = (List) elem;
                        // Only an element of exactly three items whose third item is a Map counts,
                        // so for [[0, 0, {name: A}], 7] one ClaimLine is built and the bare 7 is
                        // skipped.
                        if (list.size() == 3 && list.get(2) instanceof Map) {
                            Map map = (Map) list.get(2);
                            result.add(new ClaimLine(new ErpRecord(map)));
                        }
                    }
                }
            }
        }
        return result;
    }

    public List<ErpId> getPickingIds() {
        return getToManyData(FIELD_PICKING_IDS);
    }

    /**
     * Wraps each converted record with the Claim(ErpRecord) constructor, for places where
     * ValueHelper expects an ErpRecordConverter.
     */
    public static ValueHelper.ErpRecordConverter<Claim> converter() {
        return Claim::new;
    }
}
