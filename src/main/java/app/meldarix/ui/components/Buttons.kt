/*
 * The app's buttons: SkButton in three variants with a loading state, the round CircleIconButton
 * used in headers (with selection, a spinner and a badge), and SlideToConfirm, which runs its
 * action only after the thumb has been dragged to the far end of the track. All colours come from
 * SkTheme.colors.
 */
package app.meldarix.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.AnchoredDraggableDefaults
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import app.meldarix.ui.theme.SkRadius
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

import kotlin.math.roundToInt

enum class SkButtonVariant { Primary, Secondary, Outline }

/**
 * The app's text button. While [loading] it shows a spinner instead of its label and ignores taps;
 * [compact] makes it lower with tighter padding, [fullWidth] stretches it across its parent.
 */
@Composable
fun SkButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: SkButtonVariant = SkButtonVariant.Primary,
    enabled: Boolean = true,
    loading: Boolean = false,
    fullWidth: Boolean = true,
    compact: Boolean = false,
    leadingIcon: ImageVector? = null,
) {
    val c = SkTheme.colors
    val (container, content) = when (variant) {
        SkButtonVariant.Primary -> c.primaryFill to c.onPrimary
        SkButtonVariant.Secondary -> c.primaryContainer to c.primary
        SkButtonVariant.Outline -> Color.Transparent to c.textPrimary
    }
    Button(
        onClick = onClick,
        modifier = (if (fullWidth) modifier.fillMaxWidth() else modifier).heightIn(min = if (compact) 40.dp else 52.dp),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(SkRadius.Button),
        colors = ButtonDefaults.buttonColors(
            containerColor = container,
            contentColor = content,
            disabledContainerColor = container.copy(alpha = container.alpha * 0.5f),
            disabledContentColor = content.copy(alpha = 0.6f),
        ),
        border = if (variant == SkButtonVariant.Outline) BorderStroke(1.dp, c.fieldBorder) else null,
        contentPadding = if (compact) PaddingValues(horizontal = SkSpacing.M, vertical = SkSpacing.Xs) else ButtonDefaults.ContentPadding,
    ) {
        if (loading) {
            CircularProgressIndicator(Modifier.size(20.dp), color = content, strokeWidth = 2.dp)
        } else {
            leadingIcon?.let {
                Icon(it, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(SkSpacing.S))
            }
            Text(text, style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center)
        }
    }
}

/**
 * A 48dp round icon button. [selected] fills it with the primary container, [active] tints the
 * icon primary, [loading] swaps the icon for a spinner and ignores taps. [badge] adds a badge at
 * its corner, showing [badgeCount] when that is positive and a dot otherwise.
 */
@Composable
fun CircleIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = SkTheme.colors.textPrimary,
    selected: Boolean = false,
    active: Boolean = false,
    loading: Boolean = false,
    badgeCount: Int = 0,
    badge: Boolean = false,
) {
    val c = SkTheme.colors
    BadgedBox(
        badge = {
            if (badge) {
                Badge(containerColor = c.danger, contentColor = Color.White) {
                    if (badgeCount > 0) Text(badgeCount.toString())
                }
            }
        },
        modifier = modifier,
    ) {
        // The description sits on the button itself, so it stays findable while the spinner shows.
        Surface(
            onClick = onClick,
            modifier = Modifier.size(48.dp).semantics { this.contentDescription = contentDescription },
            enabled = !loading,
            shape = CircleShape,
            color = if (selected) c.primaryContainer else c.card,
            border = BorderStroke(1.dp, if (selected) c.primary else c.cardBorder),
        ) {
            Box(contentAlignment = Alignment.Center) {
                if (loading) {
                    CircularProgressIndicator(Modifier.size(20.dp), color = c.primary, strokeWidth = 2.dp)
                } else {
                    Icon(
                        icon,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = if (selected || active) c.primary else tint,
                    )
                }
            }
        }
    }
}

/** The colour scheme of a [SlideToConfirm]: the primary green, or red for an irreversible action. */
enum class SlideToConfirmActionType { Primary, Destructive }

private enum class SlideStop { Start, End }

private val SlideHeight = 56.dp
private val SlideThumbSize = 48.dp
private val SlidePadding = 4.dp

/**
 * A track with a round thumb: dragging the thumb past half the track and letting go carries it to
 * the end, which runs [onConfirm] once and brings the thumb back. While [loading] the thumb shows
 * a spinner, the track reads [confirmText] when given, and dragging is off, as it is when not
 * [enabled]. Accessibility services get the same action as a click on the control.
 */
@Composable
fun SlideToConfirm(
    text: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    confirmText: String? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    actionType: SlideToConfirmActionType = SlideToConfirmActionType.Primary,
) {
    val c = SkTheme.colors
    val (accent, track) = when (actionType) {
        SlideToConfirmActionType.Primary -> c.primaryFill to c.primaryContainer
        SlideToConfirmActionType.Destructive -> c.danger to c.dangerBackground
    }
    val canSlide = enabled && !loading
    val currentOnConfirm by rememberUpdatedState(onConfirm)
    val state = remember { AnchoredDraggableState(SlideStop.Start) }
    // Reaching the end confirms; the thumb then slides home for the next attempt.
    LaunchedEffect(state) {
        snapshotFlow { state.settledValue }.collect { stop ->
            if (stop == SlideStop.End) {
                currentOnConfirm()
                state.animateTo(SlideStop.Start)
            }
        }
    }
    val label = if (loading && confirmText != null) confirmText else text
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(SlideHeight)
            .alpha(if (enabled) 1f else 0.5f)
            .background(track, CircleShape)
            .semantics {
                this.contentDescription = contentDescription ?: label
                if (canSlide) onClick(label = confirmText ?: text) { currentOnConfirm(); true }
            }
            .anchoredDraggable(
                state = state,
                orientation = Orientation.Horizontal,
                enabled = canSlide,
                flingBehavior = AnchoredDraggableDefaults.flingBehavior(state, positionalThreshold = { it * 0.5f }),
            ),
    ) {
        val endPx = with(LocalDensity.current) { (maxWidth - SlideThumbSize - SlidePadding * 2).toPx() }.coerceAtLeast(0f)
        LaunchedEffect(endPx) {
            state.updateAnchors(DraggableAnchors {
                SlideStop.Start at 0f
                SlideStop.End at endPx
            })
        }
        val offset = state.offset.let { if (it.isNaN()) 0f else it }
        Text(
            label,
            modifier = Modifier.align(Alignment.Center).padding(horizontal = SlideThumbSize + SkSpacing.S),
            style = MaterialTheme.typography.labelLarge,
            color = accent,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
        Box(
            modifier = Modifier
                .padding(SlidePadding)
                .offset { IntOffset(offset.roundToInt(), 0) }
                .size(SlideThumbSize)
                .background(accent, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (loading) {
                CircularProgressIndicator(Modifier.size(20.dp), color = c.onPrimary, strokeWidth = 2.dp)
            } else {
                Icon(Icons.AutoMirrored.Outlined.ArrowForward, contentDescription = null, tint = c.onPrimary)
            }
        }
    }
}
