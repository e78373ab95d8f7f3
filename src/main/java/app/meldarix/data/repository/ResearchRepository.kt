/*
 * Wraps the research endpoints of MeldaRixApi in apiCall and announces mutations through the shared
 * DataChanges, so other observers can refresh. start and notifyListChanged signal list changes,
 * while setFavorite emits a favorite change before the request and an opposite one if it fails.
 */
package app.meldarix.data.repository

import app.meldarix.core.network.ApiError
import app.meldarix.core.network.MeldaRixApi
import app.meldarix.core.network.apiCall
import app.meldarix.data.model.ChangeFavoriteRequest
import app.meldarix.data.model.Page
import app.meldarix.data.model.ResearchDetails
import app.meldarix.data.model.ResearchFilters
import app.meldarix.data.model.ResearchListItem
import app.meldarix.data.model.StartResearchRequest
import app.meldarix.data.model.StartedEntity

class ResearchRepository(
    private val api: MeldaRixApi,
    private val changes: DataChanges,
) {
    /**
     * Every page asks for PAGE_SIZE (25) items, and a search of only spaces, such as "  ", trims
     * to empty and is sent as null.
     */
    suspend fun page(page: Int, filters: ResearchFilters): Page<ResearchListItem> = apiCall {
        api.researches(
            page = page,
            pageSize = PAGE_SIZE,
            sortBy = filters.sort.apiValue,
            favoritesOnly = filters.favoritesOnly,
            topOnly = filters.topOnly,
            search = filters.search.trim().ifEmpty { null },
        )
    }

    suspend fun details(id: String): ResearchDetails = apiCall { api.research(id) }

    /**
     * Only NoResearchesLeft becomes false; any other failure propagates to the caller.
     */
    suspend fun canStart(searchId: String): Boolean = try {
        apiCall { api.canStartResearch(searchId) }
        true
    } catch (_: ApiError.NoResearchesLeft) {
        false
    }

    suspend fun start(searchId: String, criteriaIds: List<String>): String {
        val entity: StartedEntity = apiCall {
            api.startResearch(StartResearchRequest(searchId = searchId, criteriaIds = criteriaIds))
        }
        // Emitted only after the request succeeds, so a failed start leaves listeners untouched.
        changes.emit(DataChange.ResearchListChanged)
        return entity.id
    }

    suspend fun setFavorite(id: String, isFavorite: Boolean) {
        // Optimistic update; rolled back if the request fails.
        changes.emit(DataChange.FavoriteChanged(id, isFavorite))
        try {
            apiCall { api.changeFavorite(id, ChangeFavoriteRequest(isFavorite)) }
        } catch (error: Exception) {
            // Catching Exception also catches coroutine cancellation, so a cancelled call is
            // rolled back too before rethrowing.
            changes.emit(DataChange.FavoriteChanged(id, !isFavorite))
            throw error
        }
    }

    suspend fun markViewed(id: String) {
        // Failures are ignored.
        runCatching { apiCall { api.markResearchViewed(id) } }
    }

    fun notifyListChanged() {
        changes.emit(DataChange.ResearchListChanged)
    }

    private companion object {
        const val PAGE_SIZE = 25
    }
}
