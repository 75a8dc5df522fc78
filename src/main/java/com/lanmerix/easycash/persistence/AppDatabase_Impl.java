/*
 * Written by hand in the form Room 2.7 generates (Room's processor does not run in this build):
 * the implementation of AppDatabase. Its open delegate creates the version-28 schema on a new
 * database, exactly as a database of an older version looks after the steps of Migrations.java
 * (the same columns in the same order, with the same NOT NULL and DEFAULT clauses), and checks
 * after a migration that every table has all the columns the DAOs use. The DAOs are created
 * lazily, one of each per database.
 */
package com.lanmerix.easycash.persistence;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.reflect.KClass;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // The seven DAO fields are volatile so that the unlocked read in each getter sees a fully
  // constructed DAO published by another thread.
  private volatile SaleDao _saleDao;

  private volatile CustomerDao _customerDao;

  private volatile DepartmentDao _departmentDao;

  private volatile DocumentTypeDao _documentTypeDao;

  private volatile PaymentMethodDao _paymentMethodDao;

  private volatile SystemOptionDao _systemOptionDao;

  private volatile UserDao _userDao;

  // Room calls this to get the delegate that creates, migrates and validates the schema. The 28
  // passed below must match the version in AppDatabase's @Database annotation.
  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The identity hash is the MD5 of the CREATE TABLE statements below; Room stores it in
    // room_master_table and refuses to open a database that carries a different one.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(28, "1acfbabf9d5ddee829117e0f975afc1b", "1acfbabf9d5ddee829117e0f975afc1b") {
      // Room runs this on a newly created database (stored version 0). Each table here must list
      // the same columns as its check in onValidateSchema, or a new database and a migrated one
      // can diverge unnoticed.
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted sale. customerId,
        // customerBranchId and user_id have no FOREIGN KEY, so deleting a customer, branch or user
        // leaves sales holding the old id. A row inserted without status, sync_status_str or
        // tipAmount gets 'NORMAL', 'ONLINE_SUCCESS' and 0.0.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sales` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `invoiceMark` TEXT, `invoiceUid` TEXT, `qrUrl` TEXT, `timestamp` INTEGER NOT NULL, `totalAmount` REAL NOT NULL, `paymentMethodName` TEXT, `documentTypeName` TEXT, `documentTypeSeries` TEXT, `documentNumber` TEXT, `totalNetValue` REAL NOT NULL, `totalVatAmount` REAL NOT NULL, `totalGrossAmount` REAL NOT NULL, `paymentMethodCode` TEXT, `comments` TEXT, `customerId` INTEGER, `customerBranchId` INTEGER, `providerDetailsJson` TEXT, `tipAmount` REAL NOT NULL DEFAULT 0.0, `paymentMethodBehavior` TEXT, `documentTypeCode` TEXT NOT NULL DEFAULT '', `status` TEXT NOT NULL DEFAULT 'NORMAL', `movePurpose` TEXT NOT NULL DEFAULT '', `vehicleNumber` TEXT NOT NULL DEFAULT '', `remote_id` TEXT, `sync_status` INTEGER NOT NULL DEFAULT 0, `user_id` INTEGER, `transaction_failure_status` INTEGER NOT NULL DEFAULT 0, `sync_status_str` TEXT NOT NULL DEFAULT 'ONLINE_SUCCESS', `local_hash` TEXT, `created_at_timestamp` INTEGER NOT NULL DEFAULT 0, `synced_at_timestamp` INTEGER NOT NULL DEFAULT 0, `invoice_payload_json` TEXT, `provider_process_id` TEXT, `external_system_id` TEXT, `receiving_note_purpose` INTEGER NOT NULL DEFAULT 0, `withholding_tax_category` TEXT, `withholding_tax_percent` REAL, `withheld_amount` REAL)");
        // With foreign keys on, deleting a sale also deletes its items. departmentId has no
        // FOREIGN KEY, so it is not checked against departments. unit_price, discount_percentage
        // and other_taxes_amount default to 0, so an insert that omits them still meets NOT NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sale_items` (`departmentId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `notes` TEXT, `price` REAL NOT NULL, `quantity` REAL NOT NULL, `saleId` INTEGER NOT NULL, `vatAmount` REAL NOT NULL, `vatPercentage` REAL NOT NULL, `mydataVatCategoryId` INTEGER NOT NULL DEFAULT 0, `unit_price` REAL NOT NULL DEFAULT 0, `discount_percentage` REAL NOT NULL DEFAULT 0, `other_taxes_amount` REAL NOT NULL DEFAULT 0, FOREIGN KEY(`saleId`) REFERENCES `sales`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // group is backquoted because GROUP is an SQL keyword, and any raw query on this column
        // needs the same quoting. is_active and is_department default to 1; stock_quantity and
        // warn_limit default to 0.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `departments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `default_price` REAL NOT NULL, `vat_rate` TEXT, `vat_exemption_reason` TEXT, `aade_category` TEXT, `vat_category` TEXT, `measurement_unit` TEXT, `display_order` INTEGER NOT NULL, `is_tax` INTEGER NOT NULL, `tax_type` TEXT, `tax_category` TEXT, `tax_amount_type` TEXT, `tax_default_amount` REAL NOT NULL, `label` TEXT, `color` TEXT, `remote_id` TEXT, `updated_at` TEXT, `stock_quantity` REAL NOT NULL DEFAULT 0, `warn_limit` REAL NOT NULL DEFAULT 0, `is_active` INTEGER NOT NULL DEFAULT 1, `barcode` TEXT, `group` TEXT, `is_department` INTEGER NOT NULL DEFAULT 1, `user_id` TEXT, `license_id` TEXT, `deleted_at` TEXT)");
        // code and nextNumber are NOT NULL with no default, so every insert must supply both.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `document_types` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT NOT NULL, `name` TEXT, `is_retail_invoice` INTEGER NOT NULL DEFAULT 1, `is_also_delivery_note` INTEGER NOT NULL DEFAULT 0, `defaultSeries` TEXT, `nextNumber` INTEGER NOT NULL, `is_active` INTEGER NOT NULL DEFAULT 1, `vatExemptionReason` TEXT, `incomeCharacterization` TEXT, `remoteId` TEXT, `updatedAt` TEXT)");
        // isActive and displayOrder are NOT NULL with no default, while payment_type defaults to
        // 0.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `payment_methods` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `behavior` TEXT, `mydataPaymentCode` TEXT, `isActive` INTEGER NOT NULL, `displayOrder` INTEGER NOT NULL, `providerConfigJson` TEXT, `payment_type` INTEGER NOT NULL DEFAULT 0, `remoteId` TEXT, `updatedAt` TEXT)");
        // outstanding_balance is NOT NULL, unlike the nullable outstanding_balance of the customer
        // DTOs, so a null from the backend cannot be stored as NULL here. active defaults to 1 and
        // hasReducedVat to 0.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `customers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `afm` TEXT, `company_name` TEXT, `commercial_title` TEXT, `street` TEXT, `street_number` TEXT, `city` TEXT, `postal_code` TEXT, `profession` TEXT, `tax_authority` TEXT, `email` TEXT, `phone` TEXT, `is_wholesale` INTEGER NOT NULL, `country_code` TEXT, `outstanding_balance` REAL NOT NULL, `hasReducedVat` INTEGER NOT NULL DEFAULT 0, `remoteId` TEXT, `updatedAt` TEXT, `active` INTEGER NOT NULL DEFAULT 1)");
        // customer_id is NOT NULL but has no FOREIGN KEY, so deleting a customer leaves its
        // branches in place and nothing checks the id.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `customer_branches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `customer_id` INTEGER NOT NULL, `branch_number` TEXT, `street` TEXT, `street_number` TEXT, `city` TEXT, `postal_code` TEXT, `remoteId` TEXT, `active` INTEGER NOT NULL DEFAULT 1)");
        // pin is TEXT, so a PIN such as "0123" keeps its leading zero.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `pin` TEXT, `role` TEXT, `isActive` INTEGER NOT NULL, `email` TEXT, `remoteId` TEXT, `updatedAt` TEXT)");
        // The only table keyed by TEXT rather than an autoincremented integer. Each insert must
        // supply a non-null id, and inserting an id that already exists runs into the primary key.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `system_options` (`id` TEXT NOT NULL, `category` TEXT, `slug` TEXT, `label` TEXT, `secondary_slug` TEXT, `is_active` INTEGER NOT NULL DEFAULT 1, `display_order` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal both hash arguments of the RoomOpenDelegate above. INSERT OR
        // REPLACE on the fixed id keeps a single row even if this runs again.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1acfbabf9d5ddee829117e0f975afc1b')");
      }

      // Drops the nine data tables but leaves room_master_table and its identity hash in place.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sales`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sale_items`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `departments`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `document_types`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `payment_methods`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `customers`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `customer_branches`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `users`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `system_options`");
      }

      // Empty, so a new database starts with every table empty and nothing seeded.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // sale_items refers to sales with ON DELETE CASCADE, which needs foreign keys on.
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
        // Starts the invalidation tracker on this connection, so writes to the tables listed in
        // createInvalidationTracker notify observers.
        internalInitInvalidationTracker(connection);
      }

      // Room runs this before the steps of Migrations.java, then the steps, then onValidateSchema,
      // then onPostMigrate.
      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Checks that each table exists with every column of the version-28 schema. Column types,
      // defaults and order are not compared, so a database that took another path to the same
      // columns is accepted.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // A column added to createAllTables must also be added to its table's list here; otherwise
        // a migrated database that lacks it still passes.
        String _missing;
        // Tables are checked in turn, and the method returns at the first one with absent columns,
        // so the message names only that table. For example, a sales table without withheld_amount
        // fails here with "sales lacks columns [withheld_amount]." followed by what was found.
        _missing = __missingColumns(connection, "sales",
            "id", "invoiceMark", "invoiceUid", "qrUrl", "timestamp", "totalAmount",
            "paymentMethodName", "documentTypeName", "documentTypeSeries", "documentNumber",
            "totalNetValue", "totalVatAmount", "totalGrossAmount", "paymentMethodCode",
            "comments", "customerId", "customerBranchId", "providerDetailsJson", "tipAmount",
            "paymentMethodBehavior", "documentTypeCode", "status", "movePurpose",
            "vehicleNumber", "remote_id", "sync_status", "user_id",
            "transaction_failure_status", "sync_status_str", "local_hash",
            "created_at_timestamp", "synced_at_timestamp", "invoice_payload_json",
            "provider_process_id", "external_system_id", "receiving_note_purpose",
            "withholding_tax_category", "withholding_tax_percent", "withheld_amount");
        // A false result makes Room refuse to open the database and report this message.
        if (_missing != null) {
          return new RoomOpenDelegate.ValidationResult(false, _missing);
        }
        _missing = __missingColumns(connection, "sale_items",
            "departmentId", "id", "name", "notes", "price", "quantity", "saleId", "vatAmount",
            "vatPercentage", "mydataVatCategoryId", "unit_price", "discount_percentage",
            "other_taxes_amount");
        if (_missing != null) {
          return new RoomOpenDelegate.ValidationResult(false, _missing);
        }
        _missing = __missingColumns(connection, "departments",
            "id", "name", "default_price", "vat_rate", "vat_exemption_reason", "aade_category",
            "vat_category", "measurement_unit", "display_order", "is_tax", "tax_type",
            "tax_category", "tax_amount_type", "tax_default_amount", "label", "color",
            "remote_id", "updated_at", "stock_quantity", "warn_limit", "is_active", "barcode",
            "group", "is_department", "user_id", "license_id", "deleted_at");
        if (_missing != null) {
          return new RoomOpenDelegate.ValidationResult(false, _missing);
        }
        _missing = __missingColumns(connection, "document_types",
            "id", "code", "name", "is_retail_invoice", "is_also_delivery_note",
            "defaultSeries", "nextNumber", "is_active", "vatExemptionReason",
            "incomeCharacterization", "remoteId", "updatedAt");
        if (_missing != null) {
          return new RoomOpenDelegate.ValidationResult(false, _missing);
        }
        _missing = __missingColumns(connection, "payment_methods",
            "id", "name", "behavior", "mydataPaymentCode", "isActive", "displayOrder",
            "providerConfigJson", "payment_type", "remoteId", "updatedAt");
        if (_missing != null) {
          return new RoomOpenDelegate.ValidationResult(false, _missing);
        }
        _missing = __missingColumns(connection, "customers",
            "id", "afm", "company_name", "commercial_title", "street", "street_number", "city",
            "postal_code", "profession", "tax_authority", "email", "phone", "is_wholesale",
            "country_code", "outstanding_balance", "hasReducedVat", "remoteId", "updatedAt",
            "active");
        if (_missing != null) {
          return new RoomOpenDelegate.ValidationResult(false, _missing);
        }
        _missing = __missingColumns(connection, "customer_branches",
            "id", "customer_id", "branch_number", "street", "street_number", "city",
            "postal_code", "remoteId", "active");
        if (_missing != null) {
          return new RoomOpenDelegate.ValidationResult(false, _missing);
        }
        _missing = __missingColumns(connection, "users",
            "id", "name", "pin", "role", "isActive", "email", "remoteId", "updatedAt");
        if (_missing != null) {
          return new RoomOpenDelegate.ValidationResult(false, _missing);
        }
        _missing = __missingColumns(connection, "system_options",
            "id", "category", "slug", "label", "secondary_slug", "is_active", "display_order");
        if (_missing != null) {
          return new RoomOpenDelegate.ValidationResult(false, _missing);
        }
        // Reached only when all nine tables have every listed column. Extra columns left in a
        // table are not rejected.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  // Null when the table has every given column; otherwise a message naming what is missing.
  private static String __missingColumns(@NonNull final SQLiteConnection connection,
      @NonNull final String tableName, @NonNull final String... columnNames) {
    final TableInfo _existing = TableInfo.read(connection, tableName);
    final List<String> _absent = new ArrayList<String>();
    for (String _column : columnNames) {
      // Looks up each given name exactly; only the names passed in are checked.
      if (!_existing.columns.containsKey(_column)) {
        _absent.add(_column);
      }
    }
    // Null is what the caller's null check treats as success.
    if (_absent.isEmpty()) {
      return null;
    }
    // For example, a users table without email and remoteId gives "users lacks columns [email,
    // remoteId]." followed by a line break, "Found:" and the TableInfo's own text.
    return tableName + " lacks columns " + _absent + ".\n Found:\n" + _existing;
  }

  // Only writes to the tables named here notify Room observers, so a new table must be added to
  // this list as well. The shadow-table and view maps are empty because the schema declares no FTS
  // tables or views.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sales", "sale_items", "departments", "document_types", "payment_methods", "customers", "customer_branches", "users", "system_options");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row of the nine tables but keeps the tables and room_master_table; true tells
    // Room the schema has a foreign key from sale_items to sales. DELETE does not reset SQLite's
    // AUTOINCREMENT counters, so new ids continue past the highest ones used before.
    super.performClear(true, "sales", "sale_items", "departments", "document_types", "payment_methods", "customers", "customer_branches", "users", "system_options");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Room reads this map to learn which type converter classes each DAO implementation needs; all
    // seven DAOs are listed.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SaleDao.class, SaleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CustomerDao.class, CustomerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DepartmentDao.class, DepartmentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DocumentTypeDao.class, DocumentTypeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PaymentMethodDao.class, PaymentMethodDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SystemOptionDao.class, SystemOptionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    // No auto-migrations, so schema changes reach an existing database only through the steps
    // added in AppDatabase.getDatabase.
    return new HashSet<KClass<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> createAutoMigrations(
      @NonNull final Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  // The unlocked read returns an existing DAO without taking the lock. The second null check
  // inside the lock stops two threads that both saw null from building two DAOs. All seven getters
  // lock on this, so they share one lock.
  @Override
  public SaleDao saleDao() {
    if (_saleDao != null) {
      return _saleDao;
    } else {
      synchronized (this) {
        if (_saleDao == null) {
          _saleDao = new SaleDao_Impl(this);
        }
        return _saleDao;
      }
    }
  }

  // Uses the same lazy, once-per-database creation as saleDao.
  @Override
  public CustomerDao customerDao() {
    if (_customerDao != null) {
      return _customerDao;
    } else {
      synchronized (this) {
        if (_customerDao == null) {
          _customerDao = new CustomerDao_Impl(this);
        }
        return _customerDao;
      }
    }
  }

  @Override
  public DepartmentDao departmentDao() {
    if (_departmentDao != null) {
      return _departmentDao;
    } else {
      synchronized (this) {
        if (_departmentDao == null) {
          _departmentDao = new DepartmentDao_Impl(this);
        }
        return _departmentDao;
      }
    }
  }

  @Override
  public DocumentTypeDao documentTypeDao() {
    if (_documentTypeDao != null) {
      return _documentTypeDao;
    } else {
      synchronized (this) {
        if (_documentTypeDao == null) {
          _documentTypeDao = new DocumentTypeDao_Impl(this);
        }
        return _documentTypeDao;
      }
    }
  }

  @Override
  public PaymentMethodDao paymentMethodDao() {
    if (_paymentMethodDao != null) {
      return _paymentMethodDao;
    } else {
      synchronized (this) {
        if (_paymentMethodDao == null) {
          _paymentMethodDao = new PaymentMethodDao_Impl(this);
        }
        return _paymentMethodDao;
      }
    }
  }

  @Override
  public SystemOptionDao systemOptionDao() {
    if (_systemOptionDao != null) {
      return _systemOptionDao;
    } else {
      synchronized (this) {
        if (_systemOptionDao == null) {
          _systemOptionDao = new SystemOptionDao_Impl(this);
        }
        return _systemOptionDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized (this) {
        if (_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
