/*
 * The settings tab shows who is signed in, opens the web account, the legal pages and the
 * support mail outside the app, and logs out.
 */
package app.meldarix.feature.settings

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import app.meldarix.R
import app.meldarix.core.util.SUPPORT_EMAIL
import app.meldarix.core.util.privacyUrl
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

/**
 * One test goes through the settings tab in a single launch, checking each outside intent in
 * order.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun showsEmailOpensOutsidePagesAndLogsOut() {
        val email = signIn()
        launchApp().use {
            rule.openTab(R.string.tab_settings)
            // The signed-in e-mail shown on the tab proves the right account is loaded.
            rule.waitForText(email)

            rule.tap(text(R.string.open_account_in_browser))
            // nextIntent idles the main looper until an activity starts; the web account opens in
            // a browser under a /web/ path.
            rule.nextIntent().let {
                assertEquals(Intent.ACTION_VIEW, it.action)
                assertTrue(it.dataString, it.dataString!!.contains("/web/"))
            }
            rule.tap(text(R.string.terms_of_use))
            // The legal pages must open at exactly the URLs the app builds.
            assertEquals(termsUrl(), rule.nextIntent().dataString)
            rule.tap(text(R.string.privacy_policy))
            assertEquals(privacyUrl(), rule.nextIntent().dataString)

            rule.tap(text(R.string.support))
            // Support shows the address as a tappable entry, which sends a mailto intent.
            rule.tap(SUPPORT_EMAIL)
            rule.nextIntent().let {
                assertEquals(Intent.ACTION_SENDTO, it.action)
                assertEquals("mailto:$SUPPORT_EMAIL", it.dataString)
            }
            // Closes the support view so the logout row can be reached.
            rule.tapIcon(text(R.string.close))

            rule.tap(text(R.string.logout))
            // The confirm dialog repeats the logout label; matching inside a dialog picks its
            // button.
            rule.onNode(hasText(text(R.string.logout)) and hasClickAction() and hasAnyAncestor(isDialog()))
                .performSemanticsAction(SemanticsActions.OnClick)
            rule.waitForText(text(R.string.login))
        }
    }
}
