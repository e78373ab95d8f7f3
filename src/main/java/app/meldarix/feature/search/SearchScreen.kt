/*
 * Renders the hotel search tab: a search field sits in a transparent header, and the body below it
 * is chosen by the view model's current search result. The view model is built from the app
 * container's hotels, compare list and preferences. This screen collects its state, compare items,
 * onboarding flag and messages. Submitting the field clears keyboard focus before starting a
 * search, and a failed search offers a retry that calls the same search. Tapping research on a
 * card stores that hotel locally, which opens a start sheet that reports the started id upward.
 */
package app.meldarix.feature.search

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material.icons.outlined.TravelExplore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import app.meldarix.R
import app.meldarix.data.model.Hotel
import app.meldarix.data.model.SavedCompareItem
import app.meldarix.di.appContainer
import app.meldarix.ui.components.AdaptiveGridCells
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.components.EmptyState
import app.meldarix.ui.components.SkSearchField
import app.meldarix.ui.components.SymbolsLoadingState
import app.meldarix.ui.components.TransparentHeaderLayout
import app.meldarix.ui.components.stateArea
import app.meldarix.ui.navigation.LocalBottomBarInset
import app.meldarix.ui.navigation.OnTabReselected
import app.meldarix.ui.theme.SkSpacing

@Composable
fun SearchScreen(onResearchStarted: (String) -> Unit) {
    // The factory's initializer runs only when no SearchViewModel exists yet for the current
    // owner, so recompositions reuse the same model and the container captured when it was first
    // created.
    val container = LocalContext.current.appContainer
    val model: SearchViewModel = viewModel(
        factory = viewModelFactory {
            initializer { SearchViewModel(container.hotels, container.compareList, container.preferences) }
        },
    )

    val state by model.state.collectAsStateWithLifecycle()
    val compareItems by model.compareItems.collectAsStateWithLifecycle()
    val showOnboarding by model.showOnboarding.collectAsStateWithLifecycle()
    // The hotel being checked is held with plain remember rather than in the view model, so it
    // does not survive a configuration change as the view model's state does.
    var checkingHotel by remember { mutableStateOf<Hotel?>(null) }
    val focusManager = LocalFocusManager.current
    CollectMessages(model.messages.flow)

    TransparentHeaderLayout(
        header = {
            SkSearchField(
                value = state.query,
                onValueChange = model::onQueryChange,
                placeholder = stringResource(R.string.search_placeholder),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SkSpacing.L, vertical = SkSpacing.S),
                onSearch = {
                    focusManager.clearFocus()
                    model.search()
                },
            )
        },
    ) { padding ->
        when (val result = state.result) {
            // Loading replaces the whole body, so any grid of earlier results leaves the
            // composition while a search runs.
            SearchResult.Loading -> SymbolsLoadingState(
                label = stringResource(R.string.searching_for_hotels),
                icon = Icons.Outlined.TravelExplore,
                modifier = Modifier.stateArea(padding),
            )
            is SearchResult.Failed -> EmptyState(
                icon = Icons.Outlined.ErrorOutline,
                title = stringResource(result.message),
                modifier = Modifier.stateArea(padding),
                actionLabel = stringResource(R.string.retry),
                onAction = model::search,
            )
            // Idle chooses between onboarding and the placeholder, and Crossfade animates the swap
            // when showOnboarding changes, for example after hideOnboarding is called.
            SearchResult.Idle -> Crossfade(
                targetState = showOnboarding,
                label = "searchOnboarding",
            ) { onboarding ->
                if (onboarding) {
                    SearchOnboarding(
                        onDismiss = { model.hideOnboarding() },
                        modifier = Modifier.stateArea(padding),
                    )
                } else {
                    EmptyState(
                        icon = Icons.Outlined.Search,
                        title = stringResource(R.string.search_placeholder_title),
                        modifier = Modifier.stateArea(padding),
                        text = stringResource(R.string.search_placeholder_text),
                    )
                }
            }
            is SearchResult.Hotels -> if (result.hotels.isEmpty()) {
                // A Hotels result with an empty list means a search finished with no matches,
                // which is kept apart from Idle, where no search has produced results yet.
                EmptyState(
                    icon = Icons.Outlined.SearchOff,
                    title = stringResource(R.string.search_nothing_found),
                    modifier = Modifier.stateArea(padding),
                )
            } else {
                // The grid state is remembered inside this branch, so it is dropped whenever the
                // result leaves the non-empty Hotels case, and the next results start scrolled to
                // the top.
                val gridState = rememberLazyGridState()
                // Reselecting the current tab jumps to the first item with a zero offset.
                OnTabReselected { gridState.scrollToItem(0, 0) }
                val bottomInset = LocalBottomBarInset.current
                // The top content padding comes from the header layout so the first row starts
                // below the header. The bottom padding adds the bottom bar inset to SkSpacing.L so
                // the last row clears the bar.
                LazyVerticalGrid(
                    columns = AdaptiveGridCells,
                    state = gridState,
                    contentPadding = PaddingValues(
                        start = SkSpacing.L,
                        top = padding.calculateTopPadding(),
                        end = SkSpacing.L,
                        bottom = SkSpacing.L + bottomInset,
                    ),
                    verticalArrangement = Arrangement.spacedBy(SkSpacing.M),
                    horizontalArrangement = Arrangement.spacedBy(SkSpacing.M),
                ) {
                    // Items are keyed by hotel id so animateItem can follow each card as the list
                    // changes, and Compose requires these keys to be unique within the list. A
                    // card counts as in compare when any saved item's searchId equals its id. Only
                    // the first hotel in the result list is flagged to show the tips, so that flag
                    // depends on the order the results arrive in.
                    items(
                        items = result.hotels,
                        key = { it.id },
                    ) { hotel ->
                        HotelCard(
                            hotel = hotel,
                            inCompare = hotel.id in compareItems.map(SavedCompareItem::searchId),
                            onToggleCompare = { model.toggleCompare(hotel) },
                            onResearch = { checkingHotel = hotel },
                            modifier = Modifier.animateItem(),
                            showTips = hotel.id == result.hotels.first().id,
                        )
                    }
                }
            }
        }
    }

    // The sheet is shown only while a hotel is stored. Starting clears the hotel before calling
    // onResearchStarted, so the sheet closes whatever the caller does with the id.
    checkingHotel?.let { hotel ->
        ResearchStartSheet(
            hotel = hotel,
            onDismiss = { checkingHotel = null },
            onStarted = { id ->
                checkingHotel = null
                onResearchStarted(id)
            },
        )
    }
}
