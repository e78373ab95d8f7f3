/*
 * Hotel search lists what the stand-in finds and says when it finds nothing; the
 * first-run hint goes away for good; a check started from a card opens its report, which moves
 * from progress to the scores the stand-in computed; with no checks left the sheet offers the
 * store instead of the slider.
 */
package app.meldarix.feature.search

import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import app.meldarix.core.util.formatScore
import app.meldarix.testing.Stub
import app.meldarix.testing.launchApp
import app.meldarix.testing.signIn
import app.meldarix.testing.waitForText
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /** The progress decor animates for ever; with animations off, as a device can be set, Compose gets idle. */
    @Before
    fun animationsOff() {
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }

    private fun search(query: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(query)
        rule.onNode(hasSetTextAction()).performImeAction()
    }

    @Test
    fun twoSearchesListTheirHotelsAndNoMatchSaysNothingFound() {
        signIn()
        launchApp().use {
            search("Lisbon")
            rule.waitForText("Casa do Azulejo")
            rule.onNodeWithText("Tejo Riverside Hotel").assertExists()
            search("Tbilisi")
            rule.waitForText("Rustaveli Avenue Hotel")
            rule.onNodeWithText("Casa do Azulejo").assertDoesNotExist()
            search("Atlantis")
            rule.waitForText("Nothing found")
        }
    }

    @Test
    fun searchHintStaysHiddenOnceHidden() {
        signIn()
        launchApp().use {
            rule.waitForText("Quick start")
            rule.onNodeWithText("Next").performScrollTo().performClick()
            rule.waitForText("Step 2 of 5")
            rule.onNodeWithText("Hide").performScrollTo().performClick()
            rule.waitForText("Type a hotel name to start.")
        }
        launchApp().use {
            rule.waitForText("Type a hotel name to start.")
            rule.onNodeWithText("Quick start").assertDoesNotExist()
        }
    }

    @Test
    fun checkStartedFromACardOpensItsReportWithTheStubsScores() {
        val email = signIn()
        // Held, the check stays running until the report page has shown its progress.
        Stub.json("POST", "/__stub/users/$email/hold", """{"hold":true}""")
        launchApp().use {
            search("Azulejo")
            rule.waitForText("Casa do Azulejo")
            rule.onNodeWithContentDescription("Check hotel").performClick()
            // The slider takes a tap once the quota check allowed the start.
            rule.waitUntilAtLeastOneExists(hasContentDescription("Slide to check") and hasClickAction(), 20_000)
            rule.onNodeWithContentDescription("Slide to check").performTouchInput { swipeRight() }
            // The first check asks for the AI data consent first.
            rule.waitForText("Allow")
            rule.onNodeWithText("Allow").performClick()
            rule.waitUntilAtLeastOneExists(hasText("Queued") or hasText("Collecting reviews"), 20_000)
            Stub.json("POST", "/__stub/users/$email/hold", """{"hold":false}""")
            rule.waitUntilAtLeastOneExists(hasContentDescription("More actions"), 20_000)
            rule.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
                .performScrollToNode(hasText("Criteria analysis"))
            // A new account checks clean, staff, location and price; each scores as in the hotel data.
            val hotel = Json.parseToJsonElement(File(System.getProperty("basedir") ?: ".", "stubs/hotels.json").readText())
                .jsonObject["hotels"]!!.jsonArray.first { it.jsonObject["placeId"]!!.jsonPrimitive.content == "lis-azulejo" }
            for (criterion in listOf("clean", "staff", "location", "price")) {
                val score = hotel.jsonObject["criteria"]!!.jsonObject[criterion]!!.jsonArray[0].jsonPrimitive.double
                rule.onAllNodesWithContentDescription("Score ${formatScore(score)} out of 5")[0].assertExists()
            }
        }
    }

    @Test
    fun withNoChecksLeftTheSheetOffersTheStore() {
        val email = signIn()
        Stub.setBalance(email, 0)
        launchApp().use {
            search("Wawel")
            rule.waitForText("Wawel View Residence")
            rule.onNodeWithContentDescription("Check hotel").performClick()
            rule.waitForText("You have no checks left")
            rule.onNodeWithContentDescription("Slide to check").assertDoesNotExist()
        }
    }
}
