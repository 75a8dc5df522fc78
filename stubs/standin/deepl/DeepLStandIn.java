/*
 * Stand-in for the DeepL translation API (POST /v2/translate, JSON body, DeepL-Auth-Key header),
 * for tests and tries on this machine only: a com.sun.net.httpserver server on 127.0.0.1 with an
 * ephemeral port. It holds one API key and a glossary of known translations; each text sent comes
 * back, in order, as its glossary translation or unchanged when it has none, with
 * detected_source_language "EL". A wrong key gets 403 and a body without text or target_lang gets
 * 400, each with DeepL's {"message": ...}. Every request body is kept in requests().
 *
 *   DeepLStandIn deepl = DeepLStandIn.start("key");
 *   deepl.glossary("ΑΘΗΝΑ", "ATHENS");
 *   // preference deepl_api_url = deepl.url()
 */
package standin.deepl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeepLStandIn {

    private final HttpServer server;
    private final String apiKey;
    private final Map<String, String> glossary = new HashMap<>();
    private final List<JsonObject> requests = new ArrayList<>();

    private DeepLStandIn(String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static DeepLStandIn start(String apiKey) throws IOException {
        return new DeepLStandIn(apiKey);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/translate";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void glossary(String source, String translation) {
        glossary.put(source, translation);
    }

    public synchronized List<JsonObject> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            body = out.toString("UTF-8");
        }
        int status;
        JsonObject answer = new JsonObject();
        synchronized (this) {
            JsonObject request;
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                request = new JsonObject();
            }
            requests.add(request);
            if (!("DeepL-Auth-Key " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 403;
                answer.addProperty("message", "Wrong authentication key");
            } else if (!request.has("text") || !request.get("text").isJsonArray() || !request.has("target_lang")) {
                status = 400;
                answer.addProperty("message", "Value for 'text' or 'target_lang' not supported.");
            } else {
                status = 200;
                JsonArray translations = new JsonArray();
                for (JsonElement text : request.getAsJsonArray("text")) {
                    JsonObject translation = new JsonObject();
                    translation.addProperty("detected_source_language", "EL");
                    translation.addProperty("text", glossary.getOrDefault(text.getAsString(), text.getAsString()));
                    translations.add(translation);
                }
                answer.add("translations", translations);
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
