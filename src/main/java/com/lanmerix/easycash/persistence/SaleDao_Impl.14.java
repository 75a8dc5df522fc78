/*
 * Reads sales and their line items from a local SQLite database through Room, implementing SaleDao
 * with hand-mapped queries. Every method follows the same path: build a fixed SQL string, pass a
 * block to DBUtil.performBlocking, prepare a statement on the supplied connection, bind the single
 * argument, step through rows, copy columns into model objects or read a count, and close the
 * statement in a finally block. The only shared state is the RoomDatabase in __db. Methods keep
 * nothing between calls, so they can be called in any order. The count queries share one shape and
 * differ only in their WHERE clause.
 */
package com.lanmerix.easycash.persistence;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The suppression covers unchecked, deprecation and removal warnings across the class; it changes
 * no runtime behaviour.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class SaleDao_Impl implements SaleDao {
  // Database that every query in this class runs against; each method passes it to
  // DBUtil.performBlocking rather than opening connections itself.
  private final RoomDatabase __db;

  // Looks up at most one sale by its remote_id and returns it fully mapped, or null when no row
  // matches.
  @Override
  public Sale getByRemoteId(final String remoteId) {
    // LIMIT 1 means that if several rows share a remote_id, only the first row SQLite yields is
    // returned; the query has no ORDER BY, so which one is not fixed.
    final String _sql = "SELECT * FROM sales WHERE remote_id = ? LIMIT 1";
    // The flags ask for a read-only connection (true) without wrapping the block in a transaction
    // (false); the call blocks the current thread until the lambda returns, and the lambda's
    // return value becomes the method's result.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      // The try/finally pairs with the close below so the prepared statement is released even when
      // binding, a column lookup or a read throws.
      try {
        int _argIndex = 1;
        // A null remoteId is bound as SQL NULL; because "remote_id = NULL" is never true in SQL, a
        // null argument matches no row and the method returns null.
        if (remoteId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, remoteId);
        }
        // Column positions are resolved by name once, before stepping, so the row-reading code
        // below uses plain indexes; if any named column is absent from the result,
        // getColumnIndexOrThrow throws and no Sale is built.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfInvoiceMark = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invoiceMark");
        final int _columnIndexOfInvoiceUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invoiceUid");
        final int _columnIndexOfQrUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qrUrl");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalAmount");
        final int _columnIndexOfPaymentMethodName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentMethodName");
        final int _columnIndexOfPaymentMethodBehavior = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentMethodBehavior");
        final int _columnIndexOfDocumentTypeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentTypeName");
        final int _columnIndexOfDocumentTypeSeries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentTypeSeries");
        final int _columnIndexOfDocumentNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentNumber");
        final int _columnIndexOfTotalNetValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalNetValue");
        final int _columnIndexOfTotalVatAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalVatAmount");
        final int _columnIndexOfTotalGrossAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalGrossAmount");
        final int _columnIndexOfPaymentMethodCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentMethodCode");
        final int _columnIndexOfComments = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "comments");
        final int _columnIndexOfCustomerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerId");
        final int _columnIndexOfCustomerBranchId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerBranchId");
        final int _columnIndexOfProviderDetailsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "providerDetailsJson");
        final int _columnIndexOfTipAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tipAmount");
        final int _columnIndexOfDocumentTypeCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentTypeCode");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfMovePurpose = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "movePurpose");
        final int _columnIndexOfVehicleNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleNumber");
        // The column names mix camelCase and snake_case; each string must match the sales table
        // exactly, and renaming a Sale field does not rename the column here.
        final int _columnIndexOfReceivingNotePurpose = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receiving_note_purpose");
        final int _columnIndexOfWithholdingTaxCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "withholding_tax_category");
        final int _columnIndexOfWithholdingTaxPercent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "withholding_tax_percent");
        final int _columnIndexOfWithheldAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "withheld_amount");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remote_id");
        final int _columnIndexOfSyncStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sync_status");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user_id");
        final int _columnIndexOfTransactionFailureStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transaction_failure_status");
        final int _columnIndexOfSyncStatusStr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sync_status_str");
        final int _columnIndexOfLocalHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "local_hash");
        final int _columnIndexOfCreatedAtTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_at_timestamp");
        final int _columnIndexOfSyncedAtTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "synced_at_timestamp");
        final int _columnIndexOfInvoicePayloadJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invoice_payload_json");
        final int _columnIndexOfProviderProcessId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "provider_process_id");
        final int _columnIndexOfExternalSystemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "external_system_id");
        // Declared final and assigned on both branches of the step test, so the compiler
        // guarantees exactly one assignment.
        final Sale _result;
        // step() returns false when no row matched, which leads to the null result; only the first
        // row is ever read.
        if (_stmt.step()) {
          _result = new Sale();
          // Primitive fields are read without an isNull check; SQLite returns 0 or 0.0 for a NULL
          // read as an integer or real, so a NULL in such a column becomes 0 rather than failing.
          _result.id = _stmt.getLong(_columnIndexOfId);
          // Nullable text columns are tested with isNull first so a SQL NULL stays a Java null
          // instead of being read as text.
          if (_stmt.isNull(_columnIndexOfInvoiceMark)) {
            _result.invoiceMark = null;
          } else {
            _result.invoiceMark = _stmt.getText(_columnIndexOfInvoiceMark);
          }
          if (_stmt.isNull(_columnIndexOfInvoiceUid)) {
            _result.invoiceUid = null;
          } else {
            _result.invoiceUid = _stmt.getText(_columnIndexOfInvoiceUid);
          }
          if (_stmt.isNull(_columnIndexOfQrUrl)) {
            _result.qrUrl = null;
          } else {
            _result.qrUrl = _stmt.getText(_columnIndexOfQrUrl);
          }
          _result.timestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _result.totalAmount = _stmt.getDouble(_columnIndexOfTotalAmount);
          if (_stmt.isNull(_columnIndexOfPaymentMethodName)) {
            _result.paymentMethodName = null;
          } else {
            _result.paymentMethodName = _stmt.getText(_columnIndexOfPaymentMethodName);
          }
          if (_stmt.isNull(_columnIndexOfPaymentMethodBehavior)) {
            _result.paymentMethodBehavior = null;
          } else {
            _result.paymentMethodBehavior = _stmt.getText(_columnIndexOfPaymentMethodBehavior);
          }
          if (_stmt.isNull(_columnIndexOfDocumentTypeName)) {
            _result.documentTypeName = null;
          } else {
            _result.documentTypeName = _stmt.getText(_columnIndexOfDocumentTypeName);
          }
          if (_stmt.isNull(_columnIndexOfDocumentTypeSeries)) {
            _result.documentTypeSeries = null;
          } else {
            _result.documentTypeSeries = _stmt.getText(_columnIndexOfDocumentTypeSeries);
          }
          if (_stmt.isNull(_columnIndexOfDocumentNumber)) {
            _result.documentNumber = null;
          } else {
            _result.documentNumber = _stmt.getText(_columnIndexOfDocumentNumber);
          }
          _result.totalNetValue = _stmt.getDouble(_columnIndexOfTotalNetValue);
          _result.totalVatAmount = _stmt.getDouble(_columnIndexOfTotalVatAmount);
          _result.totalGrossAmount = _stmt.getDouble(_columnIndexOfTotalGrossAmount);
          if (_stmt.isNull(_columnIndexOfPaymentMethodCode)) {
            _result.paymentMethodCode = null;
          } else {
            _result.paymentMethodCode = _stmt.getText(_columnIndexOfPaymentMethodCode);
          }
          if (_stmt.isNull(_columnIndexOfComments)) {
            _result.comments = null;
          } else {
            _result.comments = _stmt.getText(_columnIndexOfComments);
          }
          // customerId and customerBranchId are checked for NULL because they hold boxed values;
          // without the check a missing customer would come back as 0, indistinguishable from a
          // real id of 0.
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _result.customerId = null;
          } else {
            _result.customerId = _stmt.getLong(_columnIndexOfCustomerId);
          }
          if (_stmt.isNull(_columnIndexOfCustomerBranchId)) {
            _result.customerBranchId = null;
          } else {
            _result.customerBranchId = _stmt.getLong(_columnIndexOfCustomerBranchId);
          }
          if (_stmt.isNull(_columnIndexOfProviderDetailsJson)) {
            _result.providerDetailsJson = null;
          } else {
            _result.providerDetailsJson = _stmt.getText(_columnIndexOfProviderDetailsJson);
          }
          _result.tipAmount = _stmt.getDouble(_columnIndexOfTipAmount);
          if (_stmt.isNull(_columnIndexOfDocumentTypeCode)) {
            _result.documentTypeCode = null;
          } else {
            _result.documentTypeCode = _stmt.getText(_columnIndexOfDocumentTypeCode);
          }
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _result.status = null;
          } else {
            _result.status = _stmt.getText(_columnIndexOfStatus);
          }
          if (_stmt.isNull(_columnIndexOfMovePurpose)) {
            _result.movePurpose = null;
          } else {
            _result.movePurpose = _stmt.getText(_columnIndexOfMovePurpose);
          }
          if (_stmt.isNull(_columnIndexOfVehicleNumber)) {
            _result.vehicleNumber = null;
          } else {
            _result.vehicleNumber = _stmt.getText(_columnIndexOfVehicleNumber);
          }
          // Integer columns are read as long and narrowed with an int cast, which keeps only the
          // low 32 bits; a stored 4294967297 would arrive as 1.
          _result.receivingNotePurpose = (int) (_stmt.getLong(_columnIndexOfReceivingNotePurpose));
          if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
            _result.withholdingTaxCategory = null;
          } else {
            _result.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
          }
          // withholdingTaxPercent and withheldAmount keep NULL as null, so "not set" stays
          // distinct from 0.0, unlike tipAmount above, which reads a NULL as 0.0.
          if (_stmt.isNull(_columnIndexOfWithholdingTaxPercent)) {
            _result.withholdingTaxPercent = null;
          } else {
            _result.withholdingTaxPercent = _stmt.getDouble(_columnIndexOfWithholdingTaxPercent);
          }
          if (_stmt.isNull(_columnIndexOfWithheldAmount)) {
            _result.withheldAmount = null;
          } else {
            _result.withheldAmount = _stmt.getDouble(_columnIndexOfWithheldAmount);
          }
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _result.remoteId = null;
          } else {
            _result.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          _result.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
          // userId is nullable and checked first; syncStatus and transactionFailureStatus around
          // it are not, so a NULL in those reads as 0.
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _result.userId = null;
          } else {
            _result.userId = (int) (_stmt.getLong(_columnIndexOfUserId));
          }
          _result.transactionFailureStatus = (int) (_stmt.getLong(_columnIndexOfTransactionFailureStatus));
          if (_stmt.isNull(_columnIndexOfSyncStatusStr)) {
            _result.syncStatusStr = null;
          } else {
            _result.syncStatusStr = _stmt.getText(_columnIndexOfSyncStatusStr);
          }
          if (_stmt.isNull(_columnIndexOfLocalHash)) {
            _result.localHash = null;
          } else {
            _result.localHash = _stmt.getText(_columnIndexOfLocalHash);
          }
          // Both timestamps are primitive longs, so a NULL in created_at_timestamp or
          // synced_at_timestamp yields 0 here.
          _result.createdAtTimestamp = _stmt.getLong(_columnIndexOfCreatedAtTimestamp);
          _result.syncedAtTimestamp = _stmt.getLong(_columnIndexOfSyncedAtTimestamp);
          if (_stmt.isNull(_columnIndexOfInvoicePayloadJson)) {
            _result.invoicePayloadJson = null;
          } else {
            _result.invoicePayloadJson = _stmt.getText(_columnIndexOfInvoicePayloadJson);
          }
          if (_stmt.isNull(_columnIndexOfProviderProcessId)) {
            _result.providerProcessId = null;
          } else {
            _result.providerProcessId = _stmt.getText(_columnIndexOfProviderProcessId);
          }
          if (_stmt.isNull(_columnIndexOfExternalSystemId)) {
            _result.externalSystemId = null;
          } else {
            _result.externalSystemId = _stmt.getText(_columnIndexOfExternalSystemId);
          }
        } else {
          // With no matching row the caller receives null rather than an empty Sale.
          _result = null;
        }
        return _result;
      } finally {
        // Closing here, inside the block, releases the statement before performBlocking hands the
        // connection back.
        _stmt.close();
      }
    });
  }

  // Returns every line item whose saleId equals the given id, mapped into SaleItem objects.
  @Override
  public List<SaleItem> getSaleItemsForSale(final long saleId) {
    // With no ORDER BY, the list order is whatever SQLite yields, and callers should not rely on
    // it.
    final String _sql = "SELECT * FROM sale_items WHERE saleId = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, saleId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSaleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "saleId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quantity");
        final int _columnIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "price");
        final int _columnIndexOfUnitPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit_price");
        final int _columnIndexOfDiscountPercentage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "discount_percentage");
        final int _columnIndexOfVatPercentage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vatPercentage");
        final int _columnIndexOfVatAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vatAmount");
        final int _columnIndexOfMydataVatCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mydataVatCategoryId");
        final int _columnIndexOfNotes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notes");
        final int _columnIndexOfDepartmentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "departmentId");
        final int _columnIndexOfOtherTaxesAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "other_taxes_amount");
        // The list starts empty and is returned as is when no row matches, so a sale with no items
        // gives an empty list, never null.
        final List<SaleItem> _result = new ArrayList<SaleItem>();
        // Each step() advances one row; the loop builds a fresh SaleItem per row and stops when
        // step() returns false.
        while (_stmt.step()) {
          final SaleItem _item;
          _item = new SaleItem();
          _item.id = _stmt.getLong(_columnIndexOfId);
          _item.saleId = _stmt.getLong(_columnIndexOfSaleId);
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.name = null;
          } else {
            _item.name = _stmt.getText(_columnIndexOfName);
          }
          _item.quantity = _stmt.getDouble(_columnIndexOfQuantity);
          _item.price = _stmt.getDouble(_columnIndexOfPrice);
          _item.unitPrice = _stmt.getDouble(_columnIndexOfUnitPrice);
          _item.discountPercentage = _stmt.getDouble(_columnIndexOfDiscountPercentage);
          _item.vatPercentage = _stmt.getDouble(_columnIndexOfVatPercentage);
          _item.vatAmount = _stmt.getDouble(_columnIndexOfVatAmount);
          // mydataVatCategoryId and departmentId are narrowed from long to int and read without a
          // NULL check, so a NULL in either becomes 0.
          _item.mydataVatCategoryId = (int) (_stmt.getLong(_columnIndexOfMydataVatCategoryId));
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _item.notes = null;
          } else {
            _item.notes = _stmt.getText(_columnIndexOfNotes);
          }
          _item.departmentId = (int) (_stmt.getLong(_columnIndexOfDepartmentId));
          _item.otherTaxesAmount = _stmt.getDouble(_columnIndexOfOtherTaxesAmount);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts all line items in a department, whatever the sync_status of their sales.
  @Override
  public int countSaleItemsByDepartment(final int departmentId) {
    final String _sql = "SELECT COUNT(*) FROM sale_items WHERE departmentId = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, departmentId);
        final int _result;
        // COUNT(*) without GROUP BY always returns exactly one row, so the value comes from column
        // 0; the fallback of 0 applies only if step() yields no row. For example, three items with
        // departmentId 4 give 3.
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Works like the department count above, but counts only items whose parent sale has sync_status
  // 1.
  @Override
  public int countUnsyncedSaleItemsByDepartment(final int departmentId) {
    // The subquery collects the ids of sales with sync_status 1, and the outer query counts only
    // department items whose saleId is among them; items pointing to a sale id that does not exist
    // are never counted.
    final String _sql = "SELECT COUNT(*) FROM sale_items WHERE departmentId = ? AND saleId IN (SELECT id FROM sales WHERE sync_status = 1)";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, departmentId);
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts sales, not items, for one customer, taking only those whose sync_status is 1.
  @Override
  public int countUnsyncedSalesByCustomer(final long customerId) {
    // A customer with no matching sales still yields one row holding 0, so the result is 0.
    final String _sql = "SELECT COUNT(*) FROM sales WHERE customerId = ? AND sync_status = 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, customerId);
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts line items across all sales of one customer branch that have sync_status 1, so the
  // figure can exceed the number of sales: two such sales with 3 and 2 items give 5.
  @Override
  public int countUnsyncedSaleItemsByCustomerBranch(final long branchId) {
    // branchId is matched against customerBranchId of the sales table inside the subquery;
    // sale_items itself has no branch column in this query.
    final String _sql = "SELECT COUNT(*) FROM sale_items WHERE saleId IN (SELECT id FROM sales WHERE customerBranchId = ? AND sync_status = 1)";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, branchId);
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts sales with sync_status 1 recorded against one user id.
  @Override
  public int countUnsyncedSalesByUser(final int userId) {
    // userId is bound as a long and compared with user_id; sales whose user_id is NULL never match
    // any argument, since NULL = value is never true.
    final String _sql = "SELECT COUNT(*) FROM sales WHERE user_id = ? AND sync_status = 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
