package at.belsania.pokemon_tcg_app.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import at.belsania.pokemon_tcg_app.data.local.database.entities.CardHistoryEntity
import kotlinx.coroutines.flow.Flow

/**
 * History entries of card collections. Every read returns a Flow sorted by timestamp ascending,
 * oldest first. The Since queries include entries stamped exactly at startTime. Deleting by
 * collectionId touches only card_history rows, never the collection or its cards.
 */
@Dao
interface CardHistoryDao {

    /**  Einen Eintrag in die History einfügen */
    @Insert
    suspend fun insertHistory(history: CardHistoryEntity)

    /**  Komplette History einer Sammlung holen */
    @Query("SELECT * FROM card_history WHERE collectionId = :collectionId ORDER BY timestamp ASC")
    fun getHistoryByCollection(collectionId: Long): Flow<List<CardHistoryEntity>>

    /**  History aller Sammlungen */
    @Query("SELECT * FROM card_history ORDER BY timestamp ASC")
    fun getAllHistory(): Flow<List<CardHistoryEntity>>

    /**  History einer Sammlung seit bestimmtem Zeitpunkt */
    @Query("SELECT * FROM card_history WHERE collectionId = :collectionId AND timestamp >= :startTime ORDER BY timestamp ASC")
    fun getHistoryByCollectionSince(collectionId: Long, startTime: Long): Flow<List<CardHistoryEntity>>

    /**  History aller Sammlungen seit bestimmtem Zeitpunkt */
    @Query("SELECT * FROM card_history WHERE timestamp >= :startTime ORDER BY timestamp ASC")
    fun getAllHistorySince(startTime: Long): Flow<List<CardHistoryEntity>>

    /**  History einer Sammlung löschen */
    @Query("DELETE FROM card_history WHERE collectionId = :collectionId")
    suspend fun deleteHistoryForCollection(collectionId: Long)
}
