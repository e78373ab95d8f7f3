/*
 * Holds the shared flags and width threshold for adaptive list/detail screens, plus a top-bar back
 * button that reads one of those flags. Both composition locals default to false, so content
 * composed without a provider behaves as a full-screen page and shows its back button. Because
 * they are static locals, changing a provided value recomposes the whole subtree beneath it rather
 * than only its readers.
 */
package app.meldarix.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.meldarix.R

/**
 * `true` when a list and its detail pane are rendered side by side; `false` (the default) otherwise,
 * where the list navigates to the detail full-screen.
 */
val LocalWideLayout = staticCompositionLocalOf { false }

/**
 * `true` while this composition is the root content of a pane. [BackButton] renders nothing when it's set.
 */
val LocalIsPaneRoot = staticCompositionLocalOf { false }

/**
 * Width threshold above which a screen may show a list + detail side by side.
 */
val WideLayoutMinWidth: Dp = 720.dp

/**
 * The back button a full-screen detail page shows in its top bar. Renders nothing when
 * [LocalIsPaneRoot] is set.
 *
 * [onBack] is invoked on tap.
 */
@Composable
fun BackButton(onBack: () -> Unit, modifier: Modifier = Modifier) {
  // Pane roots get no inline back button.
  if (LocalIsPaneRoot.current) return
  // The auto-mirrored arrow flips to point the other way in right-to-left layouts, and the label
  // comes from a string resource, so it follows the device locale.
  CircleIconButton(
    Icons.AutoMirrored.Outlined.ArrowBack,
    stringResource(R.string.back),
    onBack,
    modifier,
  )
}
