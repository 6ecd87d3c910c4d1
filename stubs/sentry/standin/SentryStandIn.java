package sentry.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Sentry server that the mERP app reports to through the Sentry SDK (not a part of
 * the app; the real server cannot be had). A small HTTP server on a loopback port takes the SDK's
 * envelopes, {@code POST /api/<project>/envelope/} (gzip or plain): it parses the envelope's header
 * line and each item (its header line, then {@code length} bytes of payload, or the rest of the
 * line when no length is given) and keeps the events ({@code event}, {@code feedback} and
 * {@code user_report} items, as JSON) and the attachments ({@code attachment} items) it received,
 * answering {@code {"id": <event id>}}.
 *
 * <p>Point the app at it with the DSN {@code http://<key>@127.0.0.1:<port>/<project>} in the
 * manifest value {@code io.sentry.dsn} (see the README). From the command line:
 * {@code java sentry.standin.SentryStandIn [port]}; from a test: {@code new SentryStandIn().start(0)}
 * gives the port, {@code stop()} ends it.
 */
public final class SentryStandIn {
    private static final Pattern ENVELOPE = Pattern.compile("^/api/([^/]+)/envelope/?$");

    /** An attachment item: the event it came with, its file name, content type and bytes. */
    public static final class Attachment {
        public final String eventId;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Attachment(String eventId, JsonObject header, byte[] data) {
            this.eventId = eventId;
            this.filename = header.has("filename") ? header.get("filename").getAsString() : null;
            this.contentType = header.has("content_type") ? header.get("content_type").getAsString() : null;
            this.data = data;
        }
    }

    private final List<JsonObject> events = new ArrayList<>();
    private final List<Attachment> attachments = new ArrayList<>();
    private HttpServer server;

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

    /** The events received, in order: each item's JSON payload. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** The attachments received, in order. */
    public synchronized List<Attachment> attachments() {
        return new ArrayList<>(attachments);
    }

    public static void main(String[] args) throws IOException {
        int port = new SentryStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("Sentry stand-in on http://127.0.0.1:" + port + " (DSN http://merp@127.0.0.1:" + port + "/1)");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod()) || !ENVELOPE.matcher(ex.getRequestURI().getPath()).matches()) {
                send(ex, 404, "{\"detail\":\"not found\"}");
                return;
            }
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            String eventId;
            try {
                eventId = envelope(in.readAllBytes());
            } catch (RuntimeException e) {
                JsonObject error = new JsonObject();
                error.addProperty("detail", "invalid envelope: " + e.getMessage());
                send(ex, 400, error.toString());
                return;
            }
            JsonObject answer = new JsonObject();
            if (eventId != null) answer.addProperty("id", eventId);
            send(ex, 200, answer.toString());
        } finally {
            ex.close();
        }
    }

    /** Keeps the envelope's events and attachments; returns its event id (null if it has none). */
    private String envelope(byte[] body) {
        int[] at = {0};
        JsonObject header = JsonParser.parseString(line(body, at)).getAsJsonObject();
        String eventId = header.has("event_id") ? header.get("event_id").getAsString() : null;
        while (at[0] < body.length) {
            String itemLine = line(body, at);
            if (itemLine.trim().isEmpty()) continue;
            JsonObject item = JsonParser.parseString(itemLine).getAsJsonObject();
            byte[] payload;
            if (item.has("length")) {
                int length = item.get("length").getAsInt();
                if (at[0] + length > body.length) throw new IllegalArgumentException("item longer than the envelope");
                payload = Arrays.copyOfRange(body, at[0], at[0] + length);
                at[0] += length;
                if (at[0] < body.length && body[at[0]] == '\n') at[0]++;
            } else {
                payload = line(body, at).getBytes(StandardCharsets.UTF_8);
            }
            String type = item.get("type").getAsString();
            if (type.equals("event") || type.equals("feedback") || type.equals("user_report")) {
                events.add(JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject());
            } else if (type.equals("attachment")) {
                attachments.add(new Attachment(eventId, item, payload));
            }
        }
        return eventId;
    }

    /** The text from at[0] up to the next newline (or the end), moving at[0] past it. */
    private static String line(byte[] body, int[] at) {
        int end = at[0];
        while (end < body.length && body[end] != '\n') end++;
        String text = new String(body, at[0], end - at[0], StandardCharsets.UTF_8);
        at[0] = Math.min(end + 1, body.length);
        return text;
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
