// Replacement for the scope-request (SIP) service: the real service cannot be reached here. A small working
// server on loopback that keeps the scope requests put into it (in memory) and serves them to the calls the
// code makes: CivicVerify's SIP module GETs a scope request at the URL in its request token's sub and PUTs
// {"status": ...} to the scope request's "status" link; the identity flow POSTs {sipUrl}v3/scopeRequest to
// create one and reads components.identity.request and the X-External-ID header.
//   POST v3/scopeRequest        {"components": {"identity": {"request": {...}}, ...}, "status"?: ...}
//                               -> 201, the stored scope request: the body plus "uuid", "status" (awaiting-user
//                                  unless given) and "links" [{rel: self, href}, {rel: status, href}];
//                                  header Location (its URL) and X-External-ID (the one sent, else a new one)
//   GET  v3/scopeRequest/{uuid}         (Authorization: Bearer <JWT whose sub is this URL>) -> the scope request
//   PUT  v3/scopeRequest/{uuid}/status  {"status": "user-acknowledged"} (same bearer) -> the updated scope request
// Errors answer {"statusCode": n, "message": "..."}: 401 without a bearer token, 403 when its sub names
// another scope request, 404 for an unknown one, 400 for a malformed body or an unknown status.
// Start: java -cp <class path> com.valvatia.stubs.sip.ScopeRequestServer, with the system property
// sip.server.port (0: any free port); it prints its base URL. From a test: start(port) -> base URL, stop().
package com.valvatia.stubs.sip;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ScopeRequestServer {
    private static final String SCOPE_REQUEST = "v3/scopeRequest";
    private static final String AWAITING_USER = "awaiting-user";
    private static final List<String> STATUSES = Arrays.asList(AWAITING_USER, "user-acknowledged", "user-cancelled",
            "verification-success", "verification-failed", "transaction-complete", "transaction-error");

    private final Gson gson = new Gson();
    private final Map<String, JsonObject> scopeRequests = new ConcurrentHashMap<>();
    /** The statuses PUT to each scope request, in order. */
    private final Map<String, List<String>> statusUpdates = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Listens on loopback at the port (0: any free port) and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return getBaseUrl();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** Stores a scope request (JSON text, as POSTed) and returns its URL, the sub for a request token. */
    public String create(String scopeRequestJson) {
        return link(create(parse(scopeRequestJson)), "self");
    }

    /** The stored scope request as served, or null. */
    public String getScopeRequest(String uuid) {
        JsonObject scopeRequest = scopeRequests.get(uuid);
        synchronized (this) {
            return scopeRequest == null ? null : gson.toJson(scopeRequest);
        }
    }

    /** The statuses PUT to the scope request's status link, in order. */
    public List<String> getStatusUpdates(String uuid) {
        return new ArrayList<>(statusUpdates.getOrDefault(uuid, new ArrayList<>()));
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("sip.server.port", "0"));
        String baseUrl = new ScopeRequestServer().start(port);
        System.out.println("Scope-request replacement server at " + baseUrl + " (POST " + baseUrl + SCOPE_REQUEST + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            byte[] body = exchange.getRequestBody().readAllBytes();

            if (path.equals(SCOPE_REQUEST) && method.equals("POST")) {
                JsonObject scopeRequest = create(parse(new String(body, StandardCharsets.UTF_8)));
                String externalId = exchange.getRequestHeaders().getFirst("X-External-ID");
                exchange.getResponseHeaders().set("X-External-ID",
                        externalId == null || externalId.isEmpty() ? UUID.randomUUID().toString() : externalId);
                exchange.getResponseHeaders().set("Location", link(scopeRequest, "self"));
                json(exchange, 201, scopeRequest);
                return;
            }
            String[] parts = path.startsWith(SCOPE_REQUEST + "/") ? path.substring(SCOPE_REQUEST.length() + 1).split("/") : new String[0];
            boolean status = parts.length == 2 && parts[1].equals("status");
            if (parts.length != 1 && !status) {
                error(exchange, 404, "Not found: " + path);
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() <= 7) {
                error(exchange, 401, "Missing bearer token");
                return;
            }
            JsonObject scopeRequest = scopeRequests.get(parts[0]);
            if (scopeRequest == null) {
                error(exchange, 404, "Scope request not found: " + parts[0]);
                return;
            }
            if (!subjectPath(authorization.substring(7)).equals(SCOPE_REQUEST + "/" + parts[0])) {
                error(exchange, 403, "The token is not for scope request " + parts[0]);
                return;
            }
            if (!status && method.equals("GET")) {
                json(exchange, 200, scopeRequest);
            } else if (status && method.equals("PUT")) {
                JsonElement newStatus = parse(new String(body, StandardCharsets.UTF_8)).get("status");
                if (newStatus == null || !newStatus.isJsonPrimitive() || !STATUSES.contains(newStatus.getAsString())) {
                    error(exchange, 400, "Unknown status: " + newStatus);
                    return;
                }
                synchronized (this) {
                    scopeRequest.add("status", newStatus);
                    statusUpdates.computeIfAbsent(parts[0], id -> new ArrayList<>()).add(newStatus.getAsString());
                }
                json(exchange, 200, scopeRequest);
            } else {
                error(exchange, 405, "Method not allowed: " + method);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    /** Keeps the body, adds its uuid, its status (awaiting-user unless a known one is given) and its links. */
    private synchronized JsonObject create(JsonObject scopeRequest) {
        JsonElement components = scopeRequest.get("components");
        if (components == null || !components.isJsonObject() || !components.getAsJsonObject().has("identity")) {
            throw new IllegalArgumentException("A scope request needs components.identity");
        }
        String uuid = UUID.randomUUID().toString();
        String status = scopeRequest.has("status") ? scopeRequest.get("status").getAsString() : AWAITING_USER;
        if (!STATUSES.contains(status)) throw new IllegalArgumentException("Unknown status: " + status);
        String url = getBaseUrl() + SCOPE_REQUEST + "/" + uuid;
        JsonArray links = new JsonArray();
        links.add(relation("self", url));
        links.add(relation("status", url + "/status"));
        scopeRequest.addProperty("uuid", uuid);
        scopeRequest.addProperty("status", status);
        scopeRequest.add("links", links);
        scopeRequests.put(uuid, scopeRequest);
        return scopeRequest;
    }

    private static JsonObject relation(String rel, String href) {
        JsonObject link = new JsonObject();
        link.addProperty("rel", rel);
        link.addProperty("href", href);
        return link;
    }

    private static String link(JsonObject scopeRequest, String rel) {
        for (JsonElement link : scopeRequest.getAsJsonArray("links")) {
            if (link.getAsJsonObject().get("rel").getAsString().equals(rel)) return link.getAsJsonObject().get("href").getAsString();
        }
        throw new IllegalStateException("No " + rel + " link");
    }

    /** The path (no leading slash) of the URL in the JWT's sub claim; "" when the token is not such a JWT. */
    private static String subjectPath(String jwt) {
        try {
            String payload = new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8);
            String sub = JsonParser.parseString(payload).getAsJsonObject().get("sub").getAsString();
            return URI.create(sub).getPath().replaceAll("^/+|/+$", "");
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static JsonObject parse(String json) {
        JsonElement element = JsonParser.parseString(json);
        if (!element.isJsonObject()) throw new IllegalArgumentException("Expected a JSON object");
        return element.getAsJsonObject();
    }

    private void json(HttpExchange exchange, int status, JsonObject body) throws IOException {
        String text;
        synchronized (this) {
            text = gson.toJson(body);
        }
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("statusCode", status);
        error.addProperty("message", message);
        json(exchange, status, error);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
