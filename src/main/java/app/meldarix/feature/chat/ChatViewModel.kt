/*
 * Holds one chat (a research's or a compare's) in a single StateFlow. load fetches the chat and
 * tells a plan without chats (ApiError.isChatAccessDenied) from other failures; send appends the
 * user's message, waits for the assistant's reply and appends it. A message that could not be
 * sent stays in the list under an UNDELIVERED_ID_PREFIX id. While the chat is locked, a change of
 * the profile (a plan bought on the web arrives with the next refresh) checks access again.
 */
package app.meldarix.feature.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.R
import app.meldarix.core.network.ApiError
import app.meldarix.data.model.ChatKind
import app.meldarix.data.model.ChatMessage
import app.meldarix.data.repository.AccountRepository
import app.meldarix.data.repository.ChatRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Id prefix of a user message kept in the list after sending it failed. */
const val UNDELIVERED_ID_PREFIX = "undelivered-"

class ChatViewModel(
    private val kind: ChatKind,
    private val entityId: String,
    private val chats: ChatRepository,
    account: AccountRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    private var loadJob: Job? = null

    /** Numbers the user's messages of this session, for their local ids. */
    private var sentCount = 0

    init {
        load()
        account.profile.drop(1).onEach { if (_state.value.accessDenied) load() }.launchIn(viewModelScope)
    }

    /** Fetches the chat; a plan without chats sets [ChatUiState.accessDenied]. */
    fun load() {
        loadJob?.cancel()
        _state.update { it.copy(isLoading = true, accessDenied = false, loadError = null) }
        loadJob = viewModelScope.launch {
            try {
                val chat = chats.chat(kind, entityId)
                _state.update { it.copy(isLoading = false, chatId = chat.chatId, messages = chat.messages) }
            } catch (e: ApiError) {
                _state.update {
                    it.copy(
                        isLoading = false,
                        accessDenied = e.isChatAccessDenied,
                        loadError = when {
                            e.isChatAccessDenied -> null
                            e is ApiError.Server -> R.string.chat_unavailable
                            else -> e.messageRes
                        },
                    )
                }
            }
        }
    }

    /**
     * Sends [text] and appends the reply. [onSent] runs only once the reply is there, so the
     * composer keeps its text when sending fails.
     */
    fun send(text: String, onSent: () -> Unit = {}) {
        val n = ++sentCount
        val localId = "local-$n"
        _state.update {
            it.copy(messages = it.messages + ChatMessage(localId, text, isUser = true), isSending = true, sendError = null)
        }
        viewModelScope.launch {
            try {
                val reply = chats.send(kind, entityId, text)
                _state.update { it.copy(messages = it.messages + reply, isSending = false) }
                onSent()
            } catch (e: ApiError) {
                _state.update { s ->
                    s.copy(
                        messages = s.messages.map { if (it.id == localId) it.copy(id = "$UNDELIVERED_ID_PREFIX$n") else it },
                        isSending = false,
                        accessDenied = e.isChatAccessDenied,
                        sendError = e.messageRes,
                    )
                }
            }
        }
    }
}
