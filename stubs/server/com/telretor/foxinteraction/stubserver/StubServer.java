/*
 * Stand-in for the app's web service, the one the app reaches through its server URL setting
 * (preferences "url", key "gestorfox"). An HTTP server on 127.0.0.1 answering every endpoint of
 * retrofit/api/Api.java and the streamed getInteraction, from one editable data file
 * (stubs/server/data.json, read at start) and from what the app uploads (kept in memory).
 *
 * Answers are {"success", "msg", "data"}; getInteraction's are {"success", "msg", "total", "data"}.
 * An unknown or expired session hash gets HTTP 401. Endpoints match on the last path segments, so
 * any prefix works. Rules:
 * - getAuth takes the e-mail, IMEI and token in the path and the password from the form field "password".
 * - setInteraction upserts by "id_interacao" when it is held, else by the device "hash";
 *   item responses and documents upsert by the item's "hash".
 * - getInteraction gives the data file's planned interactions not yet posted by the app, planned
 *   for the session user or for nobody; syncAll is ignored (the app wipes downloaded rows first).
 * - checkDynamicDuplicity: not allowed when a held interaction (planned or posted, not aborted,
 *   i.e. id_stat_interacao_android != 12) of a model with that id_funcao_verifica_duplicidade has
 *   the same three identifiers (trimmed, case-insensitive; blank, null and "0" are equal).
 */
