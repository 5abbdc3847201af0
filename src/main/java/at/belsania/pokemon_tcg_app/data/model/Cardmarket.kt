/*
 * Wraps the optional prices object, which Gson leaves null when absent.
 */
package at.belsania.pokemon_tcg_app.data.model

import com.google.gson.annotations.SerializedName

data class Cardmarket(
    @SerializedName("prices") val prices: CardmarketPrices?
)
