/*
 * App-wide flags: whether onboarding and the search hint have been seen, and whether the user
 * was asked about notifications.
 */
package app.meldarix.core.storage

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Both onboarding flags are mirrored in StateFlows. The notifications flag is not, so nothing
 * observes it changing.
 */
class AppPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("meldarix_prefs", Context.MODE_PRIVATE)

    private val _hasSeenOnboarding = MutableStateFlow(prefs.getBoolean(ONBOARDING, false))
    val hasSeenOnboarding: StateFlow<Boolean> = _hasSeenOnboarding.asStateFlow()

    private val _hasSeenSearchOnboarding = MutableStateFlow(prefs.getBoolean(SEARCH_ONBOARDING, false))
    val hasSeenSearchOnboarding: StateFlow<Boolean> = _hasSeenSearchOnboarding.asStateFlow()

    /**
     * Read from the preferences on every access, so it reflects markNotificationsAsked at once
     * even without a flow.
     */
    val hasAskedNotifications: Boolean get() = prefs.getBoolean(NOTIFICATIONS_ASKED, false)

    /**
     * There is no in-memory copy to update, only the stored flag.
     */
    fun markNotificationsAsked() = prefs.edit { putBoolean(NOTIFICATIONS_ASKED, true) }

    /**
     * Every flag only moves from false to true. Nothing here resets them, so onboarding is shown
     * once per install until the app data is cleared.
     */
    fun markOnboardingSeen() {
        prefs.edit { putBoolean(ONBOARDING, true) }
        _hasSeenOnboarding.value = true
    }

    fun markSearchOnboardingSeen() {
        prefs.edit { putBoolean(SEARCH_ONBOARDING, true) }
        _hasSeenSearchOnboarding.value = true
    }

    private companion object {
        const val ONBOARDING = "onboarding_seen"
        const val SEARCH_ONBOARDING = "search_onboarding_seen"
        const val NOTIFICATIONS_ASKED = "notifications_asked"
    }
}
