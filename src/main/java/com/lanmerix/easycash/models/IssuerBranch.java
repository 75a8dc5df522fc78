/*
 * Mutable record for one branch of the issuing business, with a branch number, name, address parts
 * and an optional phone. toString shows the name together with the branch number.
 */
package com.lanmerix.easycash.models;

/**
 * Ένα υποκατάστημα εκδότη (εκμετάλλευση).
 */
public class IssuerBranch {

    public long id;

    public String branchNumber;

    public String name;
    public String street;
    public String streetNumber;
    public String city;
    public String postalCode;
    public String phone; // Προαιρετικό

    public IssuerBranch() {}

    public IssuerBranch(long id, String branchNumber, String name,
                        String street, String streetNumber, String city,
                        String postalCode, String phone) {
        this.id = id;
        this.branchNumber = branchNumber;
        this.name = name;
        this.street = street;
        this.streetNumber = streetNumber;
        this.city = city;
        this.postalCode = postalCode;
        this.phone = phone;
    }

    @Override
    public String toString() {
        // Renders, for example, as "Main (0)"; a null field appears as the text null through
        // string concatenation.
        return name + " (" + branchNumber + ")";
    }
}
