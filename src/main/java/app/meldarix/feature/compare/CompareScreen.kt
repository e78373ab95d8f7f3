/*
 * Renders the compare list tab and its sheets. CompareScreen gets a CompareListViewModel built
 * from the app container and collects the model's flows as lifecycle-aware state. It picks one of
 * four bodies from the list state: loading, error, empty, or a paged LazyColumn of CompareRow
 * cards. Searching, refreshing, paging, sorting, a Done row's "compare again" swipe action and
 * restart dismissal go back to the model.
 * Opening the filters and start sheets is held in local flags, and a chosen or newly created
 * compare leaves through onOpen. Polling while any row is in progress and loading the next page
 * near the end both depend on the current list state.
 */
package app.meldarix.feature.compare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.meldarix.R
import app.meldarix.core.util.formatDateTime
import app.meldarix.data.model.CompareListItem
import app.meldarix.data.model.CompareSort
import app.meldarix.data.model.CompareStatus
import app.meldarix.di.PollWhileVisible
import app.meldarix.di.appContainer
import app.meldarix.feature.checks.FiltersSheetScaffold
import app.meldarix.feature.checks.SortGroup
import app.meldarix.ui.components.CircleIconButton
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.components.EmptyState
import app.meldarix.ui.components.ErrorState
import app.meldarix.ui.components.HotelAvatar
import app.meldarix.ui.components.LoadingState
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.components.SkSearchField
import app.meldarix.ui.components.SkTip
import app.meldarix.ui.components.SkTipAnchor
import app.meldarix.ui.components.SwipeAction
import app.meldarix.ui.components.SwipeActionsRow
import app.meldarix.ui.components.TransparentHeaderLayout
import app.meldarix.ui.components.invalidate
import app.meldarix.ui.components.isTipPending
import app.meldarix.ui.components.rememberTips
import app.meldarix.ui.components.stateArea
import app.meldarix.ui.navigation.LocalBottomBarInset
import app.meldarix.ui.navigation.OnTabReselected
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/**
 * Caps the avatars drawn per row. Avatars step 38dp apart, so five of them sit at offsets 0 to
 * 152dp and the "+N" bubble takes the next slot at 190dp. For example, seven researches draw five
 * avatars and a "+2" bubble.
 */
private const val MAX_AVATARS = 5

