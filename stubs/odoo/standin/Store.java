/*
 * Keeps each model's records in memory as ordered maps keyed by id, loaded from a JSON seed whose
 * many2one values may be given as a record's name; those names are resolved to ids only after
 * every record and the ir.model descriptions exist. Reads go through raw, which returns a stored
 * value or derives one2many, count, sum, any and related fields by searching, and classic or
 * webRead then shape the value for the reply. Writes go through create and write, which apply
 * x2many commands and stamp the log fields. Domains in prefix notation are evaluated by term and
 * leaf, and dotted paths are walked across relations. A model bound to a module can be used only
 * while an installed ir.module.module record of that name exists.
 */
package odoo.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Stand-in for the Odoo server's database and ORM (stand-in of the Odoo server for the mERP app,
 * not a part of the app). Records live in memory, grouped by model, with the fields the seed file
 * declares. It answers the generic record methods (search_read, read, write, create, web_read,
 * name_search, onchange, read_group …) with Odoo's domain language, many2one values as
 * [id, display_name] and x2many commands.
 */
final class Store {

    /** An Odoo error: its class name and message go into the JSON-RPC error's data. */
    static final class OdooError extends RuntimeException {
        final String name;

        OdooError(String name, String message) {
            super(message);
            this.name = name;
        }

        static OdooError user(String message) {
            return new OdooError("odoo.exceptions.UserError", message);
        }
    }

    /**
     * A field: stored ("char", "many2one res.partner", "many2many res.groups" …) or computed on
     * read: "one2many model inverse", "related path.to.field", or an object
     * {"count": model, "inverse": f, "domain": […]} / {"sum": model, "inverse": f, "field": f, "domain": […]}
     * / {"any": model, "inverse": f, "domain": […]} (true while one such record exists), or "computed type" (e.g.
     * "computed monetary": what the {@link #computer} computes from the record).
     */
    static final class Field {
        String type;
        boolean computed;
        String relation;
        String inverse;
        String path;
        String sumField;
        List<Object> domain = new ArrayList<>();

        boolean relational() {
            return "many2one".equals(type) || "one2many".equals(type) || "many2many".equals(type);
        }
    }

    static final class Model {
        final String name;
        final Map<String, Field> fields = new LinkedHashMap<>();
        final TreeMap<Long, Map<String, Object>> rows = new TreeMap<>();
        final Map<String, Object> defaults = new LinkedHashMap<>();
        /** Odoo's copy attribute where it differs from the default (a one2many is not copied, other stored fields are). */
        final Map<String, Object> copy = new LinkedHashMap<>();
        String order = "id";
        String recName = "name";
        String parent;
        /** The many2one of Odoo's _inherits: its record holds the fields declared "related" through it. */
        String inherits;
        String module;
        long nextId = 1;

        Model(String name) {
            this.name = name;
        }
    }

    /** Computes a "computed" field of a record from its stored values, as Odoo's business code does. */
    interface Computer {
        Object compute(String model, Map<String, Object> row, String field);
    }

    final Map<String, Model> models = new LinkedHashMap<>();
    /** The user the current request runs as. */
    long uid;
    Computer computer;

