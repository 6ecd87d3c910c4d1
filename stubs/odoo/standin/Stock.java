/*
 * Carries out server methods on the in-memory records of Store. call maps a model/method pair to a
 * workflow routine and returns NONE for any other pair. create, onchange and computeDefaults fill
 * in values that Odoo would derive, and computed answers the store's computed fields. Reservation
 * keeps quants and move lines in step: assign moves free quantity from quants into new move lines,
 * unreserve and dropLine give it back, and changeQuant deletes a quant once its quantity and
 * reservation reach zero and no count is set on it. Validation runs confirm, the backorder check
 * and done, which moves goods quant by quant and sends unmet demand to a backorder picking.
 */
package odoo.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static odoo.standin.Store.and;
import static odoo.standin.Store.domain;
import static odoo.standin.Store.ids;
import static odoo.standin.Store.isFalse;
import static odoo.standin.Store.list;
import static odoo.standin.Store.toDouble;
import static odoo.standin.Store.toLong;

/**
 * Stand-in for the Odoo server's business methods that the mERP app calls (stand-in of the Odoo
 * server, not a part of the app): reservation, validation with backorders, packing, inventory,
 * scrap, manufacturing, returns, order confirmation and order line amounts, and the app's own
 * server methods (serialize_record_ventor, rereserve_pick). Each does its plain effect on the
 * store's records, the way Odoo 17 does it.
 */
final class Stock {
    /** Returned by {@link #call} for a method that is not a workflow method. */
    static final Object NONE = new Object();
    static final double EPSILON = 1e-6;

    private final Store s;

    Stock(Store store) {
        s = store;
        store.computer = this::computed;
    }

    Object call(String model, String method, List<Object> args, Map<String, Object> kw, Map<String, Object> ctx) {
        List<Long> ids = Store.recordIds(args);
        switch (model + "/" + method) {
            case "stock.picking/action_confirm":
                for (long p : ids) confirm(p);
                return true;
            case "stock.picking/action_assign":
                for (long p : ids) assign(moves(p));
                return true;
            case "stock.picking/do_unreserve":
                for (long p : ids) unreserve(moves(p));
                return true;
            case "stock.picking/rereserve_pick":
                for (long p : ids) {
                    unreserve(moves(p));
                    assign(moves(p));
                }
                return true;
            case "stock.picking/button_validate":
                return validate(ids, ctx);
            case "stock.picking/action_cancel":
                for (long p : ids) cancel(moves(p));
                return true;
            case "stock.picking/put_in_pack":
            case "stock.picking/action_put_in_pack":
                for (long p : ids) putInPack(Collections.singletonList(p));
                return false;
            case "stock.picking.batch/action_put_in_pack":
                for (long b : ids) putInPack(pickings(b));
                return false;
            case "stock.picking/serialize_record_ventor":
            case "stock.picking.batch/serialize_record_ventor":
                return serialize(model, toLong(kw.get("rec_id")), toLong(kw.get("limit")),
                        list(kw.get("package_fields")), list(kw.get("operation_fields")));
            case "stock.picking.batch/action_confirm":
                for (long b : ids) {
                    for (long p : pickings(b)) confirm(p);
                    s.write(model, Collections.singletonList(b), one("state", "in_progress"));
                }
                return true;
            case "stock.picking.batch/action_assign":
                for (long b : ids) {
                    for (long p : pickings(b)) assign(moves(p));
                }
                return true;
            case "stock.picking.batch/action_done": {
                List<Long> all = new ArrayList<>();
                for (long b : ids) all.addAll(pickings(b));
                // quality_control's pre-done hook: the checks still to do open their wizard first.
                List<Long> todo = find("quality.check", and(domain("picking_id", "in", all), domain("quality_state", "=", "none")));
                if (!todo.isEmpty()) {
                    Map<String, Object> wizard = checkQuality(todo);
                    Store.map(wizard.get("context")).put("button_validate_picking_ids", all);
                    return wizard;
                }
                return validate(all, ctx);
            }
            case "stock.picking/check_quality": {
                List<Long> todo = find("quality.check", and(domain("picking_id", "in", ids), domain("quality_state", "=", "none")));
                return todo.isEmpty() ? Boolean.FALSE : checkQuality(todo);
            }
            case "quality.check.wizard/do_pass":
            case "quality.check.wizard/do_fail": {
                long check = toLong(get(model, ids.get(0), "current_check_id"));
                Map<String, Object> vals = one("quality_state", method.equals("do_pass") ? "pass" : "fail");
                vals.put("additional_note", get(model, ids.get(0), "additional_note"));
                s.write("quality.check", Collections.singletonList(check), vals);
                return checkQuality(find("quality.check", and(domain("id", "in", ids(get(model, ids.get(0), "check_ids"))),
                        domain("quality_state", "=", "none"))));
            }
            case "quality.check/do_pass":
            case "quality.check/do_fail":
                s.write(model, ids, one("quality_state", method.equals("do_pass") ? "pass" : "fail"));
                return true;
            case "stock.backorder.confirmation/process":
            case "stock.backorder.confirmation/process_cancel_backorder":
                return processBackorder(ids.get(0), method.equals("process"), ctx);
            case "stock.quant/action_apply_inventory":
                applyInventory(ids, ctx.get("inventory_name"));
                return false;
            case "stock.inventory.adjustment.name/action_apply":
                applyInventory(ids(get(model, ids.get(0), "quant_ids")), get(model, ids.get(0), "inventory_adjustment_name"));
                return false;
            case "stock.quant.relocate/action_relocate_quants":
                for (long w : ids) relocate(w);
                return action("Locations", "stock.quant", null, new LinkedHashMap<String, Object>());
            case "product.replenish/launch_replenishment":
                return new Replenish(s, this).launch(ids.get(0));
            case "stock.move.line/action_open_multiple_pack_wizard":
            case "multiple.pack.wizard/action_pack":
                return new MultiplePack(s, this).call(method, ids);
            case "product.template/write": {
                Map<String, Object> vals = Store.map(args.size() > 1 ? args.get(1) : kw.get("vals"));
                s.write(model, ids, vals);
                for (long t : ids) {
                    // A template's barcode is its single variant's.
                    List<Long> variants = ids(get(model, t, "product_variant_ids"));
                    if (vals.containsKey("barcode") && variants.size() == 1) set("product.product", variants.get(0), "barcode", vals.get("barcode"));
                }
                return true;
            }
            case "stock.quant.package/unpack":
                for (long pkg : ids) {
                    s.write("stock.quant", find("stock.quant", domain("package_id", "=", pkg)), one("package_id", null));
                    s.write(model, Collections.singletonList(pkg), one("location_id", null));
                }
                return false;
            case "stock.scrap/action_validate":
                return scrap(ids.get(0), false);
            case "stock.warn.insufficient.qty.scrap/action_done":
                return scrap(toLong(get(model, ids.get(0), "scrap_id")), true);
            case "mrp.production/action_confirm":
                for (long mo : ids) {
                    s.write(model, Collections.singletonList(mo), one("state", "confirmed"));
                    confirmMoves(ids(get(model, mo, "move_raw_ids")));
                }
                return true;
            case "mrp.production/action_assign":
                for (long mo : ids) assign(ids(get(model, mo, "move_raw_ids")));
                return true;
            case "mrp.production/button_mark_done":
                for (long mo : ids) markDone(mo);
                return true;
            case "stock.return.picking/create_returns":
            case "stock.return.picking/action_create_returns":
                return createReturns(ids.get(0));
            case "sale.order/action_confirm":
            case "purchase.order/button_confirm":
                for (long o : ids) confirmOrder(model, o);
                return true;
            case "sale.order/action_cancel":
            case "purchase.order/button_cancel":
                // Only the order's state is written here, while Odoo's stock integration also
                // cancels the order's open pickings.
                s.write(model, ids, one("state", "cancel"));
                return true;
            case "res.users/has_group":
                return hasGroup(String.valueOf(args.get(0)));
            case "decimal.precision/precision_get": {
                List<Long> found = find(model, domain("name", "=", args.get(0)));
                return found.isEmpty() ? 2L : get(model, found.get(0), "digits");
            }
            case "ir.sequence/next_by_id":
                return s.nextById(ids.get(0));
            case "ir.sequence/next_by_code":
                return s.nextByCode(String.valueOf(args.get(0)));
            default:
                if ("message_post".equals(method)) return post(model, ids.get(0), kw);
                return NONE;
        }
    }

