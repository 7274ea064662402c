package fensalix.sleep.database.Dao;

import androidx.room.Dao;

/**
 * Access to the Consent table.
 */
@Dao
public interface ConsentDao {
}
