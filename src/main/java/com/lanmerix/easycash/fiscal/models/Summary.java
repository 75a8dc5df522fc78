/*
 * Gathers the invoice totals, charges and allowances as boxed Doubles, plus a list of income
 * classifications, under camelCase keys.
 */
package com.lanmerix.easycash.fiscal.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Summary {
    /**
     * Every total is boxed, so an unset one stays null instead of 0, and with Gson defaults it is
     * omitted from the JSON.
     */
    @SerializedName("totalCharges")
    public Double totalCharges;
    @SerializedName("totalSpecialCharges")
    public Double totalSpecialCharges;
    @SerializedName("totalAllowances")
    public Double totalAllowances;
    @SerializedName("totalAllowancesWithoutLines")
    public Double totalAllowancesWithoutLines;
    /**
     * The classification list is stored as given. Nothing here sums its amounts into
     * totalNetValue.
     */
    @SerializedName("incomeClassification")
    public List<IncomeClassification> incomeClassification;

    @SerializedName("totalNetValue")
    public Double totalNetValue;
    @SerializedName("totalVatAmount")
    public Double totalVatAmount;
    @SerializedName("totalWithheldAmount")
    public Double totalWithheldAmount;
    @SerializedName("totalFeesAmount")
    public Double totalFeesAmount;
    @SerializedName("totalStampDutyAmount")
    public Double totalStampDutyAmount;
    @SerializedName("totalOtherTaxesAmount")
    public Double totalOtherTaxesAmount;
    @SerializedName("totalDeductionsAmount")
    public Double totalDeductionsAmount;
    @SerializedName("totalGrossValue")
    public Double totalGrossValue;
}
