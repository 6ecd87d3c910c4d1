package odoo.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static odoo.standin.Stock.EPSILON;
import static odoo.standin.Stock.one;
import static odoo.standin.Store.isFalse;
import static odoo.standin.Store.toDouble;
import static odoo.standin.Store.toLong;

/**
 * Stand-in for Odoo's multiple.pack.wizard (stand-in of the Odoo server for the mERP app, not a part
 * of the app): stock.move.line's action_open_multiple_pack_wizard opens it on the line; its values
 * follow from the line (one package of the quantity to pack, has_carrier when the line's picking has a
 * carrier); action_pack packs that quantity into number_of_packages new packages of items_per_package
 * each, the last taking what is left: each package a move line split off the line, the line itself
 * taking the last one unless some quantity stays unpacked.
 */
final class MultiplePack {
    private static final String WIZARD = "multiple.pack.wizard";
    private static final String LINE = "stock.move.line";

    private final Store s;
    private final Stock stock;

    MultiplePack(Store store, Stock stock) {
        s = store;
        this.stock = stock;
    }

    Object call(String method, List<Long> ids) {
        if ("action_open_multiple_pack_wizard".equals(method)) {
            return stock.action("Multiple Packages", WIZARD, null, one("default_move_line_id", ids.get(0)));
        }
        for (long wizard : ids) pack(wizard);
        return one("type", "ir.actions.act_window_close");
    }

    /** The wizard's values from its move line (the context's default_move_line_id). */
    void defaults(Map<String, Object> values, Map<String, Object> ctx) {
        if (isFalse(values.get("move_line_id")) && ctx != null) values.put("move_line_id", ctx.get("default_move_line_id"));
        if (isFalse(values.get("move_line_id"))) return;
        long line = toLong(values.get("move_line_id"));
        if (isFalse(values.get("quantity_total"))) values.put("quantity_total", s.get(LINE, line, "quantity"));
        if (isFalse(values.get("number_of_packages"))) values.put("number_of_packages", 1L);
        if (isFalse(values.get("items_per_package"))) values.put("items_per_package", (long) Math.ceil(toDouble(values.get("quantity_total"))));
        Object picking = s.get(LINE, line, "picking_id");
        values.put("has_carrier", !isFalse(picking) && !isFalse(s.get("stock.picking", toLong(picking), "carrier_id")));
    }

    private void pack(long wizard) {
        long line = toLong(s.get(WIZARD, wizard, "move_line_id"));
        double left = toDouble(s.get(WIZARD, wizard, "quantity_total"));
        double each = toDouble(s.get(WIZARD, wizard, "items_per_package"));
        List<Double> packages = new ArrayList<>();
        while (packages.size() < toLong(s.get(WIZARD, wizard, "number_of_packages")) && left > EPSILON && each > EPSILON) {
            packages.add(Math.min(each, left));
            left -= packages.get(packages.size() - 1);
        }
        double unpacked = toDouble(s.get(LINE, line, "quantity"));
        for (double q : packages) unpacked -= q;
        for (int i = 0; i < packages.size(); i++) {
            Map<String, Object> pkg = new LinkedHashMap<>();
            pkg.put("package_type_id", s.get(WIZARD, wizard, "package_type_id"));
            Map<String, Object> vals = one("result_package_id", s.create("stock.quant.package", pkg, null));
            vals.put("quantity", packages.get(i));
            if (i == packages.size() - 1 && unpacked <= EPSILON) {
                s.write(LINE, Collections.singletonList(line), vals);
            } else {
                s.write(LINE, Collections.singletonList(s.copy(LINE, line)), vals);
            }
        }
        if (unpacked > EPSILON) s.write(LINE, Collections.singletonList(line), one("quantity", unpacked));
    }
}
