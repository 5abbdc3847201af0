package at.belsania.pokemon_tcg_app.data.local.repository

import at.belsania.pokemon_tcg_app.data.local.database.AppDatabase
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectionEntity
import kotlinx.coroutines.flow.Flow

/**
 * REPOSITORY: The Bridge Between Database and UI
 * Handles all collection operations
 */
class CollectionRepository(private val database: AppDatabase) {

    // Get all collections (reactive - emits again when the data changes)
    fun getAllCollections(): Flow<List<CollectionEntity>> {
        return database.collectionDao().getAllCollections()
    }

    // Create new collection
    suspend fun createCollection(name: String, description: String? = null): Long {
        // Only name and description are set here; every other field takes the default declared in
        // CollectionEntity.
        val collection = CollectionEntity(
            name = name,
            description = description
        )
        // Callers get the Long from the DAO insert unchanged; no check is made on it here.
        return database.collectionDao().insertCollection(collection)
    }

    // Update collection
    suspend fun updateCollection(collection: CollectionEntity) {
        database.collectionDao().updateCollection(collection)
    }

    // Delete collection (also deletes all cards in it)
    suspend fun deleteCollection(collection: CollectionEntity) {
        // First delete all cards in this collection
        database.collectedCardDao().deleteAllCardsFromCollection(collection.id)
        // Then delete the collection itself
        database.collectionDao().deleteCollection(collection)
    }
}
