/*
 * Stand-in for the INSS ERP-EFTPOS bridge (InssCredentialsManager's and InssTokenAuthenticator's
 * token calls, InsseftposPaymentProcessor's transaction calls), for tests and tries on this machine
 * only: a com.sun.net.httpserver server on 127.0.0.1 with an ephemeral port and in-memory state.
 * POST api/login needs a username, password and vatNumber and issues an accessToken/refreshToken
 * pair; POST api/token/refresh trades an issued refresh token for a new pair. The other calls need
 * one of the issued access tokens as a Bearer (else 401). POST api/process answers a "sync"
 * transaction at once: it needs TID, SessionID, SignatureInput and Signature (else 400 with
 * ErrorMsg); an Amount above the card limit given at start is declined (TransStatus false,
 * ResponseCode 051), any other approved (TransStatus true, ResponseCode 000) with ApprovalCode,
 * SequenceNumber, ReferenceNumber, a masked CardNo and TerminalId = TID, echoing SessionID and
 * TransType. GET api/transaction/{sessionId} repeats a session's answer (404 for an unknown one),
 * GET api/getAllTerminals lists the terminals seen. Requests are kept for tests. Point the app at
 * baseUrl() through a system_options row (category provider_url, slug inss_api_url_demo).
 */
package standin.inss;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InssStandIn {

    private final HttpServer server;
    private final int limitCents;
    private int counter;
    private int transactions;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    /** Answers by SessionID. */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** Every api/process body as sent. */
    public final List<JsonObject> processed = new CopyOnWriteArrayList<>();

    private InssStandIn(int limitCents) throws IOException {
        this.limitCents = limitCents;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts one that declines amounts above limitCents. */
    public static InssStandIn start(int limitCents) throws IOException {
        InssStandIn s = new InssStandIn(limitCents);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/|/$", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject req = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (path.equals("api/login") || path.equals("api/token/refresh")) {
            boolean ok = path.equals("api/login")
                    ? !s(req, "username").isEmpty() && !s(req, "password").isEmpty() && !s(req, "vatNumber").isEmpty()
                    : refreshTokens.contains(s(req, "refreshToken"));
            if (!ok) {
                send(ex, 401, error("Invalid credentials"));
                return;
            }
            counter++;
            JsonObject pair = new JsonObject();
            pair.addProperty("accessToken", "acc-" + counter);
            pair.addProperty("refreshToken", "ref-" + counter);
            tokens.add("Bearer acc-" + counter);
            refreshTokens.add("ref-" + counter);
            send(ex, 200, pair);
            return;
        }
        if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")))) {
            send(ex, 401, error("Unauthorized"));
            return;
        }
        if (path.equals("api/process")) {
            processed.add(req);
            if (s(req, "TID").isEmpty() || s(req, "SessionID").isEmpty() || s(req, "SignatureInput").isEmpty()
                    || s(req, "Signature").isEmpty()) {
                send(ex, 400, error("TID, SessionID and the fiscal signature are required"));
                return;
            }
            int n = ++transactions;
            int amount = req.has("Amount") ? req.get("Amount").getAsInt() : Integer.parseInt(s(req, "PurchaseAmount"));
            boolean declined = amount > limitCents;
            JsonObject answer = new JsonObject();
            answer.add("SessionID", req.get("SessionID"));
            answer.add("TransType", req.get("TransType"));
            answer.addProperty("TransStatus", !declined);
            answer.addProperty("ResponseCode", declined ? "051" : "000");
            answer.addProperty("Amount", String.valueOf(amount));
            answer.add("TerminalId", req.get("TID"));
            answer.addProperty("CardNo", "5100********" + String.format("%04d", n));
            answer.addProperty("CardScheme", "MASTERCARD");
            if (declined) {
                answer.addProperty("ErrorMsg", "NOT SUFFICIENT FUNDS");
            } else {
                answer.addProperty("ApprovalCode", String.format("I%05d", n));
                answer.addProperty("SequenceNumber", String.format("%06d", n));
                answer.addProperty("ReferenceNumber", String.format("%012d", n));
                answer.addProperty("BatchNumber", "1");
            }
            sessions.put(s(req, "SessionID"), answer);
            send(ex, 200, answer);
        } else if (path.startsWith("api/transaction/")) {
            JsonObject answer = sessions.get(path.substring("api/transaction/".length()));
            send(ex, answer == null ? 404 : 200, answer == null ? error("Unknown session") : answer);
        } else if (path.equals("api/getAllTerminals")) {
            JsonArray terminals = new JsonArray();
            for (JsonObject r : processed) {
                JsonObject t = new JsonObject();
                t.add("tid", r.get("TID"));
                t.addProperty("mid", "MID-" + s(r, "TID"));
                if (!terminals.contains(t)) terminals.add(t);
            }
            JsonObject answer = new JsonObject();
            answer.add("terminals", terminals);
            send(ex, 200, answer);
        } else {
            send(ex, 404, error("Not found"));
        }
    }

    private static String s(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static JsonObject error(String text) {
        JsonObject e = new JsonObject();
        e.addProperty("ErrorMsg", text);
        return e;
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
