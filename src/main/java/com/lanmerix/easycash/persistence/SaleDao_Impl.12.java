/*
 * Loads one sale row by its id from the sales table and turns it into a Sale object, or returns
 * null when no row matches. The single query runs on a connection from the RoomDatabase and blocks
 * the calling thread until it finishes. Columns are found by name first and then copied field by
 * field into a new Sale. Text and boxed numeric fields map SQL NULL to Java null, while primitive
 * fields take the column value as it is. The prepared statement is closed on every path, including
 * when mapping throws.
 */
package com.lanmerix.easycash.persistence;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import com.lanmerix.easycash.models.Sale;

/**
 * Implements SaleDao with plain SQLite statements. Its only state is the database handle, which
 * every query uses.
 */
public final class SaleDao_Impl implements SaleDao {
  /**
   * Supplies the connections that performBlocking hands to the query lambda. It is read only
   * inside getSaleById and is never reassigned.
   */
  private final RoomDatabase __db;

  /**
   * Returns the first row whose id equals saleId, mapped into a new Sale, or null when the table
   * has no such row. For example, getSaleById(42) binds 42 to the placeholder and reads at most
   * one row.
   */
  @Override
  public Sale getSaleById(final long saleId) {
    // SELECT * pulls every column of the row, so each mapped column must still exist in the table
    // or the name lookups below will throw.
    final String _sql = "SELECT * FROM sales WHERE id = ?";
    // The two flags ask Room for a read-only connection with no enclosing transaction. The
    // lambda's return value becomes this method's return value.
    return DBUtil.performBlocking(__db, true, false, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SQLite numbers bind parameters from 1, so index 1 targets the only placeholder in the
        // query.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, saleId);
        // Every column position is looked up by name before the first row is read. A renamed or
        // dropped column therefore fails here with an exception rather than producing a
        // half-filled Sale, and the mapping does not depend on the column order that SELECT *
        // returns.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfInvoiceMark = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invoiceMark");
        final int _cursorIndexOfInvoiceUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invoiceUid");
        final int _cursorIndexOfQrUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qrUrl");
        final int _cursorIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _cursorIndexOfTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalAmount");
        final int _cursorIndexOfPaymentMethodName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentMethodName");
        final int _cursorIndexOfPaymentMethodBehavior = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentMethodBehavior");
        final int _cursorIndexOfDocumentTypeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentTypeName");
        final int _cursorIndexOfDocumentTypeSeries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentTypeSeries");
        final int _cursorIndexOfDocumentNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentNumber");
        final int _cursorIndexOfTotalNetValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalNetValue");
        final int _cursorIndexOfTotalVatAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalVatAmount");
        final int _cursorIndexOfTotalGrossAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalGrossAmount");
        final int _cursorIndexOfPaymentMethodCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentMethodCode");
        final int _cursorIndexOfComments = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "comments");
        final int _cursorIndexOfCustomerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerId");
        final int _cursorIndexOfCustomerBranchId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerBranchId");
        final int _cursorIndexOfProviderDetailsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "providerDetailsJson");
        final int _cursorIndexOfTipAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tipAmount");
        final int _cursorIndexOfDocumentTypeCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentTypeCode");
        final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _cursorIndexOfMovePurpose = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "movePurpose");
        final int _cursorIndexOfVehicleNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleNumber");
        // From this point the column names use snake_case while the Java fields use camelCase, so
        // the pairing rests on these string literals and not on the field names.
        final int _cursorIndexOfReceivingNotePurpose = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receiving_note_purpose");
        final int _cursorIndexOfWithholdingTaxCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "withholding_tax_category");
        final int _cursorIndexOfWithholdingTaxPercent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "withholding_tax_percent");
        final int _cursorIndexOfWithheldAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "withheld_amount");
        final int _cursorIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remote_id");
        final int _cursorIndexOfSyncStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sync_status");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user_id");
        final int _cursorIndexOfTransactionFailureStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transaction_failure_status");
        final int _cursorIndexOfSyncStatusStr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sync_status_str");
        final int _cursorIndexOfLocalHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "local_hash");
        final int _cursorIndexOfCreatedAtTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_at_timestamp");
        final int _cursorIndexOfSyncedAtTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "synced_at_timestamp");
        final int _cursorIndexOfInvoicePayloadJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invoice_payload_json");
        final int _cursorIndexOfProviderProcessId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "provider_process_id");
        final int _cursorIndexOfExternalSystemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "external_system_id");
        // Declared final and assigned in exactly one branch below, so the compiler checks that
        // every path sets it before the return.
        final Sale _result;
        // step() moves to the first result row and returns false when there is none. Only one row
        // is ever read, so if several rows shared an id, the rest would be ignored.
        if (_stmt.step()) {
          _result = new Sale();
          // id is read without a NULL check into a primitive field.
          _result.id = _stmt.getLong(_cursorIndexOfId);
          // Text columns are tested with isNull first so that SQL NULL becomes Java null rather
          // than a value read from an empty column.
          if (_stmt.isNull(_cursorIndexOfInvoiceMark)) {
            _result.invoiceMark = null;
          } else {
            _result.invoiceMark = _stmt.getText(_cursorIndexOfInvoiceMark);
          }
          if (_stmt.isNull(_cursorIndexOfInvoiceUid)) {
            _result.invoiceUid = null;
          } else {
            _result.invoiceUid = _stmt.getText(_cursorIndexOfInvoiceUid);
          }
          if (_stmt.isNull(_cursorIndexOfQrUrl)) {
            _result.qrUrl = null;
          } else {
            _result.qrUrl = _stmt.getText(_cursorIndexOfQrUrl);
          }
          // timestamp and totalAmount are read with no NULL check. SQLite reads a NULL column as 0
          // or 0.0, so a missing value shows up as zero and not as null.
          _result.timestamp = _stmt.getLong(_cursorIndexOfTimestamp);
          _result.totalAmount = _stmt.getDouble(_cursorIndexOfTotalAmount);
          if (_stmt.isNull(_cursorIndexOfPaymentMethodName)) {
            _result.paymentMethodName = null;
          } else {
            _result.paymentMethodName = _stmt.getText(_cursorIndexOfPaymentMethodName);
          }
          if (_stmt.isNull(_cursorIndexOfPaymentMethodBehavior)) {
            _result.paymentMethodBehavior = null;
          } else {
            _result.paymentMethodBehavior = _stmt.getText(_cursorIndexOfPaymentMethodBehavior);
          }
          if (_stmt.isNull(_cursorIndexOfDocumentTypeName)) {
            _result.documentTypeName = null;
          } else {
            _result.documentTypeName = _stmt.getText(_cursorIndexOfDocumentTypeName);
          }
          if (_stmt.isNull(_cursorIndexOfDocumentTypeSeries)) {
            _result.documentTypeSeries = null;
          } else {
            _result.documentTypeSeries = _stmt.getText(_cursorIndexOfDocumentTypeSeries);
          }
          if (_stmt.isNull(_cursorIndexOfDocumentNumber)) {
            _result.documentNumber = null;
          } else {
            _result.documentNumber = _stmt.getText(_cursorIndexOfDocumentNumber);
          }
          // The three totals go straight into primitive doubles, so NULL in any of them also reads
          // as 0.0.
          _result.totalNetValue = _stmt.getDouble(_cursorIndexOfTotalNetValue);
          _result.totalVatAmount = _stmt.getDouble(_cursorIndexOfTotalVatAmount);
          _result.totalGrossAmount = _stmt.getDouble(_cursorIndexOfTotalGrossAmount);
          if (_stmt.isNull(_cursorIndexOfPaymentMethodCode)) {
            _result.paymentMethodCode = null;
          } else {
            _result.paymentMethodCode = _stmt.getText(_cursorIndexOfPaymentMethodCode);
          }
          if (_stmt.isNull(_cursorIndexOfComments)) {
            _result.comments = null;
          } else {
            _result.comments = _stmt.getText(_cursorIndexOfComments);
          }
          // customerId and customerBranchId are nullable, so the NULL check keeps a missing
          // customer distinct from customer 0.
          if (_stmt.isNull(_cursorIndexOfCustomerId)) {
            _result.customerId = null;
          } else {
            _result.customerId = _stmt.getLong(_cursorIndexOfCustomerId);
          }
          if (_stmt.isNull(_cursorIndexOfCustomerBranchId)) {
            _result.customerBranchId = null;
          } else {
            _result.customerBranchId = _stmt.getLong(_cursorIndexOfCustomerBranchId);
          }
          if (_stmt.isNull(_cursorIndexOfProviderDetailsJson)) {
            _result.providerDetailsJson = null;
          } else {
            _result.providerDetailsJson = _stmt.getText(_cursorIndexOfProviderDetailsJson);
          }
          // tipAmount has no NULL check, so a NULL tip reads as 0.0.
          _result.tipAmount = _stmt.getDouble(_cursorIndexOfTipAmount);
          if (_stmt.isNull(_cursorIndexOfDocumentTypeCode)) {
            _result.documentTypeCode = null;
          } else {
            _result.documentTypeCode = _stmt.getText(_cursorIndexOfDocumentTypeCode);
          }
          if (_stmt.isNull(_cursorIndexOfStatus)) {
            _result.status = null;
          } else {
            _result.status = _stmt.getText(_cursorIndexOfStatus);
          }
          if (_stmt.isNull(_cursorIndexOfMovePurpose)) {
            _result.movePurpose = null;
          } else {
            _result.movePurpose = _stmt.getText(_cursorIndexOfMovePurpose);
          }
          if (_stmt.isNull(_cursorIndexOfVehicleNumber)) {
            _result.vehicleNumber = null;
          } else {
            _result.vehicleNumber = _stmt.getText(_cursorIndexOfVehicleNumber);
          }
          // The stored 64-bit integer is narrowed to int by a cast, which keeps only the low 32
          // bits. For example, a stored 4294967301 (2^32 + 5) would arrive as 5.
          _result.receivingNotePurpose = (int) (_stmt.getLong(_cursorIndexOfReceivingNotePurpose));
          if (_stmt.isNull(_cursorIndexOfWithholdingTaxCategory)) {
            _result.withholdingTaxCategory = null;
          } else {
            _result.withholdingTaxCategory = _stmt.getText(_cursorIndexOfWithholdingTaxCategory);
          }
          // The withholding percent and amount use a NULL check, so "no withholding" (null) stays
          // different from a withholding of 0.0.
          if (_stmt.isNull(_cursorIndexOfWithholdingTaxPercent)) {
            _result.withholdingTaxPercent = null;
          } else {
            _result.withholdingTaxPercent = _stmt.getDouble(_cursorIndexOfWithholdingTaxPercent);
          }
          if (_stmt.isNull(_cursorIndexOfWithheldAmount)) {
            _result.withheldAmount = null;
          } else {
            _result.withheldAmount = _stmt.getDouble(_cursorIndexOfWithheldAmount);
          }
          if (_stmt.isNull(_cursorIndexOfRemoteId)) {
            _result.remoteId = null;
          } else {
            _result.remoteId = _stmt.getText(_cursorIndexOfRemoteId);
          }
          // syncStatus is narrowed to a primitive int with no NULL check, so a NULL status reads
          // as 0.
          _result.syncStatus = (int) (_stmt.getLong(_cursorIndexOfSyncStatus));
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _result.userId = null;
          } else {
            // userId is checked for NULL before the cast, so only non-null values are narrowed to
            // int.
            _result.userId = (int) (_stmt.getLong(_cursorIndexOfUserId));
          }
          // transactionFailureStatus is narrowed like syncStatus, and NULL reads as 0.
          _result.transactionFailureStatus = (int) (_stmt.getLong(_cursorIndexOfTransactionFailureStatus));
          if (_stmt.isNull(_cursorIndexOfSyncStatusStr)) {
            _result.syncStatusStr = null;
          } else {
            _result.syncStatusStr = _stmt.getText(_cursorIndexOfSyncStatusStr);
          }
          if (_stmt.isNull(_cursorIndexOfLocalHash)) {
            _result.localHash = null;
          } else {
            _result.localHash = _stmt.getText(_cursorIndexOfLocalHash);
          }
          // Both timestamps are primitive longs, so a row that was never synced and holds NULL in
          // synced_at_timestamp yields 0 here.
          _result.createdAtTimestamp = _stmt.getLong(_cursorIndexOfCreatedAtTimestamp);
          _result.syncedAtTimestamp = _stmt.getLong(_cursorIndexOfSyncedAtTimestamp);
          if (_stmt.isNull(_cursorIndexOfInvoicePayloadJson)) {
            _result.invoicePayloadJson = null;
          } else {
            _result.invoicePayloadJson = _stmt.getText(_cursorIndexOfInvoicePayloadJson);
          }
          if (_stmt.isNull(_cursorIndexOfProviderProcessId)) {
            _result.providerProcessId = null;
          } else {
            _result.providerProcessId = _stmt.getText(_cursorIndexOfProviderProcessId);
          }
          if (_stmt.isNull(_cursorIndexOfExternalSystemId)) {
            _result.externalSystemId = null;
          } else {
            _result.externalSystemId = _stmt.getText(_cursorIndexOfExternalSystemId);
          }
        } else {
          // No matching row gives null rather than an exception, so callers must check for null
          // before using the result.
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a getter
        // throws, so no statement is left open on the connection.
        _stmt.close();
      }
    });
  }
}
