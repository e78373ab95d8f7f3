/*
 * Lets a row be dragged left to uncover a right-aligned rail of circular action buttons behind it.
 * The rail width comes from the action count. One AnchoredDraggableState holds the drag position.
 * Three effects keep its anchors matched to that width, report each settled state to the caller,
 * and animate toward the caller's isOpen. The drag offset both shifts the row's face and sets a
 * reveal fraction that scales and fades the buttons. Tapping a button runs it and asks the caller
 * to close.
 */
package app.meldarix.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.AnchoredDraggableDefaults
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import app.meldarix.ui.theme.SkTheme

import kotlinx.coroutines.flow.drop

import kotlin.math.roundToInt

// There is no full-swipe auto-trigger: an action fires only when its revealed button is tapped.
/** A single action revealed behind a row when the row is swiped left. */
data class SwipeAction(
    val label: String,
    val icon: ImageVector,
    val enabled: Boolean = true,
    val active: Boolean = false,
    val onClick: () -> Unit,
)

/**
 * The two rest positions. Open is reachable only while anchorsFor has added it.
 */
private enum class RowSwipe { Closed, Open }

/** Fixed tap target of a revealed action. The drawer reserves `n * (ActionSize + ActionGap)`. */
private val ActionSize = 52.dp

private val ActionIconSize = 22.dp
/**
 * Spacing between buttons. It is also counted once per action in the open width.
 */
private val ActionGap = 8.dp

/**
 * Swipe-actions drawer. Swiping the row left reveals [actions] right-aligned behind it; the row's
 * face shifts left to expose them.
 *
 * The open state is owned by the caller through [isOpen] and [onOpenChange]. [content] receives a
 * click handler that closes the drawer when it is open and otherwise runs the given action.
 */
