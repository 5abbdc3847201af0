package at.belsania.pokemon_tcg_app.viewmodel

import at.belsania.pokemon_tcg_app.data.model.PokemonCard

/**
 * State of a card search, as CardViewModel publishes it.
 */
sealed class UiState {
    object Idle : UiState()
    object Loading : UiState()
    data class Success(val cards: List<PokemonCard>, val hasMore: Boolean) : UiState()
    data class Error(val message: String) : UiState()
}
