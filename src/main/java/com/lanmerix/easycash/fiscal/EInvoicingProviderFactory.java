/*
 * Maps a provider name, case-insensitively, to a new EInvoicingProvider instance, building a fresh
 * object on every call.
 */
package com.lanmerix.easycash.fiscal;

import com.lanmerix.easycash.fiscal.fiscalsign.FiscalSignProvider;
import com.lanmerix.easycash.fiscal.parochos.ParochosProvider;
import com.lanmerix.easycash.fiscal.simply.SimplyProvider;
import com.lanmerix.easycash.fiscal.viva_fiscalisation.VivaFiscalisationProvider;

public class EInvoicingProviderFactory {
    public static EInvoicingProvider getProvider(String providerName) {
        if (providerName == null) return null;

        String upperCaseProviderName = providerName.toUpperCase();

        // Alias folding: "simplyPos" becomes SIMPLYPOS and then SIMPLY, so it gets the same
        // provider as "Simply".
        if ("SIMPLYPOS".equals(upperCaseProviderName)) {
            upperCaseProviderName = "SIMPLY";
        }

        switch (upperCaseProviderName) {
            case "SIMPLY":
                return new SimplyProvider();
            case "FISCALSIGN":
                return new FiscalSignProvider();
            case "PAROCHOS":
                return new ParochosProvider();
            case "VIVA":
                return new VivaFiscalisationProvider();
            // Unknown names, like null, give null, so callers must check the result before using
            // it.
            default:
                return null;
        }
    }
}
