package at.belsania.pokemon_tcg_app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.lifecycle.ViewModelProvider
import at.belsania.pokemon_tcg_app.ui.screens.DisplayScreen
import at.belsania.pokemon_tcg_app.viewmodel.CardViewModel

/**
 * Shows the card details screen for the card id in the launching intent. With a collection id as
 * well, the card is shown as part of that collection.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cardViewModel = ViewModelProvider(this)[CardViewModel::class.java]
        intent.getStringExtra(EXTRA_CARD_ID)?.let { cardViewModel.loadCardDetailsById(it) }
        val collectionId = if (intent.hasExtra(EXTRA_COLLECTION_ID)) {
            intent.getLongExtra(EXTRA_COLLECTION_ID, 0L)
        } else {
            null
        }

        setContent {
            MaterialTheme {
                DisplayScreen(
                    viewModel = cardViewModel,
                    onBackPressed = { finish() },
                    fromCollection = collectionId != null,
                    collectionId = collectionId
                )
            }
        }
    }

    companion object {
        const val EXTRA_CARD_ID = "cardId"
        const val EXTRA_COLLECTION_ID = "collectionId"
    }
}
