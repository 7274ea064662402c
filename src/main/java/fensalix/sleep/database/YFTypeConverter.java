/*
 * Lets Room store a Date as its epoch milliseconds, keeping null as null.
 */
package fensalix.sleep.database;

import androidx.room.TypeConverter;

import java.util.Date;

public class YFTypeConverter
{
    @TypeConverter
    public static Long dateToLong(Date date) {
        return date == null ? null : date.getTime();
    }
}