    /** create() with the names Odoo gives on creation. */
    long create(String model, Map<String, Object> vals, Map<String, Object> ctx) {
        if ("stock.picking".equals(model) && (isFalse(vals.get("name")) || "/".equals(vals.get("name")))) {
            Object type = vals.containsKey("picking_type_id") ? vals.get("picking_type_id")
                    : ctx == null ? null : ctx.get("default_picking_type_id");
            Object seq = isFalse(type) ? null : get("stock.picking.type", toLong(type), "sequence_id");
            if (!isFalse(seq)) {
                vals = new LinkedHashMap<>(vals);
                vals.put("name", s.nextById(toLong(seq)));
            }
        }
        if ("product.replenish".equals(model)) {
            vals = new LinkedHashMap<>(vals);
            new Replenish(s, this).defaults(vals, ctx);
        }
        if ("stock.quant".equals(model) && ctx != null && Boolean.TRUE.equals(ctx.get("inventory_mode"))) {
            // In inventory mode a count for the keys of an existing quant is written to that quant.
            long q = quant(vals.get("product_id"), vals.get("location_id"), vals.get("lot_id"), vals.get("package_id"), vals.get("owner_id"));
            Map<String, Object> count = new LinkedHashMap<>(vals);
            count.keySet().removeAll(Arrays.asList("product_id", "location_id", "lot_id", "package_id", "owner_id"));
            s.write(model, Collections.singletonList(q), count);
            return q;
        }
        if ("pallet.transfer".equals(model) || "handling.unit.transfer".equals(model)) {
            // The pallet (or handling unit), a location, goes under the destination; the transfer keeps its source.
            boolean pallet = "pallet.transfer".equals(model);
            long unit = toLong(vals.get(pallet ? "pallet_id" : "handling_unit_location_id"));
            Object dest = vals.get(pallet ? "destination_location_id" : "dest_location_id");
            vals = new LinkedHashMap<>(vals);
            if (pallet) vals.put("source_location_id", get("stock.location", unit, "location_id"));
            long id = s.create(model, vals, ctx);
            Map<String, Object> moved = one("location_id", dest);
            moved.put("complete_name", get("stock.location", toLong(dest), "complete_name") + "/" + get("stock.location", unit, "name"));
            s.write("stock.location", Collections.singletonList(unit), moved);
            return id;
        }
        return s.create(model, vals, ctx);
    }

    /** A sales order's onchange of the changed fields: a quotation template's lines as new lines, a pricelist's currency. */
    void onchange(String model, Map<String, Object> values, List<Object> changed) {
        if (!"sale.order".equals(model)) return;
        Object template = values.get("sale_order_template_id");
        if (changed.contains("sale_order_template_id") && !isFalse(template)) {
            List<Object> lines = new ArrayList<>();
            for (long t : ids(get("sale.order.template", toLong(template), "sale_order_template_line_ids"))) {
                Map<String, Object> line = new LinkedHashMap<>();
                line.put("product_id", get("sale.order.template.line", t, "product_id"));
                line.put("product_uom_qty", get("sale.order.template.line", t, "product_uom_qty"));
                computeDefaults("sale.order.line", line, null);
                lines.add(Arrays.asList(0L, 0L, line));
            }
            values.put("order_line", lines);
        }
        Object pricelist = values.get("pricelist_id");
        if (changed.contains("pricelist_id") && !isFalse(pricelist)) {
            values.put("currency_id", get("product.pricelist", toLong(pricelist), "currency_id"));
        }
    }

