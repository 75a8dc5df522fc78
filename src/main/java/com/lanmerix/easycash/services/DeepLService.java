/*
 * Translates texts through the DeepL API (POST /v2/translate, JSON body, DeepL-Auth-Key header)
 * and returns the translations in the order the texts were sent, one per text. A non-2xx reply
 * throws an IOException with the status and DeepL's message. The address is the preference
 * deepl_api_url, by default DeepL's API host.
 */
package com.lanmerix.easycash.services;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DeepLService {

    public static final String PREF_URL = "deepl_api_url";
    public static final String DEFAULT_URL = "https://api.deepl.com/v2/translate";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Context context;

    public DeepLService(Context context) {
        this.context = context;
    }

    /**
     * Blocking call; run it off the main thread. targetLanguage is a DeepL code such as "EN-US".
     */
    public List<String> translate(List<String> texts, String targetLanguage, String apiKey) throws IOException {
        JsonArray textArray = new JsonArray();
        for (String text : texts) {
            textArray.add(text);
        }
        JsonObject payload = new JsonObject();
        payload.add("text", textArray);
        payload.addProperty("target_lang", targetLanguage);

        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_URL, DEFAULT_URL);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "DeepL-Auth-Key " + apiKey)
                .post(RequestBody.create(payload.toString(), JSON))
                .build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + message(body));
            }
            JsonArray translations = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("translations");
            List<String> result = new ArrayList<>();
            for (JsonElement translation : translations) {
                result.add(translation.getAsJsonObject().get("text").getAsString());
            }
            return result;
        }
    }

    /** DeepL puts the reason of an error under "message"; a body that is not JSON is shown as is. */
    private static String message(String body) {
        try {
            JsonElement message = JsonParser.parseString(body).getAsJsonObject().get("message");
            return message != null ? message.getAsString() : body;
        } catch (RuntimeException e) {
            return body;
        }
    }
}
