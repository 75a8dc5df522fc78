/*
 * Stand-in for the Viva Wallet accounts service and Cloud terminal API (VivaCloudCredentialsManager's
 * connect/token under accounts/, VivaCloudPaymentProcessor's and VivaFiscalisationProvider's ecr/v1
 * calls under api/), for tests and tries on this machine only: a com.sun.net.httpserver server on
 * 127.0.0.1 with an ephemeral port and in-memory state. POST accounts/connect/token issues a bearer
 * token to the Basic client id and secret it was started with (else 401). Every api/ call needs an
 * issued token (else 401). POST api/ecr/v1/transactions:sale opens a session (sessionId, terminalId
 * and a positive amount are required, else 400; a known sessionId gives 409). GET
 * api/ecr/v1/sessions/{id}?terminalId= answers "in progress" (success false, eventTypeId 0) for the
 * first pendingPolls polls of a session, then its outcome: an amount above the card limit is
 * declined (eventTypeId 10051), any other approved with transaction id, RRN, authorisation code and
 * masked PAN taken from the session's counter; a session that carried fiscalisationData also gets a
 * fiscalisation MARK (a counter from 400000000000001), a uid (SHA-1 of the data's VAT id, series, AA
 * and amount) and a QR URL. POST api/ecr/v1/devices:search lists the account's terminals (given by
 * addDevice) whose statusId and sourceCode match those the request sends, if it sends them.
 * Sessions are kept for tests. Point the app at it through system_options
 * rows (category provider_url): viva_cloud_accounts_url_demo = accountsUrl(), viva_cloud_base_url_demo
 * = apiUrl().
 */
