/*
 * Supplies one shared loading row for a lazy list: a padded box that fills the space it is given
 * and centres a small spinner drawn in the theme's primary colour.
 */
package app.meldarix.feature.compare

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Composable-lambda singletons for [CompareScreen].
 */
internal object ComposableSingletons_CompareScreenKt {
    /** Loading spinner list item. */
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        androidx.compose.foundation.layout.Box(
            modifier = androidx.compose.ui.Modifier
                .fillMaxSize()
                .padding(app.meldarix.ui.theme.SkSpacing.L),
            contentAlignment = androidx.compose.ui.Alignment.Center,
        ) {
            // The fixed 24 dp size keeps the spinner small even though the surrounding box fills
            // its space, so only the box's padding and constraints decide how tall the row is.
            androidx.compose.material3.CircularProgressIndicator(
                modifier = androidx.compose.ui.Modifier.size(24.dp),
                color = app.meldarix.ui.theme.SkTheme.colors.primary,
            )
        }
    }
}
