/*
 * Keeps a collection's card rows, its card count and a history log in step whenever copies are
 * added or removed. Each method that changes data reads or receives the card row first. It then
 * changes that row's quantity or deletes it, adjusts the collection's count by the same amount,
 * and writes one history entry with a signed quantity and the card's stored price. The read
 * methods return the DAO's Flow queries unchanged, so callers observe updates instead of polling.
 */
package at.belsania.pokemon_tcg_app.data.local.repository

import at.belsania.pokemon_tcg_app.data.local.database.AppDatabase
import at.belsania.pokemon_tcg_app.data.local.database.entities.CardHistoryEntity
import at.belsania.pokemon_tcg_app.data.local.database.entities.ChangeType
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectedCardEntity
import at.belsania.pokemon_tcg_app.data.model.PokemonCard
import kotlinx.coroutines.flow.Flow

/**
 * All DAO access goes through the one AppDatabase passed in, and the repository holds no state of
 * its own.
 */
class CollectedCardRepository(private val database: AppDatabase) {

    fun getCardsByCollection(collectionId: Long): Flow<List<CollectedCardEntity>> {
        return database.collectedCardDao().getCardsByCollection(collectionId)
    }

    suspend fun getCollectedCard(collectionId: Long, cardId: String): CollectedCardEntity? {
        return database.collectedCardDao().getCard(collectionId, cardId)
    }

    /**
     * Merges by collection and card id. An existing row has its quantity raised; otherwise a full
     * snapshot row is inserted. In both cases the collection count rises by quantity and an ADD
     * entry is logged. Returns the database row id, not the card id. For example, adding 2 to a
     * row holding 3 leaves 5, raises the count by 2 and logs +2.
     */
    suspend fun addCardToCollection(collectionId: Long, pokemonCard: PokemonCard, quantity: Int = 1): Long {
        val existingCard = database.collectedCardDao().getCard(collectionId, pokemonCard.id)

        // A card with no market price is stored and logged with a null price, not 0.0.
        val price = pokemonCard.cardmarket?.prices?.averageSellPrice

        // cardId here is the Long row id, taken from the insert or from the existing row.
        val cardId = if (existingCard == null) {
            // Type and subtype lists are flattened to comma-joined text, and set, type and price
            // fields stay null when the source card lacks them.
            val collectedCard = CollectedCardEntity(
                collectionId = collectionId,
                cardId = pokemonCard.id,
                cardName = pokemonCard.name,
                cardNumber = pokemonCard.number,
                cardImageUrl = pokemonCard.images.small,
                cardImageLargeUrl = pokemonCard.images.large,
                supertype = pokemonCard.supertype,
                hp = pokemonCard.hp,
                rarity = pokemonCard.rarity,
                setName = pokemonCard.cardSet?.name,
                setSeries = pokemonCard.cardSet?.series,
                typesCsv = pokemonCard.types?.joinToString(","),
                subtypesCsv = pokemonCard.subtypes?.joinToString(","),
                averageSellPrice = price,
                avg7 = pokemonCard.cardmarket?.prices?.avg7,
                avg30 = pokemonCard.cardmarket?.prices?.avg30,
                quantity = quantity
            )
            database.collectedCardDao().insertCard(collectedCard)
        } else {
            val newQuantity = existingCard.quantity + quantity
            database.collectedCardDao().updateQuantity(existingCard.id, newQuantity)
            existingCard.id
        }

        // Runs for both branches, so the count tracks total copies rather than distinct cards.
        database.collectionDao().incrementCardCountBy(collectionId, quantity)

        database.cardHistoryDao().insertHistory(
            CardHistoryEntity(
                collectionId = collectionId,
                cardId = pokemonCard.id,
                cardName = pokemonCard.name,
                changeType = ChangeType.ADD,
                quantityChange = quantity,
                cardValue = price
            )
        )

        return cardId
    }

    /**
     * A quantity of 1 or less goes through full removal, so no row is left at zero. Otherwise one
     * copy is taken off and a REMOVE entry of -1 is logged at the stored price.
     */
    suspend fun removeOneFromCard(card: CollectedCardEntity) {
        if (card.quantity <= 1) {
            removeCardFromCollection(card)
            return
        }
        val newQuantity = card.quantity - 1
        database.collectedCardDao().updateQuantity(card.id, newQuantity)
        database.collectionDao().decrementCardCount(card.collectionId)

        database.cardHistoryDao().insertHistory(
            CardHistoryEntity(
                collectionId = card.collectionId,
                cardId = card.cardId,
                cardName = card.cardName,
                changeType = ChangeType.REMOVE,
                quantityChange = -1,
                cardValue = card.averageSellPrice
            )
        )
    }

