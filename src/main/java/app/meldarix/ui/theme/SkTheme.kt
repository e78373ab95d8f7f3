/*
 * Exposes the palette provided by MeldaRixTheme to composables through LocalSkColors.
 */
package app.meldarix.ui.theme

import androidx.compose.runtime.Composable

object SkTheme {
    val colors: SkColors
        @Composable get() = LocalSkColors.current
}