package standin.viva;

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
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class VivaStandIn {

    private final HttpServer server;
    private final String basicAuth;
    private final int limitCents;
    private final int pendingPolls;
    private int counter;
    private long nextMark = 400000000000001L;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Sessions by id: the sale request as sent, plus polls (how often asked) and, once decided, outcome. */
    public final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** The account's terminals by terminal id. */
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<>();

    private VivaStandIn(String clientId, String clientSecret, int limitCents, int pendingPolls) throws IOException {
        this.basicAuth = "Basic " + Base64.getEncoder().encodeToString(
                (clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        this.limitCents = limitCents;
        this.pendingPolls = pendingPolls;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts one that knows the given client, declines amounts above limitCents and keeps each session pending for pendingPolls polls. */
    public static VivaStandIn start(String clientId, String clientSecret, int limitCents, int pendingPolls) throws IOException {
        VivaStandIn s = new VivaStandIn(clientId, clientSecret, limitCents, pendingPolls);
        s.server.start();
        return s;
    }

    /** Adds a terminal of the account, with its status and the source code it belongs to. */
    public void addDevice(String terminalId, int statusId, String sourceCode) {
        JsonObject d = new JsonObject();
        d.addProperty("terminalId", terminalId);
        d.addProperty("statusId", statusId);
        d.addProperty("sourceCode", sourceCode);
        devices.put(terminalId, d);
    }

    public String accountsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/accounts/";
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (path.equals("/accounts/connect/token")) {
            if (!basicAuth.equals(auth) || !body.contains("grant_type=client_credentials")) {
                send(ex, 401, message("error", "invalid_client"));
                return;
            }
            String token = "viva-tok-" + (++counter);
            tokens.add("Bearer " + token);
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", token);
            answer.addProperty("expires_in", 3600);
            answer.addProperty("token_type", "Bearer");
            send(ex, 200, answer);
            return;
        }
        if (!path.startsWith("/api/") || !tokens.contains(auth)) {
            send(ex, 401, message("message", "Unauthorized"));
            return;
        }
        if (path.equals("/api/ecr/v1/devices:search")) {
            JsonObject req = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            JsonArray found = new JsonArray();
            for (JsonObject d : devices.values()) {
                if ((!req.has("statusId") || req.get("statusId").getAsInt() == d.get("statusId").getAsInt())
                        && (s(req, "sourceCode").isEmpty() || s(req, "sourceCode").equals(s(d, "sourceCode")))) {
                    found.add(d);
                }
            }
            send(ex, 200, found);
        } else if (path.equals("/api/ecr/v1/transactions:sale")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            String id = s(req, "sessionId");
            if (id.isEmpty() || s(req, "terminalId").isEmpty() || !req.has("amount") || req.get("amount").getAsInt() <= 0) {
                send(ex, 400, message("message", "sessionId, terminalId and amount are required"));
                return;
            }
            if (sessions.containsKey(id)) {
                send(ex, 409, message("message", "Session " + id + " exists"));
                return;
            }
            JsonObject session = req.deepCopy();
            session.addProperty("polls", 0);
            sessions.put(id, session);
            send(ex, 200, null);
        } else if (path.startsWith("/api/ecr/v1/sessions/")) {
            JsonObject session = sessions.get(path.substring("/api/ecr/v1/sessions/".length()));
            String query = String.valueOf(ex.getRequestURI().getQuery());
            if (session == null || !query.contains("terminalId=" + s(session, "terminalId"))) {
                send(ex, 404, message("message", "No such session"));
                return;
            }
            int polls = session.get("polls").getAsInt() + 1;
            session.addProperty("polls", polls);
            if (polls <= pendingPolls) {
                JsonObject waiting = new JsonObject();
                waiting.addProperty("sessionId", s(session, "sessionId"));
                waiting.addProperty("success", false);
                waiting.addProperty("eventTypeId", 0);
                waiting.addProperty("message", "Transaction in progress");
                send(ex, 200, waiting);
                return;
            }
            if (!session.has("outcome")) session.add("outcome", outcome(session));
            send(ex, 200, session.getAsJsonObject("outcome"));
        } else {
            send(ex, 404, message("message", "Not found"));
        }
    }

    private JsonObject outcome(JsonObject session) {
        int n = ++counter;
        JsonObject o = new JsonObject();
        o.addProperty("sessionId", s(session, "sessionId"));
        o.addProperty("tid", s(session, "terminalId"));
        if (session.get("amount").getAsInt() > limitCents) {
            o.addProperty("success", false);
            o.addProperty("eventTypeId", 10051);
            o.addProperty("message", "Insufficient funds");
            return o;
        }
        o.addProperty("success", true);
        o.addProperty("eventTypeId", 0);
        o.addProperty("message", "Transaction successful");
        o.addProperty("transactionId", String.format("vt-%08d", n));
        o.addProperty("retrievalReferenceNumber", String.format("%012d", n));
        o.addProperty("authorisationCode", String.format("%06d", n));
        o.addProperty("orderCode", String.valueOf(9000000000000000L + n));
        o.addProperty("referenceNumber", String.valueOf(n));
        o.addProperty("primaryAccountNumberMasked", "479275******" + String.format("%04d", n));
        o.addProperty("cardType", "VISA");
        if (session.has("fiscalisationData") && session.get("fiscalisationData").isJsonObject()) {
            JsonObject data = session.getAsJsonObject("fiscalisationData");
            JsonObject gr = data.has("ftReceiptCaseData") ? data.getAsJsonObject("ftReceiptCaseData").getAsJsonObject("GR") : new JsonObject();
            String uid = sha1(s(gr, "MerchantVATID") + "|" + s(gr, "Series") + "|" + s(gr, "AA") + "|" + s(data, "cbReceiptAmount"));
            o.addProperty("fiscalisationInvoiceMark", String.valueOf(nextMark++));
            o.addProperty("fiscalisationInvoiceUid", uid);
            o.addProperty("fiscalisationQrUrl", apiUrl() + "qr/" + uid);
        }
        return o;
    }

    private static String s(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static JsonObject message(String key, String text) {
        JsonObject e = new JsonObject();
        e.addProperty(key, text);
        return e;
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } else {
            ex.close();
        }
    }
}
