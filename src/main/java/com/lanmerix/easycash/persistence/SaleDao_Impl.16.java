/*
 * Reads and updates rows of the sales table, and deletes rows from it and from sale_items, running
 * every query through DBUtil.performBlocking on the database in __db. Each method prepares one
 * statement from a fixed SQL string, binds its arguments by 1-based placeholder position, steps it
 * once and closes it in a finally block, so the statement is released even when binding or reading
 * throws. The single read passes read-only true and no transaction, while every write passes
 * read-only false inside its own transaction. Two writes done by separate calls, such as
 * deleteItemsForSale and then deleteSale, therefore commit separately, and a caller needing both
 * to succeed or fail together has to group them itself. The sync_status column is only ever set to
 * 0 or 1 here: markSyncError always writes 0, markSynced writes 0 or 1 from its comparison, and
 * the other updates that touch it write 1, except updateSyncStatus, which writes whatever int it
 * is given.
 */
package com.lanmerix.easycash.persistence;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import com.lanmerix.easycash.models.Sale;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO implementation for sales.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SaleDao_Impl implements SaleDao {
  // Database handle passed to every performBlocking call; all statements in this class run on
  // connections obtained from it.
  private final RoomDatabase __db;

  @Override
  public Sale getSaleByInvoiceMark(final String invoiceMark) {
    // LIMIT 1 with no ORDER BY means that if several rows share the same invoiceMark, only one is
    // mapped, and which one is not fixed by the query.
    final String _sql = "SELECT * FROM sales WHERE invoiceMark = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // A null argument is bound as SQL NULL, but "invoiceMark = NULL" is never true in SQLite,
        // so a null mark never matches a row and the method returns null.
        if (invoiceMark == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, invoiceMark);
        }
        // Column positions are looked up by name once, before stepping, against the SELECT *
        // result. If the table lacks any listed column, getColumnIndexOrThrow throws and no Sale
        // is built.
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
        // The lookup strings must match the stored column names exactly, so these snake_case names
        // map to camelCase Sale fields only through these explicit pairs.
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
        // step() returns false when no row matched, which leads to the null result below instead
        // of an empty Sale.
        if (_stmt.step()) {
          _result = new Sale();
          // id is read with no isNull check; SQLite returns 0 for getLong on a NULL value, so a
          // NULL here would surface as 0 rather than null.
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
          // timestamp and totalAmount go into non-nullable reads, so a NULL stored in either
          // column comes back as 0 or 0.0.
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
          // The three total columns are read unconditionally as doubles; a NULL in any of them
          // yields 0.0, indistinguishable from a real zero.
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
          // customerId and customerBranchId keep NULL as null, so a sale without a customer can be
          // told apart from one whose id is 0.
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
          // tipAmount has no null branch, so a missing tip and a zero tip both read as 0.0.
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
          // The stored 64-bit value is narrowed to int; a value outside the int range would wrap,
          // for example 2147483648 becomes -2147483648.
          _result.receivingNotePurpose = (int) (_stmt.getLong(_columnIndexOfReceivingNotePurpose));
          if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
            _result.withholdingTaxCategory = null;
          } else {
            _result.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
          }
          // withholdingTaxPercent and withheldAmount are nullable doubles, so NULL stays null
          // instead of turning into 0.0.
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
          // syncStatus is read as a non-null int, so a NULL sync_status reads as 0, the same value
          // markSyncError writes.
          _result.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _result.userId = null;
          } else {
            // userId keeps NULL as null but is narrowed from long to int like the other int
            // fields.
            _result.userId = (int) (_stmt.getLong(_columnIndexOfUserId));
          }
          // transactionFailureStatus has no null branch; completePendingMark is the only method
          // here that writes it, setting it to 0.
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
          // Both timestamps are read unconditionally, so a row whose synced_at_timestamp is still
          // NULL reads as 0 here.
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
          // No matching row maps to null, so callers must check for null before using the result.
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement on both the normal return and any
        // exception thrown while reading columns.
        _stmt.close();
      }
    });
  }

  @Override
  public void updateSyncStatus(final long saleId, final int syncStatus) {
    // The status is written exactly as given, with no range check, and an id that matches no row
    // changes nothing without any error.
    final String _sql = "UPDATE sales SET sync_status = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // The bind order follows the placeholder order in the SQL, so the status goes to position
        // 1 and the id to position 2.
        _stmt.bindLong(_argIndex, syncStatus);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, saleId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void markSynced(final long saleId, final String remoteId, final String mark,
      final String stage, final String status) {
    // IS compares values and treats two NULLs as equal, so null arguments match NULL columns.
    // sync_status becomes 0 only when invoiceMark, sync_status_str and status all equal the given
    // mark, stage and status, and 1 otherwise. For example, a row holding ("M1", "ONLINE_SUCCESS",
    // "OK") with arguments ("M1", "ONLINE_SUCCESS", "OK") gets 0, while the arguments ("M1",
    // "ONLINE_SUCCESS", null) give 1. remote_id is always overwritten, even with null.
    final String _sql = "UPDATE sales SET remote_id = ?, sync_status = CASE WHEN invoiceMark IS ? AND sync_status_str IS ? AND status IS ? THEN 0 ELSE 1 END WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        if (remoteId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, remoteId);
        }
        // Positions 2 to 4 feed the CASE comparisons in the order mark, stage, status, so swapping
        // the arguments changes which columns they are tested against.
        _argIndex = 2;
        if (mark == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mark);
        }
        _argIndex = 3;
        if (stage == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, stage);
        }
        _argIndex = 4;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        _argIndex = 5;
        // The id binds last because its placeholder is the final one, in the WHERE clause.
        _stmt.bindLong(_argIndex, saleId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void linkPendingSale(final long saleId, final String remoteId) {
    // Unlike markSynced, sync_status is set to 1 unconditionally here, whatever the row's current
    // mark or status strings.
    final String _sql = "UPDATE sales SET remote_id = ?, sync_status = 1 WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        if (remoteId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, remoteId);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, saleId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public int completePendingMark(final long saleId, final String mark, final long now) {
    // The WHERE guard limits the update to rows still at 'PENDING_AADE_MARK'. Once a row has been
    // completed, its string is 'ONLINE_SUCCESS', so a repeated call matches nothing and cannot
    // overwrite the stored mark or timestamp.
    final String _sql = "UPDATE sales SET invoiceMark = ?, transaction_failure_status = 0, sync_status_str = 'ONLINE_SUCCESS', synced_at_timestamp = ?, sync_status = 1 WHERE id = ? AND sync_status_str = 'PENDING_AADE_MARK'";
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        if (mark == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mark);
        }
        _argIndex = 2;
        // now is stored as given into synced_at_timestamp; this method neither reads nor converts
        // the clock.
        _stmt.bindLong(_argIndex, now);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, saleId);
        _stmt.step();
        // The count is read on the same connection right after step(), so it reflects this UPDATE.
        // It is 1 when the pending row was completed, and 0 when the id is unknown or the row was
        // not pending.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clearRemoteId(final long saleId) {
    // Only remote_id and sync_status change; invoiceMark, the status strings and the timestamps
    // are left as they were.
    final String _sql = "UPDATE sales SET remote_id = NULL, sync_status = 1 WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, saleId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void markSyncError(final long saleId) {
    // Sets both the numeric and the string sync fields together, so the row reads back with
    // sync_status 0 and sync_status_str 'SYNC_ERROR'; remote_id and invoiceMark stay untouched.
    final String _sql = "UPDATE sales SET sync_status = 0, sync_status_str = 'SYNC_ERROR' WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, saleId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void deleteItemsForSale(final long saleId) {
    // Removes every sale_items row for the sale, from none to many; the sales row itself is not
    // touched by this statement.
    final String _sql = "DELETE FROM sale_items WHERE saleId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, saleId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void deleteSale(final long saleId) {
    // Deletes only the sales row with this id; this statement does not remove its sale_items rows,
    // and it runs in a different transaction from deleteItemsForSale.
    final String _sql = "DELETE FROM sales WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, saleId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Returns an empty list because every column here is read directly as a long, double or String,
  // so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
