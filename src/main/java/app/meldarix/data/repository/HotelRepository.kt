/*
 * Wraps MeldaRixApi hotel calls through apiCall and keeps an in-memory cache keyed by normalized
 * query. search fills the cache, cachedSearch reads it without suspending, and clear empties it.
 * Link prewarming runs on the injected app scope, not the caller's.
 */
package app.meldarix.data.repository

import app.meldarix.core.network.ApiError
import app.meldarix.core.network.MeldaRixApi
import app.meldarix.core.network.apiCall
import app.meldarix.data.model.Hotel
import app.meldarix.data.model.NearbyHotels
import app.meldarix.data.model.SearchIdsRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HotelRepository(
    private val api: MeldaRixApi,
    private val appScope: CoroutineScope,
) {
    /**
     * Keyed by trimmed, lowercased query; entries stay until clear is called.
     */
    private val searchCache = LinkedHashMap<String, List<Hotel>>()

    suspend fun search(query: String): List<Hotel> {
        // "  Paris " and "paris" share key "paris", while the API still receives the trimmed text
        // with its original case.
        val key = query.trim().lowercase()
        searchCache[key]?.let { return it }
        val result = try {
            apiCall { api.searchHotels(query.trim()) }
        } catch (e: ApiError.NothingFound) {
            emptyList()                                  // no results, not a failure
        }
        // Only successful answers and NothingFound get cached; any other error propagates above.
        searchCache[key] = result
        return result
    }

    /**
     * Null means this normalized query is not cached; an empty list means a cached NothingFound.
     */
    fun cachedSearch(query: String): List<Hotel>? = searchCache[query.trim().lowercase()]

    suspend fun byPlaceId(placeId: String): Hotel = apiCall { api.hotelByPlaceId(placeId) }

    /** Hotels already known near the given search. */
    suspend fun knownNearby(searchId: String): NearbyHotels =
        apiCall { api.knownNearby(searchId) }

    /** Proximity search for hotels near the given search. */
    suspend fun findNearby(searchId: String): NearbyHotels =
        apiCall { api.findNearby(searchId) }

    /** Fire-and-forget prewarm of provider search links; failures are ignored. */
    fun prepareLinks(searchIds: List<String>) {
        if (searchIds.isEmpty()) return
        // Launched on appScope so the request outlives the calling coroutine.
        appScope.launch {
            runCatching { apiCall { api.prepareSearchLinks(SearchIdsRequest(searchIds)) } }
        }
    }

    fun clear() { searchCache.clear() }
}
