/*
 * Robolectric tests of CardViewModel's search, paging, selection and dropping of stale answers,
 * and of CardRepository's query forms. They run against TestCardApi.stub, whose requests list
 * records each request's path and query. Each test starts with a fresh view model and an emptied
 * request list, so request counts see only that test's calls. The helpers start work and poll with
 * awaitUntil, either until the state leaves Loading or until no child job of viewModelScope is
 * active, before anything is asserted.
 */
package at.belsania.pokemon_tcg_app

import androidx.lifecycle.viewModelScope
import at.belsania.pokemon_tcg_app.data.local.repository.CardRepository
import at.belsania.pokemon_tcg_app.viewmodel.CardViewModel
import at.belsania.pokemon_tcg_app.viewmodel.UiState
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardViewModelTest {
    private val stub = TestCardApi.stub
    private lateinit var viewModel: CardViewModel

    @Before
    fun setUp() {
        viewModel = CardViewModel()
        stub.requests.clear()
    }

    /**
     * This returns the first state after Loading, which may be Success or Error.
     */
    private fun search(query: String): UiState {
        viewModel.updateSearchQuery(query)
        viewModel.searchPokemonCards()
        awaitUntil { viewModel.uiState.value !is UiState.Loading }
        return viewModel.uiState.value
    }

    /**
     * A state other than Success fails the test with a ClassCastException.
     */
    private fun ids(state: UiState) = (state as UiState.Success).cards.map { it.id }

    /** Waits until every request that the view model started has finished or been dropped. */
    private fun awaitSettled() = awaitUntil { viewModel.viewModelScope.coroutineContext.job.children.none { it.isActive } }

    @Test
    fun searchFindsCardsByName() {
        val state = search("pikachu")

        assertEquals(listOf("base1-58"), ids(state))
        assertEquals(false, (state as UiState.Success).hasMore)
        assertEquals("Pikachu", state.cards[0].name)
        assertEquals("Base", state.cards[0].cardSet?.series)
    }

    @Test
    fun eachQueryFormFindsTheCardsItMeans() {
        // The repository is called directly and the results are compared as sets, so result order
        // does not matter.
        val repository = CardRepository()
        fun found(query: String) = runBlocking { repository.searchPokemonCards(query) }.getOrThrow().map { it.id }.toSet()

        // digits: a number prefix
        assertEquals(setOf("sv3pt5-151", "promo-1510"), found("151"))
        // number/total: either number exactly
        assertEquals(setOf("sm-49", "swsh-102"), found("49/102"))
        // letters and digits: a number prefix
        assertEquals(setOf("promo-mew151"), found("mew151"))
        // words: every word starts a word of the name
        assertEquals(setOf("sv3pt5-150", "bw-54"), found("mewtwo  ex"))
    }

    @Test
    fun searchErrorsAndBlankQueries() {
        // A query with no match ends as Error with this message, not as an empty Success.
        assertEquals(UiState.Error("No cards found for \"charizard\""), search("charizard"))

        val error = search("mew)") as UiState.Error
        assertTrue(error.message, error.message.startsWith("API Error: 400"))

        // Clearing turns the Error left above back to Idle, so the Idle checked below comes from
        // the blank query alone.
        viewModel.clearSearch()
        stub.requests.clear()
        viewModel.updateSearchQuery("   ")
        viewModel.searchPokemonCards()
        assertEquals(UiState.Idle, viewModel.uiState.value)
        // A blank query sends no request at all.
        assertTrue(stub.requests.isEmpty())
    }

    @Test
    fun loadMoreCardsAppendsTheNextPage() {
        // The first page is 10 cards with hasMore true; the second adds only gym2-10 and sets
        // hasMore to false.
        val first = search("mew") as UiState.Success
        assertEquals(10, first.cards.size)
        assertTrue(first.hasMore)

        // text typed but not yet searched does not change which pages follow
        viewModel.updateSearchQuery("pikachu")
        viewModel.loadMoreCards()
        // The cast requires the state to stay Success while the page loads, and more than 10 cards
        // marks the page's arrival.
        awaitUntil { (viewModel.uiState.value as UiState.Success).cards.size > 10 }

        val next = viewModel.uiState.value as UiState.Success
        assertEquals(first.cards, next.cards.take(10))
        assertEquals(listOf("gym2-10"), next.cards.drop(10).map { it.id })
        assertEquals(false, next.hasMore)
    }

    @Test
    fun aNewerSearchOrAClearDropsTheOlderAnswers() {
        // a second search before the first one is answered
        viewModel.updateSearchQuery("pikachu")
        // This call is not awaited, so the pikachu request is still open when the mewtwo search
        // starts, and its answer must not replace the newer results.
        viewModel.searchPokemonCards()
        search("mewtwo ex")
        // This waits for the older request to finish or be cancelled, so a late answer would show
        // in the assertion below.
        awaitSettled()
        assertEquals(listOf("sv3pt5-150", "bw-54"), ids(viewModel.uiState.value))

        // a new search while the next page loads: that page is not added, and the next one is 2 again
        search("mew")
        viewModel.loadMoreCards()
        search("mew")
        awaitSettled()
        // Still 10 cards: the page started before the repeated search was not appended.
        assertEquals(10, ids(viewModel.uiState.value).size)
        stub.requests.clear()
        viewModel.loadMoreCards()
        awaitSettled()
        assertEquals(11, ids(viewModel.uiState.value).size)
        // Exactly one request, for page 2, because the newer search reset the page count. The 11
        // cards are the 10 of page 1 plus gym2-10.
        assertTrue(stub.requests.single().endsWith("&page=2"))

        // a clear before the search is answered
        viewModel.updateSearchQuery("pikachu")
        viewModel.searchPokemonCards()
        viewModel.clearSearch()
        awaitSettled()
        // Clearing also drops the answer of the search started just before it.
        assertEquals(UiState.Idle, viewModel.uiState.value)
    }

    @Test
    fun repeatedFirstPageSearchIsAnsweredFromTheCache() {
        search("pikachu")
        search("pikachu")

        // setUp emptied the list, so one entry means the second search sent nothing.
        assertEquals(1, stub.requests.size)
    }

    @Test
    fun clearSearchAndSelectCard() {
        val card = (search("pikachu") as UiState.Success).cards[0]

        viewModel.selectCard(card)
        assertEquals(card, viewModel.selectedCard.value)
        viewModel.clearSelectedCard()
        assertNull(viewModel.selectedCard.value)

        viewModel.clearSearch()
        assertEquals("", viewModel.searchQuery.value)
        assertEquals(UiState.Idle, viewModel.uiState.value)
    }

    @Test
    fun loadCardDetailsByIdSelectsTheCardAndKeepsItForAnUnknownId() {
        viewModel.loadCardDetailsById("sm-71")
        awaitUntil { viewModel.selectedCard.value != null }
        assertEquals("Mewtwo & Mew GX", viewModel.selectedCard.value?.name)

        // For an unknown id the request is still sent, yet the earlier card stays selected.
        viewModel.loadCardDetailsById("no-such-card")
        awaitSettled()
        assertTrue(stub.requests.any { it.startsWith("/v2/cards/no-such-card") })
        assertEquals("sm-71", viewModel.selectedCard.value?.id)
    }
}
