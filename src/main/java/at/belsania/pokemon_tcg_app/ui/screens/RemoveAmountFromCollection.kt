/*
 * Removes a given amount of the selected card from a collection. It navigates back when that
 * amount covers the quantity loaded earlier by loadCurrentQuantity, and closes the remove dialog
 * whether or not the call succeeded.
 */
package at.belsania.pokemon_tcg_app.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import at.belsania.pokemon_tcg_app.data.model.PokemonCard
import at.belsania.pokemon_tcg_app.viewmodel.CollectedCardViewModel

suspend fun removeAmountFromCollection(
    collectedCardViewModel: CollectedCardViewModel,
    collectionId: Long?,
    amount: Int,
    onBackPressed: () -> Unit,
    currentQuantityForRemoval: MutableState<Int?>,
    selectedCard: State<PokemonCard?>,
    showRemoveFromCollectionDialog: MutableState<Boolean>
) {
    // Remove the chosen amount from the collection
    try {
        // The count is read before the removal, and null counts as 0.
        val qtyBefore = currentQuantityForRemoval.value ?: 0

        collectedCardViewModel.removeAmountFromCard(collectionId!!, selectedCard.value!!.id, amount)

        // If we removed all the cards we had, navigate back
        if (amount >= qtyBefore && qtyBefore > 0) {
            onBackPressed()
        }
    } catch (e: Exception) {
        // Log any errors
        Log.e("DisplayScreen", "Error removing amount", e)
    } finally {
        // This sits in finally so the dialog also closes after a null id or card throws.
        showRemoveFromCollectionDialog.value = false
    }
}
