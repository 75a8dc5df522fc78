/*
 * Stand-in for the Parochos e-invoicing provider's account and service APIs (ParochosProvider,
 * ParochosAuthorizationService), for tests and tries on this machine only: a
 * com.sun.net.httpserver server on 127.0.0.1 with an ephemeral port and in-memory state. POST
 * api/account/loginToSubscription (at baseUrl()) issues a jwt, a refresh token and the service URL
 * url1 = serviceUrl() for the API key, user name and password it was started with (else 401); every
 * service call needs "Authorization: Bearer <issued jwt>" (else 401). POST svc/api/Send signs the
 * source invoice at once (status 1) with a MARK (a counter from 600000000000001), a uid (SHA-1 of
 * issuer VAT, invoice type, series, aa and total) and a qrUrlAADE under svc/qr/; it refuses an
 * invoice whose issuer VAT number is not the subscription's (HTTP 400, category BED) and one whose
 * type, series and aa it already holds (HTTP 400, code 00010022). POST svc/api/Get answers a sent
 * invoice by processId or externalSystemId (else 404, code 00010005). POST svc/api/RequestPayment
 * gives a payment token (uid, SHA-256 signature of the request's fields, clear text, ISO
 * timestamp). Received sends, payment requests and the tokens given are kept for tests. Point
 * the app at baseUrl() through a system_options row (category provider_url, slug
 * parochos_account_url_demo).
 */
package standin.parochos;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ParochosStandIn {

    private final HttpServer server;
    private final String apiKey;
    private final String username;
    private final String password;
    private final String vatNumber;
    private final Set<String> jwts = ConcurrentHashMap.newKeySet();
    /** Signed answers by "type/series/aa", by processId and by externalSystemId. */
    private final Map<String, JsonObject> byNumber = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> byId = new ConcurrentHashMap<>();
    private long nextMark = 600000000000001L;
    public final List<JsonObject> sends = new CopyOnWriteArrayList<>();
    public final List<JsonObject> paymentRequests = new CopyOnWriteArrayList<>();
    public final List<JsonObject> paymentTokens = new CopyOnWriteArrayList<>();

    private ParochosStandIn(String apiKey, String username, String password, String vatNumber) throws IOException {
        this.apiKey = apiKey;
        this.username = username;
        this.password = password;
        this.vatNumber = vatNumber;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in for the subscription with these credentials and issuer VAT number. */
    public static ParochosStandIn start(String apiKey, String username, String password, String vatNumber) throws IOException {
        ParochosStandIn s = new ParochosStandIn(apiKey, username, password, vatNumber);
        s.server.start();
        return s;
    }

    /** The account URL (login). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The service URL login hands out as url1. */
    public String serviceUrl() {
        return baseUrl() + "svc/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/api/account/loginToSubscription")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            if (!apiKey.equals(s(req, "apiKey")) || !username.equals(s(req, "username"))
                    || !password.equals(s(req, "password"))) {
                send(ex, 401, error("00000401", "Invalid subscription credentials", null));
                return;
            }
            String jwt = hash("SHA-256", username + "|" + System.nanoTime());
            jwts.add(jwt);
            JsonObject answer = new JsonObject();
            answer.addProperty("jwt", jwt);
            answer.addProperty("refreshToken", hash("SHA-1", jwt));
            answer.addProperty("url1", serviceUrl());
            send(ex, 200, answer);
            return;
        }
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (!auth.startsWith("Bearer ") || !jwts.contains(auth.substring(7))) {
            send(ex, 401, error("00000401", "Invalid token", null));
        } else if (path.equals("/svc/api/Send")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            sends.add(req);
            sendInvoice(ex, req);
        } else if (path.equals("/svc/api/Get")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            JsonObject found = byId.get(!s(req, "processId").isEmpty() ? s(req, "processId") : s(req, "externalSystemId"));
            if (found == null) {
                send(ex, 404, error("00010005", "Invoice not found", null));
            } else {
                send(ex, 200, found);
            }
        } else if (path.equals("/svc/api/RequestPayment")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            paymentRequests.add(req);
            String clearText = String.join(";", s(req, "issuerVatNumber"), s(req, "companyBranch"),
                    s(req, "invoiceType"), s(req, "invoiceSeries"), s(req, "invoiceAA"),
                    s(req, "paymentAmount"), s(req, "terminalId"), s(req, "nspCode"));
            JsonObject token = new JsonObject();
            token.addProperty("uid", hash("SHA-1", clearText).toUpperCase(Locale.ROOT));
            token.addProperty("signature", hash("SHA-256", clearText));
            token.addProperty("signatureClearText", clearText);
            token.addProperty("timestamp", OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).toString());
            paymentTokens.add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "1");
            answer.add("paymentToken", token);
            send(ex, 200, answer);
        } else {
            send(ex, 404, error("00000404", "Not found: " + path, null));
        }
    }

    private void sendInvoice(HttpExchange ex, JsonObject req) throws IOException {
        JsonObject invoice = req.getAsJsonObject("source").getAsJsonObject("invoice");
        JsonObject header = invoice.getAsJsonObject("invoiceHeader");
        String issuerVat = invoice.has("issuer") ? s(invoice.getAsJsonObject("issuer"), "vatNumber") : "";
        if (!vatNumber.equals(issuerVat)) {
            send(ex, 400, error("00020001", "Issuer VAT number " + issuerVat + " does not belong to the subscription", "BED"));
            return;
        }
        String key = s(header, "invoiceType") + "/" + s(header, "series") + "/" + s(header, "aa");
        if (byNumber.containsKey(key)) {
            send(ex, 400, error("00010022", "Same invoice code already submitted: " + key, "BED"));
            return;
        }
        String total = s(invoice.getAsJsonObject("invoiceSummary"), "totalValue");
        String uid = hash("SHA-1", issuerVat + "|" + key + "|" + total).toUpperCase(Locale.ROOT);
        long mark = nextMark++;
        JsonObject signing = new JsonObject();
        signing.addProperty("mark", mark);
        signing.addProperty("uid", uid);
        signing.addProperty("authenticationCode", hash("SHA-256", uid).substring(0, 32).toUpperCase(Locale.ROOT));
        signing.addProperty("qrUrlAADE", serviceUrl() + "qr/" + uid);
        JsonObject answer = new JsonObject();
        answer.addProperty("processId", "p-" + mark);
        answer.addProperty("externalSystemId", s(req, "externalSystemId"));
        answer.addProperty("status", 1);
        answer.add("signing", signing);
        byNumber.put(key, answer);
        byId.put("p-" + mark, answer);
        byId.put(s(req, "externalSystemId"), answer);
        send(ex, 200, answer);
    }

    private static String s(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static JsonObject error(String code, String message, String category) {
        JsonObject e = new JsonObject();
        e.addProperty("status", 2);
        e.addProperty("errorCode", code);
        e.addProperty("errorMessage", message);
        if (category != null) e.addProperty("errorCategory", category);
        return e;
    }

    private static String hash(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
