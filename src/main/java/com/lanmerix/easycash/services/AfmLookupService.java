/*
 * Asks the tax authority's public registry service (RgWsPublic2, SOAP 1.2) for the registration
 * details of one AFM. The request carries the caller's registry username and password in a
 * WS-Security UsernameToken header and the AFM as afm_called_for. The answer's XML is returned as
 * it came, for AfmResponseParser; SOAP faults come back with an error status but with a body, so
 * any body is returned and only an empty reply throws. The address is the preference
 * afm_lookup_url, by default the service's public address.
 */
package com.lanmerix.easycash.services;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AfmLookupService {

    public static final String PREF_URL = "afm_lookup_url";
    public static final String DEFAULT_URL = "https://www1.gsis.gr/wsaade/RgWsPublic2/RgWsPublic2";

    private static final MediaType SOAP_12 =
            MediaType.get("application/soap+xml; charset=utf-8; action=\"rgWsPublic2AfmMethod\"");

    private final Context context;

    public AfmLookupService(Context context) {
        this.context = context;
    }

    /**
     * Blocking call; run it off the main thread. Throws IOException on a network failure or an
     * empty reply.
     */
    public String callAadeService(String username, String password, String afm) throws IOException {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_URL, DEFAULT_URL);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(buildRequest(username, password, afm), SOAP_12))
                .build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            if (body.trim().isEmpty()) {
                throw new IOException("HTTP " + response.code());
            }
            return body;
        }
    }

    static String buildRequest(String username, String password, String afm) {
        return "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:ns1=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\""
                + " xmlns:ns2=\"http://rgwspublic2/RgWsPublic2Service\""
                + " xmlns:ns3=\"http://rgwspublic2/RgWsPublic2\">"
                + "<env:Header><ns1:Security><ns1:UsernameToken>"
                + "<ns1:Username>" + escape(username) + "</ns1:Username>"
                + "<ns1:Password>" + escape(password) + "</ns1:Password>"
                + "</ns1:UsernameToken></ns1:Security></env:Header>"
                + "<env:Body><ns2:rgWsPublic2AfmMethod><ns2:INPUT_REC>"
                + "<ns3:afm_called_by/>"
                + "<ns3:afm_called_for>" + escape(afm) + "</ns3:afm_called_for>"
                + "</ns2:INPUT_REC></ns2:rgWsPublic2AfmMethod></env:Body>"
                + "</env:Envelope>";
    }

    static String escape(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
