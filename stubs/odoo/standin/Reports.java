/*
 * Answers the client's report, label, PrintNode and forecast calls by reading the store. A
 * report's records become blocks, which are written out as a text-only PDF or as ZPL. Installing
 * printnode_base only marks the module installed, and that state turns the direct-print routes on.
 */
package odoo.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static odoo.standin.Store.OdooError;
import static odoo.standin.Store.domain;
import static odoo.standin.Store.ids;
import static odoo.standin.Store.isFalse;
import static odoo.standin.Store.list;
import static odoo.standin.Store.map;
import static odoo.standin.Store.toDouble;
import static odoo.standin.Store.toLong;

/**
 * Stand-in for the Odoo server's reports and labels (stand-in of the Odoo server for the mERP app,
 * not a part of the app): the print toolbar of get_views / load_views built from ir.actions.report,
 * the product label wizard (product.label.layout.process) and the report routes /report/download
 * and /report/pdf|text/&lt;report&gt;/&lt;ids&gt;. A report is rendered from the records asked for: as
 * a small PDF written here (qweb-pdf) or as ZPL labels (qweb-text, the label wizard's zpl, and the ZPL
 * designer's zld.label).
 * Once printnode_base is installed (ir.module.module.button_immediate_install), its direct printing:
 * /report/check and /report/print, and the attachments wizard (printnode.attach.universal.wizard).
 * PrintNode's own service is not rebuilt: each document sent to a printer (the printer of the
 * workstation in the context, else the user's printnode_printer) is kept as a printnode.print.job.
 * The forecast report's get_report_values, computed from the quants and moves of its products.
 */
final class Reports {
    private final Store s;
    private final Stock stock;
    /** The selection values of the seed's selection fields, by model and field. */
    private final Map<String, Map<String, Object>> selections = new LinkedHashMap<>();

