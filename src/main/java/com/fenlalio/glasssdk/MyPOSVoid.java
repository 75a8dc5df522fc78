/*
 * A void for the external payment app: either the last transaction, or the one named by its
 * STAN, authorization code and terminal date-time (yyMMddHHmmss), with receipt options (0 none,
 * 1 printed, 2 e-receipt; default 1). Built with Builder; MyPOSIntents picks the VOID or VOID_EX
 * intent from the flag.
 */
package com.fenlalio.glasssdk;

/**
 * Every field is final and copied from a Builder through the package-private constructor. The same
 * object holds either the last-transaction flag or the STAN, authorization code and date-time that
 * identify a particular transaction.
 */
public class MyPOSVoid {
    /**
     * An int that stays 0 when STAN() is never called, for example for a void of the last
     * transaction.
     */
    private final int stan;
    private final String authCode;
    private final String dateTime;
    /**
     * When true, MyPOSIntents picks the last-transaction intent. When false, it picks the one that
     * uses stan, authCode and dateTime.
     */
    private final boolean voidLastTransactionFlag;
    private final int printMerchantReceipt;
    private final int printCustomerReceipt;

    /**
     * Copies each Builder field as it stands at build() time.
     */
    MyPOSVoid(Builder builder) {
        this.stan = builder.stan;
        this.authCode = builder.authCode;
        this.dateTime = builder.dateTime;
        this.voidLastTransactionFlag = builder.voidLastTransactionFlag;
        this.printMerchantReceipt = builder.printMerchantReceipt;
        this.printCustomerReceipt = builder.printCustomerReceipt;
    }

    /**
     * Returns a new Builder each time, with stan 0, null strings, the flag false and both receipt
     * options at 1.
     */
    public static Builder builder() {
        return new Builder();
    }

    public int getSTAN() {
        return stan;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getDateTime() {
        return dateTime;
    }

    public boolean getVoidLastTransactionFlag() {
        return voidLastTransactionFlag;
    }

    public int getPrintMerchantReceipt() {
        return printMerchantReceipt;
    }

    public int getPrintCustomerReceipt() {
        return printCustomerReceipt;
    }

    /**
     * The setters return this and check nothing. For example, a dateTime that is not in the
     * yyMMddHHmmss form is stored unchanged.
     */
    public static class Builder {
        private int stan;
        private String authCode;
        private String dateTime;
        private boolean voidLastTransactionFlag;
        private int printMerchantReceipt = 1;
        private int printCustomerReceipt = 1;

        public Builder STAN(int stan) {
            this.stan = stan;
            return this;
        }

        public Builder authCode(String authCode) {
            this.authCode = authCode;
            return this;
        }

        public Builder dateTime(String dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public Builder voidLastTransactionFlag(boolean voidLastTransactionFlag) {
            this.voidLastTransactionFlag = voidLastTransactionFlag;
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
         * Builds with whatever has been set. A Builder given neither the flag nor the transaction
         * fields yields stan 0 with null authCode and dateTime.
         */
        public MyPOSVoid build() {
            return new MyPOSVoid(this);
        }
    }
}
