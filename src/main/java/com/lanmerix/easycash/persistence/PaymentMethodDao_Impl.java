/*
 * Implements PaymentMethodDao over the payment_methods table by turning PaymentMethod objects into
 * SQL parameters and result rows back into PaymentMethod objects. The constructor builds three
 * adapters that hold the insert, delete and update statements and bind an entity's fields to them,
 * and the write methods pass an entity to one of these. Every method runs through
 * DBUtil.performBlocking on the shared database, so the caller waits until the statement finishes.
 * Writes ask for a read-write transaction, and reads ask for a read-only connection. Reads find
 * columns by name, step through rows and map SQL NULL to Java null and integer flags to booleans.
 */
package com.lanmerix.easycash.persistence;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.lanmerix.easycash.models.PaymentMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"deprecation", "removal"})
public final class PaymentMethodDao_Impl implements PaymentMethodDao {
  // Every adapter and query below runs against this database, which is fixed at construction.
  private final RoomDatabase __db;

  private final EntityInsertAdapter<PaymentMethod> __insertAdapterOfPaymentMethod;

  private final EntityDeleteOrUpdateAdapter<PaymentMethod> __deleteAdapterOfPaymentMethod;

  private final EntityDeleteOrUpdateAdapter<PaymentMethod> __updateAdapterOfPaymentMethod;

