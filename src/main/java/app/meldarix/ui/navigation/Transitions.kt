/*
 * Builds the NavHost animations once as two shared sets, and navTransitions picks one set from the
 * window width each time it composes. On every transition, each slide lambda first asks
 * tabSwitchDirection about the two back stack entries. Only when that returns null does it fall
 * back to push/pop sliding with parallax.
 */
package app.meldarix.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.IntOffset
import androidx.navigation.NavBackStackEntry
import app.meldarix.ui.components.WideLayoutMinWidth

// Transitions for the root NavHost: switching between bottom-nav tabs slides in the
// direction of the tab order, other navigation slides with a parallax on the outgoing
// screen. Narrow layouts slide, wide layouts fade.

private const val DURATION_MS = 320
/**
 * Typed to IntOffset because slides animate pixel offsets; fades build their own float tween with
 * the same duration.
 */
private val spec = tween<IntOffset>(DURATION_MS, easing = androidx.compose.animation.core.FastOutSlowInEasing)

// The screen being covered (or uncovered) moves a quarter of the width.
internal fun parallax(width: Int) = width / 4

private val slideTransitions =
    NavTransitions(
        enter = { slideIntoContainer(tabSwitchDirection() ?: AnimatedContentTransitionScope.SlideDirection.Start, spec) },
        exit = {
            tabSwitchDirection()?.let { slideOutOfContainer(it, spec) }
                ?: slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Start, spec, ::parallax)
        },
        popEnter = { tabSwitchDirection()?.let { d -> slideIntoContainer(d, spec) } ?: slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.End, spec, ::parallax) },
        popExit = { slideOutOfContainer(tabSwitchDirection() ?: AnimatedContentTransitionScope.SlideDirection.End, spec) },
    )

private val fadeTransitions =
    NavTransitions(
        enter = { fadeIn(tween(DURATION_MS)) },
        exit = { fadeOut(tween(DURATION_MS)) },
        popEnter = { fadeIn(tween(DURATION_MS)) },
        popExit = { fadeOut(tween(DURATION_MS)) },
    )

// Direction of a switch between two different tabs, or null when either side is not a tab.
private fun AnimatedContentTransitionScope<NavBackStackEntry>.tabSwitchDirection():
    AnimatedContentTransitionScope.SlideDirection? {
    val from = initialState.destination.tab() ?: return null
    val to = targetState.destination.tab() ?: return null
    // Reselecting the current tab returns null, so it animates as an ordinary push or pop.
    if (from == to) return null
    // Tab order follows ordinal: going from ordinal 0 to 2 gives Start, and going back gives End.
    return if (to.ordinal > from.ordinal) AnimatedContentTransitionScope.SlideDirection.Start else AnimatedContentTransitionScope.SlideDirection.End
}

// Fade on layouts at least as wide as the wide-layout breakpoint, slide otherwise.
@Composable
fun navTransitions(): NavTransitions {
    // containerSize is in pixels, so it is converted to dp before comparing with the dp
    // breakpoint.
    val widthDp = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }
    return if (widthDp >= WideLayoutMinWidth) fadeTransitions else slideTransitions
}
