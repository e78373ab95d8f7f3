/*
 * Turns errors and UI messages into localized snackbar text. The composition local supplies the
 * host that both the screen and CollectMessages must use. Throwable.toUiMessage maps any exception
 * through ApiError to a string resource. CollectMessages collects the flow inside an effect,
 * resolves each message with the current Context and shows it in that host.
 */
package app.meldarix.ui.components

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import app.meldarix.core.network.ApiError
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.receiveAsFlow

/** Snackbar-Host-State, in dem [UiMessage]s lokalisiert angezeigt werden. */
val LocalSnackbarHostState = compositionLocalOf { SnackbarHostState() }

/** Wandelt ein [Throwable] in eine [UiMessage]. */
fun Throwable.toUiMessage(): UiMessage = UiMessage(ApiError.from(this).messageRes)

/**
 * Sammelt [messages] und zeigt sie lokalisiert im [LocalSnackbarHostState].
 *
 * **Single-Flight:** Aufeinanderfolgende Meldungen werden *nicht* eingereiht — eine neue
 * dismisst die laufende sofort, sodass nur die jeweils aktuellste Meldung gezeigt wird.
 */
@Composable
fun CollectMessages(messages: Flow<UiMessage>) {
    val host = LocalSnackbarHostState.current
    val context = LocalContext.current
    // Keyed on the flow instance: a new Flow object restarts collection, while recompositions with
    // the same instance keep the running collector.
    LaunchedEffect(messages) {
        // collectLatest cancels the previous block, which is still suspended in showSnackbar,
        // before handling the next message.
        messages.collectLatest { msg ->
            // Laufende Meldung sofort verwerfen → nur die neueste wird angezeigt (kein Einreihen).
            host.currentSnackbarData?.dismiss()
            // Converted to an array so it can be spread as vararg format arguments.
            val args = msg.args.toTypedArray()
            val count = msg.quantity
            val text = if (count != null) {
                // The quantity only picks the plural form; it appears in the text only if args
                // contain it, e.g. quantity 3 with args [3] gives the "other" form filled with 3.
                context.resources.getQuantityString(msg.res, count, *args)
                    ?: context.getString(msg.res, *args) // Fallback ohne Plural-Text
            } else {
                context.getString(msg.res, *args)
            }
            host.showSnackbar(text)
        }
    }
}

/** A snackbar text: a string or plural resource with its format arguments. */
data class UiMessage(
    val res: Int,
    val args: List<Any> = emptyList(),
    /** Set for a plural resource: picks its form. */
    val quantity: Int? = null,
)

/** One-shot messages from a view model or repository to the screen that shows them. */
class MessageChannel {
    private val channel = Channel<UiMessage>(Channel.BUFFERED)
    val flow: Flow<UiMessage> = channel.receiveAsFlow()

    fun send(message: UiMessage) {
        channel.trySend(message)
    }

    fun send(error: Throwable) = send(error.toUiMessage())
}
