/*
 * Room access to document types, which are looked up by code, by code_id or by remote id. Their
 * next_number counter is advanced directly in the table.
 */
package com.lanmerix.easycash.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.lanmerix.easycash.models.DocumentType;

import java.util.List;

/**
 * DocumentTypeDao - Για τη διαχείριση τύπων παραστατικών
 */
@Dao
public interface DocumentTypeDao {

    @Query("SELECT * FROM document_types ORDER BY id")
    List<DocumentType> getAll();

    @Query("SELECT * FROM document_types")
    List<DocumentType> getAllList();

    @Query("SELECT * FROM document_types WHERE code = :code")
    DocumentType getByCode(String code);

    /**
     * Matches the code_id column, not id. deleteById and incrementNextNumber use the same column.
     */
    @Query("SELECT * FROM document_types WHERE code_id = :id")
    DocumentType getById(int id);

    @Query("SELECT * FROM document_types WHERE remote_id = :remoteId LIMIT 1")
    DocumentType getByRemoteId(String remoteId);

    /**
     * REPLACE deletes any row that clashes on a unique key and then inserts this one, so inserting
     * an existing document type overwrites it. Returns the new row's id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(DocumentType documentType);

    @Update
    void update(DocumentType documentType);

    @Query("DELETE FROM document_types WHERE code = :code")
    void deleteByCode(String code);

    @Query("DELETE FROM document_types WHERE code_id = :id")
    void deleteById(int id);

    /**
     * The increment runs within one SQL statement with no separate read. An id that matches no row
     * changes nothing.
     */
    @Query("UPDATE document_types SET next_number = next_number + 1 WHERE code_id = :id")
    void incrementNextNumber(int id);
}
