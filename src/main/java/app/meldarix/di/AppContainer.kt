/*
 * Posts completion notifications for finished research and compare runs, and supplies Compose
 * helpers for timed polling and for building ViewModels from the app container. A notification is
 * posted through `notify` only when the matching `CompletionDestination` is not on screen
 * according to `completionRouter`. Research runs also fetch their details on the app scope and
 * check the router a second time before notifying. `PollWhileVisible` picks its interval from the
 * socket's connection state and runs only while the screen is at least STARTED.
 */
package app.meldarix.di

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.meldarix.core.network.TermsGate
import app.meldarix.core.network.apiCall
import app.meldarix.core.network.createApi
import app.meldarix.core.network.createOkHttpClient
import app.meldarix.core.notifications.CompletionDestination
import app.meldarix.core.notifications.CompletionNotifications
import app.meldarix.core.notifications.CompletionRouter
import app.meldarix.core.notifications.PushTokenManager
import app.meldarix.core.realtime.SocketMessage
import app.meldarix.core.realtime.SocketService
import app.meldarix.core.storage.AIDataConsent
import app.meldarix.core.storage.AppPreferences
import app.meldarix.core.storage.CompareListStore
import app.meldarix.core.storage.TipsStore
import app.meldarix.core.storage.TokenStore
import app.meldarix.data.model.AppVersionInfo
import app.meldarix.data.model.CompareStatus
import app.meldarix.data.model.ResearchStatus
import app.meldarix.data.repository.AIReportRepository
import app.meldarix.data.repository.AccountRepository
import app.meldarix.data.repository.ChatRepository
import app.meldarix.data.repository.CompareRepository
import app.meldarix.data.repository.DataChange
import app.meldarix.data.repository.DataChanges
import app.meldarix.data.repository.HotelRepository
import app.meldarix.data.repository.ReferralRepository
import app.meldarix.data.repository.ResearchRepository
import app.meldarix.feature.auth.AppleSignIn
import app.meldarix.ui.components.MessageChannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/** Poll interval used while the realtime socket is connected; it only backs up missed pushes. */
const val REALTIME_SAFETY_POLL_MS = 15_000L

private const val PUSH_STATUS_DONE = "Done"
private const val PUSH_STATUS_ERROR = "Error"

/**
 * Builds the app's objects once, for the whole process. Every screen reaches them through
 * [Context.appContainer].
 */
class AppContainer(context: Context) {
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val tokens = TokenStore(context)
    private val termsGate = TermsGate()
    private val api = createApi(createOkHttpClient(tokens, termsGate))
    private val notifications = CompletionNotifications(context)

    val messages = MessageChannel()
    val preferences = AppPreferences(context)
    val tips = TipsStore(context)
    val aiConsent = AIDataConsent(context)
    val changes = DataChanges()
    val completionRouter = CompletionRouter()
    val push = PushTokenManager(context, api, tokens, appScope)
    val account = AccountRepository(api, tokens, termsGate, beforeLogout = { push.unregister() })
    val research = ResearchRepository(api, changes)
    val hotels = HotelRepository(api, appScope)
    val compare = CompareRepository(api, changes)
    val compareList = CompareListStore(context)
    val aiReports = AIReportRepository(api)
    val chats = ChatRepository(api)
    val referrals = ReferralRepository(api, account, appScope, messages)
    val appleSignIn = AppleSignIn(account, referrals, appScope)
    val socket = SocketService(context, tokens, appScope, refreshSession = { account.refreshProfile() })
    val store = createPurchaseProvider(context, api, appScope, onCredited = { account.refreshProfile() })

    init {
        // Whatever ends the session (logout, a refused token refresh, a deleted account), the
        // signed-in user's data goes with it.
        tokens.isLoggedIn.onEach { signedIn ->
            if (signedIn) {
                store.sessionStarted()
                push.register()
            } else {
                socket.stop()
                store.sessionEnded()
                referrals.clear()
                hotels.clear()
                account.clearSession()
            }
        }.launchIn(appScope)

        // Realtime pushes reach every list and detail screen through DataChanges.
        socket.messages.onEach { message ->
            when (message) {
                is SocketMessage.ResearchChanged -> {
                    changes.emit(DataChange.ResearchUpdated(message.researchId, message.status, message.aiScore))
                    notifyResearchIfNeeded(message.researchId, message.status)
                }
                is SocketMessage.CompareChanged -> {
                    changes.emit(DataChange.CompareUpdated(message.compareId, message.status))
                    notifyCompareIfNeeded(message.compareId, message.status)
                }
                SocketMessage.UserChanged -> appScopeLaunch { runCatching { account.refreshProfile() } }
                SocketMessage.Resync -> changes.emit(DataChange.Resync)
            }
        }.launchIn(appScope)
    }

