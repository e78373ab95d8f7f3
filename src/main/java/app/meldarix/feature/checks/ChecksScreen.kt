/*
 * Renders the research history tab: a header with search, a favourites toggle and a filters
 * button, above a pull-to-refresh list of research rows that pages in more items near the end. All
 * list, filter, search, compare and restart state lives in ChecksViewModel and is collected as
 * lifecycle-aware state, so the composables only render it and forward user actions back to the
 * view model. While any listed research is still in progress, the screen keeps polling the view
 * model. Rows show a status badge that moves from a spinner to an error icon, a score chip or a
 * check mark, and favourites get a small heart badge on the hotel avatar.
 */
package app.meldarix.feature.checks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.meldarix.R
import app.meldarix.core.util.formatDateTime
import app.meldarix.data.model.ResearchListItem
import app.meldarix.data.model.ResearchStatus
import app.meldarix.data.repository.DataChange
import app.meldarix.di.appContainer
import app.meldarix.di.PollWhileVisible
import app.meldarix.feature.search.ResearchStartSheet
import app.meldarix.ui.components.CircleIconButton
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.components.EmptyState
import app.meldarix.ui.components.ErrorState
import app.meldarix.ui.components.HotelAvatar
import app.meldarix.ui.components.LoadingState
import app.meldarix.ui.components.ScoreChip
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.components.SkSearchField
import app.meldarix.ui.components.SwipeAction
import app.meldarix.ui.components.TransparentHeaderLayout
import app.meldarix.ui.components.stateArea
import app.meldarix.ui.navigation.LocalBottomBarInset
import app.meldarix.ui.navigation.OnTabReselected
import app.meldarix.ui.theme.ScoreColors
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/** Пока ресёрч в работе, подставляет финальный статус и AI-балл из события обновления. */
internal fun ResearchListItem.withFinal(final: DataChange.ResearchUpdated?): ResearchListItem =
    if (final?.rawStatus != null && status.isInProgress()) {
        // Only an item whose own status is still in progress takes the event's rawStatus, and only
        // when the event carries one. The event's score replaces the old one only if it is
        // non-null. For example, an in-progress item with aiScore null and an event with a
        // rawStatus and aiScore 8.1 becomes a copy with both set. The same event with aiScore null
        // keeps the item's old score.
        copy(rawStatus = final.rawStatus, aiScore = final.aiScore ?: aiScore)
    } else {
        // The item is returned unchanged when there is no event, the event has no rawStatus, or
        // the item is already past the in-progress stage.
        this
    }

/**
 * Pass selectedId to highlight the row with that id, for example the one shown in a detail pane.
 * onOpen receives a research id, both from row taps and from a freshly started restart.
 * onGoToSearch is offered only from the empty-history state.
 */
