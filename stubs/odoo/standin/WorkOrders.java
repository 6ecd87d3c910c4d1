package odoo.standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static odoo.standin.Stock.EPSILON;
import static odoo.standin.Store.and;
import static odoo.standin.Store.domain;
import static odoo.standin.Store.ids;
import static odoo.standin.Store.toDouble;
import static odoo.standin.Store.toLong;

/**
 * Stand-in for the Odoo server's work-order methods that the mERP app calls below Odoo 14 (stand-in
 * of the Odoo server, not a part of the app): mrp.workorder button_start, button_pending and
 * record_production, the way Odoo 13 does them. The time entries are mrp.workcenter.productivity
 * records; recording production consumes the components the quantity takes, puts the quantity on
 * the finished move, and moves the work order and its MO on (to_close once all is produced; the
 * MO's button_mark_done then moves the goods). Each MO has one work order, its last. The work
 * order's is_user_working is computed for the user of each request.
 */
final class WorkOrders {

    private final Store s;
    private final Stock stock;

    WorkOrders(Store store, Stock stock) {
        s = store;
        this.stock = stock;
    }

    /** A work-order method's answer, or {@link Stock#NONE} for the generic record methods. */
    Object call(String model, String method, List<Object> args, int major) {
        if (!"mrp.workorder".equals(model)) return Stock.NONE;
        for (long wo : s.search(model, new ArrayList<>(), 0, 0, null)) {
            set("mrp.workorder", wo, "is_user_working", !openTimes(wo, true).isEmpty());
        }
        List<Long> ids = Store.recordIds(args);
        switch (method) {
            case "button_start":
                for (long wo : ids) start(wo);
                return true;
            case "button_pending":
                for (long wo : ids) endTimes(wo, true);
                return true;
            case "record_production":
                if (major >= 14) return Stock.NONE;
                for (long wo : ids) record(wo);
                return true;
            default:
                return Stock.NONE;
        }
    }

    private double qty(String model, long id, String field) {
        return toDouble(s.get(model, id, field));
    }

    private void set(String model, long id, String field, Object value) {
        s.write(model, Collections.singletonList(id), Collections.singletonMap(field, value));
    }

    private List<Long> openTimes(long wo, boolean mine) {
        List<Object> d = and(domain("workorder_id", "=", wo), domain("date_end", "=", false));
        return s.search("mrp.workcenter.productivity", mine ? and(d, domain("user_id", "=", s.uid)) : d, 0, 0, null);
    }

    /** A new time entry of the user; a work order not yet in progress starts, and its MO with it. */
    private void start(long wo) {
        String state = String.valueOf(s.get("mrp.workorder", wo, "state"));
        if (state.equals("done") || state.equals("cancel")) return;
        Map<String, Object> time = new LinkedHashMap<>();
        time.put("workorder_id", wo);
        time.put("workcenter_id", s.get("mrp.workorder", wo, "workcenter_id"));
        time.put("user_id", s.uid);
        time.put("description", "Time Tracking: " + s.displayName("res.users", s.uid));
        time.put("date_start", Store.now());
        s.create("mrp.workcenter.productivity", time, null);
        if (state.equals("progress")) return;
        Map<String, Object> vals = new LinkedHashMap<>();
        vals.put("state", "progress");
        vals.put("date_start", Store.now());
        s.write("mrp.workorder", Collections.singletonList(wo), vals);
        moState(toLong(s.get("mrp.workorder", wo, "production_id")));
    }

    /** Ends the open time entries (the user's, or everyone's), with their duration in minutes. */
    private void endTimes(long wo, boolean mine) {
        String now = Store.now();
        for (long t : openTimes(wo, mine)) {
            Map<String, Object> vals = new LinkedHashMap<>();
            vals.put("date_end", now);
            vals.put("duration", minutes(String.valueOf(s.get("mrp.workcenter.productivity", t, "date_start")), now));
            s.write("mrp.workcenter.productivity", Collections.singletonList(t), vals);
        }
    }

