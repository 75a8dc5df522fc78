/*
 * Stand-in for the WebECR cloud services that share one API (the ePay and Mellon ones: see
 * standin.epay.EpayStandIn and standin.mellon.MellonStandIn), the common part for tests and tries on
 * this machine only: a com.sun.net.httpserver server on 127.0.0.1 with an ephemeral port and
 * in-memory state. POST auth/token needs a username and password and issues an access/refresh
 * pair; POST auth/token/refresh trades an issued refresh token for a new access token. Every api/
 * call needs one of the issued access tokens and the X-Api-Key it was started with (else 401).
 * POST api/terminal/{tid}/txninit/ opens an intent (Status 2, Result 5: sent to the terminal); it
 * needs Amount and a ProviderData carrying the signature's Uid and Signature (else 400). GET
 * api/transactionintent/{id}/ reports the terminal's answer: an Amount above the card limit given
 * at start is declined (Status 3, Result 2), any other approved (Status 3, Result 1) with the
 * completed transaction's id in TransactionId and Transaction. GET api/transaction/{id}/ gives that
 * transaction's receipt fields (Id, TID, STAN, RRN, AuthCode "<letter><n>", Amount, TipAmount,
 * PaymentType 0 = card, plus what a service adds in receiptFields), all taken from the intent.
 * Intents are kept for tests. POST api/authorization/redeem/ (access token only) trades
 * pairingCode() for the API key (Id), any other Code gives 404 INVALID_CODE; GET api/terminal/ lists
 * the terminals of that key: "<letter>-<n>" with TID "<tidPrefix><n>" for n = 1..terminals(count)
 * (2 unless set).
 */
