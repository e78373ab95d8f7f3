/*
 * Holds the AI report form for one target: the chosen reason, the optional comment, and the send
 * that turns them with the target into an AIReportRequest. A failure becomes a message resource.
 */
package app.meldarix.feature.ai

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.core.network.ApiError
import app.meldarix.data.model.AIReportReason
import app.meldarix.data.model.AIReportRequest
import app.meldarix.data.model.AIReportTarget
import app.meldarix.data.repository.AIReportRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AIReportViewModel(
    private val target: AIReportTarget,
    private val reports: AIReportRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(AIReportUiState())
    val state: StateFlow<AIReportUiState> = _state.asStateFlow()

    fun selectReason(reason: AIReportReason) {
        _state.update { it.copy(reason = reason) }
    }

    fun onComment(text: String) {
        _state.update { it.copy(comment = text) }
    }

    /** Sends the report; ignored until a reason is chosen, and while sending or once sent. */
    fun send() {
        val s = _state.value
        val reason = s.reason ?: return
        if (!s.canSend) return
        _state.update { it.copy(isSending = true, error = null) }
        viewModelScope.launch {
            try {
                reports.send(
                    AIReportRequest(
                        entityType = target.entityType,
                        entityId = target.entityId,
                        chatId = target.chatId,
                        aiMessageId = target.aiMessageId,
                        aiSnippet = target.aiSnippet,
                        reason = reason,
                        comment = s.comment.trim().ifEmpty { null },
                    ),
                )
                _state.update { it.copy(isSending = false, isSent = true) }
            } catch (e: ApiError) {
                _state.update { it.copy(isSending = false, error = e.messageRes) }
            }
        }
    }
}
