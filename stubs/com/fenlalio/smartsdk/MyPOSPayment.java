/*
 * Stand-in for the smart-terminal SDK's com.fenlalio.smartsdk.MyPOSPayment (device SDK, not
 * served): a card payment (amount, tip, currency, the caller's transaction id, operator code,
 * reference, PIN-pad and card-brand flags, receipt options 0 none / 1 printed / 2 e-receipt),
 * built with Builder and sent by MyPOSAPI.openPaymentActivity.
 */
package com.fenlalio.smartsdk;

public class MyPOSPayment {
    final double productAmount;
    final double tipAmount;
    final boolean tippingModeEnabled;
    final Currency currency;
    final String foreignTransactionId;
    final String operatorCode;
    final String referenceNumber;
    final int referenceType;
    final boolean fixedPinpad;
    final boolean mastercardSonicBranding;
    final boolean visaSensoryBranding;
    final int printMerchantReceipt;
    final int printCustomerReceipt;

    MyPOSPayment(Builder builder) {
        this.productAmount = builder.productAmount;
        this.tipAmount = builder.tipAmount;
        this.tippingModeEnabled = builder.tippingModeEnabled;
        this.currency = builder.currency;
        this.foreignTransactionId = builder.foreignTransactionId;
        this.operatorCode = builder.operatorCode;
        this.referenceNumber = builder.referenceNumber;
        this.referenceType = builder.referenceType;
        this.fixedPinpad = builder.fixedPinpad;
        this.mastercardSonicBranding = builder.mastercardSonicBranding;
        this.visaSensoryBranding = builder.visaSensoryBranding;
        this.printMerchantReceipt = builder.printMerchantReceipt;
        this.printCustomerReceipt = builder.printCustomerReceipt;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private double productAmount;
        private double tipAmount;
        private boolean tippingModeEnabled;
        private Currency currency;
        private String foreignTransactionId;
        private String operatorCode;
        private String referenceNumber;
        private int referenceType;
        private boolean fixedPinpad;
        private boolean mastercardSonicBranding;
        private boolean visaSensoryBranding;
        private int printMerchantReceipt = 1;
        private int printCustomerReceipt = 1;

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

        public Builder operatorCode(String operatorCode) {
            this.operatorCode = operatorCode;
            return this;
        }

        public Builder reference(String referenceNumber, int referenceType) {
            this.referenceNumber = referenceNumber;
            this.referenceType = referenceType;
            return this;
        }

        public Builder fixedPinpad(boolean fixedPinpad) {
            this.fixedPinpad = fixedPinpad;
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

        public MyPOSPayment build() {
            return new MyPOSPayment(this);
        }
    }
}
