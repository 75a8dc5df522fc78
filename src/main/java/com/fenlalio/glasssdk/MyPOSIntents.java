/*
 * Builds the Intents that start card operations in an external payment app: payment, refund, void,
 * and payment requests by message or QR. Each method copies fields from its request object into
 * named extras under a fixed action string, and the caller launches the result. Payment, void and
 * refund carry request_code 101, 102 and 103, while the two payment-request intents carry none.
 */
package com.fenlalio.glasssdk;

import android.content.Intent;

public class MyPOSIntents {
    public static Intent getPaymentIntent(MyPOSPayment payment, boolean skipConfirmationScreen) {
        final Intent myposIntent = new Intent("com.fenlalio.transaction.START_TRANSACTION");
        myposIntent.putExtra("request_code", 101);
        // Amount and tip go in as the payment object gives them. getCurrency must return non-null,
        // because toString is called on it.
        myposIntent.putExtra("amount", payment.getProductAmount());
        myposIntent.putExtra("tip_amount", payment.getTipAmount());
        myposIntent.putExtra("skip_confirmation_screen", skipConfirmationScreen);
        myposIntent.putExtra("tips_enabled", payment.isTippingModeEnabled());
        myposIntent.putExtra("currency", payment.getCurrency().toString());
        myposIntent.putExtra("foreign_transaction_id", payment.getForeignTransactionId());
        myposIntent.putExtra("operator_code", payment.getOperatorCode());
        myposIntent.putExtra("reference_number", payment.getReferenceNumber());
        myposIntent.putExtra("reference_number_type", payment.getReferenceType());
        myposIntent.putExtra("enable_mastercard_sonic",payment.mastercardSonicBranding());
        myposIntent.putExtra("enable_visa_sensory",payment.visaSensoryBranding());
        myposIntent.putExtra("print_customer_receipt", payment.getPrintCustomerReceipt());
        myposIntent.putExtra("print_merchant_receipt", payment.getPrintMerchantReceipt());
        myposIntent.putExtra("receipt_receiver", payment.getEReceiptReceiver());

        return myposIntent;
    }

    /**
     * Refunds use the same START_TRANSACTION action as payments. They differ only by request_code
     * 103 and a smaller set of extras, with no tip or reference fields.
     */
    public static Intent getRefundIntent(MyPOSRefund refund, boolean skipConfirmationScreen) {
        final Intent myposIntent = new Intent("com.fenlalio.transaction.START_TRANSACTION");
        myposIntent.putExtra("request_code", 103);
        myposIntent.putExtra("amount", refund.getRefundAmount());
        myposIntent.putExtra("skip_confirmation_screen", skipConfirmationScreen);
        myposIntent.putExtra("currency", refund.getCurrency().toString());
        myposIntent.putExtra("foreign_transaction_id", refund.getForeignTransactionId());
        myposIntent.putExtra("print_customer_receipt", refund.getPrintCustomerReceipt());
        myposIntent.putExtra("print_merchant_receipt", refund.getPrintMerchantReceipt());
        myposIntent.putExtra("receipt_receiver", refund.getEReceiptReceiver());

        return myposIntent;
    }

    public static Intent getVoidIntent(MyPOSVoid voidTr, boolean skipConfirmationScreen){
        Intent myposIntent;
        // Voiding the last transaction uses the VOID action with no identifying extras. Any other
        // void uses VOID_EX and must supply STAN, authorization code and date-time to select the
        // transaction. Both paths then share request_code 102 and the flags below.
        if (voidTr.getVoidLastTransactionFlag()) {
            myposIntent = new Intent("com.fenlalio.transaction.VOID");
        } else {
            myposIntent = new Intent("com.fenlalio.transaction.VOID_EX");
            myposIntent.putExtra("STAN", voidTr.getSTAN());
            myposIntent.putExtra("authorization_code", voidTr.getAuthCode());
            myposIntent.putExtra("date_time", voidTr.getDateTime());
        }
        myposIntent.putExtra("request_code", 102);
        myposIntent.putExtra("skip_confirmation_screen", skipConfirmationScreen);
        myposIntent.putExtra("print_customer_receipt", voidTr.getPrintCustomerReceipt());
        myposIntent.putExtra("print_merchant_receipt", voidTr.getPrintMerchantReceipt());
        return myposIntent;
    }

    /**
     * Payment requests use their own action and carry no request_code or receipt flags. Recipient
     * contact, reason, name and expiry days pass through unchecked, and getLanguage must return
     * non-null because getLang is called on it.
     */
    public static Intent getPaymentRequestIntent(MyPOSPaymentRequest paymentRequest){
        final Intent myposIntent = new Intent("com.fenlalio.transaction.PAYMENT_REQUEST");
        myposIntent.putExtra("amount", paymentRequest.getProductAmount());
        myposIntent.putExtra("currency", paymentRequest.getCurrency().toString());
        myposIntent.putExtra("recipient_gsm", paymentRequest.getGSM());
        myposIntent.putExtra("recipient_email", paymentRequest.getEMail());
        myposIntent.putExtra("reason", paymentRequest.getReason());
        myposIntent.putExtra("recipient_name", paymentRequest.getRecipientName());
        myposIntent.putExtra("expiry_days", paymentRequest.getExpiryDays());
        myposIntent.putExtra("language", paymentRequest.getLanguage().getLang());
        return myposIntent;
    }

    /**
     * The QR variant sends only amount, currency and language. The builder enforces amount and
     * currency but not language, so language must be set before this call because getLang is
     * called on it.
     */
    public static Intent getQRPaymentRequestIntent(MyPOSQRPaymentRequest paymentRequest){
        final Intent myposIntent = new Intent("com.fenlalio.transaction.PAYMENT_REQUEST_QR");
        myposIntent.putExtra("amount", paymentRequest.getProductAmount());
        myposIntent.putExtra("currency", paymentRequest.getCurrency().toString());
        myposIntent.putExtra("language", paymentRequest.getLanguage().getLang());
        return myposIntent;
    }
}
