/*
 * The glass look of the floating chrome (the tab bar, tip bubbles, the chat composer): a tinted
 * shape over whatever scrolls behind it. MainScreen provides one HazeState through LocalGlassHaze
 * and LocalTooltipHaze; where none is provided, callers draw their opaque card look instead.
 * haze-android 2.0.0 carries the HazeState plumbing but no blur effect of its own, so the glass
 * is drawn as the tinted shape alone.
 */
package app.meldarix.ui.components

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

import app.meldarix.ui.theme.SkTheme

import dev.chrisbanes.haze.HazeState

/** The HazeState glass surfaces draw over; null (the default) selects the opaque look. */
val LocalGlassHaze = staticCompositionLocalOf<HazeState?> { null }

/** Fills [shape] with the glass tint [color]; the default is the card colour, slightly see-through. */
@Composable
fun Modifier.glassBackground(
    hazeState: HazeState,
    shape: Shape,
    color: Color = SkTheme.colors.card.copy(alpha = GlassTintAlpha),
): Modifier = clip(shape).background(color, shape)

private const val GlassTintAlpha = 0.9f
