package com.lanmerix.easycash.persistence.converters;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {
    // Μετατροπή timestamp (long) σε Date (χρησιμοποιείται κατά την ανάγνωση)
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    // Μετατροπή Date σε timestamp (long) (χρησιμοποιείται κατά την εγγραφή)
    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
