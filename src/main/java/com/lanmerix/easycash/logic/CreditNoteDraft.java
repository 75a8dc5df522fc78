/*
 * Turns a committed sale back into a credit-note draft. It picks the credit-note document code
 * from the sale's own document type, rebuilds each sold line as a cart item at its unit price, and
 * then loads the matching document type. Every failure throws IllegalStateException with a
 * localized message, so a caller gets either a complete draft or nothing.
 */
package com.lanmerix.easycash.logic;

import android.content.Context;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.persistence.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the credit-note draft from a committed transaction: the cart items
 * and the target document type.
 */
public final class CreditNoteDraft {
    /**
     * Holds the rebuilt lines in the same order as the sale items passed to prepare.
     */
    public final List<CartItem> cart;
    public final DocumentType documentType;

    private CreditNoteDraft(List<CartItem> cart, DocumentType documentType) {
        this.cart = cart;
        this.documentType = documentType;
    }

    /**
     * @param sale     the originally-committed sale
     * @param saleItems its items — all must resolve to catalog departments
     * @param customer  the credit note's customer (VAT-level selection), may be
     *                  null when the sale had none
     */
    public static CreditNoteDraft prepare(Context context, AppDatabase db, Sale sale,
                                          List<SaleItem> saleItems, Customer customer) {
        String noteCode = null;
        String originalCode = sale.documentTypeCode;
        if (originalCode != null) {
            // A registered behavior takes precedence: if it returns null, the prefix fallbacks are
            // not tried and the method throws.
            DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(originalCode);
            if (behavior != null) {
                noteCode = behavior.getCreditNoteCode();
            } else if (originalCode.startsWith("11.")) {
                noteCode = "11.4";
            } else if (originalCode.startsWith("1.") || originalCode.startsWith("2.")) {
                noteCode = "5.2";
            }
        }
        if (noteCode == null) {
            throw new IllegalStateException(context.getString(
                    R.string.msg_credit_note_type_unknown, originalCode));
        }

        List<CartItem> cart = new ArrayList<>();
        for (SaleItem it : saleItems) {
            Department dept = db.departmentDao().getById(it.departmentId);
            if (dept == null) {
                throw new IllegalStateException(context.getString(
                        R.string.msg_department_not_found_fmt, it.departmentId, it.name));
            }
            // The stored price is divided by quantity to get the per-unit cart price, e.g. a line
            // of 10.00 with quantity 4 becomes 2.50 each.
            double cartPrice = it.price / it.quantity;
            // Each line is rebuilt with no discount, and reduced VAT is set only when a customer
            // is given and has it enabled.
            cart.add(new CartItem(context, dept, it.quantity, cartPrice, 0.0, it.notes,
                    null, null, null, null, null,
                    customer != null && customer.hasReducedVat));
        }

        // This lookup comes after the cart is built, so a missing department is reported before a
        // missing document type.
        DocumentType type = db.documentTypeDao().getByCode(noteCode);
        if (type == null) {
            throw new IllegalStateException(
                    context.getString(R.string.msg_credit_note_code_not_found_fmt, noteCode));
        }
        return new CreditNoteDraft(cart, type);
    }
}
