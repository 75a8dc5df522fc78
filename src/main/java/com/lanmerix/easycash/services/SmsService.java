/*
 * Sends one SMS through the Vonage (Nexmo) SMS API: a form POST of api_key, api_secret, from, to
 * and text to /sms/json, UTF-8 text sent as type unicode. It reports success only when the reply's
 * messages all carry status "0". The address is the preference sms_api_url, by default the
 * API's public address.
 */
package com.lanmerix.easycash.services;

import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SmsService {

    private static final String TAG = "SmsService";
    public static final String PREF_URL = "sms_api_url";
    public static final String DEFAULT_URL = "https://rest.nexmo.com/sms/json";

    private final Context context;

    public SmsService(Context context) {
        this.context = context;
    }

    /**
     * Blocking call; run it off the main thread. The phone number loses spaces, dashes and a
     * leading "+" or "00"; a 10-digit Greek number gets the country code 30. Any network or
     * parse failure returns false.
     */
    public boolean sendSms(String apiKey, String apiSecret, String sender, String phone, String text) {
        String to = phone == null ? "" : phone.replaceAll("[\\s\\-()]", "");
        if (to.startsWith("+")) to = to.substring(1);
        else if (to.startsWith("00")) to = to.substring(2);
        if (to.length() == 10) to = "30" + to;

        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_URL, DEFAULT_URL);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        FormBody form = new FormBody.Builder()
                .add("api_key", apiKey)
                .add("api_secret", apiSecret)
                .add("from", sender)
                .add("to", to)
                .add("text", text)
                .add("type", "unicode")
                .build();
        Request request = new Request.Builder().url(url).post(form).build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                Log.e(TAG, "SMS API HTTP " + response.code() + ": " + body);
                return false;
            }
            JsonArray messages = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("messages");
            if (messages == null || messages.size() == 0) return false;
            for (JsonElement message : messages) {
                JsonElement status = message.getAsJsonObject().get("status");
                if (status == null || !"0".equals(status.getAsString())) {
                    Log.e(TAG, "SMS rejected: " + message);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "SMS send failed", e);
            return false;
        }
    }
}
