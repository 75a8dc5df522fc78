/*
 * Fills the VIVA Cloud fiscalisation fields of a transaction request and copies the fiscalisation
 * result from a status response. Callers first get a JSON string from buildFiscalisationData, then
 * pass it to populateFiscalisationRequest, which parses it and adds the isvDetails block from
 * buildIsvDetails. parseFiscalisationResponse runs on the status response and writes to
 * PaymentProcessingDetails only when an invoice mark came back.
 */
package com.lanmerix.easycash.logic.payment.processors;

import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudTransactionRequest;
import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudTransactionStatusResponse;
import com.lanmerix.easycash.fiscal.viva_fiscalisation.FiscalisationDataBuilder;
import com.lanmerix.easycash.logic.payment.PaymentProcessingDetails;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Builds the VIVA Cloud fiscalisation fields of a transaction request and
 * parses the fiscalisation fields of the transaction status response.
 */
public class VivaFiscalisationHelper {

    /**
     * Build the fiscalisation data string from Easy Cash order data.
     * Delegates to {@link FiscalisationDataBuilder}.
     *
     * @param companyVatNumber Company VAT number
     * @param series           Invoice series
     * @param nextNumber       Next invoice number
     * @param orderCode        Receipt reference
     * @param timestampMs      Transaction timestamp in epoch millis
     * @param totalCents       Total amount in cents
     * @param vatCents         VAT amount in cents
     * @param netCents         Net amount in cents
     * @param isRetailInvoice  Whether the document is a retail invoice
     * @param chargeItems      Charge items of the order
     * @return JSON string suitable for parsing into JsonObject
     */
    public static String buildFiscalisationData(String companyVatNumber, String series, int nextNumber, String orderCode, long timestampMs, int totalCents, int vatCents, int netCents, boolean isRetailInvoice, List<FiscalisationDataBuilder.ChargeItem> chargeItems) {
        // Arguments are forwarded in order, except that a fixed false is inserted before
        // isRetailInvoice, so callers of this method cannot set that flag.
        return FiscalisationDataBuilder.build(companyVatNumber, series, nextNumber, orderCode, timestampMs, totalCents, vatCents, netCents, false, isRetailInvoice, chargeItems);
    }

    /**
     * Build the isvDetails object for the VIVA Cloud transaction request.
     *
     * @param merchantSourceCode  VIVA merchant source code; "2101" when null
     * @param terminalMerchantId  Merchant ID; empty when null
     * @param amountInCents       Transaction amount in cents
     * @return JsonObject for the isvDetails field
     */
    public static JsonObject buildIsvDetails(String merchantSourceCode, String terminalMerchantId, int amountInCents) {
        JsonObject isvDetails = new JsonObject();
        // Default source code when none is given
        String sourceCode = (merchantSourceCode != null) ? merchantSourceCode : "2101";
        // The same source code goes under both keys. A null input sends "2101" in both.
        isvDetails.addProperty("sourceCode", sourceCode);
        isvDetails.addProperty("merchantSourceCode", sourceCode);
        // A null merchant id becomes an empty string under both merchant keys rather than being
        // left out.
        isvDetails.addProperty("terminalMerchantId", terminalMerchantId != null ? terminalMerchantId : "");
        isvDetails.addProperty("merchantId", terminalMerchantId != null ? terminalMerchantId : "");
        // The amount is written as-is in cents, for example 1250 for 12.50.
        isvDetails.addProperty("amount", amountInCents);
        return isvDetails;
    }

    /**
     * Populate the fiscalisation data fields on a VivaCloudTransactionRequest.
     *
     * @param request                The transaction request to populate
     * @param fiscalisationDataJson  The JSON string from {@link #buildFiscalisationData}
     * @param merchantSourceCode     VIVA merchant source code
     * @param terminalMerchantId     Merchant ID
     * @param amountInCents          Transaction amount in cents
     */
    public static void populateFiscalisationRequest(VivaCloudTransactionRequest request, String fiscalisationDataJson, String merchantSourceCode, String terminalMerchantId, int amountInCents) {
        // The string is parsed before anything is set. Malformed JSON, or JSON that is not an
        // object, throws from Gson here, and the request then gets neither field.
        request.setFiscalisationData(JsonParser.parseString(fiscalisationDataJson).getAsJsonObject());
        // isvDetails is rebuilt from the raw inputs, with the defaults applied by buildIsvDetails.
        request.setIsvDetails(buildIsvDetails(merchantSourceCode, terminalMerchantId, amountInCents));
    }

    /**
     * Parse fiscalisation fields from the VIVA Cloud transaction status response
     * and set them on the PaymentProcessingDetails.
     */
    public static void parseFiscalisationResponse(VivaCloudTransactionStatusResponse responseModel, PaymentProcessingDetails details) {
        // With a null or empty mark, the details are left untouched: fiscalisationCompleted is not
        // set to false and no uid or QR URL is copied.
        String fiscalisationInvoiceMark = responseModel.getFiscalisationInvoiceMark();
        // Only mark fiscalisation as completed if VIVA actually returned a mark
        if (fiscalisationInvoiceMark != null && !fiscalisationInvoiceMark.isEmpty()) {
            details.setFiscalisationCompleted(true);
            details.setFiscalisationInvoiceMark(fiscalisationInvoiceMark);
            // The uid and QR URL are copied even when null. Only the mark decides whether
            // fiscalisation counts as completed.
            details.setFiscalisationInvoiceUid(responseModel.getFiscalisationInvoiceUid());
            details.setFiscalisationQrUrl(responseModel.getFiscalisationQrUrl());
        }
    }
}
