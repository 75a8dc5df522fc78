/*
 * Loads sales from a Room database for a time window and turns each row into a Sale object. The
 * one query method runs its work on a connection lent by DBUtil.performBlocking. It prepares the
 * SQL, binds the two bounds, looks up every column's index by name once, then steps through the
 * rows and copies each column into a new Sale. The statement is closed in a finally block whether
 * the mapping finishes or throws. The __db field is the only state the method shares, and each
 * call prepares and closes its own statement, so calls do not depend on each other's order.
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
 * Implements SaleDao by reading raw rows itself and setting Sale fields directly, so each
 * column-to-field pairing here must match the sales table's column names exactly.
 */
public final class SaleDao_Impl implements SaleDao {
    /**
     * Every query gets its connection through this database. It is final, so it stays the same for
     * the object's whole life.
     */
    private final RoomDatabase __db;

    /**
     * Loads the sales whose timestamp lies within the given range (inclusive),
     * newest first, mapping each row onto a Sale object.
     */
    @Override
    public List<Sale> getSalesBetweenDates(final long fromTimestamp, final long toTimestamp) {
        // BETWEEN includes both ends, so with fromTimestamp=1000 and toTimestamp=2000 rows stamped
        // 1000 and 2000 are both returned. If fromTimestamp is greater than toTimestamp, no row
        // matches and the list comes back empty. Rows with equal timestamps have no set order
        // among themselves.
        final String _sql = "SELECT * FROM sales WHERE timestamp BETWEEN ? AND ? ORDER BY timestamp DESC";
        // performBlocking holds the calling thread until the lambda returns, and its result
        // becomes this method's result. The true, false arguments ask for a read-only connection
        // that is not wrapped in a transaction.
        return DBUtil.performBlocking(__db, true, false, _connection -> {
            SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Parameter positions count from 1, so the first ? gets the lower bound and the
                // second ? gets the upper bound.
                _stmt.bindLong(1, fromTimestamp);
                _stmt.bindLong(2, toTimestamp);
                // Each index is looked up once, before the loop, so reading each row only uses
                // integer positions. getColumnIndexOrThrow fails at once if a name is missing from
                // the result, which shows a schema mismatch before any Sale is built.
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfInvoiceMark = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invoiceMark");
                int _columnIndexOfInvoiceUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invoiceUid");
                int _columnIndexOfQrUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qrUrl");
                int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
                int _columnIndexOfTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalAmount");
                int _columnIndexOfPaymentMethodName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentMethodName");
                int _columnIndexOfPaymentMethodBehavior = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentMethodBehavior");
                int _columnIndexOfDocumentTypeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentTypeName");
                int _columnIndexOfDocumentTypeSeries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentTypeSeries");
                int _columnIndexOfDocumentNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentNumber");
                int _columnIndexOfTotalNetValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalNetValue");
                int _columnIndexOfTotalVatAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalVatAmount");
                int _columnIndexOfTotalGrossAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalGrossAmount");
                int _columnIndexOfPaymentMethodCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentMethodCode");
                int _columnIndexOfComments = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "comments");
                int _columnIndexOfCustomerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerId");
                int _columnIndexOfCustomerBranchId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerBranchId");
                int _columnIndexOfProviderDetailsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "providerDetailsJson");
                int _columnIndexOfTipAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tipAmount");
                int _columnIndexOfDocumentTypeCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentTypeCode");
                int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                int _columnIndexOfMovePurpose = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "movePurpose");
                int _columnIndexOfVehicleNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vehicleNumber");
                // From here the column names use snake_case while the Sale fields use camelCase.
                // The pairing rests only on these literal strings, so renaming a column means
                // changing the string here too.
                int _columnIndexOfReceivingNotePurpose = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receiving_note_purpose");
                int _columnIndexOfWithholdingTaxCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "withholding_tax_category");
                int _columnIndexOfWithholdingTaxPercent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "withholding_tax_percent");
                int _columnIndexOfWithheldAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "withheld_amount");
                int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remote_id");
                int _columnIndexOfSyncStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sync_status");
                int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user_id");
                int _columnIndexOfTransactionFailureStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transaction_failure_status");
                int _columnIndexOfSyncStatusStr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sync_status_str");
                int _columnIndexOfLocalHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "local_hash");
                int _columnIndexOfCreatedAtTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_at_timestamp");
                int _columnIndexOfSyncedAtTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "synced_at_timestamp");
                int _columnIndexOfInvoicePayloadJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invoice_payload_json");
                int _columnIndexOfProviderProcessId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "provider_process_id");
                int _columnIndexOfExternalSystemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "external_system_id");
                // A query that matches nothing gives back this empty list, never null.
                List<Sale> _result = new ArrayList<>();
                // step moves to the next row and returns false once the rows run out. That ends
                // the loop after the last match, or right away when nothing matched.
                while (_stmt.step()) {
                    Sale _item = new Sale();
                    // id is read with no null check into a primitive, because every row is
                    // expected to have one.
                    _item.id = _stmt.getLong(_columnIndexOfId);
                    // Nullable text columns first check isNull, so a SQL NULL becomes a Java null
                    // rather than some converted value. The same pattern repeats for every
                    // optional column below.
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
                    // timestamp and totalAmount have no null check. SQLite's numeric reads give 0
                    // or 0.0 for NULL, so such a row would show as time 0 or amount 0.0 rather
                    // than failing.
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
                    // The three totals are read as plain doubles with no null check, so a missing
                    // value reads as 0.0 and cannot be told apart from a real zero.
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
                    // customerId and customerBranchId are boxed Longs, so a NULL column stays null
                    // and is kept apart from an id of 0.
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
                    // tipAmount is read as a plain double, so a missing tip and a zero tip both
                    // come out as 0.0.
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
                    // The column is read as a long and cut down to int, keeping only the low 32
                    // bits. For example, 4294967297 becomes 1, while any value within int range
                    // comes through unchanged.
                    _item.receivingNotePurpose = (int) _stmt.getLong(_columnIndexOfReceivingNotePurpose);
                    if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
                        _item.withholdingTaxCategory = null;
                    } else {
                        _item.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
                    }
                    // The withholding percent and amount are boxed Doubles, so NULL stays null
                    // instead of collapsing to 0.0 like the plain-double totals above.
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
                    // syncStatus is a primitive int with no null check, so a NULL reads as 0. It
                    // is cut down from long the same way as receivingNotePurpose.
                    _item.syncStatus = (int) _stmt.getLong(_columnIndexOfSyncStatus);
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _item.userId = null;
                    } else {
                        // userId is nullable, so it is checked first. Only a non-NULL value is
                        // read as a long and cut down to int.
                        _item.userId = (int) _stmt.getLong(_columnIndexOfUserId);
                    }
                    // transactionFailureStatus follows the syncStatus rule: no null check, read as
                    // long, cut down to int, and NULL reads as 0.
                    _item.transactionFailureStatus = (int) _stmt.getLong(_columnIndexOfTransactionFailureStatus);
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
                    // Both time columns are plain longs with no null check. A sale that was never
                    // synced would therefore show syncedAtTimestamp as 0 if its column holds NULL.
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
                    // Items are added in the order rows arrive, so the list keeps the query's
                    // newest-first order.
                    _result.add(_item);
                }
                // Returning from inside try still runs the finally block, so the statement is
                // closed before the list reaches performBlocking and then the caller.
                return _result;
            } finally {
                // This runs on every exit: a normal return, a failed column lookup, or an error
                // while reading a row. It releases the prepared statement each time, so repeated
                // calls do not leave statements open on the connection.
                _stmt.close();
            }
        });
    }

}
