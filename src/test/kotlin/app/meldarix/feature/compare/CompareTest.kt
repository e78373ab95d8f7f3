/*
 * The compare tab against the stand-in: hotels picked in Search in the start sheet, the
 * start rules (two hotels, balance), removing and clearing picks, a compare from the slide to the
 * result the stand-in computed, "compare again" (row swipe and details), and the list's paging,
 * search and sort.
 */
package app.meldarix.feature.compare

import android.graphics.Bitmap
import java.nio.ByteBuffer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import app.meldarix.core.util.formatScore
import app.meldarix.data.model.SavedCompareItem
import app.meldarix.testing.Stub
import app.meldarix.testing.container
import app.meldarix.testing.launchApp
import app.meldarix.testing.signIn
import app.meldarix.testing.waitForText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The screen is configured 1000dp tall. loadGraphics runs before each test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
@OptIn(ExperimentalTestApi::class)
class CompareTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The searchId is "s-" plus the placeId. The helper takes city before country, while
     * SavedCompareItem takes country before city.
     */
    private fun hotel(placeId: String, name: String, city: String, country: String) =
        SavedCompareItem("s-$placeId", placeId, name, country, city)

    private val azulejo = hotel("lis-azulejo", "Casa do Azulejo", "Lisbon", "Portugal")
    private val tejo = hotel("lis-tejo", "Tejo Riverside Hotel", "Lisbon", "Portugal")
    private val rustaveli = hotel("tbs-rustaveli", "Rustaveli Avenue Hotel", "Tbilisi", "Georgia")

    /** Loads the native graphics on this thread before Coil decodes on another (a known Robolectric flake). */
    @Before
    fun loadGraphics() { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4)) }

    private fun tab(label: String) =
        rule.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    /**
     * The New compare action exists only while the compare list holds picks, as the clearing test
     * shows.
     */
    private fun openStartSheet() {
        tab("Compare").performClick()
        rule.onNodeWithContentDescription("New compare").performClick()
    }

    /** The user's API, as the app calls it, for setting up compares and reading what the stand-in computed. */
    private fun api(email: String, method: String, path: String, body: String? = null): JsonObject {
        // Every call logs in again with Stub.PASSWORD to get a fresh access token.
        val token = Stub.json("POST", "/api/auth/login", """{"email":"$email","password":"${Stub.PASSWORD}"}""")
            .jsonObject["accessToken"]!!.jsonPrimitive.content
        // Stub.call returns the HTTP status and the raw body text.
        val (status, text) = Stub.call(method, "/api/$path", body, token)
        // Any status of 400 or above fails with the method, path, status and body.
        check(status < 400) { "$method $path -> $status $text" }
        // Every response is parsed as a JSON object; the list endpoint wraps its items in "data".
        return Json.parseToJsonElement(text).jsonObject
    }

    /**
     * For example, (azulejo, tejo) builds "searchIds":["s-lis-azulejo", "s-lis-tejo"], with
     * criteria clean and staff. The new compare's id is returned.
     */
    private fun startCompare(email: String, vararg hotels: SavedCompareItem): String =
        api(email, "POST", "compares", """{"searchIds":[${hotels.joinToString { "\"${it.searchId}\"" }}],"criteriaIds":["clean","staff"]}""")
            .getValue("id").jsonPrimitive.content

    private fun status(email: String, id: String) = api(email, "GET", "compares/$id").getValue("status").jsonPrimitive.content

    @Test
    fun hotelsPickedInSearchAppearInTheStartSheet() {
        signIn()
        // Marking the onboarding as seen lets the search field show directly.
        container.preferences.markSearchOnboardingSeen()
        launchApp().use {
            rule.onNodeWithText("Hotel name or Google Maps link").performTextReplacement("Lisbon")
            // After the replacement, the field shows "Lisbon", so it is found again by that text
            // to send the IME action.
            rule.onNodeWithText("Lisbon").performImeAction()
            rule.waitForText("Casa do Azulejo")
            // After a hotel is added, its button no longer reads Add to compare. So the second
            // pass picks the next hotel, and the sheet lists two.
            repeat(2) { rule.onAllNodesWithContentDescription("Add to compare").onFirst().performScrollTo().performClick() }
            openStartSheet()
            rule.waitForText("Checks needed: 2")
            rule.onNodeWithText("Casa do Azulejo").assertExists()
            rule.onNodeWithText("Tejo Riverside Hotel").assertExists()
        }
    }

    @Test
    fun removingDownToOneHotelAsksForTwoAndClearingEmptiesThePicks() {
        signIn()
        // The picks are seeded directly in the app's compare list, so Search is bypassed.
        container.compareList.replace(listOf(azulejo, tejo, rustaveli))
        launchApp().use {
            openStartSheet()
            rule.waitForText("Checks needed: 3")
            // The first Remove button belongs to Casa do Azulejo, the first pick.
            rule.onAllNodesWithContentDescription("Remove from compare").onFirst().performClick()
            rule.waitForText("Checks needed: 2")
            rule.onNodeWithText("Casa do Azulejo").assertDoesNotExist()
            rule.onAllNodesWithContentDescription("Remove from compare").onFirst().performClick()
            rule.waitForText("Add at least two hotels")
            // Only Rustaveli is left in the stored list.
            assertEquals(listOf(rustaveli), container.compareList.items.value)
            rule.onNodeWithContentDescription("Clear compare list").performClick()
            rule.waitUntilDoesNotExist(hasText("Rustaveli Avenue Hotel"))
            assertEquals(emptyList<SavedCompareItem>(), container.compareList.items.value)
            // With no picks left, the New compare action is gone.
            rule.onNodeWithContentDescription("New compare").assertDoesNotExist()
        }
    }

    @Test
    fun slidingStartsACompareThatShowsProgressThenTheResultTheStandInComputed() {
        val email = signIn()
        container.compareList.replace(listOf(azulejo, tejo))
        launchApp().use {
            openStartSheet()
            rule.waitForText("Checks needed: 2")
            rule.onNodeWithContentDescription("Slide to compare").performTouchInput { swipeRight() }
            rule.waitForText("Allow")
            // The stand-in runs a compare in under a second: frames are stepped by hand to see its progress.
            rule.mainClock.autoAdvance = false
            rule.onNodeWithText("Allow").performClick() // the AI data consent, asked once
            // Each poll of waitUntil steps exactly one frame, so the progress text can be seen
            // before the compare ends.
            rule.waitUntil(20_000) {
                rule.mainClock.advanceTimeByFrame()
                rule.onAllNodes(hasText("Checking the hotels", substring = true)).fetchSemanticsNodes().isNotEmpty()
            }
            // Automatic frames are turned back on so the result screen can settle.
            rule.mainClock.autoAdvance = true
            rule.waitForText(" wins ")
            // The user is new, so single() finds the one compare just started.
            val compares = api(email, "GET", "compares").getValue("data").jsonArray
            val details = api(email, "GET", "compares/${compares.single().jsonObject.getValue("id").jsonPrimitive.content}")
            assertEquals("Done", details.getValue("status").jsonPrimitive.content)
            // The winner text from the API carries ** markers; the screen shows it with them
            // removed.
            rule.onNodeWithText(details.getValue("winner").jsonPrimitive.content.replace("**", "")).assertExists()
            rule.onNodeWithContentDescription("Winner").assertExists()
            val researches = details.getValue("researches").jsonArray.map { it.jsonObject }
            researches.forEach { r ->
                val score = formatScore(r.getValue("aiScore").jsonPrimitive.content.toDouble())
                rule.onAllNodesWithContentDescription("Score $score out of 5").onFirst().assertExists()
            }
            // The criteria section sits lower in the lazy list, so it is scrolled into composition
            // first.
            rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Criteria analysis"))
            rule.onNodeWithText("Clean and tidy rooms").assertExists()
            // Every criterion score of both hotels must appear on screen.
            researches.flatMap { it.getValue("criteriaDetailedAnalysis").jsonArray }.forEach { a ->
                val score = formatScore(a.jsonObject.getValue("criteriaScore").jsonPrimitive.content.toDouble())
                rule.onAllNodes(hasContentDescription("Score $score out of 5")).onFirst().assertExists()
            }
        }
    }

    @Test
    fun withNoBalanceLeftTheLimitCardTakesTheSlidersPlace() {
        val email = signIn()
        // A balance of 1 is below the 2 checks the two picks need.
        Stub.setBalance(email, 1)
        container.compareList.replace(listOf(azulejo, tejo))
        launchApp().use {
            openStartSheet()
            rule.waitForText("You have no checks left")
            rule.onNodeWithText("Checks needed: 2").assertExists()
            rule.onNodeWithContentDescription("Slide to compare").assertDoesNotExist()
        }
    }

    @Test
    fun compareAgainFromTheDetailsReplacesThePicksAfterAsking() {
        val email = signIn()
        val id = startCompare(email, azulejo, tejo)
        // The API is polled until the compare is Done, before the app starts.
        rule.waitUntil(20_000) { status(email, id) == "Done" }
        // Rustaveli is preset so the test can show the list being replaced by the compare's two
        // hotels.
        container.compareList.replace(listOf(rustaveli))
        launchApp().use {
            tab("Compare").performClick()
            rule.waitForText("Tejo Riverside Hotel")
            // The row's text holds more than one hotel name, hence the substring match.
            rule.onNodeWithText("Tejo Riverside Hotel", substring = true).performClick()
            rule.waitForText(" wins ")
            rule.onNodeWithContentDescription("Compare again").performClick()
            rule.onNodeWithText("Your compare list will be replaced", substring = true).assertExists()
            rule.onNodeWithText("Continue").performClick()
            rule.waitForText("Checks needed: 2")
            // toSet makes the check ignore the order of the picks.
            assertEquals(setOf(azulejo, tejo), container.compareList.items.value.toSet())
        }
    }

    @Test
    fun swipingADoneCompareRowOffersCompareAgain() {
        val email = signIn()
        val id = startCompare(email, azulejo, tejo)
        rule.waitUntil(20_000) { status(email, id) == "Done" }
        launchApp().use {
            tab("Compare").performClick()
            rule.waitForText("Tejo Riverside Hotel")
            // The substring match finds the row by Tejo's name before it is swiped.
            rule.onNodeWithText("Tejo Riverside Hotel", substring = true).performTouchInput { swipeLeft() }
            rule.onNodeWithContentDescription("Compare again").performClick()
            rule.waitForText("Checks needed: 2")
            assertEquals(setOf(azulejo, tejo), container.compareList.items.value.toSet())
        }
    }

    @Test
    fun theListSortsSearchesAndPages() {
        val email = signIn()
        // The 26 compares below pick 52 hotels in all, and a balance of 60 is above that.
        Stub.setBalance(email, 60)
        // The oldest compare is in Tbilisi, the newest in Kraków, 24 Lisbon ones between: 26, a page and one.
        startCompare(email, rustaveli, hotel("tbs-sulfur", "Sulfur Baths Boutique", "Tbilisi", "Georgia"))
        repeat(24) { startCompare(email, azulejo, tejo) }
        startCompare(email, hotel("krk-wawel", "Wawel View Residence", "Kraków", "Poland"), hotel("krk-rynek", "Rynek Grand Apartments", "Kraków", "Poland"))
        launchApp().use {
            tab("Compare").performClick()
            rule.waitForText("Wawel View Residence")
            // Rustaveli's compare is the 26th newest, so it is not on the first page.
            rule.onNodeWithText("Rustaveli Avenue Hotel", substring = true).assertDoesNotExist()
            rule.onNodeWithContentDescription("Filters").performClick()
            // Oldest first puts the Tbilisi compare on top and moves Wawel to the unloaded 26th
            // place.
            rule.onNodeWithText("Oldest first").performClick()
            rule.onNodeWithText("Apply").performClick()
            rule.waitForText("Rustaveli Avenue Hotel")
            rule.onNodeWithText("Wawel View Residence", substring = true).assertDoesNotExist()
            rule.onNodeWithText("Search by name").performTextReplacement("Wawel")
            // Searching for "Wawel" removes the Tbilisi row and leaves the Kraków one.
            rule.waitUntilDoesNotExist(hasText("Rustaveli Avenue Hotel", substring = true))
            rule.waitForText("Wawel View Residence")
            // The search field now reads "Wawel", so it is found by that text and cleared.
            rule.onNodeWithText("Wawel").performTextReplacement("")
            rule.waitForText("Rustaveli Avenue Hotel")
            // Scrolling to index 24 loads the second page, where Wawel, the newest compare, sits
            // in oldest-first order.
            rule.onNode(hasScrollToIndexAction()).performScrollToIndex(24)
            rule.waitForText("Wawel View Residence")
        }
    }
}
