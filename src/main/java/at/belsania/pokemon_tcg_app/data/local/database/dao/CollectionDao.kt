package at.belsania.pokemon_tcg_app.data.local.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectionEntity
import kotlinx.coroutines.flow.Flow

/**
 * Collections, newest createdAt first. The counter queries change cardCount relative to its stored
 * value, so every card add or remove needs its matching call. Nothing here keeps the value at zero
 * or above: with cardCount 5, incrementCardCountBy(id, 3) gives 8, and decrementCardCountBy(id,
 * 10) then gives -2. An unknown id updates nothing.
 */
@Dao
interface CollectionDao {

    /**  Neue Sammlung erstellen */
    @Insert
    suspend fun insertCollection(collection: CollectionEntity): Long

    /**  Alle Sammlungen anzeigen (Flow = live updates) */
    @Query("SELECT * FROM collections ORDER BY createdAt DESC")
    fun getAllCollections(): Flow<List<CollectionEntity>>

    /**  Eine Sammlung nach ID holen */
    @Query("SELECT * FROM collections WHERE id = :id")
    suspend fun getCollectionById(id: Long): CollectionEntity?

    /**  Sammlung aktualisieren */
    @Update
    suspend fun updateCollection(collection: CollectionEntity)

    /**  Sammlung löschen */
    @Delete
    suspend fun deleteCollection(collection: CollectionEntity)

    /**  Anzahl Karten erhöhen */
    @Query("UPDATE collections SET cardCount = cardCount + 1 WHERE id = :collectionId")
    suspend fun incrementCardCount(collectionId: Long)

    /**  Anzahl Karten um bestimmten Betrag erhöhen */
    @Query("UPDATE collections SET cardCount = cardCount + :amount WHERE id = :collectionId")
    suspend fun incrementCardCountBy(collectionId: Long, amount: Int)

    /**  Anzahl Karten verringern */
    @Query("UPDATE collections SET cardCount = cardCount - 1 WHERE id = :collectionId")
    suspend fun decrementCardCount(collectionId: Long)

    /**  Anzahl Karten um bestimmten Betrag verringern */
    @Query("UPDATE collections SET cardCount = cardCount - :amount WHERE id = :collectionId")
    suspend fun decrementCardCountBy(collectionId: Long, amount: Int)
}
