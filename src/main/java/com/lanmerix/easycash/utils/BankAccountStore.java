/*
 * Reads and writes the company bank account list (bank, beneficiary, IBAN) as one JSON array
 * string in default SharedPreferences. load() prefers that JSON and falls back to the three
 * IBAN-only legacy slots. save() drops empty entries before writing. writeToSettings() exports the
 * list as a real JSON array into a backend settings object. applyFromBackend() accepts an array, a
 * string holding one, or legacy slots, and writes through an editor the caller must commit.
 */
package com.lanmerix.easycash.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.models.BankAccount;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Single reader/writer for company bank accounts.
 *
 * The accounts are stored as a JSON string under {@code company_bank_accounts} in
 * PreferenceManager and exchanged with backend settings. Account fields are bank, beneficiary and IBAN.
 * Legacy {@code company_bank_1..3} values are read only for migration.
 */
public final class BankAccountStore {

    public static final String PREF_KEY = "company_bank_accounts";
    public static final int LEGACY_SLOT_COUNT = 3;
    public static final String LEGACY_PREFIX = "company_bank_";

    private static final String TAG = "BankAccountStore";

    private BankAccountStore() {
    }

    public static List<BankAccount> load(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<BankAccount> parsed = readStored(prefs);
        // A stored empty array yields an empty list and does not fall back. Legacy slots are read
        // only when the key is absent or its JSON fails to parse, since readStored() returns null
        // in both cases.
        return parsed != null ? parsed : fromLegacyPreferences(prefs);
    }

