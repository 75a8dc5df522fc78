/*
 * A payment request sent to a customer by SMS or e-mail through the external payment app:
 * amount, currency, recipient, reason, expiry days and language. MyPOSIntents copies the fields
 * into the PAYMENT_REQUEST intent.
 */
package com.fenlalio.glasssdk;

public class MyPOSPaymentRequest {
    private double productAmount;
    private Currency currency;
    private String gsm;
    private String eMail;
    private String reason;
    private String recipientName;
    private int expiryDays;
    private Language language;

    public double getProductAmount() {
        return productAmount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getGSM() {
        return gsm;
    }

    public String getEMail() {
        return eMail;
    }

    public String getReason() {
        return reason;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public int getExpiryDays() {
        return expiryDays;
    }

    public Language getLanguage() {
        return language;
    }
}
