/*
 * Holds the customer block of a SimplyInvoice for Gson serialization; SimplyRetailMapper fills
 * every field, copying text and lists from the generic customer and converting both addresses into
 * SimplyAddress.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Simply customer model.
 */
public class SimplyCustomer {

    @SerializedName("CustomerName")
    public String CustomerName;

    @SerializedName("CustomerActivity")
    public String CustomerActivity;

    @SerializedName("CustomerAddress")
    public SimplyAddress CustomerAddress;

    @SerializedName("DeliveryAddress")
    public SimplyAddress DeliveryAddress;

    /**
     * SimplyRetailMapper assigns this list by reference from the generic customer, so a change to
     * either list shows in both.
     */
    @SerializedName("CustomerPhones")
    public List<String> CustomerPhones;

    @SerializedName("CustomerEmails")
    public List<String> CustomerEmails;

    @SerializedName("CustomerCurrency")
    public String CustomerCurrency;

    @SerializedName("CustomerVatNumber")
    public String CustomerVatNumber;

    @SerializedName("CustomerTaxAuthority")
    public String CustomerTaxAuthority;

    @SerializedName("CustomerBranch")
    public String CustomerBranch;
}