    /**
     * Deletes the row and subtracts its whole quantity from the count. That quantity comes from
     * the passed entity, which is not reread here.
     */
    suspend fun removeCardFromCollection(card: CollectedCardEntity) {
        database.collectedCardDao().deleteCard(card)
        database.collectionDao().decrementCardCountBy(card.collectionId, card.quantity)

        database.cardHistoryDao().insertHistory(
            CardHistoryEntity(
                collectionId = card.collectionId,
                cardId = card.cardId,
                cardName = card.cardName,
                changeType = ChangeType.REMOVE,
                quantityChange = -card.quantity,
                cardValue = card.averageSellPrice
            )
        )
    }

    /**
     * Removes up to amount copies, clamped to what is held. For example, amount 5 on a quantity of
     * 3 gives removeBy 3 and remaining 0, so the row is deleted, the count drops by 3 and -3 is
     * logged. Amount 2 on a quantity of 5 leaves 3.
     */
    suspend fun removeAmountFromCard(collectionId: Long, cardId: String, amount: Int) {
        // Zero or negative amounts change nothing and log nothing.
        if (amount <= 0) return
        // A card that is not in the collection is ignored without error.
        val existingCard = database.collectedCardDao().getCard(collectionId, cardId) ?: return
        val removeBy = minOf(amount, existingCard.quantity)
        val remaining = existingCard.quantity - removeBy
        if (remaining > 0) {
            database.collectedCardDao().updateQuantity(existingCard.id, remaining)
        } else {
            database.collectedCardDao().deleteCard(existingCard)
        }
        database.collectionDao().decrementCardCountBy(collectionId, removeBy)
        database.cardHistoryDao().insertHistory(
            CardHistoryEntity(
                collectionId = collectionId,
                cardId = cardId,
                cardName = existingCard.cardName,
                changeType = ChangeType.REMOVE,
                quantityChange = -removeBy,
                cardValue = existingCard.averageSellPrice
            )
        )
    }

    /**
     * Unlike the entity overload, this rereads the row by ids, so the subtracted quantity is the
     * one currently stored. A missing row does nothing.
     */
    suspend fun removeCardFromCollection(collectionId: Long, cardId: String) {
        val existingCard = database.collectedCardDao().getCard(collectionId, cardId) ?: return
        database.collectedCardDao().deleteCard(existingCard)
        database.collectionDao().decrementCardCountBy(collectionId, existingCard.quantity)
        database.cardHistoryDao().insertHistory(
            CardHistoryEntity(
                collectionId = collectionId,
                cardId = cardId,
                cardName = existingCard.cardName,
                changeType = ChangeType.REMOVE,
                quantityChange = -existingCard.quantity,
                cardValue = existingCard.averageSellPrice
            )
        )
    }

    /**
     * Selection and ordering come from the DAO queries; these methods only pass the Flow through.
     */
    fun getCardsWithPricesByCollection(collectionId: Long): Flow<List<CollectedCardEntity>> {
        return database.collectedCardDao().getCardsWithPricesByCollection(collectionId)
    }

    fun getAllCardsWithPrices(): Flow<List<CollectedCardEntity>> {
        return database.collectedCardDao().getAllCardsWithPrices()
    }

    fun getRecentlyAddedCardsByCollection(collectionId: Long): Flow<List<CollectedCardEntity>> {
        return database.collectedCardDao().getRecentlyAddedCardsByCollection(collectionId)
    }

    fun getAllRecentlyAddedCards(): Flow<List<CollectedCardEntity>> {
        return database.collectedCardDao().getAllRecentlyAddedCards()
    }

    /**
     * startTime is handed to the query unchanged, so its unit and whether the bound is inclusive
     * depend on the DAO.
     */
    fun getHistoryByCollectionSince(
        collectionId: Long,
        startTime: Long
    ): Flow<List<CardHistoryEntity>> {
        return database.cardHistoryDao().getHistoryByCollectionSince(collectionId, startTime)
    }

    fun getAllHistorySince(startTime: Long): Flow<List<CardHistoryEntity>> {
        return database.cardHistoryDao().getAllHistorySince(startTime)
    }

}
