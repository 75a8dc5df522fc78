/*
 * Decides whether a department's items may go on a given document type, and lists the cart items
 * that may not. check looks up the behavior registered for the document code and applies two rules
 * in a fixed order: the other-taxes rule first, then the income-category rule. findIncompatible
 * runs check on each cart item's department.
 */
package com.lanmerix.easycash.logic.document;

import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.logic.document.behavior.FiscalUtils;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DocumentTypeCompatibility {

    /**
     * Outcome of check; NONE also covers the cases where nothing could be checked.
     */
    public enum Reason {
        NONE,
        INCOME_CATEGORY,
        OTHER_TAXES_ONLY
    }

    private DocumentTypeCompatibility() {}

    /**
     * A null department, a null document or an unregistered code all return NONE, so such items
     * are never reported as incompatible.
     */
    public static Reason check(Department dept, DocumentType doc) {
        if (dept == null || doc == null) return Reason.NONE;
        DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(doc.code);
        if (behavior == null) return Reason.NONE;

        // Checked first, so a department that breaks both rules reports OTHER_TAXES_ONLY.
        if (behavior.usesOtherTaxesInsteadOfVat()
                && (!dept.isTax || !"3".equals(dept.taxType))) {
            return Reason.OTHER_TAXES_ONLY;
        }

        // For example "Sales (category1_1)" becomes "category1_1"; a null category never matches a
        // key and yields INCOME_CATEGORY.
        String itemCategory = FiscalUtils.extractCategoryCode(dept.getAadeCategory());
        Map<String, List<String>> incomes = behavior.getIncomeCharacterizations(doc.code);
        if (incomes == null || !incomes.containsKey(itemCategory)) {
            return Reason.INCOME_CATEGORY;
        }

        return Reason.NONE;
    }

    /**
     * Returns a new list in cart order, skipping null entries; a null or empty cart or a null
     * document gives an empty immutable list.
     */
    public static List<CartItem> findIncompatible(List<CartItem> cart, DocumentType doc) {
        if (cart == null || cart.isEmpty() || doc == null) return Collections.emptyList();
        List<CartItem> out = new ArrayList<>();
        for (CartItem item : cart) {
            if (item == null) continue;
            if (check(item.getDepartment(), doc) != Reason.NONE) out.add(item);
        }
        return out;
    }
}
