/*
 * Stand-in for the smart-terminal SDK's com.fenlalio.smartsdk.MyPOSRefund (device SDK, not
 * served): a card refund (amount, currency, the caller's transaction id, receipt options), built
 * with Builder and sent by MyPOSAPI.openRefundActivity.
 */
package com.fenlalio.smartsdk;

public class MyPOSRefund {
    final double refundAmount;
    final Currency currency;
    final String foreignTransactionId;
    final int printMerchantReceipt;
    final int printCustomerReceipt;

    MyPOSRefund(Builder builder) {
        this.refundAmount = builder.refundAmount;
        this.currency = builder.currency;
        this.foreignTransactionId = builder.foreignTransactionId;
        this.printMerchantReceipt = builder.printMerchantReceipt;
        this.printCustomerReceipt = builder.printCustomerReceipt;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private double refundAmount;
        private Currency currency;
        private String foreignTransactionId;
        private int printMerchantReceipt = 1;
        private int printCustomerReceipt = 1;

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

        public MyPOSRefund build() {
            return new MyPOSRefund(this);
        }
    }
}
