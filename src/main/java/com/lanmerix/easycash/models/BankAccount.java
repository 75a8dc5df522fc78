/*
 * Holds one bank account as a bank name, a beneficiary and an IBAN, mapped to JSON keys through
 * Gson annotations. Every getter and setter turns null into an empty string, so callers never
 * receive null. The setters also trim their input, and the IBAN setter uppercases it as well.
 */
package com.lanmerix.easycash.models;

import com.google.gson.annotations.SerializedName;

public class BankAccount {

    @SerializedName("bank")
    private String bank = "";
    @SerializedName("beneficiary")
    private String beneficiary = "";
    @SerializedName("iban")
    private String iban = "";

    public BankAccount() {
    }

    /**
     * Unlike the setters, this constructor only maps null to an empty string; it keeps surrounding
     * spaces and the IBAN's letter case exactly as given.
     */
    public BankAccount(String bank, String beneficiary, String iban) {
        this.bank = bank == null ? "" : bank;
        this.beneficiary = beneficiary == null ? "" : beneficiary;
        this.iban = iban == null ? "" : iban;
    }

    public String getBank() {
        return bank == null ? "" : bank;
    }

    public void setBank(String bank) {
        this.bank = bank == null ? "" : bank.trim();
    }

    public String getBeneficiary() {
        return beneficiary == null ? "" : beneficiary;
    }

    public void setBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary == null ? "" : beneficiary.trim();
    }

    public String getIban() {
        return iban == null ? "" : iban;
    }

    public void setIban(String iban) {
        this.iban = iban == null ? "" : iban.trim().toUpperCase();
    }

    /**
     * Whitespace-only values count as empty, so an account whose three fields are all blank
     * reports true.
     */
    public boolean isEmpty() {
        return getBank().trim().isEmpty()
                && getBeneficiary().trim().isEmpty()
                && getIban().trim().isEmpty();
    }

    /**
     * Joins the trimmed non-blank parts: bank "A" with beneficiary "B" gives "A - B", and when one
     * of them is blank only the other is returned.
     */
    public String getBankBeneficiaryLine() {
        String b = getBank().trim();
        String n = getBeneficiary().trim();
        if (b.isEmpty() && n.isEmpty()) return "";
        if (b.isEmpty()) return n;
        if (n.isEmpty()) return b;
        return b + " - " + n;
    }
}
