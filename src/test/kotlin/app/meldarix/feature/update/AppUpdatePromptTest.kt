/*
 * A server whose minimum version is above this build's asks for the update with a
 * dialog that has no way to dismiss it; its button opens the server's download page.
 */
package app.meldarix.feature.update

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import app.meldarix.BuildConfig
import app.meldarix.testing.Stub
import app.meldarix.testing.launchApp
import app.meldarix.testing.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The stub server is told this build is below its minimum version, so the app must show an "Update
 * required" dialog with no "Later" option that survives a back press, and "Update" must open the
 * server's download page.
 */
@RunWith(RobolectricTestRunner::class)
class AppUpdatePromptTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun noPrompt() {
        // Runs after every test and resets both version codes to 0, so apps launched by later
        // tests against the same server see no prompt.
        Stub.json("POST", "/__stub/app-version", """{"minVersionCode":0,"latestVersionCode":0}""")
    }

    @Test
    fun requiredUpdateCannotBeDismissed() {
        // One above this build's own code makes the build too old whatever its version code is.
        val next = BuildConfig.VERSION_CODE + 1
        Stub.json("POST", "/__stub/app-version", """{"minVersionCode":$next,"latestVersionCode":$next}""")
        launchApp().use {
            rule.waitForText("Update required")
            rule.onNodeWithText("Later").assertDoesNotExist()
            // Unconditional, so the test does not fail if back would close the app; the dialog
            // must still be there afterwards.
            Espresso.pressBackUnconditionally()
            rule.onNodeWithText("Update required").assertExists()
            rule.onNodeWithText("Update").performClick()
            // Robolectric records started activities on the application's shadow, so this is the
            // intent the button sent.
            val opened = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("${Stub.origin}/download", opened.dataString)
        }
    }
}
