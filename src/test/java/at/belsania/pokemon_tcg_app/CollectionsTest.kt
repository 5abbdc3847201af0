/*
 * Drives the two view models the way the screens would and then checks the stored rows, the
 * collection's cardCount and the card history together. The view models write asynchronously, so
 * each helper polls the database through a flow's first emission until the expected change shows.
 * The history entry is the last write of an add or a removal, so history size is the completion
 * signal. The database is the app's shared instance, so rows are found by id or by a random UUID
 * name, never by position or total count.
 */
package at.belsania.pokemon_tcg_app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import at.belsania.pokemon_tcg_app.data.local.database.AppDatabase
import at.belsania.pokemon_tcg_app.data.local.database.entities.CardHistoryEntity
import at.belsania.pokemon_tcg_app.data.local.database.entities.ChangeType
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectedCardEntity
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectionEntity
import at.belsania.pokemon_tcg_app.data.model.CardImages
import at.belsania.pokemon_tcg_app.data.model.Cardmarket
import at.belsania.pokemon_tcg_app.data.model.CardmarketPrices
import at.belsania.pokemon_tcg_app.data.model.PokemonCard
import at.belsania.pokemon_tcg_app.viewmodel.CollectedCardViewModel
import at.belsania.pokemon_tcg_app.viewmodel.CollectionViewModel
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Collections and their cards through CollectionViewModel and CollectedCardViewModel on the app's
 * database. Each test works in collections of its own.
 */
