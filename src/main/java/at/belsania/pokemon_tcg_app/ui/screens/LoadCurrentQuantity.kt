/*
 * Looks up how many copies of a card a collection holds and stores that count in the state that
 * removeAmountFromCollection later reads as the quantity before removal.
 */
package at.belsania.pokemon_tcg_app.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import at.belsania.pokemon_tcg_app.data.model.PokemonCard
import at.belsania.pokemon_tcg_app.viewmodel.CollectedCardViewModel

suspend fun loadCurrentQuantity(
    collectedCardViewModel: CollectedCardViewModel,
    collectionId: Long?,
    card: PokemonCard,
    currentQuantityForRemoval: MutableState<Int?>
) {
    // Load the current quantity of this card in the collection
    try {
        // A null collectionId throws here and is caught below, leaving the state unchanged.
        val entity = collectedCardViewModel.getCollectedCard(collectionId!!, card.id)
        // No stored entry counts as zero, so a card never added yields 0 rather than null.
        currentQuantityForRemoval.value = entity?.quantity ?: 0
    } catch (e: Exception) {
        Log.e("DisplayScreen", "Error loading quantity", e)
    }
}
