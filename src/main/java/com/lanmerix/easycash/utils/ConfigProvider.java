/*
 * Caches active system options from the Room database as per-category arrays of labels and slugs,
 * plus a slug-to-secondary-slug map, so screens can read them without querying the database.
 * reload must run first, and it queries synchronously. Until it runs, or when a category has no
 * active options, the array getters fall back to a string-array resource that the caller supplies.
 * Labels and slugs for one category are filled in the same loop pass, so index i in both arrays
 * belongs to the same option, which getBySlug relies on.
 */
package com.lanmerix.easycash.utils;

import android.content.Context;

import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.persistence.SystemOptionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache των ενεργών επιλογών system_options, κατανεμημένων ανά category.
 * Το cache γεμίζει μέσω {@link #reload}, και οι {@link #getValues} / {@link #getLabels}
 * διαβάζουν συγχρονικά από αυτό.
 *
 * Αν το cache είναι κενό ή η category ανύπαρκτη, fallback στο string-array
 * resource που δίνεται από τον καλούντα.
 */
public class ConfigProvider {

    /**
     * Keyed by category. Each array holds the labels of that category's active options in the
     * order the DAO returned them, parallel to SLUGS_CACHE.
     */
    private static final Map<String, String[]> LABELS_CACHE = new HashMap<>();
    private static final Map<String, String[]> SLUGS_CACHE  = new HashMap<>();
    /** Secondary map: per category → per slug → secondarySlug */
    private static final Map<String, Map<String, String>> SECONDARY_CACHE = new HashMap<>();

    private ConfigProvider() {}

    /** Φόρτωσε όλα τα ενεργά options από Room στο in-memory cache (συγχρονική). */
    public static synchronized void reload(Context context) {
        // Clearing first means a null or empty load leaves no stale options, and every getter then
        // falls back.
        LABELS_CACHE.clear();
        SLUGS_CACHE.clear();
        SECONDARY_CACHE.clear();

        List<SystemOptionEntity> all = AppDatabase.getDatabase(context)
                .systemOptionDao()
                .getAll();
        // A null result leaves all three caches empty rather than partly filled.
        if (all == null) return;

        Map<String, List<String>> labelsByCat = new HashMap<>();
        Map<String, List<String>> slugsByCat = new HashMap<>();
        Map<String, Map<String, String>> secondaryByCat = new HashMap<>();

        for (SystemOptionEntity o : all) {
            // Inactive options are skipped entirely, so a category whose options are all inactive
            // gets no entry and its getters fall back.
            if (!o.is_active) continue;
            labelsByCat.computeIfAbsent(o.category, c -> new ArrayList<>()).add(o.label);
            slugsByCat.computeIfAbsent(o.category, c -> new ArrayList<>()).add(o.slug);
            // A null secondary_slug is stored as "", so lookups never return null. When one
            // category has duplicate slugs, the last option's secondary slug wins.
            secondaryByCat.computeIfAbsent(o.category, c -> new HashMap<>())
                    .put(o.slug, o.secondary_slug != null ? o.secondary_slug : "");
        }

        // Lists become arrays only after the loop, so each category's arrays hold its complete set
        // of options.
        for (Map.Entry<String, List<String>> e : labelsByCat.entrySet()) {
            LABELS_CACHE.put(e.getKey(), e.getValue().toArray(new String[0]));
        }
        for (Map.Entry<String, List<String>> e : slugsByCat.entrySet()) {
            SLUGS_CACHE.put(e.getKey(), e.getValue().toArray(new String[0]));
        }
        SECONDARY_CACHE.putAll(secondaryByCat);
    }

    /**
     * Επιστρέφει labels για μια category. Αν το cache ΔΕΝ περιέχει
     * τίποτα για τη δεδομένη κατηγορία, fallback στο string-array resource.
     */
    public static String[] getLabels(Context context, String category, int fallbackArrayResId) {
        String[] cached = LABELS_CACHE.get(category);
        // After reload a cached array is never empty, so the length check only guards that edge. A
        // resource id of 0 means there is no fallback and gives an empty array.
        if (cached != null && cached.length > 0) return cached;
        return fallbackArrayResId != 0
                ? context.getResources().getStringArray(fallbackArrayResId)
                : new String[0];
    }

    /** Επιστρέφει slugs (machine-readable values) με ίδια λογική fallback. */
    public static String[] getValues(Context context, String category, int fallbackArrayResId) {
        String[] cached = SLUGS_CACHE.get(category);
        if (cached != null && cached.length > 0) return cached;
        return fallbackArrayResId != 0
                ? context.getResources().getStringArray(fallbackArrayResId)
                : new String[0];
    }

    /** Αν το cache έχει secondary_slug για το δεδομένο slug, το επιστρέφει.
     *  Αλλιώς "". */
    public static String getSecondarySlug(Context context, String category, String slug) {
        Map<String, String> bySlug = SECONDARY_CACHE.get(category);
        // An unknown category and a null slug both give "", never null.
        if (bySlug == null || slug == null) return "";
        String sec = bySlug.get(slug);
        return sec != null ? sec : "";
    }

    /** Επιστρέφει secondary slugs (machine-readable) για μια category, στη σειρά των slugs.
     *  Αν η category δεν υπάρχει στο cache, επιστρέφει κενό array. */
    public static String[] getSecondarySlugs(Context context, String category) {
        String[] slugs = SLUGS_CACHE.get(category);
        Map<String, String> bySlug = SECONDARY_CACHE.get(category);
        // Example: slugs {"a","b"} with the map {a→"x"} gives {"x",""}, which has the same length
        // and order as getValues.
        if (slugs == null || bySlug == null) return new String[0];
        String[] result = new String[slugs.length];
        for (int i = 0; i < slugs.length; i++) {
            String s = bySlug.get(slugs[i]);
            result[i] = s != null ? s : "";
        }
        return result;
    }

    /**
     * Αντι-mapping: από το machine slug στέλνει το human label για display.
     * Fallback στο static resource αν δεν υπάρχει στο cache.
     */
    public static String getBySlug(Context context, String category, String slug, int fallbackStringResId) {
        String[] slugs = SLUGS_CACHE.get(category);
        String[] labels = LABELS_CACHE.get(category);
        if (slugs != null && labels != null) {
            for (int i = 0; i < slugs.length; i++) {
                // Returns the label of the first matching slug. For example, slugs {"a","b"} and
                // labels {"A","B"} with slug "b" match at i=1 and give "B". A null slug never
                // matches.
                if (slugs[i].equals(slug) && i < labels.length) return labels[i];
            }
        }
        // Unlike the array getters, this falls back to a single string resource, or to "" when the
        // id is 0.
        return fallbackStringResId != 0 ? context.getString(fallbackStringResId) : "";
    }
}
