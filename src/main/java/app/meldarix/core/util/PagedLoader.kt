/*
 * Keeps a paged list in a StateFlow, loading one page at a time through the supplied fetch
 * function and appending each page to the items already shown. reload and loadMore both launch
 * their fetch in the given scope and store it in one shared job, so only one load runs at a time.
 * The page counter and the state advance only after a fetch succeeds. updateItems lets callers
 * edit the loaded items in place without going through fetch.
 */
package app.meldarix.core.util

import app.meldarix.core.network.ApiError
import app.meldarix.data.model.Page
import app.meldarix.data.repository.PAGE_SIZE
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Loads one page of `T` at a time, whichever list endpoint backs it.
 *
 * `page` is 1-indexed and holds the number of the last page that was loaded.
 */
class PagedLoader<T>(
    private val scope: CoroutineScope,
    private val fetch: suspend (page: Int) -> Page<T>,
) {
    /**
     * Every change goes through update or a full replacement of this value, and collectors read it
     * through state.
     */
    private val _state = MutableStateFlow(PagedState<T>())
    val state: StateFlow<PagedState<T>> = _state.asStateFlow()

    /**
     * Advances only after a fetch returns, so a failed fetch leaves it at the last good page and
     * the next loadMore retries that same page.
     */
    private var page = 0
    private var job: Job? = null

    /**
     * Reloads from the first page. [userInitiated] distinguishes pull-to-refresh (keeps showing the
     * current list, just spins) from a cold/forced reload (full-screen loader); [silent] reloads
     * without surfacing any load state or error.
     */
    fun reload(userInitiated: Boolean = false, silent: Boolean = false) {
        // Cancelling the previous job stops a pending loadMore from appending an old page to the
        // freshly reloaded list.
        job?.cancel()
        _state.update {
            if (silent) it
            else if (userInitiated) it.copy(isRefreshing = true, error = null)
            else it.copy(isLoading = true, error = null)
        }
        job = scope.launch {
            try {
                val result = fetch(1)
                page = 1
                // The whole state is replaced, so every field not passed here, such as the
                // refreshing flag and the error, takes PagedState's defaults.
                _state.value = PagedState(
                    items = result.data,
                    isLoading = false,
                    endReached = result.isLast(1),
                )
            } catch (e: Exception) {
                // Rethrowing keeps a cancelled reload from being shown as an error.
                if (e is CancellationException) throw e
                _state.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        isLoadingMore = false,
                        error = if (silent) it.error else ApiError.from(e).messageRes,
                    )
                }
            }
        }
    }

    /** Appends the next page, if there is one and nothing else is loading. */
    fun loadMore() {
        val current = _state.value
        if (current.isLoading || current.isLoadingMore || current.endReached) return
        // Also blocks while a reload is still running, even one started with silent and so not
        // flagged in the state.
        if (job?.isActive == true) return
        _state.update { it.copy(isLoadingMore = true) }
        job = scope.launch {
            try {
                // For example, after pages 1 and 2 have loaded, page is 2 and this fetches page 3.
                val nextPage = page + 1
                val result = fetch(nextPage)
                page = nextPage
                _state.update {
                    it.copy(
                        items = it.items + result.data,
                        isLoadingMore = false,
                        endReached = result.isLast(nextPage),
                    )
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // A failed next page only stops the spinner and reports no error.
                _state.update { it.copy(isLoadingMore = false) }
            }
        }
    }

    /** Replaces the loaded items with the result of [transform] applied to them. */
    fun updateItems(transform: (List<T>) -> List<T>) {
        // MutableStateFlow.update may call transform more than once when writes race, so transform
        // should have no side effects.
        _state.update { it.copy(items = transform(it.items)) }
    }

    // Without pagination info, a page shorter than 25 items is taken as the last one.
    private fun Page<T>.isLast(loadedPage: Int): Boolean =
        data.isEmpty() || (if (pagination != null) loadedPage >= pagination.totalPages else data.size < PAGE_SIZE)
}
