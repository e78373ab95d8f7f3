/*
 * The checks list pages, searches, shows only favourites or what the filter sheet asks
 * for, turns a running row into its result when the check ends, and its swipe actions change the
 * favourite and compare state and start a check again.
 */
package app.meldarix.feature.checks

import android.provider.Settings
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import app.meldarix.testing.Stub
import app.meldarix.testing.container
import app.meldarix.testing.launchApp
import app.meldarix.testing.signIn
import app.meldarix.testing.waitForText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Starts checks (criterion "clean") of the hotels with [placeIds], oldest first, with the app's repository. */
fun startChecks(vararg placeIds: String): List<String> =
    runBlocking { placeIds.map { container.research.start("s-$it", listOf("clean")) } }

/** Waits until none of the user's checks is running any more. */
fun awaitChecksFinished(email: String) {
    // There are at most 200 polls, 100 ms apart, so about 20 s. Unlike the loop in openChat, Error
    // counts as finished here, which the failed-check test needs.
    repeat(200) {
        val statuses = Stub.user(email)["researches"]!!.jsonArray.map { it.jsonObject["status"]!!.jsonPrimitive.content }
        // all is true on an empty list, so a user with no checks returns at once.
        if (statuses.all { it == "Done" || it == "Error" }) return
        Thread.sleep(100)
    }
    // error throws IllegalStateException, which fails the calling test.
    error("checks still running")
}

/**
 * This tells the stub server to keep the user's checks running (true) or to let them finish
 * (false). Held checks stay in the running state until they are released.
 */
fun holdChecks(email: String, hold: Boolean) {
    Stub.json("POST", "/__stub/users/$email/hold", """{"hold":$hold}""")
}

/**
 * This is an extension on ComposeTestRule so other test classes in this package can reuse it.
 * Matching the Tab role keeps it from clicking other "Checks" text.
 */
