package at.belsania.pokemon_tcg_app.data.local.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectedCardEntity
import kotlinx.coroutines.flow.Flow

/**
 * Cards stored per collection. updateQuantity matches the row's Long id column, not the String
 * cardId that getCard uses. getCard returns null when no row matches. getCardsByCollection,
 * getCardsOrderedByAddedAt and getRecentlyAddedCardsByCollection run the same query. The price
 * queries filter on lastPriceUpdate but sort by lastPrice. A row with a timestamp and a NULL
 * lastPrice still appears, and SQLite sorts NULL last in descending order.
 * getAllCardsOrderedByAddedAt sorts by collectionId ascending first, then newest first within each
 * collection.
 */
@Dao
interface CollectedCardDao {

    /**  Karte zur Sammlung hinzufügen */
    @Insert
    suspend fun insertCard(card: CollectedCardEntity): Long

    /**  Alle Karten einer bestimmten Sammlung (Flow = live updates) */
    @Query("SELECT * FROM collected_cards WHERE collectionId = :collectionId ORDER BY addedAt DESC")
    fun getCardsByCollection(collectionId: Long): Flow<List<CollectedCardEntity>>

    /**  Karte einer Sammlung anhand der Karten-ID suchen */
    @Query("SELECT * FROM collected_cards WHERE collectionId = :collectionId AND cardId = :cardId")
    suspend fun getCard(collectionId: Long, cardId: String): CollectedCardEntity?

    /**  Quantity einer Karte setzen */
    @Query("UPDATE collected_cards SET quantity = :newQuantity WHERE id = :cardId")
    suspend fun updateQuantity(cardId: Long, newQuantity: Int)

    /**  Karte löschen */
    @Delete
    suspend fun deleteCard(card: CollectedCardEntity)

    /**  Alle Karten einer Sammlung löschen */
    @Query("DELETE FROM collected_cards WHERE collectionId = :collectionId")
    suspend fun deleteAllCardsFromCollection(collectionId: Long)

    /**  Anzahl Karten einer Sammlung */
    @Query("SELECT COUNT(*) FROM collected_cards WHERE collectionId = :collectionId")
    suspend fun getCardCount(collectionId: Long): Int

    /**
     * FLOW: Alle Karten einer Sammlung nach Hinzufügedatum
     */
    @Query("SELECT * FROM collected_cards WHERE collectionId = :collectionId ORDER BY addedAt DESC")
    fun getCardsOrderedByAddedAt(collectionId: Long): Flow<List<CollectedCardEntity>>

    /**
     * FLOW: Alle Karten aller Sammlungen nach Hinzufügedatum
     */
    @Query("SELECT * FROM collected_cards ORDER BY collectionId, addedAt DESC")
    fun getAllCardsOrderedByAddedAt(): Flow<List<CollectedCardEntity>>
    
    /**
     * FLOW: Alle Sammlungen neueste Zuerst
     */
    @Query("SELECT * FROM collected_cards ORDER BY addedAt DESC")
    fun getAllRecentlyAddedCards(): Flow<List<CollectedCardEntity>>

    /**
     * FLOW: Karten einer Sammlung neueste Zuerst
     */
    @Query("SELECT * FROM collected_cards WHERE collectionId = :collectionId ORDER BY addedAt DESC")
    fun getRecentlyAddedCardsByCollection(collectionId: Long): Flow<List<CollectedCardEntity>>

    /**
     *   FLOW: Alle Karten einer Sammlung mit Preis
     */
    @Query("SELECT * FROM collected_cards WHERE collectionId = :collectionId AND lastPriceUpdate IS NOT NULL ORDER BY lastPrice DESC")
    fun getCardsWithPricesByCollection(collectionId: Long): Flow<List<CollectedCardEntity>>

    /**
     *   FLOW: Alle Karten aller Sammlungen mit Preis
     */
    @Query("SELECT * FROM collected_cards WHERE lastPriceUpdate IS NOT NULL ORDER BY lastPrice DESC")
    fun getAllCardsWithPrices(): Flow<List<CollectedCardEntity>>
}
