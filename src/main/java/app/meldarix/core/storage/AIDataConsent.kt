/*
 * Remembers whether the user allowed their report data to be sent to the AI chat.
 */
package app.meldarix.core.storage

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The stored choice is read once, at construction, and defaults to not granted. After that, only
 * grant and revoke change the flow.
 */
class AIDataConsent(context: Context) {
    private val prefs = context.getSharedPreferences("meldarix_ai_consent", Context.MODE_PRIVATE)
    private val _isGranted = MutableStateFlow(prefs.getBoolean(KEY, false))
    val isGranted: StateFlow<Boolean> = _isGranted.asStateFlow()

    fun grant() = set(true)

    fun revoke() = set(false)

    private fun set(granted: Boolean) {
        // The androidx edit helper applies in the background, so the preference is queued first
        // and the flow changes right after. Observers never wait on disk.
        prefs.edit { putBoolean(KEY, granted) }
        _isGranted.value = granted
    }

    private companion object {
        const val KEY = "granted"
    }
}
