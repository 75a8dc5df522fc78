/*
 * Stores and reads Department rows in the departments table through a Room database, mapping each
 * of its 27 columns to one entity field in a fixed order. Writes go through three adapters built
 * in the constructor: insert and update bind every column, delete binds only the id, and each
 * write runs in its own transaction on a writable connection. Reads prepare a SELECT on every
 * call, look up column positions by name, copy each row into a new Department and close the
 * statement in a finally block. Single-row lookups return null when nothing matches, list queries
 * return an empty list, and the maximum query returns 0 for an empty table.
 */
package com.lanmerix.easycash.persistence;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.lanmerix.easycash.models.Department;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every public method blocks its caller until the database work is finished. Apart from the three
 * write adapters, nothing is kept between calls, so each read shows the table as it stands at that
 * moment.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DepartmentDao_Impl implements DepartmentDao {
  // Database handle used by every method. Each method passes it to DBUtil.performBlocking, which
  // borrows a connection, runs the lambda on it and hands the connection back afterwards.
  private final RoomDatabase __db;

  // Insert adapter, built once and reused. Its SQL and its binding order set the
  // column-to-placeholder mapping, and the update adapter repeats that mapping position for
  // position.
  private final EntityInsertAdapter<Department> __insertAdapterOfDepartment;

  // Delete adapter. It binds only the id, so no other field of the Department passed in affects
  // which row is removed.
  private final EntityDeleteOrUpdateAdapter<Department> __deleteAdapterOfDepartment;

  // Update adapter. It has the same type as the delete adapter because both run one statement per
  // entity and report a count of changed rows rather than a new id.
  private final EntityDeleteOrUpdateAdapter<Department> __updateAdapterOfDepartment;

  // Only stores the handle and builds the adapters. No SQL runs here, so a table or column that
  // does not match shows up only when a method first runs a statement.
  public DepartmentDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter: createQuery supplies the SQL text, and bind fills the 27 placeholders
    // from one entity each time insert runs.
    this.__insertAdapterOfDepartment = new EntityInsertAdapter<Department>() {
      @Override
      protected @NonNull String createQuery() {
        // The column list and the placeholder list must stay the same length and order, 27 of
        // each. nullif(?, 0) turns an id of 0 into NULL, so with an integer key column SQLite
        // assigns the key itself, while any other id is written as given. OR ABORT makes a
        // conflict, such as an id already in the table, fail the statement with an exception
        // rather than replace or skip the row.
        return "INSERT OR ABORT INTO `departments` (`id`,`name`,`label`,`barcode`,`group`,`default_price`,`vat_rate`,`vat_exemption_reason`,`aade_category`,`vat_category`,`measurement_unit`,`color`,`display_order`,`is_department`,`is_active`,`is_tax`,`tax_type`,`tax_category`,`tax_amount_type`,`tax_default_amount`,`remote_id`,`updated_at`,`stock_quantity`,`warn_limit`,`user_id`,`license_id`,`deleted_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Positions are 1-based and follow the column list above: 1 is id, 11 is measurement_unit,
      // 20 is tax_default_amount and 27 is deleted_at. A new column has to be added to the SQL, to
      // this method and to the update adapter at the same position. Otherwise later values shift
      // into the wrong columns.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Department entity) {
        // Bound as a plain number; the SQL decides that 0 means "let the database choose". For
        // example, an entity with id 0 inserted into a table whose highest key is 41 typically
        // gets 42, and insert() returns that.
        statement.bindLong(1, entity.getId());
        // A null string is stored as SQL NULL, not as an empty string. A name of "" and a missing
        // name therefore stay distinct when the queries below read them back with their isNull
        // checks.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getLabel());
        }
        // barcode is stored as text, so leading zeros, as in 0012345, are kept. getByBarcode later
        // compares against it as text.
        if (entity.getBarcode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getBarcode());
        }
        // group may be NULL or empty. getAllGroups leaves out both, and getAllActiveItems lists
        // rows with a NULL group first.
        if (entity.getGroup() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getGroup());
        }
        // A primitive double, so there is no null branch, and this path never writes SQL NULL into
        // default_price.
        statement.bindDouble(6, entity.getDefaultPrice());
        // vat_rate is a text column, so the string on the entity is stored unchanged; nothing here
        // parses or checks it.
        if (entity.getVatRate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getVatRate());
        }
        if (entity.getVatExemptionReason() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getVatExemptionReason());
        }
        if (entity.getAadeCategory() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getAadeCategory());
        }
        if (entity.getVatCategory() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getVatCategory());
        }
        // measurementUnit is read straight from the field rather than through a getter, unlike its
        // neighbours. The read methods also assign it directly, so both sides refer to the same
        // field.
        if (entity.measurementUnit == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.measurementUnit);
        }
        if (entity.getColor() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getColor());
        }
        // display_order is written as a long. The queries below sort by it and read it back with
        // an int cast.
        statement.bindLong(13, entity.getDisplayOrder());
        // Booleans are stored as 1 or 0. The queries filter on exactly those values (is_department
        // = 1, is_active = 1), so a row holding any other non-zero number reads back as true but
        // is missed by those filters.
        statement.bindLong(14, entity.isDepartment() ? 1L : 0L);
        statement.bindLong(15, entity.isActive() ? 1L : 0L);
        // isTax is read from the field, not through a getter, and uses the same 1/0 encoding.
        statement.bindLong(16, entity.isTax ? 1L : 0L);
        if (entity.taxType == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.taxType);
        }
        if (entity.taxCategory == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.taxCategory);
        }
        if (entity.taxAmountType == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.taxAmountType);
        }
        // A primitive double like default_price, so tax_default_amount always gets a number from
        // this path.
        statement.bindDouble(20, entity.taxDefaultAmount);
        if (entity.getRemoteId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getRemoteId());
        }
        // updated_at is stored as the text the entity holds. This class never sets it, so any
        // timestamp must already be on the entity before insert or update.
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getUpdatedAt());
        }
        // stock_quantity and warn_limit are both doubles, so fractional amounts such as 0.75 are
        // stored without rounding.
        statement.bindDouble(23, entity.getStockQuantity());
        statement.bindDouble(24, entity.getWarnLimit());
        // user_id and license_id are text columns bound like the other nullable strings. No query
        // in this class filters on them, so every read returns rows for all users and licenses.
        if (entity.getUserId() == null) {
          statement.bindNull(25);
        } else {
          statement.bindText(25, entity.getUserId());
        }
        if (entity.getLicenseId() == null) {
          statement.bindNull(26);
        } else {
          statement.bindText(26, entity.getLicenseId());
        }
        // deleted_at is only stored here. No query in this class filters on it, so a row with a
        // deleted_at value still appears in getAll, getById and the other reads.
        if (entity.getDeletedAt() == null) {
          statement.bindNull(27);
        } else {
          statement.bindText(27, entity.getDeletedAt());
        }
      }
    };
    // Delete adapter: the SQL matches on id alone.
    this.__deleteAdapterOfDepartment = new EntityDeleteOrUpdateAdapter<Department>() {
      @Override
      protected @NonNull String createQuery() {
        return "DELETE FROM `departments` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Department entity) {
        // Only the id is bound, so a Department that was loaded earlier and edited since still
        // removes the right row. One whose id matches nothing removes nothing and raises no error.
        statement.bindLong(1, entity.getId());
      }
    };
    // Update adapter: rewrites every column of the row that has the entity's id.
    this.__updateAdapterOfDepartment = new EntityDeleteOrUpdateAdapter<Department>() {
      @Override
      protected @NonNull String createQuery() {
        // Twenty-seven SET placeholders in the same order as the insert, plus a 28th for the WHERE
        // clause. OR ABORT means a constraint failure stops the statement with an exception, and
        // the surrounding transaction rolls back.
        return "UPDATE OR ABORT `departments` SET `id` = ?,`name` = ?,`label` = ?,`barcode` = ?,`group` = ?,`default_price` = ?,`vat_rate` = ?,`vat_exemption_reason` = ?,`aade_category` = ?,`vat_category` = ?,`measurement_unit` = ?,`color` = ?,`display_order` = ?,`is_department` = ?,`is_active` = ?,`is_tax` = ?,`tax_type` = ?,`tax_category` = ?,`tax_amount_type` = ?,`tax_default_amount` = ?,`remote_id` = ?,`updated_at` = ?,`stock_quantity` = ?,`warn_limit` = ?,`user_id` = ?,`license_id` = ?,`deleted_at` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Department entity) {
        // Position 1 sets id to the entity's own id, the same value bound at position 28 for the
        // WHERE clause, so the key never changes through this path.
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getLabel());
        }
        if (entity.getBarcode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getBarcode());
        }
        if (entity.getGroup() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getGroup());
        }
        // Every column is rewritten, including ones the caller did not change. Updating a
        // Department built from scratch with only its id and name set writes whatever its other
        // fields hold over the stored values.
        statement.bindDouble(6, entity.getDefaultPrice());
        if (entity.getVatRate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getVatRate());
        }
        if (entity.getVatExemptionReason() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getVatExemptionReason());
        }
        if (entity.getAadeCategory() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getAadeCategory());
        }
        if (entity.getVatCategory() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getVatCategory());
        }
        if (entity.measurementUnit == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.measurementUnit);
        }
        if (entity.getColor() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getColor());
        }
        statement.bindLong(13, entity.getDisplayOrder());
        statement.bindLong(14, entity.isDepartment() ? 1L : 0L);
        statement.bindLong(15, entity.isActive() ? 1L : 0L);
        statement.bindLong(16, entity.isTax ? 1L : 0L);
        if (entity.taxType == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.taxType);
        }
        if (entity.taxCategory == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.taxCategory);
        }
        if (entity.taxAmountType == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.taxAmountType);
        }
        statement.bindDouble(20, entity.taxDefaultAmount);
        if (entity.getRemoteId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getRemoteId());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getUpdatedAt());
        }
        statement.bindDouble(23, entity.getStockQuantity());
        statement.bindDouble(24, entity.getWarnLimit());
        if (entity.getUserId() == null) {
          statement.bindNull(25);
        } else {
          statement.bindText(25, entity.getUserId());
        }
        if (entity.getLicenseId() == null) {
          statement.bindNull(26);
        } else {
          statement.bindText(26, entity.getLicenseId());
        }
        // deleted_at is overwritten like the other columns, so updating a copy whose deletedAt is
        // null clears a value that was stored.
        if (entity.getDeletedAt() == null) {
          statement.bindNull(27);
        } else {
          statement.bindText(27, entity.getDeletedAt());
        }
        // Binds the id for the WHERE clause. If no row has this id, the update changes zero rows
        // and ends without an exception, and update() discards the count.
        statement.bindLong(28, entity.getId());
      }
    };
  }

  // Inserts one Department and returns the key of the new row. With id 0 that is the key SQLite
  // chose; otherwise it is the id supplied.
  @Override
  public long insert(final Department department) {
    // The arguments false, true request a writable connection and a transaction around the lambda,
    // so a failed insert leaves the table unchanged. The call blocks until the transaction ends.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The lambda's return value becomes the method's result: the row id reported after the
      // insert.
      return __insertAdapterOfDepartment.insertAndReturnId(_connection, department);
    });
  }

  // Removes the row whose id equals the given Department's id.
  @Override
  public void delete(final Department department) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle returns the number of rows deleted, which is dropped here. The lambda returns null
      // only because performBlocking expects a value.
      __deleteAdapterOfDepartment.handle(_connection, department);
      return null;
    });
  }

  // Overwrites the stored row with the same id using all of the Department's current values.
  @Override
  public void update(final Department department) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Runs in the same kind of write transaction as insert and delete. An exception raised by OR
      // ABORT leaves update() after the rollback.
      __updateAdapterOfDepartment.handle(_connection, department);
      return null;
    });
  }

  // Returns every row, departments and items alike, active or not, ordered by display_order.
  @Override
  public List<Department> getAll() {
    // There is no WHERE clause. Rows with equal display_order come back in an order SQLite does
    // not guarantee, so that order cannot settle ties between them.
    final String _sql = "SELECT * FROM departments ORDER BY display_order ASC";
    // The arguments true, false request a read-only connection and no transaction, which is enough
    // for one SELECT.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Prepared inside the lambda, so the statement belongs to the connection performBlocking
      // lent out. It has to be closed before that connection goes back, and the finally block
      // below does this.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SELECT * returns columns in table order, so each position is looked up by name once,
        // before the loop. A missing column makes this throw before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfBarcode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcode");
        // The lookup uses the bare word group without back-quotes. Quoting matters only inside SQL
        // text, not when matching result column names.
        final int _columnIndexOfGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group");
        final int _columnIndexOfDefaultPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "default_price");
        final int _columnIndexOfVatRate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_rate");
        final int _columnIndexOfVatExemptionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_exemption_reason");
        final int _columnIndexOfAadeCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "aade_category");
        final int _columnIndexOfVatCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_category");
        final int _columnIndexOfMeasurementUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measurement_unit");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_order");
        final int _columnIndexOfIsDepartment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_department");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfIsTax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_tax");
        final int _columnIndexOfTaxType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_type");
        final int _columnIndexOfTaxCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_category");
        final int _columnIndexOfTaxAmountType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_amount_type");
        final int _columnIndexOfTaxDefaultAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_default_amount");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remote_id");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfStockQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stock_quantity");
        final int _columnIndexOfWarnLimit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "warn_limit");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user_id");
        final int _columnIndexOfLicenseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "license_id");
        // deleted_at is the 27th and last lookup; all 27 must succeed before the first row is
        // stepped.
        final int _columnIndexOfDeletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted_at");
        // Filled in cursor order, so the list keeps the ORDER BY sequence.
        final List<Department> _result = new ArrayList<Department>();
        // step() moves to the next row and returns false after the last one. On an empty table the
        // loop body never runs and an empty list, not null, is returned.
        while (_stmt.step()) {
          final Department _item;
          _item = new Department();
          final int _tmpId;
          // The id is stored as a 64-bit integer, but the entity holds an int. A value above
          // 2147483647 wraps: 2147483648 becomes -2147483648.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpName;
          // isNull is checked first, so a NULL column becomes a Java null and getText is only
          // called when the column has a value.
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          _item.setLabel(_tmpLabel);
          final String _tmpBarcode;
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null;
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode);
          }
          _item.setBarcode(_tmpBarcode);
          final String _tmpGroup;
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null;
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup);
          }
          _item.setGroup(_tmpGroup);
          final double _tmpDefaultPrice;
          // There is no isNull check for doubles. A NULL default_price reads back as 0.0, because
          // SQLite converts NULL to zero when a column is fetched as a number.
          _tmpDefaultPrice = _stmt.getDouble(_columnIndexOfDefaultPrice);
          _item.setDefaultPrice(_tmpDefaultPrice);
          final String _tmpVatRate;
          if (_stmt.isNull(_columnIndexOfVatRate)) {
            _tmpVatRate = null;
          } else {
            _tmpVatRate = _stmt.getText(_columnIndexOfVatRate);
          }
          _item.setVatRate(_tmpVatRate);
          final String _tmpVatExemptionReason;
          if (_stmt.isNull(_columnIndexOfVatExemptionReason)) {
            _tmpVatExemptionReason = null;
          } else {
            _tmpVatExemptionReason = _stmt.getText(_columnIndexOfVatExemptionReason);
          }
          _item.setVatExemptionReason(_tmpVatExemptionReason);
          final String _tmpAadeCategory;
          if (_stmt.isNull(_columnIndexOfAadeCategory)) {
            _tmpAadeCategory = null;
          } else {
            _tmpAadeCategory = _stmt.getText(_columnIndexOfAadeCategory);
          }
          _item.setAadeCategory(_tmpAadeCategory);
          final String _tmpVatCategory;
          if (_stmt.isNull(_columnIndexOfVatCategory)) {
            _tmpVatCategory = null;
          } else {
            _tmpVatCategory = _stmt.getText(_columnIndexOfVatCategory);
          }
          _item.setVatCategory(_tmpVatCategory);
          // Written straight to the field with no temporary, the same way bind reads it.
          if (_stmt.isNull(_columnIndexOfMeasurementUnit)) {
            _item.measurementUnit = null;
          } else {
            _item.measurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          _item.setColor(_tmpColor);
          final int _tmpDisplayOrder;
          // display_order is read as a long and narrowed to int, the type setDisplayOrder takes.
          _tmpDisplayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          _item.setDisplayOrder(_tmpDisplayOrder);
          final boolean _tmpIsDepartment;
          final int _tmp;
          // Any non-zero value counts as true: 1 and 2 both give true, and only 0 gives false. A
          // NULL also reads as 0 and so becomes false.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsDepartment));
          _tmpIsDepartment = _tmp != 0;
          _item.setDepartment(_tmpIsDepartment);
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_1 != 0;
          _item.setActive(_tmpIsActive);
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsTax));
          // isTax is set on the field directly, matching the field read in bind.
          _item.isTax = _tmp_2 != 0;
          if (_stmt.isNull(_columnIndexOfTaxType)) {
            _item.taxType = null;
          } else {
            _item.taxType = _stmt.getText(_columnIndexOfTaxType);
          }
          if (_stmt.isNull(_columnIndexOfTaxCategory)) {
            _item.taxCategory = null;
          } else {
            _item.taxCategory = _stmt.getText(_columnIndexOfTaxCategory);
          }
          if (_stmt.isNull(_columnIndexOfTaxAmountType)) {
            _item.taxAmountType = null;
          } else {
            _item.taxAmountType = _stmt.getText(_columnIndexOfTaxAmountType);
          }
          // tax_default_amount is assigned without an isNull check, so a stored NULL and a stored
          // 0 both come back as 0.0 and cannot be told apart.
          _item.taxDefaultAmount = _stmt.getDouble(_columnIndexOfTaxDefaultAmount);
          final String _tmpRemoteId;
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null;
          } else {
            _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          _item.setRemoteId(_tmpRemoteId);
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _item.setUpdatedAt(_tmpUpdatedAt);
          final double _tmpStockQuantity;
          _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity);
          _item.setStockQuantity(_tmpStockQuantity);
          final double _tmpWarnLimit;
          _tmpWarnLimit = _stmt.getDouble(_columnIndexOfWarnLimit);
          _item.setWarnLimit(_tmpWarnLimit);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _item.setUserId(_tmpUserId);
          final String _tmpLicenseId;
          if (_stmt.isNull(_columnIndexOfLicenseId)) {
            _tmpLicenseId = null;
          } else {
            _tmpLicenseId = _stmt.getText(_columnIndexOfLicenseId);
          }
          _item.setLicenseId(_tmpLicenseId);
          final String _tmpDeletedAt;
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null;
          } else {
            _tmpDeletedAt = _stmt.getText(_columnIndexOfDeletedAt);
          }
          _item.setDeletedAt(_tmpDeletedAt);
          // An exception from any getter above ends the whole query, so a caller never receives a
          // partly filled item.
          _result.add(_item);
        }
        return _result;
      } finally {
        // Runs even when a column lookup or a getter throws, so the statement is never left open
        // on the borrowed connection.
        _stmt.close();
      }
    });
  }

  // Returns the row with this id, or null when there is none.
  @Override
  public Department getById(final int departmentId) {
    // LIMIT 1 stops after the first match, so the single step below reads at most one row.
    final String _sql = "SELECT * FROM departments WHERE id = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Prepared on the borrowed read connection; the statement exists only inside this lambda.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      // _argIndex starts at 1 because SQLite parameter positions are 1-based.
      int _argIndex = 1;
      try {
        // Bound as a long. The int argument widens without loss, so any int id, negative ones
        // included, is searched for as given.
        _stmt.bindLong(_argIndex, departmentId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfBarcode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcode");
        final int _columnIndexOfGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group");
        final int _columnIndexOfDefaultPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "default_price");
        final int _columnIndexOfVatRate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_rate");
        final int _columnIndexOfVatExemptionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_exemption_reason");
        final int _columnIndexOfAadeCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "aade_category");
        final int _columnIndexOfVatCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_category");
        final int _columnIndexOfMeasurementUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measurement_unit");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_order");
        final int _columnIndexOfIsDepartment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_department");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfIsTax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_tax");
        final int _columnIndexOfTaxType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_type");
        final int _columnIndexOfTaxCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_category");
        final int _columnIndexOfTaxAmountType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_amount_type");
        final int _columnIndexOfTaxDefaultAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_default_amount");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remote_id");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfStockQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stock_quantity");
        final int _columnIndexOfWarnLimit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "warn_limit");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user_id");
        final int _columnIndexOfLicenseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "license_id");
        final int _columnIndexOfDeletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted_at");
        final Department _result;
        // One step only: true means a row matched and is copied into a new Department, and false
        // leaves _result null.
        if (_stmt.step()) {
          _result = new Department();
          // Fields are copied in the same order as in getAll, one per column. Each assignment uses
          // its own looked-up index, so moving these lines around changes nothing, but removing
          // one leaves that field at the value a new Department starts with.
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _result.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _result.setName(_tmpName);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          _result.setLabel(_tmpLabel);
          final String _tmpBarcode;
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null;
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode);
          }
          _result.setBarcode(_tmpBarcode);
          final String _tmpGroup;
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null;
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup);
          }
          _result.setGroup(_tmpGroup);
          final double _tmpDefaultPrice;
          _tmpDefaultPrice = _stmt.getDouble(_columnIndexOfDefaultPrice);
          _result.setDefaultPrice(_tmpDefaultPrice);
          final String _tmpVatRate;
          if (_stmt.isNull(_columnIndexOfVatRate)) {
            _tmpVatRate = null;
          } else {
            _tmpVatRate = _stmt.getText(_columnIndexOfVatRate);
          }
          _result.setVatRate(_tmpVatRate);
          final String _tmpVatExemptionReason;
          if (_stmt.isNull(_columnIndexOfVatExemptionReason)) {
            _tmpVatExemptionReason = null;
          } else {
            _tmpVatExemptionReason = _stmt.getText(_columnIndexOfVatExemptionReason);
          }
          _result.setVatExemptionReason(_tmpVatExemptionReason);
          final String _tmpAadeCategory;
          if (_stmt.isNull(_columnIndexOfAadeCategory)) {
            _tmpAadeCategory = null;
          } else {
            _tmpAadeCategory = _stmt.getText(_columnIndexOfAadeCategory);
          }
          _result.setAadeCategory(_tmpAadeCategory);
          final String _tmpVatCategory;
          if (_stmt.isNull(_columnIndexOfVatCategory)) {
            _tmpVatCategory = null;
          } else {
            _tmpVatCategory = _stmt.getText(_columnIndexOfVatCategory);
          }
          _result.setVatCategory(_tmpVatCategory);
          if (_stmt.isNull(_columnIndexOfMeasurementUnit)) {
            _result.measurementUnit = null;
          } else {
            _result.measurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          _result.setColor(_tmpColor);
          final int _tmpDisplayOrder;
          _tmpDisplayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          _result.setDisplayOrder(_tmpDisplayOrder);
          final boolean _tmpIsDepartment;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsDepartment));
          _tmpIsDepartment = _tmp != 0;
          _result.setDepartment(_tmpIsDepartment);
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_1 != 0;
          _result.setActive(_tmpIsActive);
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsTax));
          _result.isTax = _tmp_2 != 0;
          if (_stmt.isNull(_columnIndexOfTaxType)) {
            _result.taxType = null;
          } else {
            _result.taxType = _stmt.getText(_columnIndexOfTaxType);
          }
          if (_stmt.isNull(_columnIndexOfTaxCategory)) {
            _result.taxCategory = null;
          } else {
            _result.taxCategory = _stmt.getText(_columnIndexOfTaxCategory);
          }
          if (_stmt.isNull(_columnIndexOfTaxAmountType)) {
            _result.taxAmountType = null;
          } else {
            _result.taxAmountType = _stmt.getText(_columnIndexOfTaxAmountType);
          }
          _result.taxDefaultAmount = _stmt.getDouble(_columnIndexOfTaxDefaultAmount);
          final String _tmpRemoteId;
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null;
          } else {
            _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          _result.setRemoteId(_tmpRemoteId);
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _result.setUpdatedAt(_tmpUpdatedAt);
          final double _tmpStockQuantity;
          _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity);
          _result.setStockQuantity(_tmpStockQuantity);
          final double _tmpWarnLimit;
          _tmpWarnLimit = _stmt.getDouble(_columnIndexOfWarnLimit);
          _result.setWarnLimit(_tmpWarnLimit);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final String _tmpLicenseId;
          if (_stmt.isNull(_columnIndexOfLicenseId)) {
            _tmpLicenseId = null;
          } else {
            _tmpLicenseId = _stmt.getText(_columnIndexOfLicenseId);
          }
          _result.setLicenseId(_tmpLicenseId);
          final String _tmpDeletedAt;
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null;
          } else {
            _tmpDeletedAt = _stmt.getText(_columnIndexOfDeletedAt);
          }
          _result.setDeletedAt(_tmpDeletedAt);
        } else {
          // No match yields null, so callers must check the result before using it.
          _result = null;
        }
        return _result;
      } finally {
        // Closes the statement on every path, both when a row was copied and when the lookup came
        // back empty.
        _stmt.close();
      }
    });
  }

  // Returns the largest display_order in the table, or 0 when there are no rows or the maximum is
  // NULL.
  @Override
  public int getMaxDisplayOrder() {
    // An aggregate without GROUP BY always returns exactly one row, even over an empty table,
    // where MAX gives NULL. For example, orders 3, 9 and 4 give 9, and no rows gives NULL.
    final String _sql = "SELECT MAX(display_order) FROM departments";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        // Checks for a row even though the aggregate always returns one; if step() ever returned
        // false, the result would also be 0.
        if (_stmt.step()) {
          final Integer _tmp;
          // Column 0 is the only column, the MAX value, so it is read by position.
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // Boxed into an Integer so that the NULL case can be carried as a separate value until
            // the check below.
            _tmp = (int) (_stmt.getLong(0));
          }
          // NULL becomes 0, so an empty table and a table whose highest order is 0 give the same
          // answer. A caller that uses max + 1 for a new row gets 1 in both cases.
          if (_tmp == null) {
            _result = 0;
          } else {
            _result = _tmp;
          }
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the first row whose name equals the argument exactly, or null.
  @Override
  public Department getByName(final String name) {
    // = is case-sensitive under SQLite's default collation, so "Bread" does not match "bread". If
    // several rows share a name, the query has no ORDER BY, so which one LIMIT 1 returns is not
    // specified.
    final String _sql = "SELECT * FROM departments WHERE name = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // A null name is bound as NULL, and name = NULL is never true in SQL. getByName(null)
        // therefore returns null even when rows with a NULL name exist.
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        // Column lookups follow the binding, and neither affects the other: binding sets the
        // input, while the lookups describe the output columns.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfBarcode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcode");
        final int _columnIndexOfGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group");
        final int _columnIndexOfDefaultPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "default_price");
        final int _columnIndexOfVatRate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_rate");
        final int _columnIndexOfVatExemptionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_exemption_reason");
        final int _columnIndexOfAadeCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "aade_category");
        final int _columnIndexOfVatCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_category");
        final int _columnIndexOfMeasurementUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measurement_unit");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_order");
        final int _columnIndexOfIsDepartment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_department");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfIsTax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_tax");
        final int _columnIndexOfTaxType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_type");
        final int _columnIndexOfTaxCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_category");
        final int _columnIndexOfTaxAmountType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_amount_type");
        final int _columnIndexOfTaxDefaultAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_default_amount");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remote_id");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfStockQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stock_quantity");
        final int _columnIndexOfWarnLimit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "warn_limit");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user_id");
        final int _columnIndexOfLicenseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "license_id");
        final int _columnIndexOfDeletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted_at");
        final Department _result;
        // Columns are read only after step() has landed on a row; before that, or after step()
        // returns false, there is no row to read from.
        if (_stmt.step()) {
          _result = new Department();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _result.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _result.setName(_tmpName);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          _result.setLabel(_tmpLabel);
          final String _tmpBarcode;
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null;
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode);
          }
          _result.setBarcode(_tmpBarcode);
          final String _tmpGroup;
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null;
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup);
          }
          _result.setGroup(_tmpGroup);
          final double _tmpDefaultPrice;
          _tmpDefaultPrice = _stmt.getDouble(_columnIndexOfDefaultPrice);
          _result.setDefaultPrice(_tmpDefaultPrice);
          final String _tmpVatRate;
          if (_stmt.isNull(_columnIndexOfVatRate)) {
            _tmpVatRate = null;
          } else {
            _tmpVatRate = _stmt.getText(_columnIndexOfVatRate);
          }
          _result.setVatRate(_tmpVatRate);
          final String _tmpVatExemptionReason;
          if (_stmt.isNull(_columnIndexOfVatExemptionReason)) {
            _tmpVatExemptionReason = null;
          } else {
            _tmpVatExemptionReason = _stmt.getText(_columnIndexOfVatExemptionReason);
          }
          _result.setVatExemptionReason(_tmpVatExemptionReason);
          final String _tmpAadeCategory;
          if (_stmt.isNull(_columnIndexOfAadeCategory)) {
            _tmpAadeCategory = null;
          } else {
            _tmpAadeCategory = _stmt.getText(_columnIndexOfAadeCategory);
          }
          _result.setAadeCategory(_tmpAadeCategory);
          final String _tmpVatCategory;
          if (_stmt.isNull(_columnIndexOfVatCategory)) {
            _tmpVatCategory = null;
          } else {
            _tmpVatCategory = _stmt.getText(_columnIndexOfVatCategory);
          }
          _result.setVatCategory(_tmpVatCategory);
          if (_stmt.isNull(_columnIndexOfMeasurementUnit)) {
            _result.measurementUnit = null;
          } else {
            _result.measurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          _result.setColor(_tmpColor);
          final int _tmpDisplayOrder;
          _tmpDisplayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          _result.setDisplayOrder(_tmpDisplayOrder);
          final boolean _tmpIsDepartment;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsDepartment));
          _tmpIsDepartment = _tmp != 0;
          _result.setDepartment(_tmpIsDepartment);
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_1 != 0;
          _result.setActive(_tmpIsActive);
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsTax));
          _result.isTax = _tmp_2 != 0;
          if (_stmt.isNull(_columnIndexOfTaxType)) {
            _result.taxType = null;
          } else {
            _result.taxType = _stmt.getText(_columnIndexOfTaxType);
          }
          if (_stmt.isNull(_columnIndexOfTaxCategory)) {
            _result.taxCategory = null;
          } else {
            _result.taxCategory = _stmt.getText(_columnIndexOfTaxCategory);
          }
          if (_stmt.isNull(_columnIndexOfTaxAmountType)) {
            _result.taxAmountType = null;
          } else {
            _result.taxAmountType = _stmt.getText(_columnIndexOfTaxAmountType);
          }
          _result.taxDefaultAmount = _stmt.getDouble(_columnIndexOfTaxDefaultAmount);
          final String _tmpRemoteId;
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null;
          } else {
            _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          _result.setRemoteId(_tmpRemoteId);
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _result.setUpdatedAt(_tmpUpdatedAt);
          final double _tmpStockQuantity;
          _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity);
          _result.setStockQuantity(_tmpStockQuantity);
          final double _tmpWarnLimit;
          _tmpWarnLimit = _stmt.getDouble(_columnIndexOfWarnLimit);
          _result.setWarnLimit(_tmpWarnLimit);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final String _tmpLicenseId;
          if (_stmt.isNull(_columnIndexOfLicenseId)) {
            _tmpLicenseId = null;
          } else {
            _tmpLicenseId = _stmt.getText(_columnIndexOfLicenseId);
          }
          _result.setLicenseId(_tmpLicenseId);
          final String _tmpDeletedAt;
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null;
          } else {
            _tmpDeletedAt = _stmt.getText(_columnIndexOfDeletedAt);
          }
          _result.setDeletedAt(_tmpDeletedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns only rows flagged as departments, active or not, in display order.
  @Override
  public List<Department> getAllDepartmentsOnly() {
    // For example, rows with (is_department, display_order) of (1, 5), (0, 1) and (1, 2) give the
    // two departments in the order 2, then 5.
    final String _sql = "SELECT * FROM departments WHERE is_department = 1 ORDER BY display_order ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // These indexes match getAll's only because both queries select * from the same table;
        // each method looks them up again for its own statement.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfBarcode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcode");
        final int _columnIndexOfGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group");
        final int _columnIndexOfDefaultPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "default_price");
        final int _columnIndexOfVatRate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_rate");
        final int _columnIndexOfVatExemptionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_exemption_reason");
        final int _columnIndexOfAadeCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "aade_category");
        final int _columnIndexOfVatCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_category");
        final int _columnIndexOfMeasurementUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measurement_unit");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_order");
        final int _columnIndexOfIsDepartment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_department");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfIsTax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_tax");
        final int _columnIndexOfTaxType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_type");
        final int _columnIndexOfTaxCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_category");
        final int _columnIndexOfTaxAmountType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_amount_type");
        final int _columnIndexOfTaxDefaultAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_default_amount");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remote_id");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfStockQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stock_quantity");
        final int _columnIndexOfWarnLimit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "warn_limit");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user_id");
        final int _columnIndexOfLicenseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "license_id");
        final int _columnIndexOfDeletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted_at");
        final List<Department> _result = new ArrayList<Department>();
        // Each pass builds a new Department, so entries in the list never share an object.
        while (_stmt.step()) {
          final Department _item;
          _item = new Department();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          _item.setLabel(_tmpLabel);
          final String _tmpBarcode;
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null;
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode);
          }
          _item.setBarcode(_tmpBarcode);
          final String _tmpGroup;
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null;
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup);
          }
          _item.setGroup(_tmpGroup);
          final double _tmpDefaultPrice;
          _tmpDefaultPrice = _stmt.getDouble(_columnIndexOfDefaultPrice);
          _item.setDefaultPrice(_tmpDefaultPrice);
          final String _tmpVatRate;
          if (_stmt.isNull(_columnIndexOfVatRate)) {
            _tmpVatRate = null;
          } else {
            _tmpVatRate = _stmt.getText(_columnIndexOfVatRate);
          }
          _item.setVatRate(_tmpVatRate);
          final String _tmpVatExemptionReason;
          if (_stmt.isNull(_columnIndexOfVatExemptionReason)) {
            _tmpVatExemptionReason = null;
          } else {
            _tmpVatExemptionReason = _stmt.getText(_columnIndexOfVatExemptionReason);
          }
          _item.setVatExemptionReason(_tmpVatExemptionReason);
          final String _tmpAadeCategory;
          if (_stmt.isNull(_columnIndexOfAadeCategory)) {
            _tmpAadeCategory = null;
          } else {
            _tmpAadeCategory = _stmt.getText(_columnIndexOfAadeCategory);
          }
          _item.setAadeCategory(_tmpAadeCategory);
          final String _tmpVatCategory;
          if (_stmt.isNull(_columnIndexOfVatCategory)) {
            _tmpVatCategory = null;
          } else {
            _tmpVatCategory = _stmt.getText(_columnIndexOfVatCategory);
          }
          _item.setVatCategory(_tmpVatCategory);
          if (_stmt.isNull(_columnIndexOfMeasurementUnit)) {
            _item.measurementUnit = null;
          } else {
            _item.measurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          _item.setColor(_tmpColor);
          final int _tmpDisplayOrder;
          _tmpDisplayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          _item.setDisplayOrder(_tmpDisplayOrder);
          final boolean _tmpIsDepartment;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsDepartment));
          _tmpIsDepartment = _tmp != 0;
          _item.setDepartment(_tmpIsDepartment);
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_1 != 0;
          _item.setActive(_tmpIsActive);
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsTax));
          _item.isTax = _tmp_2 != 0;
          if (_stmt.isNull(_columnIndexOfTaxType)) {
            _item.taxType = null;
          } else {
            _item.taxType = _stmt.getText(_columnIndexOfTaxType);
          }
          if (_stmt.isNull(_columnIndexOfTaxCategory)) {
            _item.taxCategory = null;
          } else {
            _item.taxCategory = _stmt.getText(_columnIndexOfTaxCategory);
          }
          if (_stmt.isNull(_columnIndexOfTaxAmountType)) {
            _item.taxAmountType = null;
          } else {
            _item.taxAmountType = _stmt.getText(_columnIndexOfTaxAmountType);
          }
          _item.taxDefaultAmount = _stmt.getDouble(_columnIndexOfTaxDefaultAmount);
          final String _tmpRemoteId;
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null;
          } else {
            _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          _item.setRemoteId(_tmpRemoteId);
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _item.setUpdatedAt(_tmpUpdatedAt);
          final double _tmpStockQuantity;
          _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity);
          _item.setStockQuantity(_tmpStockQuantity);
          final double _tmpWarnLimit;
          _tmpWarnLimit = _stmt.getDouble(_columnIndexOfWarnLimit);
          _item.setWarnLimit(_tmpWarnLimit);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _item.setUserId(_tmpUserId);
          final String _tmpLicenseId;
          if (_stmt.isNull(_columnIndexOfLicenseId)) {
            _tmpLicenseId = null;
          } else {
            _tmpLicenseId = _stmt.getText(_columnIndexOfLicenseId);
          }
          _item.setLicenseId(_tmpLicenseId);
          final String _tmpDeletedAt;
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null;
          } else {
            _tmpDeletedAt = _stmt.getText(_columnIndexOfDeletedAt);
          }
          _item.setDeletedAt(_tmpDeletedAt);
          // Appended as read, so the list keeps the display_order sorting from the SQL.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns active departments only: the part of getAllDepartmentsOnly whose is_active is 1.
  @Override
  public List<Department> getAllActiveDepartments() {
    // Both flags must equal 1. For example, departments at display_order 1 (active), 2 (inactive)
    // and 3 (active) give a list of two, orders 1 and 3.
    final String _sql = "SELECT * FROM departments WHERE is_department = 1 AND is_active = 1 ORDER BY display_order ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfBarcode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcode");
        final int _columnIndexOfGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group");
        final int _columnIndexOfDefaultPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "default_price");
        final int _columnIndexOfVatRate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_rate");
        final int _columnIndexOfVatExemptionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_exemption_reason");
        final int _columnIndexOfAadeCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "aade_category");
        final int _columnIndexOfVatCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_category");
        final int _columnIndexOfMeasurementUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measurement_unit");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_order");
        final int _columnIndexOfIsDepartment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_department");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfIsTax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_tax");
        final int _columnIndexOfTaxType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_type");
        final int _columnIndexOfTaxCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_category");
        final int _columnIndexOfTaxAmountType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_amount_type");
        final int _columnIndexOfTaxDefaultAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_default_amount");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remote_id");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfStockQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stock_quantity");
        final int _columnIndexOfWarnLimit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "warn_limit");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user_id");
        final int _columnIndexOfLicenseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "license_id");
        final int _columnIndexOfDeletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted_at");
        final List<Department> _result = new ArrayList<Department>();
        // If every department is inactive, the loop never runs and the method returns an empty
        // list.
        while (_stmt.step()) {
          final Department _item;
          _item = new Department();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          _item.setLabel(_tmpLabel);
          final String _tmpBarcode;
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null;
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode);
          }
          _item.setBarcode(_tmpBarcode);
          final String _tmpGroup;
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null;
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup);
          }
          _item.setGroup(_tmpGroup);
          final double _tmpDefaultPrice;
          _tmpDefaultPrice = _stmt.getDouble(_columnIndexOfDefaultPrice);
          _item.setDefaultPrice(_tmpDefaultPrice);
          final String _tmpVatRate;
          if (_stmt.isNull(_columnIndexOfVatRate)) {
            _tmpVatRate = null;
          } else {
            _tmpVatRate = _stmt.getText(_columnIndexOfVatRate);
          }
          _item.setVatRate(_tmpVatRate);
          final String _tmpVatExemptionReason;
          if (_stmt.isNull(_columnIndexOfVatExemptionReason)) {
            _tmpVatExemptionReason = null;
          } else {
            _tmpVatExemptionReason = _stmt.getText(_columnIndexOfVatExemptionReason);
          }
          _item.setVatExemptionReason(_tmpVatExemptionReason);
          final String _tmpAadeCategory;
          if (_stmt.isNull(_columnIndexOfAadeCategory)) {
            _tmpAadeCategory = null;
          } else {
            _tmpAadeCategory = _stmt.getText(_columnIndexOfAadeCategory);
          }
          _item.setAadeCategory(_tmpAadeCategory);
          final String _tmpVatCategory;
          if (_stmt.isNull(_columnIndexOfVatCategory)) {
            _tmpVatCategory = null;
          } else {
            _tmpVatCategory = _stmt.getText(_columnIndexOfVatCategory);
          }
          _item.setVatCategory(_tmpVatCategory);
          if (_stmt.isNull(_columnIndexOfMeasurementUnit)) {
            _item.measurementUnit = null;
          } else {
            _item.measurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          _item.setColor(_tmpColor);
          final int _tmpDisplayOrder;
          _tmpDisplayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          _item.setDisplayOrder(_tmpDisplayOrder);
          final boolean _tmpIsDepartment;
          final int _tmp;
          // is_department is read back from the row even though the WHERE clause already requires
          // 1, so every entry here ends up with isDepartment true.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsDepartment));
          _tmpIsDepartment = _tmp != 0;
          _item.setDepartment(_tmpIsDepartment);
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_1 != 0;
          _item.setActive(_tmpIsActive);
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsTax));
          _item.isTax = _tmp_2 != 0;
          if (_stmt.isNull(_columnIndexOfTaxType)) {
            _item.taxType = null;
          } else {
            _item.taxType = _stmt.getText(_columnIndexOfTaxType);
          }
          if (_stmt.isNull(_columnIndexOfTaxCategory)) {
            _item.taxCategory = null;
          } else {
            _item.taxCategory = _stmt.getText(_columnIndexOfTaxCategory);
          }
          if (_stmt.isNull(_columnIndexOfTaxAmountType)) {
            _item.taxAmountType = null;
          } else {
            _item.taxAmountType = _stmt.getText(_columnIndexOfTaxAmountType);
          }
          _item.taxDefaultAmount = _stmt.getDouble(_columnIndexOfTaxDefaultAmount);
          final String _tmpRemoteId;
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null;
          } else {
            _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          _item.setRemoteId(_tmpRemoteId);
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _item.setUpdatedAt(_tmpUpdatedAt);
          final double _tmpStockQuantity;
          _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity);
          _item.setStockQuantity(_tmpStockQuantity);
          final double _tmpWarnLimit;
          _tmpWarnLimit = _stmt.getDouble(_columnIndexOfWarnLimit);
          _item.setWarnLimit(_tmpWarnLimit);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _item.setUserId(_tmpUserId);
          final String _tmpLicenseId;
          if (_stmt.isNull(_columnIndexOfLicenseId)) {
            _tmpLicenseId = null;
          } else {
            _tmpLicenseId = _stmt.getText(_columnIndexOfLicenseId);
          }
          _item.setLicenseId(_tmpLicenseId);
          final String _tmpDeletedAt;
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null;
          } else {
            _tmpDeletedAt = _stmt.getText(_columnIndexOfDeletedAt);
          }
          _item.setDeletedAt(_tmpDeletedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns each distinct group name, leaving out NULL and empty values.
  @Override
  public List<String> getAllGroups() {
    // `group` is back-quoted because GROUP is an SQL keyword. NULL and '' are left out and
    // DISTINCT collapses repeats: groups Drinks, Drinks, NULL and '' give the single entry Drinks.
    // Names that differ only in case stay separate, and with no ORDER BY the order of the list is
    // not specified.
    final String _sql = "SELECT DISTINCT `group` FROM departments WHERE `group` IS NOT NULL AND `group` != ''";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<String> _result = new ArrayList<String>();
        // Each row holds one text column, read by position 0.
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          // Added as read, giving one list entry per distinct group.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns active rows that are not departments, sorted by group and then by name.
  @Override
  public List<Department> getAllActiveItems() {
    // In ascending order SQLite puts NULLs first, so items without a group lead the list. Groups
    // then follow under the default binary collation, where uppercase letters sort before
    // lowercase, so "Zeta" comes before "alpha".
    final String _sql = "SELECT * FROM departments WHERE is_department = 0 AND is_active = 1 ORDER BY `group` ASC, name ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfBarcode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcode");
        final int _columnIndexOfGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group");
        final int _columnIndexOfDefaultPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "default_price");
        final int _columnIndexOfVatRate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_rate");
        final int _columnIndexOfVatExemptionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_exemption_reason");
        final int _columnIndexOfAadeCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "aade_category");
        final int _columnIndexOfVatCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_category");
        final int _columnIndexOfMeasurementUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measurement_unit");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_order");
        final int _columnIndexOfIsDepartment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_department");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfIsTax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_tax");
        final int _columnIndexOfTaxType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_type");
        final int _columnIndexOfTaxCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_category");
        final int _columnIndexOfTaxAmountType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_amount_type");
        final int _columnIndexOfTaxDefaultAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_default_amount");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remote_id");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfStockQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stock_quantity");
        final int _columnIndexOfWarnLimit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "warn_limit");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user_id");
        final int _columnIndexOfLicenseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "license_id");
        final int _columnIndexOfDeletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted_at");
        final List<Department> _result = new ArrayList<Department>();
        // Rows arrive already sorted by the SQL, so the list needs no sorting afterwards.
        while (_stmt.step()) {
          final Department _item;
          _item = new Department();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          _item.setLabel(_tmpLabel);
          final String _tmpBarcode;
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null;
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode);
          }
          _item.setBarcode(_tmpBarcode);
          final String _tmpGroup;
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null;
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup);
          }
          _item.setGroup(_tmpGroup);
          final double _tmpDefaultPrice;
          _tmpDefaultPrice = _stmt.getDouble(_columnIndexOfDefaultPrice);
          _item.setDefaultPrice(_tmpDefaultPrice);
          final String _tmpVatRate;
          if (_stmt.isNull(_columnIndexOfVatRate)) {
            _tmpVatRate = null;
          } else {
            _tmpVatRate = _stmt.getText(_columnIndexOfVatRate);
          }
          _item.setVatRate(_tmpVatRate);
          final String _tmpVatExemptionReason;
          if (_stmt.isNull(_columnIndexOfVatExemptionReason)) {
            _tmpVatExemptionReason = null;
          } else {
            _tmpVatExemptionReason = _stmt.getText(_columnIndexOfVatExemptionReason);
          }
          _item.setVatExemptionReason(_tmpVatExemptionReason);
          final String _tmpAadeCategory;
          if (_stmt.isNull(_columnIndexOfAadeCategory)) {
            _tmpAadeCategory = null;
          } else {
            _tmpAadeCategory = _stmt.getText(_columnIndexOfAadeCategory);
          }
          _item.setAadeCategory(_tmpAadeCategory);
          final String _tmpVatCategory;
          if (_stmt.isNull(_columnIndexOfVatCategory)) {
            _tmpVatCategory = null;
          } else {
            _tmpVatCategory = _stmt.getText(_columnIndexOfVatCategory);
          }
          _item.setVatCategory(_tmpVatCategory);
          if (_stmt.isNull(_columnIndexOfMeasurementUnit)) {
            _item.measurementUnit = null;
          } else {
            _item.measurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          _item.setColor(_tmpColor);
          final int _tmpDisplayOrder;
          _tmpDisplayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          _item.setDisplayOrder(_tmpDisplayOrder);
          final boolean _tmpIsDepartment;
          final int _tmp;
          // Every row here has is_department 0 and is_active 1, so each item comes out with
          // isDepartment false and isActive true.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsDepartment));
          _tmpIsDepartment = _tmp != 0;
          _item.setDepartment(_tmpIsDepartment);
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_1 != 0;
          _item.setActive(_tmpIsActive);
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsTax));
          _item.isTax = _tmp_2 != 0;
          if (_stmt.isNull(_columnIndexOfTaxType)) {
            _item.taxType = null;
          } else {
            _item.taxType = _stmt.getText(_columnIndexOfTaxType);
          }
          if (_stmt.isNull(_columnIndexOfTaxCategory)) {
            _item.taxCategory = null;
          } else {
            _item.taxCategory = _stmt.getText(_columnIndexOfTaxCategory);
          }
          if (_stmt.isNull(_columnIndexOfTaxAmountType)) {
            _item.taxAmountType = null;
          } else {
            _item.taxAmountType = _stmt.getText(_columnIndexOfTaxAmountType);
          }
          _item.taxDefaultAmount = _stmt.getDouble(_columnIndexOfTaxDefaultAmount);
          final String _tmpRemoteId;
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null;
          } else {
            _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          _item.setRemoteId(_tmpRemoteId);
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _item.setUpdatedAt(_tmpUpdatedAt);
          final double _tmpStockQuantity;
          _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity);
          _item.setStockQuantity(_tmpStockQuantity);
          final double _tmpWarnLimit;
          _tmpWarnLimit = _stmt.getDouble(_columnIndexOfWarnLimit);
          _item.setWarnLimit(_tmpWarnLimit);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _item.setUserId(_tmpUserId);
          final String _tmpLicenseId;
          if (_stmt.isNull(_columnIndexOfLicenseId)) {
            _tmpLicenseId = null;
          } else {
            _tmpLicenseId = _stmt.getText(_columnIndexOfLicenseId);
          }
          _item.setLicenseId(_tmpLicenseId);
          final String _tmpDeletedAt;
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null;
          } else {
            _tmpDeletedAt = _stmt.getText(_columnIndexOfDeletedAt);
          }
          _item.setDeletedAt(_tmpDeletedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Finds active rows that are not departments whose name or barcode matches the given pattern.
  @Override
  public List<Department> searchActiveItems(final String query) {
    // The argument is used as a LIKE pattern exactly as given, and no % is added here. "cof"
    // matches only a name or barcode equal to it, ignoring ASCII case, while "%cof%" also matches
    // "Coffee". There is no ORDER BY, so the order of results is not specified.
    final String _sql = "SELECT * FROM departments WHERE (name LIKE ? OR barcode LIKE ?) AND is_department = 0 AND is_active = 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null query binds NULL to both placeholders. LIKE NULL is never true, so the result is
        // an empty list.
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        // The same text is bound a second time for the barcode test. The SQL has two placeholders,
        // and each one has to be set.
        _argIndex = 2;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        // Column lookups come after both parameters are bound, so the statement is fully set up
        // before the first row is stepped.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfBarcode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcode");
        final int _columnIndexOfGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group");
        final int _columnIndexOfDefaultPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "default_price");
        final int _columnIndexOfVatRate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_rate");
        final int _columnIndexOfVatExemptionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_exemption_reason");
        final int _columnIndexOfAadeCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "aade_category");
        final int _columnIndexOfVatCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_category");
        final int _columnIndexOfMeasurementUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measurement_unit");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_order");
        final int _columnIndexOfIsDepartment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_department");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfIsTax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_tax");
        final int _columnIndexOfTaxType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_type");
        final int _columnIndexOfTaxCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_category");
        final int _columnIndexOfTaxAmountType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_amount_type");
        final int _columnIndexOfTaxDefaultAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_default_amount");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remote_id");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfStockQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stock_quantity");
        final int _columnIndexOfWarnLimit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "warn_limit");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user_id");
        final int _columnIndexOfLicenseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "license_id");
        final int _columnIndexOfDeletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted_at");
        final List<Department> _result = new ArrayList<Department>();
        while (_stmt.step()) {
          final Department _item;
          _item = new Department();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          _item.setLabel(_tmpLabel);
          final String _tmpBarcode;
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null;
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode);
          }
          _item.setBarcode(_tmpBarcode);
          final String _tmpGroup;
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null;
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup);
          }
          _item.setGroup(_tmpGroup);
          final double _tmpDefaultPrice;
          _tmpDefaultPrice = _stmt.getDouble(_columnIndexOfDefaultPrice);
          _item.setDefaultPrice(_tmpDefaultPrice);
          final String _tmpVatRate;
          if (_stmt.isNull(_columnIndexOfVatRate)) {
            _tmpVatRate = null;
          } else {
            _tmpVatRate = _stmt.getText(_columnIndexOfVatRate);
          }
          _item.setVatRate(_tmpVatRate);
          final String _tmpVatExemptionReason;
          if (_stmt.isNull(_columnIndexOfVatExemptionReason)) {
            _tmpVatExemptionReason = null;
          } else {
            _tmpVatExemptionReason = _stmt.getText(_columnIndexOfVatExemptionReason);
          }
          _item.setVatExemptionReason(_tmpVatExemptionReason);
          final String _tmpAadeCategory;
          if (_stmt.isNull(_columnIndexOfAadeCategory)) {
            _tmpAadeCategory = null;
          } else {
            _tmpAadeCategory = _stmt.getText(_columnIndexOfAadeCategory);
          }
          _item.setAadeCategory(_tmpAadeCategory);
          final String _tmpVatCategory;
          if (_stmt.isNull(_columnIndexOfVatCategory)) {
            _tmpVatCategory = null;
          } else {
            _tmpVatCategory = _stmt.getText(_columnIndexOfVatCategory);
          }
          _item.setVatCategory(_tmpVatCategory);
          if (_stmt.isNull(_columnIndexOfMeasurementUnit)) {
            _item.measurementUnit = null;
          } else {
            _item.measurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          _item.setColor(_tmpColor);
          final int _tmpDisplayOrder;
          _tmpDisplayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          _item.setDisplayOrder(_tmpDisplayOrder);
          final boolean _tmpIsDepartment;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsDepartment));
          _tmpIsDepartment = _tmp != 0;
          _item.setDepartment(_tmpIsDepartment);
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_1 != 0;
          _item.setActive(_tmpIsActive);
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsTax));
          _item.isTax = _tmp_2 != 0;
          if (_stmt.isNull(_columnIndexOfTaxType)) {
            _item.taxType = null;
          } else {
            _item.taxType = _stmt.getText(_columnIndexOfTaxType);
          }
          if (_stmt.isNull(_columnIndexOfTaxCategory)) {
            _item.taxCategory = null;
          } else {
            _item.taxCategory = _stmt.getText(_columnIndexOfTaxCategory);
          }
          if (_stmt.isNull(_columnIndexOfTaxAmountType)) {
            _item.taxAmountType = null;
          } else {
            _item.taxAmountType = _stmt.getText(_columnIndexOfTaxAmountType);
          }
          _item.taxDefaultAmount = _stmt.getDouble(_columnIndexOfTaxDefaultAmount);
          final String _tmpRemoteId;
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null;
          } else {
            _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          _item.setRemoteId(_tmpRemoteId);
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _item.setUpdatedAt(_tmpUpdatedAt);
          final double _tmpStockQuantity;
          _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity);
          _item.setStockQuantity(_tmpStockQuantity);
          final double _tmpWarnLimit;
          _tmpWarnLimit = _stmt.getDouble(_columnIndexOfWarnLimit);
          _item.setWarnLimit(_tmpWarnLimit);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _item.setUserId(_tmpUserId);
          final String _tmpLicenseId;
          if (_stmt.isNull(_columnIndexOfLicenseId)) {
            _tmpLicenseId = null;
          } else {
            _tmpLicenseId = _stmt.getText(_columnIndexOfLicenseId);
          }
          _item.setLicenseId(_tmpLicenseId);
          final String _tmpDeletedAt;
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null;
          } else {
            _tmpDeletedAt = _stmt.getText(_columnIndexOfDeletedAt);
          }
          _item.setDeletedAt(_tmpDeletedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the active item with exactly this barcode, or null. Departments and inactive items are
  // never returned.
  @Override
  public Department getByBarcode(final String barcode) {
    // This is exact equality, unlike searchActiveItems, so "12345" does not find a stored
    // "0012345". If several active items share a barcode, LIMIT 1 without ORDER BY returns one of
    // them, and which one is not specified.
    final String _sql = "SELECT * FROM departments WHERE barcode = ? AND is_department = 0 AND is_active = 1 LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // A null barcode binds NULL, which equals nothing in SQL, so the result is null.
        if (barcode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, barcode);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfBarcode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcode");
        final int _columnIndexOfGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group");
        final int _columnIndexOfDefaultPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "default_price");
        final int _columnIndexOfVatRate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_rate");
        final int _columnIndexOfVatExemptionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_exemption_reason");
        final int _columnIndexOfAadeCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "aade_category");
        final int _columnIndexOfVatCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vat_category");
        final int _columnIndexOfMeasurementUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "measurement_unit");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_order");
        final int _columnIndexOfIsDepartment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_department");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfIsTax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_tax");
        final int _columnIndexOfTaxType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_type");
        final int _columnIndexOfTaxCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_category");
        final int _columnIndexOfTaxAmountType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_amount_type");
        final int _columnIndexOfTaxDefaultAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tax_default_amount");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remote_id");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfStockQuantity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stock_quantity");
        final int _columnIndexOfWarnLimit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "warn_limit");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user_id");
        final int _columnIndexOfLicenseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "license_id");
        final int _columnIndexOfDeletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted_at");
        final Department _result;
        // Reads the first row only. Any further matches stay unread and are dropped when the
        // statement closes.
        if (_stmt.step()) {
          _result = new Department();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _result.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _result.setName(_tmpName);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          _result.setLabel(_tmpLabel);
          final String _tmpBarcode;
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null;
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode);
          }
          _result.setBarcode(_tmpBarcode);
          final String _tmpGroup;
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null;
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup);
          }
          _result.setGroup(_tmpGroup);
          final double _tmpDefaultPrice;
          _tmpDefaultPrice = _stmt.getDouble(_columnIndexOfDefaultPrice);
          _result.setDefaultPrice(_tmpDefaultPrice);
          final String _tmpVatRate;
          if (_stmt.isNull(_columnIndexOfVatRate)) {
            _tmpVatRate = null;
          } else {
            _tmpVatRate = _stmt.getText(_columnIndexOfVatRate);
          }
          _result.setVatRate(_tmpVatRate);
          final String _tmpVatExemptionReason;
          if (_stmt.isNull(_columnIndexOfVatExemptionReason)) {
            _tmpVatExemptionReason = null;
          } else {
            _tmpVatExemptionReason = _stmt.getText(_columnIndexOfVatExemptionReason);
          }
          _result.setVatExemptionReason(_tmpVatExemptionReason);
          final String _tmpAadeCategory;
          if (_stmt.isNull(_columnIndexOfAadeCategory)) {
            _tmpAadeCategory = null;
          } else {
            _tmpAadeCategory = _stmt.getText(_columnIndexOfAadeCategory);
          }
          _result.setAadeCategory(_tmpAadeCategory);
          final String _tmpVatCategory;
          if (_stmt.isNull(_columnIndexOfVatCategory)) {
            _tmpVatCategory = null;
          } else {
            _tmpVatCategory = _stmt.getText(_columnIndexOfVatCategory);
          }
          _result.setVatCategory(_tmpVatCategory);
          if (_stmt.isNull(_columnIndexOfMeasurementUnit)) {
            _result.measurementUnit = null;
          } else {
            _result.measurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          _result.setColor(_tmpColor);
          final int _tmpDisplayOrder;
          _tmpDisplayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          _result.setDisplayOrder(_tmpDisplayOrder);
          final boolean _tmpIsDepartment;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsDepartment));
          _tmpIsDepartment = _tmp != 0;
          _result.setDepartment(_tmpIsDepartment);
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_1 != 0;
          _result.setActive(_tmpIsActive);
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsTax));
          _result.isTax = _tmp_2 != 0;
          if (_stmt.isNull(_columnIndexOfTaxType)) {
            _result.taxType = null;
          } else {
            _result.taxType = _stmt.getText(_columnIndexOfTaxType);
          }
          if (_stmt.isNull(_columnIndexOfTaxCategory)) {
            _result.taxCategory = null;
          } else {
            _result.taxCategory = _stmt.getText(_columnIndexOfTaxCategory);
          }
          if (_stmt.isNull(_columnIndexOfTaxAmountType)) {
            _result.taxAmountType = null;
          } else {
            _result.taxAmountType = _stmt.getText(_columnIndexOfTaxAmountType);
          }
          _result.taxDefaultAmount = _stmt.getDouble(_columnIndexOfTaxDefaultAmount);
          final String _tmpRemoteId;
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null;
          } else {
            _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          _result.setRemoteId(_tmpRemoteId);
          final String _tmpUpdatedAt;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null;
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _result.setUpdatedAt(_tmpUpdatedAt);
          final double _tmpStockQuantity;
          _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity);
          _result.setStockQuantity(_tmpStockQuantity);
          final double _tmpWarnLimit;
          _tmpWarnLimit = _stmt.getDouble(_columnIndexOfWarnLimit);
          _result.setWarnLimit(_tmpWarnLimit);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final String _tmpLicenseId;
          if (_stmt.isNull(_columnIndexOfLicenseId)) {
            _tmpLicenseId = null;
          } else {
            _tmpLicenseId = _stmt.getText(_columnIndexOfLicenseId);
          }
          _result.setLicenseId(_tmpLicenseId);
          final String _tmpDeletedAt;
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null;
          } else {
            _tmpDeletedAt = _stmt.getText(_columnIndexOfDeletedAt);
          }
          _result.setDeletedAt(_tmpDeletedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Removes the row with this id without needing a Department object.
  @Override
  public void deleteById(final int departmentId) {
    // Same effect as delete(Department), but bound directly from the int argument.
    final String _sql = "DELETE FROM departments WHERE id = ?";
    // Runs in its own write transaction, like the adapter-based writes.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, departmentId);
        // One step runs the DELETE. Its return value is ignored because a DELETE yields no rows,
        // and an id that matches nothing leaves the table unchanged.
        _stmt.step();
      } finally {
        // The statement is closed even when step() throws, so nothing stays open on the connection
        // while the transaction rolls back.
        _stmt.close();
      }
      return null;
    });
  }

  // Reports that no type converters are needed: every column maps directly to a long, double or
  // string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
