/*
 * Contract for one receipt line, giving its name, quantity, net, VAT and gross amounts, and notes.
 * The default methods report no discount and make the original net equal to the net for
 * implementers that do not override them.
 */
package com.lanmerix.easycash.models;

// Αυτή η διεπαφή περιγράφει ένα προϊόν που μπορεί να τυπωθεί σε απόδειξη.
public interface PrintableItem {

    String getName();

    double getQuantity();

    /**
     * Η Καθαρή Αξία της γραμμής, μετά τις εκπτώσεις (π.χ. 1.44).
     */
    double getNetTotalAmount();

    /**
     * Η Καθαρή Αξία της γραμμής πριν από εκπτώσεις
     * (π.χ. 2 * 0.80 = 1.60).
     */
    default double getOriginalNetTotalAmount() {
        return getNetTotalAmount();
    }

    default double getDiscountPercentage() {
        return 0.0;
    }

    double getVatPercentage();

    double getVatAmount();

    double getTotalAmount();

    String getNotes();
}
