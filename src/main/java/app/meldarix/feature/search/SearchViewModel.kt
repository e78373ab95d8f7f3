/*
 * Drives the hotel search tab: the query text, the result of the last search, the compare picks
 * and whether the first-run hint is still shown. A new search cancels the one still running.
 */
package app.meldarix.feature.search

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.R
import app.meldarix.core.network.ApiError
import app.meldarix.core.storage.AppPreferences
import app.meldarix.core.storage.CompareListStore
import app.meldarix.data.model.Hotel
import app.meldarix.data.model.SavedCompareItem
import app.meldarix.data.model.toCompareItem
import app.meldarix.data.repository.HotelRepository
import app.meldarix.ui.components.MessageChannel
import app.meldarix.ui.components.UiMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** What the body of the search tab shows. */
sealed interface SearchResult {
    /** No search yet. */
    data object Idle : SearchResult
    data object Loading : SearchResult
    data class Failed(@StringRes val message: Int) : SearchResult
    /** An empty list means the search found nothing. */
    data class Hotels(val hotels: List<Hotel>) : SearchResult
}

data class SearchUiState(val query: String = "", val result: SearchResult = SearchResult.Idle)

class SearchViewModel(
    private val hotels: HotelRepository,
    private val compareList: CompareListStore,
    private val preferences: AppPreferences,
) : ViewModel() {
    private val _state = MutableStateFlow(SearchUiState())
    val state: StateFlow<SearchUiState> = _state.asStateFlow()

    val compareItems: StateFlow<List<SavedCompareItem>> = compareList.items

    /** The first-run hint shows until it is dismissed once. */
    val showOnboarding: StateFlow<Boolean> = preferences.hasSeenSearchOnboarding
        .map { !it }
        .stateIn(viewModelScope, SharingStarted.Eagerly, !preferences.hasSeenSearchOnboarding.value)

    val messages = MessageChannel()

    private var job: Job? = null

    fun onQueryChange(query: String) {
        _state.update { it.copy(query = query) }
    }

    /** Searches the trimmed query; fewer than two characters only gets a hint. */
    fun search() {
        val query = _state.value.query.trim()
        if (query.length < 2) {
            messages.send(UiMessage(R.string.search_enter_two_chars))
            return
        }
        job?.cancel()
        _state.update { it.copy(result = SearchResult.Loading) }
        job = viewModelScope.launch {
            val result = try {
                SearchResult.Hotels(hotels.search(query))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                SearchResult.Failed(ApiError.from(e).messageRes)
            }
            _state.update { it.copy(result = result) }
        }
    }

    /** Adds the hotel to the compare list or takes it out, by its search id. */
    fun toggleCompare(hotel: Hotel) {
        val added = compareList.toggle(hotel.toCompareItem())
        messages.send(UiMessage(if (added) R.string.compare_added else R.string.compare_removed))
    }

    fun hideOnboarding() = preferences.markSearchOnboardingSeen()
}
