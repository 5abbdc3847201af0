package at.belsania.pokemon_tcg_app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The card API's answer for one card id: the card under "data".
 */
data class PokemonCardResponse(
    @SerializedName("data") val card: PokemonCard?
)
