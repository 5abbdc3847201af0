/*
 * Pushes an optional triple of dates, historical values and predicted values into a Vico chart
 * model producer as two line series that share the same x values.
 */
package at.belsania.pokemon_tcg_app.ui.screens

import com.patrykandpatrick.vico.core.cartesian.data.CartesianChartModelProducer
import com.patrykandpatrick.vico.core.cartesian.data.lineSeries

/**
 * Apply chart data as two line series if available
 */
private suspend fun applyChartData(
    chartData: Triple<DoubleArray, DoubleArray, DoubleArray>?,
    modelProducer: CartesianChartModelProducer
) {
    // A null triple skips the transaction, leaving the producer's current model as it was.
    chartData?.let { (dates, historicalValues, predictedValues) ->
        modelProducer.runTransaction {
            lineSeries {
                // The historical series is added first and the predicted one second.
                series(dates.toList(), historicalValues.toList())
                series(dates.toList(), predictedValues.toList())
            }
        }
    }
}
