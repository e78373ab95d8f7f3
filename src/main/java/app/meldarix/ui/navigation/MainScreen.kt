/*
 * The signed-in app. MainScreen holds the navigation host, with one nested graph per AppTab (its
 * root first, its details inside), and lays the floating tab bar and the snackbars over it. On
 * windows 720dp and wider the shown tab's list sits in a pane beside the detail side (WideLayout).
 * A tab tapped again returns to its root, or scrolls the root to the top when already there. The
 * screen also runs the realtime socket while it is started, opens the report a tapped completion
 * notification asks for, and tells the completion router which report is on screen. Once a
 * profile has loaded, a user who has not allowed notifications is asked once, with the reason.
 */
package app.meldarix.ui.navigation

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.navigation
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute

import app.meldarix.R
import app.meldarix.core.notifications.CompletionDestination
import app.meldarix.data.model.ChatKind
import app.meldarix.di.appContainer
import app.meldarix.feature.chat.ChatScreen
import app.meldarix.feature.checks.ChecksScreen
import app.meldarix.feature.checks.NearbyMapScreen
import app.meldarix.feature.checks.ResearchDetailsScreen
import app.meldarix.feature.compare.CompareDetailsScreen
import app.meldarix.feature.compare.CompareScreen
import app.meldarix.feature.search.SearchScreen
import app.meldarix.feature.settings.AccountSettingsScreen
import app.meldarix.feature.settings.CriteriaScreen
import app.meldarix.feature.settings.SettingsScreen
import app.meldarix.feature.settings.UsageScreen
import app.meldarix.ui.components.LocalGlassHaze
import app.meldarix.ui.components.LocalSnackbarHostState
import app.meldarix.ui.components.LocalTooltipHaze
import app.meldarix.ui.components.LocalWideLayout
import app.meldarix.ui.components.SkTip
import app.meldarix.ui.components.WideLayoutMinWidth
import app.meldarix.ui.components.isTipPending
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

import dev.chrisbanes.haze.rememberHazeState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

@Composable
fun MainScreen() {
    val context = LocalContext.current
    val container = context.appContainer
    val nav = rememberNavController()
    val hazeState = rememberHazeState()
    val windowWidth = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }
    val wide = windowWidth >= WideLayoutMinWidth
    val entry by nav.currentBackStackEntryAsState()
    val currentTab = entry?.destination.tab()
    // The chat and the map take the whole screen, without the tab bar.
    val showTabBar = entry?.destination?.let { it.hasRoute(ChatRoute::class) || it.hasRoute(NearbyMapRoute::class) } != true

    // Taps on the tab already shown; each tab's screens see only their own as Unit signals.
    val reselects = remember { MutableSharedFlow<AppTab>(extraBufferCapacity = 1) }
    val tabReselects: Map<AppTab, Flow<Unit>> = remember {
        AppTab.entries.associateWith { tab -> flow<Unit> { reselects.collect(MainScreenTabFilter(MainScreenTabMap(this), tab)) } }
    }
    val onSelect: (AppTab) -> Unit = { tab ->
        if (tab != currentTab) {
            nav.switchTab(tab)
        } else if (!nav.popBackStack(tab.root, inclusive = false)) {
            // Nothing above the root to go back from: the root scrolls to its top.
            reselects.tryEmit(tab)
        }
    }

    // The socket runs while the screen is started; coming back also refreshes the profile.
    val scope = rememberCoroutineScope()
    LifecycleStartEffect(container) {
        container.socket.start()
        scope.launch { refreshProfileSafely(container) }
        MainScreenStopEffect(this, container)
    }

    // Completion notifications need the user's leave; the reason comes with the question, once.
    var askNotifications by remember { mutableStateOf(false) }
    val requestNotifications = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    LaunchedEffect(container) {
        firstProfile(container)
        askNotifications = !container.preferences.hasAskedNotifications &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
    }
    if (askNotifications) {
        NotificationRationale(
            onAllow = { requestNotifications.launch(Manifest.permission.POST_NOTIFICATIONS) },
            onDone = {
                container.preferences.markNotificationsAsked()
                askNotifications = false
            },
        )
    }

    // A tapped completion notification opens its report (or the usage page), once.
    LaunchedEffect(nav) {
        container.completionRouter.pending.filterNotNull().collect { destination ->
            when (destination) {
                is CompletionDestination.Research -> nav.openResearch(destination.id)
                is CompletionDestination.Compare -> nav.openCompare(destination.id)
                CompletionDestination.Billing -> nav.openUsage()
            }
            container.completionRouter.consumed()
        }
    }

    // The report on screen gets no notification; in the background nothing counts as shown.
    val started = LocalLifecycleOwner.current.lifecycle.currentStateAsState().value.isAtLeast(Lifecycle.State.STARTED)
    val visible = entry?.takeIf { started }?.completionDestination()
    DisposableEffect(visible) {
        container.completionRouter.setVisible(visible)
        MainScreenDisposeEffect(container)
    }

    val compareCount = container.compareList.items.collectAsStateWithLifecycle().value.size
    val tips = if (compareCount > 0 && isTipPending(SkTip.CompareListPlacement)) {
        mapOf(AppTab.Compare to SkTip.CompareListPlacement)
    } else {
        emptyMap()
    }
    val barInset = floatingTabBarInset()

    CompositionLocalProvider(
        LocalWideLayout provides wide,
        LocalBottomBarInset provides if (showTabBar) barInset else 0.dp,
        LocalTooltipHaze provides hazeState,
        LocalGlassHaze provides hazeState,
    ) {
        Box(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxSize()) {
                if (wide) ListPane(currentTab?.takeIf { it.hasListPane }, nav, tabReselects, listPaneWidth(windowWidth))
                MainNavHost(nav, tabReselects, Modifier.weight(1f))
            }
            if (showTabBar) {
                FloatingTabBar(
                    selected = currentTab,
                    onSelect = onSelect,
                    badges = mapOf(AppTab.Compare to compareCount),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(start = SkSpacing.L, end = SkSpacing.L, bottom = FloatingTabBarBottomMargin)
                        .widthIn(max = FloatingTabBarMaxWidth),
                    hazeState = hazeState,
                    tips = tips,
                )
            }
            SnackbarHost(
                hostState = LocalSnackbarHostState.current,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .then(if (showTabBar) Modifier.padding(bottom = barInset) else Modifier.navigationBarsPadding()),
            )
        }
    }
}

