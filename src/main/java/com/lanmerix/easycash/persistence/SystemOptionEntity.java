/*
 * One row of system_options (created by migration 17→18): a choice the backend offers for a
 * category, such as a country or a provider URL, with its label, slug, optional secondary slug,
 * active flag and display order. Gson fills it straight from the backend's system-options list,
 * so the field names are the JSON and column names; is_active starts true when the JSON leaves it
 * out.
 */
package com.lanmerix.easycash.persistence;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "system_options")
public class SystemOptionEntity {

    @PrimaryKey
    @NonNull
    public String id;

    public String category;
    public String slug;
    public String label;
    public String secondary_slug;

    @ColumnInfo(defaultValue = "1")
    public boolean is_active = true;

    @ColumnInfo(defaultValue = "0")
    public int display_order;
}
