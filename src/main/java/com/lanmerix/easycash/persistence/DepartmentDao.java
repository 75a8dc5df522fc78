/*
 * Room queries over the departments table, which holds both header rows (is_group = 1 or an empty
 * group) and item rows that name a group. Each query selects one kind or the other through these
 * flags.
 */
package com.lanmerix.easycash.persistence;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.lanmerix.easycash.models.Department;

import java.util.List;

/**
 * DepartmentDao - Για τη διαχείριση τμημάτων/ειδών
 */
@Dao
public interface DepartmentDao {

    @Query("SELECT * FROM departments ORDER BY id")
    List<Department> getAll();

    @Query("SELECT * FROM departments WHERE is_active = 1 AND is_group = 0 AND is_service = 0 ORDER BY name")
    List<Department> getAllActiveItems();

    /**
     * The same string is matched with LIKE against name and description but with = against
     * barcode. A pattern such as '%12%' therefore matches a barcode only if the barcode equals
     * that exact text.
     */
    @Query("SELECT * FROM departments WHERE is_active = 1 AND is_group = 0 AND is_service = 0 AND (name LIKE :query OR barcode = :query OR description LIKE :query) ORDER BY name")
    List<Department> searchActiveItems(String query);

    @Query("SELECT * FROM departments WHERE id = :id")
    Department getById(int id);

    @Query("SELECT * FROM departments WHERE barcode = :barcode")
    Department getByBarcode(String barcode);

    /**
     * Returns distinct group names taken from item rows. A null is_group counts as an item, and
     * null or empty group names are dropped.
     */
    @Query("SELECT DISTINCT `group` FROM departments WHERE `group` IS NOT NULL AND `group` != '' AND (is_group = 0 OR is_group IS NULL)")
    List<String> getAllGroups();

    @Query("SELECT * FROM departments WHERE name = :name AND (is_group = 1 OR `group` IS NULL OR `group` = '')")
    Department getByName(String name);

    @Query("SELECT * FROM departments WHERE is_active = 1 ORDER BY display_order, name")
    List<Department> getAllActiveDepartments();

    /**
     * COALESCE makes an empty table return 0 instead of NULL, which the int return type could not
     * hold.
     */
    @Query("SELECT COALESCE(MAX(display_order), 0) FROM departments")
    int getMaxDisplayOrder();

    /** Returns only group/department headers (no items/article rows) */
    @Query("SELECT * FROM departments WHERE (is_group = 1 OR `group` IS NULL OR `group` = '') ORDER BY name")
    List<Department> getAllDepartmentsOnly();

    @Insert
    long insert(Department department);

    @Update
    void update(Department department);

    @Delete
    void delete(Department department);

    @Query("DELETE FROM departments WHERE id = :id")
    void deleteById(int id);
}
