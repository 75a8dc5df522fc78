/*
 * Room data-access interface for the payment_methods table. The list queries order rows by
 * displayOrder, ascending. The single-row lookups return the first match, or null when no row
 * matches.
 */
package com.lanmerix.easycash.persistence;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.lanmerix.easycash.models.PaymentMethod;

import java.util.List;

@Dao
public interface PaymentMethodDao {
    @Query("SELECT * FROM payment_methods ORDER BY displayOrder ASC")
    List<PaymentMethod> getAll();

    @Query("SELECT * FROM payment_methods ORDER BY displayOrder ASC")
    List<PaymentMethod> getAllSync();

    @Query("SELECT * FROM payment_methods WHERE name = :name LIMIT 1")
    PaymentMethod getByName(String name);

    @Query("SELECT * FROM payment_methods WHERE id = :id LIMIT 1")
    PaymentMethod getById(int id);

    /**
     * REPLACE means inserting a row whose primary key already exists removes the old row and
     * stores this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PaymentMethod paymentMethod);

    @Update
    void update(PaymentMethod paymentMethod);

    @Delete
    void delete(PaymentMethod paymentMethod);

    /**
     * Deletes by key alone, while delete() matches on the primary key of the entity passed in.
     */
    @Query("DELETE FROM payment_methods WHERE id = :id")
    void deleteById(int id);

    @Query("SELECT MAX(displayOrder) FROM payment_methods")
    int getMaxDisplayOrder();
}
