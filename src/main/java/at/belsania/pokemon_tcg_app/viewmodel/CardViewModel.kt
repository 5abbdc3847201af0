/*
 * Holds the state of a card search screen: the typed query, a paged result state and a selected
 * card, each exposed as a read-only StateFlow. A search resets paging and fetches the first page
 * from the repository. Later pages are appended to one growing list, and each update publishes a
 * copy of it in a Success state. Loading more is allowed only while that state is Success with
 * more pages, and clearing the search resets the paging. Card details are fetched separately into
 * the selected-card flow.
 */
package at.belsania.pokemon_tcg_app.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.belsania.pokemon_tcg_app.data.local.repository.CardRepository
import at.belsania.pokemon_tcg_app.data.model.PokemonCard
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CardViewModel(
) : ViewModel() {

    private val repository = CardRepository()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _uiState = MutableStateFlow<UiState>(UiState.Idle)
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    private val _selectedCard = MutableStateFlow<PokemonCard?>(null)
    val selectedCard: StateFlow<PokemonCard?> = _selectedCard.asStateFlow()

    private var currentPage = 1
    // The query of the results shown, which further pages continue.
    private var currentQuery = ""
    private val pageSize = 10
    private var isLoadingMore = false
    // The newest search or page request; a new search or a clear cancels it, so an older answer
    // never reaches newer results.
    private var searchJob: Job? = null

    /**
     * Every page loaded for the current query, in order; the UI receives copies of it, never this
     * list itself.
     */
    private val allLoadedCards = mutableListOf<PokemonCard>()

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun searchPokemonCards() {
        val trimmedQuery = _searchQuery.value.trim()
        // A query of only spaces trims to empty, so nothing is reset or fetched and the current
        // state stays as it is.
        if (trimmedQuery.isEmpty()) return

        // Paging is reset before the request starts, so a load-more that runs next sees the
        // Loading state and returns early.
        currentPage = 1
        currentQuery = trimmedQuery
        allLoadedCards.clear()
        isLoadingMore = false

        _uiState.value = UiState.Loading

        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val result = repository.searchPokemonCards(trimmedQuery, currentPage, pageSize)

            if (result.isSuccess) {
                // A success carrying null counts the same as an empty page.
                val pokemonCards = result.getOrNull() ?: emptyList()

                if (pokemonCards.isEmpty()) {
                    // An empty first page is shown as an Error with the query in the message, not
                    // as an empty Success.
                    _uiState.value = UiState.Error("No cards found for \"$trimmedQuery\"")
                } else {
                    allLoadedCards.addAll(pokemonCards)

                    // A full page suggests more may follow: 10 cards gives true and 7 gives false.
                    // If exactly 10 exist, the next page comes back empty, which sets this to
                    // false.
                    val hasMore = pokemonCards.size >= pageSize

                    // Publishing a copy gives the StateFlow a new value each time, so collectors
                    // see the appended list.
                    _uiState.value = UiState.Success(allLoadedCards.toList(), hasMore)
                }
            } else {
                val errorMessage = result.exceptionOrNull()?.message ?: "Unknown error"
                _uiState.value = UiState.Error(errorMessage)
            }
        }
    }

    fun loadMoreCards() {
        val trimmedQuery = currentQuery
        // The flag allows only one page request at a time; the finally block clears it even when
        // the request fails or is cancelled.
        if (trimmedQuery.isEmpty() || isLoadingMore) return

        val currentState = _uiState.value
        if (currentState !is UiState.Success || !currentState.hasMore) return

        isLoadingMore = true
        // The page number advances before the request and is decremented again on failure, so a
        // retry asks for the same page.
        currentPage++

        searchJob = viewModelScope.launch {
            try {
                val result = repository.searchPokemonCards(trimmedQuery, currentPage, pageSize)

                if (result.isSuccess) {
                    val newPokemonCards = result.getOrNull() ?: emptyList()

                    // Appends only if the list is still showing; a search or clear started
                    // meanwhile cancels this request, and this page is then dropped.
                    if (_uiState.value is UiState.Success) {
                        allLoadedCards.addAll(newPokemonCards)

                        val hasMore = newPokemonCards.size >= pageSize

                        _uiState.value = UiState.Success(allLoadedCards.toList(), hasMore)
                    }
                } else {
                    val errorMessage = result.exceptionOrNull()?.message
                    Log.e("CardViewModel", "Error loading more cards: $errorMessage")
                    currentPage--
                }
            } catch (e: CancellationException) {
                // Cancelled by a newer search or a clear, which has reset the page itself.
                throw e
            } catch (e: Exception) {
                Log.e("CardViewModel", "Exception loading more cards", e)
                currentPage--
            } finally {
                isLoadingMore = false
            }
        }
    }

    fun selectCard(card: PokemonCard) {
        _selectedCard.value = card
    }

    fun clearSelectedCard() {
        _selectedCard.value = null
    }

    fun clearSearch() {
        searchJob?.cancel()
        _searchQuery.value = ""
        _uiState.value = UiState.Idle
        currentPage = 1
        allLoadedCards.clear()
        isLoadingMore = false
    }

    /**
     * This request is not stored in searchJob, so a new search or a clear does not cancel it. On
     * failure the selected card stays unchanged.
     */
    fun loadCardDetailsById(id: String) {
        viewModelScope.launch {
            val result = repository.getCardById(id)

            if (result.isSuccess) {
                val card = result.getOrNull()
                _selectedCard.value = card
            }
        }
    }
}
