/*
 * Plain holder for company lookup results; isValid starts false and name and address start as
 * "---".
 */
package com.lanmerix.easycash.models;

public class ViesCompanyDetails {
    public boolean isValid = false;
    public String name = "---";
    public String address = "---";
    public String vatNumber;
    public String countryCode;
}