package com.telretor.foxinteraction.stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern APP_DATE = Pattern.compile("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d");
    /** Endpoint name → number of path parameters after it. */
    private static final Map<String, Integer> ENDPOINTS = new LinkedHashMap<>();

    static {
        for (String s : ("getAuth:3 getInteraction:2 getInteractionModel:1 getIdentifierValues:1 getInteractionDataReference:1"
                + " setInteraction:1 setInteractionItemResponse:1 getFileChunkStatus:2 uploadFileChunk:2 joinFileChunks:2"
                + " setDocument:1 setInteractionGeolocation:1 addInteractionsToQueue:1 checkDynamicDuplicity:5 files:1 icon:1").split(" ")) {
            ENDPOINTS.put(s.split(":")[0], Integer.parseInt(s.split(":")[1]));
        }
    }

    private record Session(JsonObject user, long expires) {}

    private record Reply(int status, String type, byte[] body) {}

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, JsonObject> interactions = new LinkedHashMap<>();
    private final Set<Integer> posted = new LinkedHashSet<>();
    private final List<JsonObject> responses = new ArrayList<>(), documents = new ArrayList<>(), queues = new ArrayList<>(),
            geolocations = new ArrayList<>();
    private final Map<String, byte[]> chunks = new HashMap<>(), files = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int nextId = 1000, nextItemId = 1;
    private volatile boolean verbose;

    private StubServer(int port, Path dataFile) throws IOException {
        data = parse(Files.readString(dataFile)).getAsJsonObject();
        for (JsonElement e : array("planned_interactions")) {
            int id = num(e.getAsJsonObject(), "id_interacao");
            interactions.put(id, e.getAsJsonObject());
            nextId = Math.max(nextId, id + 1);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port), reading the data file once. */
    public static StubServer start(int port, Path dataFile) throws IOException {
        return new StubServer(port, dataFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's server URL setting (the app appends "39/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/fox_interaction/v";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Interactions the app posted, in their latest state. All accessors return copies. */
    public synchronized List<JsonObject> interactions() {
        List<JsonObject> out = new ArrayList<>();
        for (Integer id : posted) out.add(interactions.get(id));
        return copies(out);
    }

    /** Each: id_interacao_item, id_interacao, interactionItem, interactionItemResponse. */
    public synchronized List<JsonObject> responses() {
        return copies(responses);
    }

    /** Each: id_interacao_item, id_interacao, interactionItem, document, fileUploadedInChunks,
     *  originalFilename (decoded), sha256 of the file (null when none came). */
    public synchronized List<JsonObject> documents() {
        return copies(documents);
    }

    /** A joined (or directly posted) file by its SHA-256 hex, or null. */
    public synchronized byte[] file(String sha256) {
        return files.get(sha256.toLowerCase());
    }

    public synchronized List<JsonObject> geolocations() {
        return copies(geolocations);
    }

    /** The interactionList summaries posted to addInteractionsToQueue. */
    public synchronized List<JsonObject> queues() {
        return copies(queues);
    }

    /** Method and URI of every request received, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Args: [port (default 8080; 0 = any)] [data file (default stubs/server/data.json)]. */
    public static void main(String[] args) throws IOException {
        Path path = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, path);
        s.verbose = true;
        System.out.println("Stand-in web service on 127.0.0.1:" + s.port() + ", data from " + path.toAbsolutePath());
        System.out.println("Set the app's server URL (hidden settings) to: " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            List<String> segs = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) segs.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
            Map<String, byte[]> parts = multipart(ex);
            String host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + port());
            r = envelope(404, false, "Endpoint desconhecido", null);
            for (Map.Entry<String, Integer> e : ENDPOINTS.entrySet()) {
                int i = segs.size() - 1 - e.getValue();
                if (i >= 0 && segs.get(i).equals(e.getKey())) {
                    synchronized (this) {
                        r = dispatch(e.getKey(), segs.subList(i + 1, segs.size()), parts, host);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            r = envelope(500, false, "Erro no servidor: " + e, null);
        }
        String request = ex.getRequestMethod() + " " + ex.getRequestURI();
        synchronized (this) {
            requests.add(request);
        }
        if (verbose) System.out.println(request + " -> " + r.status);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private Reply dispatch(String name, List<String> p, Map<String, byte[]> parts, String host) throws Exception {
        if (name.equals("getAuth")) return auth(p.get(0), text(parts, "password"));
        if (name.equals("icon")) return icon(p.get(0));
        if (name.equals("files")) {
            byte[] f = files.get(p.get(0).toLowerCase());
            return f == null ? envelope(404, false, "Arquivo não encontrado", null) : new Reply(200, "application/octet-stream", f);
        }
        Session s = sessions.get(p.get(0));
        if (s == null || s.expires < System.currentTimeMillis()) return envelope(401, false, "Sessão inválida ou expirada", null);
        switch (name) {
            case "getInteraction": {
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, JsonObject> e : interactions.entrySet()) {
                    int planned = num(e.getValue(), "id_usuario_execucao_previsto");
                    if (!posted.contains(e.getKey()) && (planned == 0 || planned == num(s.user, "id_usuario"))) list.add(e.getValue());
                }
                JsonObject o = new JsonObject();
                o.addProperty("success", true);
                o.addProperty("msg", "");
                o.addProperty("total", list.size());
                o.add("data", list);
                return json(200, o);
            }
            case "getInteractionModel": {
                JsonArray models = new JsonArray();
                for (JsonElement e : array("models")) {
                    JsonObject m = copy(e.getAsJsonObject());
                    if (!m.has("icone")) m.addProperty("icone", "http://" + host + "/icon/" + num(m, "id_interacao_modelo") + ".png");
                    models.add(m);
                }
                return ok(models);
            }
            case "getIdentifierValues": return ok(array("identifier_values"));
            case "getInteractionDataReference": return ok(array("data_references"));
            case "setInteraction": return setInteraction(jsonPart(parts, "interaction"));
            case "setInteractionItemResponse": {
                JsonObject item = jsonPart(parts, "interactionItem"), response = jsonPart(parts, "interactionItemResponse");
                String err = response == null ? "Parte 'interactionItemResponse' ausente" : checkItem(item);
                if (err != null) return fail(err);
                JsonObject rec = upsertItem(responses, item);
                rec.add("interactionItemResponse", response);
                return ok(one("id_interacao_item", rec.get("id_interacao_item")));
            }
            case "getFileChunkStatus": return ok(one("exists", chunks.containsKey(p.get(1).toLowerCase())));
            case "uploadFileChunk": {
                byte[] chunk = parts.get("file");
                boolean good = chunk != null && sha256(chunk).equalsIgnoreCase(p.get(1));
                if (good) chunks.put(p.get(1).toLowerCase(), chunk);
                return ok(one("upload_succeeded", good));
            }
            case "joinFileChunks": return join(p.get(1).toLowerCase(), parse(text(parts, "hashList")), host);
            case "setDocument": return setDocument(parts);
            case "setInteractionGeolocation": {
                JsonObject g = jsonPart(parts, "interactionGeolocation");
                if (g == null) return fail("Parte 'interactionGeolocation' ausente");
                g.addProperty("idGeolocation", nextItemId);
                geolocations.add(g);
                return ok(one("idGeolocation", nextItemId++));
            }
            case "addInteractionsToQueue": {
                JsonObject list = jsonPart(parts, "interactionList");
                if (list == null) return fail("Parte 'interactionList' ausente");
                queues.add(list);
                return ok(null);
            }
            default: // checkDynamicDuplicity
                return ok(one("is_allowed", allowed(Integer.parseInt(p.get(1)), p.subList(2, 5))));
        }
    }

    private Reply auth(String email, String password) {
        for (JsonElement e : array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!email.equalsIgnoreCase(str(u, "email"))) continue;
            if (!Objects.equals(password, str(u, "senha"))) return fail("Senha inválida");
            byte[] b = new byte[16];
            new SecureRandom().nextBytes(b);
            long timeout = data.has("session_timeout_seconds") ? data.get("session_timeout_seconds").getAsLong() : 86400;
            sessions.put(hex(b), new Session(u, System.currentTimeMillis() + timeout * 1000));
            JsonObject d = one("user", copy(u));
            d.addProperty("hash", hex(b));
            d.addProperty("timeout", timeout);
            return ok(d);
        }
        return fail("Usuário não encontrado");
    }

    private Reply setInteraction(JsonObject in) {
        if (in == null) return fail("Parte 'interaction' ausente");
        JsonObject held = interactions.get(num(in, "id_interacao"));
        String hash = str(in, "hash");
        for (JsonObject i : interactions.values()) {
            if (held == null && hash != null && !hash.isEmpty() && hash.equals(str(i, "hash"))) held = i;
        }
        int id = held != null ? num(held, "id_interacao") : num(in, "id_interacao") > 0 ? num(in, "id_interacao") : nextId;
        nextId = Math.max(nextId, id + 1);
        if (held == null) held = new JsonObject();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) held.add(e.getKey(), e.getValue());
        held.addProperty("id_interacao", id);
        interactions.put(id, held);
        posted.add(id);
        // Dates are kept as sent; the echo keeps only those the app's Gson ("yyyy-MM-dd HH:mm:ss") reads.
        JsonObject echo = copy(held);
        for (Map.Entry<String, JsonElement> e : held.entrySet()) {
            JsonElement v = e.getValue();
            if (e.getKey().startsWith("dt_") && !(v.isJsonPrimitive() && APP_DATE.matcher(v.getAsString()).matches())) echo.remove(e.getKey());
        }
        return ok(echo);
    }

    private Reply join(String expected, JsonElement hashList, String host) throws Exception {
        if (!hashList.isJsonArray() || hashList.getAsJsonArray().size() == 0) return fail("Lista de blocos ausente");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (JsonElement h : hashList.getAsJsonArray()) {
            byte[] chunk = h.isJsonNull() ? null : chunks.get(h.getAsString().toLowerCase());
            if (chunk == null) return fail("Bloco não recebido: " + h);
            out.write(chunk);
        }
        if (!sha256(out.toByteArray()).equals(expected)) return fail("O hash do arquivo unido não confere");
        files.put(expected, out.toByteArray());
        return ok(one("file", one("fileUrl", "http://" + host + "/files/" + expected)));
    }

    private Reply setDocument(Map<String, byte[]> parts) throws Exception {
        JsonObject item = jsonPart(parts, "interactionItem"), document = jsonPart(parts, "document");
        String err = document == null ? "Parte 'document' ausente" : checkItem(item);
        if (err != null) return fail(err);
        JsonObject chunked = jsonPart(parts, "fileUploadedInChunks");
        String sha = null;
        if (chunked != null) {
            String url = Objects.requireNonNullElse(str(chunked, "fileUrl"), "");
            sha = url.substring(url.lastIndexOf('/') + 1).toLowerCase();
            if (!files.containsKey(sha)) return fail("Arquivo não encontrado no servidor");
        } else if (parts.containsKey("file")) { // the app's old one-request form
            files.put(sha = sha256(parts.get("file")), parts.get("file"));
        }
        JsonElement original = parse(text(parts, "originalFilename")); // sent as a quoted JSON string
        JsonObject rec = upsertItem(documents, item);
        rec.add("document", document);
        rec.add("fileUploadedInChunks", chunked);
        rec.addProperty("originalFilename", original.isJsonPrimitive() ? original.getAsString() : text(parts, "originalFilename"));
        rec.addProperty("sha256", sha);
        return ok(one("id_interacao_item", rec.get("id_interacao_item")));
    }

    private String checkItem(JsonObject item) {
        if (item == null) return "Parte 'interactionItem' ausente";
        int id = num(item, "id_interacao");
        return interactions.containsKey(id) ? null : "Interação " + id + " não encontrada no servidor";
    }

    private JsonObject upsertItem(List<JsonObject> list, JsonObject item) {
        String hash = str(item, "hash");
        JsonObject rec = null;
        for (JsonObject r : list) {
            if (hash != null && !hash.isEmpty() && hash.equals(str(r.getAsJsonObject("interactionItem"), "hash"))) rec = r;
        }
        if (rec == null) {
            list.add(rec = one("id_interacao_item", nextItemId++));
        }
        rec.addProperty("id_interacao", num(item, "id_interacao"));
        rec.add("interactionItem", item);
        return rec;
    }

    private boolean allowed(int function, List<String> ids) {
        Set<Integer> models = new HashSet<>();
        for (JsonElement e : array("models")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "id_funcao_verifica_duplicidade") == function) models.add(num(m, "id_interacao_modelo"));
        }
        String[] keys = {"identificador_principal", "identificador_2", "identificador_3"};
        for (JsonObject i : interactions.values()) {
            if (!models.contains(num(i, "id_interacao_modelo")) || num(i, "id_stat_interacao_android") == 12) continue;
            boolean same = true;
            for (int k = 0; k < 3; k++) same &= norm(str(i, keys[k])).equals(norm(ids.get(k)));
            if (same) return false;
        }
        return true;
    }

    /** A 64×64 PNG in the model's colour, served for the model's "icone" URL. */
    private Reply icon(String file) throws IOException {
        String color = "#607D8B";
        for (JsonElement e : array("models")) {
            JsonObject m = e.getAsJsonObject();
            if (file.equals(num(m, "id_interacao_modelo") + ".png") && str(m, "cor") != null) color = str(m, "cor");
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** multipart/form-data (or a url-encoded form, as getAuth's) → part name → bytes. */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            for (String field : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = field.split("=", 2);
                if (kv.length == 2) parts.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
            }
            return parts;
        }
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.toLowerCase().startsWith("multipart/") || !b.find()) return parts;
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delimiter.length, next = indexOf(body, delimiter, start), headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            Matcher n = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(new String(body, start, headersEnd - start, StandardCharsets.UTF_8));
            if (n.find()) parts.put(n.group(1), Arrays.copyOfRange(body, headersEnd + 4, next));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : null;
    }

    private static JsonObject jsonPart(Map<String, byte[]> parts, String name) {
        JsonElement e = parse(text(parts, name));
        return e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** JSON text → element; null or bad JSON → JsonNull. */
    private static JsonElement parse(String text) {
        try {
            return text == null ? JsonNull.INSTANCE : new JsonParser().parse(text);
        } catch (RuntimeException bad) {
            return JsonNull.INSTANCE;
        }
    }

    private JsonArray array(String key) {
        return data.get(key) instanceof JsonArray ? data.getAsJsonArray(key) : new JsonArray();
    }

    private static Reply envelope(int status, boolean success, String msg, JsonElement d) {
        JsonObject o = one("success", success);
        o.addProperty("msg", msg);
        o.add("data", d);
        return json(status, o);
    }

    private static Reply ok(JsonElement d) {
        return envelope(200, true, "", d);
    }

    private static Reply fail(String msg) {
        return envelope(200, false, msg, null);
    }

    private static Reply json(int status, JsonObject o) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject one(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    private static JsonObject copy(JsonObject o) {
        return parse(o.toString()).getAsJsonObject();
    }

    private static List<JsonObject> copies(Collection<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(copy(o));
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(Objects.requireNonNullElse(str(o, key), "0"));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String norm(String s) {
        return s == null || s.isBlank() || s.trim().equals("0") ? "" : s.trim().toUpperCase();
    }

    private static String sha256(byte[] b) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(b));
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
