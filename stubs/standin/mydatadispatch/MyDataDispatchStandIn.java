/*
 * Stand-in for the AADE myDATA dispatch (electronic delivery note) API that MyDataDispatchClient
 * calls, for tests and tries on this machine only: a com.sun.net.httpserver server on 127.0.0.1
 * with an ephemeral port and in-memory state. Every call must carry the aade-user-id and
 * ocp-apim-subscription-key headers it was started with (else 401). Delivery notes are known by
 * MARK once issued (issue(mark) returns the note's QR URL, baseUrl() + "qr?MARK=" + mark); each
 * starts Registered (status 1). GET GetDeliveryNoteStatus?mark= answers JSON with statusCode,
 * invoiceMark, status and qrUrl. The XML posts name the note by qrUrl (RejectDeliveryNote also by
 * invoiceMark, CancelDeliveryNote by its mark= query with an empty body) and answer a ResponseDoc
 * with a new MARK (a counter from 500000000000001): RegisterTransfer moves a Registered note to
 * InTransit (3), ConfirmDeliveryOutcome an InTransit or DeliveredByCarrier note to Completed (8),
 * RejectDeliveryNote a Registered or InTransit note to Rejected (4), CancelDeliveryNote a
 * Registered note to Cancelled (2), ConfirmDeliveryReturn an InTransit, Rejected, FailedDelivery or
 * returning (9) note to Completed (8). An unknown note or a step its status does not allow gets a
 * ResponseDoc with statusCode ValidationError and an error. Every request is kept by endpoint
 * name with its XML body, or its query when it has no body.
 * Point the app at baseUrl() with the default preference mydata_dispatch_base_url.
 */
package standin.mydatadispatch;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MyDataDispatchStandIn {

    private final HttpServer server;
    private final String userId;
    private final String subscriptionKey;
    private long nextMark = 500000000000001L;
    /** Note status by MARK. */
    public final Map<Long, Integer> notes = new ConcurrentHashMap<>();
    /** Received XML bodies, each kept with its endpoint name ("RegisterTransfer: <Transport>..."). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private MyDataDispatchStandIn(String userId, String subscriptionKey) throws IOException {
        this.userId = userId;
        this.subscriptionKey = subscriptionKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static MyDataDispatchStandIn start(String userId, String subscriptionKey) throws IOException {
        MyDataDispatchStandIn s = new MyDataDispatchStandIn(userId, subscriptionKey);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/myDATA/";
    }

    /** A delivery note issued with this MARK (Registered); returns its QR URL. */
    public String issue(long mark) {
        notes.put(mark, 1);
        return qrUrl(mark);
    }

    public void stop() {
        server.stop(0);
    }

    private String qrUrl(long mark) {
        return baseUrl() + "qr?MARK=" + mark;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String endpoint = ex.getRequestURI().getPath().replaceFirst("^/myDATA/", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!userId.equals(ex.getRequestHeaders().getFirst("aade-user-id"))
                || !subscriptionKey.equals(ex.getRequestHeaders().getFirst("ocp-apim-subscription-key"))) {
            send(ex, 401, "application/json", "{\"statusCode\":401,\"message\":\"Access denied due to invalid subscription key\"}");
            return;
        }
        if (endpoint.equals("GetDeliveryNoteStatus")) {
            Matcher m = Pattern.compile("mark=(\\d+)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
            Long mark = m.find() ? Long.valueOf(m.group(1)) : null;
            JsonObject answer = new JsonObject();
            if (mark == null || !notes.containsKey(mark)) {
                answer.addProperty("statusCode", "ValidationError");
                JsonObject error = new JsonObject();
                error.addProperty("code", "404");
                error.addProperty("message", "Delivery note not found");
                com.google.gson.JsonArray errors = new com.google.gson.JsonArray();
                errors.add(error);
                answer.add("errors", errors);
            } else {
                answer.addProperty("statusCode", "Success");
                answer.addProperty("invoiceMark", mark);
                answer.addProperty("status", notes.get(mark));
                answer.addProperty("qrUrl", qrUrl(mark));
            }
            send(ex, 200, "application/json", answer.toString());
            return;
        }
        String query = String.valueOf(ex.getRequestURI().getQuery());
        requests.add(endpoint + ": " + (body.isEmpty() ? query : body));
        Long mark = markOf(tag(body, "qrUrl"));
        if (mark == null && tag(body, "invoiceMark") != null) mark = Long.valueOf(tag(body, "invoiceMark"));
        Matcher byQuery = Pattern.compile("mark=(\\d+)").matcher(query);
        if (mark == null && byQuery.find()) mark = Long.valueOf(byQuery.group(1));
        Integer status = mark != null ? notes.get(mark) : null;
        String markTag;
        String from;
        int to;
        switch (endpoint) {
            case "RegisterTransfer": markTag = "transferMark"; from = "1"; to = 3; break;
            case "ConfirmDeliveryOutcome": markTag = "deliveryOutcomeMark"; from = "35"; to = 8; break;
            case "RejectDeliveryNote": markTag = "rejectMark"; from = "13"; to = 4; break;
            case "CancelDeliveryNote": markTag = "cancellationMark"; from = "1"; to = 2; break;
            case "ConfirmDeliveryReturn": markTag = "deliveryReturnMark"; from = "3479"; to = 8; break;
            default:
                send(ex, 404, "application/json", "{\"message\":\"Not found\"}");
                return;
        }
        String xml;
        if (status == null || !from.contains(String.valueOf(status))) {
            xml = "<response><statusCode>ValidationError</statusCode><errors><error><code>"
                    + (status == null ? "404" : "409") + "</code><message>"
                    + (status == null ? "Delivery note not found" : "Not allowed in status " + status)
                    + "</message></error></errors></response>";
        } else {
            notes.put(mark, to);
            xml = "<response><statusCode>Success</statusCode><" + markTag + ">" + (nextMark++) + "</" + markTag + "></response>";
        }
        send(ex, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><ResponseDoc>" + xml + "</ResponseDoc>");
    }

    private Long markOf(String qrUrl) {
        if (qrUrl == null || !qrUrl.startsWith(baseUrl() + "qr?MARK=")) return null;
        return Long.valueOf(qrUrl.substring((baseUrl() + "qr?MARK=").length()));
    }

    /** The text of the first element with this name, XML entities of the query string undone. */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).replace("&amp;", "&") : null;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
