/*
 * The AI chat about one research or compare report.
 */
package app.meldarix.data.repository

import app.meldarix.core.network.MeldaRixApi
import app.meldarix.core.network.apiCall
import app.meldarix.data.model.Chat
import app.meldarix.data.model.ChatKind
import app.meldarix.data.model.ChatMessage
import app.meldarix.data.model.ChatSendRequest

class ChatRepository(private val api: MeldaRixApi) {
    suspend fun chat(kind: ChatKind, entityId: String): Chat = apiCall { api.chat(kind.name, entityId) }

    /** Sends [text] and returns the assistant's reply. */
    suspend fun send(kind: ChatKind, entityId: String, text: String): ChatMessage =
        apiCall { api.sendChatMessage(kind.name, entityId, ChatSendRequest(text)) }
}
