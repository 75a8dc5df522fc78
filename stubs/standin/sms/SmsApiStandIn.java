/*
 * Stand-in for the Vonage (Nexmo) SMS API (form POST to /sms/json), for tests and tries on this
 * machine only: a com.sun.net.httpserver server on 127.0.0.1 with an ephemeral port. It holds one
 * account (api key and secret) and answers like the API: a "messages" list whose one message has
 * status "0", a message-id and the "to" it was sent to, or status "2" (missing from, to or text)
 * or "4" (bad credentials) with an error-text. Each accepted message's form fields are kept in
 * sent().
 *
 *   SmsApiStandIn sms = SmsApiStandIn.start("key", "secret");
 *   // preference sms_api_url = sms.url()
 */
package standin.sms;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SmsApiStandIn {

    private final HttpServer server;
    private final String apiKey;
    private final String apiSecret;
    private final List<Map<String, String>> sent = new ArrayList<>();

    private SmsApiStandIn(String apiKey, String apiSecret) throws IOException {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SmsApiStandIn start(String apiKey, String apiSecret) throws IOException {
        return new SmsApiStandIn(apiKey, apiSecret);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sms/json";
    }

    public void stop() {
        server.stop(0);
    }

    /** The form fields of every accepted message, in order. */
    public synchronized List<Map<String, String>> sent() {
        return new ArrayList<>(sent);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            body = out.toString("UTF-8");
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String to = form.getOrDefault("to", "");
        String message;
        synchronized (this) {
            if (!apiKey.equals(form.get("api_key")) || !apiSecret.equals(form.get("api_secret"))) {
                message = "{\"status\":\"4\",\"error-text\":\"Bad Credentials\"}";
            } else if (to.isEmpty() || form.getOrDefault("from", "").isEmpty() || form.getOrDefault("text", "").isEmpty()) {
                message = "{\"status\":\"2\",\"error-text\":\"Missing from, to or text\"}";
            } else {
                sent.add(form);
                message = "{\"to\":\"" + to + "\",\"message-id\":\"MSG-" + sent.size() + "\",\"status\":\"0\","
                        + "\"remaining-balance\":\"10.00\",\"message-price\":\"0.05\",\"network\":\"20201\"}";
            }
        }
        byte[] bytes = ("{\"message-count\":\"1\",\"messages\":[" + message + "]}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
