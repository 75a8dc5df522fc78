/*
 * The app's Room database at schema version 28: sales and their items, departments, document
 * types, payment methods, customers and their branches, users and the backend's system options.
 * getDatabase opens it once per process with every step of Migrations.java, so an older database
 * is upgraded in place; the implementation is AppDatabase_Impl.
 */
package com.lanmerix.easycash.persistence;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.models.User;

/**
 * The nine entities here match the nine tables that AppDatabase_Impl creates and validates.
 * Version 28 is the target that every migration chain must reach; the last step passed in
 * getDatabase is MIGRATION_27_28. With exportSchema false, no schema file is written.
 */
@Database(entities = {Sale.class, SaleItem.class, Department.class, DocumentType.class,
        PaymentMethod.class, Customer.class, CustomerBranch.class, User.class,
        SystemOptionEntity.class}, version = 28, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // File name of the SQLite database in the app's database directory. Changing it opens a
    // separate, empty database.
    public static final String DATABASE_NAME = "easycash_database";

    // Volatile, so the unlocked null check in getDatabase sees a fully built instance published by
    // another thread.
    private static volatile AppDatabase INSTANCE;

    // Each DAO getter returns one instance per database, created on its first call in
    // AppDatabase_Impl.
    public abstract SaleDao saleDao();

    public abstract CustomerDao customerDao();

    public abstract DepartmentDao departmentDao();

    public abstract DocumentTypeDao documentTypeDao();

    public abstract PaymentMethodDao paymentMethodDao();

    public abstract SystemOptionDao systemOptionDao();

    public abstract UserDao userDao();

    // Uses double-checked locking: only the first caller builds the database, and later calls
    // return the same instance and ignore their context. The application context is used so the
    // singleton does not hold on to the Activity or Service that passed it in.
    public static AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // Room chains these steps from the stored version up to 28; for example, a
                    // version-25 database runs 25_26, 26_27 and 27_28 in that order. No step
                    // starts below 2, so a version-1 database has no path. build() does not open
                    // the file, so the steps run on the first database access.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                                    AppDatabase.class, DATABASE_NAME)
                            .addMigrations(
                                    Migrations.MIGRATION_2_3, Migrations.MIGRATION_3_4,
                                    Migrations.MIGRATION_4_5, Migrations.MIGRATION_5_6,
                                    Migrations.MIGRATION_6_7, Migrations.MIGRATION_7_8,
                                    Migrations.MIGRATION_8_9, Migrations.MIGRATION_9_10,
                                    Migrations.MIGRATION_10_11, Migrations.MIGRATION_11_12,
                                    Migrations.MIGRATION_12_13, Migrations.MIGRATION_13_14,
                                    Migrations.MIGRATION_14_15, Migrations.MIGRATION_15_16,
                                    Migrations.MIGRATION_16_17, Migrations.MIGRATION_17_18,
                                    Migrations.MIGRATION_18_19, Migrations.MIGRATION_19_20,
                                    Migrations.MIGRATION_20_21, Migrations.MIGRATION_21_22,
                                    Migrations.MIGRATION_22_23, Migrations.MIGRATION_23_24,
                                    Migrations.MIGRATION_24_25, Migrations.MIGRATION_25_26,
                                    Migrations.MIGRATION_26_27, Migrations.MIGRATION_27_28)
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
