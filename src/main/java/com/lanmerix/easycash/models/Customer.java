/*
 * A customer of the shop, stored in the customers table: tax number (afm), name and trade name,
 * address, profession, tax office, contact details, country and the outstanding balance of its
 * on-account sales. Its branches live in customer_branches. remoteId and updatedAt tie the row to
 * its backend copy; active false keeps a customer that the backend dropped but unsynced sales
 * still name.
 */
package com.lanmerix.easycash.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "customers")
public class Customer {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public String afm;

    @ColumnInfo(name = "company_name")
    public String name;

    @ColumnInfo(name = "commercial_title")
    public String commercialTitle;

    public String street;

    @ColumnInfo(name = "street_number")
    public String streetNumber;

    public String city;

    @ColumnInfo(name = "postal_code")
    public String postalCode;

    public String profession;

    @ColumnInfo(name = "tax_authority")
    public String taxAuthority;

    public String email;
    public String phone;

    @ColumnInfo(name = "is_wholesale")
    public boolean isWholesale;

    @ColumnInfo(name = "country_code")
    public String countryCode;

    @ColumnInfo(name = "outstanding_balance")
    public double outstandingBalance;

    // --- Columns added by migrations (13→14, 14→15, 24→25) ---
    @ColumnInfo(defaultValue = "0")
    public boolean hasReducedVat;

    public String remoteId;
    public String updatedAt;

    @ColumnInfo(defaultValue = "1")
    public boolean active = true;

    public Customer() {}

    public Customer(String afm, String name, String commercialTitle, String street, String streetNumber,
            String city, String postalCode, String profession, String taxAuthority, String email,
            String phone, boolean isWholesale, String countryCode) {
        this.afm = afm;
        this.name = name;
        this.commercialTitle = commercialTitle;
        this.street = street;
        this.streetNumber = streetNumber;
        this.city = city;
        this.postalCode = postalCode;
        this.profession = profession;
        this.taxAuthority = taxAuthority;
        this.email = email;
        this.phone = phone;
        this.isWholesale = isWholesale;
        this.countryCode = countryCode;
    }

    public String getAfm() { return afm; }
    public String getName() { return name; }
    public String getCommercialTitle() { return commercialTitle; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public String getCity() { return city; }
    public String getPostalCode() { return postalCode; }
    public String getProfession() { return profession; }
    public String getTaxAuthority() { return taxAuthority; }
    public String getEmail() { return email; }
    public String getPhone() { return phone; }
    public boolean isWholesale() { return isWholesale; }
    public String getCountryCode() { return countryCode; }
    public double getOutstandingBalance() { return outstandingBalance; }
    public void setOutstandingBalance(double outstandingBalance) { this.outstandingBalance = outstandingBalance; }
}
