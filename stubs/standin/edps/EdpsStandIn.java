/*
 * Stand-in for the EDPS WebECR cloud service (EdpsCredentialsManager's token calls under auth/,
 * EdpsPaymentProcessor's terminal calls under api/), for tests and tries on this machine only: a
 * com.sun.net.httpserver server on 127.0.0.1 with an ephemeral port and in-memory state. POST
 * auth/token issues an access/refresh pair; every api/ call needs one of the issued access tokens
 * and the X-Api-Key it was started with (else 401). POST api/terminal/{tid}/txninit opens an intent:
 * it needs the ProviderData signature uid (else 400); an Amount above the card limit given at start
 * is declined at once (Status 3, Result 2), any other is sent to the terminal (Status 2, Result 5).
 * GET api/transactionintent/{id} reports the terminal's approval (Status 3, Result 1) with the
 * completed transaction's id, and GET api/transaction/{id} that transaction's receipt fields (TID,
 * STAN, RRN, AuthCode, Amount, TipAmount, Voided), all taken from the intent. POST
 * api/terminal/{tid}/txnvoid voids the transaction named by OriginalIdentifier on that terminal
 * (else 404): approved (Status 3, Result 1) the first time, marking the intent Voided, declined
 * (Result 2) once voided; the answer carries the transaction. Intents are kept for tests.
 * POST api/authorization/redeem (access token only) trades pairingCode() for the API key (Id), any
 * other Code gives 404 INVALID_CODE; GET api/terminal lists the terminals of that key: "T-<n>" with
 * TID "8000000<n>" for n = 1..terminalCount given at start.
 * Point the app at it through system_options rows (category provider_url): edps_base_token_url_demo
 * = tokenUrl(), edps_base_url_demo = apiUrl().
 */
package standin.edps;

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

public final class EdpsStandIn {

    private final HttpServer server;
    private final String apiKey;
    private final int limitCents;
    private int terminalCount = 2;
    private int counter;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Intents by id: the request as sent, plus Terminal, Status, Result and the transaction id. */
    public final Map<String, JsonObject> intents = new ConcurrentHashMap<>();

    private EdpsStandIn(String apiKey, int limitCents) throws IOException {
        this.apiKey = apiKey;
        this.limitCents = limitCents;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts one that accepts the given API key and declines amounts above limitCents. */
    public static EdpsStandIn start(String apiKey, int limitCents) throws IOException {
        EdpsStandIn s = new EdpsStandIn(apiKey, limitCents);
        s.server.start();
        return s;
    }

    /** The redeem code that this stand-in trades for its API key. */
    public String pairingCode() {
        return "pair-" + apiKey;
    }

    /** Sets how many terminals GET api/terminal lists (2 unless set). */
    public EdpsStandIn terminals(int count) {
        terminalCount = count;
        return this;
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
        if (p[0].equals("auth") && p.length == 2 && p[1].equals("token")) {
            counter++;
            JsonObject pair = new JsonObject();
            pair.addProperty("access", "acc-" + counter);
            pair.addProperty("refresh", "ref-" + counter);
            tokens.add("Bearer acc-" + counter);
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
            standin.webecr.WebEcrStandIn.redeem(ex, body, pairingCode(), apiKey);
            return;
        }
        if (p.length == 2 && p[1].equals("terminal")) {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (int n = 1; n <= terminalCount; n++) {
                JsonObject t = new JsonObject();
                t.addProperty("Id", "T-" + n);
                t.addProperty("TerminalID", "8000000" + n);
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
            if (data == null || data.toString().length() <= 2 || !req.has("Amount")) {
                send(ex, 400, message("ProviderData and Amount are required"));
                return;
            }
            counter++;
            JsonObject intent = req.deepCopy();
            intent.addProperty("Id", "ti-" + counter);
            intent.addProperty("Terminal", p[2]);
            boolean declined = req.get("Amount").getAsInt() > limitCents;
            intent.addProperty("Status", declined ? 3 : 2);
            intent.addProperty("Result", declined ? 2 : 5);
            intents.put("ti-" + counter, intent);
            JsonObject answer = new JsonObject();
            for (String k : new String[]{"Id", "Status", "Result"}) answer.add(k, intent.get(k));
            send(ex, 200, answer);
        } else if (p.length == 3 && p[1].equals("transactionintent") && intents.containsKey(p[2])) {
            JsonObject intent = intents.get(p[2]);
            if (intent.get("Status").getAsInt() != 3) {
                intent.addProperty("Status", 3);
                intent.addProperty("Result", 1);
                intent.addProperty("TransactionId", "tx-" + p[2].substring(3));
            }
            JsonObject answer = intent.deepCopy();
            JsonObject txn = new JsonObject();
            txn.addProperty("Id", intent.get("TransactionId").getAsString());
            answer.add("Transaction", txn);
            send(ex, 200, answer);
        } else if (p.length == 3 && p[1].equals("transaction")) {
            JsonObject intent = intentOf(p[2]);
            if (intent == null) {
                send(ex, 404, message("No transaction " + p[2]));
                return;
            }
            send(ex, 200, transaction(intent));
        } else if (p.length == 4 && p[1].equals("terminal") && p[3].equals("txnvoid")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            JsonObject intent = intentOf(req.has("OriginalIdentifier") ? req.get("OriginalIdentifier").getAsString() : "");
            if (intent == null || !intent.get("Terminal").getAsString().equals(p[2])) {
                send(ex, 404, message("No transaction " + req.get("OriginalIdentifier") + " on terminal " + p[2]));
                return;
            }
            counter++;
            JsonObject answer = new JsonObject();
            answer.addProperty("Id", "tv-" + counter);
            answer.addProperty("Terminal", p[2]);
            answer.addProperty("Status", 3);
            answer.addProperty("Result", intent.has("Voided") ? 2 : 1);
            intent.addProperty("Voided", true);
            answer.add("Transaction", transaction(intent));
            send(ex, 200, answer);
        } else {
            send(ex, 404, message("Not found"));
        }
    }

    /** The intent whose completed transaction has this id, or null. */
    private JsonObject intentOf(String transactionId) {
        for (JsonObject i : intents.values()) {
            if (i.has("TransactionId") && i.get("TransactionId").getAsString().equals(transactionId)) return i;
        }
        return null;
    }

    /** The receipt fields of an intent's completed transaction. */
    private static JsonObject transaction(JsonObject intent) {
        String id = intent.get("TransactionId").getAsString();
        int n = Integer.parseInt(id.substring(3));
        JsonObject txn = new JsonObject();
        txn.addProperty("Id", id);
        txn.add("TID", intent.get("Terminal"));
        txn.addProperty("STAN", n);
        txn.addProperty("RRN", String.format("%012d", n));
        txn.addProperty("AuthCode", String.format("A%05d", n));
        txn.add("Amount", intent.get("Amount"));
        txn.add("TipAmount", intent.has("TipAmount") ? intent.get("TipAmount") : new com.google.gson.JsonPrimitive(0));
        txn.addProperty("Voided", intent.has("Voided"));
        return txn;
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
