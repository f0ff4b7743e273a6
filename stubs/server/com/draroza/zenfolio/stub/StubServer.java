// Part of the replacement for the app's web service: a local stand-in for the photo-gallery API, not the real service.
// HTTP front end (JDK HttpServer): JSON-RPC calls under /api/<Method>, image/video/original bytes and small HTML pages.
package com.draroza.zenfolio.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final JsonNodeFactory F = JsonNodeFactory.instance;
    private static final Pattern MEDIA = Pattern.compile("/(img|file|orig|video|page|favorites)/(\\d+)(?:-(\\d+))?(?:\\.[^/]*)?");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private StubServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Loads dataFile and serves it on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port, Path dataFile) throws IOException {
        Store store = Store.load(dataFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, pool, store);
        store.setHost("127.0.0.1:" + http.getAddress().getPort());
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data.json");
        StubServer server = start(port, data);
        System.out.println(server.getBaseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/")) {
                api(ex, path);
                return;
            }
            Matcher m = MEDIA.matcher(path);
            if (!m.matches()) {
                throw new Store.HttpError(404, "not found");
            }
            media(ex, m.group(1), Long.parseLong(m.group(2)), m.group(3) == null ? -1 : Integer.parseInt(m.group(3)));
        } catch (Store.HttpError e) {
            send(ex, e.status, "text/plain; charset=utf-8", (e.status + " " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("500 " + t).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        JsonNode id = NullNode.instance;
        JsonNode result = NullNode.instance;
        ObjectNode error = null;
        try {
            JsonNode req;
            try {
                req = Store.MAPPER.readTree(body);
            } catch (IOException e) {
                req = null;
            }
            if (req == null || !req.isObject()) {
                throw new Store.RpcError("E_INVALIDPARAM", "The request body is not a JSON-RPC object.");
            }
            id = req.has("id") ? req.get("id") : NullNode.instance;
            String method = path.substring(path.lastIndexOf('/') + 1);
            if (method.isEmpty()) {
                method = req.path("method").asText();
            }
            JsonNode params = req.get("params");
            ArrayNode p = params != null && params.isArray() ? (ArrayNode) params : F.arrayNode();
            Store.Caller caller = store.caller(header(ex, "X-Zenfolio-Token"), header(ex, "X-Zenfolio-Keyring"));
            result = dispatch(method, p, caller);
        } catch (Store.RpcError e) {
            error = F.objectNode();
            error.put("code", e.code);
            error.put("message", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            error = F.objectNode();
            error.put("code", "E_UNSPECIFIEDERROR");
            error.put("message", "Internal error: " + e);
        }
        ObjectNode reply = F.objectNode();
        reply.set("result", result == null ? NullNode.instance : result);
        reply.set("error", error == null ? NullNode.instance : error);
        reply.set("id", id);
        send(ex, 200, "application/json; charset=utf-8", Store.MAPPER.writeValueAsBytes(reply));
    }

    private JsonNode dispatch(String method, ArrayNode p, Store.Caller c) {
        switch (method) {
            case "GetChallenge": return store.getChallenge(str(p, 0));
            case "Authenticate": return store.authenticate(bytes(p, 0), bytes(p, 1));
            case "AuthenticateVisitor": return store.authenticateVisitor();
            case "GetVisitorKey": return store.visitorKey();
            case "CreateClientAccount": return store.createClientAccount(str(p, 0), str(p, 1), str(p, 2), str(p, 3));
            case "ResetClientPassword": return store.resetClientPassword(str(p, 0), str(p, 1));
            case "LoadAccessRealm": return store.loadAccessRealm(lng(p, 0));
            case "KeyringAddKeyPlain": return store.keyringAddKeyPlain(str(p, 0), lng(p, 1), str(p, 2));
            case "KeyringGetUnlockedRealms": return store.keyringGetUnlockedRealms(str(p, 0));
            case "SignInGroup": return store.signIn(lng(p, 0), p.get(1), true, c);
            case "SignInPhotoSet": return store.signIn(lng(p, 0), p.get(1), false, c);
            case "LoadGroupHierarchy": return store.loadGroupHierarchy(str(p, 0));
            case "LoadGroup": return store.loadGroup(lng(p, 0), bool(p, 2));
            case "LoadPhotoSet": return store.loadPhotoSet(lng(p, 0), bool(p, 2));
            case "LoadPhotoSetPhotos": return store.loadPhotoSetPhotos(lng(p, 0), (int) lng(p, 1), (int) lng(p, 2));
            case "LoadPhoto": return store.loadPhoto(lng(p, 0), c);
            case "LoadPublicProfile": return store.loadPublicProfile(str(p, 0));
            case "SearchSetByText":
                return store.searchSetByText(str(p, 0), str(p, 1), str(p, 2), str(p, 3),
                    p.hasNonNull(4) ? (int) lng(p, 4) : 0, p.hasNonNull(5) ? (int) lng(p, 5) : 100, c);
            case "LoadClientFavoritesSets": return store.loadClientFavoritesSets(c);
            case "LoadClientFavoriteSet": return store.loadClientFavoriteSet(lng(p, 0), c);
            case "CreateFavoritesSetWithPhotoKeys": return store.createFavoritesSet(str(p, 0), str(p, 1), p.get(2), c);
            case "ChangeClientFavoritesPhotoCollectionWithPhotoKeys": return store.changeFavorites(lng(p, 0), p.get(1), p.get(2), c);
            case "ShareFavoritesSet": return store.shareFavoritesSet(lng(p, 0), str(p, 1), str(p, 2), str(p, 3), str(p, 4), c);
            case "CreateClientShareToFriendUrl": return store.shareToFriendUrl(lng(p, 0), bool(p, 1), c);
            case "GetDownloadOriginalKey": return store.getDownloadOriginalKey(p.get(0), str(p, 1), c);
            case "GetVideoPlaybackUrl": return store.getVideoPlaybackUrl(lng(p, 0), c);
            // Only the method names listed above get an answer here; any other name, including
            // ones the real service offers, gets an E_UNSPECIFIEDERROR reply, not a result.
            default:
                throw new Store.RpcError("E_UNSPECIFIEDERROR", "Method '" + method + "' is not supported by this stand-in server.");
        }
    }

    /** Image, original, video and HTML routes. code = size code from "-<code>", -1 when absent. */
    private void media(HttpExchange ex, String kind, long id, int code) throws IOException {
        Store.Caller caller = store.caller(header(ex, "X-Zenfolio-Token"), header(ex, "X-Zenfolio-Keyring"));
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        switch (kind) {
            case "img":
            case "file": {
                int[] img = store.image(kind.equals("file"), id, code, caller);
                send(ex, 200, "image/jpeg", Images.jpeg(img[0], img[1], img[2]));
                return;
            }
            case "orig": {
                List<String> keys = new ArrayList<>(query.values());
                for (List<String> values : ex.getRequestHeaders().values()) {
                    keys.addAll(values);
                }
                int[] o = store.original(id, keys, caller);
                if (o[3] == 1) {
                    sendVideo(ex, Images.mp4(id, o[4]));
                } else {
                    send(ex, 200, "image/jpeg", Images.jpeg(o[0], o[1], o[2]));
                }
                return;
            }
            case "video":
                sendVideo(ex, Images.mp4(id, store.video(id, query.get("k"), caller)));
                return;
            case "page":
                send(ex, 200, "text/html; charset=utf-8", store.pageHtml(id, caller).getBytes(StandardCharsets.UTF_8));
                return;
            default:
                boolean ro = !"false".equalsIgnoreCase(query.get("ro"));
                send(ex, 200, "text/html; charset=utf-8", store.favoritesHtml(id, ro).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** video/mp4 with single-range support ("Range: bytes=a-b", "a-", "-n"). */
    private static void sendVideo(HttpExchange ex, byte[] data) {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = header(ex, "Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
            send(ex, 200, "video/mp4", data);
            return;
        }
        long n = data.length;
        long from = m.group(1).isEmpty() ? Math.max(0, n - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
        long to = m.group(1).isEmpty() || m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Long.parseLong(m.group(2)));
        if (from >= n || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + n);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        send(ex, 206, "video/mp4", part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            if (head) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            }
            ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
            if (!head && body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (IOException e) {
            // the client went away; nothing to do
        }
    }

    // ------------------------------------------------------------------ parameter helpers

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null || v.isEmpty() ? null : v;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new java.util.LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String str(ArrayNode p, int i) {
        JsonNode n = p.get(i);
        return n == null || n.isNull() ? null : n.asText();
    }

    private static long lng(ArrayNode p, int i) {
        JsonNode n = p.get(i);
        if (n != null && n.isIntegralNumber()) {
            return n.asLong();
        }
        if (n != null && n.isTextual() && n.asText().matches("-?\\d+")) {
            return Long.parseLong(n.asText());
        }
        throw new Store.RpcError("E_INVALIDPARAM", "Parameter " + (i + 1) + " must be a number.");
    }

    private static boolean bool(ArrayNode p, int i) {
        JsonNode n = p.get(i);
        return n != null && (n.asBoolean() || "true".equalsIgnoreCase(n.asText()));
    }

    private static byte[] bytes(ArrayNode p, int i) {
        JsonNode n = p.get(i);
        if (n == null || !n.isArray()) {
            throw new Store.RpcError("E_INVALIDPARAM", "Parameter " + (i + 1) + " must be an array of byte values.");
        }
        byte[] b = new byte[n.size()];
        for (int k = 0; k < b.length; k++) {
            b[k] = (byte) n.get(k).asInt();
        }
        return b;
    }
}
