/*
 * Maps AADE document type codes to display groups (retail, wholesale, other and movement), each
 * with a label, icon, badge background and tint. It also sorts codes numerically and binds a group
 * to list views. get matches a code by prefix and returns the shared FALLBACK instance when
 * nothing matches. bindView recognises FALLBACK by reference, so callers should pass what get
 * returned. compareAadeCode orders codes by their first two dot-separated numbers.
 */
package com.lanmerix.easycash.models;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerix.easycash.R;

import java.util.Map;

/**
 * Single source of truth for document type grouping, labeling and icons.
 */
public final class DocumentTypeGroups {

    private DocumentTypeGroups() {}

    /**
     * Immutable group descriptor. Prefixes in the same group share a groupIndex, so they sort
     * together even though each prefix has its own instance.
     */
    public static final class GroupInfo {
        public final int groupIndex;
        public final String label;
        public final int iconRes;
        public final int badgeBgRes;
        public final int colorRes;

        public GroupInfo(int groupIndex, String label, int iconRes, int badgeBgRes, int colorRes) {
            this.groupIndex = groupIndex;
            this.label = label;
            this.iconRes = iconRes;
            this.badgeBgRes = badgeBgRes;
            this.colorRes = colorRes;
        }
    }

    /**
     * AADE code prefix to group. The prefixes do not overlap, so iteration order does not matter.
     */
    private static final Map<String, GroupInfo> MAP = Map.ofEntries(
            Map.entry("11.", new GroupInfo(0, "Λιανική",     R.drawable.ic_receipt,       R.drawable.bg_badge_retail,   R.color.retail_indicator)),
            Map.entry("1.",  new GroupInfo(1, "Χονδρική",    R.drawable.ic_wholesale,     R.drawable.bg_badge_wholesale, R.color.wholesale_indicator)),
            Map.entry("2.",  new GroupInfo(1, "Χονδρική",    R.drawable.ic_wholesale,     R.drawable.bg_badge_wholesale, R.color.wholesale_indicator)),
            Map.entry("5.",  new GroupInfo(1, "Χονδρική",    R.drawable.ic_wholesale,     R.drawable.bg_badge_wholesale, R.color.wholesale_indicator)),
            Map.entry("8.",  new GroupInfo(2, "Λοιπά",       R.drawable.ic_credit,        R.drawable.bg_badge_credit,   R.color.credit_indicator)),
            Map.entry("9.",  new GroupInfo(3, "Διακίνηση",   R.drawable.ic_delivery,      R.drawable.bg_badge_delivery, R.color.delivery_indicator)),
            Map.entry("10.", new GroupInfo(3, "Διακίνηση",   R.drawable.ic_delivery,      R.drawable.bg_badge_delivery, R.color.delivery_indicator)),
            Map.entry("15.", new GroupInfo(3, "Διακίνηση",   R.drawable.ic_delivery,      R.drawable.bg_badge_delivery, R.color.delivery_indicator)));

    /**
     * Has groupIndex 99 and zero resource ids; bindView returns before using it, so those zero ids
     * never reach a resource setter.
     */
    public static final GroupInfo FALLBACK = new GroupInfo(99, "Άλλα", 0, 0, 0);

    /**
     * Returns the GroupInfo for an AADE code, or FALLBACK if no match.
     */
    public static GroupInfo get(String aadeCode) {
        // A null code is treated as unknown.
        if (aadeCode == null) return FALLBACK;
        // Linear scan over eight entries that returns the first prefix match; because the prefixes
        // never overlap, the iteration order does not affect the result.
        for (Map.Entry<String, GroupInfo> e : MAP.entrySet()) {
            if (aadeCode.startsWith(e.getKey())) return e.getValue();
        }
        return FALLBACK;
    }

    /**
     * Semantic hierarchical sort for two AADE codes.
     * Compares first the integer part, then the decimal part.
     * e.g. "1.1" < "1.2" < "1.10" < "2.1"
     */
    public static int compareAadeCode(String a, String b) {
        // Null is treated as an empty string.
        if (a == null) a = "";
        if (b == null) b = "";
        try {
            // Only the first two parts are compared, so "1.2.5" and "1.2" compare as equal.
            String[] pa = a.split("\\.");
            String[] pb = b.split("\\.");
            // An empty string splits into one empty element, which makes parseInt throw, so empty
            // or null input falls through to the text comparison below.
            int ma = pa.length > 0 ? Integer.parseInt(pa[0]) : 0;
            int mb = pb.length > 0 ? Integer.parseInt(pb[0]) : 0;
            if (ma != mb) return Integer.compare(ma, mb);
            // A missing second part counts as 0, so "2" equals "2.0" and sorts before "2.1".
            int na = pa.length > 1 ? Integer.parseInt(pa[1]) : 0;
            int nb = pb.length > 1 ? Integer.parseInt(pb[1]) : 0;
            return Integer.compare(na, nb);
        } catch (NumberFormatException e) {
            // Any non-numeric part, such as in "A.1", switches this pair to case-insensitive text
            // order of the whole strings.
            return a.compareToIgnoreCase(b);
        }
    }

    /**
     * Applies badge text, background, icon and tint to the given views
     * from the given group; does nothing for FALLBACK.
     */
    public static void bindView(Context ctx, GroupInfo gi,
                                TextView tvTypeBadge,
                                ImageView ivTypeIndicator) {
        // Reference comparison; a null gi passes this check and then throws at the field access
        // below.
        if (gi == FALLBACK) return;
        tvTypeBadge.setText(gi.label);
        tvTypeBadge.setBackgroundResource(gi.badgeBgRes);
        ivTypeIndicator.setImageResource(gi.iconRes);
        // getColor resolves the colour resource to an int before it is used as the icon tint.
        ivTypeIndicator.setColorFilter(ctx.getColor(gi.colorRes));
    }
}
