/*
 * The state of a paged list as PagedLoader publishes it.
 */
package app.meldarix.core.util

import androidx.annotation.StringRes

data class PagedState<T>(
    val items: List<T> = emptyList(),
    /** True until the first page arrives, so an empty list is not shown before it. */
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val endReached: Boolean = false,
    @StringRes val error: Int? = null,
) {
    /** A load with nothing to show yet: the full-screen loader. */
    val isInitialLoading: Boolean get() = isLoading && items.isEmpty()
}
