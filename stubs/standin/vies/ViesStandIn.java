/*
 * Stand-in for the EU VIES checkVat service (SOAP 1.1, checkVatService), for tests and tries on
 * this machine only: a com.sun.net.httpserver server on 127.0.0.1 with an ephemeral port. It reads
 * countryCode and vatNumber from each checkVat request and answers in the service's shape: a
 * checkVatResponse (prefix ns2) echoing both, with valid true and the registered name and address
 * for a number added with register, else valid false with name and address "---". A country code
 * that is not two letters, or a number that is empty or not alphanumeric, gets the service's
 * INVALID_INPUT fault (HTTP 500). Every request body is kept in requests().
 *
 *   ViesStandIn vies = ViesStandIn.start();
 *   vies.register("DE", "123456789", "NAME", "STREET 1\n10115 BERLIN");
 *   // preference vies_lookup_url = vies.url()
 */
package standin.vies;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ViesStandIn {

    private final HttpServer server;
    private final Map<String, String[]> registered = new HashMap<>();
    private final List<String> requests = new ArrayList<>();

    private ViesStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ViesStandIn start() throws IOException {
        return new ViesStandIn();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/taxation_customs/vies/services/checkVatService";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void register(String countryCode, String vatNumber, String name, String address) {
        registered.put(countryCode + vatNumber, new String[]{name, address});
    }

    public synchronized List<String> requests() {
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
        String country = field(body, "countryCode");
        String number = field(body, "vatNumber");
        String answer;
        int status = 200;
        synchronized (this) {
            requests.add(body);
            if (!country.matches("[A-Z]{2}") || !number.matches("[0-9A-Za-z+*]{2,12}")) {
                status = 500;
                answer = "<env:Fault><faultcode>env:Server</faultcode><faultstring>INVALID_INPUT</faultstring></env:Fault>";
            } else {
                String[] company = registered.get(country + number);
                answer = "<ns2:checkVatResponse xmlns:ns2=\"urn:ec.europa.eu:taxud:vies:services:checkVat:types\">"
                        + "<ns2:countryCode>" + country + "</ns2:countryCode>"
                        + "<ns2:vatNumber>" + number + "</ns2:vatNumber>"
                        + "<ns2:requestDate>" + LocalDate.now() + "+01:00</ns2:requestDate>"
                        + "<ns2:valid>" + (company != null) + "</ns2:valid>"
                        + "<ns2:name>" + (company != null ? escape(company[0]) : "---") + "</ns2:name>"
                        + "<ns2:address>" + (company != null ? escape(company[1]) : "---") + "</ns2:address>"
                        + "</ns2:checkVatResponse>";
            }
        }
        byte[] bytes = ("<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Header/><env:Body>"
                + answer + "</env:Body></env:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String field(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }
}
