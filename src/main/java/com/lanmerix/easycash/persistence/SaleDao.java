/*
 * Declares the queries Room runs on the sales and sale_items tables: inserts, lookups by id,
 * customer, remote id or mark, date-range reports, sync-state updates and counts of rows not yet
 * linked to a remote record. Report queries count completed sales, those with isPending = 0, and
 * their BETWEEN date bounds include both ends. A sale counts as unsynced when remoteId is NULL or
 * empty. Several updates write data_sync_status codes that other queries then select on, so the
 * numeric codes must agree across methods.
 */
package com.lanmerix.easycash.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.lanmerix.easycash.models.ReportSummaryItem;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;

import java.util.List;

@Dao
public interface SaleDao {

    /**
     * Returns the row id of the new sale; sale_items rows link to that value through saleId, which
     * the joins below rely on.
     */
    @Insert
    long insert(Sale sale);

    @Insert
    void insertAll(List<SaleItem> saleItems);

    @Transaction
    @Query("SELECT * FROM sales ORDER BY date DESC")
    List<Sale> getAllSales();

    @Transaction
    @Query("SELECT * FROM sales WHERE customerId = :customerId ORDER BY date DESC")
    List<Sale> getSalesForCustomer(long customerId);

    @Transaction
    @Query("SELECT * FROM sales WHERE date BETWEEN :startDate AND :endDate")
    List<Sale> getSalesBetweenDates(long startDate, long endDate);

    /**
     * Pending sales are also counted when paymentMethod is not 2 and they already carry an
     * invoice_mark. SUM over no matching rows gives NULL, so an empty range returns null rather
     * than 0.
     */
    @Query("SELECT SUM(totalAmount) FROM sales "
            + "WHERE date BETWEEN :startDate AND :endDate "
            + "AND (isPending = 0 OR (paymentMethod != 2 AND invoice_mark IS NOT NULL))")
    Double getTotalGrossAmountBetweenDates(long startDate, long endDate);

    /**
     * COUNT always returns a row, so an empty range gives 0.
     */
    @Query("SELECT COUNT(*) FROM sales WHERE date BETWEEN :startDate AND :endDate AND isPending = 0")
    int getSalesCountBetweenDates(long startDate, long endDate);

    /**
     * COALESCE turns a NULL sum into 0. With no matching sales the list is simply empty, since
     * GROUP BY produces no groups.
     */
    @Query("SELECT paymentMethod, COALESCE(SUM(totalAmount), 0) as total FROM sales WHERE date BETWEEN :startDate AND :endDate AND isPending = 0 GROUP BY paymentMethod")
    List<ReportSummaryItem> getSalesTotalByPaymentMethod(long startDate, long endDate);

    @Query("SELECT vatRate, COALESCE(SUM(totalAmount), 0) as total FROM sales WHERE date BETWEEN :startDate AND :endDate AND isPending = 0 GROUP BY vatRate")
    List<ReportSummaryItem> getSalesTotalByVatRate(long startDate, long endDate);

    @Query("SELECT documentType, COALESCE(SUM(totalAmount), 0) as total FROM sales WHERE date BETWEEN :startDate AND :endDate AND isPending = 0 GROUP BY documentType")
    List<ReportSummaryItem> getSalesTotalByDocumentType(long startDate, long endDate);

    /**
     * Sums every completed non-Receipt document dated strictly before beforeDate; COALESCE makes a
     * customer with no earlier history return 0 rather than null.
     */
    @Query("SELECT COALESCE(SUM(totalAmount), 0) FROM sales " +
            "WHERE customerId = :customerId AND isPending = 0 AND documentType != 'Receipt' AND date < :beforeDate")
    Double getOpeningBalanceForCustomer(long customerId, long beforeDate);

    /**
     * Adds clearableAmount minus clearedAmount over the items of the customer's completed
     * non-Receipt sales; for example, items of 100/40 and 50/50 give 60. With no such items SUM
     * gives NULL and the method returns null.
     */
    @Query("SELECT SUM(si.clearableAmount - si.clearedAmount) FROM sale_items si " +
            "INNER JOIN sales s ON si.saleId = s.id " +
            "WHERE s.customerId = :customerId AND s.isPending = 0 AND s.documentType != 'Receipt'")
    Double calculateOutstandingBalanceForCustomer(long customerId);