/** Why the app asks to post notifications; either answer closes it for good. */
@Composable
private fun NotificationRationale(onAllow: () -> Unit, onDone: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDone,
        title = { Text(stringResource(R.string.notif_rationale_title)) },
        text = {
            Column {
                Text(stringResource(R.string.notif_rationale_text))
                Text(
                    stringResource(R.string.notif_rationale_hint),
                    Modifier.padding(top = SkSpacing.S),
                    color = SkTheme.colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                onAllow()
                onDone()
            }) { Text(stringResource(R.string.notif_rationale_allow)) }
        },
        dismissButton = { TextButton(onClick = onDone) { Text(stringResource(R.string.notif_rationale_later)) } },
    )
}

/** The report (or the usage page) this entry shows, as the completion router names it. */
private fun NavBackStackEntry.completionDestination(): CompletionDestination? = when {
    destination.hasRoute(ResearchDetailsRoute::class) -> CompletionDestination.Research(toRoute<ResearchDetailsRoute>().id)
    destination.hasRoute(CompareDetailsRoute::class) -> CompletionDestination.Compare(toRoute<CompareDetailsRoute>().id)
    destination.hasRoute(UsageRoute::class) -> CompletionDestination.Billing
    else -> null
}

/**
 * Every destination, each inside its tab's graph except the chat. Wide layouts read from
 * LocalWideLayout inside the destinations, so the graph itself never changes.
 */