    Store(JsonObject seed) {
        JsonObject all = seed.getAsJsonObject("models");
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            Model m = new Model(e.getKey());
            JsonObject def = e.getValue().getAsJsonObject();
            if (def.has("order")) m.order = def.get("order").getAsString();
            if (def.has("rec_name")) m.recName = def.get("rec_name").getAsString();
            if (def.has("parent")) m.parent = def.get("parent").getAsString();
            if (def.has("inherits")) m.inherits = def.get("inherits").getAsString();
            if (def.has("module")) m.module = def.get("module").getAsString();
            if (def.has("fields")) {
                for (Map.Entry<String, JsonElement> f : def.getAsJsonObject("fields").entrySet()) {
                    m.fields.put(f.getKey(), field(f.getValue()));
                }
            }
            if (def.has("defaults")) {
                m.defaults.putAll(map(toJava(def.get("defaults"))));
            }
            if (def.has("copy")) m.copy.putAll(map(toJava(def.get("copy"))));
            // Odoo's log fields, on every model.
            for (String f : new String[]{"create_date", "write_date"}) {
                if (!m.fields.containsKey(f)) m.fields.put(f, field(new JsonPrimitive("datetime")));
            }
            models.put(m.name, m);
        }
        List<Object[]> byName = new ArrayList<>();
        String loaded = now();
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            JsonObject def = e.getValue().getAsJsonObject();
            if (!def.has("records")) continue;
            Model m = models.get(e.getKey());
            for (JsonElement r : def.getAsJsonArray("records")) {
                Map<String, Object> vals = map(toJava(r));
                long id = toLong(vals.remove("id"));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", id);
                m.rows.put(id, row);
                m.nextId = Math.max(m.nextId, id + 1);
                for (Map.Entry<String, Object> v : vals.entrySet()) {
                    Field fd = m.fields.get(v.getKey());
                    if (fd != null && "many2one".equals(fd.type) && v.getValue() instanceof String) {
                        byName.add(new Object[]{row, v.getKey(), fd.relation, v.getValue()});
                    } else if (fd != null && fd.type.startsWith("date") && v.getValue() instanceof Map) {
                        // {"days": N}: N days from the day the seed is loaded, as Odoo's demo data dates are.
                        row.put(v.getKey(), today(fd.type, toLong(map(v.getValue()).get("days"))));
                    } else {
                        row.put(v.getKey(), fd == null ? v.getValue() : normalize(fd, v.getValue()));
                    }
                }
                row.putIfAbsent("create_date", loaded);
                row.putIfAbsent("write_date", row.get("create_date"));
            }
        }
        describeModels();
        for (Object[] ref : byName) {
            List<Long> found = idsByName((String) ref[2], "=", ref[3]);
            if (found.isEmpty()) throw new IllegalArgumentException("No " + ref[2] + " named " + ref[3]);
            map(ref[0]).put((String) ref[1], found.get(0));
        }
    }

    private static Field field(JsonElement spec) {
        Field f = new Field();
        if (spec.isJsonPrimitive()) {
            f.computed = spec.getAsString().startsWith("computed ");
            String[] parts = spec.getAsString().substring(f.computed ? "computed ".length() : 0).split(" ");
            f.type = parts[0];
            if ("related".equals(f.type)) {
                f.path = parts[1];
            } else {
                if (parts.length > 1) f.relation = parts[1];
                if (parts.length > 2) f.inverse = parts[2];
            }
        } else {
            JsonObject o = spec.getAsJsonObject();
            f.type = o.has("count") ? "count" : o.has("any") ? "any" : "sum";
            f.relation = o.get(f.type).getAsString();
            f.inverse = o.get("inverse").getAsString();
            if (o.has("field")) f.sumField = o.get("field").getAsString();
            if (o.has("domain")) f.domain = list(toJava(o.get("domain")));
        }
        return f;
    }

    /**
     * Fills ir.model and ir.model.fields (and the base.model_* xml ids) from the schema: the models
     * of installed modules not described yet, so a module's models are described as it is installed.
     */
    void describeModels() {
        Model irModel = models.get("ir.model");
        Model irFields = models.get("ir.model.fields");
        Model irData = models.get("ir.model.data");
        if (irModel == null || irFields == null) return;
        for (Model m : new ArrayList<>(models.values())) {
            if (!installed(m.module) || !idsByName("ir.model", "=", m.name).isEmpty()) continue;
            Map<String, Object> mv = new LinkedHashMap<>();
            mv.put("model", m.name);
            // ir.model's name gets the technical model name here, while Odoo stores the model's
            // human-readable description in it.
            mv.put("name", m.name);
            long modelId = create("ir.model", mv, null);
            if (irData != null) {
                Map<String, Object> xml = new LinkedHashMap<>();
                xml.put("module", "base");
                xml.put("name", "model_" + m.name.replace('.', '_'));
                xml.put("model", "ir.model");
                xml.put("res_id", modelId);
                create("ir.model.data", xml, null);
            }
            // Odoo describes its magic fields id and display_name too.
            List<String> names = new ArrayList<>(java.util.Arrays.asList("id", "display_name"));
            names.removeAll(m.fields.keySet());
            names.addAll(m.fields.keySet());
            for (String f : names) {
                Field fd = effective(m, f);
                Map<String, Object> fv = new LinkedHashMap<>();
                fv.put("name", f);
                fv.put("model", m.name);
                fv.put("model_id", modelId);
                // For count, sum and any fields the ttype stored is "count", "sum" or "any", which
                // are not Odoo field types; Odoo would describe such fields as integer, float or
                // boolean.
                fv.put("ttype", fd == null ? ("id".equals(f) ? "integer" : "char") : fd.type);
                fv.put("relation", fd == null ? null : fd.relation);
                // field_description holds the technical field name here, while Odoo fills it with
                // the field's label.
                fv.put("field_description", f);
                create("ir.model.fields", fv, null);
            }
        }
    }

    // ---- values -------------------------------------------------------------------------------

    static Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : (JsonArray) e) l.add(toJava(x));
            return l;
        }
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : ((JsonObject) e).entrySet()) m.put(x.getKey(), toJava(x.getValue()));
            return m;
        }
        JsonPrimitive p = (JsonPrimitive) e;
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        BigDecimal d = p.getAsBigDecimal();
        try {
            return d.longValueExact();
        } catch (ArithmeticException notIntegral) {
            return d.doubleValue();
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        if (o instanceof List) return (List<Object>) o;
        List<Object> l = new ArrayList<>();
        if (o != null && !Boolean.FALSE.equals(o)) l.add(o);
        return l;
    }

    static boolean isFalse(Object v) {
        return v == null || Boolean.FALSE.equals(v) || "".equals(v) || (v instanceof List && ((List<?>) v).isEmpty());
    }

    static long toLong(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof List && !((List<?>) v).isEmpty()) return toLong(((List<?>) v).get(0));
        if (v instanceof Map) return toLong(((Map<?, ?>) v).get("id"));
        if (v instanceof String) return Long.parseLong((String) v);
        return 0;
    }

    static double toDouble(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    /** Ids given as one id, a list of ids or a list holding one list of ids. */
    static List<Long> ids(Object v) {
        List<Long> out = new ArrayList<>();
        for (Object o : list(v)) {
            if (o instanceof List) out.addAll(ids(o));
            else if (!isFalse(o)) out.add(toLong(o));
        }
        return out;
    }

    /** The record ids of a method call: its first argument, when that holds ids. */
    static List<Long> recordIds(List<Object> args) {
        if (args.isEmpty() || args.get(0) instanceof Map) return new ArrayList<>();
        try {
            return ids(args.get(0));
        } catch (NumberFormatException notIds) {
            return new ArrayList<>();
        }
    }

    static String now() {
        return today("datetime", 0);
    }

    /** Today (UTC) and the days given, as a date or datetime field holds it. */
    static String today(String type, long days) {
        SimpleDateFormat f = new SimpleDateFormat("date".equals(type) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + days * 24 * 3600 * 1000));
    }

    private Object normalize(Field fd, Object v) {
        switch (fd.type) {
            case "many2one":
                return isFalse(v) ? null : toLong(v);
            case "many2many":
                return ids(v);
            case "integer":
                return isFalse(v) ? 0L : toLong(v);
            case "float":
            case "monetary":
                return isFalse(v) ? 0.0 : v instanceof String ? Double.parseDouble((String) v) : toDouble(v);
            case "boolean":
                return !isFalse(v);
            case "char":
            case "text":
            case "html":
            case "selection":
            case "date":
            case "datetime":
                return isFalse(v) ? null : String.valueOf(v);
            default:
                return v;
        }
    }

    // ---- schema and reading ----------------------------------------------------------------

    Model model(String name) {
        Model m = models.get(name);
        if (m == null || !installed(m.module)) throw new OdooError("builtins.KeyError", name);
        return m;
    }

    /** Whether a module is installed; a model of no module (null) always is. */
    boolean installed(String module) {
        return module == null || !search("ir.module.module", and(domain("name", "=", module), domain("state", "=", "installed")), 0, 1, null).isEmpty();
    }

    Map<String, Object> row(String model, long id) {
        Map<String, Object> r = model(model).rows.get(id);
        if (r == null) {
            throw new OdooError("odoo.exceptions.MissingError",
                    "Record does not exist or has been deleted.\n(Record: " + model + "(" + id + ",), User: " + uid + ")");
        }
        return r;
    }

    /** A field of one record, as stored or computed (see raw). */
    Object get(String model, long id, String field) {
        return raw(model(model), row(model, id), field);
    }

    /** The definition that decides a field's type: a related field's end point, or the field. */
    Field effective(Model m, String name) {
        Field fd = m.fields.get(name);
        if (fd == null || !"related".equals(fd.type)) return fd;
        String[] parts = fd.path.split("\\.");
        Model cur = m;
        for (int i = 0; i < parts.length - 1; i++) {
            Field step = effective(cur, parts[i]);
            if (step == null || step.relation == null) return null;
            cur = model(step.relation);
        }
        Field end = effective(cur, parts[parts.length - 1]);
        if (end == null) return null;
        Field f = new Field();
        f.type = "count".equals(end.type) ? "integer" : "sum".equals(end.type) ? "float" : end.type;
        f.relation = end.relation;
        return f;
    }

    /** The value as stored or computed: ids for relations, null when empty. */
    Object raw(Model m, Map<String, Object> row, String name) {
        if ("display_name".equals(name) && !m.fields.containsKey(name)) return displayName(m, row);
        Field fd = m.fields.get(name);
        if (fd == null) return row.get(name);
        if (fd.computed) return computer.compute(m.name, row, name);
        long id = toLong(row.get("id"));
        switch (fd.type) {
            case "one2many":
                return search(fd.relation, domain(fd.inverse, "=", id), 0, 0, null);
            case "count":
                return (long) search(fd.relation, and(domain(fd.inverse, "=", id), fd.domain), 0, 0, null).size();
            case "any":
                return !search(fd.relation, and(domain(fd.inverse, "=", id), fd.domain), 0, 1, null).isEmpty();
            case "sum": {
                double total = 0;
                Model rel = model(fd.relation);
                for (long rid : search(fd.relation, and(domain(fd.inverse, "=", id), fd.domain), 0, 0, null)) {
                    total += toDouble(raw(rel, rel.rows.get(rid), fd.sumField));
                }
                return total;
            }
            case "related": {
                String[] parts = fd.path.split("\\.");
                Model cur = m;
                Map<String, Object> r = row;
                for (int i = 0; i < parts.length - 1; i++) {
                    Object next = raw(cur, r, parts[i]);
                    Field step = effective(cur, parts[i]);
                    if (isFalse(next) || step == null) return null;
                    cur = model(step.relation);
                    r = cur.rows.get(toLong(next));
                    if (r == null) return null;
                }
                return raw(cur, r, parts[parts.length - 1]);
            }
            default:
                return row.get(name);
        }
    }

    String displayName(Model m, Map<String, Object> row) {
        Object name = isFalse(raw(m, row, m.recName)) ? raw(m, row, "name") : raw(m, row, m.recName);
        Object code = m.fields.containsKey("default_code") ? row.get("default_code") : null;
        if (!isFalse(code)) return "[" + code + "] " + name;
        return isFalse(name) ? m.name + "," + row.get("id") : String.valueOf(name);
    }

    String displayName(String model, long id) {
        Model m = model(model);
        Map<String, Object> r = m.rows.get(id);
        return r == null ? "" : displayName(m, r);
    }

    /** A value the way read() returns it: many2one as [id, name], empty values as false. */
    private Object classic(Model m, Map<String, Object> row, String name) {
        Object v = raw(m, row, name);
        Field fd = effective(m, name);
        if (fd == null) return v == null ? Boolean.FALSE : v;
        switch (fd.type) {
            case "many2one": {
                if (v == null) return Boolean.FALSE;
                List<Object> pair = new ArrayList<>();
                pair.add(toLong(v));
                pair.add(displayName(fd.relation, toLong(v)));
                return pair;
            }
            case "one2many":
            case "many2many":
                return v == null ? new ArrayList<>() : v;
            case "integer":
            case "count":
                return v == null ? 0L : v;
            case "float":
            case "monetary":
            case "sum":
                return v == null ? 0.0 : v;
            default:
                return v == null ? Boolean.FALSE : v;
        }
    }

    private boolean readable(Model m, Map<String, Object> row, String f) {
        return !"password".equals(f) && (m.fields.containsKey(f) || row.containsKey(f) || "display_name".equals(f));
    }

    List<Map<String, Object>> read(String model, List<Long> ids, List<Object> fields) {
        Model m = model(model);
        List<Map<String, Object>> out = new ArrayList<>();
        for (long id : ids) {
            Map<String, Object> row = row(model, id);
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("id", id);
            List<Object> names = isFalse(fields) ? new ArrayList<Object>(m.fields.keySet()) : fields;
            if (isFalse(fields)) names.add("display_name"); // read() without fields gives all, display_name too
            for (Object f : names) {
                String fn = String.valueOf(f);
                if (!"id".equals(fn) && readable(m, row, fn)) rec.put(fn, classic(m, row, fn));
            }
            out.add(rec);
        }
        return out;
    }

    /** web_read: many2one as an id, or {id, …} when the specification names sub-fields. */
    List<Map<String, Object>> webRead(String model, List<Long> ids, Map<String, Object> spec) {
        Model m = model(model);
        List<Map<String, Object>> out = new ArrayList<>();
        for (long id : ids) {
            Map<String, Object> row = row(model, id);
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("id", id);
            for (Map.Entry<String, Object> s : spec.entrySet()) {
                String f = s.getKey();
                if ("id".equals(f) || !readable(m, row, f)) continue;
                Field fd = effective(m, f);
                Map<String, Object> sub = map(map(s.getValue()).get("fields"));
                if (fd == null || !fd.relational()) {
                    rec.put(f, classic(m, row, f));
                } else if ("many2one".equals(fd.type)) {
                    Object v = raw(m, row, f);
                    rec.put(f, v == null ? Boolean.FALSE
                            : sub.isEmpty() ? v : webRead(fd.relation, Collections.singletonList(toLong(v)), sub).get(0));
                } else {
                    List<Long> rel = ids(raw(m, row, f));
                    rec.put(f, sub.isEmpty() ? rel : webRead(fd.relation, rel, sub));
                }
            }
            out.add(rec);
        }
        return out;
    }

    // ---- writing ----------------------------------------------------------------------------

    long create(String model, Map<String, Object> vals, Map<String, Object> context) {
        Model m = model(model);
        Map<String, Object> all = new LinkedHashMap<>();
        if (context != null) {
            for (Map.Entry<String, Object> c : context.entrySet()) {
                String f = c.getKey().startsWith("default_") ? c.getKey().substring(8) : null;
                if (f != null && m.fields.containsKey(f) && !vals.containsKey(f)) all.put(f, c.getValue());
            }
        }
        for (Map.Entry<String, Object> d : m.defaults.entrySet()) {
            if (!vals.containsKey(d.getKey()) && !all.containsKey(d.getKey())) all.put(d.getKey(), defaultValue(d.getValue()));
        }
        all.putAll(vals);
        long id = m.nextId++;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        m.rows.put(id, row);
        stamp(m, row, "create_date", "create_uid");
        write(model, Collections.singletonList(id), all);
        return id;
    }

    private Object defaultValue(Object d) {
        Object seq = map(d).get("sequence");
        return seq == null ? d : nextByCode(String.valueOf(seq));
    }

    private void stamp(Model m, Map<String, Object> row, String date, String user) {
        if (m.fields.containsKey(date)) row.put(date, now());
        if (m.fields.containsKey(user)) row.put(user, uid);
    }

    void write(String model, List<Long> ids, Map<String, Object> vals) {
        Model m = model(model);
        for (long id : ids) {
            Map<String, Object> row = row(model, id);
            for (Map.Entry<String, Object> v : vals.entrySet()) {
                Field fd = m.fields.get(v.getKey());
                if (fd == null) {
                    if (!"id".equals(v.getKey())) row.put(v.getKey(), v.getValue());
                } else if ("one2many".equals(fd.type)) {
                    commands(fd, id, null, v.getValue());
                } else if ("many2many".equals(fd.type)) {
                    row.put(v.getKey(), commands(fd, id, ids(row.get(v.getKey())), v.getValue()));
                } else if ("related".equals(fd.type) && fd.path.equals(m.inherits + "." + v.getKey())) {
                    // An inherited field is written on the record it comes from, as Odoo does.
                    write(effective(m, m.inherits).relation, ids(row.get(m.inherits)), Collections.singletonMap(v.getKey(), v.getValue()));
                } else if (!fd.computed && !"related".equals(fd.type) && !"count".equals(fd.type) && !"sum".equals(fd.type)) {
                    row.put(v.getKey(), normalize(fd, v.getValue()));
                }
            }
            if ("stock.quant".equals(model)) {
                // Stored and computed in Odoo: the count's difference to the quantity on hand.
                row.put("inventory_diff_quantity", Boolean.TRUE.equals(row.get("inventory_quantity_set"))
                        ? toDouble(row.get("inventory_quantity")) - toDouble(row.get("quantity")) : 0.0);
            }
            stamp(m, row, "write_date", "write_uid");
        }
    }

    /** Applies x2many commands; for many2many returns the new id list. */
    private List<Long> commands(Field fd, long ownerId, List<Long> current, Object value) {
        List<Long> linked = current == null ? new ArrayList<Long>() : new ArrayList<>(current);
        List<Object> cmds = list(value);
        if (!cmds.isEmpty() && !(cmds.get(0) instanceof List)) {
            cmds = new ArrayList<>();
            cmds.add(java.util.Arrays.asList(6L, 0L, value));
        }
        boolean o2m = "one2many".equals(fd.type);
        for (Object c : cmds) {
            List<Object> cmd = list(c);
            int op = (int) toLong(cmd.get(0));
            long rid = cmd.size() > 1 && cmd.get(1) instanceof Number ? toLong(cmd.get(1)) : 0;
            Map<String, Object> link = new LinkedHashMap<>();
            if (o2m) link.put(fd.inverse, ownerId);
            switch (op) {
                case 0: {
                    Map<String, Object> vals = new LinkedHashMap<>(map(cmd.get(2)));
                    vals.putAll(link);
                    linked.add(create(fd.relation, vals, null));
                    break;
                }
                case 1:
                    write(fd.relation, Collections.singletonList(rid), map(cmd.get(2)));
                    break;
                case 2:
                    unlink(fd.relation, Collections.singletonList(rid));
                    linked.remove(rid);
                    break;
                case 3:
                    if (o2m) write(fd.relation, Collections.singletonList(rid), Collections.<String, Object>singletonMap(fd.inverse, null));
                    linked.remove(rid);
                    break;
                case 4:
                    if (o2m) write(fd.relation, Collections.singletonList(rid), link);
                    if (!linked.contains(rid)) linked.add(rid);
                    break;
                case 5:
                case 6:
                    if (o2m) {
                        for (long old : search(fd.relation, domain(fd.inverse, "=", ownerId), 0, 0, null)) {
                            write(fd.relation, Collections.singletonList(old), Collections.<String, Object>singletonMap(fd.inverse, null));
                        }
                    }
                    linked.clear();
                    if (op == 6) {
                        for (long nid : ids(cmd.get(2))) {
                            if (o2m) write(fd.relation, Collections.singletonList(nid), link);
                            linked.add(nid);
                        }
                    }
                    break;
                default:
                    throw new OdooError("builtins.ValueError", "Unknown x2many command " + op);
            }
        }
        return linked;
    }

    /** copy(): a new record with the record's copied values; the fields not copied take their defaults. */
    long copy(String model, long id) {
        return create(model, copyData(model, id), null);
    }

    /** The values copy() gives a new record: stored fields, a copied one2many as new lines (without their owner). */
    private Map<String, Object> copyData(String model, long id) {
        Model m = model(model);
        Map<String, Object> row = row(model, id);
        Map<String, Object> vals = new LinkedHashMap<>();
        for (Map.Entry<String, Field> e : m.fields.entrySet()) {
            String f = e.getKey();
            Field fd = e.getValue();
            boolean stored = !fd.computed && !java.util.Arrays.asList("related", "count", "sum", "any").contains(fd.type)
                    && !java.util.Arrays.asList("create_date", "create_uid", "write_date", "write_uid").contains(f);
            if (!stored || !Boolean.TRUE.equals(m.copy.getOrDefault(f, !"one2many".equals(fd.type)))) continue;
            if (!"one2many".equals(fd.type)) {
                vals.put(f, row.get(f));
                continue;
            }
            List<Object> lines = new ArrayList<>();
            for (long line : ids(raw(m, row, f))) {
                Map<String, Object> lv = copyData(fd.relation, line);
                lv.remove(fd.inverse);
                lines.add(java.util.Arrays.asList(0L, 0L, lv));
            }
            vals.put(f, lines);
        }
        return vals;
    }

    /**
     * Only the rows are removed. Unlike Odoo, no ondelete rule runs, so many2one values on other
     * records keep pointing at the removed id, and one2many lines stay in place.
     */
    void unlink(String model, List<Long> ids) {
        for (long id : ids) {
            row(model, id);
            model(model).rows.remove(id);
        }
    }

    // ---- searching ----------------------------------------------------------------------------

    static List<Object> domain(String field, String op, Object value) {
        List<Object> d = new ArrayList<>();
        d.add(java.util.Arrays.asList(field, op, value));
        return d;
    }

    /** a AND b, each taken as one term. */
    static List<Object> and(List<Object> a, List<Object> b) {
        if (a.isEmpty()) return b;
        if (b.isEmpty()) return a;
        List<Object> d = new ArrayList<>();
        d.add("&");
        d.addAll(asOneTerm(a));
        d.addAll(asOneTerm(b));
        return d;
    }

    private static List<Object> asOneTerm(List<Object> d) {
        List<Object> t = new ArrayList<>();
        for (int i = 1; i < countTerms(d); i++) t.add("&");
        t.addAll(d);
        return t;
    }

    private static int countTerms(List<Object> d) {
        int terms = 0;
        int need = 0;
        for (Object t : d) {
            if (need == 0) terms++;
            else need--;
            if ("&".equals(t) || "|".equals(t)) need += 2;
            else if ("!".equals(t)) need += 1;
        }
        return terms;
    }

    List<Long> search(String model, List<Object> domain, int offset, int limit, String order) {
        Model m = model(model);
        // The active filter depends only on the domain. Odoo also turns it off with an
        // active_test=False context, but no context reaches this method.
        boolean activeTest = m.fields.containsKey("active") && !mentions(domain, "active");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : m.rows.values()) {
            if (activeTest && Boolean.FALSE.equals(row.get("active"))) continue;
            if (matches(m, row, domain)) found.add(row);
        }
        sort(m, found, isFalse(order) ? m.order : order);
        List<Long> ids = new ArrayList<>();
        for (int i = offset; i < found.size() && (limit <= 0 || ids.size() < limit); i++) ids.add(toLong(found.get(i).get("id")));
        return ids;
    }

    private static boolean mentions(List<Object> domain, String field) {
        for (Object t : domain) {
            if (t instanceof List && !((List<?>) t).isEmpty() && field.equals(((List<?>) t).get(0))) return true;
        }
        return false;
    }

    private void sort(final Model m, List<Map<String, Object>> rows, String order) {
        Comparator<Map<String, Object>> cmp = null;
        for (String part : order.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            final String f = words[0];
            final boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<Map<String, Object>> c = new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    int r = compareValues(sortKey(m, a, f), sortKey(m, b, f));
                    return desc ? -r : r;
                }
            };
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (cmp != null) rows.sort(cmp);
    }

    private Object sortKey(Model m, Map<String, Object> row, String f) {
        Object v = raw(m, row, f);
        Field fd = effective(m, f);
        // Sorting by a many2one uses the related record's display name here, while Odoo orders by
        // the related model's own _order.
        if (v != null && fd != null && "many2one".equals(fd.type)) return displayName(fd.relation, toLong(v));
        return v instanceof List ? null : v;
    }

    /** Empty values sort last, as PostgreSQL does for ascending order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (isFalse(a) || isFalse(b)) return isFalse(a) ? (isFalse(b) ? 0 : 1) : -1;
        if (a instanceof Number && b instanceof Number) return Double.compare(toDouble(a), toDouble(b));
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    boolean matches(Model m, Map<String, Object> row, List<Object> domain) {
        int[] pos = {0};
        boolean ok = true;
        while (pos[0] < domain.size()) ok &= term(m, row, domain, pos);
        return ok;
    }

    private boolean term(Model m, Map<String, Object> row, List<Object> domain, int[] pos) {
        Object t = domain.get(pos[0]++);
        if ("&".equals(t) || "|".equals(t)) {
            boolean a = term(m, row, domain, pos);
            boolean b = term(m, row, domain, pos);
            return "&".equals(t) ? a && b : a || b;
        }
        if ("!".equals(t)) return !term(m, row, domain, pos);
        List<Object> leaf = list(t);
        if (leaf.size() != 3) throw new OdooError("builtins.ValueError", "Invalid leaf " + t);
        return leaf(m, row, leaf.get(0), String.valueOf(leaf.get(1)).toLowerCase(), leaf.get(2));
    }

    private boolean leaf(Model m, Map<String, Object> row, Object path, String op, Object value) {
        if (!(path instanceof String)) return equal(path, value) == "=".equals(op);
        switch (op) {
            case "!=":
            case "<>":
                return !leaf(m, row, path, "=", value);
            case "not in":
                return !leaf(m, row, path, "in", value);
            case "not like":
                return !leaf(m, row, path, "like", value);
            case "not ilike":
                return !leaf(m, row, path, "ilike", value);
            case "not any":
                return !leaf(m, row, path, "any", value);
            case "=?":
                return isFalse(value) || leaf(m, row, path, "=", value);
            default:
                break;
        }
        String[] parts = ((String) path).split("\\.");
        List<Object[]> ends = new ArrayList<>();
        walk(m, row, parts, 0, ends);
        for (Object[] end : ends) {
            if (test((Model) end[0], (String) end[1], end[2], op, value)) return true;
        }
        return false;
    }

    /** Collects {model, field, raw value} at the end of a dotted path, over every related record. */
    private void walk(Model m, Map<String, Object> row, String[] parts, int i, List<Object[]> ends) {
        String f = parts[i];
        if (!"id".equals(f) && !"display_name".equals(f) && !m.fields.containsKey(f)) {
            throw new OdooError("builtins.ValueError", "Invalid field " + m.name + "." + f + " in leaf " + String.join(".", parts));
        }
        Field own = m.fields.get(f);
        if (own != null && "related".equals(own.type)) {
            // Odoo searches a related field along its path: over a one2many, any record on it may match.
            List<String> path = new ArrayList<>(java.util.Arrays.asList(own.path.split("\\.")));
            path.addAll(java.util.Arrays.asList(parts).subList(i + 1, parts.length));
            walk(m, row, path.toArray(new String[0]), 0, ends);
            return;
        }
        Object v = "id".equals(f) ? row.get("id") : raw(m, row, f);
        if (i == parts.length - 1) {
            ends.add(new Object[]{m, f, v});
            return;
        }
        Field fd = effective(m, f);
        if (fd == null || fd.relation == null) throw new OdooError("builtins.ValueError", "Invalid field " + f + " in leaf");
        Model rel = model(fd.relation);
        List<Long> next = ids(v);
        if (next.isEmpty()) ends.add(new Object[]{rel, parts[parts.length - 1], null});
        for (long id : next) {
            Map<String, Object> r = rel.rows.get(id);
            if (r != null) walk(rel, r, parts, i + 1, ends);
        }
    }

    private boolean test(Model m, String f, Object v, String op, Object value) {
        Field fd = "id".equals(f) ? null : effective(m, f);
        String relation = "id".equals(f) ? m.name : fd == null ? null : fd.relation;
        if ("any".equals(op)) {
            for (long id : ids(v)) {
                if (matches(model(relation), model(relation).rows.get(id), list(value))) return true;
            }
            return false;
        }
        if (relation != null && isNames(value) && !op.startsWith("<") && !op.startsWith(">")) {
            value = idsByName(relation, op, value);
            if (!"child_of".equals(op)) op = "in";
        }
        if ("child_of".equals(op)) return childOf(model(relation), ids(v), ids(value));
        // A boolean field takes its value as its column does: the text "true" is true, "false" false.
        if (fd != null && "boolean".equals(fd.type) && !(value instanceof List)) value = !isFalse(value) && !"false".equals(value);
        if (v instanceof List) {
            List<?> have = (List<?>) v;
            if (isFalse(value)) return have.isEmpty() && ("=".equals(op) || "in".equals(op));
            for (Object x : have) {
                if (test(m, "id", x, op, value)) return true;
            }
            return false;
        }
        switch (op) {
            case "=":
                return equal(v, value);
            case "in":
                for (Object x : list(value)) {
                    if (equal(v, x)) return true;
                }
                return false;
            case "like":
            case "ilike":
                return !isFalse(v) && like(String.valueOf(v), "%" + value + "%", "ilike".equals(op));
            case "=like":
            case "=ilike":
                return !isFalse(v) && like(String.valueOf(v), String.valueOf(value), "=ilike".equals(op));
            case "<":
            case ">":
            case "<=":
            case ">=": {
                if (isFalse(v) || value == null) return false;
                int c = compareValues(v, value);
                return "<".equals(op) ? c < 0 : ">".equals(op) ? c > 0 : "<=".equals(op) ? c <= 0 : c >= 0;
            }
            default:
                throw new OdooError("builtins.ValueError", "Invalid domain operator " + op);
        }
    }

    private static boolean isNames(Object value) {
        if (value instanceof String) return true;
        if (!(value instanceof List) || ((List<?>) value).isEmpty()) return false;
        for (Object o : (List<?>) value) {
            if (!(o instanceof String)) return false;
        }
        return true;
    }

    private List<Long> idsByName(String model, String op, Object value) {
        Model m = model(model);
        List<Long> out = new ArrayList<>();
        for (Map<String, Object> r : m.rows.values()) {
            String name = displayName(m, r);
            for (Object n : list(value)) {
                boolean hit = "like".equals(op) || "ilike".equals(op)
                        ? like(name, "%" + n + "%", "ilike".equals(op))
                        : "=like".equals(op) || "=ilike".equals(op) ? like(name, String.valueOf(n), "=ilike".equals(op))
                        : name.equals(n);
                if (hit) out.add(toLong(r.get("id")));
            }
        }
        return out;
    }

    private boolean childOf(Model m, List<Long> values, List<Long> parents) {
        for (long id : values) {
            Set<Long> seen = new LinkedHashSet<>();
            Long cur = id;
            while (cur != null && seen.add(cur)) {
                if (parents.contains(cur)) return true;
                Map<String, Object> r = m.rows.get(cur);
                Object up = r == null || m.parent == null ? null : r.get(m.parent);
                cur = isFalse(up) ? null : toLong(up);
            }
        }
        return false;
    }

    static boolean equal(Object a, Object b) {
        if (isFalse(b) && !(b instanceof Number)) return isFalse(a) || Boolean.FALSE.equals(a);
        if (a instanceof Number && b instanceof Number) return toDouble(a) == toDouble(b);
        if (a instanceof Number && b instanceof List) return equal(a, list(b).isEmpty() ? null : list(b).get(0));
        return a != null && a.equals(b);
    }

    /** SQL LIKE: % is any text, _ one character. */
    static boolean like(String s, String pattern, boolean ignoreCase) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') re.append(".*");
            else if (c == '_') re.append('.');
            else re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        int flags = java.util.regex.Pattern.DOTALL | (ignoreCase ? java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE : 0);
        return java.util.regex.Pattern.compile(re.toString(), flags).matcher(s).matches();
    }

    // ---- model-level helpers ----------------------------------------------------------------

    /**
     * Read access of the current user to a model that has ir.model.access rules: a rule granting
     * read to all users (no group) or to one of the user's groups. Models without rules are open.
     */
    void checkRead(String model) {
        if (!models.containsKey("ir.model.access")) return;
        List<Object> rules = domain("model_id.model", "=", model);
        if (search("ir.model.access", rules, 0, 0, null).isEmpty()) return;
        Model access = model("ir.model.access");
        for (long id : search("ir.model.access", and(rules, domain("perm_read", "=", true)), 0, 0, null)) {
            Object group = access.rows.get(id).get("group_id");
            if (isFalse(group) || ids(raw(model("res.groups"), row("res.groups", toLong(group)), "users")).contains(uid)) return;
        }
        throw new OdooError("odoo.exceptions.AccessError", "You are not allowed to access '" + model + "' (" + model
                + ") records.\n\nThis operation is allowed for the following groups:\n\t- Administration/Settings");
    }

    Map<String, Object> defaultGet(String model, List<Object> fields, Map<String, Object> context) {
        Model m = model(model);
        Map<String, Object> out = new LinkedHashMap<>();
        for (Object f : fields) {
            String fn = String.valueOf(f);
            if (context != null && context.containsKey("default_" + fn)) out.put(fn, context.get("default_" + fn));
            else if (m.defaults.containsKey(fn)) out.put(fn, defaultValue(m.defaults.get(fn)));
        }
        return out;
    }

    Map<String, Object> fieldsGet(String model, List<Object> only, List<Object> attributes) {
        Model m = model(model);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String f : m.fields.keySet()) {
            if (!isFalse(only) && !only.contains(f)) continue;
            Field fd = effective(m, f);
            Map<String, Object> d = new LinkedHashMap<>();
            // A field that is not related keeps its own type, so count, sum and any fields are
            // reported as "count", "sum" or "any", types Odoo's fields_get never returns.
            d.put("type", fd == null ? "char" : fd.type);
            // string is the technical field name here, not the label that Odoo's fields_get
            // returns.
            d.put("string", f);
            if (fd != null && fd.relation != null) d.put("relation", fd.relation);
            if (!isFalse(attributes)) d.keySet().retainAll(attributes);
            out.put(f, d);
        }
        return out;
    }

    List<Object> nameSearch(String model, String name, List<Object> domain, String operator, int limit) {
        Model m = model(model);
        List<Object> out = new ArrayList<>();
        for (long id : search(model, domain, 0, 0, null)) {
            String dn = displayName(m, m.rows.get(id));
            // A product's name search also finds it by its barcode.
            boolean hit = isFalse(name) || ("=".equals(operator) ? dn.equals(name)
                    : like(dn, "%" + name + "%", !"like".equals(operator)))
                    || "product.product".equals(model) && name.equals(m.rows.get(id).get("barcode"));
            if (hit) out.add(java.util.Arrays.<Object>asList(id, dn));
            if (limit > 0 && out.size() >= limit) break;
        }
        return out;
    }

    /** read_group (lazy: one level) and, with formatted set, formatted_read_group. */
    List<Object> readGroup(String model, List<Object> domain, String groupBy, List<Object> fields, boolean formatted) {
        Model m = model(model);
        String key = groupBy.split(":")[0];
        Map<Object, List<Long>> groups = new LinkedHashMap<>();
        for (long id : search(model, domain, 0, 0, key)) {
            Object v = raw(m, m.rows.get(id), key);
            List<Long> members = groups.get(v);
            if (members == null) groups.put(v, members = new ArrayList<>());
            members.add(id);
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Object, List<Long>> g : groups.entrySet()) {
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put(groupBy, classic(m, m.rows.get(g.getValue().get(0)), key));
            rec.put(formatted ? "__count" : key + "_count", (long) g.getValue().size());
            for (Object f : fields) {
                String fn = String.valueOf(f);
                String plain = fn.split(":")[0];
                Field fd = effective(m, plain);
                if (fd == null || !("float".equals(fd.type) || "integer".equals(fd.type) || "monetary".equals(fd.type))) continue;
                double total = 0;
                for (long id : g.getValue()) total += toDouble(raw(m, m.rows.get(id), plain));
                rec.put(formatted ? fn : plain, total);
            }
            rec.put(formatted ? "__extra_domain" : "__domain", formatted ? domain(key, "=", g.getKey())
                    : and(domain, domain(key, "=", g.getKey())));
            out.add(rec);
        }
        return out;
    }

    String nextByCode(String code) {
        List<Long> found = search("ir.sequence", domain("code", "=", code), 0, 1, null);
        return found.isEmpty() ? null : nextById(found.get(0));
    }

    String nextById(long id) {
        Map<String, Object> seq = row("ir.sequence", id);
        long n = toLong(seq.get("number_next"));
        seq.put("number_next", n + Math.max(1, toLong(seq.get("number_increment"))));
        String num = String.valueOf(n);
        while (num.length() < toLong(seq.get("padding"))) num = "0" + num;
        // The prefix is used literally and no suffix is added. Odoo's ir.sequence also appends a
        // suffix and fills date placeholders such as %(year)s in both the prefix and the suffix.
        return (isFalse(seq.get("prefix")) ? "" : seq.get("prefix")) + num;
    }
}
