/*
 * Renders one lazy-list row per index as a platform chip whose click opens that summary's link
 * through the held context.
 */
package app.meldarix.feature.checks

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.meldarix.core.util.openUrl
import app.meldarix.data.model.PlatformSummary

private class PlatformItemContent(
    private val items: List<PlatformSummary>,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val summary = items[index]
        // Keyed on summary and context, so the click lambda is rebuilt only when either one
        // changes.
        val onClick = remember(summary, context) {
            {
                val platformLink = summary.platformLink
                // A summary without a link gives a chip whose click does nothing.
                if (platformLink != null) {
                    context.openUrl(platformLink)
                }
            }
        }
        PlatformChip(summary, onClick)
    }
}