@Composable
private fun MainNavHost(nav: NavHostController, tabReselects: Map<AppTab, Flow<Unit>>, modifier: Modifier) {
    val transitions = navTransitions()
    NavHost(
        navController = nav,
        startDestination = SearchGraph,
        modifier = modifier,
        enterTransition = transitions.enter,
        exitTransition = transitions.exit,
        popEnterTransition = transitions.popEnter,
        popExitTransition = transitions.popExit,
    ) {
        navigation<SearchGraph>(startDestination = SearchRoute) {
            composable<SearchRoute> { entry ->
                Destination(nav, entry, tabReselects.getValue(AppTab.Search)) {
                    SearchScreen(onResearchStarted = SearchOpenResearch(nav))
                }
            }
        }
        navigation<ChecksGraph>(startDestination = ChecksRoute) {
            composable<ChecksRoute> { entry ->
                Destination(nav, entry, tabReselects.getValue(AppTab.Checks)) {
                    // On a wide window the list is in the pane; this side waits for a selection.
                    if (LocalWideLayout.current) {
                        DetailPlaceholder(AppTab.Checks)
                    } else {
                        ChecksScreen(
                            onOpen = { id -> nav.navigate(ResearchDetailsRoute(id)) },
                            onGoToSearch = { nav.switchTab(AppTab.Search) },
                        )
                    }
                }
            }
            composable<ResearchDetailsRoute> { entry ->
                val id = entry.toRoute<ResearchDetailsRoute>().id
                Destination(nav, entry) {
                    ResearchDetailsScreen(
                        id = id,
                        onBack = ResearchDetailsPopBack(nav),
                        // Beside the list a new report replaces this one, as the pane expects.
                        onOpenResearch = if (LocalWideLayout.current) {
                            { newId -> openInPane(nav, AppTab.Checks, ResearchDetailsRoute(newId)) }
                        } else {
                            ResearchDetailsOpenResearch(nav)
                        },
                        onOpenMap = { searchId -> nav.navigate(NearbyMapRoute(searchId)) },
                        onOpenChat = { queryName -> nav.navigate(ChatRoute(ChatKind.Research, id, queryName)) },
                    )
                }
            }
            composable<NearbyMapRoute> { entry ->
                Destination(nav, entry) {
                    NearbyMapScreen(searchId = entry.toRoute<NearbyMapRoute>().searchId, onBack = NearbyMapPopBack(nav))
                }
            }
        }
        navigation<CompareGraph>(startDestination = CompareRoute) {
            composable<CompareRoute> { entry ->
                Destination(nav, entry, tabReselects.getValue(AppTab.Compare)) {
                    if (LocalWideLayout.current) {
                        DetailPlaceholder(AppTab.Compare)
                    } else {
                        CompareScreen(onOpen = { id -> nav.navigate(CompareDetailsRoute(id)) })
                    }
                }
            }
            composable<CompareDetailsRoute> { entry ->
                val id = entry.toRoute<CompareDetailsRoute>().id
                Destination(nav, entry) {
                    CompareDetailsScreen(
                        id = id,
                        onBack = CompareDetailsPopBack(nav),
                        onOpenCompare = if (LocalWideLayout.current) {
                            { newId -> openInPane(nav, AppTab.Compare, CompareDetailsRoute(newId)) }
                        } else {
                            { newId -> nav.openCompare(newId) }
                        },
                        onOpenChat = { nav.navigate(ChatRoute(ChatKind.Compare, id)) },
                    )
                }
            }
        }
        navigation<SettingsGraph>(startDestination = SettingsRoute) {
            composable<SettingsRoute> { entry ->
                Destination(nav, entry, tabReselects.getValue(AppTab.Settings)) {
                    if (LocalWideLayout.current) {
                        DetailPlaceholder(AppTab.Settings)
                    } else {
                        SettingsScreen(
                            onOpenUsage = { nav.navigate(UsageRoute) },
                            onOpenAccount = { nav.navigate(AccountSettingsRoute) },
                            onOpenCriteria = { nav.navigate(CriteriaRoute) },
                        )
                    }
                }
            }
            composable<UsageRoute> { entry -> Destination(nav, entry) { UsageScreen(onBack = UsagePopBack(nav)) } }
            composable<AccountSettingsRoute> { entry ->
                Destination(nav, entry) { AccountSettingsScreen(onBack = AccountSettingsPopBack(nav)) }
            }
            composable<CriteriaRoute> { entry -> Destination(nav, entry) { CriteriaScreen(onBack = CriteriaPopBack(nav)) } }
        }
        composable<ChatRoute> { entry ->
            val route = entry.toRoute<ChatRoute>()
            Destination(nav, entry) {
                ChatScreen(route.kind, route.entityId, route.hotelName, onBack = ChatPopBack(nav))
            }
        }
    }
}

/** A destination's content, marked for the wide layout's pane and, for a tab root, given its reselect taps. */
@Composable
private fun Destination(
    nav: NavHostController,
    entry: NavBackStackEntry,
    reselects: Flow<Unit>? = null,
    content: @Composable () -> Unit,
) {
    PaneEntry(nav, entry, LocalWideLayout.current) {
        if (reselects == null) content() else CompositionLocalProvider(LocalTabReselects provides reselects, content)
    }
}