fun ComposeTestRule.openChecksTab() {
    onNode(hasText("Checks") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
}

/**
 * Graphics run in NATIVE mode, and animations are turned off before each test by animationsOff.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChecksTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /** Rows of the checks list, 0 while it shows no list. */
    private fun rows(): Int = runCatching {
        // The count comes from the list's CollectionInfo. In the paging test it reads 25 for one
        // page and 26 once the second page has loaded. When no scrollable list exists, fetching
        // the node throws and runCatching turns that into 0.
        rule.onNode(hasScrollToIndexAction()).fetchSemanticsNode().config[SemanticsProperties.CollectionInfo].rowCount
    }.getOrDefault(0)

    /** The progress decor animates for ever; with animations off, as a device can be set, Compose gets idle. */
    @Before
    fun animationsOff() {
        // The animator scale is set to 0 in system settings before every test, ahead of any
        // launchApp call.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }

    @Test
    fun listPagesSearchesAndFiltersByFavouritesAndTheSheet() {
        val email = signIn()
        // This sets the balance above the 26 checks started below.
        Stub.setBalance(email, 30)
        // The oldest check is alone on the second page (25 a page, newest first).
        val oldest = startChecks("tbs-narikala").single()
        val others = listOf("lis-azulejo", "lis-tejo", "krk-wawel", "krk-kazimierz", "tbs-rustaveli")
        // Array(25) cycles the five hotels: index i picks others[i % 5], so each hotel appears 5
        // times. For example, Wawel sits at indexes 2, 7, 12, 17 and 22, and the search for
        // "Wawel" later expects those 5 rows.
        startChecks(*Array(25) { others[it % others.size] })
        runBlocking { container.research.setFavorite(oldest, true) }
        awaitChecksFinished(email)
        launchApp().use {
            rule.openChecksTab()
            // The newest check is index 24, and 24 % 5 = 4 is tbs-rustaveli, so Rustaveli heads
            // the first page.
            rule.waitForText("Rustaveli Avenue Hotel")
            rule.onNodeWithText("Narikala Hillside Lodge").assertDoesNotExist()
            // Scrolling to index 24, the last row of the first page, makes the list load the
            // second page, which holds Narikala.
            rule.onNode(hasScrollToIndexAction()).performScrollToIndex(24)
            rule.waitForText("Narikala Hillside Lodge")
            assertEquals(26, rows())

            rule.onNodeWithContentDescription("Only favorites").performClick()
            // Only the oldest check was marked favourite, so the favourites filter leaves 1 row.
            rule.waitUntil(10_000) { rows() == 1 }
            rule.onNodeWithText("Narikala Hillside Lodge").assertExists()
            // Narikala scored 3.9 on cleanliness, under the top-rated mark.
            rule.onNodeWithContentDescription("Filters").performClick()
            rule.onNodeWithText("Only top rated").performClick()
            rule.onNodeWithText("Apply").performClick()
            rule.waitForText("No checks match these filters")
            rule.onNodeWithText("Reset filters").performClick()
            // After the reset, the list shows only the first page again, so 25 rows rather than
            // 26.
            rule.waitUntil(10_000) { rows() == 25 }

            rule.onNode(hasSetTextAction()).performTextReplacement("Wawel")
            rule.waitUntil(10_000) { rows() == 5 }
        }
    }

    @Test
    fun runningRowShowsItsScoreWhenTheCheckEnds() {
        val email = signIn()
        // The hold is set before the check starts, so the row is still running when the list first
        // shows it.
        holdChecks(email, true)
        startChecks("lis-tejo")
        launchApp().use {
            rule.openChecksTab()
            rule.waitForText("Tejo Riverside Hotel")
            // A running row carries no "out of 5" score description.
            rule.onNode(hasContentDescription("out of 5", substring = true)).assertDoesNotExist()
            holdChecks(email, false)
            // Once the hold is released, the same row gains its score without the test reopening
            // the list.
            rule.waitUntilAtLeastOneExists(hasContentDescription("out of 5", substring = true), 20_000)
        }
    }

    @Test
    fun swipeActionsChangeFavouriteAndCompareAndCheckAgain() {
        val email = signIn()
        val id = startChecks("krk-wawel").single()
        awaitChecksFinished(email)
        launchApp().use {
            rule.openChecksTab()
            rule.waitForText("Wawel View Residence")
            // The node is matched again each time it is used, so row keeps working after
            // recompositions.
            val row = rule.onNodeWithText("Wawel View Residence")

            // Each action below gets its own swipe, because the test expects the row to close
            // after an action is used.
            row.performTouchInput { swipeLeft() }
            rule.onNodeWithContentDescription("Add to favorites").performClick()
            rule.waitUntilAtLeastOneExists(hasContentDescription("In favorites"), 10_000)
            // The test also checks the repository, not only the icon.
            assertTrue(runBlocking { container.research.details(id) }.isFavorite)

            row.performTouchInput { swipeLeft() }
            rule.onNodeWithContentDescription("Add to compare").performClick()
            rule.waitForText("Added to compare")
            assertTrue(container.compareList.items.value.any { it.placeId == "krk-wawel" })

            row.performTouchInput { swipeLeft() }
            // Once the hotel has been added, the swipe menu offers Remove from compare in place of
            // Add.
            rule.onNodeWithContentDescription("Remove from compare").assertExists()
            rule.onNodeWithContentDescription("Check again").performClick()
            rule.waitForText("Check again with other criteria")
            // The slider is waited for until it is clickable, not just present, before it is
            // swiped.
            rule.waitUntilAtLeastOneExists(hasContentDescription("Slide to check") and hasClickAction(), 20_000)
            rule.onNodeWithContentDescription("Slide to check").performTouchInput { swipeRight() }
            rule.waitForText("Allow")
            rule.onNodeWithText("Allow").performClick()
            // The new check's report opens.
            rule.waitUntilAtLeastOneExists(hasContentDescription("Back"), 20_000)
            // The original check plus the new one makes 2 researches on the server.
            rule.waitUntil(10_000) { Stub.user(email)["researches"]!!.jsonArray.size == 2 }
        }
    }
}
