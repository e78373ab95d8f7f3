/*
 * J28: the settings tab shows who is signed in, opens the web account, the legal pages and the
 * support mail outside the app, and logs out.
 */
package app.meldarix.feature.settings

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.meldarix.R
import app.meldarix.core.util.SUPPORT_EMAIL
import app.meldarix.core.util.termsUrl
import app.meldarix.testing.launchApp
import app.meldarix.testing.signIn
import app.meldarix.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /** Waits for the next activity the app starts and returns its intent. */
    private fun nextIntent(): Intent {
        val shadow = shadowOf(app)
        rule.waitUntil(10_000) { shadow.peekNextStartedActivity() != null }
        return shadow.nextStartedActivity
    }

    private fun click(res: Int) = rule.onNodeWithText(app.getString(res)).performScrollTo().performClick()

    @Test
    fun showsEmailOpensOutsidePagesAndLogsOut() {
        val email = signIn()
        launchApp().use {
            rule.waitForText(app.getString(R.string.tab_settings))
            rule.onNodeWithText(app.getString(R.string.tab_settings)).performClick()
            rule.waitForText(email)

            click(R.string.open_account_in_browser)
            nextIntent().let {
                assertEquals(Intent.ACTION_VIEW, it.action)
                assertTrue(it.dataString, it.dataString!!.contains("/web/"))
            }
            click(R.string.terms_of_use)
            assertEquals(termsUrl(), nextIntent().dataString)

            click(R.string.support)
            rule.waitForText(SUPPORT_EMAIL)
            rule.onNodeWithText(SUPPORT_EMAIL).performClick()
            nextIntent().let {
                assertEquals(Intent.ACTION_SENDTO, it.action)
                assertEquals("mailto:$SUPPORT_EMAIL", it.dataString)
            }
            rule.onNodeWithContentDescription(app.getString(R.string.close)).performClick()

            click(R.string.logout)
            val logout = app.getString(R.string.logout)
            rule.onNode(hasText(logout) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
            rule.waitForText(app.getString(R.string.login))
        }
    }
}
