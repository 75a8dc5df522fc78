/*
 * Reads a whole remote catalog through a caller-supplied blocking page fetcher, collecting rows in
 * server order and checking each row's remote ID as it arrives. The offset for each request is the
 * number of rows already collected, so it grows by exactly the size of each page. The only normal
 * exit is an empty page.
 */
package com.lanmerix.easycash.network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import retrofit2.Response;

/**
 * Drains every page of a catalog read endpoint. Pages are walked forward by offset until an
 * empty page comes back. A failed page aborts the whole read rather than returning what it has.
 */
public final class CatalogPages {

    /** Rows requested per page. */
    private static final int PAGE_LIMIT = 500;

    private CatalogPages() {}

    /** Fetches one page of the catalog. Must block; errors are reported by throwing. */
    public interface Fetch<T> {
        Response<List<T>> page(int offset, int limit) throws IOException;
    }

    /**
     * Returns the complete catalog. Throws {@link IOException} when any page fails or when a row
     * has a missing or repeated remote ID, rather than returning anything partial.
     */
    public static <T> List<T> read(Fetch<T> fetch, Function<T, String> remoteId) throws IOException {
        List<T> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        while (true) {
            // For example, pages of 500, 500 and 120 rows lead to requests at offsets 0, 500, 1000
            // and 1120, and the last of these returns empty.
            int offset = rows.size();
            Response<List<T>> response = fetch.page(offset, PAGE_LIMIT);
            List<T> page = response.body();
            if (!response.isSuccessful() || page == null) {
                throw new IOException("Catalog request failed at offset " + offset
                        + " (HTTP " + response.code() + ")");
            }
            if (page.isEmpty()) {
                return rows;
            }
            for (T row : page) {
                String id = row == null ? null : remoteId.apply(row);
                // Set.add returns false for an ID already seen, so a duplicate anywhere across
                // pages aborts the read, as does a null row or a null or empty ID.
                if (id == null || id.isEmpty() || !seen.add(id)) {
                    throw new IOException("Missing or repeated catalog ID at offset " + rows.size());
                }
                rows.add(row);
            }
        }
    }
}
