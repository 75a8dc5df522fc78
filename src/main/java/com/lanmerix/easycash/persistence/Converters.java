/*
 * Lets Room store a Department in one text column by converting it to JSON with Gson and parsing
 * it back when read.
 */
package com.lanmerix.easycash.persistence;

import androidx.room.TypeConverter;

import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.utils.GsonHolder;

public class Converters {

    @TypeConverter
    public static Department fromString(String value) {
        return GsonHolder.get().fromJson(value, Department.class);
    }

    @TypeConverter
    public static String fromDepartment(Department department) {
        return GsonHolder.get().toJson(department);
    }
}