    /**
     * A remote message: a research's or compare's final status takes the same path as the
     * socket's; any other message with a title is shown as it came.
     */
    fun onPushMessage(data: Map<String, String>, title: String?, body: String?) {
        val status = data["status"]
        val researchId = data["researchId"]
        val compareId = data["compareId"]
        if (status == PUSH_STATUS_DONE || status == PUSH_STATUS_ERROR) {
            researchId?.let { notifyResearchIfNeeded(it, status) }
            compareId?.let { notifyCompareIfNeeded(it, status) }
            return
        }
        val destination = when {
            researchId != null -> CompletionDestination.Research(researchId)
            compareId != null -> CompletionDestination.Compare(compareId)
            else -> CompletionDestination.Billing
        }
        notifications.notifyRemote(destination, title ?: return, body)
    }

    fun appScopeLaunch(block: suspend CoroutineScope.() -> Unit) {
        appScope.launch(block = block)
    }

    fun notify(destination: CompletionDestination, isError: Boolean) {
        notifications.notifyCompletion(destination, isError)
    }

    /** The app versions the server supports and offers (AppUpdatePrompt). */
    suspend fun appVersion(): AppVersionInfo = apiCall { api.appVersion() }
}

/**
 * Post the completion notification for a finished research run, unless the user is already
 * viewing it or the research belongs to a compare.
 */
private fun AppContainer.notifyResearchIfNeeded(id: String, rawStatus: String?) {
    // A null or unrecognized status returns before anything is launched.
    val status = ResearchStatus.from(rawStatus ?: return) ?: return
    if (status.isInProgress()) return
    val destination = CompletionDestination.Research(id)
    // The showing state is read here and again after the fetch, so viewing the run at either
    // moment suppresses the notification.
    val wasShowing = completionRouter.isShowing(destination)
    appScopeLaunch {
        // If fetching details fails, no notification is posted.
        val details = runCatching { research.details(id) }.getOrNull() ?: return@appScopeLaunch
        // A null `forCompare` counts as a standalone research run.
        if (details.forCompare == true || wasShowing || completionRouter.isShowing(destination)) return@appScopeLaunch
        notify(destination, status == ResearchStatus.Error)
    }
}

/** Post the completion notification for a finished compare iff not already viewing it. */
private fun AppContainer.notifyCompareIfNeeded(id: String, rawStatus: String?) {
    val status = CompareStatus.from(rawStatus ?: return) ?: return
    val destination = CompletionDestination.Compare(id)
    // Unlike research, a compare needs no details fetch, so the check and the notification happen
    // synchronously.
    if (status.isInProgress()) return
    if (!completionRouter.isShowing(destination)) {
        notify(destination, status == CompareStatus.Error)
    }
}

/**
 * Throws ClassCastException if the application is not a `MeldaRixApplication`.
 */
val Context.appContainer: AppContainer
    get() = (applicationContext as MeldaRixApplication).container

/**
 * Calls [onPoll] repeatedly while [active] and the lifecycle is at least STARTED. Uses the
 * slower [REALTIME_SAFETY_POLL_MS] while realtime is connected, [offlineIntervalMs] otherwise.
 */
@Composable
fun PollWhileVisible(active: Boolean, offlineIntervalMs: Long, onPoll: () -> Unit) {
    val realtime = rememberRealtimeConnected()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The running loop always calls the latest `onPoll` without restarting the effect.
    val currentOnPoll by rememberUpdatedState(onPoll)
    // A change to any key cancels and restarts the loop. For example, when the socket connects,
    // the next poll comes 15000 ms later.
    LaunchedEffect(active, realtime, lifecycle) {
        if (!active) return@LaunchedEffect
        // Dropping below STARTED cancels the block. Returning relaunches it, and the first poll
        // waits a full interval.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (true) {
                delay(if (realtime) REALTIME_SAFETY_POLL_MS else offlineIntervalMs)
                currentOnPoll()
            }
        }
    }
}

/**
 * `isConnected` is collected only while the lifecycle is at least STARTED.
 */
@Composable
fun rememberRealtimeConnected(): Boolean =
    LocalContext.current.appContainer.socket.isConnected.collectAsStateWithLifecycle().value

/**
 * Creates a ViewModel scoped to the current ViewModelStoreOwner.
 * [create] receives the container as its receiver so the lambda doesn't have to capture it.
 */
@Composable
inline fun <reified VM : ViewModel> appViewModel(
    key: String? = null,
    crossinline create: AppContainer.() -> VM,
): VM {
    val container = LocalContext.current.appContainer
    // The factory runs only when the store holds no ViewModel for this key. Later calls return the
    // existing instance and ignore `create`.
    return viewModel(key = key) {
        container.create()
    }
}
