/*
 * Declares the Room database over the collections, collected_cards and card_history tables and
 * hands out one shared instance, stored in the file card_collections.db. Room refuses to open an
 * existing file of another version unless a migration for that step is registered, and this
 * builder registers none.
 */
package at.belsania.pokemon_tcg_app.data.local.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import at.belsania.pokemon_tcg_app.data.local.database.dao.CardHistoryDao
import at.belsania.pokemon_tcg_app.data.local.database.dao.CollectedCardDao
import at.belsania.pokemon_tcg_app.data.local.database.dao.CollectionDao
import at.belsania.pokemon_tcg_app.data.local.database.entities.CardHistoryEntity
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectedCardEntity
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectionEntity

/**
 * The app's Room database. Room builds AppDatabase_Impl, found by its name.
 */
@Database(
    entities = [CollectionEntity::class, CollectedCardEntity::class, CardHistoryEntity::class],
    version = 6,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room supplies the bodies of these three DAO getters.
     */
    abstract fun collectionDao(): CollectionDao
    abstract fun collectedCardDao(): CollectedCardDao
    abstract fun cardHistoryDao(): CardHistoryDao

    companion object {
        /**
         * Volatile, so a thread reading the unlocked first check sees an instance that another
         * thread set.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * One database for the whole app, built on first use.
         */
        fun getDatabase(context: Context): AppDatabase {
            // The first check skips the lock once the database exists.
            return INSTANCE ?: synchronized(this) {
                // The second check, inside the lock, keeps two racing first callers from building
                // two databases. The application context is used so the singleton does not hold on
                // to an Activity.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "card_collections.db"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
