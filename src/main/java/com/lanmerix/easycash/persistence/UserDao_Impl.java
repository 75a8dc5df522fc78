/*
 * Written by hand in the form Room 2.7 generates (Room's processor does not run in this build):
 * implements UserDao over the users table. An insert and an update adapter bind the eight columns
 * of a User in table order; each query prepares its SQL, binds its arguments and maps every row
 * through one converter. Every call blocks in DBUtil.performBlocking; writes run in a transaction.
 */
package com.lanmerix.easycash.persistence;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.lanmerix.easycash.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the database and two adapters built once in the constructor; each DAO method borrows a
 * connection through DBUtil.performBlocking for the length of that call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  // Prepares the INSERT and returns the row id of each new user.
  private final EntityInsertAdapter<User> __insertAdapterOfUser;

  // Prepares the UPDATE that rewrites every column of the row with the user's id.
  private final EntityDeleteOrUpdateAdapter<User> __updateAdapterOfUser;

  public UserDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfUser = new EntityInsertAdapter<User>() {
      // OR ABORT means a constraint conflict, such as an id that already exists, stops the
      // statement with an error, so insert throws instead of replacing the row.
      @Override
      @NonNull
      protected String createQuery() {
        // An id of 0 becomes NULL, so SQLite assigns the next row id.
        return "INSERT OR ABORT INTO `users` (`id`,`name`,`pin`,`role`,`isActive`,`email`,`remoteId`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      // Shares __bindUser with the update adapter, so the column lists in both SQL strings must
      // keep the same order, id through updatedAt.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final User entity) {
        __bindUser(statement, entity);
      }
    };
    this.__updateAdapterOfUser = new EntityDeleteOrUpdateAdapter<User>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The SET writes id from placeholder 1 and the WHERE compares it with placeholder 9, and
        // both are bound from the same field, so the id itself never changes; a user whose id
        // matches no row changes nothing.
        return "UPDATE OR ABORT `users` SET `id` = ?,`name` = ?,`pin` = ?,`role` = ?,`isActive` = ?,`email` = ?,`remoteId` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final User entity) {
        __bindUser(statement, entity);
        // Placeholder 9 is the WHERE id.
        statement.bindLong(9, entity.id);
      }
    };
  }

  // Binds the eight columns at positions 1 to 8, in the order both adapters list them.
  private static void __bindUser(@NonNull final SQLiteStatement statement, @NonNull final User entity) {
    // For an insert, an id of 0 passes through nullif and becomes a new id; for an update, the
    // same value selects the row.
    statement.bindLong(1, entity.id);
    if (entity.name == null) {
      statement.bindNull(2);
    } else {
      statement.bindText(2, entity.name);
    }
    if (entity.pin == null) {
      statement.bindNull(3);
    } else {
      statement.bindText(3, entity.pin);
    }
    if (entity.role == null) {
      statement.bindNull(4);
    } else {
      statement.bindText(4, entity.role);
    }
    // Stored as 1 or 0, which is what getUserByPin compares against with "isActive = 1".
    final int _tmp = entity.isActive ? 1 : 0;
    statement.bindLong(5, _tmp);
    if (entity.email == null) {
      statement.bindNull(6);
    } else {
      statement.bindText(6, entity.email);
    }
    if (entity.remoteId == null) {
      statement.bindNull(7);
    } else {
      statement.bindText(7, entity.remoteId);
    }
    if (entity.updatedAt == null) {
      statement.bindNull(8);
    } else {
      statement.bindText(8, entity.updatedAt);
    }
  }

  // Runs in a transaction and returns the id SQLite gave the row, which the caller needs when it
  // inserted a user with id 0; an aborted insert throws out of this call.
  @Override
  public long insert(final User user) {
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertAdapterOfUser.insertAndReturnId(_connection, user);
    });
  }

  // The count of changed rows from handle is dropped, so the caller cannot tell whether any row
  // matched the id.
  @Override
  public void update(final User user) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfUser.handle(_connection, user);
      return null;
    });
  }

  // Ordered by id, so users come back in ascending id order; an empty table gives an empty list.
  @Override
  public List<User> getAll() {
    final String _sql = "SELECT * FROM users ORDER BY id ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<User> _result = new ArrayList<User>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_comLanmerixEasycashModelsUser(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public User getById(final int id) {
    final String _sql = "SELECT * FROM users WHERE id = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The int id widens to the long that bindLong takes.
        _stmt.bindLong(_argIndex, id);
        final User _result;
        // LIMIT 1 means at most one row, so a single step() decides between a user and null.
        if (_stmt.step()) {
          _result = __entityStatementConverter_comLanmerixEasycashModelsUser(_stmt);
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
  public User getByName(final String name) {
    final String _sql = "SELECT * FROM users WHERE name = ? LIMIT 1";
    return __querySingleByText(_sql, name);
  }

  @Override
  public User getByRemoteId(final String remoteId) {
    final String _sql = "SELECT * FROM users WHERE remoteId = ? LIMIT 1";
    return __querySingleByText(_sql, remoteId);
  }

  // A user whose PIN matches but who is inactive gives null; if two active users share a PIN, the
  // query has no ORDER BY, so which one comes back is not fixed.
  @Override
  public User getUserByPin(final String pin) {
    final String _sql = "SELECT * FROM users WHERE pin = ? AND isActive = 1 LIMIT 1";
    return __querySingleByText(_sql, pin);
  }

  // Runs a one-argument lookup and maps its first row, or returns null when no row matches. A
  // null argument binds NULL, which "= ?" never matches.
  private User __querySingleByText(final String _sql, final String arg) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (arg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, arg);
        }
        final User _result;
        // One step() is enough because every query passed in ends with LIMIT 1.
        if (_stmt.step()) {
          _result = __entityStatementConverter_comLanmerixEasycashModelsUser(_stmt);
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
  public int getUserCount() {
    final String _sql = "SELECT COUNT(*) FROM users";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        // COUNT(*) always returns exactly one row, even on an empty table where it is 0, so the
        // else branch is only a fallback.
        if (_stmt.step()) {
          // COUNT(*) is read as a long and narrowed to the int return type.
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
  public void deleteById(final int id) {
    final String _sql = "DELETE FROM users WHERE id = ?";
    // Runs in a transaction; an id that matches no row deletes nothing and raises no error.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Maps the current row of a SELECT * FROM users onto a new User; NULL text stays null and
  // isActive is 1 or 0.
  @NonNull
  private static User __entityStatementConverter_comLanmerixEasycashModelsUser(
      @NonNull final SQLiteStatement statement) {
    // The lookups by name throw when a column is missing, so this is meant only for SELECT * rows;
    // they are repeated for each row.
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
    final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
    final int _columnIndexOfPin = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "pin");
    final int _columnIndexOfRole = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "role");
    final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isActive");
    final int _columnIndexOfEmail = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "email");
    final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "remoteId");
    final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "updatedAt");
    final User _entity = new User();
    // The id is read as a long and narrowed to the int field.
    _entity.id = (int) (statement.getLong(_columnIndexOfId));
    _entity.name = statement.isNull(_columnIndexOfName) ? null : statement.getText(_columnIndexOfName);
    _entity.pin = statement.isNull(_columnIndexOfPin) ? null : statement.getText(_columnIndexOfPin);
    _entity.role = statement.isNull(_columnIndexOfRole) ? null : statement.getText(_columnIndexOfRole);
    _entity.isActive = ((int) (statement.getLong(_columnIndexOfIsActive))) != 0;
    _entity.email = statement.isNull(_columnIndexOfEmail) ? null : statement.getText(_columnIndexOfEmail);
    _entity.remoteId = statement.isNull(_columnIndexOfRemoteId) ? null : statement.getText(_columnIndexOfRemoteId);
    _entity.updatedAt = statement.isNull(_columnIndexOfUpdatedAt) ? null : statement.getText(_columnIndexOfUpdatedAt);
    return _entity;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column is text or an integer, so no type converter is needed and the list is empty.
    return Collections.emptyList();
  }
}
