/*
 * Turns a forecast report record into a flat list of ForecastedItem. getForecastedItems reads
 * docs.lines, turns each Map line into an ErpRecord, keeps only lines that pass the
 * version-dependent condition, and then pulls out the outgoing document, the quantity, the unit
 * name, the picking and the customer name. Lines whose nested values have the wrong shape are
 * skipped instead of failing.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ForecastedInfo extends ErpRecord {
    public static final String FIELD_DOCS = "docs";
    public static final String FIELD_LINES = "lines";
    public static final String FIELD_DOCUMENT_OUT = "document_out";
    public static final String FIELD_MOVE_OUT = "move_out";
    public static final String FIELD_QUANTITY = "quantity";
    public static final String FIELD_RESERVATION = "reservation";
    public static final String FIELD_UOM_ID = "uom_id";
    public static final String FIELD_SALE_ID = "sale_id";
    public static final String FIELD_PICKING_ID = "picking_id";
    public static final String FIELD_PARTNER_ID = "partner_id";

    public ForecastedInfo(ErpRecord source) {
        super(source);
    }

    /**
     * Guards the casts in getForecastedItems: document_out, move_out and uom_id must each be a
     * Map. The test of reservation depends on the version: on version 17 it must be a non-empty
     * Map, and on other versions it must be Boolean true.
     */
    private boolean condition(ErpRecord lineDocs) {
        if (ErpService.getInstance().isV17()) {
            return lineDocs.get(FIELD_DOCUMENT_OUT) instanceof Map &&
                    lineDocs.get(FIELD_MOVE_OUT) instanceof Map &&
                    lineDocs.get(FIELD_UOM_ID) instanceof Map &&
                    lineDocs.get(FIELD_RESERVATION) instanceof Map && !((Map) lineDocs.get(FIELD_RESERVATION)).isEmpty();
        } else {
            return lineDocs.get(FIELD_DOCUMENT_OUT) instanceof Map &&
                    lineDocs.get(FIELD_MOVE_OUT) instanceof Map &&
                    lineDocs.get(FIELD_UOM_ID) instanceof Map &&
                    lineDocs.get(FIELD_RESERVATION) instanceof Boolean &&
                    (Boolean) lineDocs.get(FIELD_RESERVATION);
        }
    }

    /**
     * Returns null when docs is not a Map or lines is not a List. Returns an empty list when no
     * line passes the condition. List elements that are not Maps are dropped.
     */
    public List<ForecastedItem> getForecastedItems() {
        Object docs = get(FIELD_DOCS);
        if (docs instanceof Map) {
            Object lines = new ErpRecord((Map) docs).get(FIELD_LINES);
            if (lines instanceof List) {
                List<ErpRecord> lineDocs = new ArrayList<>();
                for (Object line : (List)lines) {
                    if (line instanceof Map) {
                        lineDocs.add(new ErpRecord((Map<String, Object>)line));
                    }
                }
                List<ForecastedItem> items = new ArrayList<>();
                for (ErpRecord lineDoc : lineDocs) {
                    if (condition(lineDoc)) {
                        ErpIdPair saleOrder = null;
                        ErpIdPair picking = null;
                        ErpIdPair mrpProduction = null;

                        // These casts cannot fail, because condition has already checked that all
                        // three values are Maps.
                        ErpRecord documentOut = new ErpRecord((Map) lineDoc.get(FIELD_DOCUMENT_OUT));
                        ErpRecord moveOut = new ErpRecord((Map) lineDoc.get(FIELD_MOVE_OUT));
                        ErpRecord uomId = new ErpRecord((Map) lineDoc.get(FIELD_UOM_ID));

                        // Dispatches on the _name of the outgoing document, so at most one of the
                        // three pairs is set here. Any other _name leaves all three null.
                        if ("sale.order".equals(documentOut.getStringValue("_name"))) {
                            saleOrder = new ErpIdPair(documentOut.getErpIdValue("id"), documentOut.getStringValue("name"));
                        } else if ("stock.picking".equals(documentOut.getStringValue("_name"))) {
                            picking = new ErpIdPair(documentOut.getErpIdValue("id"), documentOut.getStringValue("name"));
                        } else if ("mrp.production".equals(documentOut.getStringValue("_name"))) {
                            mrpProduction = new ErpIdPair(documentOut.getErpIdValue("id"), documentOut.getStringValue("name"));
                        }

                        // A missing quantity counts as 0, and a missing unit name becomes null.
                        float quantity = lineDoc.getFloatValue(FIELD_QUANTITY, 0F);
                        String uom = uomId.getStringValue("name", null);
                        String customerName = null;

                        // Fallback for the picking: when the outgoing document was not a picking,
                        // only the key is taken from move_out.picking_id, so the pair has no name.
                        // The customer name is found only along
                        // picking_id.sale_id.partner_id.name.
                        if (moveOut.get(FIELD_PICKING_ID) instanceof Map) {
                            ErpRecord pickingId = new ErpRecord((Map) moveOut.get(FIELD_PICKING_ID));
                            if (picking == null) {
                                picking = new ErpIdPair();
                                picking.setKey(pickingId.getErpIdValue("id"));
                            }

                            if (pickingId.get(FIELD_SALE_ID) instanceof Map) {
                                ErpRecord saleId = new ErpRecord((Map) pickingId.get(FIELD_SALE_ID));
                                if (saleId.get(FIELD_PARTNER_ID) instanceof Map) {
                                    customerName = new ErpRecord((Map) saleId.get(FIELD_PARTNER_ID)).getStringValue("name");
                                }
                            }
                        }

                        // Example: document_out {_name "sale.order", id 7, name "S7"} and move_out
                        // {id 42, picking_id {id 3, sale_id {partner_id {name "X"}}}} give sale
                        // order (7, "S7"), picking key 3, customer "X" and move id 42.
                        ErpId moveOutId = moveOut.getId();

                        items.add(new ForecastedItem(saleOrder, quantity, customerName, uom, picking, mrpProduction, moveOutId));
                    }
                }

                return items;
            }
        }
        return null;
    }
}
