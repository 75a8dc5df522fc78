/*
 * Reads and replaces the rows of system_options, listing whole options, labels or slugs for one
 * category in label order.
 */
package com.lanmerix.easycash.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SystemOptionDao {
    /**
     * REPLACE overwrites any row that clashes on a key with an incoming one instead of failing the
     * batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<SystemOptionEntity> options);

    @Query("SELECT * FROM system_options")
    List<SystemOptionEntity> getAll();

    @Query("SELECT * FROM system_options WHERE category = :category ORDER BY label ASC")
    List<SystemOptionEntity> getByCategory(String category);

    /**
     * getLabels and getSlugs use the same filter and label order, so when labels are distinct their
     * lists follow the same sequence of options.
     */
    @Query("SELECT label FROM system_options WHERE category = :category ORDER BY label ASC")
    java.util.List<String> getLabels(String category);

    @Query("SELECT slug FROM system_options WHERE category = :category ORDER BY label ASC")
    java.util.List<String> getSlugs(String category);

    @Query("DELETE FROM system_options")
    void deleteAll();
}
