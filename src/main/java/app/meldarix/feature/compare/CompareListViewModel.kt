/*
 * Drives the compare list tab: the sort and a debounced search term feed a PagedLoader over
 * CompareRepository.page, and compare change events reload the list silently. The hotels picked
 * for the next compare come straight from the compare list store. "Compare again" on a row loads
 * that compare, puts its hotels into the picks and hands its criteria to the start sheet.
 */
package app.meldarix.feature.compare

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.core.storage.CompareListStore
import app.meldarix.core.util.PagedLoader
import app.meldarix.core.util.PagedState
import app.meldarix.data.model.CompareFilters
import app.meldarix.data.model.CompareListItem
import app.meldarix.data.model.CompareSort
import app.meldarix.data.model.SavedCompareItem
import app.meldarix.data.repository.CompareRepository
import app.meldarix.data.repository.DataChange
import app.meldarix.data.repository.DataChanges
import app.meldarix.ui.components.MessageChannel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** State of the compare list: sort, search and paging. */
class CompareListViewModel(
    private val compare: CompareRepository,
    private val compareList: CompareListStore,
    changes: DataChanges,
) : ViewModel() {

    private val _filters = MutableStateFlow(CompareFilters())
    val filters: StateFlow<CompareFilters> = _filters.asStateFlow()

    /** The typed search text; it reaches the filters (and reloads) after the debounce. */
    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    val messages = MessageChannel()

    /** Reads _filters.value on every call, so paging always uses the latest filters. */
    private val loader = PagedLoader(viewModelScope) { page -> compare.page(page, _filters.value) }
    val list: StateFlow<PagedState<CompareListItem>> = loader.state

    /** The hotels picked for the next compare. */
    val selectedHotels: StateFlow<List<SavedCompareItem>> = compareList.items

    /** Compare ids whose "compare again" is loading; their action is disabled meanwhile. */
    private val _restartRequests = MutableStateFlow<Set<String>>(emptySet())
    val restartRequests: StateFlow<Set<String>> = _restartRequests.asStateFlow()

    /** Criteria of the compare being repeated; non-null shows the start sheet. */
    private val _restartCriteria = MutableStateFlow<List<String>?>(null)
    val restartCriteria: StateFlow<List<String>?> = _restartCriteria.asStateFlow()

    init {
        loader.reload()
        _searchText
            .drop(1) // the first page is already loading
            .debounce(400)
            .map { it.trim() }
            .distinctUntilChanged()
            .onEach { term -> _filters.update { it.copy(search = term) }; loader.reload() }
            .launchIn(viewModelScope)
        changes.events.onEach { change ->
            when (change) {
                DataChange.CompareListChanged, DataChange.Resync, is DataChange.CompareUpdated ->
                    loader.reload(silent = true)
                else -> Unit
            }
        }.launchIn(viewModelScope)
    }

    fun onSearchChange(text: String) { _searchText.value = text }

    fun applySort(sort: CompareSort) {
        _filters.update { it.copy(sort = sort) }
        loader.reload()
    }

    fun refresh() = loader.reload(userInitiated = true)

    fun refreshSilently() = loader.reload(silent = true)

    fun retry() = loader.reload()

    fun loadMore() = loader.loadMore()

    /** Puts the hotels of [item]'s compare into the picks and opens the start sheet with its criteria. */
    fun compareAgain(item: CompareListItem) {
        if (item.id in _restartRequests.value) return
        _restartRequests.update { it + item.id }
        viewModelScope.launch {
            try {
                val details = compare.details(item.id)
                compareList.replace(details.compareAgainItems())
                _restartCriteria.value = details.criteria.map { it.id }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Exception) {
                messages.send(throwable)
            } finally {
                _restartRequests.update { it - item.id }
            }
        }
    }

    fun dismissRestart() { _restartCriteria.value = null }
}
