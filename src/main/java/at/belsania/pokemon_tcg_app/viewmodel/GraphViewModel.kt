/*
 * Turns the card and card-history flows of CollectedCardRepository into lists and chart points for
 * statistics. Each method uses the per-collection repository flow when a collection id is given
 * and the all-collections flow otherwise. Every emission is then mapped on Dispatchers.Default.
 * Card lists are filtered to a window of the last `days` days, and some are also ranked by price
 * or cut to four cards. History events are folded into running totals. The ViewModel keeps no
 * state of its own between calls.
 */
package at.belsania.pokemon_tcg_app.viewmodel

import androidx.lifecycle.ViewModel
import at.belsania.pokemon_tcg_app.data.local.database.entities.CardHistoryEntity
import at.belsania.pokemon_tcg_app.data.local.database.entities.CollectedCardEntity
import at.belsania.pokemon_tcg_app.data.local.repository.CollectedCardRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class GraphViewModel(
    private val repository: CollectedCardRepository
) : ViewModel() {

    /**
     * One chart point whose count and value are running totals up to and including timestamp.
     */
    data class ChartDataPoint(
        val timestamp: Long,
        val cumulativeCount: Int,
        val cumulativeValue: Float
    )

    /**
     * Ranks by the price matching the window: days 7 uses avg7 and days 30 uses avg30, each
     * falling back to averageSellPrice and then 0.0. Any other days value uses averageSellPrice
     * only. The cutoff is recomputed on every emission, so the window moves with the clock; for
     * example, days 30 gives now minus 2,592,000,000 ms.
     */
    fun getMostValuableCards(collectionId: Long?, days: Int = 30): Flow<List<CollectedCardEntity>> {
        return (if (collectionId != null) {
            repository.getCardsWithPricesByCollection(collectionId)
        } else {
            repository.getAllCardsWithPrices()
        })
            .map { cards ->
                val cutoffTime = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000L)
                // The bound is inclusive, so a card added exactly at the cutoff is kept.
                cards.filter { it.addedAt >= cutoffTime }
                    .sortedByDescending { card ->
                        when (days) {
                            7 -> card.avg7 ?: card.averageSellPrice ?: 0.0
                            30 -> card.avg30 ?: card.averageSellPrice ?: 0.0
                            else -> card.averageSellPrice ?: 0.0
                        }
                    }
                    .take(4)
            }
            .flowOn(Dispatchers.Default)
    }

    /**
     * Applies the same moving-window filter but keeps every matching card in repository order.
     */
    fun getAllRecentlyAddedCards(collectionId: Long?, days: Int = 30): Flow<List<CollectedCardEntity>> {
        return (if(collectionId !=null) {
            repository.getRecentlyAddedCardsByCollection(collectionId)
        }
            else {
                repository.getAllRecentlyAddedCards()
        }

        )
        .map { cards ->
            val cutoffTime = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000L)
            cards.filter { card -> card.addedAt >= cutoffTime}
        }
        .flowOn(Dispatchers.Default)
    }
    /**
     * Uses the same ranking as getMostValuableCards but returns every card in the window instead
     * of four.
     */
    fun getAllMostValuableCards(collectionId: Long?, days: Int = 30): Flow<List<CollectedCardEntity>> {
        return (if (collectionId != null) {
            repository.getCardsWithPricesByCollection(collectionId)
        } else {
            repository.getAllCardsWithPrices()
        })
            .map { cards ->
                val cutoffTime = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000L)
                cards.filter { it.addedAt >= cutoffTime }
                    .sortedByDescending { card ->
                        when (days) {
                            7 -> card.avg7 ?: card.averageSellPrice ?: 0.0
                            30 -> card.avg30 ?: card.averageSellPrice ?: 0.0
                            else -> card.averageSellPrice ?: 0.0
                        }
                    }
            }
            .flowOn(Dispatchers.Default)
    }

    /**
     * Returns the first four cards in the window in the order the repository emits them.
     */
    fun getRecentlyAddedCards(collectionId: Long?, days: Int = 30): Flow<List<CollectedCardEntity>> {
        return (if (collectionId != null) {
            repository.getRecentlyAddedCardsByCollection(collectionId)
        } else {
            repository.getAllRecentlyAddedCards()
        })
            .map { cards ->
                val cutoffTime = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000L)
                cards.filter { it.addedAt >= cutoffTime }
                    .take(4)  // Liefert die ersten 4 (ohne Sortierung)
            }
            .flowOn(Dispatchers.Default)
    }
    /**
     * This cutoff is computed once per call and handed to the repository, so a long-lived
     * collector keeps the same lower bound.
     */
    fun getCollectionValueOverTime(collectionId: Long?, days: Int = 30): Flow<List<ChartDataPoint>> {
        val now = System.currentTimeMillis()
        val cutoffTime = now - (days * 24 * 60 * 60 * 1000L)

        val historyFlow = if (collectionId != null) {
            repository.getHistoryByCollectionSince(collectionId, cutoffTime)
        } else {
            repository.getAllHistorySince(cutoffTime)
        }

        return historyFlow
            .map { history ->
                var cumulativeCount = 0
                // The value is summed as a Double and converted to Float only when each point is
                // built.
                var cumulativeValue = 0.0

                // Start bei 0 VOR dem ersten Event
                val dataPoints = mutableListOf<ChartDataPoint>()

                // Erster Punkt: Sanfter Start bei 0
                if (history.isNotEmpty()) {
                    // The leading zero point is added only for non-empty history; an empty history
                    // yields an empty list.
                    dataPoints.add(
                        ChartDataPoint(
                            timestamp = history.first().timestamp - 1, // 1ms vor dem ersten Event
                            cumulativeCount = 0,
                            cumulativeValue = 0f
                        )
                    )
                }

                // Alle weiteren Events mit kumulativen Werten
                history.forEach { entity ->
                    cumulativeCount += entity.quantityChange
                    // A negative quantityChange subtracts from both totals. A null cardValue still
                    // changes the count but adds no value. For example, +2 at 5.0 and then −1 at
                    // 5.0 gives counts 2 and 1 and values 10.0 and 5.0.
                    cumulativeValue += (entity.cardValue ?: 0.0) * entity.quantityChange

                    // Clamping affects only the emitted point, not the running sums. For example,
                    // −1 and then +3 gives points of 0 and 2.
                    dataPoints.add(
                        ChartDataPoint(
                            timestamp = entity.timestamp,
                            cumulativeCount = cumulativeCount.coerceAtLeast(0),
                            cumulativeValue = cumulativeValue.toFloat().coerceAtLeast(0f)
                        )
                    )
                }

                dataPoints
            }
            .flowOn(Dispatchers.Default)
    }
}