@RunWith(RobolectricTestRunner::class)
class CollectionsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Used directly for history reads and for inserts that bypass the view models.
     */
    private val database = AppDatabase.getDatabase(app)
    private val collectionViewModel = CollectionViewModel(app)
    private val collectedCardViewModel = CollectedCardViewModel(app)

    /**
     * first() takes the flow's current list as a one-off snapshot.
     */
    private fun collections() = runBlocking { collectionViewModel.collections.first() }

    /**
     * single fails the test unless exactly one collection has the id.
     */
    private fun collection(id: Long) = collections().single { it.id == id }

    /**
     * The default name is a random UUID, so the lookup by name below finds exactly one row.
     */
    private fun createCollection(name: String = UUID.randomUUID().toString(), description: String = ""): CollectionEntity {
        collectionViewModel.showCreateDialog()
        collectionViewModel.updateCollectionName(name)
        collectionViewModel.updateCollectionDescription(description)
        collectionViewModel.createCollection()
        // the dialog's inputs are cleared once the collection is stored
        awaitUntil { collectionViewModel.collectionName.value.isEmpty() }
        // The name is trimmed because the stored name is the trimmed input, as createACollection
        // checks.
        return collections().single { it.name == name.trim() }
    }

    private fun cards(collectionId: Long) = runBlocking { collectedCardViewModel.getCardsByCollection(collectionId).first() }

    /**
     * Each entry is reduced to its type, quantity change and value, so tests compare just these.
     */
    private fun history(collectionId: Long) =
        runBlocking { database.cardHistoryDao().getHistoryByCollection(collectionId).first() }
            .map { Triple(it.changeType, it.quantityChange, it.cardValue) }

    /**
     * price fills the first CardmarketPrices slot, and the tests expect it back as the history's
     * cardValue, with null price giving a null value. The 2.0 further on comes back as the stored
     * avg7.
     */
    private fun card(id: String, price: Double? = 2.5) = PokemonCard(
        id = id, name = "Card $id", number = "1", supertype = "Pokémon", hp = "60", rarity = "Common",
        types = listOf("Fire", "Water"), subtypes = listOf("Basic"),
        images = CardImages("http://localhost/$id.png", "http://localhost/${id}_hires.png"), cardSet = null,
        cardmarket = Cardmarket(CardmarketPrices(price, null, null, null, null, null, null, null, null, null, 2.0, null))
    )

    /** Adds [quantity] of the card and waits for the history entry, its last write. */
    private fun add(collectionId: Long, card: PokemonCard, quantity: Int) {
        // Counting first lets the wait work for a card that is already held, where a repeat add
        // changes no row count.
        val historySize = history(collectionId).size
        collectedCardViewModel.addCardToCollection(collectionId, card, quantity)
        awaitUntil { history(collectionId).size == historySize + 1 }
    }

    /** Runs a removal and waits until the history has [historySize] entries. */
    private fun removing(collectionId: Long, historySize: Int, removal: () -> Unit) {
        removal()
        awaitUntil { history(collectionId).size == historySize }
    }

    @Test
    fun createACollection() {
        // Both the name and the description are stored trimmed, the count starts at 0 and the name
        // input is cleared afterwards.
        val created = createCollection("  Fire deck  ", "  Only fire  ")

        assertEquals("Fire deck", created.name)
        assertEquals("Only fire", created.description)
        assertEquals(0, created.cardCount)
        assertEquals("", collectionViewModel.collectionName.value)
    }

    @Test
    fun createCollectionRefusesAnEmptyNameAndStoresABlankDescriptionAsNull() {
        val before = collections().size
        collectionViewModel.updateCollectionName("   ")
        collectionViewModel.createCollection()
        awaitUntil { true }

        // A blank name sets this error and stores no collection.
        assertEquals("Collection name is required", collectionViewModel.errorMessage.value)
        assertEquals(before, collections().size)

        // A blank description is stored as null, and a successful create leaves the error null.
        assertNull(createCollection(description = "   ").description)
        assertNull(collectionViewModel.errorMessage.value)
    }

    @Test
    fun editCollection() {
        val created = createCollection()

        collectionViewModel.showEditDialog(created)
        collectionViewModel.updateCollectionName("Renamed ${created.id}")
        collectionViewModel.updateCollectionDescription("Water cards")
        collectionViewModel.updateCollection()
        // editingCollection going back to null marks the end of the update.
        awaitUntil { collectionViewModel.editingCollection.value == null }

        assertEquals("Renamed ${created.id}", collection(created.id).name)
        assertEquals("Water cards", collection(created.id).description)
    }

    @Test
    fun deleteCollectionWithItsCardsAndHistory() {
        val kept = createCollection()
        val deleted = createCollection()
        add(kept.id, card("a"), 1)
        // Both collections hold card "a", so the checks below show that only the deleted
        // collection's rows go.
        add(deleted.id, card("a"), 2)

        collectionViewModel.deleteCollection(collection(deleted.id))
        awaitUntil { collections().none { it.id == deleted.id } }

        assertEquals(emptyList<CollectedCardEntity>(), cards(deleted.id))
        assertEquals(emptyList<Any>(), history(deleted.id))
        assertEquals(1, cards(kept.id).size)
        assertEquals(1, history(kept.id).size)
    }

    @Test
    fun listCollections() {
        val first = createCollection()
        val second = createCollection()

        val ids = collections().map { it.id }
        assertEquals(true, ids.containsAll(listOf(first.id, second.id)))
    }

    @Test
    fun addCardToCollectionStoresItAndMergesRepeatedAdds() {
        val target = createCollection()

        add(target.id, card("a"), 2)
        val stored = cards(target.id).single()
        assertEquals(2, stored.quantity)
        assertEquals("Card a", stored.cardName)
        assertEquals("http://localhost/a.png", stored.cardImageUrl)
        // Types are joined with a bare comma.
        assertEquals("Fire,Water", stored.typesCsv)
        assertEquals(2.0, stored.avg7!!, 0.0)
        assertNull(stored.avg30)

        add(target.id, card("a"), 3)
        // A repeated add merges into the one row: 2 + 3 = 5 copies, cardCount 5, and one history
        // entry per add.
        assertEquals(listOf(5), cards(target.id).map { it.quantity })
        assertEquals(5, collection(target.id).cardCount)
        assertEquals(listOf(Triple(ChangeType.ADD, 2, 2.5), Triple(ChangeType.ADD, 3, 2.5)), history(target.id))
    }

    @Test
    fun eachCardAndEachCollectionKeepsARowOfItsOwn() {
        val first = createCollection()
        val second = createCollection()

        add(first.id, card("a"), 1)
        add(first.id, card("b"), 1)
        // The same card in a second collection gets a row of its own, since uniqueness is on the
        // card and collection pair.
        add(second.id, card("a"), 1)

        assertEquals(setOf("a", "b"), cards(first.id).map { it.cardId }.toSet())
        assertEquals(listOf("a"), cards(second.id).map { it.cardId })
    }

    @Test
    fun removeAnAmountOfACard() {
        val target = createCollection()
        add(target.id, card("a", price = null), 3)

        removing(target.id, 2) { collectedCardViewModel.removeAmountFromCard(target.id, "a", 1) }
        assertEquals(listOf(2), cards(target.id).map { it.quantity })
        assertEquals(2, collection(target.id).cardCount)
        // Removing 1 of 3 leaves 2, and with no price the history value is null.
        assertEquals(Triple(ChangeType.REMOVE, -1, null), history(target.id).last())
    }

    @Test
    fun removeAnAmountClampsToWhatIsHeldAndIgnoresNothingToRemove() {
        val target = createCollection()
        add(target.id, card("a"), 3)

        // Neither a zero amount nor an unknown card adds a history entry; the wait for exactly 2
        // entries below depends on that.
        collectedCardViewModel.removeAmountFromCard(target.id, "a", 0)
        collectedCardViewModel.removeAmountFromCard(target.id, "unknown", 1)
        // Asking for 5 of 3 removes only the 3 held, deletes the row and records -3.
        removing(target.id, 2) { collectedCardViewModel.removeAmountFromCard(target.id, "a", 5) }

        assertEquals(emptyList<CollectedCardEntity>(), cards(target.id))
        assertEquals(0, collection(target.id).cardCount)
        assertEquals(listOf(Triple(ChangeType.ADD, 3, 2.5), Triple(ChangeType.REMOVE, -3, 2.5)), history(target.id))
    }

    @Test
    fun removeAllCopiesOfACard() {
        val target = createCollection()
        add(target.id, card("a"), 4)
        add(target.id, card("b"), 1)

        // All 4 copies of "a" go, leaving cardCount at 1 for the single "b".
        removing(target.id, 3) { collectedCardViewModel.removeCardFromCollection(target.id, "a") }

        assertEquals(listOf("b"), cards(target.id).map { it.cardId })
        assertEquals(1, collection(target.id).cardCount)
        assertEquals(Triple(ChangeType.REMOVE, -4, 2.5), history(target.id).last())
    }

    @Test
    fun removeOneCopyAndTheRowWithTheLast() {
        val target = createCollection()
        add(target.id, card("a"), 2)

        // 2 copies become 1, and the row stays.
        removing(target.id, 2) { collectedCardViewModel.removeOneFromCard(cards(target.id).single()) }
        assertEquals(listOf(1), cards(target.id).map { it.quantity })
        assertEquals(1, collection(target.id).cardCount)

        // Removing the last copy deletes the row and brings cardCount to 0.
        removing(target.id, 3) { collectedCardViewModel.removeOneFromCard(cards(target.id).single()) }
        assertEquals(emptyList<CollectedCardEntity>(), cards(target.id))
        assertEquals(0, collection(target.id).cardCount)
        assertEquals(Triple(ChangeType.REMOVE, -1, 2.5), history(target.id).last())
    }

    @Test
    fun cardsOfACollectionNewestFirst() {
        val target = createCollection()
        val now = System.currentTimeMillis()
        runBlocking {
            // Rows are inserted straight through the DAO with out-of-order addedAt values. No
            // history is written, and runBlocking has finished the inserts before the read.
            listOf("old" to now - 2000, "newest" to now, "middle" to now - 1000).forEach { (id, addedAt) ->
                database.collectedCardDao().insertCard(
                    CollectedCardEntity(
                        collectionId = target.id, cardId = id, cardName = id, cardNumber = null, cardImageUrl = "",
                        cardImageLargeUrl = null, supertype = null, hp = null, rarity = null, setName = null,
                        setSeries = null, typesCsv = null, subtypesCsv = null, averageSellPrice = null, avg7 = null,
                        avg30 = null, addedAt = addedAt, quantity = 1
                    )
                )
            }
        }

        // Cards come back ordered by addedAt, newest first.
        assertEquals(listOf("newest", "middle", "old"), cards(target.id).map { it.cardId })
    }
}
