/*
 * Checks the three chart queries of GraphViewModel: the top cards by price, the newest cards and
 * the collection's value over time. Each query is limited to a window of days and to one
 * collection, or to all collections when null is passed. Each test fills an empty in-memory Room
 * database through the DAOs, reads the first emission of the view model's Flow and compares card
 * ids or chart points. All times are offsets from one fixed now, so no card sits near the edge of
 * a window.
 */
package at.belsania.pokemon_tcg_app

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import at.belsania.pokemon_tcg_app.data.local.database.AppDatabase
import at.belsania.pokemon_tcg_app.data.local.database.entities.CardHistoryEntity
import at.belsania.pokemon_tcg_app.data.local.database.entities.ChangeType
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectedCardEntity
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectionEntity
import at.belsania.pokemon_tcg_app.data.local.repository.CollectedCardRepository
import at.belsania.pokemon_tcg_app.viewmodel.GraphViewModel
import at.belsania.pokemon_tcg_app.viewmodel.GraphViewModel.ChartDataPoint
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GraphViewModelTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own empty database and a
     * view model over it.
     */
    private val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val viewModel = GraphViewModel(CollectedCardRepository(database))
    private val now = System.currentTimeMillis()
    private val hour = 60 * 60 * 1000L
    private val day = 24 * hour
    /**
     * Both collections are made at construction; cards in the second one should appear only when
     * null is passed as the collection.
     */
    private val collectionId = runBlocking { database.collectionDao().insertCollection(CollectionEntity(name = "Main", description = null)) }
    private val otherCollectionId = runBlocking { database.collectionDao().insertCollection(CollectionEntity(name = "Other", description = null)) }

    @After
    fun tearDown() = database.close()

    private fun addCard(id: String, avg: Double?, avg7: Double?, avg30: Double?, addedAt: Long = now, collection: Long = collectionId) =
        runBlocking {
            database.collectedCardDao().insertCard(
                CollectedCardEntity(
                    collectionId = collection, cardId = id, cardName = id, cardNumber = null, cardImageUrl = "",
                    cardImageLargeUrl = null, supertype = null, hp = null, rarity = null, setName = null, setSeries = null,
                    typesCsv = null, subtypesCsv = null, averageSellPrice = avg, avg7 = avg7, avg30 = avg30,
                    addedAt = addedAt, quantity = 1
                )
            )
        }

    /**
     * The change type follows the sign: +2 gives ADD, while -4, and also 0, give REMOVE.
     */
    private fun addHistory(change: Int, value: Double?, timestamp: Long, collection: Long = collectionId) = runBlocking {
        database.cardHistoryDao().insertHistory(
            CardHistoryEntity(
                collectionId = collection, cardId = "c", cardName = "c", quantityChange = change, cardValue = value,
                timestamp = timestamp, changeType = if (change > 0) ChangeType.ADD else ChangeType.REMOVE
            )
        )
    }

    /**
     * Only the first emission is read, so the assertions see the database as it stood at that
     * moment.
     */
    private fun ids(flow: Flow<List<CollectedCardEntity>>) = runBlocking { flow.first() }.map { it.cardId }

    @Test
    fun mostValuableCardsRankByTheAverageOfTheWindowAndKeepFour() {
        // In a 7-day window a ranks by its avg7 of 9.0, and b, which has no avg7, falls back to
        // its averageSellPrice of 8.0; c follows with 5.0, d with 3.0 and e with 0.5.
        addCard("a", avg = 1.0, avg7 = 9.0, avg30 = 1.0)
        addCard("b", avg = 8.0, avg7 = null, avg30 = 2.0)
        addCard("c", avg = 5.0, avg7 = 5.0, avg30 = null)
        addCard("d", avg = 3.0, avg7 = 3.0, avg30 = 30.0)
        addCard("e", avg = 0.5, avg7 = 0.5, avg30 = 0.5)
        // Its avg7 of 100.0 would rank first, but it was added 20 days ago, so only the 30-day
        // lists include it.
        addCard("old", avg = 0.2, avg7 = 100.0, avg30 = 0.2, addedAt = now - 20 * day)
        addCard("elsewhere", avg = 50.0, avg7 = 50.0, avg30 = 50.0, collection = otherCollectionId)

        assertEquals(listOf("a", "b", "c", "d"), ids(viewModel.getMostValuableCards(collectionId, 7)))
        // With avg30 the order turns to d 30.0, then c falling back to 5.0, then b 2.0 and a 1.0,
        // and the short list stops at four.
        assertEquals(listOf("d", "c", "b", "a"), ids(viewModel.getMostValuableCards(collectionId, 30)))
        assertEquals(listOf("d", "c", "b", "a", "e", "old"), ids(viewModel.getAllMostValuableCards(collectionId, 30)))
        // With null every collection counts, so elsewhere leads at 50.0, and old still stays out
        // of the 7-day window.
        assertEquals(listOf("elsewhere", "a", "b", "c", "d", "e"), ids(viewModel.getAllMostValuableCards(null, 7)))
    }

    @Test
    fun recentlyAddedCardsWithinTheWindow() {
        (0..4).forEach { addCard("h$it", avg = 1.0, avg7 = null, avg30 = null, addedAt = now - it * hour) }
        addCard("tenDaysOld", avg = 1.0, avg7 = null, avg30 = null, addedAt = now - 10 * day)
        addCard("elsewhere", avg = 1.0, avg7 = null, avg30 = null, addedAt = now - 30 * 60 * 1000L, collection = otherCollectionId)

        assertEquals(listOf("h0", "h1", "h2", "h3"), ids(viewModel.getRecentlyAddedCards(collectionId, 7)))
        assertEquals(listOf("h0", "h1", "h2", "h3", "h4"), ids(viewModel.getAllRecentlyAddedCards(collectionId, 7)))
        // Across both collections, elsewhere at 30 minutes old sorts between h0 and h1, and
        // tenDaysOld joins once the window is 30 days.
        assertEquals(
            listOf("h0", "elsewhere", "h1", "h2", "h3", "h4", "tenDaysOld"),
            ids(viewModel.getAllRecentlyAddedCards(null, 30))
        )
    }

    @Test
    fun collectionValueOverTimeSumsTheHistoryFromZero() {
        // This event is forty days old and so falls outside the 30-day window; the running sum
        // therefore starts from zero rather than from these five copies.
        addHistory(+5, 1.0, now - 40 * day)
        addHistory(+2, 5.0, now - 4 * hour)
        // A null value adds copies but no money, so the value stays at 10.
        addHistory(+1, null, now - 3 * hour)
        addHistory(-4, 5.0, now - 2 * hour)
        addHistory(+2, 5.0, now - 1 * hour)
        addHistory(+1, 9.0, now - 1 * hour, collection = otherCollectionId)

        val points = runBlocking { viewModel.getCollectionValueOverTime(collectionId, 30).first() }

        assertEquals(
            listOf(
                ChartDataPoint(now - 4 * hour - 1, 0, 0f),
                ChartDataPoint(now - 4 * hour, 2, 10f),
                ChartDataPoint(now - 3 * hour, 3, 10f),
                // -1 copies and -10 are shown as 0, and the next add starts from below zero
                ChartDataPoint(now - 2 * hour, 0, 0f),
                ChartDataPoint(now - 1 * hour, 1, 0f)
            ),
            points
        )
        // Null also takes in the other collection's event: four events here, one there, plus the
        // opening point make 6.
        assertEquals(6, runBlocking { viewModel.getCollectionValueOverTime(null, 30).first() }.size)
        // A window of 0 days leaves out the other collection's hour-old event, so not even the
        // opening point is produced.
        assertEquals(emptyList<ChartDataPoint>(), runBlocking { viewModel.getCollectionValueOverTime(otherCollectionId, 0).first() })
    }
}
