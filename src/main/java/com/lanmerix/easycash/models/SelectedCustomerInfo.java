/*
 * Pairs a chosen customer with one of its branches in one holder whose final references are set
 * only by the constructor.
 */
package com.lanmerix.easycash.models;

/**
 * A simple data class holding the selected customer and their branch.
 */
public class SelectedCustomerInfo {
    public final Customer customer;
    public final CustomerBranch branch;

    public SelectedCustomerInfo(Customer customer, CustomerBranch branch) {
        this.customer = customer;
        this.branch = branch;
    }
}
