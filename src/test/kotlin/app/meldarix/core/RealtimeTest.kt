/*
 * Covers realtime behaviour for a signed-in user. The socket's connection state is read from the
 * Stub's user record, completion notifications are checked to appear only for researches not
 * marked visible, and push tokens and messages go through MeldaRixMessagingService. The app's
 * coroutines run on the main looper, so every wait goes through awaitMain, which idles that looper
 * between checks.
 */
package app.meldarix.core

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import app.meldarix.core.notifications.CompletionDestination
import app.meldarix.core.notifications.MeldaRixMessagingService
import app.meldarix.data.repository.DataChange
import app.meldarix.testing.Stub
import app.meldarix.testing.container
import app.meldarix.testing.launchApp
import app.meldarix.testing.signIn
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The socket, completion notifications and push, as a signed-in user gets them. */
@RunWith(RobolectricTestRunner::class)
class RealtimeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each access shadows the current NotificationManager and sees every notification
     * posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun allowNotifications() {
        // POST_NOTIFICATIONS is granted before each test, so the runtime permission does not block
        // posting.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun theSocketConnectsWithTheTokenAndClosesOnLogout() {
        val email = signIn()
        launchApp()
        // Launching the app with a session must open the socket, and logout must close it, as the
        // Stub's socketConnected flag shows.
        awaitMain { Stub.user(email)["socketConnected"]!!.jsonPrimitive.boolean }
        runBlocking { container.account.logout() }
        awaitMain { !Stub.user(email)["socketConnected"]!!.jsonPrimitive.boolean }
    }

    @Test
    fun aFinishedResearchNotifiesOnlyWhenItIsNotOnScreen() {
        signIn()
        val changes = mutableListOf<DataChange>()
        // Every DataChange is collected on MainScope, which runs on the main looper that awaitMain
        // idles.
        container.changes.events.onEach { changes += it }.launchIn(kotlinx.coroutines.MainScope())
        // No activity is launched in this test, so the socket is started directly.
        container.socket.start()
        val criteria = listOf("clean", "staff")

        val shown = runBlocking { container.research.start("s-lis-tejo", criteria) }
        // The research is marked as on screen before it finishes, so its completion must only emit
        // a DataChange and post no notification.
        container.completionRouter.setVisible(CompletionDestination.Research(shown))
        awaitMain { changes.any { it is DataChange.ResearchUpdated && it.researchId == shown && it.rawStatus == "Done" } }
        // Cleared so that the next research counts as not shown.
        container.completionRouter.setVisible(null)

        val away = runBlocking { container.research.start("s-lis-alfama", criteria) }
        // Notifications are posted with the tag research-<id> and id 0.
        awaitMain { notifications.getNotification("research-$away", 0) != null }
        // savedIntent is the Intent wrapped in the PendingIntent. Its completionType and
        // completionId extras are what MainActivity routes by.
        val tap = shadowOf(notifications.getNotification("research-$away", 0).contentIntent).savedIntent
        assertEquals("Research", tap.getStringExtra("completionType"))
        assertEquals(away, tap.getStringExtra("completionId"))
        // The research that was visible got no notification.
        assertNull(notifications.getNotification("research-$shown", 0))
    }

    @Test
    fun pushTokensReachTheServerAndRemoteMessagesShow() {
        val email = signIn()
        val service = Robolectric.setupService(MeldaRixMessagingService::class.java)
        // The new token must reach the server and appear in the pushTokens list of the Stub's user
        // record.
        service.onNewToken("device-token-1")
        awaitMain { Stub.user(email)["pushTokens"]!!.jsonArray.any { it.jsonPrimitive.content == "device-token-1" } }

        service.onMessageReceived(RemoteMessage.Builder("app").addData("title", "Plan renewed").addData("body", "Enjoy").build())
        // single() also requires that exactly one notification was posted.
        val shown = notifications.allNotifications.single()
        assertEquals("Plan renewed", shown.extras.getString("android.title"))
    }

    /** Runs the main looper until [condition] holds, as the app's coroutines run there. */
    private fun awaitMain(condition: () -> Boolean) {
        // Uses a 20 s wall-clock deadline. Once it passes, check throws with the message "timed
        // out".
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // idle() runs the tasks that are due on the main looper, and the short sleep lets
            // background threads post more work.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
