/*
 * Lays out the wide-screen list/detail split around the app's tabs. openInPane pushes a detail
 * route directly above a tab's root, so the entry just above the root (read by paneRoot) is always
 * the pane's current selection. ListPane shows the shown tab's list screen in a fixed-width column
 * and uses that selection to highlight the active item. PaneEntry uses the same selection to set
 * LocalIsPaneRoot. Both composables collect nav.currentBackStack, so they recompose whenever
 * navigation changes the stack. DetailPlaceholder fills the detail side with a tab-specific icon
 * and message.
 */
package app.meldarix.ui.navigation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import kotlinx.coroutines.flow.Flow

import app.meldarix.R
import app.meldarix.feature.checks.ChecksScreen
import app.meldarix.feature.compare.CompareScreen
import app.meldarix.feature.settings.SettingsScreen
import app.meldarix.feature.settings.SettingsSection
import app.meldarix.ui.components.LocalIsPaneRoot
import app.meldarix.ui.components.SkBackground
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/** True when the main-tab [AppTab] shows a list/detail pane on wide screens (everything but Search). */
val AppTab.hasListPane: Boolean get() = this != AppTab.Search

/** List-pane width: ~40% of the window, clamped to a readable min/max. */
fun listPaneWidth(windowWidth: Dp): Dp = (windowWidth * 0.4f).coerceIn(320.dp, 440.dp)

/**
 * Navigates to [route] directly on top of [tab]'s root, popping whatever was above the root
 * (the root itself stays).
 */
fun openInPane(nav: NavHostController, tab: AppTab, route: Any) {
    // Popping everything above the root before pushing means a new selection replaces the open
    // detail rather than stacking on it, so Back from a detail returns to the root level.
    // launchSingleTop keeps a repeat tap on the same item from adding a second copy.
    nav.navigate(route) {
        popUpTo(tab.root) { inclusive = false }
        launchSingleTop = true
    }
}

/**
 * [tab]'s pane-root entry in [backStack]: the first entry above [tab.root], which is the root-level
 * leaf the list pane displays (the list itself when no detail is open). Null if [tab] isn't present.
 */
private fun paneRoot(backStack: List<NavBackStackEntry>, tab: AppTab): NavBackStackEntry? {
    // indexOfLast picks the occurrence nearest the top if the root route appears more than once in
    // the stack.
    val rootIndex = backStack.indexOfLast { it.destination.hasRoute(tab.root::class) }
    if (rootIndex < 0) return null
    // getOrNull gives null when the root is the top entry, e.g. for a three-entry stack with the
    // root at index 2.
    return backStack.getOrNull(rootIndex + 1)
}

/**
 * Marks composed content with [LocalIsPaneRoot] — true only on the entry the list pane has
 * selected for its tab, and only when [wide].
 */
@Composable
fun PaneEntry(
    nav: NavHostController,
    entry: NavBackStackEntry,
    wide: Boolean,
    content: @Composable () -> Unit,
) {
    val backStack by nav.currentBackStack.collectAsStateWithLifecycle()
    // If the entry maps to no tab, the ?.let chain yields null, which never equals the non-null
    // entry, so the flag is false. Narrow layouts are always false regardless of the stack.
    val isPaneRoot = wide && entry.destination.tab()?.let { paneRoot(backStack, it) } == entry
    CompositionLocalProvider(LocalIsPaneRoot provides isPaneRoot, content)
}

