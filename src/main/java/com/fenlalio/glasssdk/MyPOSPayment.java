/*
 * A card payment for the external payment app: amount, optional tip, currency, the caller's own
 * transaction id and operator/reference fields, receipt options and card-brand sound/animation
 * flags. Built with Builder; MyPOSIntents copies the fields into the START_TRANSACTION intent.
 * Receipt options are 0 (none), 1 (printed) or 2 (e-receipt), and default to 1.
 */
package com.fenlalio.glasssdk;

/**
 * Every field is final and set once from a Builder. The constructor is package-private, so code
 * outside com.fenlalio.glasssdk gets instances only through builder() and then build().
 */
public class MyPOSPayment {
    /**
     * Amounts are plain doubles and are neither rounded nor checked here; a Builder that never
     * sets them leaves 0.0.
     */
    private final double productAmount;
    private final double tipAmount;
    /**
     * The flag and tipAmount are separate values: setting one does not change the other, and both
     * are passed on as they are.
     */
    private final boolean tippingModeEnabled;
    private final Currency currency;
    private final String foreignTransactionId;
    private final String operatorCode;
    private final String referenceNumber;
    /**
     * Holds one of the ReferenceType int constants; it starts as ReferenceType.OFF in the Builder.
     */
    private final int referenceType;
    private final boolean mastercardSonicBranding;
    private final boolean visaSensoryBranding;
    private final int printMerchantReceipt;
    private final int printCustomerReceipt;
    private final String eReceiptReceiver;

    /**
     * Copies each Builder field as it stands when build() runs. Changing the Builder afterwards
     * and building again gives a separate object and leaves the ones built earlier as they were.
     */
    MyPOSPayment(Builder builder) {
        this.productAmount = builder.productAmount;
        this.tipAmount = builder.tipAmount;
        this.tippingModeEnabled = builder.tippingModeEnabled;
        this.currency = builder.currency;
        this.foreignTransactionId = builder.foreignTransactionId;
        this.operatorCode = builder.operatorCode;
        this.referenceNumber = builder.referenceNumber;
        this.referenceType = builder.referenceType;
        this.mastercardSonicBranding = builder.mastercardSonicBranding;
        this.visaSensoryBranding = builder.visaSensoryBranding;
        this.printMerchantReceipt = builder.printMerchantReceipt;
        this.printCustomerReceipt = builder.printCustomerReceipt;
        this.eReceiptReceiver = builder.eReceiptReceiver;
    }

    /**
     * Each call returns a fresh Builder with these defaults: amounts 0.0, flags false, currency
     * and strings null, reference type ReferenceType.OFF and both receipt options 1.
     */
    public static Builder builder() {
        return new Builder();
    }

    public double getProductAmount() {
        return productAmount;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public boolean isTippingModeEnabled() {
        return tippingModeEnabled;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getForeignTransactionId() {
        return foreignTransactionId;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public int getReferenceType() {
        return referenceType;
    }

    public boolean mastercardSonicBranding() {
        return mastercardSonicBranding;
    }

    public boolean visaSensoryBranding() {
        return visaSensoryBranding;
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
     * A mutable holder whose setters return this, so calls can be chained. Nothing is checked: a
     * negative amount or a receipt option of 5 passes through build() unchanged.
     */
    public static class Builder {
        private double productAmount;
        private double tipAmount;
        private boolean tippingModeEnabled;
        private Currency currency;
        private String foreignTransactionId;
        private String operatorCode;
        private String referenceNumber;
        private int referenceType = ReferenceType.OFF;
        private boolean mastercardSonicBranding;
        private boolean visaSensoryBranding;
        /**
         * Both receipt options start at 1, so a payment that never sets them asks for a printed
         * merchant receipt and a printed customer receipt.
         */
        private int printMerchantReceipt = 1;
        private int printCustomerReceipt = 1;
        private String eReceiptReceiver;

        public Builder productAmount(double productAmount) {
            this.productAmount = productAmount;
            return this;
        }

        public Builder tipAmount(double tipAmount) {
            this.tipAmount = tipAmount;
            return this;
        }

        public Builder tippingModeEnabled(boolean tippingModeEnabled) {
            this.tippingModeEnabled = tippingModeEnabled;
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

        public Builder mastercardSonicBranding(boolean enabled) {
            this.mastercardSonicBranding = enabled;
            return this;
        }

        public Builder visaSensoryBranding(boolean enabled) {
            this.visaSensoryBranding = enabled;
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
         * Does no validation. For example, builder().productAmount(2.5).build() gives a payment of
         * 2.5 with a null currency and a tip of 0.0.
         */
        public MyPOSPayment build() {
            return new MyPOSPayment(this);
        }
    }
}
