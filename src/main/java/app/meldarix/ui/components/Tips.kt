/*
 * Shows one-time hint bubbles as rich tooltips attached to a piece of UI, and records which hints
 * were seen in the TipsStore held by the app container. Callers pick a tip with currentTip or
 * isTipPending, which read the store's done set, and pass it to SkTipAnchor. SkTipAnchor waits,
 * opens the tooltip and marks the tip done. That changes the done set, so the caller recomposes
 * with the next tip or with null. The bubble draws as translucent glass when a HazeState is
 * provided through LocalTooltipHaze, and as an opaque card otherwise.
 */
package app.meldarix.ui.components

import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RichTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.TooltipScope
import androidx.compose.material3.TooltipState
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.meldarix.core.storage.TipsStore
import app.meldarix.di.appContainer
import app.meldarix.ui.theme.SkRadius
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

import dev.chrisbanes.haze.HazeState

import kotlinx.coroutines.delay

/**
 * Null by default; providing a HazeState higher up switches every TipBubble below it to the glass
 * style.
 */
val LocalTooltipHaze = staticCompositionLocalOf<HazeState?> { null }

@Composable
fun rememberTips(): TipsStore {
    // The store comes from the app container, so every caller reads and writes the same done set.
    val container = LocalContext.current.appContainer
    return container.tips
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SkTipAnchor(
    tip: SkTip?,
    modifier: Modifier = Modifier,
    position: SkTipPosition = SkTipPosition.Below,
    delayMillis: Long = 700L,
    content: @Composable () -> Unit,
) {
    val store = rememberTips()
    // A mutex of its own instead of the global one shared by all tooltips.
    val state = rememberTooltipState(isPersistent = true, mutatorMutex = remember { MutatorMutex() })
    // Holds the last non-null tip so the bubble keeps its content after tip turns null.
    val activeTip = remember { mutableStateOf(tip) }
    // Written during composition so the tooltip lambda reads the new tip in the same pass; a null
    // tip leaves the previous value in place.
    if (tip != null) activeTip.value = tip

    // The tip is marked done once show() returns or fails.
    LaunchedEffect(tip) {
        // The effect restarts whenever tip changes, which cancels a pending delay: with the
        // default 700 ms, a tip replaced after 300 ms is never shown and never marked done,
        // because the try block was not reached.
        if (tip != null) {
            delay(delayMillis)
            try {
                state.show()
            } finally {
                // finally also runs when the effect is cancelled while show() is suspended, so
                // leaving the screen with the bubble open still marks the tip done.
                store.invalidate(tip)
            }
        }
    }

    // With enableUserInput = false, taps and long presses on the content do not open the tooltip,
    // so only the LaunchedEffect above opens it.
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(
            if (position == SkTipPosition.Above) TooltipAnchorPosition.Above else TooltipAnchorPosition.Below,
            SkSpacing.Xs,
        ),
        tooltip = {
            val tipToShow = activeTip.value ?: return@TooltipBox
            TipBubble(tip = tipToShow, state = state)
        },
        state = state,
        modifier = modifier,
        onDismissRequest = null,
        focusable = false,
        enableUserInput = false,
        hasAction = true,
        content = content,
    )
}

/**
 * Lays out an optional icon, then the title and text, then a close button that calls dismiss() on
 * the same state SkTipAnchor passed to show().
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TooltipScope.TipBubble(tip: SkTip, state: TooltipState) {
    val colors = SkTheme.colors
    // Without a HazeState the bubble falls back to an opaque card with caret and shadow.
    val haze = LocalTooltipHaze.current
    val shape = RoundedCornerShape(SkRadius.Card)
    // With a HazeState, glassBackground draws the card tinted with colors.card at 0.55 alpha. The
    // container colour, shadow and caret are then turned off below, so only the glass shows.
    val bubbleModifier = when (haze) {
        null -> Modifier
        else -> Modifier.glassBackground(
            haze,
            shape,
            colors.card.copy(alpha = TooltipGlassTintAlpha),
        )
    }
    // The caret is drawn only for the opaque card.
    val caretShape = if (haze != null) null else TooltipDefaults.caretShape()
    RichTooltip(
        modifier = bubbleModifier,
        caretShape = caretShape,
        maxWidth = 320.dp,
        shape = shape,
        colors = TooltipDefaults.richTooltipColors(
            containerColor = if (haze != null) androidx.compose.ui.graphics.Color.Transparent else colors.card,
            contentColor = colors.textSecondary,
            titleContentColor = colors.textPrimary,
            actionContentColor = colors.primary,
        ),
        shadowElevation = if (haze != null) 0.dp else 8.dp,
    ) {
        Row(modifier = Modifier.padding(vertical = SkSpacing.S), horizontalArrangement = Arrangement.spacedBy(SkSpacing.S), verticalAlignment = Alignment.CenterVertically) {
            val icon = tip.icon
            // The icon is optional; without it the text column starts at the bubble's left edge.
            if (icon != null) {
                Box(
                    modifier = Modifier
                        .padding(end = SkSpacing.Xs)
                        .size(40.dp)
                        .background(colors.primary.copy(alpha = 0.12f), RoundedCornerShape(SkRadius.Button)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = null,
                        tint = colors.primary,
                        modifier = Modifier.size(22.dp),
                    )
                }
            }
            // weight(1f) gives the text the width left over, keeping the close button at the end
            // within the 320 dp maxWidth.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = stringResource(tip.title),
                    style = MaterialTheme.typography.titleMedium,
                    color = colors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = stringResource(tip.text),
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.textSecondary,
                )
            }
            IconButton(
                onClick = { state.dismiss() },
                modifier = Modifier.size(32.dp),
            ) {
                // A 26 dp circle inside a 32 dp button, so the tap area is larger than the visible
                // circle.
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .background(colors.cardSecondary, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = stringResource(app.meldarix.R.string.close),
                        tint = colors.textSecondary,
                        modifier = Modifier.size(16.dp),
                    )
                }
            }
        }
    }
}

/**
 * Tips are stored by name, so two tips sharing a name share one done flag.
 */
fun TipsStore.invalidate(tip: SkTip) = invalidate(tip.name)

@Composable
fun isTipPending(tip: SkTip): Boolean {
    val store = rememberTips()
    // Collecting the flow recomposes the caller when the done set changes, so this flips to false
    // once SkTipAnchor marks the tip done.
    val done by store.done.collectAsStateWithLifecycle()
    return tip.name !in done
}

/**
 * Returns the first tip in [group] that isn't marked done yet — `null` once the whole
 * group is done.
 */
@Composable
fun currentTip(group: List<SkTip>): SkTip? {
    val store = rememberTips()
    val done by store.done.collectAsStateWithLifecycle()
    // Example: group [A, B, C] with done {A} returns B. After B is marked done it returns C, and
    // once C is done it returns null, which SkTipAnchor ignores.
    return group.firstOrNull { it.name !in done }
}

/**
 * Used only for the glass tint, in TipBubble.
 */
private const val TooltipGlassTintAlpha = 0.55f
