/*
 * Knows which report is on screen, so no notification is posted for it, and turns a tapped
 * completion notification into a destination that MainScreen opens.
 */
package app.meldarix.core.notifications

import android.content.Intent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** A finished report (or the billing screen) that a notification can open. */
sealed class CompletionDestination {
    abstract val id: String

    data class Research(override val id: String) : CompletionDestination()
    data class Compare(override val id: String) : CompletionDestination()
    data object Billing : CompletionDestination() {
        override val id = "billing"
    }
}

class CompletionRouter {
    @Volatile private var visible: CompletionDestination? = null

    private val _pending = MutableStateFlow<CompletionDestination?>(null)

    /** The destination a notification asked to open; MainScreen opens it and calls [consumed]. */
    val pending: StateFlow<CompletionDestination?> = _pending.asStateFlow()

    fun isShowing(destination: CompletionDestination): Boolean = visible == destination

    fun setVisible(destination: CompletionDestination?) {
        visible = destination
    }

    /** Reads the extras a completion notification carries; other intents are ignored. */
    fun handleIntent(intent: Intent?) {
        val id = intent?.getStringExtra(EXTRA_ID) ?: return
        _pending.value = when (intent.getStringExtra(EXTRA_TYPE)) {
            "Research" -> CompletionDestination.Research(id)
            "Compare" -> CompletionDestination.Compare(id)
            "Billing" -> CompletionDestination.Billing
            else -> return
        }
    }

    fun consumed() {
        _pending.value = null
    }

    companion object {
        const val EXTRA_TYPE = "completionType"
        const val EXTRA_ID = "completionId"
    }
}
