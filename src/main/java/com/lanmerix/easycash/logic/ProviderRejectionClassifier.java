/*
 * Decides whether a provider's rejection counts as a data rejection: the two listed codes always
 * give false; otherwise only the categories BED or BTA give true.
 */
package com.lanmerix.easycash.logic;

import java.util.Locale;

public final class ProviderRejectionClassifier {

    public static final String CATEGORY_BED = "BED";
    public static final String CATEGORY_BTA = "BTA";

    public static final String PAROCHOS_DUPLICATE_CODE = "00010022";
    public static final String PAROCHOS_NO_CREDITS_CODE = "00150004";

    private ProviderRejectionClassifier() {
    }

    public static boolean isDataRejection(String errorCode, String errorCategory) {
        if (errorCode != null) {
            String cleanCode = errorCode.trim();
            if (PAROCHOS_DUPLICATE_CODE.equals(cleanCode)) return false;
            if (PAROCHOS_NO_CREDITS_CODE.equals(cleanCode)) return false;
        }

        // The codes are checked first, so a listed code wins over a BED category. Category
        // matching ignores case and surrounding spaces.
        if (errorCategory == null) return false;
        String cleanCategory = errorCategory.trim().toUpperCase(Locale.ROOT);
        return CATEGORY_BED.equals(cleanCategory) || CATEGORY_BTA.equals(cleanCategory);
    }
}
