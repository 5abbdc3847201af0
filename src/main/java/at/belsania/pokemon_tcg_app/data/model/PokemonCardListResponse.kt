package at.belsania.pokemon_tcg_app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The card API's answer to a search: one page of cards under "data".
 */
data class PokemonCardListResponse(
    @SerializedName("data") val cards: List<PokemonCard>
)