    /**
     * Defaults Odoo computes from other values: a picking takes its type's default locations, a return
     * wizard lists the picking's done moves, an order's amounts are its new lines' sums.
     */
    void computeDefaults(String model, Map<String, Object> values, Map<String, Object> ctx) {
        if (("sale.order".equals(model) || "purchase.order".equals(model)) && values.get("order_line") instanceof List) {
            // The order's amounts: the sums of its new lines' amounts, which each line's values take.
            double untaxed = 0;
            double tax = 0;
            for (Object c : list(values.get("order_line"))) {
                List<Object> cmd = list(c);
                if (cmd.size() < 3 || !(cmd.get(2) instanceof Map)) continue;
                Map<String, Object> line = Store.map(cmd.get(2));
                double[] amounts = amounts(model + ".line", line);
                line.put("price_subtotal", amounts[0]);
                line.put("price_tax", amounts[1]);
                line.put("price_total", amounts[0] + amounts[1]);
                untaxed += amounts[0];
                tax += amounts[1];
            }
            values.put("amount_untaxed", untaxed);
            values.put("amount_tax", tax);
            values.put("amount_total", untaxed + tax);
            return;
        }
        boolean purchase = "purchase.order.line".equals(model);
        if ((purchase || "sale.order.line".equals(model)) && !isFalse(values.get("product_id"))) {
            // The product's onchange: its name, unit, sales price and customer taxes (a purchase: its purchase unit,
            // cost and supplier taxes), no discount.
            long product = toLong(values.get("product_id") instanceof List ? list(values.get("product_id")).get(0) : values.get("product_id"));
            String qtyField = purchase ? "product_qty" : "product_uom_qty";
            double qty = isFalse(values.get(qtyField)) ? 1 : toDouble(values.get(qtyField));
            double price = toDouble(get("product.product", product, purchase ? "standard_price" : "list_price"));
            values.put("name", s.displayName("product.product", product));
            values.put("product_uom", get("product.product", product, purchase ? "uom_po_id" : "uom_id"));
            values.put("price_unit", price);
            values.put("price_subtotal", price * qty);
            values.put("discount", 0.0);
            values.put(purchase ? "taxes_id" : "tax_id", ids(get("product.template", toLong(get("product.product", product, "product_tmpl_id")),
                    purchase ? "supplier_taxes_id" : "taxes_id")));
            return;
        }
        if ("product.replenish".equals(model)) new Replenish(s, this).defaults(values, ctx);
        if ("multiple.pack.wizard".equals(model)) new MultiplePack(s, this).defaults(values, ctx);
        if ("stock.picking".equals(model) && !isFalse(values.get("picking_type_id"))) {
            long type = toLong(values.get("picking_type_id"));
            if (isFalse(values.get("location_id"))) values.put("location_id", get("stock.picking.type", type, "default_location_src_id"));
            if (isFalse(values.get("location_dest_id"))) values.put("location_dest_id", get("stock.picking.type", type, "default_location_dest_id"));
        }
        if (!"stock.return.picking".equals(model)) return;
        Object picking = !isFalse(values.get("picking_id")) ? values.get("picking_id")
                : ctx == null ? null : ctx.get("active_id");
        if (isFalse(picking)) return;
        long p = toLong(picking);
        values.put("picking_id", p);
        values.put("location_id", get("stock.picking", p, "location_id"));
        List<Object> lines = new ArrayList<>();
        for (long mv : moves(p)) {
            if (!"done".equals(get("stock.move", mv, "state"))) continue;
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("product_id", get("stock.move", mv, "product_id"));
            line.put("quantity", get("stock.move", mv, "quantity"));
            line.put("move_id", mv);
            line.put("uom_id", get("stock.move", mv, "product_uom"));
            lines.add(Arrays.asList(0L, 0L, line));
        }
        values.put("product_return_moves", lines);
    }

    /**
     * A field Odoo computes: a route's products (one relation with the templates' routes), a product's forecast, a
     * unit's factor_inv (1 / factor, its size in reference units), a quant's available_quantity (its quantity less
     * what is reserved of it) or a line's amount.
     */
    private Object computed(String model, Map<String, Object> row, String field) {
        if ("stock.route".equals(model)) return find("product.template", domain("route_ids", "=", row.get("id")));
        if ("product.product".equals(model)) return forecast(toLong(row.get("id")));
        // A factor of zero gives infinity here, while Odoo gives a factor_inv of 0 for it.
        if ("uom.uom".equals(model)) return 1 / toDouble(row.get("factor"));
        if ("stock.quant".equals(model)) return toDouble(row.get("quantity")) - toDouble(row.get("reserved_quantity"));
        return lineAmount(model, row, field);
    }

    /**
     * A product's virtual_available, as Odoo computes it: its quantity on hand, plus its moves not done yet (waiting,
     * confirmed, assigned) into internal locations from elsewhere, less those out of them.
     */
    private double forecast(long product) {
        List<Object> pending = and(domain("product_id", "=", product),
                domain("state", "in", Arrays.asList("waiting", "confirmed", "assigned", "partially_available")));
        return toDouble(get("product.product", product, "qty_available"))
                + moved(pending, "location_id", "location_dest_id") - moved(pending, "location_dest_id", "location_id");
    }

    /** The quantity of the moves that go from outside the internal locations (from) into them (to). */
    private double moved(List<Object> moves, String from, String to) {
        List<Object> internal = Arrays.<Object>asList("internal", "transit");
        double qty = 0;
        for (long m : find("stock.move", and(moves, and(domain(from + ".usage", "not in", internal), domain(to + ".usage", "in", internal))))) {
            qty += toDouble(get("stock.move", m, "product_qty"));
        }
        return qty;
    }

    /** A sale or purchase line's price_subtotal, price_tax or price_total, from what the line holds. */
    private Object lineAmount(String model, Map<String, Object> line, String field) {
        double[] amounts = amounts(model, line);
        return "price_subtotal".equals(field) ? amounts[0] : "price_tax".equals(field) ? amounts[1] : amounts[0] + amounts[1];
    }

    /**
     * A sale or purchase line's untaxed and tax amounts, as Odoo computes them: its unit price times its quantity
     * less its discount, and its percent taxes on that, each rounded to the cent (the seed's currency, USD).
     */
    private double[] amounts(String model, Map<String, Object> line) {
        boolean purchase = "purchase.order.line".equals(model);
        double untaxed = toDouble(line.get("price_unit")) * toDouble(line.get(purchase ? "product_qty" : "product_uom_qty"))
                * (1 - toDouble(line.get("discount")) / 100);
        double percent = 0;
        for (long tax : ids(line.get(purchase ? "taxes_id" : "tax_id"))) percent += toDouble(get("account.tax", tax, "amount"));
        double tax = untaxed * percent / 100;
        return new double[]{Math.round(untaxed * 100) / 100.0, Math.round(tax * 100) / 100.0};
    }

    // ---- helpers ------------------------------------------------------------------------------

    private Object get(String model, long id, String field) {
        return s.get(model, id, field);
    }

    private List<Long> find(String model, List<Object> domain) {
        return s.search(model, domain, 0, 0, null);
    }

    static Map<String, Object> one(String field, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(field, value);
        return m;
    }

    private void set(String model, long id, String field, Object value) {
        s.write(model, Collections.singletonList(id), one(field, value));
    }

    private List<Long> moves(long picking) {
        return find("stock.move", domain("picking_id", "=", picking));
    }

    private List<Long> lines(long move) {
        return find("stock.move.line", domain("move_id", "=", move));
    }

    private List<Long> pickings(long batch) {
        return ids(get("stock.picking.batch", batch, "picking_ids"));
    }

    boolean internal(Object location) {
        if (isFalse(location)) return false;
        Object usage = get("stock.location", toLong(location), "usage");
        return "internal".equals(usage) || "transit".equals(usage);
    }

    private double qty(String model, long id, String field) {
        return toDouble(get(model, id, field));
    }

