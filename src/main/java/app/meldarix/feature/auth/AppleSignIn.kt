/*
 * Sign in with Apple through the browser: start() opens the sign-in start page under the API
 * origin, which ends in the app's deep link; handleIntent() takes that link back and exchanges its
 * code for a session through AccountRepository. The referral code given at the start is claimed
 * once the exchange succeeds.
 */
package app.meldarix.feature.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.annotation.StringRes
import app.meldarix.BuildConfig
import app.meldarix.R
import app.meldarix.core.network.ApiError
import app.meldarix.core.util.openUrl
import app.meldarix.data.repository.AccountRepository
import app.meldarix.data.repository.ReferralRepository
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

private const val TAG = "AppleSignIn"

sealed class AppleSignInState {
    data object Idle : AppleSignInState()

    /** The sign-in page is open in the browser. */
    data object InBrowser : AppleSignInState()

    /** The code came back and is being exchanged. */
    data object Exchanging : AppleSignInState()

    data class Failed(@StringRes val messageRes: Int) : AppleSignInState()
}

class AppleSignIn(
    private val account: AccountRepository,
    private val referrals: ReferralRepository,
    private val scope: CoroutineScope,
) {
    private val _state = MutableStateFlow<AppleSignInState>(AppleSignInState.Idle)
    val state: StateFlow<AppleSignInState> = _state.asStateFlow()

    private var expectedState: String? = null
    private var referralCode: String? = null

    fun start(context: Context, referralCode: String?) {
        val state = UUID.randomUUID().toString()
        expectedState = state
        this.referralCode = referralCode
        val url = Uri.parse("${BuildConfig.API_BASE_URL}auth/apple/start").buildUpon()
            .appendQueryParameter("client_id", BuildConfig.APPLE_SERVICES_ID)
            .appendQueryParameter("redirect_uri", REDIRECT_URI)
            .appendQueryParameter("state", state)
            .build()
        _state.value = AppleSignInState.InBrowser
        context.openUrl(url.toString())
    }

    /** True when [intent] is the sign-in's deep link; it is then handled here and nowhere else. */
    fun handleIntent(intent: Intent?): Boolean {
        val uri = intent?.data ?: return false
        if (!uri.toString().startsWith(REDIRECT_URI)) return false
        val code = uri.getQueryParameter("code")
        val expected = expectedState
        if (code == null || expected == null || uri.getQueryParameter("state") != expected) {
            Log.w(TAG, "Sign-in link without a matching code")
            _state.value = AppleSignInState.Failed(R.string.error_generic)
            return true
        }
        expectedState = null
        _state.value = AppleSignInState.Exchanging
        scope.launch {
            _state.value = try {
                account.signInWithApple(code)
                referrals.claimAfterSignIn(referralCode)
                AppleSignInState.Idle
            } catch (e: ApiError) {
                AppleSignInState.Failed(e.messageRes)
            }
        }
        return true
    }

    /** The user came back without finishing, or saw the error. */
    fun reset() {
        _state.value = AppleSignInState.Idle
    }

    private companion object {
        const val REDIRECT_URI = "meldarix://auth/apple"
    }
}
