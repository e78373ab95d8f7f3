/*
 * Wraps the API's compare endpoints in suspend calls, each routed through apiCall, and emits
 * change events on the shared DataChanges after a compare starts or when asked to.
 */
package app.meldarix.data.repository

import app.meldarix.core.network.MeldaRixApi
import app.meldarix.core.network.apiCall
import app.meldarix.data.model.CompareDetails
import app.meldarix.data.model.CompareFilters
import app.meldarix.data.model.CompareListItem
import app.meldarix.data.model.Page
import app.meldarix.data.model.SearchIdsRequest
import app.meldarix.data.model.StartCompareRequest
import app.meldarix.data.model.StartedEntity

class CompareRepository(private val api: MeldaRixApi, private val changes: DataChanges) {
    /**
     * Pages always hold 25 items, and the search text is trimmed, so "  rent " is sent as "rent".
     */
    suspend fun page(page: Int, filters: CompareFilters): Page<CompareListItem> =
        apiCall { api.compares(page, PAGE_SIZE, filters.sort.apiValue, filters.search.trim()) }

    suspend fun details(id: String): CompareDetails = apiCall { api.compare(id) }

    /**
     * Only the consumingQuota field of the check response is returned.
     */
    suspend fun consumingQuota(searchIds: List<String>): Int =
        apiCall { api.canStartCompare(SearchIdsRequest(searchIds)) }.consumingQuota

    suspend fun start(searchIds: List<String>, criteriaIds: List<String>): String {
        val entity = apiCall { api.startCompare(StartCompareRequest(searchIds, criteriaIds)) }
        // Both lists are announced only after the start call returns, so a start that throws emits
        // nothing.
        changes.emit(DataChange.CompareListChanged)
        changes.emit(DataChange.ResearchListChanged)
        return entity.id
    }

    // Failures are ignored; marking as viewed is best effort.
    suspend fun markViewed(id: String) { runCatching { apiCall { api.markCompareViewed(id) } } }
    /**
     * Emits the list change without any network call.
     */
    fun notifyListChanged() { changes.emit(DataChange.CompareListChanged) }
}
