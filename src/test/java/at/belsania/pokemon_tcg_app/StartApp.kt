package at.belsania.pokemon_tcg_app

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric, its host here: MainActivity for a card that the card API
 * stand-in serves, as a launcher intent would. Prints what the screen shows and saves it as
 * target/start-screen.png. Not part of the test run; start it with
 *   mvn -q test -Dtest=StartApp [-Dcard=CARD_ID]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1100dp")
class StartApp {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun start() {
        TestCardApi.stub
        val app: Application = ApplicationProvider.getApplicationContext()
        val intent = Intent(app, MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_CARD_ID, System.getProperty("card", "sm-71"))
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText("ID:")).fetchSemanticsNodes().isNotEmpty() }
            Thread.sleep(500)
            composeRule.waitForIdle()
            println(composeRule.onRoot().printToString(Int.MAX_VALUE))
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(screen))
                File("target/start-screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
