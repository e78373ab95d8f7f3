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

import app.meldarix.core.notifications.CompletionDestination
import app.meldarix.data.model.CompareStatus
import app.meldarix.data.model.ResearchStatus

import kotlinx.coroutines.delay

/** Poll interval used while the realtime socket is connected; it only backs up missed pushes. */
const val REALTIME_SAFETY_POLL_MS = 15_000L

private const val PUSH_STATUS_DONE = "Done"
private const val PUSH_STATUS_ERROR = "Error"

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
