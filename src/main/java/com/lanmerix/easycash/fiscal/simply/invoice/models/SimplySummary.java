/*
 * Holds the invoice-level totals for Gson serialization; its withheld, stamp duty, fees and
 * other-taxes totals match by name the per-line amount fields of SimplyLineItem.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.models;

import com.google.gson.annotations.SerializedName;

/**
 * Simply summary model.
 */
public class SimplySummary {

    /**
     * Every field is a boxed Double, so any total not filled in stays null and is omitted under
     * Gson's default settings rather than sent as zero.
     */
    @SerializedName("totalDeductionsAmount")
    public Double totalDeductionsAmount;

    @SerializedName("totalVatAmount")
    public Double totalVatAmount;

    @SerializedName("totalCharges")
    public Double totalCharges;

    @SerializedName("totalAllowances")
    public Double totalAllowances;

    @SerializedName("totalAllowancesWithoutLines")
    public Double totalAllowancesWithoutLines;

    @SerializedName("totalSpecialCharges")
    public Double totalSpecialCharges;

    @SerializedName("totalNetValue")
    public Double totalNetValue;

    @SerializedName("totalWithheldAmount")
    public Double totalWithheldAmount;

    @SerializedName("totalStampDutyAmount")
    public Double totalStampDutyAmount;

    @SerializedName("totalFeesAmount")
    public Double totalFeesAmount;

    @SerializedName("totalOtherTaxesAmount")
    public Double totalOtherTaxesAmount;

    @SerializedName("totalGrossValue")
    public Double totalGrossValue;
}
