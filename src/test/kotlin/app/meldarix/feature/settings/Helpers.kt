/*
 * Small helpers for the settings, store and referral tests: taps by text or description that do
 * not depend on where the floating tab bar sits on Robolectric's small screen, and the next
 * activity the app started (browser, mail, share sheet).
 */
package app.meldarix.feature.settings

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import app.meldarix.testing.waitForText
import org.robolectric.Shadows.shadowOf

val context: Context get() = ApplicationProvider.getApplicationContext()

fun text(res: Int, vararg args: Any): String = context.getString(res, *args)

/** Taps the node showing [label], scrolled into view when it sits in a scrolling list. */
fun ComposeTestRule.tap(label: String) {
    waitForText(label)
    val node = onNodeWithText(label)
    runCatching { node.performScrollTo() }
    node.performSemanticsAction(SemanticsActions.OnClick)
}

fun ComposeTestRule.tapIcon(description: String) {
    onNodeWithContentDescription(description).performSemanticsAction(SemanticsActions.OnClick)
}

/** Opens a tab of the main screen. */
fun ComposeTestRule.openTab(res: Int) {
    waitForText(text(res))
    onNodeWithText(text(res)).performSemanticsAction(SemanticsActions.OnClick)
}

/** Waits for the next activity the app starts and returns its intent. */
fun ComposeTestRule.nextIntent(): Intent {
    val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
    waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        app.peekNextStartedActivity() != null
    }
    return app.nextStartedActivity
}