@Composable
fun ChecksScreen(
    onOpen: (String) -> Unit,
    onGoToSearch: () -> Unit,
    selectedId: String? = null,
) {
    val context = LocalContext.current
    val container = context.appContainer
    // margin is used for the list's start, end and bottom padding, so rows line up with the
    // header's horizontal padding.
    val margin = SkSpacing.L
    // The factory lambda runs only when no ChecksViewModel exists yet for this owner, so the
    // container's dependencies are captured once and survive recomposition and configuration
    // changes.
    val viewModel: ChecksViewModel = viewModel {
        ChecksViewModel(container.research, container.hotels, container.compareList, container.changes)
    }
    // Both are handed to the rows as State, so each row reads the current value itself.
    val compareItems = viewModel.compareItems.collectAsStateWithLifecycle()
    val actionRequests = viewModel.actionRequests.collectAsStateWithLifecycle()
    // A non-null restartTarget is what opens the restart sheet below. Dismissing it in the view
    // model is what closes the sheet.
    val restartTarget by viewModel.restartTarget.collectAsStateWithLifecycle()
    val list by viewModel.list.collectAsStateWithLifecycle()
    val filters by viewModel.filters.collectAsStateWithLifecycle()
    val searchQuery by viewModel.searchText.collectAsStateWithLifecycle()
    var showFilters by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    // Reselecting the tab jumps to the top without animation, because scrollToItem does not
    // animate.
    OnTabReselected { listState.scrollToItem(0) }
    val openRowId = remember { mutableStateOf<String?>(null) }
    // При скролле списка закрываем раскрытую свайп-строку.
    val isScrolling = listState.isScrollInProgress
    LaunchedEffect(isScrolling) { if (listState.isScrollInProgress) openRowId.value = null }
    CollectMessages(viewModel.messages.flow)
    // Гидрация в полёте: опрашиваем, пока в списке есть ресёрчи в работе.
    val isInProgress = list.items.any { it.status.isInProgress() }
    // isInProgress is recomputed on every recomposition from the current items, so polling stops
    // once the last in-progress research leaves that state.
    PollWhileVisible(isInProgress, 5000L) { viewModel.refreshSilently() }

    // Пагинация: догружаем следующую страницу у самого конца списка.
    val shouldLoadMore by remember {
        derivedStateOf {
            // With nothing laid out, lastVisible falls back to 0, and 0 >= total - 5 holds for any
            // list of five items or fewer. For example, with 20 items and the last visible index
            // 15, 15 >= 15 is true and a load is requested.
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisible >= listState.layoutInfo.totalItemsCount - 5
        }
    }
    // list.items.size is a key so the effect runs again after a page is appended. If the user is
    // still within five items of the end, the next page is requested without needing a scroll.
    LaunchedEffect(shouldLoadMore, list.items.size) {
        if (shouldLoadMore) viewModel.loadMore()
    }

    TransparentHeaderLayout(
        header = {
            // Поиск (слева, растягивается) + действия справа: «только избранное» и фильтры;
            // кнопка подсвечена, когда соответствующий фильтр активен.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SkSpacing.L, vertical = SkSpacing.S),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The search text lives in the view model, and every keystroke goes through
                // onSearchChange. The field grows to fill whatever space the two buttons leave.
                SkSearchField(
                    value = searchQuery,
                    onValueChange = remember(viewModel) { ChecksSearchChangeFunction(viewModel) },
                    placeholder = stringResource(R.string.filters_search_placeholder),
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(SkSpacing.S))
                // The favourites button flips only favoritesOnly and keeps every other filter
                // through copy. It shows a filled heart while the filter is active.
                CircleIconButton(
                    icon = if (filters.favoritesOnly) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
                    onClick = { viewModel.applyFilters(filters.copy(favoritesOnly = !filters.favoritesOnly)) },
                    contentDescription = stringResource(R.string.filters_only_favorites),
                    selected = filters.favoritesOnly,
                )
                Spacer(Modifier.width(SkSpacing.S))
                // The filters button only opens the sheet. It is highlighted from hasSheetFilters,
                // so favoritesOnly on its own does not light it up.
                CircleIconButton(
                    icon = Icons.Outlined.Tune,
                    onClick = { showFilters = true },
                    contentDescription = stringResource(R.string.filters_title),
                    selected = filters.hasSheetFilters,
                )
            }
        },
    ) { padding ->
        val pullState = rememberPullToRefreshState()
        // The indicator is padded by the header's insets, so the refresh spinner appears below the
        // transparent header instead of behind it.
        PullToRefreshBox(
            isRefreshing = list.isRefreshing,
            onRefresh = remember(viewModel) { ChecksRefreshAction(viewModel) },
            state = pullState,
            modifier = Modifier.fillMaxSize(),
            indicator = {
                PullToRefreshDefaults.Indicator(
                    state = pullState,
                    isRefreshing = list.isRefreshing,
                    modifier = Modifier.align(Alignment.TopCenter).padding(padding),
                )
            },
        ) {
            // Branch order matters. The initial load wins over everything. An error replaces
            // content only when there are no items, so a failed refresh keeps the existing list
            // visible. An empty result under active filters is checked before plain empty history,
            // so it offers a filter reset instead of a trip to search.
            when {
                list.isInitialLoading -> LoadingState(Modifier.stateArea(padding))
                // The error is read twice because list.error is not smart-cast here. It is a
                // string resource id passed to stringResource.
                list.error != null && list.items.isEmpty() ->
                    ErrorState(stringResource(list.error!!), onRetry = remember(viewModel) { ChecksRetryAction(viewModel) }, modifier = Modifier.stateArea(padding))
                list.items.isEmpty() && filters.areApplied ->
                    // Фильтр скрыл всё — предлагаем сбросить фильтры.
                    EmptyState(
                        icon = Icons.Outlined.Search,
                        title = stringResource(R.string.no_researches_with_filters),
                        actionLabel = stringResource(R.string.filters_reset),
                        onAction = remember(viewModel) { ChecksResetFiltersAction(viewModel) },
                        modifier = Modifier.stateArea(padding),
                    )
                list.items.isEmpty() ->
                    EmptyState(
                        icon = Icons.Outlined.History,
                        title = stringResource(R.string.no_research_history),
                        text = stringResource(R.string.no_research_history_hint),
                        actionLabel = stringResource(R.string.go_to_search),
                        onAction = onGoToSearch,
                        modifier = Modifier.stateArea(padding),
                    )
                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    // Снизу — отступ под плавающий таб-бар, чтобы последняя строка не пряталась за ним.
                    contentPadding = PaddingValues(start = margin, top = padding.calculateTopPadding(), end = margin, bottom = margin + LocalBottomBarInset.current),
                    verticalArrangement = Arrangement.spacedBy(SkSpacing.S),
                ) {
                    // Keying by id keeps scroll position and row state stable when refreshes or
                    // new pages reorder or insert items. LazyColumn throws if two items share an
                    // id.
                    // Each row sits in a swipe drawer with its favourite, compare and restart
                    // actions; only one row is open at a time.
                    val rowContent = ChecksResearchItemContent(
                        list.items, viewModel, compareItems, actionRequests, openRowId, onOpen, selectedId,
                    )
                    items(list.items.size, key = ItemKeyAt({ it.id }, list.items)) { index -> rowContent(this, index) }
                    // The loading-more footer is appended after the last row only while a page is
                    // being fetched. Adding it can change totalItemsCount, which the
                    // shouldLoadMore check reads.
                    if (list.isLoadingMore) item { Box(Modifier.fillMaxWidth().padding(SkSpacing.L), contentAlignment = Alignment.Center) { CircularProgressIndicator(modifier = Modifier.size(24.dp), color = SkTheme.colors.primary) } }
                }
            }
        }
    }

    // Шторка перезапуска ресёрча для выбранного отеля.
    restartTarget?.let { target ->
        ResearchStartSheet(
            hotel = target.hotel,
            onDismiss = viewModel::dismissRestart,
            onStarted = { id -> viewModel.dismissRestart(); onOpen(id) },
            prefillCriteria = target.criteriaIds,
        )
    }

    // Шторка фильтров.
    if (showFilters) {
        // onApply closes the sheet first and then hands the whole new filter set to the view
        // model, replacing the current filters rather than merging with them.
        ResearchFiltersSheet(
            filters = filters,
            onDismiss = { showFilters = false },
            onApply = { newFilters -> showFilters = false; viewModel.applyFilters(newFilters) },
        )
    }
}

