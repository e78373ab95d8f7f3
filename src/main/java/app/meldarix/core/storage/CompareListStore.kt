/*
 * Keeps the user's compare picks in memory as a StateFlow, with at most one entry per searchId.
 * Every mutation goes through update(), which applies the change atomically and then writes the
 * whole list to SharedPreferences as JSON. The list is loaded once at construction, and a missing
 * or unreadable value starts it empty.
 */
package app.meldarix.core.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.meldarix.core.network.AppJson
import app.meldarix.data.model.SavedCompareItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.builtins.ListSerializer

/**
 * Compare picks, one per search (`searchId`), persisted to SharedPreferences as JSON.
 */
class CompareListStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("meldarix_compare", Context.MODE_PRIVATE)
    /**
     * prefs must be declared above this line, because load() reads it during construction.
     */
    private val _items = MutableStateFlow(load())
    val items: StateFlow<List<SavedCompareItem>> = _items.asStateFlow()

    fun contains(searchId: String): Boolean = _items.value.any { it.searchId == searchId }

    /** Add when absent (returns true), remove when present (returns false). */
    fun toggle(item: SavedCompareItem): Boolean {
        val adding = !contains(item.searchId)
        // adding is decided before update runs, so the return value reflects the state seen by
        // contains().
        update { list -> if (adding) list + item else list.filterNot { it.searchId == item.searchId } }
        return adding
    }

    fun add(item: SavedCompareItem) = update { list ->
        if (list.any { it.searchId == item.searchId }) list else list + item
    }

    fun remove(searchId: String) = update { list -> list.filterNot { it.searchId == searchId } }

    /** Replace the whole list, keeping the first item per searchId. */
    fun replace(items: List<SavedCompareItem>) {
        // For example, [A(s1), B(s1), C(s2)] becomes [A, C].
        update { items.distinctBy { it.searchId } }
    }

    fun clear() = update { emptyList() }

    private fun update(transform: (List<SavedCompareItem>) -> List<SavedCompareItem>) {
        _items.update(transform)
        // Saves _items.value after the update, so the stored JSON always matches the state just
        // emitted.
        prefs.edit {
            putString(KEY, AppJson.encodeToString(ListSerializer(SavedCompareItem.serializer()), _items.value))
        }
    }

    private fun load(): List<SavedCompareItem> {
        // No saved key means nothing was ever stored, so it returns an empty list.
        val raw = prefs.getString(KEY, null) ?: return emptyList()
        return runCatching { AppJson.decodeFromString(ListSerializer(SavedCompareItem.serializer()), raw) }
            .getOrDefault(emptyList())
    }

    private companion object {
        const val KEY = "selected_hotels"
    }
}
