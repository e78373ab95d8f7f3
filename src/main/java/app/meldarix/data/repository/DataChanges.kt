/*
 * An app-wide stream of data changes, so every list and detail screen can follow what another
 * screen or the realtime socket changed.
 */
package app.meldarix.data.repository

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

sealed class DataChange {
    data object ResearchListChanged : DataChange()
    data object CompareListChanged : DataChange()
    data object Resync : DataChange()
    data class FavoriteChanged(val researchId: String, val isFavorite: Boolean) : DataChange()
    data class ResearchUpdated(val researchId: String, val rawStatus: String?, val aiScore: Double?) : DataChange()
    data class CompareUpdated(val compareId: String, val rawStatus: String?) : DataChange()
}

class DataChanges {
    private val _events = MutableSharedFlow<DataChange>(extraBufferCapacity = 64)
    val events: SharedFlow<DataChange> = _events.asSharedFlow()

    /** Never suspends; callers may be plain functions. */
    fun emit(change: DataChange) {
        _events.tryEmit(change)
    }
}
