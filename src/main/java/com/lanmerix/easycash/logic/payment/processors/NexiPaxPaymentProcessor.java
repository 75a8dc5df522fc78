/*
 * Runs card sales, voids and cancels by sending a JSON payment request to the Nexi app's
 * DeepLinkActivity in an intent extra, and parses the JSON response from the result intent into
 * POSTransactionDetails. Both directions use request state held by NexiAppPaymentProcessor
 * (operation, amount, tip, original, reference, tid, auth, signature, author, printMode).
 * readApproval rejects any response whose result, operation or amounts do not match that state.
 * Malformed JSON surfaces as org.json's checked JSONException, which is why both methods declare
 * Exception.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.content.ComponentName;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Nexi "PAX" sales, voids and cancels through the separate Nexi app: a JSON
 * payment request is passed in an intent extra and the JSON payment response
 * is read back from the result intent.
 */
public final class NexiPaxPaymentProcessor extends NexiAppPaymentProcessor {

    public NexiPaxPaymentProcessor() {
        super("nexi_pax", 6481);
    }

    /** Amounts go on the wire as whole cents. */
    static long wireAmount(int cents) { return cents; }

    @Override
    Intent buildIntent() throws Exception {
        JSONObject data = new JSONObject();
        // CANCEL requests carry no transaction amounts, so amount and tip are sent only for the
        // other operations.
        if (!"CANCEL".equals(operation)) {
            data.put("transaction", new JSONObject()
                    .put("amount", wireAmount(amount))
                    .put("tip", wireAmount(tip)));
        }
        if (original != null) {
            // The original transaction is keyed by the uuid the Nexi app returned.
            data.put("originalTransaction", new JSONObject().put("uuid", original.getId()));
        }
        data.put("properties", new JSONObject()
                .put("language", "el")
                .put("printReceiptMode", printMode));
        // The provider block carries the signer number as a plain decimal string, the signed input
        // and the base64 signature.
        JSONObject provider = new JSONObject()
                .put("id", String.valueOf(author))
                .put("input", signature.getInputFormatted())
                .put("signature", com.lanmerix.easycash.eftpos.fintechiq_webecr
                        .FintechIqProtocol.base64Signature(signature.getSignature()));
        // The fiscal total is the amount without tip. For example, amount 1250 and tip 100 give
        // total 1250 while the transaction block sends tip 100 separately.
        JSONObject amounts = new JSONObject()
                .put("net", wireAmount(auth.netAmountCents))
                .put("vat", wireAmount(auth.vatAmountCents))
                .put("total", wireAmount(amount));
        data.put("aade", new JSONObject()
                .put("type", 0)
                .put("preloaded", false)
                .put("uid", signature.getUid())
                .put("tid", tid)
                .put("mark", "")
                .put("amountData", amounts)
                .put("provider", provider));
        JSONObject request = new JSONObject()
                .put("version", 1)
                .put("requestType", 0)
                .put("requestId", reference)
                .put("operation", operation)
                .put("data", data);
        // An explicit component means only the Nexi app can resolve this intent, so the signed
        // request goes nowhere else.
        return new Intent()
                // Explicit component so only the Nexi app receives the request.
                .setComponent(new ComponentName("gr.fintechiq.nexi", "gr.fintechiq.nexi.activities.DeepLinkActivity"))
                .putExtra("POS_PAYMENT_REQUEST_EXTRA_KEY", request.toString());
    }

    @Override
    com.lanmerix.easycash.models.POSTransactionDetails readApproval(@androidx.annotation.NonNull Intent intent) throws Exception {
        String json = intent.getStringExtra("POS_PAYMENT_RESPONSE_EXTRA_KEY");
        // A result intent without the response extra, or with a blank one, is treated as invalid
        // rather than parsed.
        if (empty(json)) throw invalid();
        JSONObject response = new JSONObject(json);
        // getString throws JSONException when result is absent, so an incomplete response never
        // reaches the approval path.
        String result = response.getString("result");
        // Only "000" is an approval. Any other code is shown in the declined message.
        if (!"000".equals(result)) {
            throw new IllegalStateException(activity.getString(
                    com.lanmerix.easycash.R.string.msg_pp_status_declined_dynamic, result));
        }
        // The response must be for the operation that was sent, for example SALE answered with
        // SALE.
        if (!operation.equals(response.getString("operation"))) {
            throw invalid();
        }
        JSONObject data = response.getJSONObject("data");
        JSONObject merchant = data.getJSONObject("merchantData");
        JSONObject txn = data.getJSONObject("transactionData");
        // Echo check: the returned amounts must match the ones sent.
        if (txn.getDouble("amount") != wireAmount(amount) || txn.optDouble("tip", 0.0) != wireAmount(tip)) {
            // The returned amounts are read as doubles and compared with the sent cents widened to
            // double, so 1250 must come back as 1250 or 1250.0. A missing tip counts as 0.0, which
            // passes only when no tip was sent.
            throw invalid();
        }
        com.lanmerix.easycash.models.POSTransactionDetails pos = new com.lanmerix.easycash.models.POSTransactionDetails();
        // uuid is required because later requests send it back as originalTransaction.uuid.
        pos.setId(data.getString("uuid"));
        pos.setTransactionId(data.getJSONObject("aade").getString("transactionId"));
        pos.setTid(merchant.getString("tid"));
        pos.setMid(merchant.optString("mid"));
        pos.setAmount(amount);
        pos.setTipAmount(tip);
        // The opt* reads leave optional fields as "" or 0 when the app omits them. The required
        // ones above (uuid, aade.transactionId, tid) throw instead.
        pos.setRrn(txn.optString("referenceNo"));
        pos.setAuthCode(txn.optString("authorizationCode"));
        pos.setBatchNumber(txn.optInt("batchNo"));
        pos.setStan(txn.optInt("sequenceNo"));
        // cardData is optional, so the card fields stay unset when it is absent.
        JSONObject card = data.optJSONObject("cardData");
        if (card != null) {
            pos.setCardPAN(card.optString("maskedPan"));
            pos.setCardType(card.optString("type"));
        }
        return pos;
    }

}