/** The "Compare" tab: the compare list with search, sort filters and a "new compare" flow. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CompareScreen(
    onOpen: (String) -> Unit,
    selectedId: String? = null,
) {
    // The factory lambda runs only when no CompareListViewModel exists yet for the current
    // ViewModelStoreOwner, so list, filters and search text survive recomposition and
    // configuration changes.
    val container = LocalContext.current.appContainer
    val model = viewModel<CompareListViewModel> {
        CompareListViewModel(container.compare, container.compareList, container.changes)
    }
    val list by model.list.collectAsStateWithLifecycle()
    val filters by model.filters.collectAsStateWithLifecycle()
    val searchText by model.searchText.collectAsStateWithLifecycle()
    val selectedHotels by model.selectedHotels.collectAsStateWithLifecycle()
    val restartRequests by model.restartRequests.collectAsStateWithLifecycle()
    val restartCriteria by model.restartCriteria.collectAsStateWithLifecycle()
    CollectMessages(model.messages.flow)
    // These flags use remember rather than rememberSaveable. Open sheets therefore close after a
    // configuration change, while the model's state is kept.
    var showFilters by remember { mutableStateOf(false) }
    var showStart by remember { mutableStateOf(false) }
    val tips = rememberTips()
    val listState = rememberLazyListState()

    // Re-tapping the active bottom-tab returns this screen to its top.
    OnTabReselected { listState.scrollToItem(0) }

    // The one row whose swipe actions are open, if any.
    val openRowId = remember { mutableStateOf<String?>(null) }
    // The effect relaunches on every change of isScrollInProgress. Only the switch into scrolling
    // clears openRowId; the end of a scroll leaves it as it is.
    LaunchedEffect(listState.isScrollInProgress) { if (listState.isScrollInProgress) openRowId.value = null }
    // Poll while any compare is still in progress, so it turns ready/error without opening it.
    PollWhileVisible(list.items.any { it.status.isInProgress() }, 5000L) { model.refreshSilently() }
    // Infinite scroll: fetch the next page when nearing the end of the loaded rows.
    val nearEnd by remember {
        // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
        // frame. Example: with 20 items and index 15 as the last visible one, 15 >= 20 - 5 is
        // true. With no laid-out items, the check compares 0 against -5 and also reads true.
        derivedStateOf { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= listState.layoutInfo.totalItemsCount - 5 }
    }
    // Keying on items.size as well as nearEnd relaunches the effect after each page is appended.
    // If the view is still near the end, the next page is requested without waiting for nearEnd to
    // flip false and back.
    LaunchedEffect(nearEnd, list.items.size) { if (nearEnd) model.loadMore() }

    TransparentHeaderLayout(
        header = {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = SkSpacing.L, vertical = SkSpacing.S),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SkSearchField(
                    value = searchText,
                    onValueChange = CompareSearchChange(model),
                    placeholder = stringResource(R.string.filters_search_placeholder),
                    modifier = Modifier.weight(1f),
                )
                // The start action and its count badge appear only when at least one hotel is
                // selected. The empty state below uses the same condition for its action.
                if (selectedHotels.isNotEmpty()) {
                    Spacer(Modifier.width(SkSpacing.S))
                    // The anchor gets CompareStart only while that tip is pending; otherwise it
                    // gets null.
                    SkTipAnchor(if (isTipPending(SkTip.CompareStart)) SkTip.CompareStart else null) {
                        CircleIconButton(
                            Icons.Outlined.Add,
                            stringResource(R.string.compare_start), {
                                tips.invalidate(SkTip.CompareStart)
                                showStart = true
                            },
                            tint = SkTheme.colors.primary,
                            badgeCount = selectedHotels.size, // how many hotels are picked for the compare
                            badge = true,
                        )
                    }
                }
                Spacer(Modifier.width(SkSpacing.S))
                CircleIconButton(
                    Icons.Outlined.Tune,
                    stringResource(R.string.filters_title), { showFilters = true },
                    // Tint the button when a non-default sort is applied.
                    badge = filters.sort != CompareSort.NewestFirst,
                )
            }
        },
    ) { contentPadding ->
        val pullState = rememberPullToRefreshState()
        // isRefreshing comes from the list state, so the spinner tracks the model's refresh rather
        // than the gesture alone. The indicator is pushed down by the header's content padding so
        // it appears below the transparent header.
        PullToRefreshBox(
            isRefreshing = list.isRefreshing,
            onRefresh = CompareRefresh(model),
            modifier = Modifier.fillMaxSize(),
            state = pullState,
            indicator = {
                PullToRefreshDefaults.Indicator(
                    state = pullState,
                    isRefreshing = list.isRefreshing,
                    modifier = Modifier.align(Alignment.TopCenter).padding(contentPadding),
                )
            },
        ) {
            // Branch order matters. Initial loading wins over everything else. An error takes the
            // whole area only when no rows are loaded, so a failed refresh with rows already
            // present keeps showing the list.
            when {
                list.isInitialLoading -> LoadingState(Modifier.stateArea(contentPadding))
                // list is a delegated local, so the compiler cannot smart-cast error; the !!
                // relies on the null check in this same condition.
                list.error != null && list.items.isEmpty() ->
                    ErrorState(stringResource(list.error!!), CompareRetry(model), Modifier.stateArea(contentPadding))
                list.items.isEmpty() -> EmptyState(
                    icon = Icons.Filled.Star,
                    title = stringResource(R.string.compare_placeholder_title),
                    modifier = Modifier.stateArea(contentPadding),
                    text = stringResource(R.string.compare_placeholder_text),
                    // Same "new compare" affordance as the header action, shown only when a selection is ready.
                    actionLabel = if (selectedHotels.isNotEmpty()) stringResource(R.string.compare_start) else null,
                    onAction = { showStart = true },
                )
                else -> {
                    // The bottom inset keeps the last card clear of the floating tab bar.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(
                            start = SkSpacing.L,
                            top = contentPadding.calculateTopPadding(),
                            end = SkSpacing.L,
                            bottom = SkSpacing.L + LocalBottomBarInset.current,
                        ),
                        verticalArrangement = Arrangement.spacedBy(SkSpacing.S),
                    ) {
                        // Keying rows by id keeps row state and scroll position attached to the
                        // right compare when pages are appended or a refresh reorders rows.
                        // LazyColumn rejects duplicate keys, so ids must be unique across loaded
                        // pages.
                        items(list.items, key = { it.id }) { item ->
                            val onRestart = remember(model, item) { CompareRestart(model, item) }
                            // Only finished compares can be compared again.
                            val actions = if (item.status == CompareStatus.Done) listOf(
                                SwipeAction(
                                    stringResource(R.string.compare_again),
                                    Icons.Outlined.Refresh,
                                    enabled = item.id !in restartRequests,
                                    onClick = onRestart,
                                ),
                            ) else emptyList()
                            SwipeActionsRow(
                                actions,
                                openRowId.value == item.id,
                                remember(item) { CompareRowSelect(item, openRowId) },
                                Modifier.animateItem(),
                            ) { onRowClick ->
                                CompareRow(
                                    item = item,
                                    onClick = remember(onRowClick, onOpen, item) { CompareRowClick(onRowClick, onOpen, item) },
                                    selected = item.id == selectedId,
                                )
                            }
                        }
                        // The footer spinner is one extra lazy item. While it is present,
                        // totalItemsCount includes it, which shifts the nearEnd threshold by one.
                        if (list.isLoadingMore) {
                            item {
                                Box(Modifier.fillMaxWidth().padding(SkSpacing.L), contentAlignment = Alignment.Center) {
                                    CircularProgressIndicator(Modifier.size(24.dp), SkTheme.colors.primary)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Filters sheet. The sort is picked into a local draft and applied only on confirm.
    if (showFilters) {
        // The draft is remembered inside the if block, so it is dropped when the sheet closes and
        // re-seeded from filters.sort on each opening. Dismissing therefore discards an unapplied
        // choice.
        var draftSort by remember { mutableStateOf(filters.sort) }
        // Reset bypasses the draft and applies NewestFirst directly. Both apply and reset close
        // the sheet before calling the model.
        FiltersSheetScaffold(
            onDismiss = { showFilters = false },
            onApply = {
                showFilters = false
                model.applySort(draftSort)
            },
            onReset = {
                showFilters = false
                model.applySort(CompareSort.NewestFirst)
            },
        ) {
            // Options appear in enum declaration order. The label lambda maps every entry other
            // than NewestFirst to the oldest-first string.
            SortGroup(CompareSort.entries, draftSort, label = { if (it == CompareSort.NewestFirst) R.string.filters_newest_first else R.string.filters_oldest_first }) { sort ->
                draftSort = sort
            }
        }
    }

    // Restart request: the start sheet gets the earlier criteria and opens the new compare.
    restartCriteria?.let { criteria ->
        CompareStartSheet(
            onDismiss = model::dismissRestart,
            onStarted = { newId ->
                model.dismissRestart()
                onOpen(newId)
            },
            prefilledCriteria = criteria,
        )
    }

    // Start sheet opened from the header action or the empty state.
    if (showStart) {
        // No criteria are passed here, so the sheet uses its default prefilledCriteria. The flag is
        // cleared before navigating, so the sheet does not reappear when this screen is composed
        // again.
        CompareStartSheet(
            onDismiss = { showStart = false },
            onStarted = { newId ->
                showStart = false
                onOpen(newId)
            },
        )
    }
}

/** A compare row: avatar stack of the compared hotels, their query names, status and creation time. */
@Composable
private fun CompareRow(
    item: CompareListItem,
    onClick: () -> Unit,
    selected: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = SkTheme.colors
    // The same sorted order feeds both the avatar strip and the joined names, so the first avatar
    // matches the first name.
    val researches = item.sortedResearches
    // selected is true only for the row whose id equals the screen's selectedId.
    SkCard(modifier, onClick, selected = selected) {
        // Fixed-height strip of overlapping avatars.
        Box(Modifier.height(60.dp)) {
            // Collapse rule: show up to five avatars; more collapse into a `+N` bubble.
            researches.take(MAX_AVATARS).forEachIndexed { index, research ->
                Box(Modifier.offset(x = (index * 38).dp)) {
                    // Avatars are 56dp wide but step only 38dp, so each one overlaps the previous
                    // by 18dp. Later Box children draw on top, and the 2dp card-coloured border
                    // keeps the outlines apart.
                    HotelAvatar(
                        research.placeId,
                        Modifier.border(2.dp, colors.card, CircleShape),
                        size = 56.dp,
                    )
                    // Badge on the winning hotel.
                    if (research.id == item.winnerResearchId) {
                        // Centre the 16dp mark in the 24dp badge.
                        Box(
                            Modifier.size(24.dp)
                                .background(colors.card, CircleShape)
                                .border(1.dp, colors.cardBorder, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The badge Box uses the parent Box's default top-start alignment, so
                            // the star sits over the winner avatar's top-left corner. The content
                            // description makes the winner audible to screen readers.
                            Icon(Icons.Filled.Star, stringResource(R.string.winner), Modifier.size(16.dp), tint = colors.primary)
                        }
                    }
                }
            }
            // The bubble appears only when there are more than five researches. Example: eight
            // researches give "+3" at 5 × 38 = 190dp.
            if (researches.size > MAX_AVATARS) {
                Box(
                    Modifier.offset(x = (MAX_AVATARS * 38).dp).size(56.dp)
                        .background(colors.cardSecondary, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("+${researches.size - MAX_AVATARS}", color = colors.textSecondary)
                }
            }
        }
        Spacer(Modifier.height(SkSpacing.S))
        // All researches are joined here, not just the five with avatars. Long lists are cut to
        // two lines with an ellipsis.
        Text(
            researches.joinToString(", ") { it.queryName },
            color = colors.textPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(SkSpacing.Xs))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // In-progress is checked first, then Error; every other status gets the check icon.
            // The check icon has a null description, so only the failure state is announced.
            when {
                item.status.isInProgress() -> CircularProgressIndicator(Modifier.size(18.dp), colors.primary, strokeWidth = 2.dp)
                item.status == CompareStatus.Error ->
                    Icon(Icons.Filled.Warning, stringResource(R.string.compare_failed), Modifier.size(20.dp), tint = colors.danger)
                else -> Icon(Icons.Filled.CheckCircle, null, Modifier.size(20.dp), tint = colors.primary)
            }
            Spacer(Modifier.width(SkSpacing.S))
            // formatDateTime returns a nullable string; when it is null, the row shows the status
            // icon with no time text.
            formatDateTime(item.createdAt)?.let {
                Text(it, color = colors.textSecondary, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
