/*
 * Serves requests one at a time. route sends uploads and reports to their handlers, answers the
 * GET pages and the login form posts itself, and wraps every other call in a JSON-RPC reply or
 * error envelope. A login puts its session id in sessions, or in pendingTotp until the two-factor
 * code arrives, and each data call sets store.uid from that session before it runs. callKw asks
 * Stock, WorkOrders, Reports and Inventories in that order; Stock.NONE means a handler left the
 * call alone. Methods that none of them answer fall to the generic ORM methods on Store.
 */
package odoo.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static odoo.standin.Store.OdooError;
import static odoo.standin.Store.domain;
import static odoo.standin.Store.ids;
import static odoo.standin.Store.isFalse;
import static odoo.standin.Store.list;
import static odoo.standin.Store.map;
import static odoo.standin.Store.toLong;

/**
 * Stand-in for the Odoo ERP server that the mERP app connects to (not a part of the app; Odoo
 * itself cannot run here). A small HTTP server on a loopback port answers the app's requests from
 * an in-memory store seeded from stubs/odoo/seed.json: the /web/session and /web/webclient
 * endpoints, the /web and /web/login pages, and the JSON-RPC /web/dataset calls, computing each
 * answer from the request. One database, Odoo 17 by default. A user with a TOTP secret logs in in
 * two steps (auth_totp's /web/login/totp); /web/login offers Google sign-in (auth_oauth), whose
 * service is not rebuilt: a plain stand-in for it, /google/o/oauth2/auth, signs the seeded Google
 * account in at once and sends back an access token that /auth_oauth/signin accepts.
 *
 * <p>From the command line: {@code java odoo.standin.OdooStandIn [port] [seed file] [version]};
 * from a test: {@code new OdooStandIn().start(0)} gives the port, {@code stop()} ends it.
 */
public final class OdooStandIn {
    /** The seed file, relative to the project root. */
    public static final String SEED = "stubs/odoo/seed.json";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<String> READS = Arrays.asList("search_read", "web_search_read", "search", "search_count",
            "read", "message_format", "web_read", "name_search", "name_get", "read_group", "formatted_read_group");

    private final JsonObject seed;
    private final Store store;
    private final Stock stock;
    private final WorkOrders workOrders;
    private final Reports reports;
    private final Uploads uploads;
    private final Inventories inventories;
    private final Map<String, Long> sessions = new HashMap<>();
    /** Half-open sessions, waiting for their user's two-factor code. */
    private final Map<String, Long> pendingTotp = new HashMap<>();
    /** The Google stand-in's access tokens, each with the Google account it was issued for. */
    private final Map<String, String> googleTokens = new HashMap<>();
    private String version = "17.0";
    private HttpServer server;

    public OdooStandIn() throws IOException {
        this(Paths.get(SEED));
    }

    public OdooStandIn(Path seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        store = new Store(seed);
        stock = new Stock(store);
        workOrders = new WorkOrders(store, stock);
        reports = new Reports(store, stock, seed);
        uploads = new Uploads(store, stock);
        inventories = new Inventories(store, stock);
    }

    /** Serves on 127.0.0.1 at the port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every record of the model as read() gives it, all fields: what a test checks the app wrote. */
    public List<Map<String, Object>> records(String model) {
        return store.read(model, store.search(model, new ArrayList<>(), 0, 0, null), null);
    }

    /** The version the server reports, e.g. "17.0", "16.0" or "saas~18.3". */
    public void setVersion(String serie) {
        version = serie;
    }

    public static void main(String[] args) throws IOException {
        OdooStandIn odoo = new OdooStandIn(Paths.get(args.length > 1 ? args[1] : SEED));
        if (args.length > 2) odoo.setVersion(args[2]);
        int port = odoo.start(args.length > 0 ? Integer.parseInt(args[0]) : 8069);
        System.out.println("Odoo stand-in on http://127.0.0.1:" + port + " (database " + odoo.db() + ", Odoo " + odoo.version + ")");
    }

    private String db() {
        return seed.get("db").getAsString();
    }

