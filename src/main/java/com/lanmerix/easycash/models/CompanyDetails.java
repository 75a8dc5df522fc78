/*
 * Plain holder of the issuing company's tax id, names, address parts, profession and tax office.
 * The single constructor assigns all nine fields as given, with no null checks or trimming, and
 * the public fields remain mutable afterwards.
 */
package com.lanmerix.easycash.models;

public class CompanyDetails {

    public String afm;
    public String name; // Επωνυμία
    public String commercialTitle; // Distinguishing Title (e.g., "EasyCash - Souvlaki")
    public String street; // Οδός
    public String streetNumber; // Αριθμός (e.g., "123")
    public String city; // Πόλη / Περιοχή
    public String postalCode; // ΤΚ
    public String profession; // Επάγγελμα / Δραστηριότητα
    public String taxAuthority; // Εφορία

    public CompanyDetails(String afm, String name, String commercialTitle, String street, String streetNumber, String city, String postalCode, String profession, String taxAuthority) {
        this.afm = afm;
        this.name = name;
        this.commercialTitle = commercialTitle;
        this.street = street;
        this.streetNumber = streetNumber;
        this.city = city;
        this.postalCode = postalCode;
        this.profession = profession;
        this.taxAuthority = taxAuthority;
    }
}
