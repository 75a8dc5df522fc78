/*
 * Holds the amount, currency and language for a QR payment request. Instances come from a Builder
 * whose build method rejects a missing or non-positive amount and a missing currency. The
 * package-private constructor copies the builder's fields, and the chained setters on a built
 * object can change them later without those checks.
 */
package com.fenlalio.glasssdk;

import com.fenlalio.glasssdk.exceptions.InvalidAmountException;
import com.fenlalio.glasssdk.exceptions.MissingCurrencyException;

public class MyPOSQRPaymentRequest {
    private Double productAmount;
    private Currency currency;
    private Language language;

    MyPOSQRPaymentRequest(final Builder builder) {
        this.productAmount = builder.productAmount;
        this.currency = builder.currency;
        this.language = builder.language;
    }

    public static Builder builder() { return new Builder(); }

    /**
     * Unboxes the stored Double. Build guarantees it is non-null for the instances it creates.
     */
    public double getProductAmount() {
        return productAmount;
    }

    public MyPOSQRPaymentRequest setProductAmount(double productAmount) {
        this.productAmount = productAmount;
        return this;
    }

    public Currency getCurrency() {
        return currency;
    }

    public MyPOSQRPaymentRequest setCurrency(Currency currency) {
        this.currency = currency;
        return this;
    }

    public Language getLanguage() {
        return language;
    }

    public MyPOSQRPaymentRequest setLanguage(Language language) {
        this.language = language;
        return this;
    }

    public static class Builder {
        private Double productAmount;
        private Currency currency;
        private Language language;

        public Builder productAmount(Double productAmount){
            this.productAmount = productAmount;
            return this;
        }

        public Builder currency(Currency currency){
            this.currency = currency;
            return this;
        }

        public Builder language(Language language){
            this.language = language;
            return this;
        }

        public MyPOSQRPaymentRequest build() throws MissingCurrencyException, InvalidAmountException {
            // The negated comparison also rejects NaN, since NaN > 0.0 is false. 0.0 and -5.0 fail
            // too, while 0.01 passes. The amount is checked first, so when both amount and
            // currency are missing the exception is InvalidAmountException.
            if (productAmount == null || !(productAmount > 0.0)) {
                throw new InvalidAmountException("Invalid or missing amount");
            }
            if (currency == null){
                throw new MissingCurrencyException("Missing currency");
            }
            return new MyPOSQRPaymentRequest(this);
        }
    }
}