    private int major() {
        Matcher m = Pattern.compile("(\\d+)").matcher(version);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            // handle is synchronized, so requests are answered one after another, where Odoo
            // serves them concurrently.
            route(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // An exception escaping the JSON-RPC handling below gives a plain-text 500 with the
            // exception's text, not Odoo's HTML error page.
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (Uploads.serves(path)) {
            uploads.handle(ex, sessions.get(cookie(ex, "session_id")), readAll(ex.getRequestBody()));
            return;
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String sid = cookie(ex, "session_id");
        Long uid = sid == null ? null : sessions.get(sid);
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/report/") && reports.serve(ex, path, body, query, uid)) return;
        if ("GET".equals(ex.getRequestMethod())) {
            if (path.equals("/") || path.equals("/odoo")) {
                redirect(ex, "/web");
            } else if (path.equals("/web")) {
                if (uid == null) redirect(ex, "/web/login");
                else send(ex, 200, "text/html; charset=utf-8", webPage(sid, uid));
            } else if (path.equals("/web/login")) {
                send(ex, 200, "text/html; charset=utf-8", loginPage(ex, null));
            } else if (path.equals("/web/login/totp")) {
                if (!pendingTotp.containsKey(sid)) redirect(ex, "/web/login");
                else send(ex, 200, "text/html; charset=utf-8", totpPage(null));
            } else if (path.equals("/google/o/oauth2/auth")) {
                googleAuthorize(ex, query);
            } else if (path.equals("/auth_oauth/signin")) {
                oauthSignin(ex, query.get("access_token"));
            } else if (path.startsWith("/web/webclient/translations")) {
                send(ex, 200, "application/json", GSON.toJson(translations(query.get("lang"))));
            } else {
                send(ex, 404, "text/html; charset=utf-8", "<html><body><h1>404: Not Found</h1></body></html>");
            }
            return;
        }
        if (path.equals("/web/login")) {
            // The form's csrf_token is not checked here, unlike Odoo, which rejects a POST to
            // /web/login without a valid token.
            webLogin(ex, form(body));
            return;
        }
        if (path.equals("/web/login/totp")) {
            // As with /web/login, the posted csrf_token is not checked, unlike Odoo.
            totpLogin(ex, sid, form(body).get("totp_token"));
            return;
        }
        Map<String, Object> request = map(Store.toJava(JsonParser.parseString(body.isEmpty() ? "{}" : body)));
        Map<String, Object> params = map(request.get("params"));
        Object id = request.get("id");
        try {
            Object result;
            if (path.equals("/web/webclient/version_info")) {
                result = versionInfo();
            } else if (path.equals("/web/database/list") || path.equals("/web/database/get_list")) {
                result = Arrays.asList(db());
            } else if (path.equals("/web/session/authenticate")) {
                result = authenticate(ex, params);
            } else if (path.startsWith("/web/webclient/translations")) {
                result = translations((String) params.get("lang"));
            } else if (uid == null) {
                throw new OdooError("odoo.http.SessionExpiredException", "Session expired");
            } else if (path.equals("/web/session/get_session_info")) {
                result = sessionInfo(sid, uid);
            } else if (path.equals("/web/session/destroy")) {
                sessions.remove(sid);
                result = null;
            } else if (path.equals("/web/session/modules")) {
                result = reports.modules(list(Store.toJava(seed.get("modules"))));
            } else if (path.equals("/web/dataset/search_read")) {
                store.uid = uid;
                result = searchRead(params);
            } else if (path.startsWith("/web/dataset/call_kw") || path.startsWith("/web/dataset/call_button")) {
                store.uid = uid;
                result = callKw(params);
                if (path.startsWith("/web/dataset/call_button") && !(result instanceof Map && map(result).containsKey("type"))) {
                    result = false;
                }
            } else {
                send(ex, 404, "text/html; charset=utf-8", "<html><body><h1>404: Not Found</h1></body></html>");
                return;
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("jsonrpc", "2.0");
            reply.put("id", id);
            reply.put("result", result);
            send(ex, 200, "application/json", GSON.toJson(reply));
        } catch (RuntimeException e) {
            send(ex, 200, "application/json", GSON.toJson(error(id, e)));
        }
    }

    private static Map<String, Object> error(Object id, RuntimeException e) {
        boolean expired = e instanceof OdooError && ((OdooError) e).name.equals("odoo.http.SessionExpiredException");
        String name = e instanceof OdooError ? ((OdooError) e).name : "builtins." + e.getClass().getSimpleName();
        StringWriter trace = new StringWriter();
        if (e instanceof OdooError) {
            trace.append("Traceback (most recent call last):\n").append(name).append(": ").append(e.getMessage());
        } else {
            e.printStackTrace();
            e.printStackTrace(new PrintWriter(trace));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", name);
        data.put("debug", trace.toString());
        data.put("message", e.getMessage());
        data.put("arguments", Arrays.asList(e.getMessage()));
        data.put("context", new LinkedHashMap<>());
        Map<String, Object> err = new LinkedHashMap<>();
        err.put("code", expired ? 100 : 200);
        err.put("message", expired ? "Odoo Session Expired" : "Odoo Server Error");
        err.put("data", data);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("jsonrpc", "2.0");
        reply.put("id", id);
        reply.put("error", err);
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void redirect(HttpExchange ex, String path) throws IOException {
        ex.getResponseHeaders().set("Location", (path.startsWith("/") ? root(ex) : "") + path);
        ex.sendResponseHeaders(303, -1);
    }

    /** This server's address as the request names it, e.g. http://127.0.0.1:8069. */
    private static String root(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? "" : "http://" + host;
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        String found = null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) found = kv[1];
            }
        }
        return found;
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> out = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                out.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return out;
    }

    private static String token() {
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < 20; i++) t.append(String.format("%02x", RANDOM.nextInt(256)));
        return t.toString();
    }

    // ---- sessions and pages ---------------------------------------------------------------------

    private Map<String, Object> versionInfo() {
        Matcher m = Pattern.compile("^(.*?)(\\d+)\\.(\\d+)").matcher(version);
        Object majorPart = major();
        long minor = 0;
        if (m.find()) {
            majorPart = m.group(1).isEmpty() ? (Object) Long.parseLong(m.group(2)) : m.group(1) + m.group(2);
            minor = Long.parseLong(m.group(3));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("server_version", version);
        info.put("server_version_info", Arrays.asList(majorPart, minor, 0L, "final", 0L, ""));
        info.put("server_serie", version);
        info.put("protocol_version", 1L);
        return info;
    }

    /** The user with this login and password, or null. */
    private Long check(String dbName, String login, String password) {
        if (!db().equals(dbName)) return null;
        List<Long> found = store.search("res.users", domain("login", "=", login), 0, 1, null);
        if (found.isEmpty()) return null;
        Object stored = store.row("res.users", found.get(0)).get("password");
        // The password is compared with the stored value as plain text, where Odoo checks it
        // against a stored hash.
        return stored != null && stored.equals(password) ? found.get(0) : null;
    }

    private Map<String, Object> authenticate(HttpExchange ex, Map<String, Object> params) {
        Long uid = check(String.valueOf(params.get("db")), String.valueOf(params.get("login")), String.valueOf(params.get("password")));
        if (uid == null) throw new OdooError("odoo.exceptions.AccessDenied", "Access Denied");
        String sid = token();
        newSession(ex, sid, uid);
        // A session waiting for the second factor: Odoo answers the mobile apps with no uid.
        return sessions.containsKey(sid) ? sessionInfo(sid, uid) : Collections.<String, Object>singletonMap("uid", null);
    }

    /** A new session of the user, half-open while the user's two-factor code is due. */
    private void newSession(HttpExchange ex, String sid, long uid) {
        (isFalse(store.row("res.users", uid).get("totp_secret")) ? sessions : pendingTotp).put(sid, uid);
        ex.getResponseHeaders().add("Set-Cookie", "session_id=" + sid + "; Path=/; HttpOnly");
    }

    /** POST /web/login/totp: the right code completes the half-open session (the /web page), a wrong one gives the form again. */
    private void totpLogin(HttpExchange ex, String sid, String code) throws IOException {
        Long uid = pendingTotp.get(sid);
        if (uid == null) {
            redirect(ex, "/web/login");
        } else if (!totpMatches(String.valueOf(store.row("res.users", uid).get("totp_secret")), code)) {
            send(ex, 200, "text/html; charset=utf-8", totpPage("Verification failed, please double-check the 6-digit code"));
        } else {
            sessions.put(sid, pendingTotp.remove(sid));
            send(ex, 200, "text/html; charset=utf-8", webPage(sid, uid));
        }
    }

    /** Whether the code is the RFC 6238 code of the base32 secret at this 30-second step (or the one either side, as Odoo allows). */
    private static boolean totpMatches(String secret, String code) {
        long step = System.currentTimeMillis() / 30_000;
        for (long t = step - 1; t <= step + 1; t++) {
            if (totp(secret, t).equals(code)) return true;
        }
        return false;
    }

    /** The 6-digit HOTP (RFC 4226) code of the base32 secret at the counter: a TOTP code at that 30-second step. */
    public static String totp(String secret, long counter) {
        byte[] key = new byte[secret.length() * 5 / 8];
        int bits = 0;
        int buffer = 0;
        int n = 0;
        for (char c : secret.toCharArray()) {
            buffer = buffer << 5 | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            bits += 5;
            if (bits >= 8) key[n++] = (byte) (buffer >> (bits -= 8));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            return String.format("%06d", (ByteBuffer.wrap(hash, hash[19] & 0xf, 4).getInt() & 0x7fffffff) % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The Google sign-in stand-in (Google's service is not rebuilt): the seeded Google account signs in at
     * once, and the browser goes back to redirect_uri with an access token for it, as Google's token flow does.
     */
    private void googleAuthorize(HttpExchange ex, Map<String, String> query) throws IOException {
        List<Long> found = store.search("res.users", domain("oauth_uid", "!=", false), 0, 1, null);
        String token = token();
        googleTokens.put(token, String.valueOf(store.row("res.users", found.get(0)).get("oauth_uid")));
        redirect(ex, query.get("redirect_uri") + "#access_token=" + token + "&token_type=Bearer&expires_in=3600"
                + "&scope=" + URLEncoder.encode(query.get("scope"), StandardCharsets.UTF_8) + "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8));
    }

    /**
     * GET /auth_oauth/signin: the user of the Google account that the token was issued for is logged in
     * (the /web page, or the two-factor form); a token the Google stand-in never issued is refused.
     */
    private void oauthSignin(HttpExchange ex, String accessToken) throws IOException {
        String account = accessToken == null ? null : googleTokens.get(accessToken);
        List<Long> found = account == null ? new ArrayList<Long>() : store.search("res.users", domain("oauth_uid", "=", account), 0, 1, null);
        if (found.isEmpty()) {
            redirect(ex, "/web/login?oauth_error=3");
            return;
        }
        String sid = token();
        newSession(ex, sid, found.get(0));
        send(ex, 200, "text/html; charset=utf-8", sessions.containsKey(sid) ? webPage(sid, found.get(0)) : totpPage(null));
    }

    private void webLogin(HttpExchange ex, Map<String, String> form) throws IOException {
        Long uid = check(form.containsKey("db") && !form.get("db").isEmpty() ? form.get("db") : db(), form.get("login"), form.get("password"));
        if (uid == null) {
            send(ex, 200, "text/html; charset=utf-8", loginPage(ex, "Wrong login/password"));
        } else {
            String sid = token();
            newSession(ex, sid, uid);
            redirect(ex, sessions.containsKey(sid) ? "/web" : "/web/login/totp");
        }
    }

    private Map<String, Object> sessionInfo(String sid, long uid) {
        Map<String, Object> user = store.row("res.users", uid);
        store.uid = uid;
        boolean admin = Boolean.TRUE.equals(stock.call("res.users", "has_group", Arrays.<Object>asList("base.group_system"),
                new HashMap<String, Object>(), new HashMap<String, Object>()));
        long company = toLong(user.get("company_id"));
        List<Long> companies = ids(user.get("company_ids"));
        if (companies.isEmpty()) companies.add(company);
        Map<String, Object> context = new LinkedHashMap<>();
        context.put("lang", isFalse(user.get("lang")) ? "en_US" : user.get("lang"));
        context.put("tz", isFalse(user.get("tz")) ? "UTC" : user.get("tz"));
        context.put("uid", uid);
        Object current;
        Object allowed;
        if (major() >= 15) {
            Map<String, Object> byId = new LinkedHashMap<>();
            for (long c : companies) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", c);
                entry.put("name", store.displayName("res.company", c));
                byId.put(String.valueOf(c), entry);
            }
            current = company;
            allowed = byId;
        } else {
            List<Object> pairs = new ArrayList<>();
            for (long c : companies) pairs.add(Arrays.<Object>asList(c, store.displayName("res.company", c)));
            current = Arrays.<Object>asList(company, store.displayName("res.company", company));
            allowed = pairs;
        }
        Map<String, Object> userCompanies = new LinkedHashMap<>();
        userCompanies.put("current_company", current);
        userCompanies.put("allowed_companies", allowed);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("is_system", admin);
        // is_admin is taken from base.group_system just like is_system, whereas Odoo's is_admin
        // follows the settings administrator group (base.group_erp_manager).
        info.put("is_admin", admin);
        info.put("user_context", context);
        info.put("db", db());
        info.put("server_version", version);
        info.put("server_version_info", versionInfo().get("server_version_info"));
        info.put("name", user.get("name"));
        info.put("username", user.get("login"));
        info.put("partner_display_name", user.get("name"));
        info.put("company_id", company);
        info.put("partner_id", isFalse(user.get("partner_id")) ? false : user.get("partner_id"));
        info.put("session_id", sid);
        info.put("user_companies", userCompanies);
        return info;
    }

    private String webPage(String sid, long uid) {
        // The page carries only the csrf token and the session info script and has an empty body,
        // none of Odoo's web client assets.
        String marker = major() >= 15 ? "odoo.__session_info__ = " : "odoo.session_info = ";
        return "<!DOCTYPE html>\n<html><head><title>Odoo</title>\n<script type=\"text/javascript\">\n"
                + "var odoo = {csrf_token: \"" + token() + "\", debug: \"\"};\n"
                + marker + GSON.toJson(sessionInfo(sid, uid)) + ";\n"
                + "</script></head><body class=\"o_web_client\"></body></html>";
    }

    /** The login form, and the Google sign-in stand-in as the one OAuth provider, coming back to /auth_oauth/signin. */
    private String loginPage(HttpExchange ex, String error) {
        String state = GSON.toJson(Collections.singletonMap("d", db()));
        return "<!DOCTYPE html>\n<html><head><title>Login | Odoo</title></head><body>\n"
                + "<form class=\"oe_login_form\" role=\"form\" action=\"/web/login\" method=\"post\">\n"
                + "<input type=\"hidden\" name=\"csrf_token\" value=\"" + token() + "\"/>\n"
                + "<input type=\"text\" name=\"login\" id=\"login\" required=\"required\"/>\n"
                + "<input type=\"password\" name=\"password\" id=\"password\" required=\"required\"/>\n"
                + (error == null ? "" : "<p class=\"alert alert-danger\" role=\"alert\">" + error + "</p>\n")
                + "<button type=\"submit\">Log in</button>\n</form>\n"
                + "<div class=\"o_auth_oauth_providers\"><a href=\"" + root(ex) + "/google/o/oauth2/auth?response_type=token&amp;client_id=merp"
                + "&amp;redirect_uri=" + URLEncoder.encode(root(ex) + "/auth_oauth/signin", StandardCharsets.UTF_8) + "&amp;scope=openid+email"
                + "&amp;state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)
                + "\">Log in with Google</a></div></body></html>";
    }

    /** auth_totp's form for the code of a half-open session. */
    private String totpPage(String error) {
        return "<!DOCTYPE html>\n<html><head><title>Two-factor Authentication | Odoo</title></head><body>\n"
                + "<form method=\"post\" action=\"/web/login/totp\">\n"
                + "<input type=\"hidden\" name=\"csrf_token\" value=\"" + token() + "\"/>\n"
                + "<label for=\"totp_token\">Authentication Code (6 digits)</label>\n"
                + "<input type=\"text\" name=\"totp_token\" id=\"totp_token\" required=\"required\"/>\n"
                + (error == null ? "" : "<p class=\"alert alert-danger\" role=\"alert\">" + error + "</p>\n")
                + "<button type=\"submit\">Log in</button>\n</form></body></html>";
    }

    /** The language parameters of res.lang; the stand-in has no translated terms. */
    private Map<String, Object> translations(String lang) {
        String code = lang == null || lang.isEmpty() ? "en_US" : lang;
        List<Long> found = store.search("res.lang", domain("code", "=", code), 0, 1, null);
        Map<String, Object> params = found.isEmpty() ? new LinkedHashMap<String, Object>()
                : store.read("res.lang", found, list(null)).get(0);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("lang", code);
        out.put("lang_parameters", params);
        out.put("modules", new LinkedHashMap<>());
        out.put("multi_lang", false);
        out.put("hash", Integer.toHexString(params.hashCode()));
        return out;
    }

    // ---- records ------------------------------------------------------------------------------

    private static Object arg(List<Object> args, Map<String, Object> kw, int index, String... names) {
        for (String n : names) {
            if (kw.containsKey(n)) return kw.get(n);
        }
        return args.size() > index ? args.get(index) : null;
    }

    private static int number(Object v, int otherwise) {
        return v instanceof Number ? ((Number) v).intValue() : otherwise;
    }

    private Map<String, Object> searchRead(Map<String, Object> p) {
        String model = String.valueOf(p.get("model"));
        store.checkRead(model);
        Inventories.check(model, major());
        List<Object> domain = list(p.get("domain"));
        List<Long> all = store.search(model, domain, 0, 0, (String) p.get("sort"));
        List<Long> page = store.search(model, domain, number(p.get("offset"), 0), number(p.get("limit"), 0), (String) p.get("sort"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("length", (long) all.size());
        out.put("records", store.read(model, page, list(p.get("fields"))));
        return out;
    }

    private Object callKw(Map<String, Object> p) {
        String model = String.valueOf(p.get("model"));
        String method = String.valueOf(p.get("method"));
        List<Object> args = list(p.get("args"));
        Map<String, Object> kw = map(p.get("kwargs"));
        Map<String, Object> ctx = new LinkedHashMap<>(map(p.get("context")));
        if ("onchange".equals(method) && args.size() > 4) ctx.putAll(map(args.get(4)));
        ctx.putAll(map(kw.get("context")));
        store.model(model);
        Inventories.check(model, major());
        Object r = stock.call(model, method, args, kw, ctx);
        if (r == Stock.NONE) r = workOrders.call(model, method, args, major());
        if (r == Stock.NONE) r = reports.call(model, method, args, kw, ctx);
        if (r == Stock.NONE) r = inventories.call(model, method, Store.recordIds(args));
        if (r != Stock.NONE) return r;
        if (READS.contains(method)) store.checkRead(model);
        List<Long> ids = Store.recordIds(args);
        switch (method) {
            case "search_read":
                return store.read(model, store.search(model, list(arg(args, kw, 0, "domain")), number(arg(args, kw, 2, "offset"), 0),
                        number(arg(args, kw, 3, "limit"), 0), (String) arg(args, kw, 4, "order")), list(arg(args, kw, 1, "fields")));
            case "web_search_read": {
                List<Object> domain = list(arg(args, kw, 0, "domain"));
                String order = (String) arg(args, kw, 4, "order");
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("length", (long) store.search(model, domain, 0, 0, order).size());
                out.put("records", store.webRead(model, store.search(model, domain, number(arg(args, kw, 2, "offset"), 0),
                        number(arg(args, kw, 3, "limit"), 0), order), map(arg(args, kw, 1, "specification"))));
                return out;
            }
            case "search":
                return store.search(model, list(arg(args, kw, 0, "domain", "args")), number(arg(args, kw, 1, "offset"), 0),
                        number(arg(args, kw, 2, "limit"), 0), (String) arg(args, kw, 3, "order"));
            case "search_count":
                return (long) store.search(model, list(arg(args, kw, 0, "domain", "args")), 0, 0, null).size();
            case "read":
                return store.read(model, ids, list(arg(args, kw, 1, "fields")));
            case "message_format":
                return store.read(model, ids, new ArrayList<>());
            case "web_read":
                return store.webRead(model, ids, map(arg(args, kw, 1, "specification")));
            case "name_get": {
                List<Object> out = new ArrayList<>();
                for (long id : ids) out.add(Arrays.<Object>asList(id, store.displayName(model, id)));
                return out;
            }
            case "write":
                stock.keepingReservations(() -> store.write(model, ids, map(arg(args, kw, 1, "vals"))));
                return true;
            case "create": {
                Object vals = arg(args, kw, 0, "vals_list", "vals");
                if (!(vals instanceof List)) return stock.create(model, map(vals), ctx);
                List<Object> out = new ArrayList<>();
                for (Object v : list(vals)) out.add(stock.create(model, map(v), ctx));
                return out;
            }
            case "web_save": {
                Map<String, Object> vals = map(arg(args, kw, 1, "vals"));
                if (ids.isEmpty()) ids.add(stock.create(model, vals, ctx));
                else stock.keepingReservations(() -> store.write(model, ids, vals));
                return store.webRead(model, ids, map(arg(args, kw, 2, "specification")));
            }
            case "unlink":
                store.unlink(model, ids);
                return true;
            case "copy":
                // Only the first id is copied, and any default values passed for the copy are
                // ignored, where Odoo's copy applies them to the new record.
                return store.copy(model, ids.get(0));
            case "name_search": {
                Object name = arg(args, kw, 0, "name");
                Object operator = arg(args, kw, 2, "operator");
                return store.nameSearch(model, isFalse(name) ? "" : String.valueOf(name), list(arg(args, kw, 1, "domain", "args")),
                        operator == null ? "ilike" : String.valueOf(operator), number(arg(args, kw, 3, "limit"), 100));
            }
            case "default_get": {
                Map<String, Object> values = store.defaultGet(model, list(arg(args, kw, 0, "fields_list", "fields")), ctx);
                stock.computeDefaults(model, values, ctx);
                return values;
            }
            case "fields_get":
                return store.fieldsGet(model, list(arg(args, kw, 0, "allfields")), list(arg(args, kw, 1, "attributes")));
            case "onchange":
                return onchange(model, ids, map(arg(args, kw, 1, "values")), arg(args, kw, 2, "field_names", "field_name"),
                        map(arg(args, kw, 3, "fields_spec", "field_onchange")), ctx);
            case "read_group": {
                Object groupBy = arg(args, kw, 2, "groupby");
                // Records are grouped by the first groupby field only and the lazy flag is
                // ignored, whereas Odoo groups by every field when lazy is false.
                return store.readGroup(model, list(arg(args, kw, 0, "domain")), String.valueOf(list(groupBy).get(0)),
                        list(arg(args, kw, 1, "fields")), false);
            }
            case "formatted_read_group":
                // Only the first groupby field is used, where Odoo groups by all of them.
                return store.readGroup(model, list(arg(args, kw, 0, "domain")), String.valueOf(list(arg(args, kw, 1, "groupby")).get(0)),
                        list(arg(args, kw, 2, "aggregates")), true);
            case "get_views":
            case "load_views":
                return views(model, "get_views".equals(method));
            default:
                throw new OdooError("builtins.AttributeError", "The method '" + method + "' does not exist on the model '" + model + "'");
        }
    }

    /** Default values of a new record (or what follows from changed values), in web_read form. */
    private Map<String, Object> onchange(String model, List<Long> ids, Map<String, Object> values, Object fieldNames,
                                         Map<String, Object> spec, Map<String, Object> ctx) {
        List<Object> fields = new ArrayList<>();
        for (String f : spec.keySet()) {
            if (!f.contains(".")) fields.add(f);
        }
        // A first call names no changed field (false, or an empty list or dict, all falsy to Odoo).
        boolean first = isFalse(fieldNames) || fieldNames instanceof Map && map(fieldNames).isEmpty();
        Map<String, Object> all = new LinkedHashMap<>();
        if (ids.isEmpty() && first) all.putAll(store.defaultGet(model, fields, ctx));
        all.putAll(values);
        stock.onchange(model, all, list(fieldNames));
        stock.computeDefaults(model, all, ctx);
        Map<String, Object> changed = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : all.entrySet()) {
            // The changed fields themselves are part of the answer, as Odoo diffs against the record before them;
            // a first call answers every field asked, values given included, as it diffs against nothing.
            boolean same = !first && !list(fieldNames instanceof String ? Arrays.asList(fieldNames) : fieldNames).contains(e.getKey())
                    && values.containsKey(e.getKey()) && String.valueOf(values.get(e.getKey())).equals(String.valueOf(e.getValue()));
            if (!same && (fields.isEmpty() || fields.contains(e.getKey()))) changed.put(e.getKey(), e.getValue());
        }
        for (Object f : first ? fields : new ArrayList<>()) {
            // A stored field asked with no value, default or computed one: empty, as on a new record.
            Store.Field fd = store.model(model).fields.get(String.valueOf(f));
            if (fd == null || fd.computed || changed.containsKey(f) || Arrays.asList("related", "count", "sum", "any").contains(fd.type)) continue;
            changed.put(String.valueOf(f), fd.type.endsWith("2many") ? new ArrayList<>() : "integer".equals(fd.type) ? (Object) 0L
                    : "float".equals(fd.type) || "monetary".equals(fd.type) ? (Object) 0.0 : Boolean.FALSE);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("value", bySpec(model, changed, spec));
        return out;
    }

    /** Values in the form the specification asks: many2one as {id, …} with sub-fields, x2many commands' values alike. */
    private Map<String, Object> bySpec(String model, Map<String, Object> values, Map<String, Object> spec) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Store.Field fd = store.effective(store.model(model), e.getKey());
            Map<String, Object> sub = map(map(spec.get(e.getKey())).get("fields"));
            Object v = e.getValue();
            if (fd != null && fd.relation != null && !sub.isEmpty() && !isFalse(v)) {
                if ("many2one".equals(fd.type)) {
                    v = store.webRead(fd.relation, Arrays.asList(toLong(v)), sub).get(0);
                } else {
                    List<Object> commands = new ArrayList<>();
                    for (Object c : list(v)) {
                        List<Object> cmd = new ArrayList<>(list(c));
                        if (cmd.size() > 2 && cmd.get(2) instanceof Map) cmd.set(2, bySpec(fd.relation, map(cmd.get(2)), sub));
                        commands.add(cmd);
                    }
                    v = commands;
                }
            }
            out.put(e.getKey(), v);
        }
        return out;
    }

    /** A plain form view with the model's reports as print buttons and no action buttons, and the model's fields. */
    private Map<String, Object> views(String model, boolean v16) {
        Map<String, Object> fields = reports.describe(model, store.fieldsGet(model, null, null));
        Map<String, Object> toolbar = new LinkedHashMap<>();
        toolbar.put("print", reports.prints(model));
        toolbar.put("action", new ArrayList<>());
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("id", false);
        form.put("model", model);
        form.put("arch", "<form/>");
        form.put("toolbar", toolbar);
        Map<String, Object> out = new LinkedHashMap<>();
        if (v16) {
            out.put("views", java.util.Collections.singletonMap("form", form));
            out.put("models", java.util.Collections.singletonMap(model, major() >= 18 ? java.util.Collections.singletonMap("fields", fields) : fields));
        } else {
            form.put("fields", fields);
            out.put("fields_views", java.util.Collections.singletonMap("form", form));
            out.put("fields", fields);
        }
        return out;
    }
}
