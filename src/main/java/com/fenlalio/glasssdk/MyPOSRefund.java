/*
 * A card refund for the external payment app: amount, currency, the caller's own transaction id
 * and receipt options (0 none, 1 printed, 2 e-receipt; default 1). Built with Builder;
 * MyPOSIntents copies the fields into the refund intent.
 */
package com.fenlalio.glasssdk;

/**
 * Every field is final and copied from a Builder. The constructor is package-private, so code
 * outside the package creates refunds through builder().build().
 */
public class MyPOSRefund {
    /**
     * A plain double that is not rounded or checked; it stays 0.0 unless refundAmount() is called.
     */
    private final double refundAmount;
    private final Currency currency;
    private final String foreignTransactionId;
    private final int printMerchantReceipt;
    private final int printCustomerReceipt;
    private final String eReceiptReceiver;

    /**
     * Takes a snapshot of the Builder's fields when build() runs. Later changes to the Builder do
     * not reach refunds that were already built.
     */
    MyPOSRefund(Builder builder) {
        this.refundAmount = builder.refundAmount;
        this.currency = builder.currency;
        this.foreignTransactionId = builder.foreignTransactionId;
        this.printMerchantReceipt = builder.printMerchantReceipt;
        this.printCustomerReceipt = builder.printCustomerReceipt;
        this.eReceiptReceiver = builder.eReceiptReceiver;
    }

    /**
     * Returns a new Builder each time. It starts with amount 0.0, a null currency, a null
     * transaction id and both receipt options at 1.
     */
    public static Builder builder() {
        return new Builder();
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getForeignTransactionId() {
        return foreignTransactionId;
    }

    public int getPrintMerchantReceipt() {
        return printMerchantReceipt;
    }

    public int getPrintCustomerReceipt() {
        return printCustomerReceipt;
    }

    public String getEReceiptReceiver() {
        return eReceiptReceiver;
    }

    /**
     * The setters return this so calls can chain. No value is checked, so a null currency or an
     * amount of zero reaches the built refund as it is.
     */
    public static class Builder {
        private double refundAmount;
        private Currency currency;
        private String foreignTransactionId;
        private int printMerchantReceipt = 1;
        private int printCustomerReceipt = 1;
        private String eReceiptReceiver;

        public Builder refundAmount(double refundAmount) {
            this.refundAmount = refundAmount;
            return this;
        }

        public Builder currency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder foreignTransactionId(String foreignTransactionId) {
            this.foreignTransactionId = foreignTransactionId;
            return this;
        }

        public Builder printMerchantReceipt(int printMerchantReceipt) {
            this.printMerchantReceipt = printMerchantReceipt;
            return this;
        }

        public Builder printCustomerReceipt(int printCustomerReceipt) {
            this.printCustomerReceipt = printCustomerReceipt;
            return this;
        }

        /**
         * Every call creates a new MyPOSRefund from the Builder's current values, so one Builder
         * can produce several refunds.
         */
        public MyPOSRefund build() {
            return new MyPOSRefund(this);
        }
    }
}
