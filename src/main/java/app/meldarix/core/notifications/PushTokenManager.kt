/*
 * Registers this device's Firebase Cloud Messaging token with the server while a user is signed
 * in, and unregisters it on logout. MeldaRixMessagingService hands new tokens and incoming
 * messages to the app container. Task.await turns a Play services Task into a suspending call. The
 * exception is checked first, so a failed task throws, a cancelled task cancels the caller, and
 * only a successful task returns its result.
 */
package app.meldarix.core.notifications

import android.content.Context
import android.util.Log
import app.meldarix.core.network.MeldaRixApi
import app.meldarix.core.network.apiCall
import app.meldarix.core.storage.TokenStore
import app.meldarix.data.model.PushTokenRequest
import app.meldarix.di.appContainer
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/** Suspends until the task completes; a cancelled task cancels the coroutine. */
private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { cont ->
    addOnCompleteListener(OnCompleteListener { task ->
        val exception = task.exception
        if (exception != null) {
            cont.resumeWithException(exception)
        } else if (task.isCanceled) {
            cont.cancel()
        } else {
            cont.resume(task.result)
        }
    })
}

class PushTokenManager(
    private val context: Context,
    private val api: MeldaRixApi,
    private val tokens: TokenStore,
    private val scope: CoroutineScope,
) {
    /** The token the server has for this device, if any. */
    @Volatile private var registered: String? = null

    /** After sign-in: fetch the token and register it. Without Play services nothing happens. */
    fun register() {
        scope.launch {
            runCatching {
                FirebaseApp.initializeApp(context) ?: return@launch
                send(FirebaseMessaging.getInstance().token.await())
            }.onFailure { Log.w(TAG, "Push token unavailable", it) }
        }
    }

    /** A new token from Firebase; sent only while signed in. */
    fun onNewToken(token: String) {
        if (!tokens.isLoggedIn.value) return
        scope.launch { runCatching { send(token) }.onFailure { Log.w(TAG, "Push token not sent", it) } }
    }

    /** Before logout, while the session still counts. */
    suspend fun unregister() {
        val token = registered ?: return
        registered = null
        runCatching { apiCall { api.unregisterPushToken(PushTokenRequest(token)) } }
    }

    private suspend fun send(token: String) {
        apiCall { api.registerPushToken(PushTokenRequest(token)) }
        registered = token
    }

    private companion object {
        const val TAG = "MeldaRixPush"
    }
}

/** Receives FCM's new tokens and messages and hands them to the app container. */
class MeldaRixMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        appContainer.push.onNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        appContainer.onPushMessage(
            message.data,
            message.notification?.title ?: message.data["title"],
            message.notification?.body ?: message.data["body"],
        )
    }
}