package standin.webecr;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class WebEcrStandIn<S extends WebEcrStandIn<S>> {

    private final HttpServer server;
    private final String apiKey;
    private final int limitCents;
    /** The letter before the listed terminals' Id and the receipts' AuthCode; the TID's prefix. */
    private final String letter, tidPrefix;
    private int terminalCount = 2;
    private int counter;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    /** Intents by id: the request as sent, plus Id, Terminal, Status, Result and TransactionId. */
    public final Map<String, JsonObject> intents = new ConcurrentHashMap<>();

    protected WebEcrStandIn(String apiKey, int limitCents, String letter, String tidPrefix) throws IOException {
        this.apiKey = apiKey;
        this.limitCents = limitCents;
        this.letter = letter;
        this.tidPrefix = tidPrefix;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server of a new stand-in and returns it. */
    protected static <T extends WebEcrStandIn<T>> T started(T s) {
        WebEcrStandIn<T> w = s;
        w.server.start();
        return s;
    }

    /** The service's own receipt fields, added to GET api/transaction/{id}/ (none unless overridden). */
    protected void receiptFields(JsonObject txn, JsonObject intent, int n) {
    }

    /** The redeem code that this stand-in trades for its API key. */
    public String pairingCode() {
        return "pair-" + apiKey;
    }

    /** Sets how many terminals GET api/terminal/ lists (2 unless set). */
    @SuppressWarnings("unchecked")
    public S terminals(int count) {
        terminalCount = count;
        return (S) this;
    }

    public String tokenUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/auth/";
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().replaceAll("^/|/$", "").split("/");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (p[0].equals("auth")) {
            JsonObject req = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            boolean login = p.length == 2 && p[1].equals("token") && !s(req, "username").isEmpty() && !s(req, "password").isEmpty();
            boolean refresh = p.length == 3 && p[2].equals("refresh") && refreshTokens.contains(s(req, "refresh"));
            if (!login && !refresh) {
                send(ex, 401, message("Invalid credentials"));
                return;
            }
            counter++;
            JsonObject pair = new JsonObject();
            pair.addProperty("access", "acc-" + counter);
            pair.addProperty("refresh", "ref-" + counter);
            tokens.add("Bearer acc-" + counter);
            refreshTokens.add("ref-" + counter);
            send(ex, 200, pair);
            return;
        }
        boolean redeem = p.length == 3 && p[1].equals("authorization") && p[2].equals("redeem");
        if (!p[0].equals("api") || !tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")))
                || !redeem && !apiKey.equals(ex.getRequestHeaders().getFirst("X-Api-Key"))) {
            send(ex, 401, message("Unauthorized"));
            return;
        }
        if (redeem) {
            redeem(ex, body, pairingCode(), apiKey);
            return;
        }
        if (p.length == 2 && p[1].equals("terminal")) {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (int n = 1; n <= terminalCount; n++) {
                JsonObject t = new JsonObject();
                t.addProperty("Id", letter + "-" + n);
                t.addProperty("TerminalID", tidPrefix + n);
                list.add(t);
            }
            JsonObject page = new JsonObject();
            page.addProperty("count", terminalCount);
            page.add("next", com.google.gson.JsonNull.INSTANCE);
            page.add("results", list);
            send(ex, 200, page);
            return;
        }
        if (p.length == 4 && p[1].equals("terminal") && p[3].equals("txninit")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            JsonObject data = req.has("ProviderData") ? req.getAsJsonObject("ProviderData") : null;
            if (data == null || s(data, "Uid").isEmpty() || s(data, "Signature").isEmpty() || !req.has("Amount")) {
                send(ex, 400, message("Amount and a signed ProviderData are required"));
                return;
            }
            counter++;
            JsonObject intent = req.deepCopy();
            intent.addProperty("Id", "ti-" + counter);
            intent.addProperty("Terminal", p[2]);
            intent.addProperty("Status", 2);
            intent.addProperty("Result", 5);
            intents.put("ti-" + counter, intent);
            JsonObject answer = new JsonObject();
            for (String k : new String[]{"Id", "Status", "Result"}) answer.add(k, intent.get(k));
            send(ex, 200, answer);
        } else if (p.length == 3 && p[1].equals("transactionintent") && intents.containsKey(p[2])) {
            JsonObject intent = intents.get(p[2]);
            if (intent.get("Status").getAsInt() != 3) {
                boolean declined = intent.get("Amount").getAsInt() > limitCents;
                intent.addProperty("Status", 3);
                intent.addProperty("Result", declined ? 2 : 1);
                if (!declined) {
                    intent.addProperty("TransactionId", "tx-" + p[2].substring(3));
                    intent.addProperty("Transaction", "tx-" + p[2].substring(3));
                }
            }
            send(ex, 200, intent);
        } else if (p.length == 3 && p[1].equals("transaction")) {
            JsonObject intent = null;
            for (JsonObject i : intents.values()) {
                if (p[2].equals(s(i, "TransactionId"))) intent = i;
            }
            if (intent == null) {
                send(ex, 404, message("No transaction " + p[2]));
                return;
            }
            int n = Integer.parseInt(p[2].substring(3));
            JsonObject txn = new JsonObject();
            txn.addProperty("Id", p[2]);
            txn.add("TID", intent.get("Terminal"));
            txn.addProperty("STAN", n);
            txn.addProperty("RRN", String.format("%012d", n));
            txn.addProperty("AuthCode", String.format(letter + "%05d", n));
            txn.add("Amount", intent.get("Amount"));
            txn.addProperty("TipAmount", intent.has("TipAmount") ? intent.get("TipAmount").getAsInt() : 0);
            txn.addProperty("PaymentType", 0);
            receiptFields(txn, intent, n);
            send(ex, 200, txn);
        } else {
            send(ex, 404, message("Not found"));
        }
    }

    /**
     * A redeem request (the WebECR services share it): the pairing code in Code gives the API key
     * (Id), any other code 404 INVALID_CODE.
     */
    public static void redeem(HttpExchange ex, String body, String pairingCode, String apiKey) throws IOException {
        if (!pairingCode.equals(s(JsonParser.parseString(body).getAsJsonObject(), "Code"))) {
            JsonObject e = message("Invalid code");
            e.addProperty("code", "INVALID_CODE");
            send(ex, 404, e);
            return;
        }
        JsonObject key = new JsonObject();
        key.addProperty("Id", apiKey);
        send(ex, 200, key);
    }

    private static String s(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static JsonObject message(String text) {
        JsonObject e = new JsonObject();
        e.addProperty("message", text);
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
