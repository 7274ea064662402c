/*
 * Opens the Room consent database through its open helper, which creates the Consent table and
 * checks the schema. The test inserts one row without an id and reads back the assigned id and the
 * revision.
 */
package fensalix.sleep.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentDatabaseTest {
    @Test
    public void consentTableIsCreatedAndPassesRoomValidation() {
        SupportSQLiteDatabase db = ConsentDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getOpenHelper().getWritableDatabase();

        // id is left out, so SQLite assigns it, and in an empty table the first row gets 1.
        db.execSQL("INSERT INTO Consent (timestamp, revision, doc_name, is_dirty) VALUES (?, ?, ?, ?)",
                new Object[]{1700000000000L, 20180504, "terms", 1});

        Cursor c = db.query("SELECT id, revision FROM Consent");
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        assertEquals(20180504, c.getInt(1));
        c.close();
    }
}
