/*
 * Shows the cards stored in a collection and sends add and remove requests to a
 * CollectedCardRepository built on the shared AppDatabase. Reads give back a Flow or suspend in
 * the caller's coroutine. Each write is launched in viewModelScope, so the method returns at once,
 * and the write is cancelled if the view model is cleared before it finishes.
 */
package at.belsania.pokemon_tcg_app.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import at.belsania.pokemon_tcg_app.data.local.database.AppDatabase
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectedCardEntity
import at.belsania.pokemon_tcg_app.data.local.repository.CollectedCardRepository
import at.belsania.pokemon_tcg_app.data.model.PokemonCard

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class CollectedCardViewModel(application: Application) : AndroidViewModel(application) {
    private val database = AppDatabase.getDatabase(application)
    private val repository = CollectedCardRepository(database)
    
    fun getCardsByCollection(collectionId: Long): Flow<List<CollectedCardEntity>> {
        return repository.getCardsByCollection(collectionId)
    }
    
    /**
     * The quantity defaults to 1. How it combines with a card already in the collection is left to
     * the repository.
     */
    fun addCardToCollection(collectionId: Long, pokemonCard: PokemonCard, quantity: Int = 1) {
        viewModelScope.launch {
            repository.addCardToCollection(collectionId, pokemonCard, quantity)
        }
    }
    
    fun removeOneFromCard(card: CollectedCardEntity) {
        viewModelScope.launch {
            repository.removeOneFromCard(card)
        }
    }
    
    fun removeAmountFromCard(collectionId: Long, cardId: String, amount: Int) {
        viewModelScope.launch {
            repository.removeAmountFromCard(collectionId, cardId, amount)
        }
    }
    
    fun removeCardFromCollection(collectionId: Long, cardId: String) {
        viewModelScope.launch {
            repository.removeCardFromCollection(collectionId, cardId)
        }
    }

    /**
     * Unlike the writes, this suspends in the caller's own coroutine rather than viewModelScope,
     * so the caller must be in a coroutine and can wait for the result.
     */
    suspend fun getCollectedCard(collectionId: Long, cardId: String): CollectedCardEntity? {
        return repository.getCollectedCard(collectionId, cardId)
    }
}
