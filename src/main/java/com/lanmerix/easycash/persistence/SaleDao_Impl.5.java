/*
 * Reads every sale row whose text sync state is one of two pending values and turns each row into
 * a Sale object, in ascending id order. The single query method hands a lambda to
 * DBUtil.performBlocking, which supplies a connection. The lambda prepares one statement, looks up
 * each column's position once, then steps through the rows and copies each column into the
 * matching field. The only state used is the database held in __db. The statement is always closed
 * before the list or any exception leaves the lambda.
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
    // Database handle passed to DBUtil.performBlocking; every read in this class goes through it,
    // so it must be set before any query method runs.
    private final RoomDatabase __db;

    // Returns an empty list, never null, when no row matches, because the list is created before
    // the first step and only filled inside the loop.
    @Override
    public List<Sale> getPendingProviderSyncSales() {
        // The true and false arguments ask for a read-only connection with no wrapping
        // transaction, which is enough for one SELECT; the call blocks the calling thread until
        // the lambda returns its list.
        return DBUtil.performBlocking(__db, true, false, _connection -> {
            // The IN list matches the two status words exactly and case-sensitively, so a row
            // whose sync_status_str is NULL or holds any other word is left out; ORDER BY id ASC
            // makes callers see older ids first, for example ids 3, 7, 12 rather than the order
            // SQLite happens to store them in.
            final String _sql = "SELECT * FROM sales WHERE sync_status_str IN ('PENDING_PROVIDER_SYNC', 'PENDING_PAROCHOS_LOOKUP') ORDER BY id ASC";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            // The try block is there only so the finally can close the statement, whether the loop
            // finishes or a read throws.
            try {
                // Every column position is looked up once, before the loop, so each row costs only
                // index-based reads; getColumnIndexOrThrow throws if the result set has no column
                // of that name, so renaming a column in the table without changing these strings
                // makes the whole query fail instead of quietly leaving a field empty.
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
                // From here on the column names are written in snake_case while the Sale fields
                // are in camelCase, so each string must match the table column exactly, not the
                // Java field it fills.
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
                // Results are collected into this list in the same order the rows come back, which
                // keeps the id ordering set by the query.
                final List<Sale> _result = new ArrayList<Sale>();
                // step() moves to the next row and returns false once the rows run out, so zero
                // rows means the body never runs.
                while (_stmt.step()) {
                    final Sale _item;
                    // A fresh Sale per row, so no field value carries over from the previous row.
                    _item = new Sale();
                    // id is read with no null check because the code treats it as always present.
                    _item.id = _stmt.getLong(_columnIndexOfId);
                    // Nullable text columns are checked with isNull first, so a NULL becomes a
                    // Java null instead of whatever getText would return for it; the same pattern
                    // repeats for every text and boxed numeric field below.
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
                    // timestamp and totalAmount have no isNull check; if either column held NULL,
                    // SQLite's conversion rules would make the read return 0 or 0.0 rather than
                    // signal a missing value.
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
                    // customerId and customerBranchId are boxed Long fields, so the null check
                    // keeps "no customer" separate from a real id of 0.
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
                    // tipAmount is read as a primitive double, so a NULL tip reads as 0.0, the
                    // same as a zero tip.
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
                    // The long is narrowed to int by a cast, which keeps only the low 32 bits; a
                    // stored value of 4294967297 would come out as 1, and anything within int
                    // range is copied unchanged.
                    _item.receivingNotePurpose = (int) (_stmt.getLong(_columnIndexOfReceivingNotePurpose));
                    if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
                        _item.withholdingTaxCategory = null;
                    } else {
                        _item.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
                    }
                    // withholdingTaxPercent and withheldAmount are boxed Double fields, so a NULL
                    // stays null and can be told apart from a real 0.0.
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
                    // syncStatus is the integer sync state, a different column from the
                    // sync_status_str text the WHERE clause filters on; the two are read
                    // independently and nothing here checks that they agree.
                    _item.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
                    // userId is nullable, but when present it is still narrowed from long to int
                    // with the same low-32-bit cast used for syncStatus.
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _item.userId = null;
                    } else {
                        _item.userId = (int) (_stmt.getLong(_columnIndexOfUserId));
                    }
                    // transactionFailureStatus has no null check, so a NULL column reads as 0
                    // before the int cast.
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
                    // Both timestamps are read as primitive longs, so a sale that has never synced
                    // and has a NULL synced_at_timestamp shows up with syncedAtTimestamp equal to
                    // 0.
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
                    // The item is added only after every column has been copied, so an exception
                    // partway through a row leaves that row out of the list and ends the whole
                    // call.
                    _result.add(_item);
                }
                // Returning from inside the try still runs the finally, so the statement is closed
                // before the list reaches performBlocking.
                return _result;
            } finally {
                // Closing here releases the prepared statement on every path, including when
                // getColumnIndexOrThrow or a column read throws partway through the rows.
                _stmt.close();
            }
        });
    }
}
