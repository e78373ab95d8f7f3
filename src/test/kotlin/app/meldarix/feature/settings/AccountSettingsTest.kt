/*
 * Account settings keeps the e-mail switches on the server, changes the password only when
 * the rules hold and both entries match, and deletes the account.
 */
package app.meldarix.feature.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import app.meldarix.R
import app.meldarix.testing.Stub
import app.meldarix.testing.launchApp
import app.meldarix.testing.signIn
import app.meldarix.testing.waitForText
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each test signs in a new account through the Stub, runs the app under Robolectric and checks the
 * result both on screen and in the Stub's user record.
 */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Waiting for the reminders label means the account screen has loaded before the caller types
     * or taps.
     */
    private fun ComposeTestRule.openAccountSettings() {
        openTab(R.string.tab_settings)
        tap(text(R.string.account_settings))
        waitForText(text(R.string.reminders_toggle))
    }

    /**
     * Picks the editable field whose text holds the label's string, scrolls it into view, then
     * replaces its whole content.
     */
    private fun ComposeTestRule.type(label: Int, value: String) =
        onNode(hasSetTextAction() and hasText(text(label))).performScrollTo().performTextReplacement(value)

    /**
     * A getter, so each use runs the query against the current tree; requiring a click action
     * leaves out any plain text that reads the same.
     */
    private val changeButton get() = rule.onNode(hasText(text(R.string.change_password)) and hasClickAction())

    @Test
    fun emailSwitchesAreKeptForTheNextLaunch() {
        val email = signIn()
        launchApp().use {
            rule.openAccountSettings()
            // A new account starts with the newsletter switch off.
            rule.onNodeWithText(text(R.string.newsletter_toggle)).assertIsOff()
            rule.tap(text(R.string.newsletter_toggle))
            rule.tap(text(R.string.reminders_toggle))
            // Saving is asynchronous, so this polls the Stub for up to 10 seconds until the
            // reminders opt-out is stored.
            rule.waitUntil(10_000) {
                Stub.user(email)["notifications"]!!.jsonObject["isUnsubscribedFromReminders"]!!.jsonPrimitive.boolean
            }
            // The server keeps opt-outs, so turning the newsletter switch on is stored as
            // isUnsubscribedFromNewsletter false.
            assertEquals(false, Stub.user(email)["notifications"]!!.jsonObject["isUnsubscribedFromNewsletter"]!!.jsonPrimitive.boolean)
        }
        // A second launch must show the same states, newsletter on and reminders off, from what
        // was saved.
        launchApp().use {
            rule.openAccountSettings()
            rule.onNodeWithText(text(R.string.newsletter_toggle)).assertIsOn()
            rule.onNodeWithText(text(R.string.reminders_toggle)).assertIsOff()
        }
    }

    @Test
    fun changesThePasswordOnlyWithinTheRules() {
        val email = signIn()
        val newPassword = "Better#456"
        launchApp().use {
            rule.openAccountSettings()
            rule.type(R.string.current_password, "Wrong#000")
            // Even with both entries matching, "short1!" keeps the button disabled because it
            // breaks the password rules.
            rule.type(R.string.new_password, "short1!")
            rule.type(R.string.repeat_new_password, "short1!")
            changeButton.assertIsNotEnabled()
            rule.type(R.string.new_password, newPassword)
            // The two entries differ only in the last digit, which is enough for the mismatch
            // message.
            rule.type(R.string.repeat_new_password, "Better#457")
            rule.waitForText(text(R.string.passwords_dont_match))
            changeButton.assertIsNotEnabled()
            rule.type(R.string.repeat_new_password, newPassword)
            // The button turns on even though the current password is wrong; that check is left to
            // the server.
            changeButton.assertIsEnabled()

            // A wrong current password is refused by the server.
            changeButton.performSemanticsAction(SemanticsActions.OnClick)
            // The confirm dialog has its own Change button; matching inside a dialog keeps it
            // apart from the screen's own.
            rule.onNode(hasText(text(R.string.change)) and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
            rule.waitForText(text(R.string.error_invalid_password))

            // Stub.PASSWORD is the password signIn created the account with, so this attempt
            // should succeed.
            rule.type(R.string.current_password, Stub.PASSWORD)
            changeButton.performSemanticsAction(SemanticsActions.OnClick)
            rule.onNode(hasText(text(R.string.change)) and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
            rule.waitForText(text(R.string.password_changed))
        }
        // The %s is filled in with each password in turn; first holds the HTTP status of the call.
        val login = """{"email":"$email","password":"%s"}"""
        // After the change the old password must give 401 and the new one 200.
        assertEquals(401, Stub.call("POST", "/api/auth/login", login.format(Stub.PASSWORD)).first)
        assertEquals(200, Stub.call("POST", "/api/auth/login", login.format(newPassword)).first)
    }

    @Test
    fun deletesTheAccount() {
        val email = signIn()
        launchApp().use {
            rule.openAccountSettings()
            rule.tap(text(R.string.delete_account))
            // The confirm step is known to be open once the text about deleting researches shows.
            rule.waitForText(text(R.string.delete_researches))
            rule.onNodeWithContentDescription(text(R.string.delete_account_confirm))
                .performSemanticsAction(SemanticsActions.OnClick)
            // After deletion the app goes back to the login screen.
            rule.waitForText(text(R.string.login))
        }
        // The Stub answers 404 for the user record, so the account is gone on the server.
        assertEquals(404, Stub.call("GET", "/__stub/users/$email").first)
    }
}
