/*
 * Holds price figures that Gson reads from a prices JSON object, each key matching its property
 * name. Every field is a nullable Double, so a missing or null key gives null, and Kotlin callers
 * must handle null before using any of the values.
 */
package at.belsania.pokemon_tcg_app.data.model

import com.google.gson.annotations.SerializedName

data class CardmarketPrices(
    @SerializedName("averageSellPrice") val averageSellPrice: Double?,
    @SerializedName("lowPrice") val lowPrice: Double?,
    @SerializedName("trendPrice") val trendPrice: Double?,
    @SerializedName("germanProLow") val germanProLow: Double?,
    @SerializedName("suggestedPrice") val suggestedPrice: Double?,
    @SerializedName("reverseHoloSell") val reverseHoloSell: Double?,
    @SerializedName("reverseHoloLow") val reverseHoloLow: Double?,
    @SerializedName("reverseHoloTrend") val reverseHoloTrend: Double?,
    @SerializedName("lowPriceExPlus") val lowPriceExPlus: Double?,
    @SerializedName("avg1") val avg1: Double?,
    @SerializedName("avg7") val avg7: Double?,
    @SerializedName("avg30") val avg30: Double?
)