  public PaymentMethodDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The insert adapter binds all nine columns in table order, so parameter positions 1 to 9 must
    // stay in step with the column list in the SQL below.
    this.__insertAdapterOfPaymentMethod = new EntityInsertAdapter<PaymentMethod>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity that still has a zero id lets the
        // table's key rule supply one. Any other id is written as given, and under OR ABORT a
        // clash with an existing row fails the statement and leaves the table unchanged.
        return "INSERT OR ABORT INTO `payment_methods` (`id`,`name`,`behavior`,`mydataPaymentCode`,`isActive`,`displayOrder`,`providerConfigJson`,`remoteId`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PaymentMethod entity) {
        statement.bindLong(1, entity.id);
        // Each nullable text field binds NULL when the Java value is null and binds text
        // otherwise; the same pattern repeats at positions 3, 4, 7, 8 and 9.
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.name);
        }
        if (entity.behavior == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.behavior);
        }
        if (entity.mydataPaymentCode == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.mydataPaymentCode);
        }
        // SQLite has no boolean type, so isActive is stored as 1 for true and 0 for false; the
        // read methods turn any nonzero value back into true.
        final int _tmp = entity.isActive ? 1 : 0;
        statement.bindLong(5, _tmp);
        // displayOrder is a primitive, so it is always bound as a number and never as NULL.
        statement.bindLong(6, entity.displayOrder);
        if (entity.providerConfigJson == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.providerConfigJson);
        }
        if (entity.remoteId == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.remoteId);
        }
        if (entity.updatedAt == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.updatedAt);
        }
      }
    };
    // The delete adapter matches on id alone and ignores every other field of the passed entity,
    // so an object that carries only the right id deletes the row.
    this.__deleteAdapterOfPaymentMethod = new EntityDeleteOrUpdateAdapter<PaymentMethod>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `payment_methods` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PaymentMethod entity) {
        statement.bindLong(1, entity.id);
      }
    };
    // The update adapter rewrites every column of the row whose id matches, so fields left null on
    // the entity are written as NULL rather than kept.
    this.__updateAdapterOfPaymentMethod = new EntityDeleteOrUpdateAdapter<PaymentMethod>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `payment_methods` SET `id` = ?,`name` = ?,`behavior` = ?,`mydataPaymentCode` = ?,`isActive` = ?,`displayOrder` = ?,`providerConfigJson` = ?,`remoteId` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PaymentMethod entity) {
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.name);
        }
        if (entity.behavior == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.behavior);
        }
        if (entity.mydataPaymentCode == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.mydataPaymentCode);
        }
        final int _tmp = entity.isActive ? 1 : 0;
        statement.bindLong(5, _tmp);
        statement.bindLong(6, entity.displayOrder);
        if (entity.providerConfigJson == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.providerConfigJson);
        }
        if (entity.remoteId == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.remoteId);
        }
        if (entity.updatedAt == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.updatedAt);
        }
        // The tenth parameter is the WHERE id. Binding entity.id here as well as at position 1
        // keeps the row's key unchanged, and if no row has that id the update changes nothing.
        statement.bindLong(10, entity.id);
      }
    };
  }

  @Override
  public void insert(final PaymentMethod paymentMethod) {
    // The flags ask for a read-write connection inside a transaction, so the insert either
    // completes or is rolled back; an OR ABORT conflict surfaces as an exception from this call.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfPaymentMethod.insert(_connection, paymentMethod);
      return null;
    });
  }

  @Override
  public void delete(final PaymentMethod paymentMethod) {
    // Deleting an entity whose id matches no row completes without error and changes nothing.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfPaymentMethod.handle(_connection, paymentMethod);
      return null;
    });
  }

  @Override
  public void update(final PaymentMethod paymentMethod) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfPaymentMethod.handle(_connection, paymentMethod);
      return null;
    });
  }

  @Override
  public List<PaymentMethod> getAll() {
    final String _sql = "SELECT * FROM payment_methods ORDER BY displayOrder ASC";
    // This runs on a read-only connection with no transaction, because the query only reads.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are found by name rather than by position, so the order of columns in SELECT *
        // does not matter; if any of these nine is missing, the lookup throws before any row is
        // read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfBehavior = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "behavior");
        final int _columnIndexOfMydataPaymentCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mydataPaymentCode");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayOrder");
        final int _columnIndexOfProviderConfigJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "providerConfigJson");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remoteId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final List<PaymentMethod> _result = new ArrayList<PaymentMethod>();
        // Each step() moves to the next row and returns false after the last one, so an empty
        // table gives an empty list and never null.
        while (_stmt.step()) {
          final PaymentMethod _item;
          _item = new PaymentMethod();
          // id is read as a long and narrowed to int to fit the entity field.
          _item.id = (int) (_stmt.getLong(_columnIndexOfId));
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.name = null;
          } else {
            _item.name = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfBehavior)) {
            _item.behavior = null;
          } else {
            _item.behavior = _stmt.getText(_columnIndexOfBehavior);
          }
          if (_stmt.isNull(_columnIndexOfMydataPaymentCode)) {
            _item.mydataPaymentCode = null;
          } else {
            _item.mydataPaymentCode = _stmt.getText(_columnIndexOfMydataPaymentCode);
          }
          final int _tmp;
          // 0 gives false, and any other stored value, such as 1 or 2, gives true.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _item.isActive = _tmp != 0;
          // displayOrder has no NULL check; a NULL stored in this column reads back as 0.
          _item.displayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          if (_stmt.isNull(_columnIndexOfProviderConfigJson)) {
            _item.providerConfigJson = null;
          } else {
            _item.providerConfigJson = _stmt.getText(_columnIndexOfProviderConfigJson);
          }
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _item.remoteId = null;
          } else {
            _item.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _item.updatedAt = null;
          } else {
            _item.updatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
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

  @Override
  public PaymentMethod getById(final int methodId) {
    // LIMIT 1 stops after the first match, so the method yields either one object or null.
    final String _sql = "SELECT * FROM payment_methods WHERE id = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, methodId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfBehavior = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "behavior");
        final int _columnIndexOfMydataPaymentCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mydataPaymentCode");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayOrder");
        final int _columnIndexOfProviderConfigJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "providerConfigJson");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remoteId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final PaymentMethod _result;
        // A single step decides the result: a row fills a new PaymentMethod, and no row leaves the
        // result null, so callers must check for null before use.
        if (_stmt.step()) {
          _result = new PaymentMethod();
          _result.id = (int) (_stmt.getLong(_columnIndexOfId));
          if (_stmt.isNull(_columnIndexOfName)) {
            _result.name = null;
          } else {
            _result.name = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfBehavior)) {
            _result.behavior = null;
          } else {
            _result.behavior = _stmt.getText(_columnIndexOfBehavior);
          }
          if (_stmt.isNull(_columnIndexOfMydataPaymentCode)) {
            _result.mydataPaymentCode = null;
          } else {
            _result.mydataPaymentCode = _stmt.getText(_columnIndexOfMydataPaymentCode);
          }
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _result.isActive = _tmp != 0;
          _result.displayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          if (_stmt.isNull(_columnIndexOfProviderConfigJson)) {
            _result.providerConfigJson = null;
          } else {
            _result.providerConfigJson = _stmt.getText(_columnIndexOfProviderConfigJson);
          }
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _result.remoteId = null;
          } else {
            _result.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _result.updatedAt = null;
          } else {
            _result.updatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
        } else {
          // With no matching id, for example methodId 0 on a table whose ids start at 1, the
          // method returns null instead of throwing.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public PaymentMethod getByName(final String name) {
    // There is no ORDER BY, so when several rows share a name, SQLite decides which one LIMIT 1
    // returns.
    final String _sql = "SELECT * FROM payment_methods WHERE name = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // A null name binds SQL NULL, and name = NULL is never true in SQL, so a null argument
        // always returns null, even when rows with a NULL name exist.
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfBehavior = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "behavior");
        final int _columnIndexOfMydataPaymentCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mydataPaymentCode");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayOrder");
        final int _columnIndexOfProviderConfigJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "providerConfigJson");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remoteId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final PaymentMethod _result;
        if (_stmt.step()) {
          _result = new PaymentMethod();
          _result.id = (int) (_stmt.getLong(_columnIndexOfId));
          if (_stmt.isNull(_columnIndexOfName)) {
            _result.name = null;
          } else {
            _result.name = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfBehavior)) {
            _result.behavior = null;
          } else {
            _result.behavior = _stmt.getText(_columnIndexOfBehavior);
          }
          if (_stmt.isNull(_columnIndexOfMydataPaymentCode)) {
            _result.mydataPaymentCode = null;
          } else {
            _result.mydataPaymentCode = _stmt.getText(_columnIndexOfMydataPaymentCode);
          }
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _result.isActive = _tmp != 0;
          _result.displayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          if (_stmt.isNull(_columnIndexOfProviderConfigJson)) {
            _result.providerConfigJson = null;
          } else {
            _result.providerConfigJson = _stmt.getText(_columnIndexOfProviderConfigJson);
          }
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _result.remoteId = null;
          } else {
            _result.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _result.updatedAt = null;
          } else {
            _result.updatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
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

  @Override
  public List<PaymentMethod> getAllSync() {
    // Runs the same query and mapping as getAll: rows come back ordered by displayOrder from
    // lowest to highest, and the calling thread blocks until they do.
    final String _sql = "SELECT * FROM payment_methods ORDER BY displayOrder ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfBehavior = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "behavior");
        final int _columnIndexOfMydataPaymentCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mydataPaymentCode");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayOrder");
        final int _columnIndexOfProviderConfigJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "providerConfigJson");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remoteId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final List<PaymentMethod> _result = new ArrayList<PaymentMethod>();
        while (_stmt.step()) {
          final PaymentMethod _item;
          _item = new PaymentMethod();
          _item.id = (int) (_stmt.getLong(_columnIndexOfId));
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.name = null;
          } else {
            _item.name = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfBehavior)) {
            _item.behavior = null;
          } else {
            _item.behavior = _stmt.getText(_columnIndexOfBehavior);
          }
          if (_stmt.isNull(_columnIndexOfMydataPaymentCode)) {
            _item.mydataPaymentCode = null;
          } else {
            _item.mydataPaymentCode = _stmt.getText(_columnIndexOfMydataPaymentCode);
          }
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _item.isActive = _tmp != 0;
          _item.displayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          if (_stmt.isNull(_columnIndexOfProviderConfigJson)) {
            _item.providerConfigJson = null;
          } else {
            _item.providerConfigJson = _stmt.getText(_columnIndexOfProviderConfigJson);
          }
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _item.remoteId = null;
          } else {
            _item.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _item.updatedAt = null;
          } else {
            _item.updatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int getMaxDisplayOrder() {
    // An aggregate without GROUP BY always yields exactly one row, even on an empty table.
    final String _sql = "SELECT MAX(displayOrder) FROM payment_methods";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        if (_stmt.step()) {
          final int _tmp;
          // On an empty table MAX yields NULL, which getLong reads as 0, so the result is 0. With
          // display orders 1, 4 and 2 the result is 4.
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          // This fallback applies only if step() finds no row, and it gives the same 0 as an empty
          // table.
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteById(final int methodId) {
    final String _sql = "DELETE FROM payment_methods WHERE id = ?";
    // The delete runs in a read-write transaction. An id with no matching row removes nothing and
    // raises no error.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, methodId);
        // A DELETE produces no result rows, so one step() executes it and its return value is not
        // needed.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
