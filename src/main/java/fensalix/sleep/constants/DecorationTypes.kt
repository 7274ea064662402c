/*
 * Keeps two lazily filled caches in the companion: the decoration type list, loaded from the
 * DecorationTypes table ordered by type_id, and a map parsed once from a raw JSON resource keyed
 * by integer type id. The getters and the setter are synchronized on the companion, so any load
 * runs under that lock. save and getByGid go through getDecorationTypes, so they load the table
 * first if nothing is cached. Every database use is bracketed by openDatabase and a closeDatabase
 * in a finally block, so the handle is released even when a query or insert throws.
 */
package fensalix.sleep.constants

import android.database.sqlite.SQLiteDatabase
import fensalix.sleep.R
import fensalix.sleep.applications.SleepApp
import fensalix.sleep.database.SleepDatabase
import fensalix.sleep.database.SleepDatabaseHelper
import fensalix.sleep.models.DecorationType
import org.json.JSONObject

/**
 * The decoration type catalogue: read from the DecorationTypes table on first use, replaced by each
 * sync and written back by save.
 */
class DecorationTypes {
    companion object {
        /** The same catalogue, for callers that name it as an object. */
        @JvmField
        val INSTANCE = this

        private var types: List<DecorationType>? = null
        private var plist: Map<Int, Map<String, Any>>? = null

        /**
         * The city drawing of each decoration type ("cityImage": a drawable name), shipped with the
         * app in res/raw/decoration_types.json.
         */
        @JvmStatic
        @Synchronized
        fun getPlist(): Map<Int, Map<String, Any>> {
            // Once parsed, the same map instance is returned by every later call.
            plist?.let { return it }
            val text = SleepApp.context.resources.openRawResource(R.raw.decoration_types)
                .bufferedReader().use { it.readText() }
            val json = JSONObject(text)
            val result = HashMap<Int, Map<String, Any>>()
            for (key in json.keys()) {
                val entry = json.getJSONObject(key)
                // Each top-level key must be an integer string or toInt throws; each entry becomes
                // a map of its fields, so {"5": {"cityImage": "a"}} gives 5 mapped to
                // {cityImage=a}.
                result[key.toInt()] = entry.keys().asSequence().associateWith { entry.get(it) }
            }
            plist = result
            return result
        }

        @JvmStatic
        @Synchronized
        fun getDecorationTypes(): List<DecorationType> {
            // Null means not loaded yet; an empty list from an empty table is cached too and not
            // queried again.
            val loaded = types ?: load()
            types = loaded
            return loaded
        }

        @JvmStatic
        @Synchronized
        fun setDecorationTypes(decorationTypes: List<DecorationType>) {
            types = decorationTypes
        }

        @JvmStatic
        fun save() {
            val db = SleepDatabase.openDatabase()
            try {
                for (type in getDecorationTypes()) {
                    // CONFLICT_REPLACE overwrites a row that clashes on its key instead of
                    // failing, so saving twice leaves one row per type.
                    db.insertWithOnConflict(SleepDatabaseHelper.getDecorationTypesTableName(), null,
                        type.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE)
                }
            } finally {
                SleepDatabase.closeDatabase()
            }
        }

        @JvmStatic
        fun getByGid(gid: Int): DecorationType? = getDecorationTypes().firstOrNull { it.id == gid }

        private fun load(): List<DecorationType> {
            val db = SleepDatabase.openDatabase()
            val result = ArrayList<DecorationType>()
            try {
                db.query(SleepDatabaseHelper.getDecorationTypesTableName(), null, null, null, null, null, "type_id").use { c ->
                    while (c.moveToNext()) result.add(DecorationType(c))
                }
            } finally {
                SleepDatabase.closeDatabase()
            }
            return result
        }
    }
}