    public static void save(Context context, List<BankAccount> accounts) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<BankAccount> clean = sanitize(accounts);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY, toJson(clean));
        editor.apply();
    }

    public static void writeToSettings(Context context, JsonObject settings) {
        if (settings == null) return;
        List<BankAccount> accounts = load(context);
        JsonArray array = new JsonArray();
        for (BankAccount account : accounts) {
            // Blank accounts are skipped and each field is trimmed. The array replaces any
            // existing value under the key in settings.
            if (account.isEmpty()) continue;
            JsonObject item = new JsonObject();
            item.addProperty("bank", account.getBank().trim());
            item.addProperty("beneficiary", account.getBeneficiary().trim());
            item.addProperty("iban", account.getIban().trim());
            array.add(item);
        }
        settings.add(PREF_KEY, array);
    }

    public static void applyFromBackend(Context context, JsonObject settings, SharedPreferences.Editor editor) {
        if (settings == null || editor == null) return;

        JsonElement stored = settings.get(PREF_KEY);
        JsonArray storedArray = null;
        // A string that is not valid array JSON is logged and treated as absent, which sends
        // control to the legacy-slot path below.
        if (stored != null && stored.isJsonArray()) {
            storedArray = stored.getAsJsonArray();
        } else if (stored != null && stored.isJsonPrimitive() && stored.getAsJsonPrimitive().isString()) {
            try {
                JsonElement parsed = JsonParser.parseString(stored.getAsString());
                if (parsed.isJsonArray()) storedArray = parsed.getAsJsonArray();
            } catch (Exception e) {
                Log.w(TAG, "Invalid company_bank_accounts string from backend", e);
            }
        }
        if (storedArray != null) {
            List<BankAccount> parsed = parseArray(storedArray);
            if (parsed != null) {
                editor.putString(PREF_KEY, toJson(parsed));
                Log.d(TAG, "Bank accounts applied from backend: " + parsed.size());
            }
            // Once an array is present the legacy slots are never consulted, even when parsing
            // failed and nothing was written.
            return;
        }

        List<String> backendIbans = readLegacySlotIbans(settings);
        // null means the settings carry none of the legacy keys, so local preferences are left
        // untouched.
        if (backendIbans == null) return;
        List<BankAccount> migrated = fromIbans(backendIbans);
        editor.putString(PREF_KEY, toJson(migrated));
        Log.d(TAG, "Bank accounts migrated from legacy backend slots: " + migrated.size());
    }

    private static List<BankAccount> parseArray(JsonArray array) {
        if (array == null) return null;
        try {
            BankAccount[] parsed = GsonHolder.get().fromJson(array, BankAccount[].class);
            // Gson returns null for a JSON null, which becomes an empty list rather than a
            // failure.
            return sanitize(parsed == null ? new ArrayList<>() : java.util.Arrays.asList(parsed));
        } catch (Exception e) {
            Log.w(TAG, "Invalid company_bank_accounts JSON from backend", e);
            return null;
        }
    }

    private static List<BankAccount> readStored(SharedPreferences prefs) {
        String json = prefs.getString(PREF_KEY, null);
        if (json == null) return null;
        try {
            BankAccount[] parsed = GsonHolder.get().fromJson(json, BankAccount[].class);
            return sanitize(parsed == null ? new ArrayList<>() : java.util.Arrays.asList(parsed));
        } catch (Exception e) {
            Log.w(TAG, "Invalid local company_bank_accounts JSON", e);
            return null;
        }
    }

    private static List<BankAccount> fromLegacyPreferences(SharedPreferences prefs) {
        List<String> ibans = new ArrayList<>();
        for (int i = 1; i <= LEGACY_SLOT_COUNT; i++) {
            ibans.add(prefs.getString(LEGACY_PREFIX + i, ""));
        }
        return fromIbans(ibans);
    }

    private static List<BankAccount> fromIbans(List<String> ibans) {
        List<BankAccount> result = new ArrayList<>();
        for (String iban : ibans) {
            if (iban == null || iban.trim().isEmpty()) continue;
            BankAccount account = new BankAccount();
            // Accounts built here carry only an IBAN; bank and beneficiary keep whatever the
            // BankAccount constructor sets.
            account.setIban(iban);
            result.add(account);
        }
        return result;
    }

    private static List<String> readLegacySlotIbans(JsonObject settings) {
        boolean found = false;
        List<String> ibans = new ArrayList<>();
        for (int i = 1; i <= LEGACY_SLOT_COUNT; i++) {
            String key = LEGACY_PREFIX + i;
            // Slot positions are kept: each of the three keys yields one entry, and absent, JSON
            // null or non-string values become empty. Example: only company_bank_2 = ' X ' gives
            // ['', 'X', '']. found is then true, and fromIbans() turns it into one account.
            if (settings.has(key) && !settings.get(key).isJsonNull()) {
                found = true;
                try {
                    ibans.add(settings.get(key).getAsString().trim());
                } catch (Exception ignored) {
                    ibans.add("");
                }
            } else {
                ibans.add("");
            }
        }
        return found ? ibans : null;
    }

    private static BankAccount findLocalByIban(List<BankAccount> local, String iban, Set<String> usedIbans) {
        String key = normalizeIban(iban);
        if (key.isEmpty()) return null;
        for (BankAccount account : local) {
            if (!usedIbans.contains(normalizeIban(account.getIban())) && key.equals(normalizeIban(account.getIban()))) {
                return account;
            }
        }
        return null;
    }

    private static void writeLegacySlots(List<BankAccount> accounts, SharedPreferences.Editor editor) {
        for (int i = 0; i < LEGACY_SLOT_COUNT; i++) {
            String iban = i < accounts.size() ? accounts.get(i).getIban().trim() : "";
            editor.putString(LEGACY_PREFIX + (i + 1), iban);
        }
    }

    private static List<BankAccount> sanitize(List<BankAccount> accounts) {
        List<BankAccount> result = new ArrayList<>();
        if (accounts == null) return result;
        for (BankAccount account : accounts) {
            if (account == null) continue;
            // Each field is passed back through its setter, since Gson fills fields directly
            // without calling setters. null entries and accounts whose isEmpty() is true are
            // dropped.
            account.setBank(account.getBank());
            account.setBeneficiary(account.getBeneficiary());
            account.setIban(account.getIban());
            if (!account.isEmpty()) result.add(account);
        }
        return result;
    }

    private static String normalizeIban(String iban) {
        if (iban == null) return "";
        return iban.replaceAll("\\s+", "").toUpperCase();
    }

    private static String toJson(List<BankAccount> accounts) {
        return GsonHolder.getNoHtmlEscape().toJson(accounts);
    }
}
