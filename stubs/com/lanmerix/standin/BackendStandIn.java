/*
 * STAND-IN for the app's own REST backend (the server behind ApiClient, RetrofitClient and
 * SystemHealthManager's health check), for tests and tries on this machine only. A
 * com.sun.net.httpserver server on 127.0.0.1 with an ephemeral port, holding its records in
 * memory. It serves every endpoint of network/services/*.java and UpdateApiService: creates assign
 * ids, reads, updates and skip/limit lists work on the held records, POST auth/user/login/pin gives
 * a token for the PIN of a user it holds, and the update-info and health answers come from its
 * state; GET at the apkUrl that update info gives serves the release's file (without auth, as a
 * release server does). The licence stays in force: POST auth/license/login always refuses, and devices/{id}
 * answers a licence whose subscription has expired.
 *
 * From a test:
 *   BackendStandIn server = BackendStandIn.start();
 *   JsonObject device = server.addDevice("lic-1", "device-token");  // a licensed device's token
 *   // point the app at server.baseUrl() through the backend_base_url preference (ApiClient)
 *   server.add("products", product); server.records("products"); ...
 *   server.stop();
 */
package com.lanmerix.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each request goes through handle, which collapses repeated slashes, trims the path, parses the
 * query and JSON body, and then, under the instance lock the test accessors also take, logs the
 * request and either serves the release file or calls route. route answers health, update info and
 * licence login without a token; every other path needs an "Authorization: Bearer <token>" header
 * naming a held session, or it gets a 401. The handlers send deep copies of records, while
 * record(), device(), store() and configuration() return the live held objects. Any
 * RuntimeException while parsing or routing, such as a non-numeric skip or malformed JSON, becomes
 * a 400.
 */
public final class BackendStandIn {

