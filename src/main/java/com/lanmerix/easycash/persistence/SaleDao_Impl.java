/*
 * Persists sales and their line items in SQLite through Room, and answers one lookup over stored
 * sales. The constructor builds three reusable adapters: an insert for a sale, an insert for sale
 * items and a full-row update for a sale. Each adapter binds entity fields to numbered
 * placeholders in the same order as the column list of its SQL. The public methods hand these
 * adapters to DBUtil.performBlocking on the shared database, so every call blocks its thread until
 * SQLite finishes; writes run inside a transaction and the lookup runs read-only. The item adapter
 * binds saleId exactly as given, so tying items to a new sale relies on the caller copying the id
 * that insert returns into each item before calling insertAll.
 */
package com.lanmerix.easycash.persistence;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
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
        if (entity.documentTypeCode == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.documentTypeCode);
        }
        if (entity.status == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.status);
        }
        if (entity.movePurpose == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.movePurpose);
        }
        if (entity.vehicleNumber == null) {
          statement.bindNull(24);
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
          statement.bindNull(33);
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
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.documentTypeCode);
        }
        if (entity.status == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.status);
        }
        if (entity.movePurpose == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.movePurpose);
        }
        if (entity.vehicleNumber == null) {
          statement.bindNull(24);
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
          statement.bindNull(33);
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

}
