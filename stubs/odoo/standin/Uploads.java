package odoo.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static odoo.standin.Store.isFalse;

/**
 * The Odoo server's attachment endpoints (stand-in of the Odoo server for the mERP app, not a part
 * of the app), for a logged-in session:
 * <ul>
 * <li>POST {@code /web/binary/upload_attachment}, a multipart/form-data form ({@code model},
 * {@code id}, {@code callback}, {@code csrf_token}, {@code session_id} and the {@code ufile} parts):
 * each file becomes an {@code ir.attachment} of that record (name, mimetype from the name or else the
 * content, file size, the content base64 in {@code datas}); the answer is Odoo's JSON list of
 * {@code {filename, mimetype, id, size}}, inside its script that triggers the callback when one is
 * given.</li>
 * <li>GET {@code /web/content/<id>}: the attachment's content with its mimetype, as a download.</li>
 * </ul>
 */
final class Uploads {
    private static final Gson GSON = new Gson();
    static final String UPLOAD = "/web/binary/upload_attachment";
    static final String CONTENT = "/web/content/";

    /** One part of a multipart body: its form field name, file name (null for a plain field) and bytes. */
    static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    private final Store store;
    private final Stock stock;

    Uploads(Store store, Stock stock) {
        this.store = store;
        this.stock = stock;
    }

    static boolean serves(String path) {
        return path.equals(UPLOAD) || path.startsWith(CONTENT);
    }

    /** Answers one request on these paths; without a session it redirects to the login page, as Odoo does. */
    void handle(HttpExchange ex, Long uid, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (uid == null) {
            ex.getResponseHeaders().set("Location", "/web/login?redirect=" + path);
            ex.sendResponseHeaders(303, -1);
            return;
        }
        store.uid = uid;
        if (path.equals(UPLOAD) && "POST".equals(ex.getRequestMethod())) {
            String html = upload(parts(ex.getRequestHeaders().getFirst("Content-Type"), body));
            OdooStandIn.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher m = Pattern.compile("^/web/content/(\\d+)").matcher(path);
        Map<String, Object> row = m.find() ? store.model("ir.attachment").rows.get(Long.parseLong(m.group(1))) : null;
        if (row == null || isFalse(row.get("datas"))) {
            OdooStandIn.send(ex, 404, "text/html; charset=utf-8", "<html><body><h1>404: Not Found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + row.get("name") + "\"");
        OdooStandIn.send(ex, 200, String.valueOf(row.get("mimetype")), Base64.getDecoder().decode(String.valueOf(row.get("datas"))));
    }

    private String upload(List<Part> parts) {
        Map<String, String> fields = new HashMap<>();
        for (Part p : parts) {
            if (p.filename == null) fields.put(p.name, new String(p.data, StandardCharsets.UTF_8));
        }
        List<Object> args = new ArrayList<>();
        for (Part p : parts) {
            if (p.filename == null || !"ufile".equals(p.name)) continue;
            String mimetype = URLConnection.guessContentTypeFromName(p.filename);
            try {
                if (mimetype == null) mimetype = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(p.data));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Map<String, Object> vals = new LinkedHashMap<>();
            vals.put("name", p.filename);
            vals.put("type", "binary");
            vals.put("datas", Base64.getEncoder().encodeToString(p.data));
            vals.put("mimetype", mimetype == null ? "application/octet-stream" : mimetype);
            vals.put("file_size", (long) p.data.length);
            vals.put("res_model", fields.get("model"));
            vals.put("res_id", Long.parseLong(fields.get("id")));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("filename", p.filename);
            out.put("mimetype", vals.get("mimetype"));
            out.put("id", stock.create("ir.attachment", vals, new HashMap<String, Object>()));
            out.put("size", vals.get("file_size"));
            args.add(out);
        }
        String callback = fields.get("callback");
        if (callback == null) return GSON.toJson(args);
        return "<script language=\"javascript\" type=\"text/javascript\">\n"
                + "    var win = window.top.window;\n"
                + "    win.jQuery(win).trigger(" + GSON.toJson(callback) + ", " + GSON.toJson(args) + ");\n"
                + "</script>";
    }

    /** The parts of a multipart/form-data body, split at the boundary its Content-Type names. */
    static List<Part> parts(String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) throw new IllegalArgumentException("not a multipart body: " + contentType);
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            // The part is the header block, an empty line, and the data up to the CRLF before the next delimiter.
            String block = new String(body, start, next - start, StandardCharsets.ISO_8859_1);
            int blank = block.indexOf("\r\n\r\n");
            Part part = new Part();
            for (String line : block.substring(0, blank).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    part.name = param(line, "name");
                    part.filename = param(line, "filename");
                }
            }
            int dataStart = start + blank + 4;
            part.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, next - 2));
            parts.add(part);
            at = next;
        }
        return parts;
    }

    private static String param(String header, String name) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
