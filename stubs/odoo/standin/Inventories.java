package odoo.standin;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static odoo.standin.Stock.EPSILON;
import static odoo.standin.Stock.one;
import static odoo.standin.Store.and;
import static odoo.standin.Store.domain;
import static odoo.standin.Store.ids;
import static odoo.standin.Store.isFalse;
import static odoo.standin.Store.toDouble;

/**
 * Stand-in for the Odoo server's inventory adjustments before version 15 (stand-in of the Odoo
 * server, not a part of the app): the stock.inventory buttons that the mERP app calls. Starting an
 * inventory makes one stock.inventory.line a quant of its locations (and products); validating it
 * moves each quant to its line's counted quantity, with a done move from or to the inventory loss
 * location. Odoo 15 dropped these models, so a server reporting 15 or later has none.
 */
final class Inventories {
    static final List<String> MODELS = Arrays.asList("stock.inventory", "stock.inventory.line");

    private final Store s;
    private final Stock stock;

    Inventories(Store store, Stock stock) {
        s = store;
        this.stock = stock;
    }

    /** The models exist only on a server below 15. */
    static void check(String model, int major) {
        if (major >= 15 && MODELS.contains(model)) throw new Store.OdooError("builtins.KeyError", model);
    }

    Object call(String model, String method, List<Long> ids) {
        if (!"stock.inventory".equals(model)) return Stock.NONE;
        switch (method) {
            case "action_start":
            case "prepare_inventory":
                for (long inv : ids) {
                    if ("draft".equals(s.get("stock.inventory", inv, "state"))) start(inv);
                }
                return true;
            case "action_reset_product_qty":
            case "reset_real_qty":
                for (long inv : ids) s.write("stock.inventory.line", lines(inv), one("product_qty", 0.0));
                return true;
            case "action_validate":
            case "action_done":
                for (long inv : ids) done(inv);
                return true;
            case "change_inventory_state":
                s.write(model, ids, one("state", "waiting"));
                return true;
            case "action_cancel_draft":
            case "action_cancel_inventory":
                for (long inv : ids) s.unlink("stock.inventory.line", lines(inv));
                s.write(model, ids, one("state", method.equals("action_cancel_draft") ? "draft" : "cancel"));
                return true;
            default:
                return Stock.NONE;
        }
    }

    private List<Long> lines(long inventory) {
        return s.search("stock.inventory.line", domain("inventory_id", "=", inventory), 0, 0, null);
    }

    /** One line a non-empty quant under the inventory's locations (all internal ones when it names none). */
    private void start(long inv) {
        List<Long> locations = ids(s.get("stock.inventory", inv, "location_ids"));
        List<Object> d = locations.isEmpty() ? domain("location_id.usage", "in", Arrays.asList("internal", "transit"))
                : domain("location_id", "child_of", locations);
        List<Long> products = ids(s.get("stock.inventory", inv, "product_ids"));
        if (!products.isEmpty()) d = and(d, domain("product_id", "in", products));
        boolean counted = !"zero".equals(s.get("stock.inventory", inv, "prefill_counted_quantity"));
        for (long q : s.search("stock.quant", and(d, domain("quantity", "!=", 0.0)), 0, 0, null)) {
            double quantity = toDouble(s.get("stock.quant", q, "quantity"));
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("inventory_id", inv);
            line.put("product_id", s.get("stock.quant", q, "product_id"));
            line.put("product_uom_id", s.get("stock.quant", q, "product_uom_id"));
            line.put("location_id", s.get("stock.quant", q, "location_id"));
            line.put("prod_lot_id", s.get("stock.quant", q, "lot_id"));
            line.put("package_id", s.get("stock.quant", q, "package_id"));
            line.put("partner_id", s.get("stock.quant", q, "owner_id"));
            line.put("theoretical_qty", quantity);
            line.put("product_qty", counted ? quantity : 0.0);
            line.put("company_id", s.get("stock.inventory", inv, "company_id"));
            s.create("stock.inventory.line", line, null);
        }
        Map<String, Object> vals = one("state", "confirm");
        vals.put("date", Store.now());
        s.write("stock.inventory", Collections.singletonList(inv), vals);
    }

    private void done(long inv) {
        Object state = s.get("stock.inventory", inv, "state");
        if (!"confirm".equals(state) && !"waiting".equals(state)) {
            throw Store.OdooError.user("You can't validate the inventory '" + s.get("stock.inventory", inv, "name")
                    + "', maybe this inventory has been already validated or isn't ready.");
        }
        long loss = stock.inventoryLocation();
        for (long line : lines(inv)) {
            Object product = s.get("stock.inventory.line", line, "product_id");
            Object loc = s.get("stock.inventory.line", line, "location_id");
            Object lot = s.get("stock.inventory.line", line, "prod_lot_id");
            long q = stock.quant(product, loc, lot, s.get("stock.inventory.line", line, "package_id"),
                    s.get("stock.inventory.line", line, "partner_id"));
            double diff = toDouble(s.get("stock.inventory.line", line, "product_qty")) - toDouble(s.get("stock.quant", q, "quantity"));
            if (Math.abs(diff) > EPSILON) {
                stock.doneMove("INV:" + s.get("stock.inventory", inv, "name"), product, Math.abs(diff), diff > 0 ? loss : loc,
                        diff > 0 ? loc : loss, lot, one("inventory_id", inv));
            }
            stock.changeQuant(q, diff, 0);
        }
        Map<String, Object> vals = one("state", "done");
        vals.put("date", Store.now());
        s.write("stock.inventory", Collections.singletonList(inv), vals);
    }
}
