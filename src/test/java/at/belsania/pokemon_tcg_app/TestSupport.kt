package at.belsania.pokemon_tcg_app

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubs.CardApiStub

/**
 * The card API stand-in, started once for all tests, with RetrofitInstance pointed at it. Touch it
 * before the first CardRepository is made.
 */
object TestCardApi {
    val stub: CardApiStub by lazy {
        CardApiStub().start().also { System.setProperty("card.api.base.url", it.baseUrl) }
    }
}

/**
 * Runs the main looper until [condition] holds, for work that the database or the network finish
 * on other threads.
 */
fun awaitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "Condition not met within $timeoutMillis ms" }
        Thread.sleep(10)
    }
}
