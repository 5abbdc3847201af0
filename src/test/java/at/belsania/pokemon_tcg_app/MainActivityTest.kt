/*
 * Starts MainActivity under Robolectric with card id extras and drives its Compose screen to check
 * the card details and the add and remove dialogs. The results are then read back from the
 * database. Cards come from the local card API server that TestCardApi starts. The database is the
 * app's own instance, which these tests never clear, so each test works in its own collection.
 * Database and network work finish on other threads, so results are polled, and every launched
 * scenario is closed after its test.
 */
package at.belsania.pokemon_tcg_app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import at.belsania.pokemon_tcg_app.data.local.database.AppDatabase
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectionEntity
import at.belsania.pokemon_tcg_app.data.local.repository.CardRepository
import at.belsania.pokemon_tcg_app.data.local.repository.CollectedCardRepository
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The card details screen as the app starts it, with cards from the card API stand-in and the
 * app's database.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The rule is empty because ActivityScenario starts the activity; the rule only finds and
     * drives its nodes.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val database = AppDatabase.getDatabase(app)
    private lateinit var collectionName: String
    private var collectionId = 0L
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @Before
    fun setUp() {
        TestCardApi.stub
        // A random name keeps this collection apart from those that earlier tests left in the same
        // database, so a text lookup for it finds a single node.
        collectionName = "Binder ${UUID.randomUUID()}"
        collectionId = runBlocking { database.collectionDao().insertCollection(CollectionEntity(name = collectionName, description = null)) }
    }

    @After
    fun tearDown() = scenarios.forEach { it.close() }

    /**
     * The collection id is passed only when fromCollection is set, as the remove tests do. The
     * method returns once "ID:" is shown, which is taken as the details having loaded.
     */
    private fun launch(cardId: String, fromCollection: Boolean = false): MainActivity {
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_CARD_ID, cardId)
        if (fromCollection) intent.putExtra(MainActivity.EXTRA_COLLECTION_ID, collectionId)
        lateinit var activity: MainActivity
        // The scenario is kept so that tearDown can close it, and onActivity hands out the
        // activity instance for checks such as isFinishing.
        scenarios += ActivityScenario.launch<MainActivity>(intent).onActivity { activity = it }
        waitForText("ID:")
        return activity
    }

    /**
     * Nodes are counted instead of asserting on one, so an absent text keeps the wait going until
     * 10 seconds pass and waitUntil fails.
     */
    private fun waitForText(text: String) = composeRule.waitUntil(10_000) {
        composeRule.onAllNodesWithTextCount(text) > 0
    }

    /**
     * Returns null when the card has no row in the collection, which is how the removal tests see
     * that a card is gone.
     */
    private fun storedQuantity(cardId: String) = runBlocking { database.collectedCardDao().getCard(collectionId, cardId) }?.quantity

    /** Stores [quantity] of a card of the stand-in in this test's collection, as the app adds it. */
    private fun holding(cardId: String, quantity: Int) = runBlocking {
        // Fetches the card from the local server and fails the test if that fetch returns a
        // failure.
        CollectedCardRepository(database).addCardToCollection(collectionId, CardRepository().getCardById(cardId).getOrThrow(), quantity)
    }

    private fun openRemoveDialog(held: Int) {
        composeRule.onNodeWithContentDescription("Remove from collection").performClick()
        waitForText("You currently have $held of this card in this collection.")
    }

    @Test
    fun showsTheCardsDetails() {
        launch("sm-71")

        composeRule.onNodeWithText("Mewtwo & Mew GX").assertExists()
        composeRule.onNodeWithText("Unified Minds").assertExists()
        composeRule.onNodeWithText("Sun & Moon").assertExists()
        composeRule.onNodeWithText("12.0€").assertExists()
        composeRule.onNodeWithText("Basic, TAG TEAM, GX").assertExists()
    }

    @Test
    fun showsNAForACardWithoutPrices() {
        launch("promo-1510")

        composeRule.onNodeWithText("Mewtwo V").assertExists()
        composeRule.onNodeWithText("N/A").assertExists()
    }

    @Test
    fun addsTheCardToAPickedCollection() {
        launch("sv3pt5-151")

        composeRule.onNodeWithContentDescription("Add to collection").performClick()
        waitForText(collectionName)
        // Add stays disabled until a collection is picked.
        composeRule.onNodeWithText("Add").assertIsNotEnabled()
        composeRule.onNodeWithText(collectionName).performClick()
        composeRule.onNodeWithText("Add").assertIsEnabled()

        // The quantity field starts at 1, and entering 0 should show the hint and disable Add.
        composeRule.onNodeWithText("1").performTextReplacement("0")
        composeRule.onNodeWithText("Enter a quantity of 1 or more").assertExists()
        composeRule.onNodeWithText("Add").assertIsNotEnabled()

        composeRule.onNodeWithText("0").performTextReplacement("2")
        composeRule.onNodeWithText("Add").performClick()
        awaitUntil { storedQuantity("sv3pt5-151") == 2 }
        // The picker is taken as closed once the collection name has left the screen.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithTextCount(collectionName) == 0 }
        // cardCount counts copies, so two copies of one card give 2.
        assertEquals(2, runBlocking { database.collectionDao().getCollectionById(collectionId) }?.cardCount)
    }

    @Test
    fun removesAnAmountWithinWhatIsHeldAndStays() {
        holding("sv3pt5-151", 3)
        val activity = launch("sv3pt5-151", fromCollection = true)
        openRemoveDialog(3)

        // With 3 held, both 0 and 4 are out of range and disable the button.
        composeRule.onNodeWithText("1").performTextReplacement("0")
        composeRule.onNodeWithText("Remove Amount").assertIsNotEnabled()
        composeRule.onNodeWithText("Enter a number between 1 and 3").assertExists()
        composeRule.onNodeWithText("0").performTextReplacement("4")
        composeRule.onNodeWithText("Remove Amount").assertIsNotEnabled()

        composeRule.onNodeWithText("4").performTextReplacement("2")
        composeRule.onNodeWithText("Remove Amount").performClick()
        awaitUntil { storedQuantity("sv3pt5-151") == 1 }
        // After 2 of 3 are removed, the row keeps 1, the activity stays open and the dialog is
        // gone.
        composeRule.waitForIdle()
        assertFalse(activity.isFinishing)
        assertEquals(0, composeRule.onAllNodesWithTextCount("Remove Amount"))
    }

    @Test
    fun removingTheWholeAmountGoesBack() {
        holding("sv3pt5-151", 2)
        val activity = launch("sv3pt5-151", fromCollection = true)
        openRemoveDialog(2)

        composeRule.onNodeWithText("1").performTextReplacement("2")
        composeRule.onNodeWithText("Remove Amount").performClick()

        // Removing everything that is held should finish the activity and delete the row, so the
        // quantity reads null.
        awaitUntil { activity.isFinishing }
        awaitUntil { storedQuantity("sv3pt5-151") == null }
    }

    @Test
    fun removeAllGoesBack() {
        holding("base1-58", 2)
        val activity = launch("base1-58", fromCollection = true)
        openRemoveDialog(2)

        // Remove All needs no amount and should end the same way as removing the whole amount.
        composeRule.onNodeWithText("Remove All").performClick()

        awaitUntil { activity.isFinishing }
        awaitUntil { storedQuantity("base1-58") == null }
    }
}

/**
 * Returns a count instead of asserting, so callers can wait for a text either to appear or to be
 * gone.
 */
private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
    onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
