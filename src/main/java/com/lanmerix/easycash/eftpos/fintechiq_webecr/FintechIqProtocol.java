/*
 * Small rules of the FintechIQ web ECR protocol that the payment processors share: the NSP code a
 * fiscal provider's signature request carries, the base64 form of a provider signature, the
 * signing time sent as SignatureTimestamp, and the error code of an error reply. All methods are
 * pure functions of their arguments.
 */
package com.lanmerix.easycash.eftpos.fintechiq_webecr;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class FintechIqProtocol {

    private FintechIqProtocol() {}

    /**
     * NSP code for the signature request of the given fiscal provider. Each provider numbers the
     * payment networks in its own table (the fiscalsign_nsp_codes and parochos_nsp_codes arrays),
     * keyed by gateway type, so no code is preset here: 0 means "unset", which makes
     * FiscalSignAuthorizationService and ParochosAuthorizationService resolve it from their own
     * table by the request's gatewayType. A null or unknown provider gives 0 as well.
     */
    public static int nsp(String provider) {
        return 0;
    }

    /**
     * Converts a hex-encoded signature to Base64 (NO_WRAP). Null, empty and non-hex inputs, and
     * hex of odd length, are returned unchanged, since they are taken to be Base64 already.
     * For example "0aFF" gives "Cv8=".
     */
    public static String base64Signature(String raw) {
        if (raw == null || raw.isEmpty() || raw.length() % 2 != 0) return raw;
        for (int i = 0; i < raw.length(); i++) {
            if (Character.digit(raw.charAt(i), 16) < 0) return raw;
        }
        byte[] bytes = new byte[raw.length() / 2];
        for (int i = 0; i < raw.length(); i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(raw.charAt(i), 16) << 4)
                    + Character.digit(raw.charAt(i + 1), 16));
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * The time that was signed, as yyyyMMddHHmmss. The signed clear text
     * ("afm;branch;timestamp;...") holds it as its third ";" field, which wins when it is 14
     * digits; otherwise the signature's hash is used when it parses as yyyyMMddHHmmss (the
     * providers put the payment token time there); otherwise the request's own timestamp.
     */
    public static String signatureTimestamp(String inputFormatted, String hash, String requestTimestamp) {
        if (inputFormatted != null) {
            String[] parts = inputFormatted.split(";");
            if (parts.length > 2 && parts[2].trim().matches("[0-9]{14}")) {
                return parts[2].trim();
            }
        }
        if (hash != null && hash.matches("[0-9]{14}")) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                format.setLenient(false);
                format.parse(hash);
                return hash;
            } catch (ParseException ignored) {
                // Not a timestamp; fall back to the request timestamp
            }
        }
        return requestTimestamp;
    }

    /**
     * The error code of an error reply body, or "" when there is none. It reads a JSON object's
     * "code" (or "Code", "error_code", "ErrorCode"); an "error" object or the first element of an
     * "errors" array is searched the same way, and a plain string "error" counts as the code.
     * A body that is not JSON gives "".
     */
    public static String extractErrorCode(String errorBody) {
        if (errorBody == null || errorBody.trim().isEmpty()) return "";
        try {
            JsonElement root = JsonParser.parseString(errorBody);
            return code(root);
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String code(JsonElement element) {
        if (element == null || !element.isJsonObject()) return "";
        JsonObject obj = element.getAsJsonObject();
        for (String key : new String[]{"code", "Code", "error_code", "ErrorCode"}) {
            JsonElement value = obj.get(key);
            if (value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty()) {
                return value.getAsString();
            }
        }
        JsonElement error = obj.get("error");
        if (error != null && error.isJsonPrimitive()) return error.getAsString();
        String nested = code(error);
        if (!nested.isEmpty()) return nested;
        JsonElement errors = obj.get("errors");
        if (errors != null && errors.isJsonArray()) {
            JsonArray list = errors.getAsJsonArray();
            if (list.size() > 0) return code(list.get(0));
        }
        return "";
    }
}