    Reports(Store store, Stock stock, JsonObject seed) {
        s = store;
        this.stock = stock;
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("models").entrySet()) {
            JsonObject def = e.getValue().getAsJsonObject();
            if (def.has("selection")) selections.put(e.getKey(), map(Store.toJava(def.get("selection"))));
        }
    }

    /** The model's field descriptions with their selection values, as fields_get gives them. */
    Map<String, Object> describe(String model, Map<String, Object> fields) {
        for (Map.Entry<String, Object> f : map(selections.get(model)).entrySet()) {
            if (fields.containsKey(f.getKey())) map(fields.get(f.getKey())).put("selection", f.getValue());
        }
        return fields;
    }

    /** The toolbar's print entries of a model: its reports bound to it. */
    List<Map<String, Object>> prints(String model) {
        return actions(s.search("ir.actions.report", domain("binding_model_id", "=", model), 0, 0, null));
    }

    /** Report actions as Odoo hands them to the client. */
    private List<Map<String, Object>> actions(List<Long> reports) {
        List<Map<String, Object>> out = s.read("ir.actions.report", reports, Arrays.<Object>asList("name", "report_name",
                "report_type", "report_file", "display_name"));
        for (Map<String, Object> action : out) action.put("type", "ir.actions.report");
        return out;
    }

    Object call(String model, String method, List<Object> args, Map<String, Object> kw, Map<String, Object> ctx) {
        List<Long> ids = Store.recordIds(args);
        switch (model + "/" + method) {
            case "stock.forecasted_product_template/get_report_values":
            case "report.stock.report_product_product_replenishment/get_report_values":
                // Only docs.lines is returned, whereas Odoo's get_report_values also returns
                // product, warehouse and quantity summaries.
                return one("docs", one("lines", forecast(model.startsWith("stock."), ids(kw.get("docids")))));
            case "product.label.layout/process":
                return labelAction(ids.get(0), ctx);
            case "ir.module.module/button_immediate_install":
                // Only the module's state changes and the model descriptions are rebuilt; Odoo
                // would also install its dependencies and load its data.
                s.write(model, ids, one("state", "installed"));
                s.describeModels();
                return one("type", "ir.actions.client", "tag", "reload");
            case "printnode.attach.universal.wizard/onchange":
                return one("value", attachDefaults(ctx, map(args.size() > 3 ? args.get(3) : kw.get("fields_spec"))));
            case "printnode.attach.universal.wizard/do_print": {
                Object printer = s.get(model, ids.get(0), "printer_id");
                if (isFalse(printer)) throw Store.OdooError.user("No printer is set.");
                boolean custom = Boolean.TRUE.equals(s.get(model, ids.get(0), "with_custom_qty"));
                for (long line : ids(s.get(model, ids.get(0), "attach_line_ids"))) {
                    long attachment = toLong(s.get("printnode.attach.line", line, "attachment_id"));
                    job(toLong(printer), s.displayName("ir.attachment", attachment),
                            String.valueOf(s.get("ir.attachment", attachment, "mimetype")), custom ? toLong(s.get("printnode.attach.line", line, "quantity")) : 1);
                }
                return one("type", "ir.actions.client", "tag", "display_notification",
                        "params", one("type", "success", "title", "Printing", "message", "Sent to PrintNode"));
            }
            default:
                return Stock.NONE;
        }
    }

    /** The installed modules: those of the seed and those installed since. */
    List<Object> modules(List<Object> seeded) {
        List<Object> out = new ArrayList<>(seeded);
        for (Map<String, Object> m : s.read("ir.module.module", s.search("ir.module.module", domain("state", "=", "installed"), 0, 0, null),
                Arrays.<Object>asList("name"))) {
            if (!out.contains(m.get("name"))) out.add(m.get("name"));
        }
        return out;
    }

    /** Whether printnode_base (Direct Print) is installed: its routes exist only then. */
    private boolean directPrint() {
        return s.installed("printnode_base");
    }

    /** The attachments wizard's defaults: a line for each attachment of the active record, the printer. */
    private Map<String, Object> attachDefaults(Map<String, Object> ctx, Map<String, Object> spec) {
        List<Object> lines = new ArrayList<>();
        for (long a : s.search("ir.attachment", Store.and(domain("res_model", "=", ctx.get("active_model")),
                domain("res_id", "=", ctx.get("active_id"))), 0, 0, null)) {
            lines.add(Arrays.<Object>asList(4L, s.create("printnode.attach.line", one("attachment_id", a, "quantity", 1L), null), 0L));
        }
        Long printer = printer(ctx);
        Map<String, Object> value = one("attach_line_ids", lines);
        if (printer == null) value.put("printer_id", false);
        else if (map(spec.get("printer_id")).containsKey("fields")) value.put("printer_id", one("id", printer, "display_name", s.displayName("printnode.printer", printer)));
        else value.put("printer_id", Arrays.<Object>asList(printer, s.displayName("printnode.printer", printer)));
        return value;
    }

    /** The PrintNode printer of a request: its workstation's, else the user's; null when none. */
    private Long printer(Map<String, Object> ctx) {
        Object workstation = ctx.get("printnode_workstation_id");
        Object printer = isFalse(workstation) ? s.row("res.users", s.uid).get("printnode_printer") : s.get("printnode.workstation", toLong(workstation), "printer_id");
        return isFalse(printer) ? null : toLong(printer);
    }

    /** Sends a document to a PrintNode printer: the job is kept. */
    private void job(long printer, String title, String contentType, long copies) {
        // The job is only recorded, and no document is sent to any printer.
        s.create("printnode.print.job", one("printer_id", printer, "title", title, "content_type", contentType, "copies", copies), null);
    }

    /** product.label.layout.process: the label report of the chosen format for the wizard's products. */
    private Map<String, Object> labelAction(long wizard, Map<String, Object> ctx) {
        String format = String.valueOf(s.get("product.label.layout", wizard, "print_format"));
        long quantity = toLong(s.get("product.label.layout", wizard, "custom_quantity"));
        if (quantity <= 0) throw Store.OdooError.user("You need to set a positive quantity.");
        String reportName;
        if (format.equals("dymo")) {
            reportName = "product.report_producttemplatelabel_dymo";
        } else if (format.startsWith("zpl") || format.equals("zld_label")) {
            reportName = "stock.label_product_product_view";
        } else if (format.contains("x")) {
            String[] grid = format.split("x");
            reportName = "product.report_producttemplatelabel" + grid[0] + "x" + grid[1] + (format.contains("xprice") ? "" : "noprice");
        } else {
            reportName = "";
        }
        List<Long> found = s.search("ir.actions.report", domain("report_name", "=", reportName), 0, 1, null);
        if (found.isEmpty()) throw Store.OdooError.user("Unable to find report template for " + format + " format");
        List<Long> products = ids(s.get("product.label.layout", wizard, "product_tmpl_ids"));
        String activeModel = "product.template";
        if (products.isEmpty()) {
            products = ids(s.get("product.label.layout", wizard, "product_ids"));
            activeModel = "product.product";
        }
        if (products.isEmpty()) {
            throw Store.OdooError.user("No product to print, if the product is archived please unarchive it before printing its label.");
        }
        Map<String, Object> byProduct = new LinkedHashMap<>();
        for (long p : products) byProduct.put(String.valueOf(p), quantity);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("active_model", activeModel);
        data.put("quantity_by_product", byProduct);
        data.put("layout_wizard", wizard);
        data.put("price_included", format.contains("price"));
        if (format.equals("zld_label")) data.put("zld_label_id", s.get("product.label.layout", wizard, "zld_label_id"));
        Map<String, Object> action = actions(found).get(0);
        action.keySet().removeAll(Arrays.asList("id", "display_name"));
        action.put("data", data);
        action.put("context", ctx);
        action.put("close_on_report_download", true);
        return action;
    }

    // ---- routes ---------------------------------------------------------------------------------

    /**
     * Serves GET /report/pdf|text/&lt;report&gt;[/&lt;ids&gt;] and POST /report/download (and, with
     * printnode_base, /report/check and /report/print) with the report's URL in the form's data;
     * false for any other path. All need a logged-in user.
     */
    boolean serve(HttpExchange ex, String path, String body, Map<String, String> query, Long uid) throws IOException {
        boolean posted = "POST".equals(ex.getRequestMethod()) && (path.equals("/report/download")
                || ((path.equals("/report/check") || path.equals("/report/print")) && directPrint()));
        if (!posted && !path.matches("/report/(pdf|text)/.+")) return false;
        if (uid == null) {
            OdooStandIn.send(ex, 403, "text/plain", "Session expired".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        s.uid = uid;
        Map<String, String> form = OdooStandIn.form(body);
        Map<String, Object> ctx = form.containsKey("context") ? map(Store.toJava(JsonParser.parseString(form.get("context"))))
                : new LinkedHashMap<String, Object>();
        if (path.equals("/report/check")) {
            OdooStandIn.send(ex, 200, "text/html", String.valueOf(printer(ctx) != null).getBytes(StandardCharsets.UTF_8));
            return true;
        }
        String url = posted ? String.valueOf(list(Store.toJava(JsonParser.parseString(form.get("data")))).get(0)) : path;
        Map<String, String> params = posted && url.contains("?") ? OdooStandIn.form(url.substring(url.indexOf('?') + 1)) : query;
        String[] parts = url.split("\\?")[0].split("/");
        boolean pdf = parts[2].equals("pdf");
        Map<String, Object> report = reportNamed(parts[3]);
        List<Long> docIds = new ArrayList<>();
        if (parts.length > 4) {
            for (String id : parts[4].split(",")) docIds.add(Long.parseLong(id));
        }
        Map<String, Object> options = params.containsKey("options") ? map(Store.toJava(JsonParser.parseString(params.get("options"))))
                : new LinkedHashMap<String, Object>();
        // The blocks come from the fields read in render, not from the report's QWeb template as
        // in Odoo, so every report of a model prints the same content.
        List<Block> blocks = render(String.valueOf(report.get("model")), docIds, options);
        String title = String.valueOf(report.get("name"));
        if (docIds.size() == 1) title += " - " + s.displayName(String.valueOf(report.get("model")), docIds.get(0));
        byte[] content;
        // This PDF holds only lines of Helvetica text, whereas Odoo renders the report's HTML.
        if (pdf) {
            List<String> lines = new ArrayList<>();
            lines.add(String.valueOf(report.get("name")));
            for (Block b : blocks) {
                lines.add("");
                lines.add(b.heading);
                if (b.barcode != null && !b.barcode.equals(b.heading)) lines.add(b.barcode);
                lines.addAll(b.lines);
            }
            content = pdf(title, lines);
        } else {
            // The ZPL is built by zpl() from the blocks, not from the label's QWeb text template.
            content = zpl(blocks).getBytes(StandardCharsets.UTF_8);
        }
        if (path.equals("/report/print")) {
            Long printer = printer(ctx);
            // Without a printer no job is kept, and the answer reports failure instead.
            if (printer != null) job(printer, title, pdf ? "application/pdf" : "text/plain", 1);
            Map<String, Object> answer = one("title", title, "success", printer != null, "notify", true,
                    "message", printer != null ? "Sent to PrintNode" : "No printer found");
            OdooStandIn.send(ex, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (posted) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''"
                    + URLEncoder.encode(title + (pdf ? ".pdf" : ".txt"), "UTF-8").replace("+", "%20"));
        }
        OdooStandIn.send(ex, 200, pdf ? "application/pdf" : "text/plain", content);
        return true;
    }

    private Map<String, Object> reportNamed(String name) {
        List<Long> found = s.search("ir.actions.report", domain("report_name", "=", name), 0, 1, null);
        if (found.isEmpty()) throw new OdooError("builtins.ValueError", "The report " + name + " does not exist");
        return s.read("ir.actions.report", found, Arrays.<Object>asList("name", "model")).get(0);
    }

    // ---- rendering ------------------------------------------------------------------------------

    /** One label, or one record's part of a report: a heading, its barcode if any, lines of text. */
    private static final class Block {
        final String heading;
        final String barcode;
        final List<String> lines = new ArrayList<>();

        Block(String heading, Object barcode) {
            this.heading = heading;
            this.barcode = isFalse(barcode) ? null : String.valueOf(barcode);
        }
    }

    /** The records of a report: its ids, or the label wizard's products each as many times as asked. */
    private List<Block> render(String model, List<Long> docIds, Map<String, Object> data) {
        List<Block> out = new ArrayList<>();
        if (data.containsKey("quantity_by_product")) {
            String products = String.valueOf(data.get("active_model"));
            for (Map.Entry<String, Object> e : map(data.get("quantity_by_product")).entrySet()) {
                long p = Long.parseLong(e.getKey());
                for (long n = 0; n < toLong(e.getValue()); n++) {
                    Block b = new Block(s.displayName(products, p), s.get(products, p, "barcode"));
                    if (Boolean.TRUE.equals(data.get("price_included"))) b.lines.add(price(toDouble(s.get(products, p, "list_price"))));
                    if (!isFalse(data.get("zld_label_id"))) b.lines.add(s.displayName("zld.label", toLong(data.get("zld_label_id"))));
                    out.add(b);
                }
            }
            return out;
        }
        for (long id : docIds) {
            switch (model) {
                case "stock.picking":
                    out.add(picking(id));
                    break;
                case "stock.picking.batch":
                    out.add(new Block(s.displayName(model, id), s.get(model, id, "name")));
                    for (long p : ids(s.get(model, id, "picking_ids"))) out.add(picking(p));
                    break;
                case "stock.location":
                    out.add(new Block(s.displayName(model, id), s.get(model, id, "barcode")));
                    break;
                case "stock.lot": {
                    Block b = new Block(s.displayName(model, id), s.get(model, id, "name"));
                    b.lines.add(s.displayName("product.product", toLong(s.get(model, id, "product_id"))));
                    out.add(b);
                    break;
                }
                case "stock.quant.package": {
                    Block b = new Block(s.displayName(model, id), s.get(model, id, "name"));
                    for (long q : s.search("stock.quant", domain("package_id", "=", id), 0, 0, null)) {
                        b.lines.add(s.displayName("product.product", toLong(s.get("stock.quant", q, "product_id"))) + "   "
                                + toDouble(s.get("stock.quant", q, "quantity")));
                    }
                    out.add(b);
                    break;
                }
                default:
                    out.add(new Block(s.displayName(model, id), null));
            }
        }
        return out;
    }

    /** A transfer: its partner, locations and moves with their quantities (done, or else demanded). */
    private Block picking(long id) {
        Block b = new Block(s.displayName("stock.picking", id), s.get("stock.picking", id, "name"));
        if (!isFalse(s.get("stock.picking", id, "partner_id"))) b.lines.add(s.displayName("res.partner", toLong(s.get("stock.picking", id, "partner_id"))));
        b.lines.add(s.displayName("stock.location", toLong(s.get("stock.picking", id, "location_id"))) + " -> "
                + s.displayName("stock.location", toLong(s.get("stock.picking", id, "location_dest_id"))));
        for (long m : s.search("stock.move", domain("picking_id", "=", id), 0, 0, null)) {
            double qty = toDouble(s.get("stock.move", m, "done".equals(s.get("stock.move", m, "state")) ? "quantity" : "product_uom_qty"));
            b.lines.add(s.displayName("product.product", toLong(s.get("stock.move", m, "product_id"))) + "   " + qty + " "
                    + s.displayName("uom.uom", toLong(s.get("stock.move", m, "product_uom"))));
        }
        return b;
    }

    /** A price in the company's currency (the first one), e.g. "$ 70.00". */
    private String price(double amount) {
        Map<String, Object> currency = s.read("res.currency", s.search("res.currency", new ArrayList<>(), 0, 1, null),
                Arrays.<Object>asList("symbol", "position")).get(0);
        String value = String.format(java.util.Locale.ROOT, "%.2f", amount);
        return "after".equals(currency.get("position")) ? value + " " + currency.get("symbol") : currency.get("symbol") + " " + value;
    }

    /** ZPL II: one label (^XA … ^XZ) a block, its heading, a Code 128 barcode and its lines. */
    private static String zpl(List<Block> blocks) {
        StringBuilder z = new StringBuilder();
        for (Block b : blocks) {
            z.append("^XA^CI28\n^FO40,30^A0N,40,30^FD").append(field(b.heading)).append("^FS\n");
            int y = 90;
            if (b.barcode != null) {
                z.append("^FO40,").append(y).append("^BY2^BCN,80,Y,N,N^FD").append(field(b.barcode)).append("^FS\n");
                y += 130;
            }
            for (String line : b.lines) {
                z.append("^FO40,").append(y).append("^A0N,30,24^FD").append(field(line)).append("^FS\n");
                y += 40;
            }
            z.append("^XZ\n");
        }
        return z.toString();
    }

    private static String field(String text) {
        return text.replace('^', ' ').replace('~', ' ');
    }

    /** A PDF 1.4 file of the lines, 50 to an A4 page, in Helvetica (WinAnsi), uncompressed. */
    static byte[] pdf(String title, List<String> lines) {
        int pages = Math.max(1, (lines.size() + 49) / 50);
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(5 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Title " + string(title) + " /Producer (Odoo stand-in) >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder text = new StringBuilder("BT /F1 11 Tf 14 TL 50 800 Td");
            for (String line : lines.subList(p * 50, Math.min(lines.size(), p * 50 + 50))) text.append('\n').append(string(line)).append(" Tj T*");
            text.append("\nET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (6 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        latin1(out, "%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            latin1(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        latin1(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R /Info 4 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    /** A PDF string literal; characters outside Latin-1 become '?'. */
    private static String string(String text) {
        StringBuilder out = new StringBuilder("(");
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') out.append('\\');
            out.append(c < 32 || c > 255 ? '?' : c);
        }
        return out.append(')').toString();
    }

    private static void latin1(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * The forecast's lines for products (Odoo 17: product templates, by their variants): the free stock on hand; a
     * move leaving the warehouse for what it has reserved (its reservation: its document at 17, true before) and for
     * what it still lacks; a move coming in for its demand. Each names its picking or manufacturing order.
     */
    private List<Object> forecast(boolean templates, List<Long> docIds) {
        List<Long> products = new ArrayList<>();
        for (long id : docIds) products.addAll(templates ? ids(s.get("product.template", id, "product_variant_ids")) : Arrays.asList(id));
        List<Object> lines = new ArrayList<>();
        if (products.isEmpty()) return lines;
        Object uom = s.get("product.product", products.get(0), "uom_id");
        Map<String, Object> uomId = one("id", uom, "name", s.displayName("uom.uom", toLong(uom)));
        double free = 0;
        for (long q : s.search("stock.quant", Store.and(domain("product_id", "in", products),
                domain("location_id.usage", "in", Arrays.asList("internal", "transit"))), 0, 0, null)) {
            free += toDouble(s.get("stock.quant", q, "available_quantity"));
        }
        // The first line is the free stock on hand, summed over internal and transit locations.
        lines.add(one("document_in", false, "document_out", false, "move_in", false, "move_out", false, "uom_id", uomId,
                "quantity", free, "reservation", false));
        for (long mv : s.search("stock.move", Store.and(domain("product_id", "in", products),
                domain("state", "in", Arrays.asList("confirmed", "waiting", "partially_available", "assigned"))), 0, 0, null)) {
            boolean from = stock.internal(s.get("stock.move", mv, "location_id"));
            if (from == stock.internal(s.get("stock.move", mv, "location_dest_id"))) continue;
            Object picking = s.get("stock.move", mv, "picking_id");
            Object mo = s.get("stock.move", mv, from ? "raw_material_production_id" : "production_id");
            Object doc = !isFalse(picking) ? document("stock.picking", picking) : !isFalse(mo) ? document("mrp.production", mo) : false;
            Map<String, Object> move = one("id", mv, "picking_id", isFalse(picking) ? false : one("id", picking, "name", s.get("stock.picking", toLong(picking), "name")));
            double demand = toDouble(s.get("stock.move", mv, "product_uom_qty"));
            double reserved = from ? toDouble(s.get("stock.move", mv, "quantity")) : 0;
            if (reserved > Stock.EPSILON) {
                lines.add(one("document_in", false, "document_out", doc, "move_in", false, "move_out", move, "uom_id", uomId,
                        "quantity", reserved, "reservation", templates ? doc : true));
            }
            if (demand - reserved > Stock.EPSILON) {
                lines.add(one("document_in", from ? false : doc, "document_out", from ? doc : false, "move_in", from ? false : move,
                        "move_out", from ? move : false, "uom_id", uomId, "quantity", demand - reserved, "reservation", false));
            }
        }
        return lines;
    }

    private Map<String, Object> document(String model, Object id) {
        return one("_name", model, "id", toLong(id), "name", s.displayName(model, toLong(id)));
    }

    /** A map of the keys and values given in turn. */
    private static Map<String, Object> one(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
