/*
 * Gson fills both image strings from the JSON keys small and large.
 */
package at.belsania.pokemon_tcg_app.data.model

import com.google.gson.annotations.SerializedName

data class CardImages(
    @SerializedName("small") val small: String,
    @SerializedName("large") val large: String
)