    /** The record collections, named by their paths; customer branches are kept apart. */
    public static final String PRODUCTS = "products";
    public static final String CUSTOMERS = "customers";
    public static final String CUSTOMER_BRANCHES = "customer-branches";
    public static final String PAYMENT_METHODS = "payment-methods";
    public static final String DOCUMENT_TYPES = "document-types";
    public static final String USERS = "users";
    public static final String SALES = "sales";
    public static final String SYSTEM_OPTIONS = "system-options";

    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC);
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Map<String, JsonObject>> collections = new HashMap<>();
    /** Device licences by licence id, and when each licence's subscription ran out. */
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, String> licenceExpiry = new HashMap<>();
    /** Accepted tokens: each maps to {license_id, user_id}. */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final JsonObject store = new JsonObject();
    private final JsonObject configuration = new JsonObject();
    private final List<String> requests = new ArrayList<>();
    private JsonObject release;
    private boolean healthy = true;
    private final String startedAt = now();

    private BackendStandIn() throws IOException {
        for (String c : new String[]{PRODUCTS, CUSTOMERS, CUSTOMER_BRANCHES, PAYMENT_METHODS,
                DOCUMENT_TYPES, USERS, SALES, SYSTEM_OPTIONS}) {
            collections.put(c, new LinkedHashMap<>());
        }
        store.addProperty("id", UUID.randomUUID().toString());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static BackendStandIn start() throws IOException {
        BackendStandIn standIn = new BackendStandIn();
        standIn.server.start();
        return standIn;
    }

    /** For tries: starts one and keeps it running until the process is ended. */
    public static void main(String[] args) throws Exception {
        System.out.println(start().baseUrl());
        Thread.currentThread().join();
    }

    /** The base URL to put in the app's backend_base_url preference, ending with a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ================= plain accessors for tests =================

    /**
     * Holds a device licence under licenseId (answered at devices/{licenseId}) and accepts token as
     * its device token. The licence's subscription ran out the day before. Returns the device
     * record (its store_id and device_id are what TokenManager keeps).
     */
    public synchronized JsonObject addDevice(String licenseId, String token) {
        JsonObject device = new JsonObject();
        device.addProperty("id", licenseId);
        device.addProperty("device_id", UUID.randomUUID().toString());
        device.addProperty("store_id", store.get("id").getAsString());
        device.addProperty("updated_at", now());
        device.add("settings", new JsonObject());
        devices.put(licenseId, device);
        licenceExpiry.put(licenseId, TIME.format(Instant.now().minus(1, ChronoUnit.DAYS)));
        JsonObject session = new JsonObject();
        session.addProperty("license_id", licenseId);
        sessions.put(token, session);
        return device;
    }

    public synchronized JsonObject device(String licenseId) {
        return devices.get(licenseId);
    }

    /** Seeds a record as if created through the API (an id is given when it has none). */
    public synchronized JsonObject add(String collection, JsonObject record) {
        if (CUSTOMERS.equals(collection)) return createCustomer(record, null);
        return create(collection, record, null);
    }

    public synchronized List<JsonObject> records(String collection) {
        return new ArrayList<>(collections.get(collection).values());
    }

    public synchronized JsonObject record(String collection, String id) {
        return collections.get(collection).get(id);
    }

    /** The store of every device licence (name, vat_number, ... may be set on it). */
    public synchronized JsonObject store() {
        return store;
    }

    /** The configuration answered at GET configuration. */
    public synchronized JsonObject configuration() {
        return configuration;
    }

    /** Publishes a release; its update info is answered at app/releases/update-info.json. */
    public synchronized void publishRelease(int versionCode, String versionName, String changelog,
                                            boolean forceUpdate) {
        release = new JsonObject();
        release.addProperty("versionCode", versionCode);
        release.addProperty("versionName", versionName);
        release.addProperty("apkUrl", baseUrl() + "app/releases/" + versionName + ".apk");
        release.addProperty("forceUpdate", forceUpdate);
        release.addProperty("changelog", changelog);
    }

    public synchronized void setHealthy(boolean healthy) {
        this.healthy = healthy;
    }

    /** Every request served, as "METHOD path", in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ================= HTTP =================

    private static final class Answer {
        final int code;
        final JsonElement body;

        Answer(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        byte[] file = null;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String text = readAll(exchange.getRequestBody());
            JsonElement body = text.trim().isEmpty() ? null : JsonParser.parseString(text);
            synchronized (this) {
                requests.add(method + " " + path);
                file = method.equals("GET") ? releaseFile(path) : null;
                answer = file != null ? null : route(method, path.split("/"), query,
                        body != null && body.isJsonObject() ? body.getAsJsonObject() : null,
                        exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            answer = new Answer(400, detail("Malformed request: " + e.getMessage()));
        }
        if (file != null) {
            // The release file goes out as a release server serves it, to anyone, without auth.
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        } else if (answer.body == null) {
            exchange.sendResponseHeaders(answer.code, -1);
        } else {
            byte[] bytes = GSON.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer.code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /**
     * The published release's file at the address its update info gives (a zip holding that
     * update info as release.json), or null for any other path.
     */
    private byte[] releaseFile(String path) throws IOException {
        if (release == null || !path.equals("app/releases/" + release.get("versionName").getAsString() + ".apk")) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("release.json"));
            zip.write(GSON.toJson(release).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private Answer route(String method, String[] p, Map<String, String> query, JsonObject body,
                         String authorization) {
        String path = String.join("/", p);
        if (path.equals("health") && method.equals("GET")) return health();
        if (path.equals("app/releases/update-info.json") && method.equals("GET")) {
            return release != null ? ok(release.deepCopy()) : new Answer(404, detail("No release published"));
        }
        if (path.equals("auth/license/login") && method.equals("POST")) return licenseLogin(body);

        JsonObject session = session(authorization);
        if (session == null) return new Answer(401, detail("Not authenticated"));

        if (path.equals("auth/user/login/pin") && method.equals("POST")) return pinLogin(session, body);
        if (path.equals("configuration")) {
            if (method.equals("GET")) return ok(configuration.deepCopy());
            if (method.equals("PUT") && body != null) {
                merge(configuration, body);
                configuration.addProperty("updated_at", now());
                return ok(configuration.deepCopy());
            }
        }
        if (path.equals(SYSTEM_OPTIONS) && method.equals("GET")) return ok(list(SYSTEM_OPTIONS, 0, Integer.MAX_VALUE));
        if (p[0].equals("devices") && p.length == 2) return device(method, p[1], body);
        if (p[0].equals(CUSTOMERS)) return customers(method, p, query, body, session);
        if (p[0].equals(SALES)) return sales(method, p, query, body, session);
        if (p[0].equals(PRODUCTS) || p[0].equals(PAYMENT_METHODS) || p[0].equals(DOCUMENT_TYPES)
                || p[0].equals(USERS)) {
            String c = p[0];
            if (p.length == 1 && method.equals("GET")) return ok(list(c, skip(query), limit(query)));
            if (p.length == 1 && method.equals("POST") && body != null) {
                Answer missing = required(c, body);
                return missing != null ? missing : ok(create(c, body, session).deepCopy());
            }
            if (p.length == 2) {
                JsonObject record = collections.get(c).get(p[1]);
                if (record == null) return new Answer(404, detail("Not found"));
                if (method.equals("PUT") && body != null) {
                    merge(record, body);
                    record.addProperty("updated_at", now());
                    return ok(record.deepCopy());
                }
                if (method.equals("DELETE") && c.equals(PRODUCTS)) {
                    record.addProperty("deleted_at", now());
                    return new Answer(204, null);
                }
            }
        }
        return new Answer(404, detail("Not Found"));
    }

    private Answer health() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", healthy ? "ok" : "unavailable");
        answer.addProperty("started_at", startedAt);
        JsonObject counts = new JsonObject();
        for (Map.Entry<String, Map<String, JsonObject>> e : collections.entrySet()) {
            counts.addProperty(e.getKey(), e.getValue().size());
        }
        answer.add("records", counts);
        return new Answer(healthy ? 200 : 503, answer);
    }

    /** Always refuses: this stand-in activates no licence. */
    private Answer licenseLogin(JsonObject body) {
        JsonArray missing = new JsonArray();
        for (String field : new String[]{"username", "password"}) {
            if (body == null || !body.has(field) || body.get(field).isJsonNull()) {
                JsonObject error = new JsonObject();
                error.addProperty("msg", "Field required: " + field);
                missing.add(error);
            }
        }
        if (missing.size() > 0) {
            JsonObject answer = new JsonObject();
            answer.add("detail", missing);
            return new Answer(422, answer);
        }
        return new Answer(401, detail("Invalid license credentials"));
    }

    private Answer pinLogin(JsonObject session, JsonObject body) {
        String pin = string(body, "pin");
        for (JsonObject user : collections.get(USERS).values()) {
            if (pin != null && pin.equals(string(user, "pin")) && !user.has("deleted_at")
                    && (!user.has("is_active") || user.get("is_active").getAsBoolean())) {
                String token = UUID.randomUUID().toString();
                JsonObject userSession = new JsonObject();
                userSession.addProperty("license_id", string(session, "license_id"));
                userSession.addProperty("user_id", user.get("id").getAsString());
                sessions.put(token, userSession);
                JsonObject answer = new JsonObject();
                answer.addProperty("access_token", token);
                answer.addProperty("token_type", "bearer");
                return ok(answer);
            }
        }
        return new Answer(401, detail("Invalid PIN"));
    }

    private Answer device(String method, String licenseId, JsonObject body) {
        JsonObject device = devices.get(licenseId);
        if (device == null) return new Answer(404, detail("Device not found"));
        if (method.equals("PUT") && body != null) {
            if (body.has("settings") && body.get("settings").isJsonObject()) {
                device.add("settings", body.getAsJsonObject("settings").deepCopy());
            }
            device.addProperty("updated_at", now());
        } else if (!method.equals("GET")) {
            return new Answer(405, detail("Method Not Allowed"));
        }
        JsonObject answer = device.deepCopy();
        answer.addProperty("subscription_expires_at", licenceExpiry.get(licenseId));
        answer.add("store", store.deepCopy());
        answer.add("configuration", configuration.deepCopy());
        JsonArray users = new JsonArray();
        for (JsonObject user : collections.get(USERS).values()) {
            if (user.has("deleted_at")) continue;
            JsonObject summary = new JsonObject();
            for (String field : new String[]{"id", "name", "pin", "role"}) {
                if (user.has(field)) summary.add(field, user.get(field).deepCopy());
            }
            users.add(summary);
        }
        answer.add("users", users);
        return ok(answer);
    }

    private Answer customers(String method, String[] p, Map<String, String> query, JsonObject body,
                             JsonObject session) {
        Map<String, JsonObject> customers = collections.get(CUSTOMERS);
        Map<String, JsonObject> branches = collections.get(CUSTOMER_BRANCHES);
        if (p.length == 1 && method.equals("GET")) {
            JsonArray page = new JsonArray();
            for (JsonElement c : list(CUSTOMERS, skip(query), limit(query))) {
                page.add(customerView(c.getAsJsonObject().get("id").getAsString()));
            }
            return ok(page);
        }
        if (p.length == 1 && method.equals("POST") && body != null) {
            Answer missing = required(CUSTOMERS, body);
            if (missing != null) return missing;
            return ok(customerView(createCustomer(body, session).get("id").getAsString()));
        }
        if (p.length == 3 && p[1].equals("branches")) {
            JsonObject branch = branches.get(p[2]);
            if (branch == null) return new Answer(404, detail("Branch not found"));
            if (method.equals("DELETE")) {
                branches.remove(p[2]);
                return new Answer(204, null);
            }
            if (method.equals("PUT") && body != null) {
                merge(branch, body);
                branch.addProperty("updated_at", now());
                return ok(branch.deepCopy());
            }
        }
        if (p.length >= 2 && !customers.containsKey(p[1])) return new Answer(404, detail("Customer not found"));
        if (p.length == 2 && method.equals("PUT") && body != null) {
            JsonObject customer = customers.get(p[1]);
            JsonObject changes = body.deepCopy();
            changes.remove("branches");
            merge(customer, changes);
            customer.addProperty("updated_at", now());
            return ok(customerView(p[1]));
        }
        if (p.length == 3 && p[2].equals("branches") && method.equals("POST") && body != null) {
            JsonObject branch = create(CUSTOMER_BRANCHES, body, session);
            branch.addProperty("customer_id", p[1]);
            return ok(branch.deepCopy());
        }
        return new Answer(404, detail("Not Found"));
    }

    private JsonObject createCustomer(JsonObject body, JsonObject session) {
        JsonObject fields = body.deepCopy();
        fields.remove("branches");
        JsonObject customer = create(CUSTOMERS, fields, session);
        if (body.has("branches") && body.get("branches").isJsonArray()) {
            for (JsonElement b : body.getAsJsonArray("branches")) {
                JsonObject branch = create(CUSTOMER_BRANCHES, b.getAsJsonObject(), session);
                branch.addProperty("customer_id", customer.get("id").getAsString());
            }
        }
        return customer;
    }

    private JsonObject customerView(String customerId) {
        JsonObject view = collections.get(CUSTOMERS).get(customerId).deepCopy();
        JsonArray branches = new JsonArray();
        for (JsonObject b : collections.get(CUSTOMER_BRANCHES).values()) {
            if (customerId.equals(string(b, "customer_id"))) branches.add(b.deepCopy());
        }
        view.add("branches", branches);
        return view;
    }

    private Answer sales(String method, String[] p, Map<String, String> query, JsonObject body,
                         JsonObject session) {
        Map<String, JsonObject> sales = collections.get(SALES);
        if (p.length == 1 && method.equals("GET")) return ok(list(SALES, skip(query), limit(query)));
        if (p.length == 1 && method.equals("POST") && body != null) {
            String licenseId = string(session, "license_id");
            String androidId = string(body, "android_id");
            for (JsonObject sale : sales.values()) {
                if (androidId != null && androidId.equals(string(sale, "android_id"))
                        && licenseId != null && licenseId.equals(string(sale, "license_id"))) {
                    return new Answer(409, detail("Sale already exists for android_id " + androidId));
                }
            }
            JsonObject sale = create(SALES, body, session);
            sale.addProperty("license_id", licenseId);
            return ok(sale.deepCopy());
        }
        if (p.length == 2 && method.equals("PUT") && body != null) {
            JsonObject sale = sales.get(p[1]);
            if (sale == null) return new Answer(404, detail("Sale not found"));
            merge(sale, body);
            sale.addProperty("updated_at", now());
            return ok(sale.deepCopy());
        }
        return new Answer(404, detail("Not Found"));
    }

    // ================= records =================

    /** Stores a copy of fields under a new id (unless it has one), stamped with its session. */
    private JsonObject create(String collection, JsonObject fields, JsonObject session) {
        JsonObject record = fields.deepCopy();
        if (!record.has("id") || record.get("id").isJsonNull()) {
            record.addProperty("id", UUID.randomUUID().toString());
        }
        if (session != null) {
            if (!record.has("license_id")) record.addProperty("license_id", string(session, "license_id"));
            if (!record.has("user_id") && session.has("user_id")) {
                record.addProperty("user_id", string(session, "user_id"));
            }
        }
        String time = now();
        if (!record.has("created_at")) record.addProperty("created_at", time);
        if (!record.has("updated_at")) record.addProperty("updated_at", time);
        collections.get(collection).put(record.get("id").getAsString(), record);
        return record;
    }

    private JsonArray list(String collection, int skip, int limit) {
        JsonArray page = new JsonArray();
        List<JsonObject> all = new ArrayList<>(collections.get(collection).values());
        for (int i = Math.max(skip, 0); i < all.size() && page.size() < limit; i++) {
            page.add(all.get(i).deepCopy());
        }
        return page;
    }

    private Answer required(String collection, JsonObject body) {
        List<String> fields = DOCUMENT_TYPES.equals(collection)
                ? java.util.Arrays.asList("code", "name") : Collections.singletonList("name");
        for (String field : fields) {
            if (string(body, field) == null || string(body, field).trim().isEmpty()) {
                JsonObject error = new JsonObject();
                error.addProperty("msg", "Field required: " + field);
                JsonArray errors = new JsonArray();
                errors.add(error);
                JsonObject answer = new JsonObject();
                answer.add("detail", errors);
                return new Answer(422, answer);
            }
        }
        return null;
    }

    /** Copies the sent fields over the record; id and ownership stay. */
    private static void merge(JsonObject record, JsonObject changes) {
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            if (e.getKey().equals("id") || e.getKey().equals("license_id")) continue;
            record.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    private JsonObject session(String authorization) {
        if (authorization == null) return null;
        String[] parts = authorization.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].equalsIgnoreCase("bearer")) return null;
        return sessions.get(parts[1]);
    }

    // ================= helpers =================

    private static Answer ok(JsonElement body) {
        return new Answer(200, body);
    }

    private static JsonObject detail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("detail", message);
        return answer;
    }

    private static String string(JsonObject object, String field) {
        if (object == null || !object.has(field) || object.get(field).isJsonNull()) return null;
        return object.get(field).getAsString();
    }

    private static int skip(Map<String, String> query) {
        return query.containsKey("skip") ? Integer.parseInt(query.get("skip")) : 0;
    }

    private static int limit(Map<String, String> query) {
        return query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 100;
    }

    private static String now() {
        return TIME.format(Instant.now());
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