    /** The picking state that follows from its moves. */
    private void refresh(Object picking) {
        if (isFalse(picking)) return;
        long p = toLong(picking);
        Set<String> states = new LinkedHashSet<>();
        for (long mv : moves(p)) states.add(String.valueOf(get("stock.move", mv, "state")));
        String state;
        // Under these rules, a picking whose open moves are all waiting becomes done, while Odoo
        // gives such a picking the state waiting.
        if (states.isEmpty() || states.contains("draft")) state = "draft";
        else if (states.equals(Collections.singleton("cancel"))) state = "cancel";
        else if (!states.contains("confirmed") && !states.contains("partially_available") && !states.contains("assigned")) state = "done";
        else if (states.contains("assigned") || states.contains("partially_available")) state = "assigned";
        else state = "confirmed";
        set("stock.picking", p, "state", state);
        Object batch = get("stock.picking", p, "batch_id");
        if (isFalse(batch) || !"in_progress".equals(get("stock.picking.batch", toLong(batch), "state"))) return;
        // A batch in progress is done once none of its pickings is left open.
        for (long other : pickings(toLong(batch))) {
            Object st = get("stock.picking", other, "state");
            if (!"done".equals(st) && !"cancel".equals(st)) return;
        }
        set("stock.picking.batch", toLong(batch), "state", "done");
    }

    /** The quant of these keys, created when missing. */
    long quant(Object product, Object location, Object lot, Object pkg, Object owner) {
        List<Object> d = domain("product_id", "=", product);
        d = and(d, domain("location_id", "=", location));
        d = and(d, domain("lot_id", "=", isFalse(lot) ? false : lot));
        d = and(d, domain("package_id", "=", isFalse(pkg) ? false : pkg));
        d = and(d, domain("owner_id", "=", isFalse(owner) ? false : owner));
        List<Long> found = find("stock.quant", d);
        if (!found.isEmpty()) return found.get(0);
        Map<String, Object> vals = new LinkedHashMap<>();
        vals.put("product_id", product);
        vals.put("location_id", location);
        vals.put("lot_id", lot);
        vals.put("package_id", pkg);
        vals.put("owner_id", owner);
        return s.create("stock.quant", vals, null);
    }

    void changeQuant(long q, double quantity, double reserved) {
        Map<String, Object> vals = new LinkedHashMap<>();
        vals.put("quantity", qty("stock.quant", q, "quantity") + quantity);
        vals.put("reserved_quantity", Math.max(0, qty("stock.quant", q, "reserved_quantity") + reserved));
        s.write("stock.quant", Collections.singletonList(q), vals);
        if (Math.abs(toDouble(vals.get("quantity"))) < EPSILON && toDouble(vals.get("reserved_quantity")) < EPSILON
                && !Boolean.TRUE.equals(get("stock.quant", q, "inventory_quantity_set"))) {
            Object pkg = get("stock.quant", q, "package_id");
            s.unlink("stock.quant", Collections.singletonList(q));
            if (!isFalse(pkg) && find("stock.quant", domain("package_id", "=", pkg)).isEmpty()) {
                set("stock.quant.package", toLong(pkg), "location_id", null);
            }
        }
    }

    // ---- reservation ------------------------------------------------------------------------

    private void confirm(long picking) {
        confirmMoves(moves(picking));
        refresh(picking);
    }

    /** Draft moves become confirmed and are reserved at once (reservation "at confirmation"). */
    private void confirmMoves(List<Long> moves) {
        List<Long> drafts = new ArrayList<>();
        for (long mv : moves) {
            if ("draft".equals(get("stock.move", mv, "state"))) drafts.add(mv);
        }
        s.write("stock.move", drafts, one("state", "confirmed"));
        assign(drafts);
    }

    /**
     * Reserves what each move still needs: from any quant under an internal source location, or
     * whole when the goods come from outside the warehouse. Each reservation is a move line.
     */
    private void assign(List<Long> moves) {
        Set<Object> touched = new LinkedHashSet<>();
        for (long mv : moves) {
            String state = String.valueOf(get("stock.move", mv, "state"));
            if (!state.equals("confirmed") && !state.equals("partially_available") && !state.equals("waiting")) continue;
            double need = qty("stock.move", mv, "product_uom_qty") - qty("stock.move", mv, "quantity");
            Object src = get("stock.move", mv, "location_id");
            Object product = get("stock.move", mv, "product_id");
            if (!internal(src)) {
                if (need > EPSILON) newLine(mv, need, src, null, null, null);
                need = 0;
            } else {
                List<Object> d = and(domain("product_id", "=", product), domain("location_id", "child_of", src));
                for (long q : find("stock.quant", d)) {
                    if (need <= EPSILON) break;
                    double free = qty("stock.quant", q, "quantity") - qty("stock.quant", q, "reserved_quantity");
                    if (free <= EPSILON) continue;
                    double take = Math.min(free, need);
                    newLine(mv, take, get("stock.quant", q, "location_id"), get("stock.quant", q, "lot_id"),
                            get("stock.quant", q, "package_id"), get("stock.quant", q, "owner_id"));
                    changeQuant(q, 0, take);
                    need -= take;
                }
            }
            boolean some = qty("stock.move", mv, "quantity") > EPSILON;
            set("stock.move", mv, "state", need <= EPSILON ? "assigned" : some ? "partially_available" : "confirmed");
            touched.add(get("stock.move", mv, "picking_id"));
        }
        for (Object p : touched) refresh(p);
    }

    private long newLine(long move, double quantity, Object location, Object lot, Object pkg, Object owner) {
        Map<String, Object> vals = new LinkedHashMap<>();
        vals.put("move_id", move);
        vals.put("picking_id", get("stock.move", move, "picking_id"));
        vals.put("product_id", get("stock.move", move, "product_id"));
        vals.put("product_uom_id", get("stock.move", move, "product_uom"));
        vals.put("location_id", location);
        vals.put("location_dest_id", get("stock.move", move, "location_dest_id"));
        vals.put("lot_id", lot);
        vals.put("package_id", pkg);
        vals.put("owner_id", owner);
        vals.put("quantity", quantity);
        vals.put("company_id", get("stock.move", move, "company_id"));
        return s.create("stock.move.line", vals, null);
    }

    /** Drops the move lines of moves not done and frees what they held on quants. */
    private void unreserve(List<Long> moves) {
        Set<Object> touched = new LinkedHashSet<>();
        for (long mv : moves) {
            String state = String.valueOf(get("stock.move", mv, "state"));
            if (state.equals("done") || state.equals("cancel")) continue;
            for (long line : lines(mv)) dropLine(line);
            if (!state.equals("draft")) set("stock.move", mv, "state", "confirmed");
            touched.add(get("stock.move", mv, "picking_id"));
        }
        for (Object p : touched) refresh(p);
    }

