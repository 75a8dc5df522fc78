/*
 * Contract that each fiscal e-invoicing backend implements, picked by name through
 * EInvoicingProviderFactory. The default methods let a provider ignore an external system id and
 * report no external-id lookup or connection check by returning null.
 */
package com.lanmerix.easycash.fiscal;

import android.content.Context;

import com.lanmerix.easycash.fiscal.models.Invoice;
import com.google.gson.JsonObject;

import java.io.IOException;

public interface EInvoicingProvider {

    /**
     * Unless overridden, externalSystemId is dropped and the call goes to the three-argument form.
     */
    default JsonObject sendInvoice(Object invoicePayload, ProviderCredentials credentials, Context context, String externalSystemId) {
        return sendInvoice(invoicePayload, credentials, context);
    }

    JsonObject sendInvoice(Object invoicePayload, ProviderCredentials credentials, Context context);

    default JsonObject fetchInvoiceByExternalId(String externalId, ProviderCredentials credentials, Context context) throws IOException {
        return null;
    }

    String buildOfflinePayload(Invoice invoice);

    String fetchAadeMark(String aadeTransactionId, ProviderCredentials credentials, Context context);

    String getProviderName();

    int getTransactionFailureStatus(JsonObject providerResponse);

    default JsonObject checkConnection(ProviderCredentials credentials, Context context) {
        return null;
    }

    boolean isProviderReachable(ProviderCredentials credentials, Context context);
}
