package at.belsania.pokemon_tcg_app.data.local.repository

import android.util.LruCache
import android.util.Log

import at.belsania.pokemon_tcg_app.data.api.PokemonTcgApi
import at.belsania.pokemon_tcg_app.data.api.RetrofitInstance
import at.belsania.pokemon_tcg_app.data.model.PokemonCard

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository for searching Pokémon TCG API (no favorites here).
 */
class CardRepository {
    private val api: PokemonTcgApi = RetrofitInstance.api

    // In-memory cache (thread-safe!)
    private val searchCache = LruCache<String, List<PokemonCard>>(20) // Cache last 20 searches
    private val cacheLock = Any() // For thread-safe cache access

    /**
     * Search cards by name or card number.
     */
    suspend fun searchPokemonCards(
        query: String,
        page: Int = 1,
        pageSize: Int = 10
    ): Result<List<PokemonCard>> = withContext(Dispatchers.IO) {
        try {
            Log.d("CardRepository", "Searching for: $query (page=$page, pageSize=$pageSize)")

            // Trimming happens before the pattern checks. An empty or blank query passes the
            // all-digits test, because all() is true on an empty string, and becomes "number:*".
            val trimmedQuery = query.trim()

            // Build the API query
            val queryParam = when {
                // Query looks like "151", "130", etc. (pure digits)
                // Searches for cards where the number starts with the query
                trimmedQuery.all { it.isDigit() } -> {
                    "number:$trimmedQuery*"
                    // Examples: "151" matches "151", "1510", "1511"
                }

                // Query contains slash like "49/102", "25/151"
                // These are set numbers - search for both number and total
                trimmedQuery.matches(Regex("""^[A-Za-z]*\d+/[A-Za-z]*\d+$""")) -> {
                    // Example: "49/102" -> search for number:49 OR number:102
                    val parts = trimmedQuery.split("/")
                    // The regex allows exactly one slash, so split always yields two parts. Letter
                    // prefixes are kept, e.g. "SV49/SV100" gives number:SV49 OR number:SV100.
                    val number = parts[0]
                    val total = parts[1]
                    Log.d("CardRepository", "Card number with slash: searching for '$number' OR '$total'")
                    "number:$number OR number:$total"
                }

                // Query looks like "mew151", "mewtwo130"
                // Could be card number without slash
                trimmedQuery.matches(Regex("""^[A-Za-z]+\d+$""")) -> {
                    "number:$trimmedQuery*"
                    // Example: "mew151" -> number:mew151*
                }

                // Query contains space like "mewtwo ex"
                trimmedQuery.contains(" ") -> {
                    // Splitting on single spaces leaves empty tokens where spaces repeat. For
                    // example, "mewtwo  ex" gives ["mewtwo", "", "ex"] until the filter drops the
                    // blank one.
                    val parts = trimmedQuery.split(" ").filter { it.isNotBlank() }
                    "(${parts.joinToString(" AND ") { "name:$it*" }})"
                    // Example: "mewtwo ex" -> (name:mewtwo* AND name:ex*)
                }

                // Default - single word query (full names or codes)
                else -> {
                    "name:$trimmedQuery* OR number:$trimmedQuery*"
                    // Example: "pikachu" -> name:pikachu* OR number:pikachu*
                }
            }

            Log.d("CardRepository", "API query: $queryParam")

            // Cache key includes page & pageSize (ONLY for first page!)
            val cacheKey = "$queryParam-$page-$pageSize"

            // CACHE CHECK - Only for first page!
            // Later pages should always be freshly loaded
            if (page == 1) {
                // The same lock guards both get and put on searchCache.
                val cached = synchronized(cacheLock) {
                    searchCache.get(cacheKey)
                }

                if (cached != null) {
                    Log.d("CardRepository", "Cache hit: ${cached.size} cards")
                    return@withContext Result.success(cached)
                }
            }

            // API CALL - Execute search via Retrofit
            val response = api.searchCards(
                query = queryParam,
                pageSize = pageSize,
                page = page
            )

            // RESPONSE VALIDATION
            if (!response.isSuccessful) {
                val errorMsg = "API Error: ${response.code()} - ${response.message()}"
                Log.e("CardRepository", errorMsg)
                return@withContext Result.failure(Exception(errorMsg))
            }

            val body = response.body()
            if (body == null) {
                return@withContext Result.failure(Exception("No data returned from API"))
            }

            // Empty results are not cached below, so a first-page search with no hits always
            // reaches the API again.
            val cards = body.cards
            Log.d("CardRepository", "API returned ${cards.size} cards")

            // Save to cache - Only for first page and non-empty results!
            if (page == 1 && cards.isNotEmpty()) {
                synchronized(cacheLock) {
                    searchCache.put(cacheKey, cards)
                }
            }

            Result.success(cards)

        } catch (e: Exception) {
            // Any exception thrown in the block becomes a "Network error" failure, and the
            // original cause is kept only in this log.
            Log.e("CardRepository", "Search error", e)
            Result.failure(Exception("Network error: ${e.message ?: "Unknown error"}"))
        }
    }

    /**
     * Card lookups are never cached. A missing body or card becomes a failure, not null.
     */
    suspend fun getCardById(id: String): Result<PokemonCard> = withContext(Dispatchers.IO) {
        try {
            Log.d("CardRepository", "Fetching card by id: $id")
            val response = api.getCardById(id)

            if (response.isSuccessful) {
                val card = response.body()?.card
                if (card != null) {
                    Result.success(card)
                } else {
                    Result.failure(Exception("No data for card id=$id"))
                }
            } else {
                Result.failure(Exception("API Error: ${response.code()} - ${response.message()}"))
            }
        } catch (e: Exception) {
            Result.failure(Exception("Network error: ${e.message ?: "Unknown error"}"))
        }
    }
}
