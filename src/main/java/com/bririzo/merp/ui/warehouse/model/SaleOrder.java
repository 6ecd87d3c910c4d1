package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.SaleOrderState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sale order. isSalesOrder is true, and both the state label and the colour come from
 * SaleOrderState. The names of the tags are cached on the object, outside the record's field map,
 * so they are never sent back to the server.
 */
public final class SaleOrder extends Order {
	public static final String MODEL = "sale.order";

	public static String[] FIELDS = {
		 "id",
		 "name",
		 "amount_tax",
		 "amount_total",
		 "amount_untaxed",
		 "partner_id",
		 "partner_invoice_id",
		 "partner_shipping_id",
		 "client_order_ref",
		 "warehouse_id",
		 "payment_term_id",
		 "picking_ids",
		 "order_line",
		 "state",
		 "company_id",
		 "user_id",
		 "create_date",
		 "date_order",
		 "pricelist_id",
		 "currency_id",
		 "origin",
		 "commitment_date",
		 "validity_date",
		 "picking_policy",
		 "sale_order_template_id",
		 "tag_ids",
		 "locked"
	};

	private List<ErpIdPair> tags;

    /**
     * FieldsProvider's list for MODEL wins over the built-in FIELDS.
     */
    public static String[] getFields(){
        if(FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else {
            return FIELDS;
        }
    }

	public SaleOrder() {
	}

	public SaleOrder(ErpRecord record) {
		super(record);
	}

	public List<ErpIdPair> getTags() {
		return tags;
	}

	public void setTags(List<ErpIdPair> tags) {
		this.tags = tags;
	}

	/**
	 * The tags with their colours, when the server sends tag_ids as nested records; otherwise none.
	 */
	public List<CRMTag> getCRMTags() {
		List<CRMTag> crmTags = new ArrayList<>();
		if (get("tag_ids") instanceof List) {
			for (Object tag : (List<?>) get("tag_ids")) {
				if (tag instanceof Map) {
					crmTags.add(new CRMTag(new ErpRecord((Map<String, Object>) tag)));
				}
			}
		}
		return crmTags;
	}

	/**
	 * The server's locked flag alone, whatever the state.
	 */
	public boolean isLocked() {
		return getLocked();
	}

	@Override
	public String getModel() {
		return MODEL;
	}

	@Override
	public String getLineModel() {
		return "sale.order.line";
	}

	@Override
	public int getResourceState() {
		return SaleOrderState.get(getState()).getResource();
	}

	@Override
	public int getResColor(){
		return SaleOrderState.get(getState()).getColor();
	}

	@Override
	public boolean isSalesOrder() {
		return true;
	}
}
