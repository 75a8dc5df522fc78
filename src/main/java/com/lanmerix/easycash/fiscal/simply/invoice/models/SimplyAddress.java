/*
 * Holds one address for Gson serialization, with each JSON key matching its field name; mappers
 * such as SimplyRetailMapper build it with the six-argument constructor.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.models;

import com.google.gson.annotations.SerializedName;

/**
 * Simply address model.
 */
public class SimplyAddress {

    @SerializedName("Country")
    public String Country;

    @SerializedName("CountryCode")
    public String CountryCode;

    @SerializedName("City")
    public String City;

    @SerializedName("Street")
    public String Street;

    @SerializedName("Number")
    public String Number;

    @SerializedName("Postal")
    public String Postal;

    /**
     * As the only constructor, it requires all six values in this order, and any of them may be
     * null.
     */
    public SimplyAddress(String Country, String CountryCode, String City, String Street, String Number, String Postal) {
        this.Country = Country;
        this.CountryCode = CountryCode;
        this.City = City;
        this.Street = Street;
        this.Number = Number;
        this.Postal = Postal;
    }
}
