package app.meldarix.feature.chat

import androidx.annotation.StringRes
import app.meldarix.data.model.ChatMessage

/**
 * UI state of one chat.
 *
 * @property chatId Id of the chat, or null while there is none yet.
 * @property messages Messages of the chat.
 * @property isLoading True while the chat is loading.
 * @property isSending True while a message is being sent and answered.
 * @property hasStartedStreaming True once the reply has begun to stream in.
 * @property accessDenied True when the chat cannot be accessed.
 */
data class ChatUiState(
    val chatId: String? = null,
    val messages: List<ChatMessage> = emptyList(),
    val isLoading: Boolean = true,
    val isSending: Boolean = false,
    val hasStartedStreaming: Boolean = false,
    val accessDenied: Boolean = false,
    @StringRes val loadError: Int? = null,
    @StringRes val sendError: Int? = null,
) {
    /** Between send and the first streamed part of the reply. */
    val isThinking: Boolean get() = isSending && !hasStartedStreaming
}
