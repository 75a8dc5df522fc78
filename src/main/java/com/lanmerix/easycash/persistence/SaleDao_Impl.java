/*
 * Persists sales and their line items in SQLite through Room, and answers the lookups, reports and
 * sync-state updates over stored sales. The constructor builds three reusable adapters: an insert
 * for a sale, an insert for sale items and a full-row update for a sale. Each adapter binds entity
 * fields to numbered placeholders in the same order as the column list of its SQL. The public
 * methods hand these adapters to DBUtil.performBlocking on the shared database, so every call
 * blocks its thread until SQLite finishes; writes run inside a transaction and the lookups run
 * read-only. The item adapter binds saleId exactly as given, so tying items to a new sale relies on
 * the caller copying the id that insert returns into each item before calling insertAll.
 */
package com.lanmerix.easycash.persistence;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import com.lanmerix.easycash.models.ReportSummaryItem;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SaleDao_Impl implements SaleDao {
  // Database that every method runs its work against; the adapters hold no connection of their own
  // and receive one per call.
  private final RoomDatabase __db;

  // Adapters are created once in the constructor and reused, so each call only rebinds values and
  // does not rebuild its SQL text.
  private final EntityInsertAdapter<Sale> __insertAdapterOfSale;

  private final EntityInsertAdapter<SaleItem> __insertAdapterOfSaleItem;

  private final EntityDeleteOrUpdateAdapter<Sale> __updateAdapterOfSale;

  public SaleDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Binding order must match the column order in createQuery below: placeholder n takes the nth
    // listed column, so adding or moving a field means changing both together.
    this.__insertAdapterOfSale = new EntityInsertAdapter<Sale>() {
      @Override
      protected void bind(final SQLiteStatement statement, final Sale entity) {
        // The id goes through nullif in the SQL, so an id of 0 is stored as NULL and SQLite
        // assigns the next row id instead.
        statement.bindLong(1, entity.id);
        // Reference-typed fields get an explicit null check so that a null field leaves the column
        // NULL rather than being passed to bindText.
        if (entity.invoiceMark == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.invoiceMark);
        }
        if (entity.invoiceUid == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.invoiceUid);
        }
        if (entity.qrUrl == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.qrUrl);
        }
        // Primitive fields such as timestamp and the money totals are bound directly with no null
        // branch, so these columns always receive a value.
        statement.bindLong(5, entity.timestamp);
        statement.bindDouble(6, entity.totalAmount);
        if (entity.paymentMethodName == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.paymentMethodName);
        }
        if (entity.paymentMethodBehavior == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.paymentMethodBehavior);
        }
        if (entity.documentTypeName == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.documentTypeName);
        }
        if (entity.documentTypeSeries == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.documentTypeSeries);
        }
        if (entity.documentNumber == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.documentNumber);
        }
        statement.bindDouble(12, entity.totalNetValue);
        statement.bindDouble(13, entity.totalVatAmount);
        statement.bindDouble(14, entity.totalGrossAmount);
        if (entity.paymentMethodCode == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.paymentMethodCode);
        }
        if (entity.comments == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.comments);
        }
        // customerId goes through a null check before bindLong, so a sale without a customer
        // stores NULL rather than 0.
        if (entity.customerId == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.customerId);
        }
        if (entity.customerBranchId == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.customerBranchId);
        }
        if (entity.providerDetailsJson == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.providerDetailsJson);
        }
        statement.bindDouble(20, entity.tipAmount);
        // documentTypeCode, status, movePurpose, vehicleNumber and sync_status_str are NOT NULL
        // columns (migrations 8→9 and 19→20), so a null field is stored as the column's default.
        if (entity.documentTypeCode == null) {
          statement.bindText(21, "");
        } else {
          statement.bindText(21, entity.documentTypeCode);
        }
        if (entity.status == null) {
          statement.bindText(22, "NORMAL");
        } else {
          statement.bindText(22, entity.status);
        }
        if (entity.movePurpose == null) {
          statement.bindText(23, "");
        } else {
          statement.bindText(23, entity.movePurpose);
        }
        if (entity.vehicleNumber == null) {
          statement.bindText(24, "");
        } else {
          statement.bindText(24, entity.vehicleNumber);
        }
        // receivingNotePurpose, syncStatus and transactionFailureStatus are bound with bindLong
        // and never NULL, unlike syncStatusStr, which may be.
        statement.bindLong(25, entity.receivingNotePurpose);
        if (entity.withholdingTaxCategory == null) {
          statement.bindNull(26);
        } else {
          statement.bindText(26, entity.withholdingTaxCategory);
        }
        // Withholding percent and withheld amount are nullable, so a NULL here stays distinct from
        // an explicit 0.0 withholding.
        if (entity.withholdingTaxPercent == null) {
          statement.bindNull(27);
        } else {
          statement.bindDouble(27, entity.withholdingTaxPercent);
        }
        if (entity.withheldAmount == null) {
          statement.bindNull(28);
        } else {
          statement.bindDouble(28, entity.withheldAmount);
        }
        if (entity.remoteId == null) {
          statement.bindNull(29);
        } else {
          statement.bindText(29, entity.remoteId);
        }
        statement.bindLong(30, entity.syncStatus);
        if (entity.userId == null) {
          statement.bindNull(31);
        } else {
          statement.bindLong(31, entity.userId);
        }
        statement.bindLong(32, entity.transactionFailureStatus);
        if (entity.syncStatusStr == null) {
          statement.bindText(33, "ONLINE_SUCCESS");
        } else {
          statement.bindText(33, entity.syncStatusStr);
        }
        if (entity.localHash == null) {
          statement.bindNull(34);
        } else {
          statement.bindText(34, entity.localHash);
        }
        statement.bindLong(35, entity.createdAtTimestamp);
        statement.bindLong(36, entity.syncedAtTimestamp);
        if (entity.invoicePayloadJson == null) {
          statement.bindNull(37);
        } else {
          statement.bindText(37, entity.invoicePayloadJson);
        }
        if (entity.providerProcessId == null) {
          statement.bindNull(38);
        } else {
          statement.bindText(38, entity.providerProcessId);
        }
        if (entity.externalSystemId == null) {
          statement.bindNull(39);
        } else {
          statement.bindText(39, entity.externalSystemId);
        }
      }

      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `sales` (`id`,`invoiceMark`,`invoiceUid`,`qrUrl`,`timestamp`,`totalAmount`,`paymentMethodName`,`paymentMethodBehavior`,`documentTypeName`,`documentTypeSeries`,`documentNumber`,`totalNetValue`,`totalVatAmount`,`totalGrossAmount`,`paymentMethodCode`,`comments`,`customerId`,`customerBranchId`,`providerDetailsJson`,`tipAmount`,`documentTypeCode`,`status`,`movePurpose`,`vehicleNumber`,`receiving_note_purpose`,`withholding_tax_category`,`withholding_tax_percent`,`withheld_amount`,`remote_id`,`sync_status`,`user_id`,`transaction_failure_status`,`sync_status_str`,`local_hash`,`created_at_timestamp`,`synced_at_timestamp`,`invoice_payload_json`,`provider_process_id`,`external_system_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Item rows follow the same pattern: an id of 0 lets SQLite pick a row id, and every other
    // column is bound in the listed order.
    this.__insertAdapterOfSaleItem = new EntityInsertAdapter<SaleItem>() {
      @Override
      protected void bind(final SQLiteStatement statement,
          final SaleItem entity) {
        statement.bindLong(1, entity.id);
        // saleId is bound as stored on the item and is not filled in here, so it must already hold
        // the parent sale's id.
        statement.bindLong(2, entity.saleId);
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.name);
        }
        statement.bindDouble(4, entity.quantity);
        statement.bindDouble(5, entity.price);
        statement.bindDouble(6, entity.unitPrice);
        statement.bindDouble(7, entity.discountPercentage);
        statement.bindDouble(8, entity.vatPercentage);
        statement.bindDouble(9, entity.vatAmount);
        // mydataVatCategoryId, departmentId and the amounts are primitives, so their columns
        // always receive the item's current number and are never NULL.
        statement.bindLong(10, entity.mydataVatCategoryId);
        if (entity.notes == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.notes);
        }
        statement.bindLong(12, entity.departmentId);
        statement.bindDouble(13, entity.otherTaxesAmount);
      }

      @Override
      protected String createQuery() {
        // Column names mix camelCase and snake_case, so each must keep the exact spelling used
        // here; the thirteen placeholders match the thirteen binds above.
        return "INSERT OR ABORT INTO `sale_items` (`id`,`saleId`,`name`,`quantity`,`price`,`unit_price`,`discount_percentage`,`vatPercentage`,`vatAmount`,`mydataVatCategoryId`,`notes`,`departmentId`,`other_taxes_amount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // The update adapter binds all 39 columns again plus the id a second time for the WHERE
    // clause, so it rewrites every column of the matched row.
    this.__updateAdapterOfSale = new EntityDeleteOrUpdateAdapter<Sale>() {
      @Override
      protected void bind(final SQLiteStatement statement, final Sale entity) {
        statement.bindLong(1, entity.id);
        if (entity.invoiceMark == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.invoiceMark);
        }
        if (entity.invoiceUid == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.invoiceUid);
        }
        if (entity.qrUrl == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.qrUrl);
        }
        statement.bindLong(5, entity.timestamp);
        statement.bindDouble(6, entity.totalAmount);
        if (entity.paymentMethodName == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.paymentMethodName);
        }
        if (entity.paymentMethodBehavior == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.paymentMethodBehavior);
        }
        if (entity.documentTypeName == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.documentTypeName);
        }
        if (entity.documentTypeSeries == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.documentTypeSeries);
        }
        if (entity.documentNumber == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.documentNumber);
        }
        statement.bindDouble(12, entity.totalNetValue);
        statement.bindDouble(13, entity.totalVatAmount);
        statement.bindDouble(14, entity.totalGrossAmount);
        if (entity.paymentMethodCode == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.paymentMethodCode);
        }
        if (entity.comments == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.comments);
        }
        if (entity.customerId == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.customerId);
        }
        if (entity.customerBranchId == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.customerBranchId);
        }
        if (entity.providerDetailsJson == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.providerDetailsJson);
        }
        statement.bindDouble(20, entity.tipAmount);
        if (entity.documentTypeCode == null) {
          statement.bindText(21, "");
        } else {
          statement.bindText(21, entity.documentTypeCode);
        }
        if (entity.status == null) {
          statement.bindText(22, "NORMAL");
        } else {
          statement.bindText(22, entity.status);
        }
        if (entity.movePurpose == null) {
          statement.bindText(23, "");
        } else {
          statement.bindText(23, entity.movePurpose);
        }
        if (entity.vehicleNumber == null) {
          statement.bindText(24, "");
        } else {
          statement.bindText(24, entity.vehicleNumber);
        }
        statement.bindLong(25, entity.receivingNotePurpose);
        if (entity.withholdingTaxCategory == null) {
          statement.bindNull(26);
        } else {
          statement.bindText(26, entity.withholdingTaxCategory);
        }
        if (entity.withholdingTaxPercent == null) {
          statement.bindNull(27);
        } else {
          statement.bindDouble(27, entity.withholdingTaxPercent);
        }
        if (entity.withheldAmount == null) {
          statement.bindNull(28);
        } else {
          statement.bindDouble(28, entity.withheldAmount);
        }
        if (entity.remoteId == null) {
          statement.bindNull(29);
        } else {
          statement.bindText(29, entity.remoteId);
        }
        statement.bindLong(30, entity.syncStatus);
        if (entity.userId == null) {
          statement.bindNull(31);
        } else {
          statement.bindLong(31, entity.userId);
        }
        statement.bindLong(32, entity.transactionFailureStatus);
        if (entity.syncStatusStr == null) {
          statement.bindText(33, "ONLINE_SUCCESS");
        } else {
          statement.bindText(33, entity.syncStatusStr);
        }
        if (entity.localHash == null) {
          statement.bindNull(34);
        } else {
          statement.bindText(34, entity.localHash);
        }
        statement.bindLong(35, entity.createdAtTimestamp);
        statement.bindLong(36, entity.syncedAtTimestamp);
        if (entity.invoicePayloadJson == null) {
          statement.bindNull(37);
        } else {
          statement.bindText(37, entity.invoicePayloadJson);
        }
        if (entity.providerProcessId == null) {
          statement.bindNull(38);
        } else {
          statement.bindText(38, entity.providerProcessId);
        }
        if (entity.externalSystemId == null) {
          statement.bindNull(39);
        } else {
          statement.bindText(39, entity.externalSystemId);
        }
        // Placeholder 40 is the WHERE id. Placeholder 1 carries the same id, so the row keeps its
        // key and only the other columns change. An id with no stored row updates nothing and
        // raises no error.
        statement.bindLong(40, entity.id);
      }

      @Override
      protected String createQuery() {
        // UPDATE OR ABORT turns a constraint failure into an exception and leaves the row as it
        // was.
        return "UPDATE OR ABORT `sales` SET `id` = ?,`invoiceMark` = ?,`invoiceUid` = ?,`qrUrl` = ?,`timestamp` = ?,`totalAmount` = ?,`paymentMethodName` = ?,`paymentMethodBehavior` = ?,`documentTypeName` = ?,`documentTypeSeries` = ?,`documentNumber` = ?,`totalNetValue` = ?,`totalVatAmount` = ?,`totalGrossAmount` = ?,`paymentMethodCode` = ?,`comments` = ?,`customerId` = ?,`customerBranchId` = ?,`providerDetailsJson` = ?,`tipAmount` = ?,`documentTypeCode` = ?,`status` = ?,`movePurpose` = ?,`vehicleNumber` = ?,`receiving_note_purpose` = ?,`withholding_tax_category` = ?,`withholding_tax_percent` = ?,`withheld_amount` = ?,`remote_id` = ?,`sync_status` = ?,`user_id` = ?,`transaction_failure_status` = ?,`sync_status_str` = ?,`local_hash` = ?,`created_at_timestamp` = ?,`synced_at_timestamp` = ?,`invoice_payload_json` = ?,`provider_process_id` = ?,`external_system_id` = ? WHERE `id` = ?";
      }
    };
  }

  @Override
  public long insert(final Sale sale) {
    // Arguments mean not read-only and inside a transaction, so an exception thrown by the adapter
    // leaves nothing committed.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // insertAndReturnId gives back the row id SQLite used, which differs from sale.id when that
      // was 0; the Sale object itself is not given that id here.
      return __insertAdapterOfSale.insertAndReturnId(_connection, sale);
    });
  }

  @Override
  public void insertAll(final List<SaleItem> items) {
    // All items share one transaction, so if one row aborts, items from the same list inserted
    // before it are rolled back too; an empty list inserts nothing.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfSaleItem.insert(_connection, items);
      return null;
    });
  }

  @Override
  public void update(final Sale sale) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle runs the update for this single sale; how many rows changed is not passed back to
      // the caller.
      __updateAdapterOfSale.handle(_connection, sale);
      return null;
    });
  }

  @Override
  public boolean hasFintechIqReference(final String reference) {
    // Read-only and outside a transaction, because the query only reads.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // EXISTS yields 1 or 0. instr does a plain substring match on the JSON text, so a reference
      // matches wherever it appears, even inside a longer value: reference 123 matches text
      // holding 1234. Sales whose providerDetailsJson is NULL, or whose behavior differs from the
      // fixed value, never match.
      final String _sql = "SELECT EXISTS(SELECT 1 FROM sales WHERE paymentMethodBehavior = 'fintechiq_webecr' AND instr(providerDetailsJson, ?) > 0)";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // A null reference binds NULL; instr then yields NULL, the comparison is true for no row,
        // and the method returns false.
        if (reference == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, reference);
        }
        final boolean _result;
        // EXISTS always produces one row, so step normally succeeds; the else branch only guards
        // an empty result.
        if (_stmt.step()) {
          final int _tmp;
          // SQLite has no boolean type, so the 0 or 1 column is read as a long and turned into a
          // boolean by comparing with 0.
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp != 0;
        } else {
          _result = false;
        }
        return _result;
      } finally {
        // Closing in finally frees the prepared statement even when binding or stepping throws.
        _stmt.close();
      }
    });
  }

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

  /**
   * Returns all rows of the sales table as a list. It blocks the calling thread until the query
   * has run and every row has been converted.
   */
  @Override
  public List<Sale> getAllSales() {
    // Sorting by timestamp descending puts the most recent sale first. Rows with equal timestamps
    // come back in an order SQL does not fix.
    final String _sql = "SELECT * FROM sales ORDER BY timestamp DESC";
    // The lambda runs with a connection from the database. The two flags ask for a read-only
    // connection with no wrapping transaction. Whatever the lambda returns, or throws, becomes the
    // result of this call.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The statement is owned by this lambda and is closed in the finally block below. It must
      // not escape the lambda.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Each column position is looked up once by name, before any row is read, and reused for
        // every row. A missing column throws here, so a table that does not match the Sale mapping
        // fails before a single row is read, not partway through.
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
        // From here on the column names are snake_case and differ from the Sale field names. The
        // mapping depends only on these strings, so renaming a column means changing the string
        // here.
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
        // When the table is empty the loop never runs, and the caller gets an empty list, never
        // null.
        final List<Sale> _result = new ArrayList<Sale>();
        // step() moves to the next row and returns false once the rows are used up. It ends the
        // loop after the last sale.
        while (_stmt.step()) {
          final Sale _item;
          _item = new Sale();
          // The id is read with no null check. Under SQLite's conversion rules a NULL read as an
          // integer yields 0.
          _item.id = _stmt.getLong(_columnIndexOfId);
          // Nullable text columns are checked with isNull first, so SQL NULL stays Java null
          // instead of being turned into some default string. The same pattern repeats for every
          // nullable column below.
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
          // timestamp and totalAmount are read straight into primitive fields. A NULL in either
          // would arrive as 0 or 0.0, not as null.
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
          // The three totals are plain doubles with no null check. They are copied as stored, with
          // no rounding or cross-check against totalAmount.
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
          // customerId is a boxed Long, so the isNull check keeps "no customer" distinct from an
          // id of 0.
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
          // tipAmount is primitive, so a sale with no tip reads as 0.0.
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
          // The stored 64-bit value is narrowed to int by a cast, so anything outside int range
          // wraps. For example, 4294967297 becomes 1.
          _item.receivingNotePurpose = (int) (_stmt.getLong(_columnIndexOfReceivingNotePurpose));
          if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
            _item.withholdingTaxCategory = null;
          } else {
            _item.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
          }
          // The withholding percent and amount are boxed Doubles, so a missing value stays null
          // rather than 0.0.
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
          // syncStatus and transactionFailureStatus are read as longs and cast to int with no null
          // check. NULL reads as 0.
          _item.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
            // userId is a boxed Integer. It is null when the column is NULL, and otherwise the
            // long value is cast down to int.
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
          // Both timestamps are primitive longs, so a row that was never synced, if stored as
          // NULL, reads as 0 here.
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
          // Items are added in cursor order, so the list keeps the newest-first ordering of the
          // query.
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws,
        // and the exception still reaches the caller of getAllSales.
        _stmt.close();
      }
    });
  }

  // Builds a new list on each call and never returns null: when no row matches, the loop never
  // runs and the empty ArrayList comes back.
  @Override
  public List<Sale> getPendingSales() {
    // The sync_status filter is a fixed literal, so changing which rows count as pending means
    // changing this string. Rows with equal timestamps have no defined order relative to each
    // other.
    final String _sql = "SELECT * FROM sales WHERE sync_status = 1 ORDER BY timestamp ASC";
    // Runs the lambda against a connection from __db and blocks the caller until it finishes; the
    // lambda's return value, the filled list, is what getPendingSales returns.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // A fresh statement is prepared on each call and owned by this lambda alone; the finally
      // block below is what releases it.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Because the query uses SELECT *, column positions depend on the table layout, so each
        // one is resolved by name. getColumnIndexOrThrow throws if a name is absent, so a table
        // missing any of these columns fails before a single row is mapped.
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
        // From here on the column names are snake_case and differ from the Sale field names they
        // fill, so renaming a field does not require renaming its column, and the reverse is also
        // true.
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
        final List<Sale> _result = new ArrayList<Sale>();
        // step() advances one row and returns false once the rows run out, which ends the loop.
        // Every Sale is built fresh, so no object is reused across rows.
        while (_stmt.step()) {
          final Sale _item;
          _item = new Sale();
          final long _tmpId;
          // The id is read without a null check because it is stored in a primitive long.
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item.id = _tmpId;
          // Each nullable text column is tested with isNull first, so an SQL NULL becomes a Java
          // null instead of whatever getText would produce for it.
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
          // Primitive fields skip the null check. In SQLite a NULL read through getLong yields 0,
          // so a missing timestamp would come back as 0 rather than raising an error.
          _item.timestamp = _stmt.getLong(_columnIndexOfTimestamp);
          // getDouble already returns a double, so the cast changes nothing. As with the long
          // columns, a NULL total would read as 0.0.
          _item.totalAmount = (double) (_stmt.getDouble(_columnIndexOfTotalAmount));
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
          _item.totalNetValue = (double) (_stmt.getDouble(_columnIndexOfTotalNetValue));
          _item.totalVatAmount = (double) (_stmt.getDouble(_columnIndexOfTotalVatAmount));
          _item.totalGrossAmount = (double) (_stmt.getDouble(_columnIndexOfTotalGrossAmount));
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
          // customerId is a boxed Long. The isNull check keeps "no customer" (null) distinct from
          // a stored id of 0.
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
          // tipAmount is primitive, so both a NULL tip and a zero tip arrive as 0.0 and cannot be
          // told apart here.
          _item.tipAmount = (double) (_stmt.getDouble(_columnIndexOfTipAmount));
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
          // getLong returns a long that is narrowed to int, so a stored value outside the int
          // range wraps. For example, 4294967301 (2^32 + 5) becomes 5. A NULL becomes 0.
          _item.receivingNotePurpose = (int) (_stmt.getLong(_columnIndexOfReceivingNotePurpose));
          if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
            _item.withholdingTaxCategory = null;
          } else {
            _item.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
          }
          // The withholding percentage and amount are boxed Doubles, so a NULL stays null here,
          // unlike the primitive totals above.
          if (_stmt.isNull(_columnIndexOfWithholdingTaxPercent)) {
            _item.withholdingTaxPercent = null;
          } else {
            _item.withholdingTaxPercent = (double) (_stmt.getDouble(_columnIndexOfWithholdingTaxPercent));
          }
          if (_stmt.isNull(_columnIndexOfWithheldAmount)) {
            _item.withheldAmount = null;
          } else {
            _item.withheldAmount = (double) (_stmt.getDouble(_columnIndexOfWithheldAmount));
          }
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _item.remoteId = null;
          } else {
            _item.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          // Given the WHERE clause, this always reads 1 for rows returned by this query, since
          // only those rows pass the filter.
          _item.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
            // userId is nullable, but its value is still narrowed from long to int in the same way
            // as receivingNotePurpose.
            _item.userId = (int) (_stmt.getLong(_columnIndexOfUserId));
          }
          // transactionFailureStatus has no null check, so a NULL reads as 0.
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
          // Both timestamps are primitive longs, so a row whose synced_at_timestamp is NULL gets 0
          // here rather than null.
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
          // Items are appended in the order step() returns the rows, which keeps the
          // ascending-timestamp order of the query.
          _result.add(_item);
        }
        // Returning from inside the try still runs the finally block, so the statement is closed
        // before the list leaves the lambda.
        return _result;
      } finally {
        // Runs on both normal return and any exception from a column lookup or read. The statement
        // is always released, and the exception still propagates to the caller of getPendingSales.
        _stmt.close();
      }
    });
  }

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

  /**
   * Reads the sales that are waiting for an AADE invoice mark and whose transaction failure
   * status is 2, ordered by id, and maps each row onto a Sale.
   */
  @Override
  public List<Sale> getPendingAadeMarkSales() {
    // Both filters are exact equality tests, so a row whose sync_status_str is NULL never matches.
    // Results come back in ascending id order, and that fixes the order of the returned list.
    final String _sql = "SELECT * FROM sales WHERE sync_status_str = 'PENDING_AADE_MARK' AND transaction_failure_status = 2 ORDER BY id ASC";
    // In Room's performBlocking, the second and third arguments mark the work as read-only and not
    // wrapped in a transaction. Whatever the lambda returns becomes this method's return value.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The statement is prepared on the connection that performBlocking supplies, so it must not
      // be used once the lambda returns.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      // The try block ensures the finally clause closes the statement even if a column lookup
      // throws or a row fails to map.
      try {
        // Each index is resolved once, before the loop, and then reused for every row.
        // getColumnIndexOrThrow throws if the result set has no column with that name, so renaming
        // a table column without updating these strings makes the whole call fail.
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
        // sync_status, an integer, and sync_status_str, text, are separate columns. The query
        // filters only on the text one, so this integer may hold any value.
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
        // If no row matches, the loop never runs and the caller gets an empty list, never null.
        final List<Sale> _result = new ArrayList<Sale>();
        // step advances to the next row and returns false once the rows are exhausted, which ends
        // the loop.
        while (_stmt.step()) {
          final Sale _item;
          _item = new Sale();
          // Columns mapped straight to primitives, like this one, skip the isNull check. SQLite
          // reads a NULL as 0 or 0.0 here, so a NULL in id, timestamp or an amount column arrives
          // as zero rather than failing.
          _item.id = (long) (_stmt.getLong(_columnIndexOfId));
          // Nullable text columns follow the same pattern throughout. The isNull check comes
          // before getText so that a NULL column yields a null field.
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
          _item.timestamp = (long) (_stmt.getLong(_columnIndexOfTimestamp));
          _item.totalAmount = (double) (_stmt.getDouble(_columnIndexOfTotalAmount));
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
          _item.totalNetValue = (double) (_stmt.getDouble(_columnIndexOfTotalNetValue));
          _item.totalVatAmount = (double) (_stmt.getDouble(_columnIndexOfTotalVatAmount));
          _item.totalGrossAmount = (double) (_stmt.getDouble(_columnIndexOfTotalGrossAmount));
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
          // For the boxed numeric fields, the null check keeps the difference between a missing
          // value and zero. The long returned by getLong is autoboxed only when the column is
          // non-null.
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
          _item.tipAmount = (double) (_stmt.getDouble(_columnIndexOfTipAmount));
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
          // The stored 64-bit value is narrowed to int by a plain cast, which keeps only the low
          // 32 bits. For example, a stored 4294967298 becomes 2 with no error raised, and a NULL
          // becomes 0.
          _item.receivingNotePurpose = (int) (_stmt.getLong(_columnIndexOfReceivingNotePurpose));
          if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
            _item.withholdingTaxCategory = null;
          } else {
            _item.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
          }
          if (_stmt.isNull(_columnIndexOfWithholdingTaxPercent)) {
            _item.withholdingTaxPercent = null;
          } else {
            // A non-null percent is read as a double and boxed, so 24.0 stays 24.0, while NULL
            // leaves the field null rather than 0.0.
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
            // userId is boxed, so NULL is kept as null. A non-null value goes through the same int
            // cast as the other narrowed columns and loses any bits above 32.
            _item.userId = (int) (_stmt.getLong(_columnIndexOfUserId));
          }
          // Every row this query returns passed the WHERE filter, so this field is always 2 here.
          _item.transactionFailureStatus = (int) (_stmt.getLong(_columnIndexOfTransactionFailureStatus));
          if (_stmt.isNull(_columnIndexOfSyncStatusStr)) {
            _item.syncStatusStr = null;
          } else {
            // Because the WHERE clause needs an exact match on this column, the non-null branch is
            // the one taken for every row returned here.
            _item.syncStatusStr = _stmt.getText(_columnIndexOfSyncStatusStr);
          }
          if (_stmt.isNull(_columnIndexOfLocalHash)) {
            _item.localHash = null;
          } else {
            _item.localHash = _stmt.getText(_columnIndexOfLocalHash);
          }
          // Both timestamps are read with getLong and no null check, so a row that was never
          // synced, with a NULL synced_at_timestamp, reports 0.
          _item.createdAtTimestamp = (long) (_stmt.getLong(_columnIndexOfCreatedAtTimestamp));
          _item.syncedAtTimestamp = (long) (_stmt.getLong(_columnIndexOfSyncedAtTimestamp));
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
          // The Sale is added only after every column has been copied. If any read throws partway,
          // no partial list is returned, because the exception leaves the lambda.
          _result.add(_item);
        }
        // This return leaves the lambda, and performBlocking then passes the list back to the
        // caller.
        return _result;
      } finally {
        // The statement is closed here on both success and failure, before performBlocking gives
        // up the connection.
        _stmt.close();
      }
    });
  }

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

  /**
   * Returns every sale of one customer whose timestamp falls in [from, to], both ends included,
   * oldest first; an empty list, never null, when nothing matches.
   */
  @Override
  public List<Sale> getSalesForCustomerBetweenDates(final long customerId, final long from,
      final long to) {
    // Runs the block on the calling thread as a read-only connection without a transaction, so
    // this call blocks until the rows are read.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // BETWEEN is inclusive on both sides: from=100, to=200 keeps rows stamped 100 and 200.
      // Unlike the balance queries, REJECTED rows are not filtered out here.
      final String _sql = "SELECT * FROM sales WHERE customerId = ? AND timestamp BETWEEN ? AND ? ORDER BY timestamp ASC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      // SQLite parameters are numbered from 1, in the order the ? marks appear: customer, then
      // lower bound, then upper bound.
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, customerId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, from);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, to);
        // Positions are looked up by name once, before stepping, because SELECT * gives no fixed
        // column order; a column missing from the table throws here instead of returning partial
        // rows.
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
        // From here on the stored names are snake_case while the Sale fields are camelCase, so a
        // rename on either side must be matched in these strings.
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
        final List<Sale> _result = new ArrayList<Sale>();
        // Each step advances to the next row and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          final Sale _item;
          _item = new Sale();
          // Columns read without an isNull check map to primitive fields; SQLite returns 0 or 0.0
          // for a NULL value there, so a missing value arrives as zero, not null.
          _item.id = _stmt.getLong(_columnIndexOfId);
          // Nullable text and boxed numeric columns keep SQL NULL as Java null instead of an empty
          // string or zero.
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
          // customerId is boxed here even though the WHERE clause matched a concrete id, so every
          // row read by this query has a non-null value.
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
          // The 64-bit value is narrowed to int, which keeps only the low 32 bits if the stored
          // number is larger.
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
          // syncStatus and transactionFailureStatus are read as plain ints with no null check, so
          // a NULL in either becomes 0.
          _item.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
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
          // Both timestamps are primitive longs; a sale never synced but stored with NULL reads
          // back as 0.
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
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close();
      }
    });
  }

  /**
   * Returns the signed balance of one customer from all non-rejected sales strictly before
   * beforeTimestamp, or null when no row qualifies.
   */
  @Override
  public Double getOpeningBalanceForCustomer(final long customerId, final long beforeTimestamp) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // A row counts as a credit if its code is RECEIPT_PAYMENT, 11.4 or 5.2, or its type name
      // matches either LIKE pattern. Such a row subtracts its gross amount whatever its payment
      // method. Other rows add their gross amount only when paid ON_ACCOUNT. Example: an
      // ON_ACCOUNT sale of 100, a receipt of 30 and a cash sale of 50 give 100 - 30 + 0 = 70. Rows
      // whose status is NULL fail the != test and are left out along with REJECTED ones.
      final String _sql = "SELECT SUM(CASE WHEN (documentTypeCode = 'RECEIPT_PAYMENT' OR documentTypeName LIKE '%ΕΙΣΠΡΑΞΗ%' OR documentTypeCode = '11.4' OR documentTypeCode = '5.2' OR documentTypeName LIKE '%ΠΙΣΤΩΤΙΚΟ%') THEN -totalGrossAmount ELSE (CASE WHEN paymentMethodBehavior = 'ON_ACCOUNT' THEN totalGrossAmount ELSE 0 END) END) FROM sales WHERE customerId = ? AND timestamp < ? AND status != 'REJECTED'";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, customerId);
        _argIndex = 2;
        // The cut-off is exclusive (timestamp < ?), so passing the same value used as from in the
        // range query leaves a sale at exactly that instant to the range, not to the opening
        // balance.
        _stmt.bindLong(_argIndex, beforeTimestamp);
        final Double _result;
        // An aggregate query yields one row even when nothing matches, and SUM over no rows is SQL
        // NULL. The caller therefore gets null, not 0.0, for a customer with no qualifying sales.
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getDouble(0);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Returns the same signed sum as the opening balance but over the customer's whole non-rejected
   * history; null means no qualifying rows.
   */
  @Override
  public Double calculateOutstandingBalanceForCustomer(final long customerId) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The CASE expression must stay identical to the opening-balance query. Otherwise an opening
      // balance plus the in-range movements would no longer add up to this total.
      final String _sql = "SELECT SUM(CASE WHEN (documentTypeCode = 'RECEIPT_PAYMENT' OR documentTypeName LIKE '%ΕΙΣΠΡΑΞΗ%' OR documentTypeCode = '11.4' OR documentTypeCode = '5.2' OR documentTypeName LIKE '%ΠΙΣΤΩΤΙΚΟ%') THEN -totalGrossAmount ELSE (CASE WHEN paymentMethodBehavior = 'ON_ACCOUNT' THEN totalGrossAmount ELSE 0 END) END) FROM sales WHERE customerId = ? AND status != 'REJECTED'";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // Only the customer is bound because this query has no time bound.
        _stmt.bindLong(_argIndex, customerId);
        final Double _result;
        // Null and no-row cases are handled exactly as in the opening balance, so callers need the
        // same null-to-zero handling for both.
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getDouble(0);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Released in finally for the same reason as in the list query.
        _stmt.close();
      }
    });
  }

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

  // Looks up at most one sale by its remote_id and returns it fully mapped, or null when no row
  // matches.
  @Override
  public Sale getByRemoteId(final String remoteId) {
    // LIMIT 1 means that if several rows share a remote_id, only the first row SQLite yields is
    // returned; the query has no ORDER BY, so which one is not fixed.
    final String _sql = "SELECT * FROM sales WHERE remote_id = ? LIMIT 1";
    // The flags ask for a read-only connection (true) without wrapping the block in a transaction
    // (false); the call blocks the current thread until the lambda returns, and the lambda's
    // return value becomes the method's result.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      // The try/finally pairs with the close below so the prepared statement is released even when
      // binding, a column lookup or a read throws.
      try {
        int _argIndex = 1;
        // A null remoteId is bound as SQL NULL; because "remote_id = NULL" is never true in SQL, a
        // null argument matches no row and the method returns null.
        if (remoteId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, remoteId);
        }
        // Column positions are resolved by name once, before stepping, so the row-reading code
        // below uses plain indexes; if any named column is absent from the result,
        // getColumnIndexOrThrow throws and no Sale is built.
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
        // The column names mix camelCase and snake_case; each string must match the sales table
        // exactly, and renaming a Sale field does not rename the column here.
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
        // Declared final and assigned on both branches of the step test, so the compiler
        // guarantees exactly one assignment.
        final Sale _result;
        // step() returns false when no row matched, which leads to the null result; only the first
        // row is ever read.
        if (_stmt.step()) {
          _result = new Sale();
          // Primitive fields are read without an isNull check; SQLite returns 0 or 0.0 for a NULL
          // read as an integer or real, so a NULL in such a column becomes 0 rather than failing.
          _result.id = _stmt.getLong(_columnIndexOfId);
          // Nullable text columns are tested with isNull first so a SQL NULL stays a Java null
          // instead of being read as text.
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
          // customerId and customerBranchId are checked for NULL because they hold boxed values;
          // without the check a missing customer would come back as 0, indistinguishable from a
          // real id of 0.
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
          // Integer columns are read as long and narrowed with an int cast, which keeps only the
          // low 32 bits; a stored 4294967297 would arrive as 1.
          _result.receivingNotePurpose = (int) (_stmt.getLong(_columnIndexOfReceivingNotePurpose));
          if (_stmt.isNull(_columnIndexOfWithholdingTaxCategory)) {
            _result.withholdingTaxCategory = null;
          } else {
            _result.withholdingTaxCategory = _stmt.getText(_columnIndexOfWithholdingTaxCategory);
          }
          // withholdingTaxPercent and withheldAmount keep NULL as null, so "not set" stays
          // distinct from 0.0, unlike tipAmount above, which reads a NULL as 0.0.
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
          _result.syncStatus = (int) (_stmt.getLong(_columnIndexOfSyncStatus));
          // userId is nullable and checked first; syncStatus and transactionFailureStatus around
          // it are not, so a NULL in those reads as 0.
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
          // Both timestamps are primitive longs, so a NULL in created_at_timestamp or
          // synced_at_timestamp yields 0 here.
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
          // With no matching row the caller receives null rather than an empty Sale.
          _result = null;
        }
        return _result;
      } finally {
        // Closing here, inside the block, releases the statement before performBlocking hands the
        // connection back.
        _stmt.close();
      }
    });
  }

  // Returns every line item whose saleId equals the given id, mapped into SaleItem objects.
  @Override
  public List<SaleItem> getSaleItemsForSale(final long saleId) {
    // With no ORDER BY, the list order is whatever SQLite yields, and callers should not rely on
    // it.
    final String _sql = "SELECT * FROM sale_items WHERE saleId = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, saleId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSaleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "saleId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quantity");
        final int _columnIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "price");
        final int _columnIndexOfUnitPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit_price");
        final int _columnIndexOfDiscountPercentage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "discount_percentage");
        final int _columnIndexOfVatPercentage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vatPercentage");
        final int _columnIndexOfVatAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vatAmount");
        final int _columnIndexOfMydataVatCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mydataVatCategoryId");
        final int _columnIndexOfNotes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notes");
        final int _columnIndexOfDepartmentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "departmentId");
        final int _columnIndexOfOtherTaxesAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "other_taxes_amount");
        // The list starts empty and is returned as is when no row matches, so a sale with no items
        // gives an empty list, never null.
        final List<SaleItem> _result = new ArrayList<SaleItem>();
        // Each step() advances one row; the loop builds a fresh SaleItem per row and stops when
        // step() returns false.
        while (_stmt.step()) {
          final SaleItem _item;
          _item = new SaleItem();
          _item.id = _stmt.getLong(_columnIndexOfId);
          _item.saleId = _stmt.getLong(_columnIndexOfSaleId);
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.name = null;
          } else {
            _item.name = _stmt.getText(_columnIndexOfName);
          }
          _item.quantity = _stmt.getDouble(_columnIndexOfQuantity);
          _item.price = _stmt.getDouble(_columnIndexOfPrice);
          _item.unitPrice = _stmt.getDouble(_columnIndexOfUnitPrice);
          _item.discountPercentage = _stmt.getDouble(_columnIndexOfDiscountPercentage);
          _item.vatPercentage = _stmt.getDouble(_columnIndexOfVatPercentage);
          _item.vatAmount = _stmt.getDouble(_columnIndexOfVatAmount);
          // mydataVatCategoryId and departmentId are narrowed from long to int and read without a
          // NULL check, so a NULL in either becomes 0.
          _item.mydataVatCategoryId = (int) (_stmt.getLong(_columnIndexOfMydataVatCategoryId));
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _item.notes = null;
          } else {
            _item.notes = _stmt.getText(_columnIndexOfNotes);
          }
          _item.departmentId = (int) (_stmt.getLong(_columnIndexOfDepartmentId));
          _item.otherTaxesAmount = _stmt.getDouble(_columnIndexOfOtherTaxesAmount);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts all line items in a department, whatever the sync_status of their sales.
  @Override
  public int countSaleItemsByDepartment(final int departmentId) {
    final String _sql = "SELECT COUNT(*) FROM sale_items WHERE departmentId = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, departmentId);
        final int _result;
        // COUNT(*) without GROUP BY always returns exactly one row, so the value comes from column
        // 0; the fallback of 0 applies only if step() yields no row. For example, three items with
        // departmentId 4 give 3.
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

  // Works like the department count above, but counts only items whose parent sale has sync_status
  // 1.
  @Override
  public int countUnsyncedSaleItemsByDepartment(final int departmentId) {
    // The subquery collects the ids of sales with sync_status 1, and the outer query counts only
    // department items whose saleId is among them; items pointing to a sale id that does not exist
    // are never counted.
    final String _sql = "SELECT COUNT(*) FROM sale_items WHERE departmentId = ? AND saleId IN (SELECT id FROM sales WHERE sync_status = 1)";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, departmentId);
        final int _result;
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

  // Counts sales, not items, for one customer, taking only those whose sync_status is 1.
  @Override
  public int countUnsyncedSalesByCustomer(final long customerId) {
    // A customer with no matching sales still yields one row holding 0, so the result is 0.
    final String _sql = "SELECT COUNT(*) FROM sales WHERE customerId = ? AND sync_status = 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, customerId);
        final int _result;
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

  // Counts line items across all sales of one customer branch that have sync_status 1, so the
  // figure can exceed the number of sales: two such sales with 3 and 2 items give 5.
  @Override
  public int countUnsyncedSaleItemsByCustomerBranch(final long branchId) {
    // branchId is matched against customerBranchId of the sales table inside the subquery;
    // sale_items itself has no branch column in this query.
    final String _sql = "SELECT COUNT(*) FROM sale_items WHERE saleId IN (SELECT id FROM sales WHERE customerBranchId = ? AND sync_status = 1)";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, branchId);
        final int _result;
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

  // Counts sales with sync_status 1 recorded against one user id.
  @Override
  public int countUnsyncedSalesByUser(final int userId) {
    // userId is bound as a long and compared with user_id; sales whose user_id is NULL never match
    // any argument, since NULL = value is never true.
    final String _sql = "SELECT COUNT(*) FROM sales WHERE user_id = ? AND sync_status = 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        final int _result;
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
