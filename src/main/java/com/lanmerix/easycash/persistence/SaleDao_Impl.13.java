/*
 * Reads from the Room database the sales that are not cancelled and share a document series and
 * number, leaving out one sale by id, and maps each row onto a Sale object. The single query
 * method prepares the SQL on a connection lent by DBUtil.performBlocking and binds the three
 * arguments by position. It then looks up each column index once by name, steps through the rows
 * and copies every column into a new Sale. Nullable columns are checked with isNull before
 * reading, so they map to null and not to zero. The statement is closed in a finally block
 * whatever happens.
 */
package com.lanmerix.easycash.persistence;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import com.lanmerix.easycash.models.Sale;

import java.util.ArrayList;
import java.util.List;

public final class SaleDao_Impl implements SaleDao {
  /**
   * Database that supplies the connection for every query; reads reach it through DBUtil, and this
   * class keeps no connection of its own.
   */
  private final RoomDatabase __db;

  /**
   * Returns the matching sales in ascending id order, or an empty list when none match; it never
   * returns null. SQL comparisons with NULL are never true, so a null series or a null number
   * yields an empty list. A caller that wants rows with no series must pass an empty string, which
   * is what COALESCE turns a stored NULL into. For example, series "" and number "17" finds a row
   * whose documentTypeSeries is NULL and whose documentNumber is "17".
   */
  @Override
  public List<Sale> findSalesBySeriesAndNumber(final String series, final String number,
      final long excludeSaleId) {
    // Rows whose status is NULL are dropped as well, because NULL != 'CANCELLED' is not true.
    // Passing an excludeSaleId that no row has excludes nothing. ORDER BY id gives a stable order,
    // so the first element is always the lowest matching id.
    final String _sql = "SELECT * FROM sales WHERE COALESCE(documentTypeSeries, '') = ? AND documentNumber = ? AND id != ? AND status != 'CANCELLED' ORDER BY id ASC";
    // performBlocking runs the lambda on the calling thread and waits for it. The true and false
    // flags ask for a read-only connection with no transaction, which is enough for a single
    // SELECT.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Arguments are bound by 1-based position, in the order the placeholders appear: series,
        // then number, then the excluded id.
        int _argIndex = 1;
        // A null series is bound as NULL, but the comparison then matches no row, as noted above
        // the method.
        if (series == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, series);
        }
        _argIndex = 2;
        if (number == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, number);
        }
        _argIndex = 3;
        // The id is bound as a long with no null branch, since excludeSaleId is a primitive.
        _stmt.bindLong(_argIndex, excludeSaleId);
        // Each column index is looked up once by name before stepping, so the loop reads by
        // position. getColumnIndexOrThrow throws if a named column is missing from the SELECT *
        // result, so a schema that lacks any of these columns fails before any row is read.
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
        // Filled in query order. It stays empty when the first call to step returns false.
        final List<Sale> _result = new ArrayList<Sale>();
        // Each step moves to the next row. A fresh Sale is built for every row, so no two list
        // entries share an instance.
        while (_stmt.step()) {
          final Sale _item;
          _item = new Sale();
          // Columns read without an isNull check come back as 0 or 0.0 when the stored value is
          // NULL, because SQLite converts NULL to zero on numeric reads.
          _item.id = _stmt.getLong(_columnIndexOfId);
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
          // The series is returned as stored. A row matched through COALESCE with an empty series
          // therefore still carries null here, not "".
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
          // Boxed fields such as customerId keep NULL as null. This lets a sale with no customer
          // be told apart from one whose customer id is 0.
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
          // Integer columns are read as long and narrowed with a cast. A stored value outside the
          // int range would wrap silently instead of failing.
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
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _item.remoteId = null;
          } else {
            _item.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          _item.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
            // userId is the only narrowed column that keeps NULL as null. receivingNotePurpose,
            // syncStatus and transactionFailureStatus give 0 for NULL.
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
          // Both timestamps are read as plain longs, so a NULL synced_at_timestamp, for example,
          // becomes 0.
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
          // Rows are appended as they are stepped, which keeps the ascending id order from the
          // query.
          _result.add(_item);
        }
        // The list is returned from inside the lambda, and performBlocking passes it back as the
        // method's result.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
