/*
 * Written by hand in the form Room 2.7 generates (Room's processor does not run in this build):
 * implements CustomerDao over the customers and customer_branches tables. Insert and update
 * adapters bind every column of a Customer or a CustomerBranch in table order; the queries map
 * rows back through one converter per entity. The two composite methods run the DAO's own bodies
 * inside one transaction, and a CustomerWithBranches is loaded as the customer row plus its
 * branches read in the same connection. Every call blocks in DBUtil.performBlocking.
 */
package com.lanmerix.easycash.persistence;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.CustomerWithBranches;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomerDao_Impl extends CustomerDao {
  // Every adapter and query below runs through this database, and it is handed to each
  // DBUtil.performBlocking call.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insertCustomer call. The SQL comes from
  // createQuery, and the values are filled in by bind.
  private final EntityInsertAdapter<Customer> __insertAdapterOfCustomer;

  // Used by insertBranch. Its SQL lists the nine customer_branches columns in the order
  // __bindCustomerBranch fills them.
  private final EntityInsertAdapter<CustomerBranch> __insertAdapterOfCustomerBranch;

  // Used by updateCustomer. It reuses the insert binder for the SET list and adds one more
  // placeholder for the WHERE key.
  private final EntityDeleteOrUpdateAdapter<Customer> __updateAdapterOfCustomer;

  // Used by updateBranch. It follows the same pattern as the customer update adapter, with ten
  // placeholders in place of twenty.
  private final EntityDeleteOrUpdateAdapter<CustomerBranch> __updateAdapterOfCustomerBranch;

  public CustomerDao_Impl(@NonNull final RoomDatabase __db) {
    super();
    this.__db = __db;
    // This anonymous adapter pairs the INSERT text with __bindCustomer. The column list in
    // createQuery and the positions used by the binder must stay in the same order, because SQLite
    // matches values to columns only by position.
    this.__insertAdapterOfCustomer = new EntityInsertAdapter<Customer>() {
      @Override
      @NonNull
      protected String createQuery() {
        // An id of 0 becomes NULL, so SQLite assigns the next row id.
        return "INSERT OR ABORT INTO `customers` (`id`,`afm`,`company_name`,`commercial_title`,`street`,`street_number`,`city`,`postal_code`,`profession`,`tax_authority`,`email`,`phone`,`is_wholesale`,`country_code`,`outstanding_balance`,`hasReducedVat`,`remoteId`,`updatedAt`,`active`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Customer entity) {
        __bindCustomer(statement, entity);
      }
    };
    // This adapter applies the same nullif(?, 0) rule to the branch id. A branch whose id is 0 is
    // given a fresh row id, while a nonzero id is inserted as given.
    this.__insertAdapterOfCustomerBranch = new EntityInsertAdapter<CustomerBranch>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation, such as a duplicate id, undo only this statement.
        // The failure reaches the caller as an exception.
        return "INSERT OR ABORT INTO `customer_branches` (`id`,`customer_id`,`branch_number`,`street`,`street_number`,`city`,`postal_code`,`remoteId`,`active`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final CustomerBranch entity) {
        __bindCustomerBranch(statement, entity);
      }
    };
    this.__updateAdapterOfCustomer = new EntityDeleteOrUpdateAdapter<Customer>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `customers` SET `id` = ?,`afm` = ?,`company_name` = ?,`commercial_title` = ?,`street` = ?,`street_number` = ?,`city` = ?,`postal_code` = ?,`profession` = ?,`tax_authority` = ?,`email` = ?,`phone` = ?,`is_wholesale` = ?,`country_code` = ?,`outstanding_balance` = ?,`hasReducedVat` = ?,`remoteId` = ?,`updatedAt` = ?,`active` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Customer entity) {
        // Positions 1 to 19 fill the SET list. Position 20 is the only binding that differs from
        // the insert.
        __bindCustomer(statement, entity);
        // The WHERE key is the same id that is written back into the id column. For example, an
        // entity with id 42 binds 42 at position 1 and at position 20, so the row keeps its key.
        statement.bindLong(20, entity.id);
      }
    };
    this.__updateAdapterOfCustomerBranch = new EntityDeleteOrUpdateAdapter<CustomerBranch>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `customer_branches` SET `id` = ?,`customer_id` = ?,`branch_number` = ?,`street` = ?,`street_number` = ?,`city` = ?,`postal_code` = ?,`remoteId` = ?,`active` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final CustomerBranch entity) {
        // The nine branch columns fill positions 1 to 9 of the SET list.
        __bindCustomerBranch(statement, entity);
        // Position 10 is the WHERE id. It is the tenth placeholder because the branch SET list has
        // nine columns.
        statement.bindLong(10, entity.id);
      }
    };
  }

  // Binds the 19 customers columns at positions 1 to 19, in the order both adapters list them.
  private static void __bindCustomer(@NonNull final SQLiteStatement statement,
      @NonNull final Customer entity) {
    // The id is bound as a plain long. On insert, nullif turns 0 into NULL. On update, the id is
    // written back unchanged, so both statements share this binder.
    statement.bindLong(1, entity.id);
    // Each nullable text field follows this pattern: a Java null becomes SQL NULL, and any other
    // value is bound as text at its fixed position.
    if (entity.afm == null) {
      statement.bindNull(2);
    } else {
      statement.bindText(2, entity.afm);
    }
    if (entity.name == null) {
      statement.bindNull(3);
    } else {
      statement.bindText(3, entity.name);
    }
    if (entity.commercialTitle == null) {
      statement.bindNull(4);
    } else {
      statement.bindText(4, entity.commercialTitle);
    }
    if (entity.street == null) {
      statement.bindNull(5);
    } else {
      statement.bindText(5, entity.street);
    }
    if (entity.streetNumber == null) {
      statement.bindNull(6);
    } else {
      statement.bindText(6, entity.streetNumber);
    }
    if (entity.city == null) {
      statement.bindNull(7);
    } else {
      statement.bindText(7, entity.city);
    }
    if (entity.postalCode == null) {
      statement.bindNull(8);
    } else {
      statement.bindText(8, entity.postalCode);
    }
    if (entity.profession == null) {
      statement.bindNull(9);
    } else {
      statement.bindText(9, entity.profession);
    }
    if (entity.taxAuthority == null) {
      statement.bindNull(10);
    } else {
      statement.bindText(10, entity.taxAuthority);
    }
    if (entity.email == null) {
      statement.bindNull(11);
    } else {
      statement.bindText(11, entity.email);
    }
    if (entity.phone == null) {
      statement.bindNull(12);
    } else {
      statement.bindText(12, entity.phone);
    }
    // Booleans are stored as 1 or 0. The row converter reads any nonzero value back as true.
    statement.bindLong(13, entity.isWholesale ? 1L : 0L);
    if (entity.countryCode == null) {
      statement.bindNull(14);
    } else {
      statement.bindText(14, entity.countryCode);
    }
    // The balance is bound as a double, with no rounding. updateOutstandingBalance writes the same
    // column on its own.
    statement.bindDouble(15, entity.outstandingBalance);
    statement.bindLong(16, entity.hasReducedVat ? 1L : 0L);
    if (entity.remoteId == null) {
      statement.bindNull(17);
    } else {
      statement.bindText(17, entity.remoteId);
    }
    if (entity.updatedAt == null) {
      statement.bindNull(18);
    } else {
      statement.bindText(18, entity.updatedAt);
    }
    // Position 19 is the last one. The customer update adapter depends on this when it binds its
    // WHERE id at 20.
    statement.bindLong(19, entity.active ? 1L : 0L);
  }

  // Binds the 9 customer_branches columns at positions 1 to 9.
  private static void __bindCustomerBranch(@NonNull final SQLiteStatement statement,
      @NonNull final CustomerBranch entity) {
    // The customer id is bound as a long with no check that such a customer exists. Whether a
    // missing parent is rejected depends on the table's constraints.
    statement.bindLong(1, entity.id);
    statement.bindLong(2, entity.customerId);
    if (entity.branchNumber == null) {
      statement.bindNull(3);
    } else {
      statement.bindText(3, entity.branchNumber);
    }
    if (entity.street == null) {
      statement.bindNull(4);
    } else {
      statement.bindText(4, entity.street);
    }
    if (entity.streetNumber == null) {
      statement.bindNull(5);
    } else {
      statement.bindText(5, entity.streetNumber);
    }
    if (entity.city == null) {
      statement.bindNull(6);
    } else {
      statement.bindText(6, entity.city);
    }
    if (entity.postalCode == null) {
      statement.bindNull(7);
    } else {
      statement.bindText(7, entity.postalCode);
    }
    if (entity.remoteId == null) {
      statement.bindNull(8);
    } else {
      statement.bindText(8, entity.remoteId);
    }
    // Position 9 is the last one, which is why the branch update adapter binds its WHERE id at 10.
    statement.bindLong(9, entity.active ? 1L : 0L);
  }

  @Override
  public long insertCustomer(final Customer customer) {
    // The arguments mean a write (not read-only) inside a transaction. insertAndReturnId yields
    // the row id of the new row, which is the id SQLite assigned when customer.id was 0.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertAdapterOfCustomer.insertAndReturnId(_connection, customer);
    });
  }

  @Override
  public void insertBranch(final CustomerBranch branch) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The new branch's row id is not returned. Callers that need it must read the branch back,
      // for example through getBranchByRemoteId.
      __insertAdapterOfCustomerBranch.insert(_connection, branch);
      return null;
    });
  }

  @Override
  public void updateCustomer(final Customer c) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle runs the UPDATE once for this entity. If no row has c.id, nothing changes and no
      // error is raised.
      __updateAdapterOfCustomer.handle(_connection, c);
      return null;
    });
  }

  @Override
  public void updateBranch(final CustomerBranch b) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // As with updateCustomer, a branch id that matches no row leaves the table unchanged.
      __updateAdapterOfCustomerBranch.handle(_connection, b);
      return null;
    });
  }

  // The DAO's own body runs inside this transaction; its inserts join it, so a failure keeps
  // neither the customer nor any branch.
  @Override
  public void insertCustomerWithBranches(final CustomerWithBranches cwb) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // CustomerDao_Impl.super reaches the inherited body from inside the lambda. Calling
      // insertCustomerWithBranches here without it would re-enter this override and recurse
      // without end.
      CustomerDao_Impl.super.insertCustomerWithBranches(cwb);
      return null;
    });
  }

  @Override
  public void updateCustomerWithBranches(final CustomerWithBranches cwb) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // This mirrors insertCustomerWithBranches: the inherited update body runs inside the same
      // write transaction. The super qualifier is again needed to avoid calling this override.
      CustomerDao_Impl.super.updateCustomerWithBranches(cwb);
      return null;
    });
  }

  @Override
  public void updateOutstandingBalance(final long customerId, final double balance) {
    // This changes a single column and leaves every other customer field as it is. A customerId
    // with no row updates nothing.
    final String _sql = "UPDATE customers SET outstanding_balance = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The placeholder order follows the SQL: the balance goes first, at index 1, and the id
        // goes second, at index 2.
        _stmt.bindDouble(_argIndex, balance);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, customerId);
        // One step runs the UPDATE. A write statement returns no rows, so its step result is
        // ignored.
        _stmt.step();
        return null;
      } finally {
        // The statement is closed in finally, so it is released even when binding or stepping
        // throws.
        _stmt.close();
      }
    });
  }

  @Override
  public List<Customer> getAllCustomers() {
    // In ascending order, SQLite sorts NULL before any text, so customers with no company_name
    // come first.
    final String _sql = "SELECT * FROM customers ORDER BY company_name";
    // With a count of 0 the bind loop does not run, so the query's null argument is never used.
    return __queryCustomers(_sql, null, 0);
  }

  @Override
  public CustomerWithBranches getCustomerWithBranches(final long customerId) {
    final String _sql = "SELECT * FROM customers WHERE id = ?";
    // Read-only, but in a transaction so the customer and its branches come from one snapshot.
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, customerId);
        final CustomerWithBranches _result;
        // Only the first row is read. Because the match is on id, there is at most one row.
        if (_stmt.step()) {
          _result = new CustomerWithBranches();
          _result.customer = __entityStatementConverter_comLanmerixEasycashModelsCustomer(_stmt);
          // The branch query uses the id read back from the row, and it runs on the same
          // connection inside this transaction.
          _result.branches = __fetchBranchesForCustomer(_connection, _result.customer.id);
        } else {
          // A missing customer yields null rather than an empty CustomerWithBranches, so callers
          // must check for null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<CustomerWithBranches> getAllCustomersWithBranches() {
    final String _sql = "SELECT * FROM customers ORDER BY company_name";
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<CustomerWithBranches> _result = new ArrayList<CustomerWithBranches>();
        // Each customer row becomes an item whose branches are left unset for now. The loop below
        // fills them in.
        while (_stmt.step()) {
          final CustomerWithBranches _item = new CustomerWithBranches();
          _item.customer = __entityStatementConverter_comLanmerixEasycashModelsCustomer(_stmt);
          _result.add(_item);
        }
        // Branches are read after the customer statement has been walked to the end.
        for (CustomerWithBranches _item : _result) {
          // This runs one branch query per customer. For N customers, the method runs N + 1
          // statements in total.
          _item.branches = __fetchBranchesForCustomer(_connection, _item.customer.id);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Customer getCustomerById(final long customerId) {
    final String _sql = "SELECT * FROM customers WHERE id = ?";
    // This is read-only and has no transaction, because a single statement reads a single row.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, customerId);
        final Customer _result;
        // No row gives null. A row gives a Customer built by the shared converter.
        if (_stmt.step()) {
          _result = __entityStatementConverter_comLanmerixEasycashModelsCustomer(_stmt);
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
  public Customer getCustomerByAfm(final String afm) {
    final String _sql = "SELECT * FROM customers WHERE afm = ?";
    // A null afm is bound as NULL, and afm = NULL is never true in SQL, so the result is null. The
    // SQL has no LIMIT, so if several rows share an afm, only the first one stepped is returned.
    return __querySingleCustomer(_sql, afm);
  }

  @Override
  public Customer getCustomerByRemoteId(final String remoteId) {
    // LIMIT 1 keeps the result to one row. A null remoteId matches nothing and returns null, just
    // as for afm.
    final String _sql = "SELECT * FROM customers WHERE remoteId = ? LIMIT 1";
    return __querySingleCustomer(_sql, remoteId);
  }

  @Override
  public List<Customer> searchCustomers(final String query) {
    final String _sql = "SELECT * FROM customers WHERE company_name LIKE ? OR afm LIKE ? OR phone LIKE ? OR email LIKE ? OR street LIKE ? OR city LIKE ? OR commercial_title LIKE ? OR profession LIKE ? ORDER BY company_name";
    // All eight placeholders take the same text. The text is used as given, so any % wildcards
    // must already be in query. For example, "%ath%" matches a customer if any one of the eight
    // columns contains "ath".
    return __queryCustomers(_sql, query, 8);
  }

  @Override
  public List<Customer> getWholesaleCustomers() {
    final String _sql = "SELECT * FROM customers WHERE is_wholesale = 1 ORDER BY company_name";
    // There are no arguments: the wholesale filter is a literal in the SQL.
    return __queryCustomers(_sql, null, 0);
  }

  @Override
  public List<Customer> searchWholesaleCustomers(final String query) {
    final String _sql = "SELECT * FROM customers WHERE is_wholesale = 1 AND (company_name LIKE ? OR afm LIKE ? OR phone LIKE ? OR commercial_title LIKE ?) ORDER BY company_name";
    // Four placeholders, all bound to query, are grouped in parentheses. This way is_wholesale = 1
    // applies to every alternative, not only to the first LIKE.
    return __queryCustomers(_sql, query, 4);
  }

  // Runs a customers query whose argCount placeholders all take the same text, as Room binds a
  // named argument that the SQL repeats, and maps every row.
  private List<Customer> __queryCustomers(final String _sql, final String query,
      final int argCount) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Placeholders are numbered from 1. For example, argCount 4 binds indexes 1, 2, 3 and 4.
        for (int _argIndex = 1; _argIndex <= argCount; _argIndex++) {
          // A null query binds NULL. LIKE NULL evaluates to NULL, so no row passes the filter and
          // the result is an empty list.
          if (query == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, query);
          }
        }
        // No matching rows give an empty list, never null.
        final List<Customer> _result = new ArrayList<Customer>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_comLanmerixEasycashModelsCustomer(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // This runs a query with a single text placeholder and maps the first row, or returns null when
  // there is none. getCustomerByAfm and getCustomerByRemoteId share it.
  private Customer __querySingleCustomer(final String _sql, final String arg) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The null check is needed because bindText takes a non-null string. A null arg is bound
        // as SQL NULL instead.
        if (arg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, arg);
        }
        final Customer _result;
        if (_stmt.step()) {
          _result = __entityStatementConverter_comLanmerixEasycashModelsCustomer(_stmt);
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
  public void deleteCustomerById(final long customerId) {
    final String _sql = "DELETE FROM customers WHERE id = ?";
    // This deletes only the customers row. What happens to its branches is decided by the schema,
    // not by this method.
    __executeWithId(_sql, customerId);
  }

  @Override
  public void deleteBranchById(final long branchId) {
    final String _sql = "DELETE FROM customer_branches WHERE id = ?";
    __executeWithId(_sql, branchId);
  }

  // This runs a one-placeholder write statement inside a write transaction. Both delete methods
  // share it, and an id with no row deletes nothing.
  private void __executeWithId(final String _sql, final long id) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // The statement is stepped once to execute it. A DELETE returns no rows.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<CustomerBranch> getBranchesForCustomer(final long customerId) {
    // This is read-only and has no transaction. The branch query runs by itself on the connection
    // it is given.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      return __fetchBranchesForCustomer(_connection, customerId);
    });
  }

  // The branches of one customer on the given connection, by branch number; an empty list when
  // it has none.
  private static List<CustomerBranch> __fetchBranchesForCustomer(
      @NonNull final SQLiteConnection _connection, final long customerId) {
    // The helper is static and takes the connection from its caller. This lets it join a
    // transaction that is already open, as in both getCustomerWithBranches methods.
    final String _sql = "SELECT * FROM customer_branches WHERE customer_id = ? ORDER BY branch_number";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, customerId);
      final List<CustomerBranch> _result = new ArrayList<CustomerBranch>();
      while (_stmt.step()) {
        // Each branch row is mapped through the branch converter, in branch_number order.
        _result.add(__entityStatementConverter_comLanmerixEasycashModelsCustomerBranch(_stmt));
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public CustomerBranch getBranchByRemoteId(final String remoteId) {
    final String _sql = "SELECT * FROM customer_branches WHERE remoteId = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null remoteId binds NULL, and remoteId = NULL matches no row, so the method returns
        // null.
        if (remoteId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, remoteId);
        }
        final CustomerBranch _result;
        if (_stmt.step()) {
          _result = __entityStatementConverter_comLanmerixEasycashModelsCustomerBranch(_stmt);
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
  public CustomerBranch getBranchById(final long branchId) {
    // The id already identifies one row; LIMIT 1 only caps the read.
    final String _sql = "SELECT * FROM customer_branches WHERE id = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, branchId);
        final CustomerBranch _result;
        if (_stmt.step()) {
          _result = __entityStatementConverter_comLanmerixEasycashModelsCustomerBranch(_stmt);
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
  public int getCustomerCount() {
    final String _sql = "SELECT COUNT(*) FROM customers";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // COUNT(*) always returns one row. The false branch and its 0 are only a guard. The long
        // count is narrowed to int.
        return _stmt.step() ? (int) (_stmt.getLong(0)) : 0;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int countUnsyncedSalesByCustomer(final long customerId) {
    // This counts the customer's sales rows whose sync_status is 1. Its result is the same int as
    // __countWithId returns.
    final String _sql = "SELECT COUNT(*) FROM sales WHERE customerId = ? AND sync_status = 1";
    return __countWithId(_sql, customerId);
  }

  @Override
  public int countUnsyncedSaleItemsByCustomerBranch(final long branchId) {
    // The subquery picks the sales for this branch that have sync_status 1. The outer query then
    // counts every sale_items row that belongs to any of those sales.
    final String _sql = "SELECT COUNT(*) FROM sale_items WHERE saleId IN (SELECT id FROM sales WHERE customerBranchId = ? AND sync_status = 1)";
    return __countWithId(_sql, branchId);
  }

  // This runs a COUNT query with one long placeholder. It returns the first column of its single
  // row narrowed to int, or 0 if no row comes back.
  private int __countWithId(final String _sql, final long id) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        return _stmt.step() ? (int) (_stmt.getLong(0)) : 0;
      } finally {
        _stmt.close();
      }
    });
  }

  // Maps the current row of a SELECT * FROM customers onto a new Customer.
  @NonNull
  private static Customer __entityStatementConverter_comLanmerixEasycashModelsCustomer(
      @NonNull final SQLiteStatement statement) {
    // Columns are looked up by name, so column order in SELECT * does not matter. A missing column
    // throws, however. The lookups are repeated for every row the converter maps.
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
    final int _columnIndexOfAfm = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "afm");
    final int _columnIndexOfCompanyName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "company_name");
    final int _columnIndexOfCommercialTitle = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "commercial_title");
    final int _columnIndexOfStreet = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "street");
    final int _columnIndexOfStreetNumber = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "street_number");
    final int _columnIndexOfCity = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "city");
    final int _columnIndexOfPostalCode = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "postal_code");
    final int _columnIndexOfProfession = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "profession");
    final int _columnIndexOfTaxAuthority = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "tax_authority");
    final int _columnIndexOfEmail = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "email");
    final int _columnIndexOfPhone = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "phone");
    final int _columnIndexOfIsWholesale = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_wholesale");
    final int _columnIndexOfCountryCode = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "country_code");
    final int _columnIndexOfOutstandingBalance = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "outstanding_balance");
    final int _columnIndexOfHasReducedVat = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hasReducedVat");
    final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "remoteId");
    final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "updatedAt");
    final int _columnIndexOfActive = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
    final Customer _entity = new Customer();
    // The id is read with no null check. The other non-text columns are read the same way.
    _entity.id = statement.getLong(_columnIndexOfId);
    _entity.afm = statement.isNull(_columnIndexOfAfm) ? null : statement.getText(_columnIndexOfAfm);
    _entity.name = statement.isNull(_columnIndexOfCompanyName) ? null : statement.getText(_columnIndexOfCompanyName);
    _entity.commercialTitle = statement.isNull(_columnIndexOfCommercialTitle) ? null : statement.getText(_columnIndexOfCommercialTitle);
    _entity.street = statement.isNull(_columnIndexOfStreet) ? null : statement.getText(_columnIndexOfStreet);
    _entity.streetNumber = statement.isNull(_columnIndexOfStreetNumber) ? null : statement.getText(_columnIndexOfStreetNumber);
    _entity.city = statement.isNull(_columnIndexOfCity) ? null : statement.getText(_columnIndexOfCity);
    _entity.postalCode = statement.isNull(_columnIndexOfPostalCode) ? null : statement.getText(_columnIndexOfPostalCode);
    _entity.profession = statement.isNull(_columnIndexOfProfession) ? null : statement.getText(_columnIndexOfProfession);
    _entity.taxAuthority = statement.isNull(_columnIndexOfTaxAuthority) ? null : statement.getText(_columnIndexOfTaxAuthority);
    _entity.email = statement.isNull(_columnIndexOfEmail) ? null : statement.getText(_columnIndexOfEmail);
    _entity.phone = statement.isNull(_columnIndexOfPhone) ? null : statement.getText(_columnIndexOfPhone);
    // The value is read as a long, narrowed to int, and compared with 0. For example, a stored 1
    // gives true and a stored 0 gives false.
    _entity.isWholesale = ((int) (statement.getLong(_columnIndexOfIsWholesale))) != 0;
    _entity.countryCode = statement.isNull(_columnIndexOfCountryCode) ? null : statement.getText(_columnIndexOfCountryCode);
    // The balance comes back as the double that bindDouble stored.
    _entity.outstandingBalance = statement.getDouble(_columnIndexOfOutstandingBalance);
    _entity.hasReducedVat = ((int) (statement.getLong(_columnIndexOfHasReducedVat))) != 0;
    _entity.remoteId = statement.isNull(_columnIndexOfRemoteId) ? null : statement.getText(_columnIndexOfRemoteId);
    _entity.updatedAt = statement.isNull(_columnIndexOfUpdatedAt) ? null : statement.getText(_columnIndexOfUpdatedAt);
    _entity.active = ((int) (statement.getLong(_columnIndexOfActive))) != 0;
    return _entity;
  }

  // Maps the current row of a SELECT * FROM customer_branches through CustomerBranch's
  // constructor, then sets the fields the constructor leaves out.
  @NonNull
  private static CustomerBranch __entityStatementConverter_comLanmerixEasycashModelsCustomerBranch(
      @NonNull final SQLiteStatement statement) {
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
    final int _columnIndexOfCustomerId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "customer_id");
    final int _columnIndexOfBranchNumber = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "branch_number");
    final int _columnIndexOfStreet = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "street");
    final int _columnIndexOfStreetNumber = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "street_number");
    final int _columnIndexOfCity = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "city");
    final int _columnIndexOfPostalCode = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "postal_code");
    final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "remoteId");
    final int _columnIndexOfActive = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
    // The constructor takes the customer id and the five text fields in this order. Each text
    // argument is null when its column is NULL.
    final CustomerBranch _entity = new CustomerBranch(
        statement.getLong(_columnIndexOfCustomerId),
        statement.isNull(_columnIndexOfBranchNumber) ? null : statement.getText(_columnIndexOfBranchNumber),
        statement.isNull(_columnIndexOfStreet) ? null : statement.getText(_columnIndexOfStreet),
        statement.isNull(_columnIndexOfStreetNumber) ? null : statement.getText(_columnIndexOfStreetNumber),
        statement.isNull(_columnIndexOfCity) ? null : statement.getText(_columnIndexOfCity),
        statement.isNull(_columnIndexOfPostalCode) ? null : statement.getText(_columnIndexOfPostalCode));
    // The id, remoteId and active are not constructor arguments, so they are set after the object
    // is built.
    _entity.id = statement.getLong(_columnIndexOfId);
    _entity.remoteId = statement.isNull(_columnIndexOfRemoteId) ? null : statement.getText(_columnIndexOfRemoteId);
    // Like the customer flags, active is true for any nonzero stored value.
    _entity.active = ((int) (statement.getLong(_columnIndexOfActive))) != 0;
    return _entity;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because none of the columns bound or read above goes through a type
    // converter.
    return Collections.emptyList();
  }
}