/** Свайп-действия строки истории: у ресёрча в работе их нет, у незавершённого — только
 *  избранное, у готового — «Повторить», «В сравнение» и «В избранное». */
@Composable
internal fun researchSwipeActions(
    item: ResearchListItem,
    isInCompare: Boolean,
    isBusy: Boolean,
    onToggleFavorite: () -> Unit,
    onToggleCompare: () -> Unit,
    onRestart: () -> Unit,
): List<SwipeAction> {
    // An in-progress research gets no swipe actions at all, not even the favourite toggle.
    if (item.status.isInProgress()) return emptyList()
    // The favourite action reflects the item's current state in icon, label and active flag. It is
    // never disabled by isBusy.
    val favorite = SwipeAction(
        icon = if (item.isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
        label = stringResource(if (item.isFavorite) R.string.remove_from_favorites else R.string.add_to_favorites),
        active = item.isFavorite, onClick = onToggleFavorite,
    )
    return when {
        // Any status that is neither in progress nor Done, for example Error, falls here and
        // offers only the favourite action.
        item.status != ResearchStatus.Done -> listOf(favorite)
        else -> {
            // Both the compare and restart actions are disabled while isBusy, so another toggle or
            // restart cannot start until the current one finishes.
            val compare = SwipeAction(
                icon = ImageVector.vectorResource(R.drawable.ic_tab_compare),
                label = stringResource(if (isInCompare) R.string.compare_remove_hotel else R.string.compare_add_hotel),
                active = isInCompare,
                enabled = !isBusy,
                onClick = onToggleCompare,
            )
            // The list order is restart, compare, favourite, and SwipeAction receives them in that
            // order.
            listOf(
                SwipeAction(
                    icon = Icons.Outlined.Refresh,
                    label = stringResource(R.string.research_again),
                    enabled = !isBusy,
                    onClick = onRestart,
                ),
                compare,
                favorite,
            )
        }
    }
}

/** Строка истории: аватар отеля по `place_id` с сердечком избранного, название запроса,
 *  дата/время создания, адрес отеля и справа статус либо AI-балл чека. */
@Composable
fun ResearchRow(item: ResearchListItem, onClick: () -> Unit, selected: Boolean = false) {
    // Colours come from the app theme, while typography comes from MaterialTheme.
    val colors = SkTheme.colors
    SkCard(onClick = onClick, contentPadding = PaddingValues(SkSpacing.M), selected = selected) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The Box stacks the favourite badge on top of the avatar, pinned to its top-start
            // corner.
            Box {
                HotelAvatar(placeId = item.placeId, size = 64.dp)
                if (item.isFavorite) FavoriteBadge(Modifier.align(Alignment.TopStart))
            }
            Spacer(Modifier.width(SkSpacing.M))
            // The text column takes all the width left after the avatar and the status badge, so
            // long names and addresses wrap or get cut with an ellipsis instead of pushing the
            // badge off screen.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = item.queryName,
                        style = MaterialTheme.typography.titleMedium,
                        color = colors.textPrimary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                }
                // When formatDateTime returns null for createdAt, the date line is left out rather
                // than showing empty text.
                formatDateTime(item.createdAt)?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = colors.textSecondary)
                }
                // A blank address adds no line, so the row does not keep an empty gap.
                if (item.address.isNotBlank()) {
                    Text(
                        text = item.address,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.textSecondary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Spacer(Modifier.width(SkSpacing.S))
            // Status and score are passed separately, and the badge decides which one to show.
            ResearchStatusBadge(item.status, item.aiScore)
        }
    }
}

