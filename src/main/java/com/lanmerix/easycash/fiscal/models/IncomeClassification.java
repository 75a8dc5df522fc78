/*
 * Pairs a classification type and category with an amount. All three are set through the
 * constructor and serialized under camelCase keys.
 */
package com.lanmerix.easycash.fiscal.models;

import com.google.gson.annotations.SerializedName;

public class IncomeClassification {
    public IncomeClassification(String classificationType, String classificationCategory, double amount) {
        this.classificationType = classificationType;
        this.classificationCategory = classificationCategory;
        this.amount = amount;
    }

    @SerializedName("classificationType")
    public String classificationType;
    @SerializedName("classificationCategory")
    public String classificationCategory;
    /**
     * amount is a primitive double, so it is always written, as 0 when unset.
     */
    @SerializedName("amount")
    public double amount;
}
