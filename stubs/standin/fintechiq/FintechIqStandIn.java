/*
 * Stand-in for the FintechIQ WebECR cloud service (FintechIqCredentialsManager's token calls,
 * FintechIqWebEcrPaymentProcessor's terminal calls), for tests and tries on this machine only: a
 * com.sun.net.httpserver server on 127.0.0.1 with an ephemeral port and in-memory state. POST
 * token/ accepts any username and password (kept in logins) and issues an access/refresh pair;
 * POST token/refresh/ issues a new access token for an issued refresh token (else 401). Every
 * other call needs an issued access token and the X-Api-Key it was started with (else 401), but
 * POST authorization/redeem/ (access token only), which trades pairingCode() for the API key (Id);
 * any other Code gives 404 INVALID_CODE. GET terminal/[?offset=] lists the key's terminals by
 * serial (Id = serial, TerminalID = TID), two a page, with count and a next link.
 * POST terminal/{serial}/txninit/ opens an intent on a terminal known to it (else 404); it needs
 * the ProviderData Uid and an Amount (else 400). An Amount above the card limit is declined at
 * once (Status 3, Result 2); any other is approved at once (Status 3, Result 1) with a fiscal
 * TransactionId and the completed transaction's id under Transaction. GET transactionintent/{id}/
 * gives the intent, and GET transaction/{id}/ the transaction (Id, TID, Approved, Voided,
 * CustomerReference, Amount, TipAmount, PaymentType, STAN, RRN, AuthCode), all taken from the
 * intent. Intents are kept for tests. Point the app at it through a system_options row (category
 * provider_url): fintechiq_base_url_demo = baseUrl().
 */
package standin.fintechiq;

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

public final class FintechIqStandIn {

    /** Terminals listed per page of GET terminal/. */
    private static final int PAGE = 2;
    private final HttpServer server;
    private final String apiKey;
    private final int limitCents;
    private final Map<String, String> terminals;
    private int counter;
    private final Set<String> access = ConcurrentHashMap.newKeySet();
    private final Set<String> refresh = ConcurrentHashMap.newKeySet();
    /** Login bodies as sent. */
    public final List<JsonObject> logins = new CopyOnWriteArrayList<>();
    /** Intents by id: the request as sent, plus Id, Terminal, Status, Result and the ids it got. */
    public final Map<String, JsonObject> intents = new ConcurrentHashMap<>();

    private FintechIqStandIn(String apiKey, int limitCents, Map<String, String> terminals) throws IOException {
        this.apiKey = apiKey;
        this.limitCents = limitCents;
        this.terminals = terminals;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts one that accepts the given API key, knows the terminals given as serial → TID, and
     * declines amounts above limitCents.
     */
    public static FintechIqStandIn start(String apiKey, int limitCents, Map<String, String> terminals) throws IOException {
        FintechIqStandIn s = new FintechIqStandIn(apiKey, limitCents, terminals);
        s.server.start();
        return s;
    }

    /** The pairing code that this stand-in trades for its API key. */
    public String pairingCode() {
        return "pair-" + apiKey;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().replaceAll("^/v1/|/$", "").split("/");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (p[0].equals("token")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            if (p.length == 1) {
                logins.add(req);
            } else if (!refresh.contains(req.get("refresh").getAsString())) {
                send(ex, 401, message("Refresh token not valid"));
                return;
            }
            counter++;
            JsonObject pair = new JsonObject();
            pair.addProperty("access", "acc-" + counter);
            access.add("Bearer acc-" + counter);
            if (p.length == 1) {
                pair.addProperty("refresh", "ref-" + counter);
                refresh.add("ref-" + counter);
            }
            send(ex, 200, pair);
            return;
        }
        boolean redeem = p.length == 2 && p[0].equals("authorization") && p[1].equals("redeem");
        if (!access.contains(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")))
                || !redeem && !apiKey.equals(ex.getRequestHeaders().getFirst("X-Api-Key"))) {
            send(ex, 401, message("Unauthorized"));
            return;
        }
        if (redeem) {
            standin.webecr.WebEcrStandIn.redeem(ex, body, pairingCode(), apiKey);
            return;
        }
        if (p.length == 1 && p[0].equals("terminal")) {
            String q = String.valueOf(ex.getRequestURI().getQuery());
            int offset = q.startsWith("offset=") ? Integer.parseInt(q.substring(7)) : 0;
            List<String> serials = new java.util.ArrayList<>(new java.util.TreeSet<>(terminals.keySet()));
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (int i = offset; i < Math.min(offset + PAGE, serials.size()); i++) {
                JsonObject t = new JsonObject();
                t.addProperty("Id", serials.get(i));
                t.addProperty("TerminalID", terminals.get(serials.get(i)));
                list.add(t);
            }
            JsonObject page = new JsonObject();
            page.addProperty("count", serials.size());
            page.addProperty("next", offset + PAGE < serials.size() ? baseUrl() + "terminal/?offset=" + (offset + PAGE) : null);
            page.add("results", list);
            send(ex, 200, page);
            return;
        }
        if (p.length == 3 && p[0].equals("terminal") && p[2].equals("txninit")) {
            if (!terminals.containsKey(p[1])) {
                send(ex, 404, message("No terminal " + p[1]));
                return;
            }
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            JsonObject data = req.getAsJsonObject("ProviderData");
            if (data == null || !data.has("Uid") || !req.has("Amount")) {
                send(ex, 400, message("ProviderData.Uid and Amount are required"));
                return;
            }
            counter++;
            JsonObject intent = req.deepCopy();
            intent.addProperty("Id", "ti-" + counter);
            intent.addProperty("Terminal", p[1]);
            intent.addProperty("Status", 3);
            if (req.get("Amount").getAsInt() > limitCents) {
                intent.addProperty("Result", 2);
            } else {
                intent.addProperty("Result", 1);
                intent.addProperty("Transaction", "tx-" + counter);
                intent.addProperty("TransactionId", "FT-" + counter);
            }
            intents.put("ti-" + counter, intent);
            send(ex, 200, intent);
        } else if (p.length == 2 && p[0].equals("transactionintent") && intents.containsKey(p[1])) {
            send(ex, 200, intents.get(p[1]));
        } else if (p.length == 2 && p[0].equals("transaction")) {
            JsonObject intent = null;
            for (JsonObject i : intents.values()) {
                if (i.has("Transaction") && i.get("Transaction").getAsString().equals(p[1])) intent = i;
            }
            if (intent == null) {
                send(ex, 404, message("No transaction " + p[1]));
                return;
            }
            int n = Integer.parseInt(p[1].substring(3));
            JsonObject txn = new JsonObject();
            txn.addProperty("Id", p[1]);
            txn.addProperty("TID", terminals.get(intent.get("Terminal").getAsString()));
            txn.addProperty("Approved", true);
            txn.addProperty("Voided", false);
            txn.add("CustomerReference", intent.get("CustomerReference"));
            txn.add("Amount", intent.get("Amount"));
            txn.addProperty("TipAmount", intent.has("TipAmount") ? intent.get("TipAmount").getAsInt() : 0);
            txn.addProperty("PaymentType", intent.has("PaymentType") ? intent.get("PaymentType").getAsInt() : 0);
            txn.addProperty("STAN", n);
            txn.addProperty("RRN", String.format("%012d", n));
            txn.addProperty("AuthCode", String.format("F%05d", n));
            send(ex, 200, txn);
        } else {
            send(ex, 404, message("Not found"));
        }
    }

    private static JsonObject message(String text) {
        JsonObject e = new JsonObject();
        e.addProperty("detail", text);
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