    // Completed receipts of the customer that are not synced yet
    @Query("SELECT * FROM sales WHERE customerId = :customerId AND isPending = 0 AND paymentMethod != 2 AND (externalRefId IS NULL OR externalRefId = '' OR is_synced = 0) ORDER BY date ASC")
    List<Sale> getUnsyncedPaymentsForCustomer(long customerId);

    /**
     * linkPendingSale sets isPending to 0 and fills externalRefId, which removes a sale from this
     * list.
     */
    @Transaction
    @Query("SELECT * FROM sales WHERE isPending = 1 AND (externalRefId IS NULL OR externalRefId = '') ORDER BY date DESC")
    List<Sale> getPendingSales();

    @Query("SELECT * FROM sales WHERE id = :saleId")
    Sale getSaleById(long saleId);

    /**
     * Status 7 is the value markSyncError writes, so sales marked by that method appear here and
     * in getSyncErrorSales.
     */
    @Transaction
    @Query("SELECT * FROM sales WHERE data_sync_status = 7")
    List<Sale> getPendingProviderSyncSales();

    /**
     * The length of a NULL mark is NULL, so sales with no mark, or with a mark of five characters
     * or fewer, are left out.
     */
    @Transaction
    @Query("SELECT * FROM sales WHERE data_sync_status = 2 AND length(invoice_mark) > 5")
    List<Sale> getPendingAadeMarkSales();

    /**
     * Writes any status code as given; the values 1, 2 and 7 are ones that other methods here
     * write or select on.
     */
    @Query("UPDATE sales SET data_sync_status = :status WHERE id = :saleId")
    void updateSyncStatus(long saleId, int status);

    /**
     * Sets the error status 7 and clears is_provider_synced in one statement.
     */
    @Query("UPDATE sales SET data_sync_status = 7, is_provider_synced = 0 WHERE id = :saleId")
    void markSyncError(long saleId);

    @Transaction
    @Query("SELECT * FROM sales WHERE data_sync_status = 7")
    List<Sale> getSyncErrorSales();

    // Marks a pending sale as completed and links it to its external reference
    @Query("UPDATE sales SET isPending = 0, externalRefId = :externalRefId WHERE id = :saleId")
    void linkPendingSale(long saleId, String externalRefId);

    // Completes a pending sale with its mark; returns the number of rows changed
    @Query("UPDATE sales SET invoiceMark = :invoiceMark, isPending = 0, date = :completedAt WHERE id = :saleId AND isPending = 1")
    int completePendingMark(long saleId, String invoiceMark, long completedAt);

    @Query("SELECT * FROM sales WHERE data_sync_status = 0 AND documentType = 'Apodeiksi Kinisis'")
    List<Sale> getDispatchSales();

    /**
     * Removes only the items; the sale row itself stays.
     */
    @Query("DELETE FROM sale_items WHERE saleId = :saleId")
    void deleteItemsForSale(long saleId);

    @Query("SELECT * FROM sale_items WHERE saleId = :saleId")
    List<SaleItem> getSaleItemsForSale(long saleId);

    /**
     * Room matches the row by its primary key and rewrites all of its columns from the object.
     */
    @Update
    void update(Sale sale);

    @Query("SELECT * FROM sales WHERE remoteId = :remoteId LIMIT 1")
    Sale getByRemoteId(String remoteId);

    /**
     * After this the sale is counted again by the unsynced counts below, because a NULL remoteId
     * counts as unsynced.
     */
    @Query("UPDATE sales SET remoteId = NULL WHERE id = :saleId")
    void clearRemoteId(long saleId);

