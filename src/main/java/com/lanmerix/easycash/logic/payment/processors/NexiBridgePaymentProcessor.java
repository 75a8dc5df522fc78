package com.lanmerix.easycash.logic.payment.processors;

import android.content.Intent;

import java.util.Locale;

/**
 * Nexi "Bridge" sales and voids through the separate Bridge app, which is
 * started with a finconnect:// deep link. Refunds are not supported:
 * {@link #processRefund} reports the feature as unavailable.
 */
public final class NexiBridgePaymentProcessor extends NexiAppPaymentProcessor {

    /**
     * Content-provider authority of the Bridge app. buildIntent resolves it to check that Bridge
     * is installed and to find its package, and discoverTerminal queries it for the terminal id.
     */
    private static final String AUTHORITY = "gr.finconnect.bridgepos.deeplink";

    public NexiBridgePaymentProcessor() {
        super("nexi_bridge", 6480);
    }

    /** A sale can be voided only while NORMAL, not paid with method "8", and on the day it was made. */
    public static boolean allowsVoid(@androidx.annotation.NonNull com.lanmerix.easycash.models.Sale sale) {
        // The sale date is taken from the timestamp in the device's default zone. For example, a
        // sale at 23:50 yesterday fails after midnight even though it is only minutes old.
        return "NORMAL".equals(sale.status)
                && !"8".equals(sale.paymentMethodCode)
                && java.time.LocalDate.now().equals(java.time.Instant.ofEpochMilli(sale.timestamp)
                        .atZone(java.time.ZoneId.systemDefault()).toLocalDate());
    }

    @Override
    public void processVoid(@androidx.annotation.NonNull android.app.Activity activity,
            @androidx.annotation.NonNull com.lanmerix.easycash.models.Sale sale,
            @androidx.annotation.NonNull com.lanmerix.easycash.logic.payment.PaymentResultListener listener) {
        // Sales outside the void rules never reach the Bridge app. The listener gets the
        // void-limit message instead.
        if (allowsVoid(sale)) {
            super.processVoid(activity, sale, listener);
        } else {
            // The failure is posted to the UI thread, so listeners get the same thread as the
            // asynchronous paths.
            activity.runOnUiThread(() -> listener.onPaymentFailure(
                    activity.getString(com.lanmerix.easycash.R.string.nexi_bridge_void_limit)));
        }
    }

    @Override
    public void processRefund(@androidx.annotation.NonNull android.app.Activity activity,
            @androidx.annotation.NonNull com.lanmerix.easycash.models.Sale originalSale,
            @androidx.annotation.NonNull com.lanmerix.easycash.logic.payment.PaymentResultListener listener) {
        // No refund operation on this channel.
        activity.runOnUiThread(() -> listener.onPaymentFailure(
                activity.getString(com.lanmerix.easycash.R.string.msg_feature_unavailable)));
    }

