/*
 * Address record for one branch of a customer, linked by customerId. The constructor leaves id and
 * remoteId unset, and active starts as true until changed.
 */
package com.lanmerix.easycash.models;

/**
 * Υποκατάστημα Πελάτη — ένα per address.
 */
public class CustomerBranch {

    public long id;
    public String remoteId;
    public long customerId;         // FK σε Customers
    public String branchNumber;     // "0", "1", "2" κλπ.
    public String street;
    public String streetNumber;
    public String city;
    public String postalCode;
    public boolean active = true;

    public CustomerBranch(long customerId, String branchNumber, String street, String streetNumber, String city, String postalCode) {
        this.customerId = customerId;
        this.branchNumber = branchNumber;
        this.street = street;
        this.streetNumber = streetNumber;
        this.city = city;
        this.postalCode = postalCode;
    }
}
