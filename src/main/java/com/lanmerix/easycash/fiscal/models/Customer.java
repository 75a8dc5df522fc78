/*
 * Builds the customer block of an invoice from the app's own Customer record and an optional
 * CustomerBranch. The constructor copies the identity fields and builds the main address. It then
 * picks the branch number and delivery address, and finally fills phones, emails and currency.
 */
package com.lanmerix.easycash.fiscal.models;

import com.lanmerix.easycash.models.CustomerBranch;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Customer {
    @SerializedName("CustomerName")
    public String CustomerName;
    @SerializedName("CustomerActivity")
    public String CustomerActivity;
    @SerializedName("CustomerVatNumber")
    public String CustomerVatNumber;
    @SerializedName("CustomerTaxAuthority")
    public String CustomerTaxAuthority;
    @SerializedName("CustomerAddress")
    public Address CustomerAddress;
    @SerializedName("CustomerBranch")
    public String CustomerBranch;
    @SerializedName("DeliveryAddress")
    public Address DeliveryAddress;
    @SerializedName("CustomerPhones")
    public ArrayList<String> CustomerPhones;
    @SerializedName("CustomerEmails")
    public ArrayList<String> CustomerEmails;
    @SerializedName("CustomerCurrency")
    public String CustomerCurrency;

    public Customer() {
    }

    /**
     * customer must be non-null, since its fields are read without a check. customerBranch may be
     * null.
     */
    public Customer(com.lanmerix.easycash.models.Customer customer, CustomerBranch customerBranch) {
        CustomerName = customer.name;
        CustomerActivity = customer.profession;
        CustomerVatNumber = customer.afm;
        CustomerTaxAuthority = customer.taxAuthority;
        // Both the country and the country code of the address receive customer.getCountryCode().
        CustomerAddress = new Address(customer.getCountryCode(), customer.getCountryCode(),
                customer.city, customer.street, customer.streetNumber, customer.postalCode);


        if (customerBranch != null) {
            CustomerBranch = customerBranch.branchNumber;
            DeliveryAddress = new Address(customer.getCountryCode(), customer.getCountryCode(),
                    customerBranch.city, customerBranch.street, customerBranch.streetNumber, customerBranch.postalCode);
        } else {
            // Without a branch, the number becomes the string "0". DeliveryAddress then points to
            // the same Address object as CustomerAddress, so changing one changes the other.
            CustomerBranch = "0";
            DeliveryAddress = CustomerAddress;
        }

        // CustomerPhones
        CustomerPhones = new ArrayList<>();
        // A phone is added only when it is non-null and non-empty, so the list is never null but
        // may be empty. Emails follow the same rule.
        if (customer.phone != null) {
            if (!customer.phone.isEmpty())
                CustomerPhones.add(customer.phone);
        }

        CustomerEmails = new ArrayList<>();
        if (customer.email != null) {
            if (!customer.email.isEmpty())
                CustomerEmails.add(customer.email);
        }

        // Currency is always the fixed string "EURO", whatever the customer record holds.
        CustomerCurrency = "EURO";


    }
}
