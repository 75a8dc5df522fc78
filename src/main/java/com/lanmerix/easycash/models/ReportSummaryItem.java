/*
 * One named total row for a report. totalQuantity is boxed and stays null when the two-argument
 * constructor is used, which marks rows that have no quantity.
 */
package com.lanmerix.easycash.models;

public class ReportSummaryItem {
    public String name;
    public double totalAmount;

    public Double totalQuantity;

    public ReportSummaryItem(String name, double totalAmount) {
        this.name = name;
        this.totalAmount = totalAmount;
        this.totalQuantity = null;
    }

    public ReportSummaryItem(String name, double totalAmount, double totalQuantity) {
        this.name = name;
        this.totalAmount = totalAmount;
        this.totalQuantity = totalQuantity;
    }
}
