/*
 * Declares the card API's two GET endpoints as suspend Retrofit calls that return the raw
 * Response, so callers can read the HTTP status.
 */
package at.belsania.pokemon_tcg_app.data.api

import at.belsania.pokemon_tcg_app.data.model.PokemonCardListResponse
import at.belsania.pokemon_tcg_app.data.model.PokemonCardResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The card web API's endpoints that the app calls.
 */
interface PokemonTcgApi {

    /**
     * The search text is sent as q, and page picks which page of pageSize cards comes back.
     */
    @GET("cards")
    suspend fun searchCards(
        @Query("q") query: String,
        @Query("pageSize") pageSize: Int,
        @Query("page") page: Int
    ): Response<PokemonCardListResponse>

    @GET("cards/{id}")
    suspend fun getCardById(@Path("id") id: String): Response<PokemonCardResponse>
}
