package fensalix.sleep.constants

import android.database.sqlite.SQLiteDatabase
import fensalix.sleep.database.SleepDatabase
import fensalix.sleep.database.SleepDatabaseHelper
import fensalix.sleep.models.BuildingType
import java.util.Random

/**
 * The building type catalogue: read from the BuildingTypes table on first use, replaced by each
 * sync and written back by save.
 */
class BuildingTypes {
    companion object {
        /** The same catalogue, for callers that name it as an object. */
        @JvmField
        val INSTANCE = this

        private var types: List<BuildingType>? = null

        @JvmStatic
        @Synchronized
        fun getBuildingTypes(): List<BuildingType> {
            val loaded = types ?: load()
            types = loaded
            return loaded
        }

        @JvmStatic
        @Synchronized
        fun setBuildingTypes(buildingTypes: List<BuildingType>) {
            types = buildingTypes
        }

        /**
         * Writes the catalogue to the BuildingTypes table, one row per type id.
         */
        @JvmStatic
        fun save() {
            val db = SleepDatabase.openDatabase()
            try {
                for (type in getBuildingTypes()) {
                    db.insertWithOnConflict(SleepDatabaseHelper.getBuildingTypesTableName(), null,
                        type.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE)
                }
            } finally {
                SleepDatabase.closeDatabase()
            }
        }

        @JvmStatic
        fun getByGid(gid: Int): BuildingType? = getBuildingTypes().firstOrNull { it.gid == gid }

        @JvmStatic
        fun getBuildingType(gid: Int): BuildingType? = getByGid(gid)

        @JvmStatic
        fun buildingTypeWithId(gid: Int): BuildingType? = getByGid(gid)

        /**
         * Draws a type at random, each weighted by its chance; null when no type has a chance.
         */
        @JvmStatic
        fun random(random: Random?): BuildingType? {
            val candidates = getBuildingTypes().filter { it.chance > 0 }
            val total = candidates.sumOf { it.chance }
            if (total <= 0) return null
            var pick = (random ?: Random()).nextInt(total)
            for (type in candidates) {
                pick -= type.chance
                if (pick < 0) return type
            }
            return null
        }

        private fun load(): List<BuildingType> {
            val db = SleepDatabase.openDatabase()
            val result = ArrayList<BuildingType>()
            try {
                db.query(SleepDatabaseHelper.getBuildingTypesTableName(), null, null, null, null, null, "type_id").use { c ->
                    while (c.moveToNext()) result.add(BuildingType(c))
                }
            } finally {
                SleepDatabase.closeDatabase()
            }
            return result
        }
    }
}
