/*
 * Starting the app in a test as a user finds it: the app's own container, signed in through the
 * app's own AccountRepository, then MainActivity launched as the launcher would.
 */
package app.meldarix.testing

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.meldarix.MainActivity
import app.meldarix.di.AppContainer
import app.meldarix.di.appContainer
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

val container: AppContainer
    get() = ApplicationProvider.getApplicationContext<Context>().appContainer

/** A confirmed user who has seen onboarding and is signed in, with the app's own login call. */
fun signIn(email: String = Stub.newUser()): String {
    container.preferences.markOnboardingSeen()
    runBlocking { container.account.login(email, Stub.PASSWORD) }
    return email
}

/** Starts MainActivity; notifications count as allowed unless [allowNotifications] is false. */
fun launchApp(allowNotifications: Boolean = true): ActivityScenario<MainActivity> {
    if (allowNotifications) {
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }
    return ActivityScenario.launch(MainActivity::class.java)
}

/** Waits until a node shows [text] (a substring), as the backend answers asynchronously. */
@OptIn(ExperimentalTestApi::class)
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 20_000) {
    waitUntilAtLeastOneExists(hasText(text, substring = true), timeoutMillis)
}
