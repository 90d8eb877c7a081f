// A small working stand-in for the Drive v3 REST calls this app makes, serving on 127.0.0.1. Not Google's server.
package com.dorranix.drive;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Serves, in memory, the calls google-api-services-drive makes for BackupView (paths under the
 * client's root URL, which is {@link #getRootUrl()}):
 * <ul>
 * <li>GET drive/v3/files: list, honouring spaces, q of the form name='X', orderBy createdTime
 * [desc] and pageSize; each file is returned with id, name and createdTime (fields is ignored).
 * <li>POST upload/drive/v3/files?uploadType=resumable with the JSON metadata, then PUT of the
 * bytes to the session URL it returns (Content-Range chunks; 308 until the last one).
 * <li>GET drive/v3/files/{id}?alt=media: the stored bytes.
 * <li>DELETE drive/v3/files/{id}.
 * </ul>
 * Each call needs a bearer token for the drive.appdata scope; the token's text before the first
 * ':' names the account (as the GoogleAuthUtil stand-in makes it), and each account sees only its
 * own files.
 */
public class LocalDriveServer {
    static final String APPDATA_SCOPE = "https://www.googleapis.com/auth/drive.appdata";
    private static final Pattern NAME_QUERY = Pattern.compile("\\s*name\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*");
    private static final Pattern FILE_PATH = Pattern.compile("/drive/v3/files/([^/]+)");
    private static final Pattern RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");

    private static class StoredFile {
        String id, name, mimeType, space, owner;
        Instant createdTime;
        long seq;
        byte[] content;
    }

    private final HttpServer mServer;
    private final Map<String, StoredFile> mFiles = new HashMap<>();
    private final Map<String, StoredFile> mUploads = new HashMap<>();
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private long mSeq;
    private volatile boolean mLog;

    private LocalDriveServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts serving on 127.0.0.1 at the port, or at any free port when it is 0. */
    public static LocalDriveServer start(int port) throws IOException {
        return new LocalDriveServer(port);
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The Drive client's root URL for this server, for Drive.Builder.setRootUrl. */
    public String getRootUrl() {
        // Plain HTTP on the loopback address, where the real Drive service is reached over HTTPS.
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The ids of all stored files, newest first. */
    public synchronized List<String> getFileIds() {
        List<String> ids = new ArrayList<>();
        for (StoredFile f : sorted(new ArrayList<>(mFiles.values()), true)) {
            ids.add(f.id);
        }
        return ids;
    }

    public static void main(String[] args) throws IOException {
        LocalDriveServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.mLog = true;
        System.out.println("Local Drive replacement serving at " + server.getRootUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (mLog) {
                System.out.println(method + " " + ex.getRequestURI());
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            int colon = (auth == null || !auth.startsWith("Bearer ")) ? -1 : auth.indexOf(':');
            if (colon < 0) {
                error(ex, 401, "Request is missing a valid access token.");
                return;
            }
            String owner = auth.substring(7, colon);
            if (!Arrays.asList(auth.substring(colon + 1).replaceFirst("^oauth2:", "").split(" ")).contains(APPDATA_SCOPE)) {
                error(ex, 403, "Insufficient permissions: the drive.appdata scope is needed.");
                return;
            }
            Matcher file = FILE_PATH.matcher(path);
            synchronized (this) {
                if (method.equals("GET") && path.equals("/drive/v3/files")) {
                    list(ex, owner, query);
                } else if (method.equals("POST") && path.equals("/upload/drive/v3/files")
                        && "resumable".equals(query.get("uploadType"))) {
                    startUpload(ex, owner);
                } else if (method.equals("PUT") && path.equals("/upload/drive/v3/files")
                        && mUploads.containsKey(query.get("upload_id"))) {
                    putChunk(ex, query.get("upload_id"));
                } else if (file.matches() && (method.equals("DELETE")
                        || method.equals("GET") && "media".equals(query.get("alt")))) {
                    StoredFile f = mFiles.get(file.group(1));
                    if (f == null || !f.owner.equals(owner)) {
                        error(ex, 404, "File not found: " + file.group(1) + ".");
                    } else if (method.equals("DELETE")) {
                        mFiles.remove(f.id);
                        ex.sendResponseHeaders(204, -1);
                    } else {
                        send(ex, 200, f.mimeType, f.content);
                    }
                } else {
                    error(ex, 404, "Not served by the local Drive replacement: " + method + " " + path);
                }
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Bad request: " + e);
        } finally {
            ex.close();
        }
    }

    private void list(HttpExchange ex, String owner, Map<String, String> query) throws IOException {
        String name = null;
        if (query.get("q") != null) {
            // Only an exact name='...' clause is understood here. Other query terms that Drive
            // accepts, such as and, contains or trashed, get a 400 instead.
            Matcher m = NAME_QUERY.matcher(query.get("q"));
            if (!m.matches()) {
                error(ex, 400, "Invalid Value: only q=name='...' is served here.");
                return;
            }
            name = m.group(1).replaceAll("\\\\(.)", "$1");
        }
        List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split(","));
        List<StoredFile> found = new ArrayList<>();
        for (StoredFile f : mFiles.values()) {
            if (f.owner.equals(owner) && spaces.contains(f.space) && (name == null || name.equals(f.name))) {
                found.add(f);
            }
        }
        String orderBy = query.getOrDefault("orderBy", "").trim();
        if (orderBy.startsWith("createdTime")) {
            found = sorted(found, orderBy.endsWith(" desc"));
        }
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "100"));
        JsonArray files = new JsonArray();
        // Matches past pageSize are dropped, and no nextPageToken is ever sent, unlike Drive,
        // which lets the client page through the rest.
        for (StoredFile f : found.subList(0, Math.min(pageSize, found.size()))) {
            files.add(describe(f));
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.add("files", files);
        sendJson(ex, 200, result);
    }

    /** Opens a resumable upload session from the JSON metadata and returns its URL in Location. */
    private void startUpload(HttpExchange ex, String owner) throws IOException {
        JsonObject meta = JsonParser.parseString(new String(readBody(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        StoredFile f = new StoredFile();
        f.id = UUID.randomUUID().toString().replace("-", "");
        f.owner = owner;
        f.name = meta.has("name") ? meta.get("name").getAsString() : "Untitled";
        f.mimeType = meta.has("mimeType") ? meta.get("mimeType").getAsString()
                : ex.getRequestHeaders().getOrDefault("X-Upload-Content-Type", List.of("application/octet-stream")).get(0);
        // Parent ids other than appDataFolder are neither kept nor checked, so such a file lands
        // in the drive space. Drive would reject a parent id it does not know.
        f.space = meta.has("parents") && meta.getAsJsonArray("parents").contains(new JsonPrimitive("appDataFolder"))
                ? "appDataFolder" : "drive";
        f.content = new byte[0];
        mUploads.put(f.id, f);
        ex.getResponseHeaders().set("Location", getRootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + f.id);
        ex.sendResponseHeaders(200, -1);
    }

    /** Takes the next chunk; the upload is stored as a file once the last byte has arrived. */
    private void putChunk(HttpExchange ex, String uploadId) throws IOException {
        StoredFile f = mUploads.get(uploadId);
        byte[] chunk = readBody(ex);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        Matcher m = RANGE.matcher(range == null ? "bytes */" + chunk.length : range);
        // Chunk sizes are not checked here, while Drive requires every chunk but the last to be a
        // multiple of 256 KiB.
        if (!m.matches() || (m.group(1) != null && (Long.parseLong(m.group(1)) != f.content.length
                || Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)) + 1 != chunk.length))) {
            error(ex, 400, "Content-Range " + range + " does not follow the " + f.content.length + " bytes received");
            return;
        }
        byte[] joined = Arrays.copyOf(f.content, f.content.length + chunk.length);
        System.arraycopy(chunk, 0, joined, f.content.length, chunk.length);
        f.content = joined;
        if (m.group(3).equals("*") || Long.parseLong(m.group(3)) > joined.length) {
            if (joined.length > 0) {
                ex.getResponseHeaders().set("Range", "bytes=0-" + (joined.length - 1));
            }
            ex.sendResponseHeaders(308, -1);
            return;
        }
        mUploads.remove(uploadId);
        f.createdTime = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        f.seq = ++mSeq;
        mFiles.put(f.id, f);
        JsonObject result = describe(f);
        result.addProperty("kind", "drive#file");
        result.addProperty("mimeType", f.mimeType);
        sendJson(ex, 200, result);
    }

    private static List<StoredFile> sorted(List<StoredFile> files, boolean newestFirst) {
        Comparator<StoredFile> order = Comparator.comparing((StoredFile f) -> f.createdTime)
                .thenComparingLong(f -> f.seq);
        files.sort(newestFirst ? order.reversed() : order);
        return files;
    }

    private static JsonObject describe(StoredFile f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("name", f.name);
        o.addProperty("createdTime", f.createdTime.toString());
        return o;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject detail = new JsonObject();
        detail.addProperty("code", code);
        detail.addProperty("message", message);
        JsonObject result = new JsonObject();
        result.add("error", detail);
        sendJson(ex, code, result);
    }

    private void sendJson(HttpExchange ex, int code, JsonObject json) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", mGson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
