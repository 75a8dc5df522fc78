/*
 * Groups one customer with its branch list; both fields are null until assigned.
 */
package com.lanmerix.easycash.models;

import java.util.List;

/**
 * Convenience class που φέρνει Customer + όλα τα Branches του μαζί.
 * Δεν είναι Room entity — είναι plain java object.
 */
public class CustomerWithBranches {
    public Customer customer;
    public List<CustomerBranch> branches;
}
