/*
 * The main screen as a signed-in user meets it: the tab bar and its tabs, a tab tapped again, the
 * list and detail side by side on a wide window, and a completion notification's intent.
 */
package app.meldarix

import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.meldarix.core.notifications.CompletionRouter
import app.meldarix.testing.container
import app.meldarix.testing.launchApp
import app.meldarix.testing.signIn
import app.meldarix.testing.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics mode makes Robolectric draw with real graphics rather than no-op shadows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {
    /**
     * An empty rule starts no activity itself. Each test opens MainActivity through launchApp or
     * ActivityScenario, and the rule works on whatever Compose hierarchy is then on screen.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Requiring the Tab role as well as the text keeps a tab label from matching another node with
     * the same words, such as a section title.
     */
    private fun tab(label: String) =
        rule.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    @Test
    fun tabBarShowsFourTabsWithSearchFirst() {
        // signIn runs before launchApp, so the app starts with a session and opens on the main
        // screen instead of onboarding.
        signIn()
        launchApp()
        listOf("Search", "Checks", "Compare", "Settings").forEach { tab(it).assertIsDisplayed() }
        // Search is the starting tab, so it is selected without a click. Its field hint shows that
        // its root screen is the one displayed.
        tab("Search").assertIsSelected()
        rule.onNodeWithText("Hotel name or Google Maps link").assertIsDisplayed()
    }

    @Test
    fun eachTabOpensItsRootAndBackReturnsToSearch() {
        signIn()
        val app = launchApp()
        tab("Checks").performClick()
        // Each tab root is recognised by its own empty-state or header text. Waiting for that text
        // lets the content settle before the next check.
        rule.waitForText("No checks yet")
        tab("Checks").assertIsSelected()
        tab("Compare").performClick()
        rule.waitForText("No compares yet")
        tab("Settings").performClick()
        rule.waitForText("Signed in as")
        tab("Search").performClick()
        rule.onNodeWithText("Hotel name or Google Maps link").assertIsDisplayed()
        // From another tab's root, Back returns to Search instead of leaving the app.
        tab("Settings").performClick()
        rule.waitForText("Signed in as")
        // Back goes through the activity's OnBackPressedDispatcher, which is the path a system
        // back takes. waitForIdle lets the tab switch recompose before the selection is checked.
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        tab("Search").assertIsSelected()
    }

    @Test
    fun aTabKeepsItsOpenedSectionWhileAnotherTabShows() {
        signIn()
        launchApp()
        tab("Settings").performClick()
        rule.waitForText("Signed in as")
        // Fires the node's OnClick semantics action directly instead of simulating a touch.
        rule.onNodeWithText("Account settings").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForText("News and offers")
        tab("Search").performClick()
        rule.waitForText("Hotel name or Google Maps link")
        tab("Settings").performClick()
        rule.waitForIdle()
        // After a round trip through Search, the Settings tab still shows the section opened
        // inside it rather than its list root.
        rule.onNodeWithText("News and offers").assertIsDisplayed()
    }

    @Test
    fun tappingTheShownTabAgainScrollsItToTheTop() {
        signIn()
        launchApp()
        tab("Settings").performClick()
        rule.waitForText("Signed in as")
        // Scrolling to the bottom pushes the header off screen. The next assertion proves the
        // scroll really moved before the tab is tapped again.
        rule.onNodeWithText("Log out").performScrollTo()
        rule.onNodeWithText("Signed in as").assertIsNotDisplayed()
        // Tapping the tab that is already selected must bring its content back to the top, so the
        // header shows again.
        tab("Settings").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Signed in as").assertIsDisplayed()
    }

    /**
     * At 800 by 900 dp, Settings shows the list and the detail panes together.
     */
    @Test
    @Config(qualifiers = "w800dp-h900dp")
    fun wideWindowShowsListAndDetailSideBySide() {
        signIn()
        launchApp()
        tab("Settings").performClick()
        // On a wide window, the detail pane shows a placeholder until a section is picked.
        rule.waitForText("Pick a settings section")
        rule.onNodeWithText("Signed in as").assertIsDisplayed()
        rule.onNodeWithText("Account settings").performClick()
        rule.waitForText("News and offers")
        // The list stays beside the opened section, and the detail needs no back button.
        rule.onNodeWithText("Signed in as").assertIsDisplayed()
        // assertDoesNotExist is stronger than a hidden check: no node with the Back description is
        // composed at all.
        rule.onNodeWithContentDescription("Back").assertDoesNotExist()
    }

    @Test
    fun completionNotificationIntentOpensThatReport() {
        signIn()
        // Starts a research straight through the container. The returned id is what the
        // notification intent carries.
        val id = runBlocking { container.research.start("s-lis-azulejo", listOf("clean")) }
        // What a tapped completion notification hands MainActivity.
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra(CompletionRouter.EXTRA_TYPE, "Research")
            .putExtra(CompletionRouter.EXTRA_ID, id)
        // Launched with this intent instead of launchApp, so MainActivity receives the extras at
        // start.
        ActivityScenario.launch<MainActivity>(intent)
        rule.waitForText("Casa do Azulejo")
        // The report opens inside the Checks tab, on top of its root, so a Back button is shown.
        tab("Checks").assertIsSelected()
        rule.onNodeWithContentDescription("Back").assertIsDisplayed()
    }

    @Test
    fun notificationsAreAskedForOnceWithTheReason() {
        signIn()
        // allowNotifications = false leaves the permission ungranted, so the prompt with its
        // reason appears.
        launchApp(allowNotifications = false)
        rule.waitForText("Allow notifications to know when a check or a compare is ready.")
        rule.onNodeWithText("Later").performClick()
        // After Later, the prompt's Get notified button is gone, and the preference recording that
        // the user was asked is set.
        rule.onNodeWithText("Get notified").assertDoesNotExist()
        assertTrue(container.preferences.hasAskedNotifications)
    }
}
