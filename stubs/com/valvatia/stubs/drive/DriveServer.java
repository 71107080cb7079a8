// Replacement for the cloud drive server (Drive v3 REST): the real service cannot be reached here. A small
// working server on loopback for the calls the Drive client library makes for DriveCloudStorage: create
// (metadata), update with content (resumable upload), list by space (appDataFolder), delete and download
// (alt=media). Files are kept in a folder: <id>.json (metadata) and <id>.bin (content).
// Start: java -cp <class path> com.valvatia.stubs.drive.DriveServer, with the system properties
// drive.server.port (0: any free port) and drive.server.dir (the folder); it prints its root URL, which the
// app reads from the system property drive.rootUrl.
package com.valvatia.stubs.drive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Serves the Drive v3 file calls on loopback from one folder, where each file is an <id>.json
 * metadata record beside an <id>.bin content file. handle receives every request, honours
 * X-HTTP-Method-Override, rejects a request with no bearer token, reads the body (unzipping gzip)
 * and routes by path and method. create, update, read and write keep the two files in step. A
 * resumable upload takes two calls: the first creates or picks the file, records a session in
 * uploads and returns its URL in Location; a PUT to that URL removes the session, writes the
 * content and applies the saved metadata. RuntimeExceptions become 400 errors.
 */
public final class DriveServer {
    private static final String FILES = "drive/v3/files";
    private static final String UPLOAD = "upload/drive/v3/files";
    private static final String DOWNLOAD = "download/drive/v3/files";
    private static final String APP_DATA_FOLDER = "appDataFolder";

    private final Gson gson = new Gson();
    private final File folder;
    private final HttpServer server;
    /** Resumable uploads begun and not yet sent: upload id -> file id and the metadata to apply. */
    private final Map<String, String[]> uploads = new ConcurrentHashMap<>();

