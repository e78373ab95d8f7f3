/*
 * Keeps the access and refresh tokens in SharedPreferences, with synchronous reads for the
 * OkHttp interceptor and authenticator, and a flow that tells whether a user is signed in.
 */
package app.meldarix.core.storage

import android.content.Context
import androidx.core.content.edit
import app.meldarix.data.model.TokenPair
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TokenStore(context: Context) {
    private val prefs = context.getSharedPreferences("meldarix_tokens", Context.MODE_PRIVATE)

    @Volatile var accessToken: String? = prefs.getString(ACCESS, null)
        private set

    @Volatile var refreshToken: String? = prefs.getString(REFRESH, null)
        private set

    private val _isLoggedIn = MutableStateFlow(accessToken != null)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    @Synchronized
    fun save(pair: TokenPair) {
        accessToken = pair.accessToken
        refreshToken = pair.refreshToken
        prefs.edit { putString(ACCESS, pair.accessToken).putString(REFRESH, pair.refreshToken) }
        _isLoggedIn.value = true
    }

    @Synchronized
    fun clear() {
        accessToken = null
        refreshToken = null
        prefs.edit { clear() }
        _isLoggedIn.value = false
    }

    private companion object {
        const val ACCESS = "access_token"
        const val REFRESH = "refresh_token"
    }
}
