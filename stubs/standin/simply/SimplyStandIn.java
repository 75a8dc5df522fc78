/*
 * Stand-in for the Simply e-invoicing provider's REST API (SimplyProvider, SimplyAuthorizationService),
 * for tests and tries on this machine only: a com.sun.net.httpserver server on 127.0.0.1 with an
 * ephemeral port. Every call must carry the APIKey header it was started with (else 401). It answers
 * POST v1/provider/Test with statusCode 200; POST v1/provider/Send with a MARK (a counter from
 * 400000000000001), a uid (SHA-1 of issuer VAT, type, series, number and gross total) and a myDATA
 * response holding the qrUrl, refusing a document whose type, series and number it already holds
 * (HTTP 409); POST v1/Payment/CreateAuthorizationSignature with a signature whose uid and hash are
 * computed from the request's fields. Every received document and signature request is kept.
 * Point the app at baseUrl() through a system_options row (category provider_url, slug
 * simply_base_url_demo, label = the URL).
 */
package standin.simply;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a loopback HTTP server with a single handler that reads the request body, then rejects a
 * missing or wrong APIKey header before touching any state. It then holds the instance lock and
 * routes by path suffix, so any prefix in front of v1/... is accepted. The lock serialises the
 * duplicate check in issued and the nextMark increment, so two concurrent Send calls to one
 * instance never get the same MARK. issue returns a status and body pair, which the Object[]
 * overload of send unpacks. hash always gives lowercase hex; only the Send uid is uppercased, so
 * signature uids stay lowercase.
 */
public final class SimplyStandIn {

    private final HttpServer server;
    private final String apiKey;
    private long nextMark = 400000000000001L;
    /** Issued documents by "type/series/number" → the answer's data. */
    private final Map<String, JsonObject> issued = new ConcurrentHashMap<>();
    public final List<JsonObject> documents = new CopyOnWriteArrayList<>();
    public final List<JsonObject> signatureRequests = new CopyOnWriteArrayList<>();

    private SimplyStandIn(String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static SimplyStandIn start(String apiKey) throws IOException {
        SimplyStandIn s = new SimplyStandIn(apiKey);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!apiKey.equals(ex.getRequestHeaders().getFirst("APIKey"))) {
            send(ex, 401, error("Invalid APIKey"));
            return;
        }
        synchronized (this) {
            if (path.endsWith("/v1/provider/Test")) {
                JsonObject ok = new JsonObject();
                ok.addProperty("statusCode", 200);
                ok.addProperty("message", "OK");
                send(ex, 200, ok);
            } else if (path.endsWith("/v1/provider/Send")) {
                send(ex, issue(JsonParser.parseString(body).getAsJsonObject()));
            } else if (path.endsWith("/v1/Payment/CreateAuthorizationSignature")) {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                signatureRequests.add(req);
                String input = String.join(";", s(req, "UIDIssuervatnumber"), s(req, "UIDbranchid"),
                        s(req, "timeStamp"), s(req, "UIDinvoicetype"), s(req, "UIDinvoiceseries"),
                        s(req, "UIDinvoicenumber"), s(req, "amount"), s(req, "terminalId"));
                JsonObject sig = new JsonObject();
                sig.addProperty("uid", hash("SHA-1", input));
                sig.addProperty("signatureHex", hash("SHA-256", input));
                sig.addProperty("signature", hash("SHA-256", input));
                sig.addProperty("hash", s(req, "timeStamp"));
                sig.addProperty("inputFormatted", input);
                sig.addProperty("providerId", "11");
                JsonObject payload = new JsonObject();
                payload.add("authorizationSignature", sig);
                JsonObject answer = new JsonObject();
                answer.add("payload", payload);
                send(ex, 200, answer);
            } else {
                send(ex, 404, error("Not found: " + path));
            }
        }
    }

    private void send(HttpExchange ex, Object[] answer) throws IOException {
        send(ex, (Integer) answer[0], (JsonObject) answer[1]);
    }

    private Object[] issue(JsonObject doc) {
        String key = s(doc, "InvoiceTypeCode") + "/" + s(doc, "InvoiceTypeSeries") + "/" + s(doc, "InvoiceTypeNumber");
        if (issued.containsKey(key)) {
            return new Object[]{409, error("Duplicate document " + key)};
        }
        documents.add(doc);
        String vat = doc.has("Issuer") ? s(doc.getAsJsonObject("Issuer"), "CompanyVatNumber") : "";
        String gross = doc.has("Summary") ? s(doc.getAsJsonObject("Summary"), "totalGrossValue") : "";
        String mark = String.valueOf(nextMark++);
        String uid = hash("SHA-1", vat + "|" + key + "|" + gross).toUpperCase();
        String qr = baseUrl() + "qr/" + uid;
        JsonObject data = new JsonObject();
        data.addProperty("invoiceMark", mark);
        data.addProperty("invoiceUid", uid);
        issued.put(key, data);
        JsonObject payload = new JsonObject();
        payload.add("data", data);
        payload.addProperty("mydataResponse", "<ResponseDoc><response><invoiceUid>" + uid
                + "</invoiceUid><invoiceMark>" + mark + "</invoiceMark><qrUrl>" + qr
                + "</qrUrl><statusCode>Success</statusCode></response></ResponseDoc>");
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", 200);
        answer.add("payload", payload);
        return new Object[]{200, answer};
    }

    private static String s(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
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