/** Бейдж результата чека в строке истории: пока бэк наполняет ресёрч — крутится
 *  спиннер, ошибка — иконка ⚠ красным, при положительном AI-балле — бейдж с баллом,
 *  иначе — галочка «Готово». */
@Composable
fun ResearchStatusBadge(status: ResearchStatus, score: Double?) {
    val colors = SkTheme.colors
    // The first matching case wins, so an in-progress status shows a spinner even if a score is
    // already present. An error shows the warning icon regardless of score. For example, Done with
    // 7.5 shows ScoreChip(7.5), while Done with 0.0 or null shows the check mark.
    when {
        status.isInProgress() -> CircularProgressIndicator(
            modifier = Modifier.size(22.dp), strokeWidth = 2.dp, color = colors.primary,
        )
        status == ResearchStatus.Error -> Icon(
            Icons.Filled.Warning, contentDescription = stringResource(R.string.status_failed),
            tint = colors.danger,
        )
        score != null && score > 0 -> ScoreChip(score)
        else -> Icon(
            Icons.Filled.Check, contentDescription = stringResource(R.string.status_completed),
            tint = colors.primary,
        )
    }
}

/** Сердечко «В избранном» на уголке аватарки отеля в истории: белая подложка 28dp и
 *  сердце цвета `ScoreColors.good` 24dp поверх. a11y — через
 *  `semantics { contentDescription }` на корневом `Box`. */
@Composable
private fun FavoriteBadge(modifier: Modifier = Modifier) {
    // The label is resolved outside the semantics block because stringResource is composable and
    // cannot be called inside that lambda.
    val inFavorites = stringResource(R.string.in_favorites)
    Box(
        modifier = modifier.semantics { contentDescription = inFavorites },
        contentAlignment = Alignment.Center,
    ) {
        // Декоративные слои под аннотированным корнем — без собственного описания.
        Icon(
            imageVector = Icons.Filled.Favorite, contentDescription = null,
            tint = Color.White, modifier = Modifier.size(28.dp),
        )
        // This icon is drawn after the white one, so it sits on top. The 28dp white heart behind
        // the 24dp coloured one leaves a ring of (28 - 24) / 2 = 2dp on each side, which keeps the
        // badge readable over any avatar image.
        Icon(
            imageVector = Icons.Filled.Favorite, contentDescription = null,
            tint = ScoreColors.good, modifier = Modifier.size(24.dp),
        )
    }
}
