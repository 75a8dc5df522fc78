/*
 * Answers the sales reporting queries against the sales and sale_items tables, plus one listing of
 * dispatch-type sales. Every method follows the same pattern: it hands a lambda to
 * DBUtil.performBlocking on the shared database handle, which blocks the caller until the query
 * finishes. The lambda prepares the SQL, binds the two timestamp bounds where there are any, steps
 * through the rows into plain values or model objects, and closes the statement in a finally
 * block. Aggregates come back as a nullable Double, an int or a list of ReportSummaryItem name and
 * amount pairs, and full rows come back as Sale objects. Nothing is cached between calls, so each
 * call reads the current table contents.
 */
package com.lanmerix.easycash.persistence;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.lanmerix.easycash.models.ReportSummaryItem;
import com.lanmerix.easycash.models.Sale;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method is independent and keeps no state between calls apart from the database handle, so
 * the methods can be called in any order.
 */
public final class SaleDao_Impl implements SaleDao {
  /**
   * Database handle passed to every performBlocking call; all queries in this class run through
   * it.
   */
  private final RoomDatabase __db;



  @Override
  public Double getTotalGrossAmountBetweenDates(final long startTimestamp, final long endTimestamp) {
    // Credit documents are subtracted and every other document is added, so gross 100 plus a
    // credit of 30 gives 70. The match is a substring LIKE on documentTypeName, and SQLite LIKE
    // folds case only for ASCII letters, so the Greek marker must appear exactly as written.
    // BETWEEN includes both bounds. A row whose status is NULL also fails status != 'REJECTED'
    // under SQL null logic, so such rows are left out.
    final String _sql = "SELECT SUM(CASE WHEN documentTypeName LIKE '%ΠΙΣΤΩΤΙΚΟ%' THEN -totalGrossAmount ELSE totalGrossAmount END) FROM sales WHERE timestamp BETWEEN ? AND ? AND status != 'REJECTED'";
    // The two boolean arguments are passed the same way in every query here, so all of these reads
    // use identical connection settings.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      // Bind positions are 1-based and follow the order of the question marks: start first, then
      // end.
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, startTimestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, endTimestamp);
        final Double _result;
        // An aggregate query without GROUP BY always yields one row, so this branch normally runs;
        // the else branch is only a guard.
        if (_stmt.step()) {
          // SUM over zero matching rows gives NULL rather than 0. The caller therefore receives
          // null for an empty range and must handle it before doing arithmetic.
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = (double) (_stmt.getDouble(0));
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when binding or reading throws,
        // so a failed query leaves no open statement behind.
        _stmt.close();
      }
    });
  }

  @Override
  public int getSalesCountBetweenDates(final long startTimestamp, final long endTimestamp) {
    // This uses the same date and status filter as the gross total, so the count describes the
    // same set of sales. Rows with a NULL status are not counted either.
    final String _sql = "SELECT COUNT(*) FROM sales WHERE timestamp BETWEEN ? AND ? AND status != 'REJECTED'";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, startTimestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, endTimestamp);
        final int _result;
        // COUNT(*) always returns one row, with 0 when nothing matches, so the else branch is only
        // a fallback. The long is narrowed to int, which keeps only the low 32 bits of very large
        // counts.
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

  @Override
  public List<ReportSummaryItem> getSalesTotalByDepartment(final long startTimestamp,
      final long endTimestamp) {
    // The subquery picks the qualifying sale ids, and their item rows are then grouped by item
    // name. Each group sums the price column of its item rows as stored, with no other factor
    // applied. Items whose name is NULL end up together in a single group.
    final String _sql = "SELECT name, SUM(price) as totalAmount FROM sale_items WHERE saleId IN (SELECT id FROM sales WHERE timestamp BETWEEN ? AND ? AND status != 'REJECTED') GROUP BY name";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, startTimestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, endTimestamp);
        // The list is created before the loop, so a range with no sales returns an empty list,
        // never null.
        final List<ReportSummaryItem> _result = new ArrayList<ReportSummaryItem>();
        while (_stmt.step()) {
          final ReportSummaryItem _item;
          final String _tmpName;
          // A group can carry a NULL name, so the name is checked and passed on as null instead of
          // being read as text.
          if (_stmt.isNull(0)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(0);
          }
          final double _tmpTotalAmount;
          // The sum is read as a primitive double with no null check, unlike the gross total
          // method, which returns a nullable Double.
          _tmpTotalAmount = _stmt.getDouble(1);
          _item = new ReportSummaryItem(_tmpName,_tmpTotalAmount);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<ReportSummaryItem> getSalesTotalByPaymentMethod(final long startTimestamp,
      final long endTimestamp) {
    // The sum here is over totalAmount with no sign handling, so credit documents add to their
    // payment method's total. Because of that, these totals need not add up to
    // getTotalGrossAmountBetweenDates for the same range. Sales with a NULL payment method name
    // form one group whose name comes back as null.
    final String _sql = "SELECT paymentMethodName as name, SUM(totalAmount) as totalAmount FROM sales WHERE timestamp BETWEEN ? AND ? AND status != 'REJECTED' GROUP BY paymentMethodName";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, startTimestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, endTimestamp);
        final List<ReportSummaryItem> _result = new ArrayList<ReportSummaryItem>();
        // The result has one ReportSummaryItem per distinct paymentMethodName. No ORDER BY is
        // given, so the order of the rows is whatever SQLite produces.
        while (_stmt.step()) {
          final ReportSummaryItem _item;
          final String _tmpName;
          if (_stmt.isNull(0)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(0);
          }
          final double _tmpTotalAmount;
          _tmpTotalAmount = _stmt.getDouble(1);
          _item = new ReportSummaryItem(_tmpName,_tmpTotalAmount);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<ReportSummaryItem> getSalesTotalByDocumentType(final long startTimestamp,
      final long endTimestamp) {
    // This groups by documentTypeName and sums totalAmount. Credit documents therefore show up as
    // their own positive group instead of being netted against the others.
    final String _sql = "SELECT documentTypeName as name, SUM(totalAmount) as totalAmount FROM sales WHERE timestamp BETWEEN ? AND ? AND status != 'REJECTED' GROUP BY documentTypeName";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, startTimestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, endTimestamp);
        final List<ReportSummaryItem> _result = new ArrayList<ReportSummaryItem>();
        // Each row becomes one ReportSummaryItem, with the document type name as its label and the
        // summed amount as its value.
        while (_stmt.step()) {
          final ReportSummaryItem _item;
          final String _tmpName;
          if (_stmt.isNull(0)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(0);
          }
          final double _tmpTotalAmount;
          _tmpTotalAmount = _stmt.getDouble(1);
          _item = new ReportSummaryItem(_tmpName,_tmpTotalAmount);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<ReportSummaryItem> getSalesTotalByVatRate(final long startTimestamp,
      final long endTimestamp) {
    // The label is the stored fraction written as a whole percent, so vatPercentage 0.24 becomes
    // 24.0 and then "24%". Grouping is on the raw vatPercentage, not on the label. Two stored
    // rates that print the same label therefore produce two separate rows with the same name. The
    // amount is the summed vatAmount of the items, not their price.
    final String _sql = "SELECT printf('%.0f%%', vatPercentage * 100) as name, SUM(vatAmount) as totalAmount FROM sale_items WHERE saleId IN (SELECT id FROM sales WHERE timestamp BETWEEN ? AND ? AND status != 'REJECTED') GROUP BY vatPercentage";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, startTimestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, endTimestamp);
        final List<ReportSummaryItem> _result = new ArrayList<ReportSummaryItem>();
        while (_stmt.step()) {
          final ReportSummaryItem _item;
          final String _tmpName;
          // printf on a NULL vatPercentage can yield a NULL label, so the name is null-checked
          // like in the other grouped queries.
          if (_stmt.isNull(0)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(0);
          }
          final double _tmpTotalAmount;
          _tmpTotalAmount = _stmt.getDouble(1);
          _item = new ReportSummaryItem(_tmpName,_tmpTotalAmount);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<Sale> getDispatchSales() {
    // Unlike the report queries, this one has no date range and no status filter, so rejected
    // sales are included too. A sale qualifies if its code is one of the five listed codes, or if
    // its joined document type has is_also_delivery_note = 1. With the LEFT JOIN, a sale whose
    // code has no document_types row can still match through the code list. Newest sales come
    // first.
    final String _sql = "SELECT s.* FROM sales s LEFT JOIN document_types dt ON s.documentTypeCode = dt.code WHERE s.documentTypeCode IN ('9.1', '9.2', '9.3', '10.1', '10.2')    OR dt.is_also_delivery_note = 1 ORDER BY s.timestamp DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up once, before the loop, and reused for every row.
        // getColumnIndexOrThrow throws if the selected sales columns do not include a name, so
        // this list must change along with the table's columns.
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
        // The list is empty rather than null when no sale qualifies.
        final List<Sale> _result = new ArrayList<Sale>();
        while (_stmt.step()) {
          final Sale _item;
          _item = new Sale();
          // id, timestamp and the monetary totals are read straight into primitives without a null
          // check.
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
          // customerId and customerBranchId are nullable Long fields. A NULL column stays null
          // instead of turning into 0, so a sale without a customer can be told apart from one
          // whose id is 0.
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
          // tipAmount is read with no null check, unlike the optional withholding amounts further
          // down.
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
          // receivingNotePurpose is narrowed from long to int without a null check, so the stored
          // value is expected to fit in an int.
          _item.receivingNotePurpose = (int) (_stmt.getLong(_columnIndexOfReceivingNotePurpose));
          if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
            _item.withholdingTaxCategory = null;
          } else {
            _item.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
          }
          // The withholding percent and withheld amount are nullable Doubles, so a sale without
          // withholding keeps null rather than 0.0.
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
          // syncStatus and transactionFailureStatus are narrowed to int without a null check. The
          // optional syncStatusStr text is kept alongside syncStatus.
          _item.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
          // userId is the only nullable integer field narrowed to int here. It is null-checked
          // first, and the long is cast only when a value is present.
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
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
          // Both timestamps are read as primitive longs with no null check, so a sale that has
          // never been synced still gets a number in syncedAtTimestamp rather than null.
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
          // Each Sale is filled completely before it is added, so the list never holds a half-read
          // row unless reading throws, in which case the whole call fails.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
