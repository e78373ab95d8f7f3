/*
 * Immutable state for the AI report form.
 */
package app.meldarix.feature.ai

import androidx.annotation.StringRes
import app.meldarix.data.model.AIReportReason

data class AIReportUiState(
    val reason: AIReportReason? = null,
    val comment: String = "",
    val isSending: Boolean = false,
    val isSent: Boolean = false,
    @StringRes val error: Int? = null,
) {
    /**
     * True only once a reason is picked and no send is in progress or finished.
     */
    val canSend: Boolean
        get() = reason != null && !isSending && !isSent
}
