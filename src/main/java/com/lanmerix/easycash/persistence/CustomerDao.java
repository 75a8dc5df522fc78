/*
 * Local Room access for customers and their branches: single-row inserts and updates, lookups by
 * local id, tax number or remote id, text search, and counts of rows still marked unsynced. The
 * two composite methods run all their inserts and updates inside one transaction. If one statement
 * throws, the transaction is rolled back, so neither the customer nor any branch change is kept.
 */
package com.lanmerix.easycash.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.CustomerWithBranches;

import java.util.List;

/**
 * Declared as an abstract class, not an interface, so its concrete transactional methods can call
 * the generated insert and update methods.
 */
@Dao
public abstract class CustomerDao {

    // --- Εισαγωγή Πελάτη ---
    @Insert
    public abstract long insertCustomer(Customer customer);

    // --- Εισαγωγή Υποκαταστήματος ---
    @Insert
    public abstract void insertBranch(CustomerBranch branch);

    // === UPDATE Μέθοδοι ===
    @Update
    public abstract void updateCustomer(Customer c);

    @Update
    public abstract void updateBranch(CustomerBranch b);

    /**
     * Ενημερώνει το outstanding balance ενός πελάτη.
     */
    @Query("UPDATE customers SET outstanding_balance = :balance WHERE id = :customerId")
    public abstract void updateOutstandingBalance(long customerId, double balance);

    // --- Εισαγωγή πελάτη με υποκαταστήματα ---
    @Transaction
    public void insertCustomerWithBranches(CustomerWithBranches cwb) {
        // The insert returns the new row id, which becomes the owner id of every branch. For
        // example, a customer stored as row 42 gives each branch customerId 42.
        long customerId = insertCustomer(cwb.customer);
        // cwb.branches must not be null, and an empty list stores only the customer. The branch
        // objects are changed in place, so the caller sees the new customerId afterwards.
        for (CustomerBranch branch : cwb.branches) {
            branch.customerId = customerId;
            insertBranch(branch);
        }
    }

    /**
     * Never inserts the customer. It only updates it, then inserts or updates each branch in the
     * list.
     */
    @Transaction
    public void updateCustomerWithBranches(CustomerWithBranches cwb) {
        // cwb.customer.id must already hold the stored row's id, because it is both the key for
        // this update and the owner id given to new branches.
        updateCustomer(cwb.customer);
        for (CustomerBranch branch : cwb.branches) {
            // An id of 0 marks a branch that has not been stored yet. Given branches with ids 0
            // and 7, the first is inserted under this customer and the second is updated. Stored
            // branches missing from the list are left untouched.
            if (branch.id == 0) {
                branch.customerId = cwb.customer.id;
                insertBranch(branch);
            } else {
                // Existing branches are written exactly as passed, including whatever customerId
                // they carry.
                updateBranch(branch);
            }
        }
    }

    // --- Ανάκτηση όλων των πελατών ---
    @Query("SELECT * FROM customers ORDER BY company_name")
    public abstract List<Customer> getAllCustomers();

    // --- Ανάκτηση πελάτη με όλα τα υποκαταστήματα ---
    @Transaction
    @Query("SELECT * FROM customers WHERE id = :customerId")
    public abstract CustomerWithBranches getCustomerWithBranches(long customerId);

    // --- Ανάκτηση όλων των πελατών με τα υποκαταστήματά τους ---
    @Transaction
    @Query("SELECT * FROM customers ORDER BY company_name")
    public abstract List<CustomerWithBranches> getAllCustomersWithBranches();

    // --- Ανάκτηση πελάτης βάσει id ---
    @Query("SELECT * FROM customers WHERE id = :customerId")
    public abstract Customer getCustomerById(long customerId);

    // --- Ανάκτηση πελάτη με ΑΦΜ ---
    @Query("SELECT * FROM customers WHERE afm = :afm")
    public abstract Customer getCustomerByAfm(String afm);

    // --- Αναζήτηση πελατών ---
    @Query("SELECT * FROM customers WHERE " +
            "company_name LIKE :query OR " +
            "afm LIKE :query OR " +
            "phone LIKE :query OR " +
            "email LIKE :query OR " +
            "street LIKE :query OR " +
            "city LIKE :query OR " +
            "commercial_title LIKE :query OR " +
            "profession LIKE :query " +
            "ORDER BY company_name")
    public abstract List<Customer> searchCustomers(String query);

    // --- Διαγραφή πελάτη ---
    @Query("DELETE FROM customers WHERE id = :customerId")
    public abstract void deleteCustomerById(long customerId);

    /**
     * Deletes one branch by local id. An id that matches no row affects nothing.
     */
    @Query("DELETE FROM customer_branches WHERE id = :branchId")
    public abstract void deleteBranchById(long branchId);

    /**
     * Returns branches by branch number; a customer id with no branches yields an empty list.
     */
    @Query("SELECT * FROM customer_branches WHERE customer_id = :customerId ORDER BY branch_number")
    public abstract List<CustomerBranch> getBranchesForCustomer(long customerId);

    /**
     * Counts every customer row, wholesale or not.
     */
    @Query("SELECT COUNT(*) FROM customers")
    public abstract int getCustomerCount();

    // ============== REMOTE SYNC METHODS ==============

    /** Βρίσκει πελάτη βάσει remote ID */
    @Query("SELECT * FROM customers WHERE remoteId = :remoteId LIMIT 1")
    public abstract Customer getCustomerByRemoteId(String remoteId);

    /** Βρίσκει branch βάσει remote ID */
    @Query("SELECT * FROM customer_branches WHERE remoteId = :remoteId LIMIT 1")
    public abstract CustomerBranch getBranchByRemoteId(String remoteId);

    /** Βρίσκει branch βάσει local ID */
    @Query("SELECT * FROM customer_branches WHERE id = :branchId LIMIT 1")
    public abstract CustomerBranch getBranchById(long branchId);

    // ============== WHOLESALE METHODS ==============

    /** Λαμβάνει μόνο τους χονδρικούς πελάτες (is_wholesale = 1) */
    @Query("SELECT * FROM customers WHERE is_wholesale = 1 ORDER BY company_name")
    public abstract List<Customer> getWholesaleCustomers();

    /** Αναζήτηση χονδρικών πελατών */
    @Query("SELECT * FROM customers WHERE is_wholesale = 1 AND (" +
            "company_name LIKE :query OR " +
            "afm LIKE :query OR " +
            "phone LIKE :query OR " +
            "commercial_title LIKE :query) " +
            "ORDER BY company_name")
    public abstract List<Customer> searchWholesaleCustomers(String query);

    /** Counts unsynced sales for a customer (sync_status = 1) */
    @Query("SELECT COUNT(*) FROM sales WHERE customerId = :customerId AND sync_status = 1")
    public abstract int countUnsyncedSalesByCustomer(long customerId);

    /** Counts unsynced sale items for a branch */
    @Query("SELECT COUNT(*) FROM sale_items WHERE saleId IN (SELECT id FROM sales WHERE customerBranchId = :branchId AND sync_status = 1)")
    public abstract int countUnsyncedSaleItemsByCustomerBranch(long branchId);

}
