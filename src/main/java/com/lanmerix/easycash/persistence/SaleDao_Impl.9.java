/*
 * Runs one SQL query that returns a customer's receipt-payment sales which have no remote id and
 * turns each row into a Sale object. DBUtil.performBlocking hands a connection to a lambda. The
 * lambda prepares the statement, binds the customer id and looks up every column index by name
 * once. It then steps through the rows, filling one new Sale per row, and closes the statement in
 * a finally block. The only state kept between calls is the __db handle, which every query runs
 * against.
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
 * Each row is mapped field by field, with no type converters. A field added to Sale therefore
 * needs its own column lookup and assignment here.
 */
public final class SaleDao_Impl implements SaleDao {
  /**
   * Database handle that performBlocking uses to get the connection for the query.
   */
  private final RoomDatabase __db;

  /*
   * Reads the receipt payments of the given customer that have no remote id yet,
   * oldest first, and maps each returned row onto a Sale object.
   */
  @Override
  public List<Sale> getUnsyncedPaymentsForCustomer(final long customerId) {
    // A remote_id counts as missing when it is either NULL or the empty string, so both forms are
    // returned. A row whose customerId is NULL never matches, because NULL = ? is never true in
    // SQL.
    final String _sql = "SELECT * FROM sales WHERE customerId = ? AND documentTypeCode = 'RECEIPT_PAYMENT' AND (remote_id IS NULL OR remote_id = '') ORDER BY timestamp ASC";
    // The flags true and false ask for a read-only connection with no transaction. The calling
    // thread blocks until the lambda finishes, and the list the lambda returns becomes this
    // method's result.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      // SQLite numbers its parameters from 1, so the single placeholder in the query is index 1.
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, customerId);
        // Because the query selects *, column positions follow the table layout. Looking each
        // column up by name keeps the mapping correct whatever that order is. The lookup throws if
        // a named column is missing from the result, and it does so before any row is read.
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
        // When no row matches, this list is returned empty, so callers get an empty list and never
        // null.
        final List<Sale> _result = new ArrayList<Sale>();
        // step() returns true while there is a current row and false once the last row has been
        // read.
        while (_stmt.step()) {
          final Sale _item;
          _item = new Sale();
          // The id is read with no null check, because it goes into a primitive field.
          _item.id = _stmt.getLong(_columnIndexOfId);
          // Nullable text columns are checked with isNull first, so an SQL NULL stays a Java null
          // instead of turning into a converted value.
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
          // Non-null numeric columns are read directly. SQLite reads NULL as 0 when asked for an
          // integer or real, so a NULL here would appear as 0 or 0.0.
          _item.timestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _item.totalAmount = _stmt.getDouble(_columnIndexOfTotalAmount);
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
          _item.totalNetValue = _stmt.getDouble(_columnIndexOfTotalNetValue);
          _item.totalVatAmount = _stmt.getDouble(_columnIndexOfTotalVatAmount);
          _item.totalGrossAmount = _stmt.getDouble(_columnIndexOfTotalGrossAmount);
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
          // Given the WHERE clause, this column always equals the bound customerId for returned
          // rows, so the null branch is not reached by this query.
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
          _item.tipAmount = _stmt.getDouble(_columnIndexOfTipAmount);
          // Given the WHERE clause, this is always 'RECEIPT_PAYMENT' for rows returned here.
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
          // The long is narrowed to int by keeping its low 32 bits. For example, 4294967297
          // becomes 1, while small values pass through unchanged.
          _item.receivingNotePurpose = (int) (_stmt.getLong(_columnIndexOfReceivingNotePurpose));
          if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
            _item.withholdingTaxCategory = null;
          } else {
            _item.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
          }
          if (_stmt.isNull(_columnIndexOfWithholdingTaxPercent)) {
            _item.withholdingTaxPercent = null;
          } else {
            _item.withholdingTaxPercent = _stmt.getDouble(_columnIndexOfWithholdingTaxPercent);
          }
          if (_stmt.isNull(_columnIndexOfWithheldAmount)) {
            _item.withheldAmount = null;
          } else {
            _item.withheldAmount = _stmt.getDouble(_columnIndexOfWithheldAmount);
          }
          // Given the query filter, remoteId ends up either null or the empty string for every
          // returned row.
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _item.remoteId = null;
          } else {
            _item.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          // syncStatus is read as a plain int with no null check. Filtering by sync state is done
          // through remote_id in the SQL, not through this value.
          _item.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
            // userId keeps NULL as null. A non-null value is narrowed from long to int the same
            // way receivingNotePurpose is.
            _item.userId = (int) (_stmt.getLong(_columnIndexOfUserId));
          }
          _item.transactionFailureStatus = (int) (_stmt.getLong(_columnIndexOfTransactionFailureStatus));
          if (_stmt.isNull(_columnIndexOfSyncStatusStr)) {
            _item.syncStatusStr = null;
          } else {
            _item.syncStatusStr = _stmt.getText(_columnIndexOfSyncStatusStr);
          }
          if (_stmt.isNull(_columnIndexOfLocalHash)) {
            _item.localHash = null;
          } else {
            _item.localHash = _stmt.getText(_columnIndexOfLocalHash);
          }
          // Both timestamps are read as non-null longs, so a row never marked as synced reads as 0
          // if its column holds NULL.
          _item.createdAtTimestamp = _stmt.getLong(_columnIndexOfCreatedAtTimestamp);
          _item.syncedAtTimestamp = _stmt.getLong(_columnIndexOfSyncedAtTimestamp);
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
          // Rows are appended in the order step() returns them, so the list keeps the oldest-first
          // order set by ORDER BY.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
