/*
 * Holds fixed composable lambdas for store card content: a loading spinner, an unavailable message
 * and two empty slots. As vals of a singleton object, each lambda is created once and the same
 * instance is handed out on every use.
 */
package app.meldarix.feature.store

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.meldarix.R
import app.meldarix.ui.theme.SkTheme

internal object ComposableSingletons {
    // Loading state of a store card: a centered progress spinner.
    internal val lambda_258184551: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // Fixed 28dp size and theme primary colour, centred across the full card width by the
            // enclosing Box.
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                color = SkTheme.colors.primary,
            )
        }
    }

    // Card content shown when the store cannot be loaded.
    internal val lambda_1378740827: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.store_unavailable),
            color = SkTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    // Empty content slots.
    internal val lambda_1280192462: @Composable () -> Unit = {}

    /**
     * Identical to the slot above but a separate instance, so each caller gets its own reference.
     */
    internal val lambda_1373320209: @Composable () -> Unit = {}
}
