/*
 * Builds the per-row composable for a lazy chat list, drawing each item as a MessageBubble with an
 * optional report action. It reads ChatUiState through a State holder, so each recomposition sees
 * the current sending flag and message list.
 */
package app.meldarix.feature.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import app.meldarix.data.model.AIReportEntityType
import app.meldarix.data.model.AIReportTarget
import app.meldarix.data.model.ChatMessage

internal class ChatItemContent(
    private val items: List<Any?>,
    private val entityType: AIReportEntityType,
    private val entityId: String,
    private val state: State<ChatUiState>,
    private val reportTarget: MutableState<AIReportTarget?>
) {
    /**
     * Every item must be a ChatMessage, since the cast throws otherwise.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val message = items[index] as ChatMessage
        // Non-user messages can be reported, except the last one while a send is in progress.
        val report = if (!message.isUser && !(
                state.value.isSending &&
                message == state.value.messages.last()
            )) {
            // Remembering keeps one action per message across recompositions and builds a new
            // ChatReportAction only when the entity type, id, state holder or message changes.
            remember(
                entityType.ordinal,
                entityId,
                state,
                message
            ) { ChatReportAction(message, entityType, entityId, state, reportTarget) }
        } else null
        MessageBubble(message, report)
    }
}
