package at.belsania.pokemon_tcg_app.data.model

import com.google.gson.annotations.SerializedName

/**
 * One card as the card API sends it. The set comes under the JSON key "set".
 */
data class PokemonCard(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("number") val number: String?,
    @SerializedName("supertype") val supertype: String,
    @SerializedName("hp") val hp: String?,
    @SerializedName("rarity") val rarity: String?,
    @SerializedName("types") val types: List<String>?,
    @SerializedName("subtypes") val subtypes: List<String>?,
    @SerializedName("images") val images: CardImages,
    @SerializedName("set") val cardSet: CardSet?,
    @SerializedName("cardmarket") val cardmarket: Cardmarket?
)