    /**
     * Reads the active terminal id from the Bridge content provider and reports
     * it as a successful result carrying that terminal id.
     */
    @Override
    public void discoverTerminal(@androidx.annotation.NonNull android.app.Activity activity,
            @androidx.annotation.NonNull com.lanmerix.easycash.logic.payment.PaymentResultListener listener) {
        com.lanmerix.easycash.utils.AppExecutorService.getDbExecutor().execute(() -> {
            // The query runs on the DB executor, off the main thread. try-with-resources closes
            // the cursor and also tolerates a null cursor, which is then rejected on the next
            // line.
            try (android.database.Cursor cursor = activity.getContentResolver().query(
                         android.net.Uri.parse("content://" + AUTHORITY + "/terminal"),
                         null, null, null, null)) {
                // A missing provider, an empty result or a blank terminal id all become an
                // IllegalStateException. getColumnIndexOrThrow adds an IllegalArgumentException
                // when the terminalId column is absent.
                if (cursor == null || !cursor.moveToFirst()) throw new IllegalStateException();
                String tid = cursor.getString(cursor.getColumnIndexOrThrow("terminalId"));
                if (empty(tid)) throw new IllegalStateException();
                com.lanmerix.easycash.models.POSTransactionDetails pos =
                        new com.lanmerix.easycash.models.POSTransactionDetails();
                pos.setTid(tid);
                com.lanmerix.easycash.logic.payment.PaymentProcessingDetails details =
                        new com.lanmerix.easycash.logic.payment.PaymentProcessingDetails(null, tid, null, 0);
                details.setPosTransactionDetails(pos);
                activity.runOnUiThread(() -> listener.onPaymentSuccess(details));
            } catch (RuntimeException e) {   // no Bridge provider or no terminal id
                // Every RuntimeException from the query or parsing ends here, so callers see a
                // single "no terminal" failure whatever the cause.
                activity.runOnUiThread(() -> listener.onPaymentFailure(
                        activity.getString(com.lanmerix.easycash.R.string.fintechiq_no_terminal)));
            }
        });
    }

    /** Bridge's onlineID for a void: the reference number, else the transaction id. */
    static String originalReference(@androidx.annotation.NonNull com.lanmerix.easycash.models.POSTransactionDetails pos) {
        // A blank reference number falls back to the id, which readApproval sets from trxUUID.
        return empty(pos.getReferenceNumber()) ? pos.getId() : pos.getReferenceNumber();
    }

    /** Bridge fiscal id is the trxUUID, stored whole. */
    static String fiscalId(@androidx.annotation.Nullable String trxUuid) { return trxUuid; }

