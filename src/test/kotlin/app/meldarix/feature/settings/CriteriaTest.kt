/*
 * Criteria settings switch a criterion on, delete a default one, refuse a too short new one, add one,
 * and a check started afterwards is scored on the criteria switched on.
 */
package app.meldarix.feature.settings

import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import app.meldarix.R
import app.meldarix.testing.Stub
import app.meldarix.testing.container
import app.meldarix.testing.launchApp
import app.meldarix.testing.signIn
import app.meldarix.testing.waitForText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The opt-in covers the waitUntil* finders; native graphics mode lets Robolectric draw the screens
 * during the test.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CriteriaTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /** The report's progress decor animates for ever; with animations off Compose gets idle. */
    @Before
    fun noAnimations() {
        // The scale lives in the global settings table, so it holds for the whole app for this
        // test.
        Settings.Global.putFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }

    /** The user's criteria on the server: id to switched on. */
    private fun criteria(email: String): Map<String, Boolean> = Stub.user(email)["criteria"]!!.jsonArray.associate {
        // associate lets a later duplicate id overwrite an earlier one; looking up an id that is
        // not in the list gives null.
        it.jsonObject["id"]!!.jsonPrimitive.content to it.jsonObject["state"]!!.jsonPrimitive.boolean
    }

    @Test
    fun editedCriteriaAreTheOnesANewCheckUses() {
        val email = signIn()
        val beds = text(R.string.criterion_comfortable_beds)
        val custom = "Sea view"
        launchApp().use {
            rule.openTab(R.string.tab_settings)
            rule.tap(text(R.string.criteria_title))
            rule.waitForText(beds)
            // The rows follow the profile's order: clean, beds, staff, quiet...
            rule.onAllNodes(isToggleable())[3].performSemanticsAction(SemanticsActions.OnClick)
            // Row 3 is quiet, which starts off; the test waits up to 10 seconds for the server to
            // store it as on.
            rule.waitUntil(10_000) { criteria(email)["quiet"] == true }

            // A default criterion can be deleted like any other.
            rule.onAllNodes(hasContentDescription(text(R.string.criteria_delete_button)))[1]
                .performSemanticsAction(SemanticsActions.OnClick)
            // The confirm dialog repeats the delete label; matching a clickable node inside a
            // dialog picks its button.
            rule.onNode(hasText(text(R.string.criteria_delete_button)) and hasClickAction() and hasAnyAncestor(isDialog()))
                .performSemanticsAction(SemanticsActions.OnClick)
            rule.waitUntilDoesNotExist(hasText(beds), 10_000)
            // null, not false: the criterion is removed from the server list, not just switched
            // off.
            assertEquals(null, criteria(email)["beds"])

            // The add field sits at the end of the list, so the list is scrolled to it first.
            val list = rule.onNode(hasScrollToNodeAction())
            list.performScrollToNode(hasSetTextAction())
            val field = rule.onNode(hasSetTextAction())
            val add = rule.onNodeWithContentDescription(text(R.string.criteria_add_action))
            // Padded with spaces, " ab " is still refused as too short, and Add stays disabled.
            field.performTextReplacement(" ab ")
            rule.waitForText(text(R.string.criteria_add_too_short))
            add.assertIsNotEnabled()
            field.performTextReplacement(custom)
            add.assertIsEnabled().performSemanticsAction(SemanticsActions.OnClick)
            // Adding the custom one brings the server list to 11 criteria.
            rule.waitUntil(10_000) { criteria(email).size == 11 }
            rule.waitForText(custom)

            // The start sheet of a check takes the switched-on criteria.
            rule.openTab(R.string.tab_search)
            rule.onNode(hasSetTextAction()).performTextReplacement("Azulejo")
            rule.onNode(hasSetTextAction()).performImeAction()
            rule.waitForText("Casa do Azulejo")
            rule.onNodeWithContentDescription("Check hotel").performSemanticsAction(SemanticsActions.OnClick)
            // The sheet counts 6 of 11 switched on: clean, staff, quiet, location, price and the
            // custom one.
            rule.waitForText(text(R.string.research_criteria_summary, 6, 11))
            rule.waitUntilAtLeastOneExists(hasContentDescription("Slide to check") and hasClickAction(), 20_000)
            // A plain click is enough to start the check; no swipe is needed.
            rule.onNodeWithContentDescription("Slide to check").performSemanticsAction(SemanticsActions.OnClick)
            // Confirms the AI data consent that the first check asks for.
            rule.tap("Allow")
            // Polls until the server has a research record, so the check has really started.
            rule.waitUntil(20_000) { Stub.user(email)["researches"]!!.jsonArray.isNotEmpty() }
        }
        val id = Stub.user(email)["researches"]!!.jsonArray[0].jsonObject["id"]!!.jsonPrimitive.content
        // runBlocking waits for the suspending details call; labels go into a set, so order and
        // repeats don't matter.
        val used = runBlocking { container.research.details(id) }.criteria.map { it.label }.toSet()
        // The deleted beds criterion is absent and the switched-on quiet one is present, next to
        // the custom label.
        val expected = listOf(R.string.criterion_clean_rooms, R.string.criterion_friendly_staff, R.string.criterion_quiet,
            R.string.criterion_location, R.string.criterion_price).map { text(it) } + custom
        assertEquals(expected.toSet(), used)
    }
}