    private static double minutes(String from, String to) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return (f.parse(to).getTime() - f.parse(from).getTime()) / 60000.0;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * record_production: the quantity producing is consumed and produced; the work order is done
     * once it has produced the MO's quantity, else the rest is its next quantity producing.
     */
    private void record(long wo) {
        double producing = qty("mrp.workorder", wo, "qty_producing");
        if (producing <= EPSILON) {
            throw Store.OdooError.user("Please set the quantity you are currently producing. It should be different from zero.");
        }
        long mo = toLong(s.get("mrp.workorder", wo, "production_id"));
        double planned = qty("mrp.production", mo, "product_qty");
        List<Object> moIds = Collections.<Object>singletonList(Collections.singletonList(mo));
        stock.call("mrp.production", "action_assign", moIds, new HashMap<String, Object>(), new HashMap<String, Object>());
        for (long mv : ids(s.get("mrp.production", mo, "move_raw_ids"))) {
            if (open(mv)) consume(mv, qty("stock.move", mv, "product_uom_qty") * producing / planned);
        }
        for (long mv : ids(s.get("mrp.production", mo, "move_finished_ids"))) {
            if (!open(mv) || toLong(s.get("stock.move", mv, "product_id")) != toLong(s.get("mrp.production", mo, "product_id"))) continue;
            Map<String, Object> line = new LinkedHashMap<>();
            for (String f : Arrays.asList("product_id", "location_id", "location_dest_id", "company_id")) line.put(f, s.get("stock.move", mv, f));
            line.put("move_id", mv);
            line.put("product_uom_id", s.get("stock.move", mv, "product_uom"));
            line.put("quantity", producing);
            line.put("picked", true);
            s.create("stock.move.line", line, null);
        }
        double produced = qty("mrp.workorder", wo, "qty_produced") + producing;
        Map<String, Object> vals = new LinkedHashMap<>();
        vals.put("qty_produced", produced);
        vals.put("qty_producing", Math.max(0, planned - produced));
        if (produced >= planned - EPSILON) {
            endTimes(wo, false);
            vals.put("state", "done");
            vals.put("date_finished", Store.now());
        }
        s.write("mrp.workorder", Collections.singletonList(wo), vals);
        moState(mo);
    }

    private boolean open(long move) {
        String state = String.valueOf(s.get("stock.move", move, "state"));
        return !state.equals("done") && !state.equals("cancel");
    }

    /** Marks the move's reserved lines picked for the quantity; a larger line leaves its rest reserved on a new line. */
    private void consume(long move, double quantity) {
        for (long l : s.search("stock.move.line", domain("move_id", "=", move), 0, 0, null)) {
            if (quantity <= EPSILON) return;
            if (Boolean.TRUE.equals(s.get("stock.move.line", l, "picked"))) continue;
            double q = qty("stock.move.line", l, "quantity");
            if (q > quantity + EPSILON) {
                Map<String, Object> rest = new LinkedHashMap<>(s.row("stock.move.line", l));
                rest.remove("id");
                rest.put("quantity", q - quantity);
                s.create("stock.move.line", rest, null);
                set("stock.move.line", l, "quantity", quantity);
            }
            set("stock.move.line", l, "picked", true);
            quantity -= Math.min(q, quantity);
        }
    }

    /** The MO's state as Odoo 13 computes it from its work orders and produced quantity (open MOs only). */
    private void moState(long mo) {
        String state = String.valueOf(s.get("mrp.production", mo, "state"));
        if (Arrays.asList("draft", "done", "cancel").contains(state)) return;
        boolean allDone = true;
        boolean inProgress = false;
        List<Long> wos = ids(s.get("mrp.production", mo, "workorder_ids"));
        for (long wo : wos) {
            String st = String.valueOf(s.get("mrp.workorder", wo, "state"));
            allDone &= st.equals("done") || st.equals("cancel");
            inProgress |= st.equals("progress");
        }
        double produced = qty("mrp.production", mo, "qty_produced");
        state = produced >= qty("mrp.production", mo, "product_qty") - EPSILON && allDone ? "to_close"
                : inProgress || produced > EPSILON ? "progress" : wos.isEmpty() ? "confirmed" : "planned";
        set("mrp.production", mo, "state", state);
    }
}
