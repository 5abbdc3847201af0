/*
 * Suspending helper that asks the view model to add the selected card to a target collection, and
 * closes the add dialog only when that call returns without throwing.
 */
package at.belsania.pokemon_tcg_app.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import at.belsania.pokemon_tcg_app.data.model.PokemonCard
import at.belsania.pokemon_tcg_app.viewmodel.CollectedCardViewModel

suspend fun addCardToCollection(
    collectedCardViewModel: CollectedCardViewModel,
    targetCollectionId: Long,
    quantity: Int,
    selectedCard: State<PokemonCard?>,
    showAddToCollectionDialog: MutableState<Boolean>
) {
    try {
        // A null selected card throws here, so the catch logs it and the dialog stays open.
        collectedCardViewModel.addCardToCollection(
            targetCollectionId,
            selectedCard.value!!,
            quantity
        )
        showAddToCollectionDialog.value = false
    } catch (e: Exception) {
        // Log the error
        Log.e("DisplayScreen", "Error adding card", e)
    }
}
