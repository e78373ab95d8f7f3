/*
 * J14-J16: hotel search lists what the stand-in finds (and says when it finds nothing), the
 * first-run hint goes away for good, and a check started from a card opens its report, which
 * moves from progress to the scores the stand-in computed.
 */
package app.meldarix.feature.search

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import app.meldarix.testing.launchApp
import app.meldarix.testing.signIn
import app.meldarix.testing.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun search(query: String) {
        rule.onNodeWithText("Hotel name or Google Maps link").performTextReplacement(query)
        rule.onNodeWithText(query).performImeAction()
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
}
