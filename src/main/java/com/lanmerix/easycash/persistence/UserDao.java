/*
 * Room access to the users table: the full list, lookups by local id, name, remote id or PIN, a
 * count, and single-row insert, update and delete.
 */
package com.lanmerix.easycash.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.lanmerix.easycash.models.User;

import java.util.List;

@Dao
public interface UserDao {

    @Query("SELECT * FROM users ORDER BY id ASC")
    List<User> getAll();

    @Query("SELECT * FROM users WHERE id = :id LIMIT 1")
    User getById(int id);

    @Query("SELECT * FROM users WHERE name = :name LIMIT 1")
    User getByName(String name);

    @Query("SELECT * FROM users WHERE remoteId = :remoteId LIMIT 1")
    User getByRemoteId(String remoteId);

    /**
     * Only an active user signs in with a PIN.
     */
    @Query("SELECT * FROM users WHERE pin = :pin AND isActive = 1 LIMIT 1")
    User getUserByPin(String pin);

    @Query("SELECT COUNT(*) FROM users")
    int getUserCount();

    @Insert
    long insert(User user);

    @Update
    void update(User user);

    @Query("DELETE FROM users WHERE id = :id")
    void deleteById(int id);
}
