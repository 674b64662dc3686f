// Stand-in for the networking API the app talks to: a small working replacement served with the
// JDK's com.sun.net.httpserver on 127.0.0.1, answering from a JSON data file. Not part of the app.
package com.meldavo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The networking API stand-in. The data file (read again on every request, so edits show at once):
 *
 * <pre>
 * {"access_codes": ["WELCOME1"],          accepted codes, not used yet
 *  "activated_codes": ["USED123"],        codes whose account is already active
 *  "sections": [{"label": "Speakers", "attendees": [{"uuid": "a1", "title": "Dr.",
 *      "first_name": "Ada", "last_name": "Lovelace", "company": "...", "position": "...",
 *      "tags": ["ai"], "meg_table_image_full_url": null}]}]}
 * </pre>
 *
 * Answers, under /v1/networks/&lt;api_key&gt;/ (any key):
 * <ul>
 * <li>GET attendee_sections?event_uuid=..: {"sections": [{"label", "count", "url"}]}</li>
 * <li>GET attendees?event_uuid=..&amp;section=&lt;label&gt;: {"label", "count", "url", "items": [attendees]}
 * with an ETag; 304 (with the ETag, no body) when If-None-Match equals it; 404 for an unknown
 * section</li>
 * <li>POST access_code_authentication {"access_code"}: 200 {"status": "accepted" or
 * "already_activated", "session_token"}, or 401 {"status": "invalid"}</li>
 * <li>POST myplan (any body): 200 {"status": "ok"}; GET myplan gives back the last body posted</li>
 * <li>GET login, signup, access_code: plain HTML pages</li>
 * </ul>
 * Start: main, with the data file from -Ddata-file (default stubs/networking-data.json) and the
 * port of server_url in -Dapp-config (default src/main/assets/app_config.json).
 */
public class NetworkingApiServer {

    private static final Pattern PATH = Pattern.compile("^/v1/networks/([^/]+)/([a-z_]+)/?$");

    private final File dataFile;
    private final HttpServer server;
    private volatile String lastPlan = "{}";

    public NetworkingApiServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        File dataFile = new File(System.getProperty("data-file", "stubs/networking-data.json"));
        File appConfig = new File(System.getProperty("app-config", "src/main/assets/app_config.json"));
        String serverUrl = new JSONObject(read(appConfig)).getString("server_url");
        int port = URI.create(serverUrl).getPort();
        if (!dataFile.isFile()) {
            throw new IOException("No data file " + dataFile.getAbsolutePath());
        }
        new NetworkingApiServer(dataFile, port).start();
        System.out.println("Networking API stand-in on http://127.0.0.1:" + port + " with " + dataFile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
            String method = exchange.getRequestMethod();
            if (!matcher.matches()) {
                sendJson(exchange, 404, new JSONObject().put("error", "not found"));
                return;
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v1/networks/" + matcher.group(1);
            String resource = matcher.group(2);
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            JSONObject data = new JSONObject(read(dataFile));

            if (resource.equals("attendee_sections") && method.equals("GET")) {
                JSONArray sections = new JSONArray();
                JSONArray stored = data.optJSONArray("sections");
                for (int i = 0; stored != null && i < stored.length(); i++) {
                    sections.put(sectionInfo(stored.getJSONObject(i), base, query.get("event_uuid")));
                }
                sendJson(exchange, 200, new JSONObject().put("sections", sections));
            } else if (resource.equals("attendees") && method.equals("GET")) {
                JSONObject section = findSection(data, query.get("section"));
                if (section == null) {
                    sendJson(exchange, 404, new JSONObject().put("error", "unknown section"));
                    return;
                }
                JSONArray attendees = section.optJSONArray("attendees");
                if (attendees == null) {
                    attendees = new JSONArray();
                }
                String etag = "\"" + Integer.toHexString(attendees.toString().hashCode()) + "\"";
                exchange.getResponseHeaders().set("ETag", etag);
                if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                    exchange.sendResponseHeaders(304, -1);
                    exchange.close();
                    return;
                }
                JSONObject answer = sectionInfo(section, base, query.get("event_uuid")).put("items", attendees);
                sendJson(exchange, 200, answer);
            } else if (resource.equals("access_code_authentication") && method.equals("POST")) {
                String code = new JSONObject(readBody(exchange)).optString("access_code").trim();
                if (contains(data.optJSONArray("activated_codes"), code)) {
                    sendJson(exchange, 200, new JSONObject().put("status", "already_activated")
                            .put("session_token", UUID.randomUUID().toString()));
                } else if (contains(data.optJSONArray("access_codes"), code)) {
                    sendJson(exchange, 200, new JSONObject().put("status", "accepted")
                            .put("session_token", UUID.randomUUID().toString()));
                } else {
                    sendJson(exchange, 401, new JSONObject().put("status", "invalid"));
                }
            } else if (resource.equals("myplan") && method.equals("POST")) {
                lastPlan = readBody(exchange);
                System.out.println("My plan posted: " + lastPlan);
                sendJson(exchange, 200, new JSONObject().put("status", "ok"));
            } else if (resource.equals("myplan") && method.equals("GET")) {
                send(exchange, 200, "application/json; charset=utf-8", lastPlan);
            } else if ((resource.equals("login") || resource.equals("signup") || resource.equals("access_code"))
                    && method.equals("GET")) {
                send(exchange, 200, "text/html; charset=utf-8", page(resource));
            } else {
                sendJson(exchange, 404, new JSONObject().put("error", "not found"));
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain; charset=utf-8", "Bad JSON: " + e.getMessage());
        }
    }

    /** label, count and url of a section of the data file. */
    private static JSONObject sectionInfo(JSONObject section, String base, String eventUuid) throws JSONException {
        String label = section.optString("label");
        JSONArray attendees = section.optJSONArray("attendees");
        String url = base + "/attendees?event_uuid=" + encode(eventUuid == null ? "" : eventUuid)
                + "&section=" + encode(label);
        return new JSONObject().put("label", label).put("count", attendees == null ? 0 : attendees.length())
                .put("url", url);
    }

    private static JSONObject findSection(JSONObject data, String label) throws JSONException {
        JSONArray sections = data.optJSONArray("sections");
        for (int i = 0; sections != null && label != null && i < sections.length(); i++) {
            if (label.equals(sections.getJSONObject(i).optString("label"))) {
                return sections.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray codes, String code) {
        for (int i = 0; codes != null && code.length() > 0 && i < codes.length(); i++) {
            if (code.equals(codes.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static String page(String resource) {
        String title = resource.equals("login") ? "Log in" : resource.equals("signup") ? "Sign up" : "Request a new access code";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>Networking API stand-in: the " + title.toLowerCase() + " page.</p></body></html>";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String encode(String text) {
        return java.net.URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString());
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
