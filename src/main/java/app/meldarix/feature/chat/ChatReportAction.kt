/*
 * Captures one chat message and its report context so that a report tap can run as a plain
 * function.
 */
package app.meldarix.feature.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import app.meldarix.data.model.AIReportEntityType
import app.meldarix.data.model.AIReportTarget
import app.meldarix.data.model.ChatMessage

internal class ChatReportAction(
    private val message: ChatMessage,
    private val entityType: AIReportEntityType,
    private val entityId: String,
    private val state: State<ChatUiState>,
    private val reportTarget: MutableState<AIReportTarget?>
) : () -> Unit {
    /**
     * The arguments follow reportChatMessage's order, with the message last rather than first as
     * in the constructor.
     */
    override fun invoke() {
        reportChatMessage(
            entityType,
            entityId,
            state,
            reportTarget,
            message
        )
    }
}