    @Override
    Intent buildIntent() {
        // The provider lookup runs before anything else, so a device without Bridge fails before
        // any amounts or signature fields are read.
        android.content.pm.PackageManager pm = activity.getPackageManager();
        android.content.pm.ProviderInfo provider = pm.resolveContentProvider(AUTHORITY, 0);
        if (provider == null) throw invalid();       // Bridge not installed

        // A request is a void exactly when an original transaction is set. Sales leave original
        // null.
        boolean isVoid = original != null;
        // addExact throws ArithmeticException if amount plus tip overflows int, rather than
        // sending a wrapped negative total.
        int totalAmount = Math.addExact(amount, tip);

        // Sales and voids send the tip differently. With amount 1000 and tip 200, a sale sends
        // amount=1000, tipAmount=200, totalAmount=1200. A void sends amount=1200, tipAmount=0,
        // totalAmount=1200.
        android.net.Uri.Builder builder = new android.net.Uri.Builder()
                .scheme("finconnect").authority("payment")
                .appendQueryParameter("callerPackage", activity.getPackageName())
                .appendQueryParameter("paymentType", isVoid ? "VOID" : "PAYMENT")
                .appendQueryParameter("callerTrxId", reference)
                .appendQueryParameter("terminalID", tid)
                .appendQueryParameter("amount", String.valueOf(isVoid ? totalAmount : amount));
        // providerId is zero-padded to three digits with Locale.US, so author 7 becomes "007"
        // whatever the device locale. isRefundable is true only for sales.
        builder.appendQueryParameter("tipAmount", String.valueOf(isVoid ? 0 : tip))
                .appendQueryParameter("currency", "EUR")
                .appendQueryParameter("totalAmount", String.valueOf(totalAmount))
                .appendQueryParameter("netAmount", String.valueOf(auth.netAmountCents))
                .appendQueryParameter("vatAmount", String.valueOf(auth.vatAmountCents))
                .appendQueryParameter("confirmOperation", "true")
                .appendQueryParameter("showResult", "true")
                .appendQueryParameter("receiptType", "BOTH")
                .appendQueryParameter("isRefundable", String.valueOf(!isVoid))
                .appendQueryParameter("uid", signature.getUid())
                .appendQueryParameter("timeStamp",
                        com.lanmerix.easycash.eftpos.fintechiq_webecr.FintechIqProtocol.signatureTimestamp(
                                signature.getInputFormatted(), signature.getHash(), auth.timestamp))
                .appendQueryParameter("providerId",
                        String.format(Locale.US, "%03d", author))
                .appendQueryParameter("signature",
                        com.lanmerix.easycash.eftpos.fintechiq_webecr.FintechIqProtocol.base64Signature(signature.getSignature()))
                .appendQueryParameter("inputFormatted", signature.getInputFormatted());
        // Only voids name the transaction being reversed, through onlineID.
        if (isVoid) builder.appendQueryParameter("onlineID", originalReference(original));

        // Setting the package limits the ACTION_VIEW intent to the app that owns the provider
        // resolved above, so no other finconnect handler can receive the signed request.
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build())
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(provider.packageName);     // only the app owning the provider
        return intent;
    }

    @Override
    com.lanmerix.easycash.models.POSTransactionDetails readApproval(@androidx.annotation.NonNull Intent data) {
        // A missing resultCode reads as -1, which falls through to invalid() like any unknown
        // code.
        int resultCode = data.getIntExtra("resultCode", -1);
        if (resultCode != 0) {
            // 1 and 3 are declines; any other non-zero code is an invalid response.
            if (resultCode == 1 || resultCode == 3) {
                // The declined message carries the numeric code, for example "1".
                throw new IllegalStateException(activity.getString(
                        com.lanmerix.easycash.R.string.msg_pp_status_declined_dynamic, String.valueOf(resultCode)));
            }
            throw invalid();
        }
        // The echoed request fields must match what was sent.
        if (!reference.equals(data.getStringExtra("callerTrxId"))
                || !(original == null ? "PAYMENT" : "VOID").equals(data.getStringExtra("paymentType"))) {
            // A result for another request or the wrong operation type is rejected before any
            // amounts are read.
            throw invalid();
        }
        // A void carries the full amount including tip; a sale carries the amount without tip.
        long expectedTotal = original == null ? amount : (long) amount + tip;
        // This mirrors buildIntent. With amount 1000 and tip 200, a sale must echo amount 1000 and
        // tipAmount 200, and a void must echo 1200 and 0. A missing tipAmount reads as 0, which
        // passes only for voids or untipped sales.
        if (data.getLongExtra("amount", -1) != expectedTotal
                || !"EUR".equals(data.getStringExtra("currency"))
                || data.getLongExtra("tipAmount", 0) != (original == null ? tip : 0)) {
            throw invalid();
        }
        String trxUuid = data.getStringExtra("trxUUID");
        com.lanmerix.easycash.models.POSTransactionDetails pos =
                new com.lanmerix.easycash.models.POSTransactionDetails();
        // trxUUID becomes both the id and the fiscal transaction id. For voids, originalReference
        // falls back to this id.
        pos.setId(trxUuid);
        pos.setTransactionId(fiscalId(trxUuid)); // no truncation — see fiscalId()
        // onlineID becomes the reference number, which a later void sends back as its onlineID.
        pos.setReferenceNumber(data.getStringExtra("onlineID"));
        // Fall back to terminalIdPOS when terminalId is missing.
        String intentTid = data.getStringExtra("terminalId");
        pos.setTid(empty(intentTid) ? data.getStringExtra("terminalIdPOS") : intentTid);
        pos.setMid(data.getStringExtra("merchantID"));
        pos.setRrn(data.getStringExtra("rrn"));
        pos.setAuthCode(data.getStringExtra("authorizationCode"));
        pos.setCardPAN(data.getStringExtra("maskedPan"));
        pos.setCardType(data.getStringExtra("specificCardType"));
        // Amount and tip are recorded from the request, not from the intent, once the echo checks
        // above have passed.
        pos.setAmount(amount);
        pos.setTipAmount(tip);
        return pos;
    }
}
