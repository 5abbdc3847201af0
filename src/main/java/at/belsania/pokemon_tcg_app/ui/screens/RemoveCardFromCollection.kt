/*
 * Removes the selected card entirely from a collection, then navigates back, and closes the remove
 * dialog whether or not the removal succeeded.
 */
package at.belsania.pokemon_tcg_app.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import at.belsania.pokemon_tcg_app.data.model.PokemonCard
import at.belsania.pokemon_tcg_app.viewmodel.CollectedCardViewModel

suspend fun removeCardFromCollection(
    collectedCardViewModel: CollectedCardViewModel,
    collectionId: Long?,
    onBackPressed: () -> Unit,
    selectedCard: State<PokemonCard?>,
    showRemoveFromCollectionDialog: MutableState<Boolean>
) {
    // Remove the card from the collection, then navigate back
    try {
        // A null collectionId or selected card throws before any removal or navigation, and the
        // error is only logged.
        collectedCardViewModel.removeCardFromCollection(collectionId!!, selectedCard.value!!.id)
        onBackPressed()
    } catch (e: Exception) {
        // Log any errors
        Log.e("DisplayScreen", "Error removing all cards", e)
    } finally {
        // Because finally runs on both paths, the dialog closes after success and after a logged
        // error alike.
        showRemoveFromCollectionDialog.value = false
    }
}
