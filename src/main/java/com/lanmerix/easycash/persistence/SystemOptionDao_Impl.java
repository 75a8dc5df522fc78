/*
 * Written by hand in the form Room 2.7 generates (Room's processor does not run in this build):
 * implements SystemOptionDao over the system_options table. The insert adapter replaces any row
 * with the same id; the queries map rows onto SystemOptionEntity objects or read one text column.
 * Every call blocks in DBUtil.performBlocking; writes run in a transaction.
 */
package com.lanmerix.easycash.persistence;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only the database and an insert adapter that is built once, so one instance can serve
 * every call; each method borrows a connection through DBUtil.performBlocking for the length of
 * that call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SystemOptionDao_Impl implements SystemOptionDao {
  // Every query and write runs against this database; read-only calls pass true as the second
  // argument, and the write calls pass true as the third.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insertAll; it prepares the INSERT OR REPLACE
  // statement and calls bind for each entity in the list.
  private final EntityInsertAdapter<SystemOptionEntity> __insertAdapterOfSystemOptionEntity;

  public SystemOptionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSystemOptionEntity = new EntityInsertAdapter<SystemOptionEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes the placeholder numbers used in bind: id is 1, category 2,
        // slug 3, label 4, secondary_slug 5, is_active 6 and display_order 7, so reordering the
        // columns means renumbering every bind call.
        return "INSERT OR REPLACE INTO `system_options` (`id`,`category`,`slug`,`label`,`secondary_slug`,`is_active`,`display_order`) VALUES (?,?,?,?,?,?,?)";
      }

      // Called once per entity; each nullable text field is tested first so that a null field is
      // stored as SQL NULL rather than passed to bindText.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final SystemOptionEntity entity) {
        // id is the text primary key and NOT NULL.
        statement.bindText(1, entity.id);
        if (entity.category == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.category);
        }
        if (entity.slug == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.slug);
        }
        if (entity.label == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.label);
        }
        if (entity.secondary_slug == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.secondary_slug);
        }
        // SQLite has no boolean column type, so the flag is stored as 1 for true and 0 for false
        // and read back by the converter as any non-zero value meaning true.
        final int _tmp = entity.is_active ? 1 : 0;
        statement.bindLong(6, _tmp);
        // The int field widens to the long that bindLong takes, so no value is lost on the way in.
        statement.bindLong(7, entity.display_order);
      }
    };
  }

  // The whole list is written in one transaction, and a row whose id already exists is replaced
  // rather than duplicated; an empty list writes no row.
  @Override
  public void insertAll(final List<SystemOptionEntity> options) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfSystemOptionEntity.insert(_connection, options);
      return null;
    });
  }

  @Override
  public List<SystemOptionEntity> getAll() {
    // There is no ORDER BY, so the order of the rows is whatever SQLite returns and callers should
    // not rely on it.
    final String _sql = "SELECT * FROM system_options";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<SystemOptionEntity> _result = new ArrayList<SystemOptionEntity>();
        // step() is true while a row is available, and each row is mapped to a new entity; an
        // empty table gives an empty list, never null.
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_comLanmerixEasycashPersistenceSystemOptionEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<SystemOptionEntity> getByCategory(final String category) {
    final String _sql = "SELECT * FROM system_options WHERE category = ? ORDER BY label ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null category binds NULL, and "category = NULL" is never true in SQL, so a null
        // argument returns an empty list rather than the rows that have no category.
        if (category == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, category);
        }
        final List<SystemOptionEntity> _result = new ArrayList<SystemOptionEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_comLanmerixEasycashPersistenceSystemOptionEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<String> getLabels(final String category) {
    // Both getLabels and getSlugs filter and sort the same way, so for one category index i of
    // each list comes from the same row; rows with equal labels have no fixed order between them,
    // so their pairing is not guaranteed.
    final String _sql = "SELECT label FROM system_options WHERE category = ? ORDER BY label ASC";
    return __queryTextColumn(_sql, category);
  }

  @Override
  public List<String> getSlugs(final String category) {
    // Sorted by label, not by slug, so the list lines up with getLabels.
    final String _sql = "SELECT slug FROM system_options WHERE category = ? ORDER BY label ASC";
    return __queryTextColumn(_sql, category);
  }

  // Reads column 0 of every row for one category; a NULL value is kept as null in the list.
  private List<String> __queryTextColumn(final String _sql, final String category) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (category == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, category);
        }
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          // The NULL test comes before getText, so a row with no value adds null to the list and
          // keeps the list the same length as the number of rows.
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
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
  public void deleteAll() {
    final String _sql = "DELETE FROM system_options";
    // DELETE returns no rows, so one step() runs it; every row goes in one transaction, and an
    // empty table is not an error.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  private static SystemOptionEntity __entityStatementConverter_comLanmerixEasycashPersistenceSystemOptionEntity(
      @NonNull final SQLiteStatement statement) {
    // Columns are found by name rather than by position, so this works only for SELECT * queries;
    // a missing column makes getColumnIndexOrThrow throw. The lookups are repeated for every row.
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
    final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "category");
    final int _columnIndexOfSlug = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "slug");
    final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "label");
    final int _columnIndexOfSecondarySlug = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "secondary_slug");
    final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_active");
    final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "display_order");
    final SystemOptionEntity _entity = new SystemOptionEntity();
    // The id has no NULL test because the primary key column is NOT NULL.
    _entity.id = statement.getText(_columnIndexOfId);
    _entity.category = statement.isNull(_columnIndexOfCategory) ? null : statement.getText(_columnIndexOfCategory);
    _entity.slug = statement.isNull(_columnIndexOfSlug) ? null : statement.getText(_columnIndexOfSlug);
    _entity.label = statement.isNull(_columnIndexOfLabel) ? null : statement.getText(_columnIndexOfLabel);
    _entity.secondary_slug = statement.isNull(_columnIndexOfSecondarySlug) ? null : statement.getText(_columnIndexOfSecondarySlug);
    // Reverses the 1/0 encoding used in bind, for example 1 gives true and 0 gives false.
    _entity.is_active = ((int) (statement.getLong(_columnIndexOfIsActive))) != 0;
    // Read as a long and narrowed to the int field.
    _entity.display_order = (int) (statement.getLong(_columnIndexOfDisplayOrder));
    return _entity;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column is text or an integer, so no type converter is needed and the list is empty.
    return Collections.emptyList();
  }
}
