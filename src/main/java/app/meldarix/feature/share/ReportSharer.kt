/*
 * Shares a public link to a research or compare report. The link comes from the server; the
 * system share sheet then takes it. While the link is fetched isPending is true, and a failure is
 * shown in the snackbar host.
 */
package app.meldarix.feature.share

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.meldarix.R
import app.meldarix.data.model.PublicReportKind
import app.meldarix.data.repository.AccountRepository
import app.meldarix.ui.components.toUiMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReportSharer(
    private val account: AccountRepository,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) {
    /** True while the public link is being fetched. */
    var isPending by mutableStateOf(false)
        private set

    /** Fetches the public link of report [id] and opens the share sheet; ignored while pending. */
    fun share(kind: PublicReportKind, id: String) {
        if (isPending) return
        isPending = true
        scope.launch {
            val link = runCatching { account.publicReportLink(kind, id) }
            // Cleared before the snackbar, which stays up until it is dismissed.
            isPending = false
            link.onSuccess { context.shareText(it, chooserTitle = context.getString(R.string.share_report)) }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    snackbarHostState.showSnackbar(context.getString(error.toUiMessage().res))
                }
        }
    }
}
