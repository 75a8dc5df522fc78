/*
 * Loads one fixed set of rows from the sales table and turns each into a Sale object, using Room's
 * connection and statement API. getPendingAadeMarkSales hands a lambda to DBUtil.performBlocking,
 * which runs it on a database connection and blocks the caller until the list is built. Inside,
 * the statement is prepared, and every column index is looked up by name before any row is read.
 * The rows are then stepped through one at a time, and the statement is closed in every case. The
 * only shared state is the RoomDatabase held by the class, which supplies the connection.
 */
package com.lanmerix.easycash.persistence;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import com.lanmerix.easycash.models.Sale;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SaleDao with a single read-only query and keeps no state of its own besides the
 * database handle.
 */
public final class SaleDao_Impl implements SaleDao {
  /**
   * Database that performBlocking draws its connection from on every call. All queries in this
   * class run against it.
   */
  private final RoomDatabase __db;

  /**
   * Reads the sales that are waiting for an AADE invoice mark and whose transaction failure
   * status is 2, ordered by id, and maps each row onto a Sale.
   */
  @Override
  public List<Sale> getPendingAadeMarkSales() {
    // Both filters are exact equality tests, so a row whose sync_status_str is NULL never matches.
    // Results come back in ascending id order, and that fixes the order of the returned list.
    final String _sql = "SELECT * FROM sales WHERE sync_status_str = 'PENDING_AADE_MARK' AND transaction_failure_status = 2 ORDER BY id ASC";
    // In Room's performBlocking, the second and third arguments mark the work as read-only and not
    // wrapped in a transaction. Whatever the lambda returns becomes this method's return value.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The statement is prepared on the connection that performBlocking supplies, so it must not
      // be used once the lambda returns.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      // The try block ensures the finally clause closes the statement even if a column lookup
      // throws or a row fails to map.
      try {
        // Each index is resolved once, before the loop, and then reused for every row.
        // getColumnIndexOrThrow throws if the result set has no column with that name, so renaming
        // a table column without updating these strings makes the whole call fail.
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
        final int _columnIndexOfReceivingNotePurpose = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receiving_note_purpose");
        final int _columnIndexOfWithholdingTaxCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "withholding_tax_category");
        final int _columnIndexOfWithholdingTaxPercent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "withholding_tax_percent");
        final int _columnIndexOfWithheldAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "withheld_amount");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remote_id");
        // sync_status, an integer, and sync_status_str, text, are separate columns. The query
        // filters only on the text one, so this integer may hold any value.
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
        // If no row matches, the loop never runs and the caller gets an empty list, never null.
        final List<Sale> _result = new ArrayList<Sale>();
        // step advances to the next row and returns false once the rows are exhausted, which ends
        // the loop.
        while (_stmt.step()) {
          final Sale _item;
          _item = new Sale();
          // Columns mapped straight to primitives, like this one, skip the isNull check. SQLite
          // reads a NULL as 0 or 0.0 here, so a NULL in id, timestamp or an amount column arrives
          // as zero rather than failing.
          _item.id = (long) (_stmt.getLong(_columnIndexOfId));
          // Nullable text columns follow the same pattern throughout. The isNull check comes
          // before getText so that a NULL column yields a null field.
          if (_stmt.isNull(_columnIndexOfInvoiceMark)) {
            _item.invoiceMark = null;
          } else {
            _item.invoiceMark = _stmt.getText(_columnIndexOfInvoiceMark);
          }
          if (_stmt.isNull(_columnIndexOfInvoiceUid)) {
            _item.invoiceUid = null;
          } else {
            _item.invoiceUid = _stmt.getText(_columnIndexOfInvoiceUid);
          }
          if (_stmt.isNull(_columnIndexOfQrUrl)) {
            _item.qrUrl = null;
          } else {
            _item.qrUrl = _stmt.getText(_columnIndexOfQrUrl);
          }
          _item.timestamp = (long) (_stmt.getLong(_columnIndexOfTimestamp));
          _item.totalAmount = (double) (_stmt.getDouble(_columnIndexOfTotalAmount));
          if (_stmt.isNull(_columnIndexOfPaymentMethodName)) {
            _item.paymentMethodName = null;
          } else {
            _item.paymentMethodName = _stmt.getText(_columnIndexOfPaymentMethodName);
          }
          if (_stmt.isNull(_columnIndexOfPaymentMethodBehavior)) {
            _item.paymentMethodBehavior = null;
          } else {
            _item.paymentMethodBehavior = _stmt.getText(_columnIndexOfPaymentMethodBehavior);
          }
          if (_stmt.isNull(_columnIndexOfDocumentTypeName)) {
            _item.documentTypeName = null;
          } else {
            _item.documentTypeName = _stmt.getText(_columnIndexOfDocumentTypeName);
          }
          if (_stmt.isNull(_columnIndexOfDocumentTypeSeries)) {
            _item.documentTypeSeries = null;
          } else {
            _item.documentTypeSeries = _stmt.getText(_columnIndexOfDocumentTypeSeries);
          }
          if (_stmt.isNull(_columnIndexOfDocumentNumber)) {
            _item.documentNumber = null;
          } else {
            _item.documentNumber = _stmt.getText(_columnIndexOfDocumentNumber);
          }
          _item.totalNetValue = (double) (_stmt.getDouble(_columnIndexOfTotalNetValue));
          _item.totalVatAmount = (double) (_stmt.getDouble(_columnIndexOfTotalVatAmount));
          _item.totalGrossAmount = (double) (_stmt.getDouble(_columnIndexOfTotalGrossAmount));
          if (_stmt.isNull(_columnIndexOfPaymentMethodCode)) {
            _item.paymentMethodCode = null;
          } else {
            _item.paymentMethodCode = _stmt.getText(_columnIndexOfPaymentMethodCode);
          }
          if (_stmt.isNull(_columnIndexOfComments)) {
            _item.comments = null;
          } else {
            _item.comments = _stmt.getText(_columnIndexOfComments);
          }
          // For the boxed numeric fields, the null check keeps the difference between a missing
          // value and zero. The long returned by getLong is autoboxed only when the column is
          // non-null.
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _item.customerId = null;
          } else {
            _item.customerId = _stmt.getLong(_columnIndexOfCustomerId);
          }
          if (_stmt.isNull(_columnIndexOfCustomerBranchId)) {
            _item.customerBranchId = null;
          } else {
            _item.customerBranchId = _stmt.getLong(_columnIndexOfCustomerBranchId);
          }
          if (_stmt.isNull(_columnIndexOfProviderDetailsJson)) {
            _item.providerDetailsJson = null;
          } else {
            _item.providerDetailsJson = _stmt.getText(_columnIndexOfProviderDetailsJson);
          }
          _item.tipAmount = (double) (_stmt.getDouble(_columnIndexOfTipAmount));
          if (_stmt.isNull(_columnIndexOfDocumentTypeCode)) {
            _item.documentTypeCode = null;
          } else {
            _item.documentTypeCode = _stmt.getText(_columnIndexOfDocumentTypeCode);
          }
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _item.status = null;
          } else {
            _item.status = _stmt.getText(_columnIndexOfStatus);
          }
          if (_stmt.isNull(_columnIndexOfMovePurpose)) {
            _item.movePurpose = null;
          } else {
            _item.movePurpose = _stmt.getText(_columnIndexOfMovePurpose);
          }
          if (_stmt.isNull(_columnIndexOfVehicleNumber)) {
            _item.vehicleNumber = null;
          } else {
            _item.vehicleNumber = _stmt.getText(_columnIndexOfVehicleNumber);
          }
          // The stored 64-bit value is narrowed to int by a plain cast, which keeps only the low
          // 32 bits. For example, a stored 4294967298 becomes 2 with no error raised, and a NULL
          // becomes 0.
          _item.receivingNotePurpose = (int) (_stmt.getLong(_columnIndexOfReceivingNotePurpose));
          if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
            _item.withholdingTaxCategory = null;
          } else {
            _item.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
          }
          if (_stmt.isNull(_columnIndexOfWithholdingTaxPercent)) {
            _item.withholdingTaxPercent = null;
          } else {
            // A non-null percent is read as a double and boxed, so 24.0 stays 24.0, while NULL
            // leaves the field null rather than 0.0.
            _item.withholdingTaxPercent = _stmt.getDouble(_columnIndexOfWithholdingTaxPercent);
          }
          if (_stmt.isNull(_columnIndexOfWithheldAmount)) {
            _item.withheldAmount = null;
          } else {
            _item.withheldAmount = _stmt.getDouble(_columnIndexOfWithheldAmount);
          }
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _item.remoteId = null;
          } else {
            _item.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          _item.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
            // userId is boxed, so NULL is kept as null. A non-null value goes through the same int
            // cast as the other narrowed columns and loses any bits above 32.
            _item.userId = (int) (_stmt.getLong(_columnIndexOfUserId));
          }
          // Every row this query returns passed the WHERE filter, so this field is always 2 here.
          _item.transactionFailureStatus = (int) (_stmt.getLong(_columnIndexOfTransactionFailureStatus));
          if (_stmt.isNull(_columnIndexOfSyncStatusStr)) {
            _item.syncStatusStr = null;
          } else {
            // Because the WHERE clause needs an exact match on this column, the non-null branch is
            // the one taken for every row returned here.
            _item.syncStatusStr = _stmt.getText(_columnIndexOfSyncStatusStr);
          }
          if (_stmt.isNull(_columnIndexOfLocalHash)) {
            _item.localHash = null;
          } else {
            _item.localHash = _stmt.getText(_columnIndexOfLocalHash);
          }
          // Both timestamps are read with getLong and no null check, so a row that was never
          // synced, with a NULL synced_at_timestamp, reports 0.
          _item.createdAtTimestamp = (long) (_stmt.getLong(_columnIndexOfCreatedAtTimestamp));
          _item.syncedAtTimestamp = (long) (_stmt.getLong(_columnIndexOfSyncedAtTimestamp));
          if (_stmt.isNull(_columnIndexOfInvoicePayloadJson)) {
            _item.invoicePayloadJson = null;
          } else {
            _item.invoicePayloadJson = _stmt.getText(_columnIndexOfInvoicePayloadJson);
          }
          if (_stmt.isNull(_columnIndexOfProviderProcessId)) {
            _item.providerProcessId = null;
          } else {
            _item.providerProcessId = _stmt.getText(_columnIndexOfProviderProcessId);
          }
          if (_stmt.isNull(_columnIndexOfExternalSystemId)) {
            _item.externalSystemId = null;
          } else {
            _item.externalSystemId = _stmt.getText(_columnIndexOfExternalSystemId);
          }
          // The Sale is added only after every column has been copied. If any read throws partway,
          // no partial list is returned, because the exception leaves the lambda.
          _result.add(_item);
        }
        // This return leaves the lambda, and performBlocking then passes the list back to the
        // caller.
        return _result;
      } finally {
        // The statement is closed here on both success and failure, before performBlocking gives
        // up the connection.
        _stmt.close();
      }
    });
  }
}