    public DriveServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public DriveServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The root URL to give the Drive client (Drive.Builder.setRootUrl). */
    public String getRootUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("drive.server.port", "0"));
        File folder = new File(System.getProperty("drive.server.dir", "drive-files"));
        DriveServer driveServer = new DriveServer(port, folder).start();
        System.out.println("Drive replacement server at " + driveServer.getRootUrl() + " keeping files in " + folder.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method == null) method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token is accepted here, while Drive checks the token and
            // answers 401 for an invalid one.
            if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() <= 7) {
                error(exchange, 401, "Request is missing required authentication credential.");
                return;
            }
            byte[] body = body(exchange);

            if (path.equals(FILES) && method.equals("POST")) {
                json(exchange, 200, create(metadata(body)));
            } else if (path.equals(FILES) && method.equals("GET")) {
                // Only spaces is read here, while Drive also filters by q and pages with pageSize
                // and pageToken. This list ignores those parameters and returns every stored file
                // in the chosen spaces.
                list(exchange, query.getOrDefault("spaces", "drive"));
            } else if (path.startsWith(FILES + "/") || path.startsWith(DOWNLOAD + "/")) {
                String id = path.substring(path.lastIndexOf('/') + 1);
                JsonObject file = read(id);
                if (file == null) {
                    error(exchange, 404, "File not found: " + id + ".");
                } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(content(id).toPath()));
                } else if (method.equals("GET")) {
                    json(exchange, 200, file);
                } else if (method.equals("PATCH")) {
                    json(exchange, 200, update(id, file, metadata(body)));
                } else if (method.equals("DELETE")) {
                    new File(folder, id + ".json").delete();
                    content(id).delete();
                    exchange.sendResponseHeaders(204, -1);
                } else {
                    error(exchange, 405, "Method not allowed: " + method);
                }
            } else if (path.equals(UPLOAD) || path.startsWith(UPLOAD + "/")) {
                upload(exchange, method, path, query, body);
            } else {
                error(exchange, 404, "Not found: " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    /** Resumable upload: the first request carries the metadata and gets the session URL; a PUT there sends the content. */
    private void upload(HttpExchange exchange, String method, String path, Map<String, String> query, byte[] body) throws IOException {
        // Drive also takes uploadType=media and multipart uploads, but only resumable ones work
        // here.
        if (!"resumable".equals(query.get("uploadType"))) {
            error(exchange, 400, "Only uploadType=resumable is served here.");
            return;
        }
        String uploadId = query.get("upload_id");
        if (uploadId == null) {
            String id;
            if (path.equals(UPLOAD) && method.equals("POST")) {
                // Drive creates the file only when the upload finishes. Here it exists, empty and
                // named Untitled, as soon as the session starts, so an unfinished upload leaves it
                // listed.
                id = create(new JsonObject()).get("id").getAsString();
            } else if (method.equals("PATCH") && read(path.substring(path.lastIndexOf('/') + 1)) != null) {
                id = path.substring(path.lastIndexOf('/') + 1);
            } else {
                error(exchange, 404, "File not found: " + path);
                return;
            }
            uploadId = UUID.randomUUID().toString().replace("-", "");
            uploads.put(uploadId, new String[]{id, new String(body, StandardCharsets.UTF_8)});
            String host = exchange.getRequestHeaders().getFirst("Host");
            exchange.getResponseHeaders().set("Location", "http://" + host + "/" + path + "?uploadType=resumable&upload_id=" + uploadId);
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        String[] pending = uploads.remove(uploadId);
        if (pending == null || !method.equals("PUT")) {
            error(exchange, 404, "No upload session " + uploadId);
            return;
        }
        JsonObject file = read(pending[0]);
        if (file == null) {
            error(exchange, 404, "File not found: " + pending[0] + ".");
            return;
        }
        Files.write(content(pending[0]).toPath(), body);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && !file.has("mimeType")) file.addProperty("mimeType", contentType);
        JsonObject changes = pending[1].isEmpty() ? new JsonObject() : metadata(pending[1].getBytes(StandardCharsets.UTF_8));
        json(exchange, 200, update(pending[0], file, changes));
    }

    private synchronized JsonObject create(JsonObject metadata) throws IOException {
        JsonObject file = new JsonObject();
        file.addProperty("kind", "drive#file");
        file.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        file.addProperty("name", metadata.has("name") ? metadata.get("name").getAsString() : "Untitled");
        if (metadata.has("mimeType")) file.add("mimeType", metadata.get("mimeType"));
        file.add("parents", metadata.has("parents") ? metadata.get("parents") : new JsonArray());
        file.addProperty("createdTime", Instant.now().toString());
        write(file);
        Files.write(content(file.get("id").getAsString()).toPath(), new byte[0]);
        return file;
    }

    private synchronized JsonObject update(String id, JsonObject file, JsonObject changes) throws IOException {
        for (String field : new String[]{"name", "mimeType"}) {
            if (changes.has(field)) file.add(field, changes.get(field));
        }
        file.addProperty("modifiedTime", Instant.now().toString());
        file.addProperty("size", String.valueOf(content(id).length()));
        write(file);
        return file;
    }

    private void list(HttpExchange exchange, String spaces) throws IOException {
        JsonArray files = new JsonArray();
        File[] entries = folder.listFiles((dir, name) -> name.endsWith(".json"));
        if (entries != null) {
            for (File entry : entries) {
                JsonObject file = read(entry.getName().replaceAll("\\.json$", ""));
                if (file == null) continue;
                boolean inAppData = file.getAsJsonArray("parents").contains(gson.toJsonTree(APP_DATA_FOLDER));
                if (Arrays.asList(spaces.split(",")).contains(inAppData ? APP_DATA_FOLDER : "drive")) files.add(file);
            }
        }
        JsonObject fileList = new JsonObject();
        fileList.addProperty("kind", "drive#fileList");
        fileList.addProperty("incompleteSearch", false);
        fileList.add("files", files);
        json(exchange, 200, fileList);
    }

    private synchronized JsonObject read(String id) throws IOException {
        if (!id.matches("[0-9a-f]+")) return null;
        File file = new File(folder, id + ".json");
        if (!file.isFile()) return null;
        return gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), JsonObject.class);
    }

    private void write(JsonObject file) throws IOException {
        Files.write(new File(folder, file.get("id").getAsString() + ".json").toPath(), gson.toJson(file).getBytes(StandardCharsets.UTF_8));
    }

    private File content(String id) {
        return new File(folder, id + ".bin");
    }

    private JsonObject metadata(byte[] body) {
        if (body.length == 0) return new JsonObject();
        JsonObject metadata = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        return metadata == null ? new JsonObject() : metadata;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream input = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            input = new GZIPInputStream(input);
        }
        try (InputStream in = input) {
            return in.readAllBytes();
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            query.put(key, value);
        }
        return query;
    }

    private void json(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        json(exchange, status, body);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
