package at.belsania.pokemon_tcg_app.data.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's one Retrofit client of the card API. The system property card.api.base.url points it
 * at another server, such as the stand-in in stubs/.
 */
object RetrofitInstance {
    private const val BASE_URL = "https://api.pokemontcg.io/v2/"

    val api: PokemonTcgApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("card.api.base.url", BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PokemonTcgApi::class.java)
    }
}
