// Stands in for Google Drive's REST API (v3), a storage server this machine cannot reach: it keeps
// the files of each account's app data folder in memory and answers the calls the backup screens
// make: create (multipart upload), list, download (alt=media) and delete. FaxServiceStub serves it
// under its own root; the system property drive.api.url (FaxServiceStub.driveUrl()) points the app's
// Drive client (app.list.DriveHelper) at it. The bearer token names the account (the email of
// the sign-in stand-in's local account).
package faxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveStub implements HttpHandler {
    /** Per account: file id to metadata. */
    final Map<String, Map<String, JsonObject>> files = new HashMap<>();
    final Map<String, byte[]> contents = new HashMap<>();
    int nextId;

    /** The names of the account's files (a test's look at what is stored). */
    public synchronized List<String> fileNames(String account) {
        List<String> names = new ArrayList<>();
        files.getOrDefault(account, new HashMap<>()).values().forEach(file -> names.add(file.get("name").getAsString()));
        return names;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            error(exchange, 401, "Login Required");
            return;
        }
        // Any bearer token is taken as the account's name without a check, whereas Drive verifies
        // the OAuth token and answers 401.
        Map<String, JsonObject> own = files.computeIfAbsent(auth.substring("Bearer ".length()), k -> new LinkedHashMap<>());
        String id = exchange.getRequestURI().getPath().replaceFirst("^(/upload|/download)?/drive/v3/files/?", "");
        String method = exchange.getRequestMethod();
        // Only multipart bodies are read, whatever uploadType says; Drive also takes media,
        // resumable and metadata-only creates.
        if (method.equals("POST") && id.isEmpty()) {
            // multipart/related: the metadata (JSON), then the content
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String[] parts = body.split(Pattern.quote("--" + boundary));
            JsonObject file = JsonParser.parseString(new String(part(parts[1]).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getAsJsonObject();
            file.addProperty("kind", "drive#file");
            file.addProperty("id", "file" + (++nextId));
            own.put(file.get("id").getAsString(), file);
            contents.put(file.get("id").getAsString(), part(parts[2]).getBytes(StandardCharsets.ISO_8859_1));
            send(exchange, 200, file.toString().getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && id.isEmpty()) {
            // Query parameters such as q, spaces, fields and paging are ignored, and every stored
            // field is returned; Drive returns a few fields unless asked.
            JsonArray list = new JsonArray();
            own.values().forEach(list::add);
            JsonObject reply = new JsonObject();
            reply.add("files", list);
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } else if (!own.containsKey(id)) {
            error(exchange, 404, "File not found: " + id + ".");
        } else if (method.equals("GET")) {
            boolean media = String.valueOf(exchange.getRequestURI().getQuery()).contains("alt=media");
            send(exchange, 200, media ? contents.get(id) : own.get(id).toString().getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("DELETE")) {
            own.remove(id);
            contents.remove(id);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else {
            // Drive also accepts PATCH to update a file; here it gets 405.
            error(exchange, 405, "Method not allowed.");
        }
    }

    /** A multipart part's body: after its headers, without the line break before the next boundary. */
    static String part(String part) {
        return part.substring(part.indexOf("\r\n\r\n") + 4, part.lastIndexOf("\r\n"));
    }

    /**
     * Drive's error object also carries an errors array with domain and reason.
     */
    static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        send(exchange, code, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