@Composable
fun SwipeActionsRow(
    actions: List<SwipeAction>,
    isOpen: Boolean,
    onOpenChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (onRowClick: (() -> Unit) -> Unit) -> Unit,
) {
    val actionCount = actions.size
    // Each action reserves its button plus one gap, trailing gap included. For example, 2 actions
    // give (52 + 8) * 2 = 120dp, which is 240px at density 2.
    val openWidthPx =
        with(LocalDensity.current) { ((ActionSize + ActionGap) * actionCount).toPx() }

    val swipeState =
        remember {
            // remember has no keys, so this state is built once. Later width changes reach it only
            // through the effect below.
            AnchoredDraggableState(
                initialValue = RowSwipe.Closed,
                anchors = anchorsFor(openWidthPx),
            )
        }
    // Re-anchor if the reserved rail changes while mounted.
    LaunchedEffect(openWidthPx, actionCount) {
        val want = if (actionCount > 0) -openWidthPx else null
        // A missing Open anchor shows up as NaN and is mapped to null. That lets it match want
        // when there are no actions, so anchors are rebuilt only when the open rest really moved.
        if (swipeState.anchors.positionOf(RowSwipe.Open).let { if (it.isNaN()) null else it } != want) {
            // With no actions the target falls back to Closed, so the state never rests on an
            // anchor that was just removed.
            swipeState.updateAnchors(
                anchorsFor(openWidthPx),
                if (actionCount == 0) RowSwipe.Closed else swipeState.currentValue,
            )
        }
    }

    // Report every settled state back to the owner.
    LaunchedEffect(swipeState) {
        // snapshotFlow emits the current value as soon as collection starts; that initial Closed is
        // dropped, so an owner that already asks for Open is not told to close.
        snapshotFlow { swipeState.settledValue }.drop(1).collect { state ->
            onOpenChange(state == RowSwipe.Open)
        }
    }

    // Follow the owner's open state; nothing happens when the drawer is already settled there.
    LaunchedEffect(isOpen, actionCount) {
        // isOpen is ignored when there are no actions. For example, isOpen true with zero actions
        // still targets Closed.
        val target = if (isOpen && actionCount > 0) RowSwipe.Open else RowSwipe.Closed
        // If isOpen changes mid-animation, the effect restarts with the new key and the running
        // animation is cancelled.
        if (swipeState.settledValue != target) swipeState.animateTo(target)
    }

    val colors = SkTheme.colors
    // Negative offset = swiped left (revealing the rail on the right).
    val offset = swipeState.offset.let { if (it.isNaN()) 0f else it }
    // The fraction runs from 0 when closed to 1 when fully open. For example, an offset of -120
    // over 240px gives 0.5.
    val revealFraction = if (openWidthPx > 0f) (-offset / openWidthPx).coerceIn(0f, 1f) else 0f

    Box(
        modifier = modifier.semantics {
            // Only enabled actions become accessibility actions. Unlike a tap on a button, running
            // one here does not close the drawer.
            val enabledActions = actions.filter { it.enabled }
            if (enabledActions.isNotEmpty()) {
                customActions = enabledActions.map { action ->
                    CustomAccessibilityAction(action.label) {
                        action.onClick()
                        true
                    }
                }
            }
        },
    ) {
        // The rail is composed only while at least partly uncovered, so a closed row has no
        // buttons underneath.
        if (actionCount > 0 && revealFraction > 0f) {
            Row(
                modifier = Modifier.matchParentSize(),
                horizontalArrangement = Arrangement.spacedBy(ActionGap, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                actions.forEach { action ->
                    // Active actions use the primary colour for their content and border.
                    val tint = action.takeIf { it.active }?.let { colors.primary }
                    val foreground = tint ?: colors.textPrimary
                    // Each button scales up and fades in as the row opens.
                    Surface(
                        onClick = {
                            action.onClick()
                            onOpenChange(false)
                        },
                        modifier =
                            Modifier
                                .size(ActionSize)
                                .graphicsLayer {
                                    // Scale grows from 0.6 to 1. At a reveal of 0.5, scale is 0.8
                                    // and alpha is 0.5, or 0.25 for a disabled action.
                                    val scale = 0.6f + 0.4f * revealFraction
                                    scaleX = scale
                                    scaleY = scale
                                    alpha = revealFraction * if (action.enabled) 1f else 0.5f
                                },
                        enabled = action.enabled,
                        shape = CircleShape,
                        color = colors.card,
                        contentColor = foreground,
                        border = BorderStroke(1.dp, tint ?: colors.fieldBorder),
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Icon(
                                imageVector = action.icon,
                                contentDescription = action.label,
                                modifier = Modifier.size(ActionIconSize),
                            )
                        }
                    }
                }
            }
        }

        // The edit face. Drawn AFTER the rail so it sits on top, and shifted left by the reveal.
        Box(
            modifier =
                Modifier
                    .offset {
                        // Shifts the face by the drag offset, rounded to whole pixels.
                        IntOffset(offset.roundToInt(), 0)
                    }
                    .anchoredDraggable(
                        state = swipeState,
                        orientation = Orientation.Horizontal,
                        enabled = actionCount > 0,
                        flingBehavior =
                            AnchoredDraggableDefaults.flingBehavior(
                                swipeState,
                                positionalThreshold = { distance -> distance * 0.4f },
                            ),
                    ),
        ) {
            // While the drawer is open, a tap on the face only closes it and skips the row's own
            // action.
            content { open ->
                if (swipeState.settledValue == RowSwipe.Open) {
                    onOpenChange(false)
                } else {
                    open()
                }
            }
        }
    }
}

/**
 * The closed rest at 0 and, when there is room for actions, the open rest at -[openWidthPx].
 */
private fun anchorsFor(openWidthPx: Float): DraggableAnchors<RowSwipe> =
    DraggableAnchors {
        RowSwipe.Closed at 0f
        // With zero width no Open anchor exists, so the row cannot leave 0.
        if (openWidthPx > 0f) RowSwipe.Open at -openWidthPx
    }