/** The list pane of a wide layout: [tab]'s list screen followed by a divider, cross-fading between tabs. */
@Composable
fun ListPane(
    tab: AppTab?,
    nav: NavHostController,
    tabReselects: Map<AppTab, Flow<Unit>>,
    width: Dp,
) {
    // Reading the back stack as state is what makes the active-item highlights below follow every
    // navigation.
    val backStack by nav.currentBackStack.collectAsStateWithLifecycle()
    // Tab switches cross-fade over 320 ms, while any size change snaps at once and is clipped, so
    // the pane never animates its width.
    AnimatedContent(targetState = tab, transitionSpec = {
        fadeIn(tween(320)) togetherWith fadeOut(tween(320)) using SizeTransform(clip = true) { _, _ -> snap() }
    }, label = "listPane") { shown ->
        if (shown == null) return@AnimatedContent
        // This tab's root entry, which owns the list screen's view models; null when it's not on the
        // back stack. Looked up again as the stack changes, so a root that arrives later (or is
        // restored as a new entry) is picked up instead of a stale one.
        val listOwner = remember(shown, backStack) { runCatching { nav.getBackStackEntry(shown.root) }.getOrNull() }
            ?: return@AnimatedContent
        // The divider is a sibling of the list column, so it sits at the column's right edge
        // outside the fixed width.
        Row(Modifier.fillMaxHeight(), Arrangement.Start, Alignment.Top) {
            // getValue throws if tabReselects has no entry for the shown tab. View models resolve
            // against the tab's root entry, which openInPane never pops, so they persist while
            // details change.
            CompositionLocalProvider(
                LocalTabReselects provides tabReselects.getValue(shown),
                LocalViewModelStoreOwner provides listOwner,
            ) {
                Column(
                    modifier = Modifier.width(width).fillMaxHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Recomputed on each recomposition from the collected stack; null when nothing
                    // sits above the root.
                    val pane = paneRoot(backStack, shown)
                    when (shown) {
                        // Search has no list pane (see hasListPane), so it draws nothing here.
                        AppTab.Search -> Unit
                        // selectedId is set only when the pane entry is a ResearchDetailsRoute;
                        // with the list itself on top it is null and nothing is highlighted.
                        AppTab.Checks -> ChecksScreen(
                            onOpen = remember(nav) { { id -> openInPane(nav, AppTab.Checks, ResearchDetailsRoute(id)) } },
                            onGoToSearch = remember(nav) { { nav.switchTab(AppTab.Search) } },
                            selectedId = (pane?.takeIf { it.destination.hasRoute(ResearchDetailsRoute::class) }
                                ?.toRoute<ResearchDetailsRoute>())?.id,
                        )
                        // selectedId is set only when the pane entry is a CompareDetailsRoute,
                        // otherwise null.
                        AppTab.Compare -> CompareScreen(
                            onOpen = remember(nav) { { id -> openInPane(nav, AppTab.Compare, CompareDetailsRoute(id)) } },
                            selectedId = (pane?.takeIf { it.destination.hasRoute(CompareDetailsRoute::class) }
                                ?.toRoute<CompareDetailsRoute>())?.id,
                        )
                        AppTab.Settings -> SettingsScreen(
                            onOpenUsage = remember(nav) { { openInPane(nav, AppTab.Settings, UsageRoute) } },
                            onOpenAccount = remember(nav) { { openInPane(nav, AppTab.Settings, AccountSettingsRoute) } },
                            onOpenCriteria = remember(nav) { { openInPane(nav, AppTab.Settings, CriteriaRoute) } },
                            selected = pane?.destination?.let {
                                // Maps the selected destination to a section; any other
                                // destination, including the settings list itself, gives null.
                                when {
                                    it.hasRoute(UsageRoute::class) -> SettingsSection.Usage
                                    it.hasRoute(AccountSettingsRoute::class) -> SettingsSection.Account
                                    it.hasRoute(CriteriaRoute::class) -> SettingsSection.Criteria
                                    else -> null
                                }
                            },
                        )
                    }
                }
            }
            // Uses the theme's card border colour so the split matches card outlines.
            VerticalDivider(color = SkTheme.colors.cardBorder)
        }
    }
}

/** Shown in the detail pane when nothing is selected in it. */
@Composable
fun DetailPlaceholder(tab: AppTab) {
    // The icon is always the tab's own. Only Compare and Settings have dedicated messages; Checks
    // and Search both get the research message.
    val (icon, body) = when (tab) {
        AppTab.Compare -> tab.icon to R.string.compare_details_placeholder
        AppTab.Settings -> tab.icon to R.string.settings_details_placeholder
        else -> tab.icon to R.string.research_details_placeholder
    }
    SkBackground {
        Column(
            Modifier.fillMaxSize().padding(SkSpacing.Xl),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // contentDescription is null because the icon is decorative and the text below carries
            // the meaning.
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = SkTheme.colors.textTertiary,
            )
            // Centred text with top padding separates the message from the icon in the vertically
            // centred column.
            Text(
                stringResource(body),
                modifier = Modifier.padding(top = SkSpacing.M),
                color = SkTheme.colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }
    }
}
