package fensalix.sleep.constants

import fensalix.sleep.database.SleepDatabase
import fensalix.sleep.database.SleepDatabaseHelper
import fensalix.sleep.models.town.wonder.WonderType

/**
 * The wonder type catalogue: read from the WonderTypes table on first use, replaced by each sync
 * and written back by save.
 */
class WonderTypes {
    companion object {
        /** The same catalogue, for callers that name it as an object. */
        @JvmField
        val INSTANCE = this

        private var types: List<WonderType>? = null

        @JvmStatic
        @Synchronized
        fun getWonderTypes(): List<WonderType> {
            val loaded = types ?: load()
            types = loaded
            return loaded
        }

        @JvmStatic
        @Synchronized
        fun setWonderTypes(wonderTypes: List<WonderType>) {
            types = wonderTypes
        }

        /**
         * Updates each type's row, and adds the types that have none.
         */
        @JvmStatic
        fun save() {
            for (type in getWonderTypes()) {
                if (type.update() == 0) type.saveNew()
            }
        }

        @JvmStatic
        fun findByGid(gid: Int): WonderType? = getWonderTypes().firstOrNull { it.gid == gid }

        private fun load(): List<WonderType> {
            val db = SleepDatabase.openDatabase()
            val result = ArrayList<WonderType>()
            try {
                db.query(SleepDatabaseHelper.getWonderTypesTableName(), null, null, null, null, null, "type_id").use { c ->
                    while (c.moveToNext()) result.add(WonderType(c))
                }
            } finally {
                SleepDatabase.closeDatabase()
            }
            return result
        }
    }
}