    /**
     * Stores the remote result in one statement, which also clears isDeleted and sets
     * data_sync_status to 1.
     */
    @Query("UPDATE sales SET remoteId = :remoteId, invoiceMark = :mark, authorizationCode = :authCode, qrCode = :qrCode, isDeleted = 0, data_sync_status = 1 WHERE id = :saleId")
    void markSynced(long saleId, String remoteId, String mark, String authCode, String qrCode);

    @Transaction
    @Query("SELECT * FROM sales WHERE customerId = :customerId AND date BETWEEN :startDate AND :endDate ORDER BY date DESC")
    List<Sale> getSalesForCustomerBetweenDates(long customerId, long startDate, long endDate);

    /**
     * Counts rows in sales, not in sale_items, that carry the given departmentId.
     */
    @Query("SELECT COUNT(*) FROM sales WHERE departmentId = :departmentId")
    int countSaleItemsByDepartment(int departmentId);

    /**
     * Counts item rows, so a sale without a remoteId that has three items in the department adds
     * 3.
     */
    @Query("SELECT COUNT(*) FROM sale_items si INNER JOIN sales s ON si.saleId = s.id "
            + "WHERE si.departmentId = :departmentId AND (s.remoteId IS NULL OR s.remoteId = '')")
    int countUnsyncedSaleItemsByDepartment(int departmentId);

    @Query("SELECT COUNT(*) FROM sale_items si INNER JOIN sales s ON si.saleId = s.id "
            + "WHERE s.customerBranchId = :branchId AND (s.remoteId IS NULL OR s.remoteId = '')")
    int countUnsyncedSaleItemsByCustomerBranch(long branchId);

    /**
     * A sale is also counted when isDeleted is 1, even if it already has a remoteId.
     */
    @Query("SELECT COUNT(*) FROM sales WHERE (remoteId IS NULL OR remoteId = '' OR isDeleted = 1) AND userId = :userId")
    int countUnsyncedSalesByUser(int userId);

    @Query("SELECT COUNT(*) FROM sales WHERE (remoteId IS NULL OR remoteId = '' OR isDeleted = 1) AND customerId = :customerId")
    int countUnsyncedSalesByCustomer(long customerId);

    /**
     * Groups by the departmentId on the sale row, so each listed department has at least one
     * completed sale in the range.
     */
    @Query("SELECT departmentId, SUM(totalAmount) as total FROM sales WHERE date BETWEEN :startDate AND :endDate AND isPending = 0 GROUP BY departmentId")
    List<ReportSummaryItem> getSalesTotalByDepartment(long startDate, long endDate);

    /**
     * There is no LIMIT, so when several sales share a mark, Room returns the first row read.
     */
    @Query("SELECT * FROM sales WHERE invoiceMark = :invoiceMark")
    Sale getSaleByInvoiceMark(String invoiceMark);

    // Completed sales that carry a series and a number, newest first;
    // exact matching of the values is done by the caller
    @Query("SELECT * FROM sales "
            + "WHERE date >= :fromMillis "
            + "AND isPending = 0 "
            + "AND (invoiceSeries IS NOT NULL AND invoiceSeries != '') "
            + "AND (invoiceNumber IS NOT NULL AND invoiceNumber != '') "
            + "ORDER BY date DESC")
    List<Sale> findSalesBySeriesAndNumber(String invoiceSeries, String invoiceNumber, long fromMillis);

    // Newest sale with this mark that has no remote id yet
    @Query("SELECT * FROM sales "
            + "WHERE invoiceMark = :invoiceMark "
            + "AND documentType = :documentType "
            + "AND (remoteId IS NULL OR remoteId = '') "
            + "ORDER BY id DESC LIMIT 1")
    Sale getUnlinkedSale(String invoiceMark, String documentType);

    // True when any sale's print fields match the given pattern
    @Query("SELECT COUNT(*) FROM sales WHERE print_fields LIKE :signaturePattern")
    boolean hasFintechIqReference(String signaturePattern);

    /**
     * This statement touches only the sales table; the sale's items are removed by
     * deleteItemsForSale.
     */
    @Query("DELETE FROM sales WHERE id = :saleId")
    void deleteSale(long saleId);

}
