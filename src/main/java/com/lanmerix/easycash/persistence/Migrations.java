/*
 * Room schema upgrades for the local database, one Migration object per version step, each
 * changing only the tables that step touches. Room chains the steps in version order, so a
 * database at version 14 opening a version 16 schema runs 14→15 and then 15→16. The early steps
 * run plain ALTER TABLE statements. From 13→14 on, most steps go through addColumnIfNotExists,
 * which first reads the live table layout with hasColumn and adds a column only when no column of
 * that name is already there. Two steps rebuild a whole table by copying it into a new one. Two
 * steps change nothing and only move the version number on.
 */
package com.lanmerix.easycash.persistence;

import android.database.Cursor;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrations {

    private static boolean hasColumn(androidx.sqlite.db.SupportSQLiteDatabase db, String tableName,
            String columnName) {
        try (android.database.Cursor cursor = db
                .query("PRAGMA table_info(`" + tableName + "`)")) {
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    if (nameIndex != -1 && columnName.equalsIgnoreCase(cursor.getString(nameIndex))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Makes each step safe to run against a table that already has the column, because the ALTER
     * is skipped when hasColumn finds it. The backticks quote both names, so a keyword such as
     * "group" (used in 18→19) still works as a column name. columnDef is placed as-is after the
     * name, so it must hold a full SQLite type and its constraints.
     */
    private static void addColumnIfNotExists(androidx.sqlite.db.SupportSQLiteDatabase db, String tableName,
            String columnName, String columnDef) {
        if (!hasColumn(db, tableName, columnName)) {
            try {
                db.execSQL("ALTER TABLE `" + tableName + "` ADD COLUMN `" + columnName + "` " + columnDef);
            } catch (Exception e) {
                // Failures while adding the column are ignored.
            }
        }
    }

    /**
     * Unlike the steps from 13→14 on, this plain ALTER throws if the column already exists.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE sales ADD COLUMN providerDetailsJson TEXT");
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // SQLite only allows ADD COLUMN with NOT NULL when there is a non-null default, so
            // existing sales rows get 0.0.
            database.execSQL("ALTER TABLE sales ADD COLUMN tipAmount REAL NOT NULL DEFAULT 0.0");
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE sales ADD COLUMN paymentMethodBehavior TEXT");
        }
    };

    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE departments ADD COLUMN label TEXT");
        }
    };

    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Existing payment methods all get payment_type 0 through the default.
            database.execSQL("ALTER TABLE payment_methods ADD COLUMN payment_type INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * A no-op that still has to be registered so Room can find an unbroken chain from 7 to 8.
     */
    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // No schema changes.
        }
    };

    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Each NOT NULL column needs its DEFAULT for existing rows. Old sales get an empty
            // documentTypeCode, movePurpose and vehicleNumber, and status 'NORMAL'.
            database.execSQL("ALTER TABLE sales ADD COLUMN documentTypeCode TEXT DEFAULT '' NOT NULL");
            database.execSQL("ALTER TABLE sales ADD COLUMN status TEXT DEFAULT 'NORMAL' NOT NULL");
            database.execSQL("ALTER TABLE sales ADD COLUMN movePurpose TEXT DEFAULT '' NOT NULL");
            database.execSQL("ALTER TABLE sales ADD COLUMN vehicleNumber TEXT DEFAULT '' NOT NULL");
        }
    };

    public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // The column set is expected to match the users entity, because Room checks the schema
            // after migrating. The insert below leaves one active row with role MANAGER.
            database.execSQL("CREATE TABLE IF NOT EXISTS `users` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`name` TEXT, " +
                    "`pin` TEXT, " +
                    "`role` TEXT, " +
                    "`isActive` INTEGER NOT NULL" +
                    ")");

            // Seed default manager user
            database.execSQL(
                    "INSERT INTO users (name, pin, role, isActive) VALUES ('Manager', '1234', 'MANAGER', 1)");
        }
    };

    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE departments ADD COLUMN color TEXT");
        }
    };

    public static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Rebuild sale_items with only the saleId foreign key.
            database.execSQL("PRAGMA foreign_keys=OFF");
            // SQLite cannot change a table's foreign keys with ALTER TABLE, so the table is
            // rebuilt: create the new table, copy the rows, drop the old table, and rename the new
            // one. The copy must happen before the drop or the rows are lost. Ids are copied, so
            // existing references stay valid. ON DELETE CASCADE removes a sale's items when the
            // sale is deleted.
            database.execSQL("CREATE TABLE IF NOT EXISTS `sale_items_new` (`departmentId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `notes` TEXT, `price` REAL NOT NULL, `quantity` REAL NOT NULL, `saleId` INTEGER NOT NULL, `vatAmount` REAL NOT NULL, `vatPercentage` REAL NOT NULL, FOREIGN KEY(`saleId`) REFERENCES `sales`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            database.execSQL("INSERT INTO `sale_items_new` (`departmentId`, `id`, `name`, `notes`, `price`, `quantity`, `saleId`, `vatAmount`, `vatPercentage`) SELECT `departmentId`, `id`, `name`, `notes`, `price`, `quantity`, `saleId`, `vatAmount`, `vatPercentage` FROM `sale_items` ");
            database.execSQL("DROP TABLE `sale_items` ");
            database.execSQL("ALTER TABLE `sale_items_new` RENAME TO `sale_items` ");
            database.execSQL("PRAGMA foreign_keys=ON");
        }
    };

    public static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Rebuild document_types with the new column definitions.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `document_types_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT NOT NULL, `name` TEXT, `is_retail_invoice` INTEGER NOT NULL DEFAULT 1, `is_also_delivery_note` INTEGER NOT NULL DEFAULT 0, `defaultSeries` TEXT, `nextNumber` INTEGER NOT NULL, `is_active` INTEGER NOT NULL DEFAULT 1, `vatExemptionReason` TEXT, `incomeCharacterization` TEXT)");
            // The id column is not copied, so the copied rows are numbered afresh by
            // AUTOINCREMENT.
            database.execSQL(
                    "INSERT INTO `document_types_new` (`code`, `name`, `is_retail_invoice`, `is_also_delivery_note`, `defaultSeries`, `nextNumber`, `is_active`, `vatExemptionReason`, `incomeCharacterization`) SELECT `code`, `name`, `is_retail_invoice`, `is_also_delivery_note`, `defaultSeries`, `nextNumber`, `is_active`, `vatExemptionReason`, `incomeCharacterization` FROM `document_types` ");
            database.execSQL("DROP TABLE `document_types`");
            database.execSQL("ALTER TABLE `document_types_new` RENAME TO `document_types`");
        }
    };

    public static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Add missing columns to customers and sale_items
            addColumnIfNotExists(database, "customers", "hasReducedVat", "INTEGER NOT NULL DEFAULT 0");
            // Uses the guarded helper, so a table that already has these columns passes through
            // this step unchanged.
            addColumnIfNotExists(database, "sale_items", "mydataVatCategoryId", "INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Adds the remote_id and updated_at tracking columns plus stock fields to departments.
            // Existing departments start with zero stock and limit and are marked active. Columns
            // here mix snake_case and camelCase, and each name must match its entity's column name
            // exactly.
            addColumnIfNotExists(database, "departments", "remote_id", "TEXT");
            addColumnIfNotExists(database, "departments", "updated_at", "TEXT");
            addColumnIfNotExists(database, "departments", "stock_quantity", "REAL NOT NULL DEFAULT 0");
            addColumnIfNotExists(database, "departments", "warn_limit", "REAL NOT NULL DEFAULT 0");
            addColumnIfNotExists(database, "departments", "is_active", "INTEGER NOT NULL DEFAULT 1");

            addColumnIfNotExists(database, "payment_methods", "remoteId", "TEXT");
            addColumnIfNotExists(database, "payment_methods", "updatedAt", "TEXT");

            addColumnIfNotExists(database, "document_types", "remoteId", "TEXT");
            addColumnIfNotExists(database, "document_types", "updatedAt", "TEXT");

            addColumnIfNotExists(database, "customers", "remoteId", "TEXT");
            addColumnIfNotExists(database, "customers", "updatedAt", "TEXT");

            addColumnIfNotExists(database, "customer_branches", "remoteId", "TEXT");
        }
    };

    public static final Migration MIGRATION_15_16 = new Migration(15, 16) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Relies on the users table created in 9→10. If that table is missing, hasColumn
            // returns false and the ALTER fails quietly inside the helper.
            addColumnIfNotExists(database, "users", "email", "TEXT");
            addColumnIfNotExists(database, "users", "remoteId", "TEXT");
            addColumnIfNotExists(database, "users", "updatedAt", "TEXT");
        }
    };

    public static final Migration MIGRATION_16_17 = new Migration(16, 17) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            addColumnIfNotExists(database, "sales", "remote_id", "TEXT");
            addColumnIfNotExists(database, "sales", "sync_status", "INTEGER NOT NULL DEFAULT 0");
            // user_id has no NOT NULL, so existing sales keep NULL here, while sync_status starts
            // at 0.
            addColumnIfNotExists(database, "sales", "user_id", "INTEGER");
        }
    };

    public static final Migration MIGRATION_17_18 = new Migration(17, 18) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // The primary key is the text id rather than an autoincrement integer. Rows get
            // is_active 1 and display_order 0 when those values are not supplied.
            database.execSQL("CREATE TABLE IF NOT EXISTS `system_options` (" +
                    "`id` TEXT NOT NULL, " +
                    "`category` TEXT, " +
                    "`slug` TEXT, " +
                    "`label` TEXT, " +
                    "`secondary_slug` TEXT, " +
                    "`is_active` INTEGER NOT NULL DEFAULT 1, " +
                    "`display_order` INTEGER NOT NULL DEFAULT 0, " +
                    "PRIMARY KEY(`id`))");
        }
    };

    public static final Migration MIGRATION_18_19 = new Migration(18, 19) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            addColumnIfNotExists(database, "departments", "barcode", "TEXT");
            addColumnIfNotExists(database, "departments", "group", "TEXT");
            // Existing rows get is_department 1 through the default. The other new columns stay
            // NULL.
            addColumnIfNotExists(database, "departments", "is_department", "INTEGER NOT NULL DEFAULT 1");
            addColumnIfNotExists(database, "departments", "user_id", "TEXT");
            addColumnIfNotExists(database, "departments", "license_id", "TEXT");
            addColumnIfNotExists(database, "departments", "deleted_at", "TEXT");
        }
    };

    public static final Migration MIGRATION_19_20 = new Migration(19, 20) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            addColumnIfNotExists(database, "sales", "transaction_failure_status", "INTEGER NOT NULL DEFAULT 0");
            // Existing sales are marked sync_status_str 'ONLINE_SUCCESS', and both timestamps are
            // set to 0 because they have no value yet.
            addColumnIfNotExists(database, "sales", "sync_status_str", "TEXT DEFAULT 'ONLINE_SUCCESS' NOT NULL");
            addColumnIfNotExists(database, "sales", "local_hash", "TEXT");
            addColumnIfNotExists(database, "sales", "created_at_timestamp", "INTEGER NOT NULL DEFAULT 0");
            addColumnIfNotExists(database, "sales", "synced_at_timestamp", "INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_20_21 = new Migration(20, 21) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            addColumnIfNotExists(database, "sales", "invoice_payload_json", "TEXT");
        }
    };

    public static final Migration MIGRATION_21_22 = new Migration(21, 22) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            addColumnIfNotExists(database, "sales", "provider_process_id", "TEXT");
            addColumnIfNotExists(database, "sales", "external_system_id", "TEXT");
        }
    };

    /**
     * A no-op step, kept so the version chain from 22 to 23 has no gap.
     */
    public static final Migration MIGRATION_22_23 = new Migration(22, 23) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // No schema changes.
        }
    };

    public static final Migration MIGRATION_23_24 = new Migration(23, 24) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            addColumnIfNotExists(database, "sale_items", "unit_price", "REAL NOT NULL DEFAULT 0");
            addColumnIfNotExists(database, "sale_items", "discount_percentage", "REAL NOT NULL DEFAULT 0");

            // Backfill existing data
            database.execSQL(
                    "UPDATE sale_items SET unit_price = CASE WHEN quantity != 0 THEN price / quantity ELSE price END");
        }
    };

    public static final Migration MIGRATION_24_25 = new Migration(24, 25) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Existing customers and branches start out active (1).
            addColumnIfNotExists(database, "customers", "active", "INTEGER NOT NULL DEFAULT 1");
            addColumnIfNotExists(database, "customer_branches", "active", "INTEGER NOT NULL DEFAULT 1");
        }
    };
    public static final Migration MIGRATION_25_26 = new Migration(25, 26) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            addColumnIfNotExists(database, "sale_items", "other_taxes_amount", "REAL NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Existing sales get receiving_note_purpose 0.
            addColumnIfNotExists(database, "sales", "receiving_note_purpose", "INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_27_28 = new Migration(27, 28) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // These three columns are nullable with no default, so sales made before this step
            // read them as NULL.
            addColumnIfNotExists(database, "sales", "withholding_tax_category", "TEXT");
            addColumnIfNotExists(database, "sales", "withholding_tax_percent", "REAL");
            addColumnIfNotExists(database, "sales", "withheld_amount", "REAL");
        }
    };
}
