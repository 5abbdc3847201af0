/*
 * FlowCollector that copies each list emitted by a flow of collection entities into a Compose
 * MutableState, so collecting the flow with it drives recomposition.
 */
package at.belsania.pokemon_tcg_app.ui.screens

import androidx.compose.runtime.MutableState
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectionEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Custom FlowCollector that updates the collections state
 */
class CollectionListCollector(
    private val collections: MutableState<List<CollectionEntity>>
) : FlowCollector<List<CollectionEntity>> {
    override suspend fun emit(value: List<CollectionEntity>) {
        // Each emission replaces the whole list.
        collections.value = value
    }
}
