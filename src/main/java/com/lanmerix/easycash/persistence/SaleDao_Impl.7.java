/*
 * Reads every sale row whose text sync status equals SYNC_ERROR and turns each row into a Sale
 * object, lowest id first. The one query method borrows a connection through the database in the
 * field and prepares the SQL. It resolves each column's position by name once, then steps through
 * the rows, copying columns into the fields of a fresh Sale. Nullable columns are tested with
 * isNull before they are read, so object fields can hold null, while primitive fields take
 * whatever the getter returns. The built list goes straight back to the caller.
 */
package com.lanmerix.easycash.persistence;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import com.lanmerix.easycash.models.Sale;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SaleDao_Impl implements SaleDao {
  // The database that supplies the connection for each query; every call reaches SQLite only
  // through performBlocking with this object.
  private final RoomDatabase __db;

  // Returns an empty list, never null, when no row matches, because the list is created before
  // stepping and returned as is. Each matching row yields exactly one new Sale.
  @Override
  public List<Sale> getSyncErrorSales() {
    // The filter uses only the text column sync_status_str, not the integer sync_status column, so
    // a row matches on its text alone. Rows whose text is NULL never match, because NULL =
    // 'SYNC_ERROR' is not true in SQL. ORDER BY id ASC gives callers a stable order.
    final String _sql = "SELECT * FROM sales WHERE sync_status_str = 'SYNC_ERROR' ORDER BY id ASC";
    // Runs the lambda on the calling thread and blocks until it finishes. The true flag asks for a
    // read-only connection, and false means no transaction is opened around the read. Whatever the
    // lambda returns or throws passes back to the caller.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // If prepare fails, the error surfaces before the try, so the finally below only ever closes
      // a statement that actually exists.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Positions are looked up by name once, before any row is read, so the loop only does
        // integer lookups. getColumnIndexOrThrow throws if a name is absent from the SELECT *
        // result, so a renamed or dropped column fails the whole call instead of quietly yielding
        // defaults.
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
        // From here the column names switch to snake_case while the Sale fields stay camelCase;
        // the string must match the table column, not the field name.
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
        // The list grows as rows arrive and ends with one entry per matching row.
        final List<Sale> _result = new ArrayList<Sale>();
        // step moves to the next row and returns false after the last one, so a query with no
        // matches skips the body entirely.
        while (_stmt.step()) {
          final Sale _item;
          _item = new Sale();
          // id is read without a null check; SQLite's integer getter returns 0 for a NULL column,
          // so a missing value would become 0 rather than raise an error.
          _item.id = _stmt.getLong(_columnIndexOfId);
          // Each nullable column follows the same pattern: check isNull, then call the typed
          // getter. A stored NULL therefore stays null in the object instead of turning into an
          // empty or zero value.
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
          // timestamp and totalAmount have no isNull guard, so a NULL in either reads as 0 and 0.0
          // respectively.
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
          // The three totals are also unguarded doubles, so a NULL in any of them is
          // indistinguishable from a real 0.0.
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
          // customerId goes through isNull because its field can hold null; getLong alone would
          // turn NULL into 0, which could be mistaken for a real id of 0.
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
          // The cast to int keeps only the low 32 bits of the stored 64-bit integer; for example,
          // 4294967297 (2^32 + 1) becomes 1. With no null check, a NULL here becomes 0.
          _item.receivingNotePurpose = (int) (_stmt.getLong(_columnIndexOfReceivingNotePurpose));
          if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
            _item.withholdingTaxCategory = null;
          } else {
            _item.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
          }
          // REAL columns that may be NULL keep null apart from 0.0, so a sale with no withholding
          // percent is distinguishable from one with 0 percent.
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
          // syncStatus is read unguarded and narrowed to int in the same way as
          // receivingNotePurpose, and so is transactionFailureStatus below.
          _item.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
            // userId checks isNull before narrowing, so NULL stays null while a stored 7 becomes
            // 7.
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
          // Both timestamps are unguarded longs, so a row whose synced_at_timestamp is NULL shows
          // 0 here.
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
          // Each row gets its own new Sale, so the items in the list share no state with one
          // another.
          _result.add(_item);
        }
        // This list becomes the value that performBlocking hands back to the caller.
        return _result;
      } finally {
        // close runs whether the mapping completes or a column lookup or getter throws, so the
        // prepared statement is released on every exit path.
        _stmt.close();
      }
    });
  }
}
