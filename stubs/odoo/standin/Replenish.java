/*
 * Builds the product.replenish wizard's defaults from its product, and on launch makes a purchase
 * order or a picking from the first stock rule found for the warehouse's stock location.
 */
package odoo.standin;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static odoo.standin.Store.and;
import static odoo.standin.Store.domain;
import static odoo.standin.Store.ids;
import static odoo.standin.Store.isFalse;
import static odoo.standin.Store.toDouble;
import static odoo.standin.Store.toLong;

/**
 * Stand-in for Odoo's product.replenish wizard (stand-in of the Odoo server for the mERP app, not a
 * part of the app): the values it takes from its product, and launch_replenishment, which runs the
 * rule of the chosen route (or the product's) that supplies the warehouse's stock: "buy" makes a
 * request for quotation to the product's vendor, another action a picking of the rule's type.
 */
final class Replenish {
    private static final String WIZARD = "product.replenish";

    private final Store s;
    private final Stock stock;

    Replenish(Store store, Stock stock) {
        s = store;
        this.stock = stock;
    }

    private static void fill(Map<String, Object> values, String field, Object value) {
        if (isFalse(values.get(field))) values.put(field, value);
    }

    /** Fills what the wizard takes from its product (or its template's variant): unit, route, planned date. */
    void defaults(Map<String, Object> values, Map<String, Object> ctx) {
        Object product = isFalse(values.get("product_id")) && ctx != null ? ctx.get("default_product_id") : values.get("product_id");
        Object tmpl = values.get("product_tmpl_id");
        if (isFalse(product) && !isFalse(tmpl)) product = ids(s.get("product.template", toLong(tmpl), "product_variant_ids")).get(0);
        if (isFalse(product)) return;
        long p = toLong(product);
        long t = toLong(s.get("product.product", p, "product_tmpl_id"));
        Object uom = s.get("product.product", p, "uom_id");
        fill(values, "product_id", p);
        fill(values, "product_tmpl_id", t);
        fill(values, "product_uom_id", uom);
        fill(values, "product_uom_category_id", s.get("uom.uom", toLong(uom), "category_id"));
        // The planned date is simply now, whereas Odoo's wizard adds the product's lead times.
        fill(values, "date_planned", Store.now());
        List<Long> routes = s.search("stock.route", domain("product_ids", "in", Collections.singletonList(t)), 0, 1, null);
        if (!routes.isEmpty()) fill(values, "route_id", routes.get(0));
        values.put("product_has_variants", ids(s.get("product.template", t, "product_variant_ids")).size() > 1);
    }

    /** launch_replenishment: the order the rule makes, told in a notification. */
    Map<String, Object> launch(long wizard) {
        long product = toLong(s.get(WIZARD, wizard, "product_id"));
        Object tmpl = s.get("product.product", product, "product_tmpl_id");
        double quantity = toDouble(s.get(WIZARD, wizard, "quantity"));
        Object route = s.get(WIZARD, wizard, "route_id");
        Object stockLocation = s.get("stock.warehouse", toLong(s.get(WIZARD, wizard, "warehouse_id")), "lot_stock_id");
        List<Object> d = and(domain("location_dest_id", "=", stockLocation), isFalse(route)
                ? domain("route_id.product_ids", "in", Collections.singletonList(tmpl)) : domain("route_id", "=", route));
        List<Long> rules = s.search("stock.rule", d, 0, 1, null);
        String name = s.displayName("product.product", product);
        if (rules.isEmpty()) {
            throw Store.OdooError.user("No rule has been found to replenish \"" + name + "\" in \""
                    + s.displayName("stock.location", toLong(stockLocation)) + "\".\nVerify the routes configuration on the product.");
        }
        long rule = rules.get(0);
        String order;
        if ("buy".equals(s.get("stock.rule", rule, "action"))) {
            // Takes the template's first vendor line whatever its minimum quantity or validity
            // dates, unlike Odoo, which selects a seller matching them.
            List<Long> sellers = s.search("product.supplierinfo", domain("product_tmpl_id", "=", tmpl), 0, 1, null);
            if (sellers.isEmpty()) {
                throw Store.OdooError.user("There is no matching vendor price to generate the purchase order for product " + name
                        + " (no vendor defined, minimum quantity not reached, dates not valid, ...). Go on the product form and complete the list of vendors.");
            }
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("product_id", product);
            line.put("name", name);
            line.put("product_qty", quantity);
            line.put("product_uom", s.get(WIZARD, wizard, "product_uom_id"));
            line.put("price_unit", s.get("product.supplierinfo", sellers.get(0), "price"));
            line.put("date_planned", s.get(WIZARD, wizard, "date_planned"));
            Map<String, Object> po = new LinkedHashMap<>();
            po.put("partner_id", s.get("product.supplierinfo", sellers.get(0), "partner_id"));
            po.put("origin", "Manual Replenishment");
            po.put("order_line", Collections.singletonList(Arrays.asList(0L, 0L, line)));
            // A new order is created each time, whereas Odoo's buy rule adds the line to a
            // matching draft request for quotation when one exists.
            order = String.valueOf(s.get("purchase.order", s.create("purchase.order", po, null), "name"));
        } else {
            // The picking is made directly from the rule, with no procurement run and no chained
            // rules, unlike Odoo.
            long picking = stock.picking(s.get("stock.rule", rule, "picking_type_id"), s.get("stock.rule", rule, "location_src_id"),
                    s.get("stock.rule", rule, "location_dest_id"), null, "Manual Replenishment",
                    Collections.singletonList(new Object[]{product, quantity}));
            order = String.valueOf(s.get("stock.picking", picking, "name"));
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("title", "The following replenishment order has been generated");
        params.put("message", order);
        params.put("sticky", false);
        Map<String, Object> notification = new LinkedHashMap<>();
        notification.put("type", "ir.actions.client");
        notification.put("tag", "display_notification");
        notification.put("params", params);
        return notification;
    }
}
