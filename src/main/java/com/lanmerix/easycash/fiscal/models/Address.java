/*
 * Holds one postal address (country, country code, city, street, number and postal code) under
 * capitalized keys matching the public field names.
 */
package com.lanmerix.easycash.fiscal.models;

import com.google.gson.annotations.SerializedName;

public class Address {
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
     * Copies its six arguments in order. Customer passes the same country code value for both the
     * country and the country code.
     */
    public Address(String country, String countryCode, String city, String street, String number, String postal) {
        Country = country;
        CountryCode = countryCode;
        City = city;
        Street = street;
        Number = number;
        Postal = postal;
    }
}
