/*
 * Asks the EU VIES checkVat service (SOAP 1.1) whether a VAT number is valid and returns its
 * checkVatResponse in the form ViesResponseParser reads: the answer's XML with the namespace
 * prefixes taken off the element names (<ns2:name> becomes <name>). A SOAP fault (for example
 * INVALID_INPUT or MS_UNAVAILABLE) throws with its faultstring. The address is the preference
 * vies_lookup_url, by default the official service.
 */
package com.lanmerix.easycash.services;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ViesLookupService {

    public static final String PREF_URL = "vies_lookup_url";
    public static final String DEFAULT_URL = "https://ec.europa.eu/taxation_customs/vies/services/checkVatService";

    private static final MediaType SOAP_11 = MediaType.get("text/xml; charset=utf-8");
    private static final Pattern FAULT = Pattern.compile("<(?:\\w+:)?faultstring[^>]*>(.*?)</(?:\\w+:)?faultstring>", Pattern.DOTALL);

    private final Context context;

    public ViesLookupService(Context context) {
        this.context = context;
    }

    /**
     * Blocking call; run it off the main thread. The number is sent without spaces, dots or
     * dashes, and without the country prefix when it was typed with one ("DE123" for DE).
     */
    public String callViesService(String countryCode, String vatNumber) throws IOException {
        String country = countryCode == null ? "" : countryCode.trim().toUpperCase(Locale.ROOT);
        String number = vatNumber == null ? "" : vatNumber.replaceAll("[\\s.\\-]", "").toUpperCase(Locale.ROOT);
        if (!country.isEmpty() && number.startsWith(country)) {
            number = number.substring(country.length());
        }
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:urn=\"urn:ec.europa.eu:taxud:vies:services:checkVat:types\">"
                + "<soapenv:Header/><soapenv:Body><urn:checkVat>"
                + "<urn:countryCode>" + AfmLookupService.escape(country) + "</urn:countryCode>"
                + "<urn:vatNumber>" + AfmLookupService.escape(number) + "</urn:vatNumber>"
                + "</urn:checkVat></soapenv:Body></soapenv:Envelope>";

        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_URL, DEFAULT_URL);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header("SOAPAction", "\"\"")
                .post(RequestBody.create(envelope, SOAP_11))
                .build();
        String body;
        int code;
        try (Response response = client.newCall(request).execute()) {
            code = response.code();
            body = response.body() != null ? response.body().string() : "";
        }
        Matcher fault = FAULT.matcher(body);
        if (fault.find()) {
            throw new IOException(fault.group(1).trim());
        }
        if (code < 200 || code >= 300 || body.trim().isEmpty()) {
            throw new IOException("HTTP " + code);
        }
        return stripPrefixes(body);
    }

    /** Removes the namespace prefix from every start and end tag: "</ns2:valid>" gives "</valid>". */
    static String stripPrefixes(String xml) {
        return xml.replaceAll("<(/?)[A-Za-z_][\\w.\\-]*:", "<$1");
    }
}
