/*
 * Fetches every sales row for one customer, newest first, and turns each row into a Sale object.
 * The query runs through Room's blocking helper on the shared __db. It binds the customer id and
 * resolves every column's position by name before the first row is read. It then walks the rows
 * one at a time and copies each column into the matching Sale field. The prepared statement is
 * closed in a finally block, so it is released whether mapping succeeds or throws.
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
 * Loads every sale belonging to one customer and maps each row onto a Sale object.
 */
public final class SaleDao_Impl implements SaleDao {
  /**
   * The database every query in this class runs against. DBUtil.performBlocking hands it a
   * connection and blocks the calling thread until the lambda returns.
   */
  private final RoomDatabase __db;

  /**
   * Returns sales ordered by timestamp descending. When no row matches, the result is an empty
   * list and never null. A row whose customerId column is NULL never matches, because SQL's "= ?"
   * comparison is not true against NULL.
   */
  @Override
  public List<Sale> getSalesForCustomer(final long customerId) {
    // SELECT * leaves column positions up to the table definition, which is why every index below
    // is looked up by name instead of being hard-coded.
    final String _sql = "SELECT * FROM sales WHERE customerId = ? ORDER BY timestamp DESC";
    // The two flags mark the work as a read and ask for no surrounding transaction. The list built
    // inside the lambda becomes this method's return value.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SQLite parameter positions start at 1, so the single ? in the query is index 1.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, customerId);
        // Each lookup throws if the column is absent from the result. A table missing any one of
        // these columns therefore fails the whole call before a single row is mapped. Looking the
        // indices up once, outside the row loop, avoids repeating the name search for every row.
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
        // From here on, the column names use snake_case while the Sale fields use camelCase. This
        // lookup block is where a column such as receiving_note_purpose is tied to
        // receivingNotePurpose, so renaming either side means editing it here.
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
        // Rows are appended in cursor order, so the list keeps the descending timestamp order
        // produced by the query.
        final List<Sale> _result = new ArrayList<Sale>();
        // step() advances to the next row and returns false once the rows are exhausted, which
        // ends the loop. With zero matches, the body never runs.
        while (_stmt.step()) {
          final Sale _item;
          _item = new Sale();
          // id is read with no null check, into a primitive field.
          _item.id = _stmt.getLong(_columnIndexOfId);
          // Each nullable text column is tested with isNull before getText, so an SQL NULL arrives
          // in Sale as a Java null.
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
          // timestamp and totalAmount have no null check. SQLite converts a NULL to 0 when it is
          // read as an integer or a real, so such a row would show timestamp 0 and amount 0.0.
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
          // The three totals are read straight as doubles, with the same NULL-to-0.0 conversion as
          // totalAmount.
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
          // customerId and customerBranchId keep NULL as null, so their fields must be boxed Long
          // values, unlike id and timestamp.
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
          // tipAmount has no null check, so a NULL tip reads as 0.0.
          _item.tipAmount = _stmt.getDouble(_columnIndexOfTipAmount);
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
          // The 64-bit column value is narrowed to int by the cast. A stored 4294967297 would wrap
          // to 1, because only the low 32 bits survive.
          _item.receivingNotePurpose = (int) (_stmt.getLong(_columnIndexOfReceivingNotePurpose));
          if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
            _item.withholdingTaxCategory = null;
          } else {
            _item.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
          }
          // The withholding percent and the withheld amount keep NULL as null in boxed Double
          // fields. A missing percent therefore stays distinct from 0.0.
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
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _item.remoteId = null;
          } else {
            _item.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          // syncStatus is read without a null check and narrowed to int, so a NULL column arrives
          // as 0.
          _item.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
            // userId is the only int field here that keeps NULL as null, so it must be a boxed
            // Integer. It narrows the same way as the other int columns.
            _item.userId = (int) (_stmt.getLong(_columnIndexOfUserId));
          }
          // transactionFailureStatus follows the same pattern as syncStatus: no null check, 64-bit
          // to int narrowing, and NULL read as 0.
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
          // Both timestamps are plain longs with no null check. A row that has never been synced
          // and stores NULL in synced_at_timestamp would report 0.
          _item.createdAtTimestamp = _stmt.getLong(_columnIndexOfCreatedAtTimestamp);
          _item.syncedAtTimestamp = _stmt.getLong(_columnIndexOfSyncedAtTimestamp);
          // The JSON payload is copied as raw text; nothing here parses it. An unparsable string
          // passes through unchanged.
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
          // The item is added only after every column has been copied. A row that throws partway
          // through mapping never reaches the list.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