    /**
     * Runs a write of the app and moves the reservation of each reserved move line whose product,
     * source, lot, package, owner or quantity it changed, as Odoo's write of a move line does.
     */
    void keepingReservations(Runnable write) {
        Map<Long, List<Object>> before = new LinkedHashMap<>();
        for (long l : find("stock.move.line", new ArrayList<>())) {
            Object state = get("stock.move.line", l, "state");
            if ("assigned".equals(state) || "partially_available".equals(state)) before.put(l, reservation(l));
        }
        write.run();
        for (Map.Entry<Long, List<Object>> was : before.entrySet()) {
            if (!s.model("stock.move.line").rows.containsKey(was.getKey())) continue;
            List<Object> now = reservation(was.getKey());
            if (now.equals(was.getValue())) continue;
            reserve(was.getValue(), -1);
            reserve(now, 1);
        }
    }

    private List<Object> reservation(long line) {
        List<Object> keys = new ArrayList<>();
        for (String f : new String[]{"product_id", "location_id", "lot_id", "package_id", "owner_id", "quantity"}) {
            keys.add(get("stock.move.line", line, f));
        }
        return keys;
    }

    private void reserve(List<Object> keys, int sign) {
        if (!internal(keys.get(1))) return;
        changeQuant(quant(keys.get(0), keys.get(1), keys.get(2), keys.get(3), keys.get(4)), 0, sign * toDouble(keys.get(5)));
    }

    private void dropLine(long line) {
        Object src = get("stock.move.line", line, "location_id");
        if (internal(src)) {
            long q = quant(get("stock.move.line", line, "product_id"), src, get("stock.move.line", line, "lot_id"),
                    get("stock.move.line", line, "package_id"), get("stock.move.line", line, "owner_id"));
            changeQuant(q, 0, -qty("stock.move.line", line, "quantity"));
        }
        s.unlink("stock.move.line", Collections.singletonList(line));
    }

    private void cancel(List<Long> moves) {
        unreserve(moves);
        Set<Object> touched = new LinkedHashSet<>();
        for (long mv : moves) {
            if ("done".equals(get("stock.move", mv, "state"))) continue;
            set("stock.move", mv, "state", "cancel");
            touched.add(get("stock.move", mv, "picking_id"));
        }
        for (Object p : touched) refresh(p);
    }

    // ---- validation ---------------------------------------------------------------------------

    /**
     * button_validate: checks quantities and lots, returns the backorder wizard when some demand
     * is not met (unless the context already answered it), else moves the goods.
     */
    private Object validate(List<Long> pickings, Map<String, Object> ctx) {
        for (long p : pickings) {
            if ("draft".equals(get("stock.picking", p, "state"))) confirm(p);
        }
        for (long p : pickings) {
            List<Long> all = find("stock.move.line", domain("picking_id", "=", p));
            boolean anyQty = false;
            boolean anyPicked = false;
            for (long l : all) {
                anyQty |= qty("stock.move.line", l, "quantity") > EPSILON;
                anyPicked |= Boolean.TRUE.equals(get("stock.move.line", l, "picked"));
            }
            if (!anyQty) {
                throw Store.OdooError.user("You cannot validate a transfer if no quantities are reserved nor done. "
                        + "To force the transfer, encode quantities.");
            }
            if (!anyPicked) s.write("stock.move.line", all, one("picked", true));
            for (long l : all) {
                Object product = get("stock.move.line", l, "product_id");
                boolean tracked = !"none".equals(get("product.product", toLong(product), "tracking"));
                if (tracked && Boolean.TRUE.equals(get("stock.move.line", l, "picked"))
                        && qty("stock.move.line", l, "quantity") > EPSILON
                        && isFalse(get("stock.move.line", l, "lot_id")) && isFalse(get("stock.move.line", l, "lot_name"))) {
                    throw Store.OdooError.user("You need to supply a Lot/Serial number for product: "
                            + s.displayName("product.product", toLong(product)));
                }
            }
        }
        List<Long> noBackorder = ids(ctx.get("picking_ids_not_to_backorder"));
        if (!Boolean.TRUE.equals(ctx.get("skip_backorder"))) {
            List<Object> short_ = new ArrayList<>();
            for (long p : pickings) {
                if (!noBackorder.contains(p) && isShort(p)) short_.add(Arrays.<Object>asList(4L, p));
            }
            if (!short_.isEmpty()) {
                Map<String, Object> context = new LinkedHashMap<>(ctx);
                context.put("button_validate_picking_ids", pickings);
                context.put("default_show_transfers", pickings.size() > 1);
                context.put("default_pick_ids", short_);
                return action("Create Backorder?", "stock.backorder.confirmation", null, context);
            }
        }
        for (long p : pickings) done(p, !noBackorder.contains(p));
        return true;
    }

    /** The quality check wizard on the first of these checks still to do, or the wizard's close when none is left. */
    private Map<String, Object> checkQuality(List<Long> checks) {
        if (checks.isEmpty()) return one("type", "ir.actions.act_window_close");
        Map<String, Object> context = new LinkedHashMap<>();
        context.put("default_check_ids", checks);
        context.put("default_current_check_id", checks.get(0));
        return action("Quality Checks", "quality.check.wizard", null, context);
    }

    private boolean isShort(long picking) {
        for (long mv : moves(picking)) {
            String state = String.valueOf(get("stock.move", mv, "state"));
            if (state.equals("done") || state.equals("cancel")) continue;
            if (pickedQty(mv) < qty("stock.move", mv, "product_uom_qty") - EPSILON) return true;
        }
        return false;
    }

    private double pickedQty(long move) {
        double done = 0;
        for (long l : lines(move)) {
            if (Boolean.TRUE.equals(get("stock.move.line", l, "picked"))) done += qty("stock.move.line", l, "quantity");
        }
        return done;
    }

