/*
 * Stand-in for the FiscalSign e-invoicing provider's REST API (FiscalSignProvider,
 * FiscalSignAuthorizationService, SystemHealthManager's token count), for tests and tries on this
 * machine only: a com.sun.net.httpserver server on 127.0.0.1 with an ephemeral port and in-memory
 * state. POST api/authentication/loginsimple issues a session token for the e-mail and password it
 * was started with (else 401); every other call needs an issued token in the "token" header (else
 * 401). POST api/invoices/SendInvoice answers with an id, a MARK (a counter from 500000000000001),
 * a uid (SHA-1 of CompanyTIN, InvoiceType, Series, AA and TotalGrossValue) and an authentication
 * code, refusing a document whose type, series and AA it already holds (HTTP 409) and one whose
 * CompanyTIN is not the account's VAT number (HTTP 400); GET api/authentication/GetMyRemainingTokens
 * gives the account's tokens less the documents issued; POST api/pospayments/GetPayment gives a
 * payment signature (SHA-256 of the request's fields), its uid and clear text, and a
 * yyyyMMddHHmmss timestamp. Received documents, signature requests and the signatures given are
 * kept for tests.
 * Point the app at baseUrl() through a system_options row (category provider_url, slug
 * fiscalsign_base_url_demo, label = the URL).
 */
package standin.fiscalsign;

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
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FiscalSignStandIn {

    private static final int ACCOUNT_TOKENS = 1000;

    private final HttpServer server;
    private final String email;
    private final String password;
    private final String vatNumber;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> issued = ConcurrentHashMap.newKeySet();
    private long nextMark = 500000000000001L;
    public final List<JsonObject> logins = new CopyOnWriteArrayList<>();
    public final List<JsonObject> documents = new CopyOnWriteArrayList<>();
    public final List<JsonObject> signatureRequests = new CopyOnWriteArrayList<>();
    public final List<JsonObject> signatures = new CopyOnWriteArrayList<>();

    private FiscalSignStandIn(String email, String password, String vatNumber) throws IOException {
        this.email = email;
        this.password = password;
        this.vatNumber = vatNumber;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in for the account with this e-mail, password and company VAT number. */
    public static FiscalSignStandIn start(String email, String password, String vatNumber) throws IOException {
        FiscalSignStandIn s = new FiscalSignStandIn(email, password, vatNumber);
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
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.endsWith("/api/authentication/loginsimple")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            logins.add(req);
            if (!email.equals(s(req, "email")) || !password.equals(s(req, "password"))) {
                send(ex, 401, error("Invalid e-mail or password"));
                return;
            }
            String token = hash("SHA-1", email + "|" + System.nanoTime());
            tokens.add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            send(ex, 200, answer.toString());
            return;
        }
        if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("token")))) {
            send(ex, 401, error("Invalid token"));
        } else if (path.endsWith("/api/invoices/SendInvoice")) {
            issue(ex, JsonParser.parseString(body).getAsJsonObject());
        } else if (path.endsWith("/api/authentication/GetMyRemainingTokens")) {
            JsonObject pack = new JsonObject();
            pack.addProperty("remainingTokens", ACCOUNT_TOKENS - documents.size());
            pack.addProperty("expiryDate", "2999-12-31T00:00:00");
            JsonArray packs = new JsonArray();
            packs.add(pack);
            send(ex, 200, packs.toString());
        } else if (path.endsWith("/api/pospayments/GetPayment")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            signatureRequests.add(req);
            String clearText = String.join(";", vatNumber, s(req, "companyBranch"), s(req, "invoiceType"),
                    s(req, "invoiceSeries"), s(req, "invoiceAA"), s(req, "paymentValue"), s(req, "terminalId"),
                    s(req, "nspCode"));
            JsonObject answer = new JsonObject();
            answer.addProperty("uid", hash("SHA-1", clearText).toUpperCase(Locale.ROOT));
            answer.addProperty("signature", hash("SHA-256", clearText));
            answer.addProperty("clearText", clearText);
            answer.addProperty("paymentTokenTimestamp", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
            signatures.add(answer);
            send(ex, 200, answer.toString());
        } else {
            send(ex, 404, error("Not found: " + path));
        }
    }

    private void issue(HttpExchange ex, JsonObject doc) throws IOException {
        if (!vatNumber.equals(s(doc, "CompanyTIN"))) {
            send(ex, 400, error("CompanyTIN " + s(doc, "CompanyTIN") + " is not this account's VAT number"));
            return;
        }
        String key = s(doc, "InvoiceType") + "/" + s(doc, "Series") + "/" + s(doc, "AA");
        if (!issued.add(key)) {
            send(ex, 409, error("Duplicate document " + key));
            return;
        }
        documents.add(doc);
        String uid = hash("SHA-1", vatNumber + "|" + key + "|" + s(doc, "TotalGrossValue")).toUpperCase(Locale.ROOT);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", String.valueOf(documents.size()));
        answer.addProperty("uid", uid);
        answer.addProperty("mark", String.valueOf(nextMark++));
        answer.addProperty("authenticationCode", hash("SHA-256", uid).substring(0, 32).toUpperCase(Locale.ROOT));
        answer.addProperty("transmitionFailure", 0);
        send(ex, 200, answer.toString());
    }

    private static String s(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static String error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        return e.toString();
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

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
