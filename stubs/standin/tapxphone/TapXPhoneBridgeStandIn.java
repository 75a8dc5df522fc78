/*
 * Stand-in for the TapXPhone bridge server (TapXPhonePaymentProcessor's bridge calls under
 * api/tapxphone/), for tests and tries on this machine only: a com.sun.net.httpserver HTTPS server
 * on 127.0.0.1 with an ephemeral port and in-memory state, since the processor takes only an
 * https:// bridge URL. Its certificate is made at start by the JDK's keytool for 127.0.0.1 and is
 * kept in trustStore() (password "standin"), which the JVM trusts once javax.net.ssl.trustStore
 * names it. Every call needs the app token it was started with as Bearer (else 401). POST
 * payment-token issues a payment token for a sale of the sent amount (kept in payments by token),
 * POST reversal marks the token's payment reversed, GET transaction-result?token= gives the
 * payment's result. Point the app at it through the payment method's bridge_url = baseUrl() and
 * the preference tapxphone_bridge_app_token.
 */
package standin.tapxphone;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TapXPhoneBridgeStandIn {

    private static File keyStore;
    private final HttpsServer server;
    private final String appToken;
    private int counter;
    /** Payments by token: the request as sent, plus reversed. */
    public final Map<String, JsonObject> payments = new ConcurrentHashMap<>();

    private TapXPhoneBridgeStandIn(String appToken) throws Exception {
        this.appToken = appToken;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(trustStore())) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    /** Starts one that accepts the given app token. */
    public static TapXPhoneBridgeStandIn start(String appToken) throws Exception {
        TapXPhoneBridgeStandIn s = new TapXPhoneBridgeStandIn(appToken);
        s.server.start();
        return s;
    }

    /** The PKCS12 store holding the stand-in's key and certificate, made once per JVM. */
    public static synchronized String trustStore() throws Exception {
        if (keyStore == null) {
            File dir = Files.createTempDirectory("tapxphone-standin").toFile();
            File file = new File(dir, "standin.p12");
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", "standin", "-keypass", "standin")
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            keyStore = file;
        }
        return keyStore.getPath();
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer = new JsonObject();
        if (!("Bearer " + appToken).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            answer.addProperty("error", "Unauthorized");
            send(ex, 401, answer);
            return;
        }
        if (path.equals("/api/tapxphone/payment-token")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            counter++;
            String token = "ptok-" + counter;
            payments.put(token, req);
            answer.addProperty("success", true);
            answer.addProperty("token", token);
        } else if (path.equals("/api/tapxphone/reversal")) {
            JsonObject payment = payments.get(JsonParser.parseString(body).getAsJsonObject().get("token").getAsString());
            answer.addProperty("success", payment != null);
            if (payment != null) payment.addProperty("reversed", true);
        } else if (path.equals("/api/tapxphone/transaction-result")) {
            JsonObject payment = payments.get(ex.getRequestURI().getQuery().replaceFirst("^token=", ""));
            answer.addProperty("success", payment != null);
            if (payment != null) {
                JsonObject data = new JsonObject();
                data.add("amount", payment.get("amount"));
                data.add("terminal_id", payment.get("merchantTerminalId"));
                answer.add("data", data);
            }
        } else {
            answer.addProperty("error", "Not found");
            send(ex, 404, answer);
            return;
        }
        send(ex, 200, answer);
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
