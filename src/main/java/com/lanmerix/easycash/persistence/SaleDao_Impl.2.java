/*
 * Reads one sales row that matches a given id and invoice UID, has no remote id and has
 * sync_status equal to 1, and turns it into a Sale object, or returns null. The single query
 * method runs its SQL through Room's DBUtil on the shared RoomDatabase. It binds both arguments,
 * looks up every column index by name, steps once and copies each column into the matching Sale
 * field. Nullable columns go through an isNull check first, while columns stored in primitive
 * fields are read directly. The prepared statement is always closed in a finally block, whether
 * the mapping succeeds or throws.
 */
package com.lanmerix.easycash.persistence;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import com.lanmerix.easycash.models.Sale;

/**
 * Implements SaleDao by copying SQL result columns into Sale fields one by one. The class holds no
 * state besides the database handle, so repeated calls share nothing but that handle.
 */
public final class SaleDao_Impl implements SaleDao {
  /**
   * Database handle passed to DBUtil.performBlocking on every query; it supplies the connection
   * the lambda receives, and being final it is never replaced after construction.
   */
  private final RoomDatabase __db;

  /**
   * Returns the first sales row whose id equals androidId and whose invoiceUid equals uid, limited
   * to rows whose remote_id is NULL and whose sync_status is 1, or null when nothing matches. SQL
   * treats a comparison with NULL using = as unknown, so passing null for either argument can
   * never match and always yields null. If several rows match, only the first one the engine
   * returns is mapped; the query has no ORDER BY, so which row that is is not fixed.
   */
  @Override
  public Sale getUnlinkedSale(final String androidId, final String uid) {
    final String _sql = "SELECT * FROM sales WHERE id = ? AND invoiceUid = ? AND remote_id IS NULL AND sync_status = 1";
    // The two flags ask Room for a read-only connection and no transaction; the call blocks the
    // current thread until the lambda has run and returned its result.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Placeholders are 1-based and follow their order in _sql: index 1 is the id placeholder
        // and index 2 the invoiceUid placeholder. Swapping the two would compare each value with
        // the wrong column.
        int _argIndex = 1;
        // bindText expects a non-null string, so a null argument needs an explicit bindNull; the
        // bound NULL then makes the equality false, as described above.
        if (androidId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, androidId);
        }
        _argIndex = 2;
        if (uid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uid);
        }
        // All indexes are resolved by name before step(), so the mapping does not depend on the
        // column order of SELECT *. If a column is missing from the result, getColumnIndexOrThrow
        // throws and the whole call fails instead of returning a partly filled Sale.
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
        final Sale _result;
        // step() moves to the first result row and returns false when there is none, which is the
        // empty case that ends in a null result.
        if (_stmt.step()) {
          _result = new Sale();
          // id, timestamp and the amount columns are read without an isNull check. For a NULL
          // value SQLite's accessors return 0 or 0.0, so a stored NULL appears as zero in these
          // primitive fields.
          _result.id = _stmt.getLong(_columnIndexOfId);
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
          // customerId and customerBranchId are boxed, and the isNull check keeps a missing
          // customer as null instead of the 0 that the direct reads above would produce.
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
          // receivingNotePurpose has no null check and is narrowed from long to int. A NULL reads
          // as 0, and a value outside the int range keeps only its low 32 bits: for example,
          // 4294967297 becomes 1.
          _result.receivingNotePurpose = (int) (_stmt.getLong(_columnIndexOfReceivingNotePurpose));
          if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
            _result.withholdingTaxCategory = null;
          } else {
            _result.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
          }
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
          // sync_status is the column the WHERE clause filters on, so any Sale returned here has
          // syncStatus 1; likewise remoteId, mapped just above, is always null for a returned row.
          _result.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
          // userId is nullable, unlike the int fields read from sync_status and
          // transaction_failure_status, so a NULL user_id stays null rather than becoming 0.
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
          // Both timestamps are primitive longs, so a NULL in either column reads as 0 and callers
          // cannot tell a missing time from zero.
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
          // When no row matches, the method returns null rather than throwing, so callers must
          // check the result before using it.
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally frees the prepared statement even when binding, a missing column or a
        // read throws; the exception still propagates out of performBlocking to the caller.
        _stmt.close();
      }
    });
  }
}
