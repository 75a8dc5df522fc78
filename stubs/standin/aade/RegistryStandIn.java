/*
 * Stand-in for the tax authority's public registry service RgWsPublic2 (SOAP 1.2,
 * rgWsPublic2AfmMethod), for tests and tries on this machine only: a com.sun.net.httpserver server
 * on 127.0.0.1 with an ephemeral port. It holds one registry account and the companies added to
 * it, reads the WS-Security Username/Password and afm_called_for of each request, and answers in
 * the service's shape: rg_ws_public2_result_rtType with a basic_rec and firm_act_tab for a known
 * AFM, or an error_rec (RG_WS_PUBLIC_TOKEN_USERNAME_NOT_AUTHENTICATED, RG_WS_PUBLIC_WRONG_AFM,
 * RG_WS_PUBLIC_EPIT_NF) otherwise. Every request body is kept in requests().
 *
 *   RegistryStandIn aade = RegistryStandIn.start("user", "pass");
 *   aade.addCompany("090000045", "NAME", "TITLE", "STREET", "30", "10432", "AREA", "DOY", "ACTIVITY");
 *   // preference afm_lookup_url = aade.url()
 */
package standin.aade;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegistryStandIn {

    private final HttpServer server;
    private final String username;
    private final String password;
    private final Map<String, String[]> companies = new HashMap<>();
    private final List<String> requests = new ArrayList<>();

    private RegistryStandIn(String username, String password) throws IOException {
        this.username = username;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static RegistryStandIn start(String username, String password) throws IOException {
        return new RegistryStandIn(username, password);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/wsaade/RgWsPublic2/RgWsPublic2";
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a company; the fields are the basic_rec values and the main activity's description. */
    public synchronized void addCompany(String afm, String onomasia, String commerTitle, String street,
                                        String number, String zip, String area, String doyDescr,
                                        String mainActivity) {
        companies.put(afm, new String[]{onomasia, commerTitle, street, number, zip, area, doyDescr, mainActivity});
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
        String answer;
        synchronized (this) {
            requests.add(body);
            answer = answer(body);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String body) {
        String user = field(body, "Username");
        String pass = field(body, "Password");
        String afm = field(body, "afm_called_for");
        if (!username.equals(user) || !password.equals(pass)) {
            return envelope(error("RG_WS_PUBLIC_TOKEN_USERNAME_NOT_AUTHENTICATED",
                    "Μη έγκυρα στοιχεία χρήστη (username / password)"), "");
        }
        if (!afm.matches("[0-9]{9}")) {
            return envelope(error("RG_WS_PUBLIC_WRONG_AFM", "Ο Α.Φ.Μ. για τον οποίο ζητούνται πληροφορίες δεν είναι έγκυρος"), "");
        }
        String[] c = companies.get(afm);
        if (c == null) {
            return envelope(error("RG_WS_PUBLIC_EPIT_NF", "Ο Α.Φ.Μ. για τον οποίο ζητούνται πληροφορίες δεν αντιστοιχεί σε επιτηδευματία"), "");
        }
        String nil = " xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
        // Every company that is found gets the same tax office code, legal status, registration
        // and VAT fields, and the same secondary activity with fixed codes; only the values passed
        // to addCompany change. The real service returns each company's own record.
        String records = "<basic_rec>"
                + "<afm>" + afm + "</afm><doy>1159</doy><doy_descr>" + c[6] + "</doy_descr>"
                + "<i_ni_flag_descr>ΜΗ ΦΠ</i_ni_flag_descr><deactivation_flag>1</deactivation_flag>"
                + "<deactivation_flag_descr>ΕΝΕΡΓΟΣ ΑΦΜ</deactivation_flag_descr>"
                + "<firm_flag_descr>ΕΠΙΤΗΔΕΥΜΑΤΙΑΣ</firm_flag_descr>"
                + "<onomasia>" + c[0] + "</onomasia><commer_title>" + c[1] + "</commer_title>"
                + "<legal_status_descr>ΑΕ</legal_status_descr>"
                + "<postal_address>" + c[2] + "</postal_address><postal_address_no>" + c[3] + "</postal_address_no>"
                + "<postal_zip_code>" + c[4] + "</postal_zip_code><postal_area_description>" + c[5] + "</postal_area_description>"
                + "<regist_date>2001-01-01</regist_date><stop_date" + nil + "/>"
                + "<normal_vat_system_flag>Y</normal_vat_system_flag></basic_rec>"
                + "<firm_act_tab>"
                + "<item><firm_act_code>47191000</firm_act_code><firm_act_descr>ΛΙΑΝΙΚΟ ΕΜΠΟΡΙΟ</firm_act_descr>"
                + "<firm_act_kind>2</firm_act_kind><firm_act_kind_descr>ΔΕΥΤΕΡΕΥΟΥΣΑ</firm_act_kind_descr></item>"
                + "<item><firm_act_code>56101101</firm_act_code><firm_act_descr>" + c[7] + "</firm_act_descr>"
                + "<firm_act_kind>1</firm_act_kind><firm_act_kind_descr>ΚΥΡΙΑ</firm_act_kind_descr></item>"
                + "</firm_act_tab>";
        return envelope("<error_rec><error_code" + nil + "/><error_descr" + nil + "/></error_rec>", records);
    }

    /**
     * token_afm is fixed, and call_seq_id is 30000000 plus the number of requests logged so far.
     * Because handle logs the body before it answers, the first reply carries 30000001. The real
     * service reports the caller's own AFM and its own call sequence.
     */
    private String envelope(String errorRec, String records) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Header/><env:Body>"
                + "<srvc:rgWsPublic2AfmMethodResponse xmlns:srvc=\"http://rgwspublic2/RgWsPublic2Service\""
                + " xmlns=\"http://rgwspublic2/RgWsPublic2\"><srvc:result><rg_ws_public2_result_rtType>"
                + "<call_seq_id>" + (30000000 + requests.size()) + "</call_seq_id>" + errorRec
                + "<afm_called_by_rec><token_username>" + username + "</token_username>"
                + "<token_afm>999999999</token_afm><afm_called_by/></afm_called_by_rec>"
                + records
                + "</rg_ws_public2_result_rtType></srvc:result></srvc:rgWsPublic2AfmMethodResponse>"
                + "</env:Body></env:Envelope>";
    }

    private static String error(String code, String descr) {
        return "<error_rec><error_code>" + code + "</error_code><error_descr>" + descr + "</error_descr></error_rec>";
    }

    private static String field(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</").matcher(xml);
        return m.find() ? m.group(1).replace("&amp;", "&").trim() : "";
    }
}
