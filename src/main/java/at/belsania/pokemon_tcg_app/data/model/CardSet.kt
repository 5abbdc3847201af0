/*
 * Gson fills a set's name and series from matching JSON keys.
 */
package at.belsania.pokemon_tcg_app.data.model

import com.google.gson.annotations.SerializedName

data class CardSet(
    @SerializedName("name") val name: String,
    @SerializedName("series") val series: String
)