    Map<String, Object> action(String name, String resModel, Object resId, Map<String, Object> context) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("name", name);
        a.put("type", "ir.actions.act_window");
        a.put("res_model", resModel);
        a.put("res_id", resId == null ? false : resId);
        a.put("view_mode", "form");
        a.put("views", Collections.singletonList(Arrays.asList(false, "form")));
        a.put("target", resId == null ? "new" : "current");
        a.put("context", context);
        return a;
    }

    private Object processBackorder(long wizard, boolean createBackorder, Map<String, Object> ctx) {
        List<Long> picks = ids(get("stock.backorder.confirmation", wizard, "pick_ids"));
        List<Long> validate = ctx.containsKey("button_validate_picking_ids") ? ids(ctx.get("button_validate_picking_ids")) : picks;
        Map<String, Object> context = new LinkedHashMap<>(ctx);
        context.put("skip_backorder", true);
        if (!createBackorder) {
            List<Long> not = ids(ctx.get("picking_ids_not_to_backorder"));
            not.addAll(picks);
            context.put("picking_ids_not_to_backorder", not);
        }
        return validate(validate, context);
    }

    /** Moves the picked quantities; what remains goes to a backorder or is cancelled. */
    private void done(long picking, boolean backorder) {
        for (long l : find("stock.move.line", and(domain("picking_id", "=", picking), domain("move_id", "=", false)))) {
            Map<String, Object> mv = new LinkedHashMap<>();
            mv.put("name", s.displayName("product.product", toLong(get("stock.move.line", l, "product_id"))));
            mv.put("picking_id", picking);
            mv.put("product_id", get("stock.move.line", l, "product_id"));
            mv.put("product_uom", get("stock.move.line", l, "product_uom_id"));
            mv.put("product_uom_qty", qty("stock.move.line", l, "quantity"));
            mv.put("location_id", get("stock.picking", picking, "location_id"));
            mv.put("location_dest_id", get("stock.picking", picking, "location_dest_id"));
            mv.put("state", "assigned");
            set("stock.move.line", l, "move_id", s.create("stock.move", mv, null));
        }
        List<Long> rest = new ArrayList<>();
        for (long mv : moves(picking)) {
            String state = String.valueOf(get("stock.move", mv, "state"));
            if (state.equals("done") || state.equals("cancel")) continue;
            double done = 0;
            for (long l : lines(mv)) {
                double q = qty("stock.move.line", l, "quantity");
                if (q > EPSILON && Boolean.TRUE.equals(get("stock.move.line", l, "picked"))) {
                    moveGoods(l);
                    done += q;
                } else {
                    dropLine(l);
                }
            }
            double demand = qty("stock.move", mv, "product_uom_qty");
            if (done <= EPSILON) {
                set("stock.move", mv, "state", "confirmed");
                rest.add(mv);
                continue;
            }
            Map<String, Object> vals = new LinkedHashMap<>();
            vals.put("state", "done");
            vals.put("product_uom_qty", done);
            vals.put("date", Store.now());
            s.write("stock.move", Collections.singletonList(mv), vals);
            if (done < demand - EPSILON) rest.add(splitMove(mv, demand - done));
        }
        Map<String, Object> vals = new LinkedHashMap<>();
        vals.put("date_done", Store.now());
        s.write("stock.picking", Collections.singletonList(picking), vals);
        if (backorder && !rest.isEmpty()) {
            Map<String, Object> bo = new LinkedHashMap<>();
            for (String f : new String[]{"picking_type_id", "location_id", "location_dest_id", "partner_id", "origin",
                    "scheduled_date", "company_id", "user_id", "batch_id"}) {
                bo.put(f, get("stock.picking", picking, f));
            }
            bo.put("backorder_id", picking);
            long b = create("stock.picking", bo, null);
            s.write("stock.move", rest, one("picking_id", b));
            refresh(b);
            assign(rest);
        } else {
            cancel(rest);
        }
        refresh(picking);
        Object batch = s.model("stock.picking").fields.containsKey("batch_id") ? get("stock.picking", picking, "batch_id") : null;
        if (!isFalse(batch) && find("stock.picking", and(domain("batch_id", "=", batch),
                domain("state", "not in", Arrays.asList("done", "cancel")))).isEmpty()) {
            set("stock.picking.batch", toLong(batch), "state", "done");
        }
    }

    private long splitMove(long move, double quantity) {
        Map<String, Object> vals = new LinkedHashMap<>();
        for (String f : new String[]{"name", "picking_id", "product_id", "product_uom", "location_id", "location_dest_id",
                "company_id", "raw_material_production_id", "production_id"}) {
            if (s.model("stock.move").fields.containsKey(f)) vals.put(f, get("stock.move", move, f));
        }
        vals.put("product_uom_qty", quantity);
        vals.put("state", "confirmed");
        return s.create("stock.move", vals, null);
    }

    /** Takes a done line's quantity out of its source quant and into its destination. */
    private void moveGoods(long line) {
        Object product = get("stock.move.line", line, "product_id");
        Object lot = get("stock.move.line", line, "lot_id");
        Object lotName = get("stock.move.line", line, "lot_name");
        if (isFalse(lot) && !isFalse(lotName)) {
            Map<String, Object> vals = new LinkedHashMap<>();
            vals.put("name", lotName);
            vals.put("product_id", product);
            vals.put("company_id", get("stock.move.line", line, "company_id"));
            lot = s.create("stock.lot", vals, null);
            set("stock.move.line", line, "lot_id", lot);
        }
        double q = qty("stock.move.line", line, "quantity");
        Object src = get("stock.move.line", line, "location_id");
        Object dst = get("stock.move.line", line, "location_dest_id");
        Object owner = get("stock.move.line", line, "owner_id");
        if (internal(src)) changeQuant(quant(product, src, lot, get("stock.move.line", line, "package_id"), owner), -q, -q);
        Object result = get("stock.move.line", line, "result_package_id");
        if (internal(dst)) {
            changeQuant(quant(product, dst, lot, result, owner), q, 0);
            if (!isFalse(result)) set("stock.quant.package", toLong(result), "location_id", dst);
        }
        set("stock.move.line", line, "picked", true);
    }

    /** Puts the pickings' picked move lines without a package (or, with none picked, all with a quantity) into a new package. */
    private void putInPack(List<Long> pickings) {
        List<Long> open = new ArrayList<>();
        List<Long> picked = new ArrayList<>();
        for (long l : find("stock.move.line", domain("picking_id", "in", pickings))) {
            if (!isFalse(get("stock.move.line", l, "result_package_id")) || qty("stock.move.line", l, "quantity") <= EPSILON
                    || "done".equals(get("stock.move.line", l, "state"))) continue;
            open.add(l);
            if (Boolean.TRUE.equals(get("stock.move.line", l, "picked"))) picked.add(l);
        }
        List<Long> pack = picked.isEmpty() ? open : picked;
        if (pack.isEmpty()) {
            throw Store.OdooError.user("There is nothing eligible to put in a pack. Either there are no quantities to put "
                    + "in a pack or all products are already in a pack.");
        }
        long pkg = s.create("stock.quant.package", new LinkedHashMap<String, Object>(), null);
        Map<String, Object> vals = new LinkedHashMap<>();
        vals.put("result_package_id", pkg);
        vals.put("picked", true);
        s.write("stock.move.line", pack, vals);
    }

    /** The app's serialize_record_ventor: the picking's (or batch's) package levels and move lines in one list. */
    private List<Object> serialize(String model, long recId, long limit, List<Object> packageFields, List<Object> lineFields) {
        List<Long> picks = model.equals("stock.picking.batch") ? pickings(recId) : Collections.singletonList(recId);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : s.read("stock.package_level", find("stock.package_level", domain("picking_id", "in", picks)), packageFields)) {
            r.put("_type", "stock.package_level");
            out.add(r);
        }
        List<Long> lines = s.search("stock.move.line", domain("picking_id", "in", picks), 0, (int) limit, null);
        for (Map<String, Object> r : s.read("stock.move.line", lines, lineFields)) {
            r.put("_type", "stock.move.line");
            out.add(r);
        }
        return out;
    }

    // ---- inventory, scrap, manufacturing, returns, orders -------------------------------------

    long inventoryLocation() {
        List<Long> found = find("stock.location", domain("usage", "=", "inventory"));
        return found.isEmpty() ? 0 : found.get(0);
    }

    /** A done move with its line, for history, between two locations. */
    long doneMove(String name, Object product, double quantity, Object from, Object to, Object lot, Map<String, Object> extra) {
        Map<String, Object> mv = new LinkedHashMap<>();
        mv.put("name", name);
        mv.put("product_id", product);
        mv.put("product_uom", get("product.product", toLong(product), "uom_id"));
        mv.put("product_uom_qty", quantity);
        mv.put("location_id", from);
        mv.put("location_dest_id", to);
        mv.put("state", "done");
        mv.put("date", Store.now());
        mv.putAll(extra);
        long move = s.create("stock.move", mv, null);
        long line = newLine(move, quantity, from, lot, null, null);
        set("stock.move.line", line, "picked", true);
        return move;
    }

    private void applyInventory(List<Long> quants, Object name) {
        for (long q : quants) {
            if (!Boolean.TRUE.equals(get("stock.quant", q, "inventory_quantity_set"))) continue;
            double diff = qty("stock.quant", q, "inventory_quantity") - qty("stock.quant", q, "quantity");
            Object product = get("stock.quant", q, "product_id");
            Object loc = get("stock.quant", q, "location_id");
            long inv = inventoryLocation();
            if (Math.abs(diff) > EPSILON) {
                doneMove(isFalse(name) ? "Product Quantity Updated" : String.valueOf(name), product, Math.abs(diff), diff > 0 ? inv : loc, diff > 0 ? loc : inv,
                        get("stock.quant", q, "lot_id"), one("is_inventory", true));
            }
            Map<String, Object> vals = new LinkedHashMap<>();
            vals.put("quantity", qty("stock.quant", q, "inventory_quantity"));
            vals.put("inventory_quantity", 0.0);
            vals.put("inventory_diff_quantity", 0.0);
            vals.put("inventory_quantity_set", false);
            s.write("stock.quant", Collections.singletonList(q), vals);
        }
    }

    private Object scrap(long scrap, boolean despiteShortage) {
        Object product = get("stock.scrap", scrap, "product_id");
        Object loc = get("stock.scrap", scrap, "location_id");
        Object lot = get("stock.scrap", scrap, "lot_id");
        Object pkg = get("stock.scrap", scrap, "package_id");
        double quantity = qty("stock.scrap", scrap, "scrap_qty");
        List<Object> d = and(domain("product_id", "=", product), domain("location_id", "child_of", loc));
        if (!isFalse(lot)) d = and(d, domain("lot_id", "=", lot));
        if (!isFalse(pkg)) d = and(d, domain("package_id", "=", pkg));
        double available = 0;
        for (long q : find("stock.quant", d)) available += qty("stock.quant", q, "quantity") - qty("stock.quant", q, "reserved_quantity");
        if (!despiteShortage && internal(loc) && available < quantity - EPSILON) {
            Map<String, Object> context = new LinkedHashMap<>();
            context.put("default_product_id", product);
            context.put("default_location_id", loc);
            context.put("default_scrap_id", scrap);
            context.put("default_quantity", quantity);
            return action("Insufficient Quantity", "stock.warn.insufficient.qty.scrap", null, context);
        }
        Object dest = get("stock.scrap", scrap, "scrap_location_id");
        if (internal(loc)) changeQuant(quant(product, loc, lot, pkg, null), -quantity, 0);
        if (internal(dest)) changeQuant(quant(product, dest, lot, null, null), quantity, 0);
        doneMove(String.valueOf(get("stock.scrap", scrap, "name")), product, quantity, loc, dest, lot, one("scrapped", true));
        Map<String, Object> vals = new LinkedHashMap<>();
        vals.put("state", "done");
        vals.put("date_done", Store.now());
        s.write("stock.scrap", Collections.singletonList(scrap), vals);
        return true;
    }

    /** Consumes the components and puts the finished product into stock, for the quantity producing (or all). */
    private void markDone(long mo) {
        double planned = qty("mrp.production", mo, "product_qty");
        double producing = qty("mrp.production", mo, "qty_producing");
        double made = producing > EPSILON ? producing : planned;
        for (long mv : ids(get("mrp.production", mo, "move_raw_ids"))) {
            String state = String.valueOf(get("stock.move", mv, "state"));
            if (state.equals("done") || state.equals("cancel")) continue;
            if (qty("stock.move", mv, "quantity") <= EPSILON) {
                newLine(mv, qty("stock.move", mv, "product_uom_qty") * made / planned, get("stock.move", mv, "location_id"), null, null, null);
            }
            for (long l : lines(mv)) moveGoods(l);
            s.write("stock.move", Collections.singletonList(mv), one("state", "done"));
        }
        Object product = get("mrp.production", mo, "product_id");
        Object lot = get("mrp.production", mo, "lot_producing_id");
        List<Long> finished = ids(get("mrp.production", mo, "move_finished_ids"));
        if (finished.isEmpty()) {
            Object from = s.search("stock.location", domain("usage", "=", "production"), 0, 1, null).get(0);
            finished.add(doneMove(String.valueOf(get("mrp.production", mo, "name")), product, made, from,
                    get("mrp.production", mo, "location_dest_id"), lot, one("production_id", mo)));
            for (long l : lines(finished.get(0))) moveGoods(l);
        } else {
            for (long mv : finished) {
                for (long l : lines(mv)) s.unlink("stock.move.line", Collections.singletonList(l));
                long l = newLine(mv, made, get("stock.move", mv, "location_id"), lot, null, null);
                moveGoods(l);
                Map<String, Object> vals = new LinkedHashMap<>();
                vals.put("state", "done");
                vals.put("product_uom_qty", made);
                s.write("stock.move", Collections.singletonList(mv), vals);
            }
        }
        Map<String, Object> vals = new LinkedHashMap<>();
        vals.put("state", "done");
        vals.put("qty_producing", made);
        vals.put("date_finished", Store.now());
        s.write("mrp.production", Collections.singletonList(mo), vals);
    }

    /** A new picking of the given type and locations with one move a product, confirmed and reserved. */
    long picking(Object type, Object from, Object to, Object partner, String origin, List<Object[]> products) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("picking_type_id", type);
        p.put("location_id", from);
        p.put("location_dest_id", to);
        p.put("partner_id", partner);
        p.put("origin", origin);
        p.put("scheduled_date", Store.now());
        long picking = create("stock.picking", p, null);
        for (Object[] pq : products) {
            Map<String, Object> mv = new LinkedHashMap<>();
            mv.put("name", s.displayName("product.product", toLong(pq[0])));
            mv.put("picking_id", picking);
            mv.put("product_id", pq[0]);
            mv.put("product_uom", get("product.product", toLong(pq[0]), "uom_id"));
            mv.put("product_uom_qty", pq[1]);
            mv.put("location_id", from);
            mv.put("location_dest_id", to);
            if (pq.length > 2) mv.put("origin_returned_move_id", pq[2]);
            s.create("stock.move", mv, null);
        }
        confirm(picking);
        return picking;
    }

    /** Moves each of the wizard's quants, whole, to its destination location (and package), with a done move. */
    private void relocate(long wizard) {
        Object dest = get("stock.quant.relocate", wizard, "dest_location_id");
        Object pkg = get("stock.quant.relocate", wizard, "dest_package_id");
        Object message = get("stock.quant.relocate", wizard, "message");
        for (long q : ids(get("stock.quant.relocate", wizard, "quant_ids"))) {
            Object product = get("stock.quant", q, "product_id");
            Object from = get("stock.quant", q, "location_id");
            Object to = isFalse(dest) ? from : dest;
            Object lot = get("stock.quant", q, "lot_id");
            double quantity = qty("stock.quant", q, "quantity");
            changeQuant(quant(product, to, lot, pkg, get("stock.quant", q, "owner_id")), quantity, 0);
            changeQuant(q, -quantity, 0);
            if (!isFalse(pkg)) set("stock.quant.package", toLong(pkg), "location_id", to);
            doneMove(isFalse(message) ? "Quantity Relocated" : String.valueOf(message), product, quantity, from, to, lot,
                    new LinkedHashMap<String, Object>());
        }
    }

    private Object createReturns(long wizard) {
        long orig = toLong(get("stock.return.picking", wizard, "picking_id"));
        Object type = get("stock.picking", orig, "picking_type_id");
        Object returnType = get("stock.picking.type", toLong(type), "return_picking_type_id");
        Object to = get("stock.return.picking", wizard, "location_id");
        List<Object[]> products = new ArrayList<>();
        for (long line : ids(get("stock.return.picking", wizard, "product_return_moves"))) {
            double q = qty("stock.return.picking.line", line, "quantity");
            if (q > EPSILON) {
                products.add(new Object[]{get("stock.return.picking.line", line, "product_id"), q,
                        get("stock.return.picking.line", line, "move_id")});
            }
        }
        if (products.isEmpty()) throw Store.OdooError.user("Please specify at least one non-zero quantity.");
        long p = picking(isFalse(returnType) ? type : returnType, get("stock.picking", orig, "location_dest_id"),
                isFalse(to) ? get("stock.picking", orig, "location_id") : to, get("stock.picking", orig, "partner_id"),
                "Return of " + get("stock.picking", orig, "name"), products);
        return action(String.valueOf(get("stock.picking", p, "name")), "stock.picking", p, new LinkedHashMap<String, Object>());
    }

    /** Confirms a sale (delivery from stock) or purchase (receipt into stock) and creates its picking. */
    private void confirmOrder(String model, long order) {
        boolean sale = model.equals("sale.order");
        s.write(model, Collections.singletonList(order), one("state", sale ? "sale" : "purchase"));
        Object wh = s.model(model).fields.containsKey("warehouse_id") ? get(model, order, "warehouse_id") : null;
        if (isFalse(wh)) wh = find("stock.warehouse", new ArrayList<>()).get(0);
        Object type = get("stock.warehouse", toLong(wh), sale ? "out_type_id" : "in_type_id");
        Object partnerLoc = find("stock.location", domain("usage", "=", sale ? "customer" : "supplier")).get(0);
        Object from = sale ? get("stock.picking.type", toLong(type), "default_location_src_id") : partnerLoc;
        Object to = sale ? partnerLoc : get("stock.picking.type", toLong(type), "default_location_dest_id");
        String lineModel = sale ? "sale.order.line" : "purchase.order.line";
        List<Object[]> products = new ArrayList<>();
        for (long line : ids(get(model, order, "order_line"))) {
            products.add(new Object[]{get(lineModel, line, "product_id"), qty(lineModel, line, sale ? "product_uom_qty" : "product_qty")});
        }
        picking(type, from, to, get(model, order, "partner_id"), String.valueOf(get(model, order, "name")), products);
    }

    private boolean hasGroup(String xmlId) {
        String[] parts = xmlId.split("\\.", 2);
        // An id with no module part gives false here, while Odoo's has_group rejects it because it
        // is not fully qualified.
        if (parts.length < 2) return false;
        List<Object> d = and(domain("module", "=", parts[0]), domain("name", "=", parts[1]));
        d = and(d, domain("model", "=", "res.groups"));
        for (long x : find("ir.model.data", d)) {
            long group = toLong(get("ir.model.data", x, "res_id"));
            if (ids(get("res.groups", group, "users")).contains(s.uid)) return true;
        }
        return false;
    }

    private long post(String model, long recordId, Map<String, Object> kw) {
        s.row(model, recordId);
        Map<String, Object> vals = new LinkedHashMap<>();
        vals.put("model", model);
        vals.put("res_id", recordId);
        vals.put("body", kw.get("body"));
        // A missing message_type is stored as comment here, while Odoo's message_post defaults to
        // notification.
        vals.put("message_type", isFalse(kw.get("message_type")) ? "comment" : kw.get("message_type"));
        vals.put("author_id", get("res.users", s.uid, "partner_id"));
        vals.put("partner_ids", ids(kw.get("partner_ids")));
        vals.put("date", Store.now());
        return s.create("mail.message", vals, null);
    }
}
