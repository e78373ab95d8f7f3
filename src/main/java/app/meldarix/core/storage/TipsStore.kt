/*
 * Remembers which one-time tips the user has already seen, by tip name.
 */
package app.meldarix.core.storage

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.updateAndGet

class TipsStore(context: Context) {
    private val prefs = context.getSharedPreferences("meldarix_tips", Context.MODE_PRIVATE)
    private val _done = MutableStateFlow(prefs.getStringSet(KEY, null).orEmpty())
    val done: StateFlow<Set<String>> = _done.asStateFlow()

    /** Marks the tip [name] as seen, so it is not shown again. */
    fun invalidate(name: String) {
        val names = _done.updateAndGet { it + name }
        prefs.edit { putStringSet(KEY, names) }
    }

    private companion object {
        const val KEY = "done"
    }
}
